/*
 * Accumulates exposure of one element under a page from a stream of exposure events: how many
 * times it became visible, the total visible time and the highest visible percent. handleEvent
 * works as a small state machine over start and end states. A repeated start is not counted again.
 * An end with no open start adds no time. Non-null spm, scm and params on any exposure event
 * overwrite the stored ones. toString and toPrintString report the totals.
 */
package com.alipay.mobile.uep.node;

import com.alipay.mobile.framework.MpaasClassInfo;
import com.alipay.mobile.uep.event.UEPEvent;
import com.alipay.mobile.uep.event.UEPExposureEvent;

import java.util.Map;

@MpaasClassInfo(ExportJarName = "unknown", Level = "base-component", Product = ":android-phone-wallet-uep")
public class UEPExposeNode extends UEPNode<UEPExposureEvent, UEPPageNode, UEPNode> {

    /**
     * Timestamp of the currently open start; it is reset to 0 when an end event closes the
     * exposure.
     */
    private long exposeStartTime;
    private long exposeEndTime;
    /**
     * Sum of start-to-end differences in event timestamp units; the compound assignment below
     * narrows the long difference to int.
     */
    private int exposeTime = 0;
    private int exposeCount = 0;
    /**
     * Last accepted state, null until the first start or end event; other states never change it.
     */
    private UEPExposureEvent.ExposureState exposeState;
    private int exposePercent = 0;

    private String spm;
    private String scm;
    private Map<String, String> params;
    private String entityId;
    private String target;

    protected UEPExposeNode(UEPExposureEvent event) {
        super(UEPNodeType.NODE_TYPE_EXPOSE, event);
        this.spm = event.getSpm();
        this.scm = event.getScm();
        this.params = event.getParams();
        this.entityId = event.getEntityId();
        this.target = event.getTarget();
    }

    public String getSpm() {
        return spm;
    }

    public String getScm() {
        return scm;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public String getEntityId() {
        return entityId;
    }

    String getTarget() {
        return target;
    }

    public int getExposeTime() {
        return exposeTime;
    }

    public int getExposeCount() {
        return exposeCount;
    }

    public int getExposePercent() {
        return exposePercent;
    }

    @Override
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("{");
        stringBuilder.append("\"timestamp\":").append(getTimestamp());
        stringBuilder.append(",\"type\":\"").append(getType().value()).append("\"");
        stringBuilder.append(",\"exposeTime\":").append(exposeTime);
        stringBuilder.append(",\"exposeCount\":").append(exposeCount);
        stringBuilder.append(",\"exposePercent\":").append(exposePercent);
        stringBuilder.append(",\"spm\":\"").append(spm).append("\"");
        stringBuilder.append(",\"scm\":\"").append(scm).append("\"");
        stringBuilder.append("}");
        return stringBuilder.toString();
    }

    @Override
    public String toPrintString() {
        StringBuilder sb = new StringBuilder(super.toPrintString());
        sb.append(", count=" + exposeCount);
        sb.append(", time=" + exposeTime);
        sb.append(", percent=" + exposePercent);

        String val = event.getSpm();
        if (val != null && val.length() > 0) {
            sb.append(", spm=" + event.getSpm());
        }

        return sb.toString();
    }

    @Override
    protected boolean handleEvent(UEPEvent event) {
        if (event instanceof UEPExposureEvent) {

            UEPExposureEvent e = (UEPExposureEvent) event;
            // Only non-null values overwrite, so a later event can fill in fields without erasing
            // earlier ones.
            if (e.getSpm() != null) {spm = e.getSpm();}
            if (e.getScm() != null) {scm = e.getScm();}
            if (e.getParams() != null) {params = e.getParams();}

            UEPExposureEvent.ExposureState state = e.getExposureState();
            if (state == UEPExposureEvent.ExposureState.ExposureStateStart) {
                // A start counts only as a change from not-started (null or end). For example,
                // Start at 100, Start at 150, then End at 400 gives count 1 and adds 300 to the
                // time, because the second start does not move the start time.
                if (exposeState != UEPExposureEvent.ExposureState.ExposureStateStart) {
                    exposeStartTime = e.getTimestamp();
                    exposeCount += 1;
                }
                // Keeps the largest percent seen on any start event, including repeated starts.
                if (e.getExposurePercent() > exposePercent) {
                    exposePercent = e.getExposurePercent();
                }
            } else if (state == UEPExposureEvent.ExposureState.ExposureStateEnd) {
                if (exposeState == UEPExposureEvent.ExposureState.ExposureStateStart) {
                    exposeEndTime = e.getTimestamp();
                    // The duration is added only when both timestamps are positive and the end is
                    // later than the start. Otherwise it is dropped, but the open exposure is
                    // still closed.
                    if ((exposeEndTime > 0) &&
                            (exposeStartTime > 0) &&
                            (exposeEndTime > exposeStartTime)) {
                        exposeTime += (exposeEndTime - exposeStartTime);
                    }

                    exposeStartTime = 0;
                    exposeEndTime = 0;
                }
            } else {
                // States other than start and end are rejected, and the recorded state is left as
                // it was.
                return false;
            }

            exposeState = state;
            return true;
        }
        return false;
    }
}
