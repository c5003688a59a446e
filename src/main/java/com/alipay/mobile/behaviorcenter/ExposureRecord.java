/*
 * Accumulates one control's exposure across start and end events: onStart opens it and keeps the
 * highest percent seen, and onEnd closes it, counts it and adds the time since the start event.
 * Page and identity fields keep the first non-null value supplied, while spm, scm and the
 * parameter maps follow later events. reset clears the per-report data but keeps page name,
 * sub-name and type, appId, pageSeq, behaviorType, entityId, token and xpath.
 */
package com.alipay.mobile.behaviorcenter;

import com.alipay.mobile.framework.MpaasClassInfo;
import com.alipay.mobile.uep.event.UEPBehavior;
import com.alipay.mobile.uep.event.UEPExposureEvent;
import com.alipay.mobile.uep.event.UEPPageEvent;
import com.alipay.mobile.uep.utils.UEPUtils;

import java.util.Map;

/**
 * 曝光记录
 * @path /android-phone-wallet-uep/base-component
 */
@MpaasClassInfo(ExportJarName = "unknown", Level = "base-component", Product =":android-phone-wallet-uep")
public class ExposureRecord {
    /**
     * Event that opened the current visible period; time is measured from it, it is null after
     * reset, and onEnd reads its timestamp, so onStart must run first.
     */
    private UEPExposureEvent startEvent;

    // 聚合得到的字段
    private String exposeSeq;
    private String pageSeq;

    private String pageName;
    private String pageSubName;
    private UEPPageEvent.PageType pageType = UEPPageEvent.PageType.PageTypeNone;


    private String appId;
    private String behaviorType; // 曝光Type
    private String entityId;
    private UEPBehavior.CombineType combineType = UEPBehavior.CombineType.CombineTypeNone;

    private String exposeToken;
    private String xpath;
    private String spm;
    private String scm;
    private Map<String, String> spmParams;
    private Map<String, String> extParams;

    private UEPExposureEvent.ExposureState exposureState;

    /**
     * Completed start/end pairs since the last reset; exposePercent holds the highest start
     * percent and exposeTime the summed durations, while isFirst changes only through reset.
     */
    private int exposeCount = 0;
    private int exposePercent = 0;
    private long exposeTime = 0;
    private boolean isFirst = true;


    final void onStart(BehaviorSeq behaviorSeq) {
        UEPExposureEvent exposureEvent = (UEPExposureEvent) behaviorSeq.asBehavior();
        // 仅在尚未处于开始状态时更新开始事件
        if (this.startEvent == null || this.exposureState != UEPExposureEvent.ExposureState.ExposureStateStart) {
            this.startEvent = exposureEvent;
        }
        // 记录第一个曝光点
        if (this.exposeSeq == null) {
            this.exposeSeq = behaviorSeq.getSeq();
        }
        this.exposureState = UEPExposureEvent.ExposureState.ExposureStateStart;
        if (exposureEvent.getExposurePercent() > this.exposePercent) {
            this.exposePercent = exposureEvent.getExposurePercent();
        }
        mergeSeqFields(behaviorSeq);
    }

    final void onEnd(BehaviorSeq exposureEventSeq) {
        UEPExposureEvent exposureEvent = (UEPExposureEvent) exposureEventSeq.asBehavior();
        this.exposureState = UEPExposureEvent.ExposureState.ExposureStateEnd;
        this.exposeCount += 1;
        // Example: start timestamp 1000 and end timestamp 1700 add 700 to exposeTime and raise
        // exposeCount by one.
        this.exposeTime += exposureEvent.getTimestamp() - this.startEvent.getTimestamp();
        mergeSeqFields(exposureEventSeq);
    }

    private void mergeSeqFields(BehaviorSeq exposureEventSeq) {
        UEPExposureEvent exposureEvent = (UEPExposureEvent) exposureEventSeq.getEvent();
        // Page and identity fields are first-non-null-wins, so later events never overwrite them.
        if (this.pageName == null) {
            this.pageName = exposureEventSeq.getPageName();
        }
        if (this.pageSubName == null) {
            this.pageSubName = exposureEventSeq.getPageSubName();
        }
        if (this.pageType == UEPPageEvent.PageType.PageTypeNone) {
            this.pageType = exposureEventSeq.getPageType();
        }

        if (this.behaviorType == null) {
            this.behaviorType = exposureEvent.getType();
        }
        if (this.entityId == null) {
            this.entityId = exposureEvent.getEntityId();
        }
        if (this.combineType == UEPBehavior.CombineType.CombineTypeNone && exposureEvent.getCombineType() != null) {
            this.combineType = exposureEvent.getCombineType();
        }
        if (this.exposeToken == null) {
            this.exposeToken = exposureEvent.getTarget();
        }
        if (this.xpath == null) {
            this.xpath = exposureEvent.getxPath();
        }

        // spm and scm take each newer non-null value, so they reflect the latest event that
        // carries them.
        if (exposureEvent.getSpm() != null) {
            this.spm = exposureEvent.getSpm();
        }
        if (exposureEvent.getScm() != null) {
            this.scm = exposureEvent.getScm();
        }
        this.extParams = UEPUtils.mergeMap(exposureEvent.getParams(), this.extParams);
        this.spmParams = UEPUtils.mergeMap(exposureEvent.getSpmParams(), this.spmParams);
    }

    /**
     * A null spm, scm or extParams on the record matches anything; otherwise values must be equal,
     * and params compare as whole maps, so one extra or changed key is incompatible. Example:
     * record spm "a" against an event with null spm gives false.
     */
    public final boolean isCompatible(UEPExposureEvent exposureEvent) {
        return (this.spm == null || this.spm.equals(exposureEvent.getSpm()))
                && (this.scm == null || this.scm.equals(exposureEvent.getScm()))
                && (this.extParams == null || this.extParams.equals(exposureEvent.getParams()));
    }

    /* getters */

    public final UEPExposureEvent getStartEvent() {
        return this.startEvent;
    }

    public final String getBehaviorType() {
        return this.behaviorType;
    }

    public final String getEntityId() {
        return this.entityId;
    }

    public final UEPBehavior.CombineType getCombineType() {
        return this.combineType;
    }

    public final String getSpm() {
        return this.spm;
    }

    public final String getScm() {
        return this.scm;
    }

    public final Map<String, String> getSpmParams() {
        return this.spmParams;
    }

    public final Map<String, String> getExtParams() {
        return this.extParams;
    }

    public final UEPExposureEvent.ExposureState getExposureState() {
        return this.exposureState;
    }

    public final int getExposeCount() {
        return this.exposeCount;
    }

    public final int getExposePercent() {
        return this.exposePercent;
    }

    public final long getExposeTime() {
        return this.exposeTime;
    }

    public final String getPageName() {
        return this.pageName;
    }

    public final String getPageSubName() {
        return this.pageSubName;
    }

    public final UEPPageEvent.PageType getPageType() {
        return this.pageType;
    }

    public final boolean isFirst() {
        return isFirst;
    }

    public final String getPageSeq() {
        return pageSeq;
    }

    public final void setPageSeq(String pageSeq) {
        this.pageSeq = pageSeq;
    }

    public final String getExposeSeq() {
        return exposeSeq;
    }

    public final String getAppId() {
        return appId;
    }

    public final void setAppId(String appId) {
        this.appId = appId;
    }

    public final String getExposeToken() {
        return exposeToken;
    }

    public final String getXpath() {
        return xpath;
    }

    /**
     * Clears count, time, percent, seq, start event, combine type and spm/scm/params so the next
     * start begins a fresh report; isFirst takes the given flag.
     */
    public final void reset(boolean isFirst) {
        exposeSeq = null;
        exposureState = UEPExposureEvent.ExposureState.ExposureStateNone;
        combineType = UEPBehavior.CombineType.CombineTypeNone;
        exposeCount = 0;
        exposePercent = 0;
        exposeTime = 0;
        this.isFirst = isFirst;
        this.startEvent = null;

        spm = null;
        scm = null;
        extParams = null;
        spmParams = null;
    }
}
