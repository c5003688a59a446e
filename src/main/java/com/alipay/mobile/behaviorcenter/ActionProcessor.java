/*
 * Turns a stream of behavior sequences into sink entries for tracking logs. sinkBehaviors attaches
 * a filter that keeps click, input and page behaviors, then a sink that builds click or input
 * protobuf field objects from the event and its page context and wraps them in a BehaviorSink with
 * the sequence's app id. Page behaviors pass the filter, but buildSink returns null for them.
 */
package com.alipay.mobile.behaviorcenter;

import com.alipay.anttracker.event.AntTrackerClickEventFieldsPB;
import com.alipay.anttracker.event.AntTrackerInputEventFieldsPB;
import com.alipay.mobile.framework.MpaasClassInfo;
import com.alipay.mobile.uep.UEP;
import com.alipay.mobile.uep.event.UEPClickEvent;
import com.alipay.mobile.uep.event.UEPInputEvent;
import com.alipay.mobile.uep.event.UEPPageEvent;
import com.alipay.mobile.uep.framework.function.FilterFunction;
import com.alipay.mobile.uep.framework.function.SinkFunction;
import com.alipay.mobile.uep.framework.stream.DataStream;
import com.alipay.mobile.uep.sink.Sinkable;
import com.alipay.mobile.uep.utils.UEPUtils;

@MpaasClassInfo(ExportJarName="unknown", Level="base-component", Product=":android-phone-wallet-uep")
public class ActionProcessor {
    /**
     * Stream supplied by the caller; sinkBehaviors only attaches a filter and a sink to it.
     */
    private DataStream<BehaviorSeq> behaviorStream;

    public ActionProcessor(DataStream<BehaviorSeq> behaviorStream) {
        this.behaviorStream = behaviorStream;
    }

    public final void sinkBehaviors() {
        this.behaviorStream.filter(new FilterFunction<BehaviorSeq>() {
            @Override
            public boolean filter(BehaviorSeq data) {
                return isSinkEvent(data);
            }

            private boolean isSinkEvent(BehaviorSeq in) {
                if ((in.asBehavior() instanceof UEPClickEvent) || (in.asBehavior() instanceof UEPInputEvent) || (in.asBehavior() instanceof UEPPageEvent)) {
                    return true;
                }
                return false;
            }
        }).sink(new SinkFunction<BehaviorSeq>() {
            @Override
            public Sinkable sink(BehaviorSeq data) {
                return buildSink(data);
            }

            private Sinkable buildSink(BehaviorSeq behaviorSeq) {
                // Stays null for page events, which pass the filter but match neither branch
                // below.
                BehaviorSink sink = null;
                String appId = behaviorSeq.getAppId();
                // Page sequence of the enclosing page; clicks store it as pageSeq, inputs as
                // pageRefer.
                String pageSeq = behaviorSeq.getPageSeq();
                if (behaviorSeq.asBehavior() instanceof UEPClickEvent) {
                    UEPClickEvent clickEvent = (UEPClickEvent) behaviorSeq.asBehavior();
                    AntTrackerClickEventFieldsPB fields = new AntTrackerClickEventFieldsPB();
                    fields.behaviorType = clickEvent.getType();
                    fields.pageSeq = pageSeq;
                    fields.clickable = clickEvent.isClickable();
                    fields.actionToken = clickEvent.getTarget();
                    fields.actionSeq = behaviorSeq.getSeq();
                    fields.spm = clickEvent.getSpm();
                    fields.scm = clickEvent.getScm();
                    fields.entityId = clickEvent.getEntityId();
                    fields.xpath = clickEvent.getxPath();
                    // Parameter maps are flattened to strings with mapToLogString before they are
                    // stored in the field objects.
                    fields.extParams = UEPUtils.mapToLogString(clickEvent.getParams());
                    fields.controlsName = clickEvent.getText();
                    fields.pageName = behaviorSeq.getPageName();
                    fields.pageSubName = behaviorSeq.getPageSubName();
                    fields.pageSpm = behaviorSeq.getPageSpm();
                    fields.pageScm = behaviorSeq.getPageScm();
                    // Page type, like input type below, is stored through its value() form rather
                    // than as the object.
                    fields.pageType = behaviorSeq.getPageType().value();
                    fields.spmParams = UEPUtils.mapToLogString(clickEvent.getSpmParams());
                    fields.accessibilityInfo = UEPUtils.mapToLogString(clickEvent.getAccessibilityInfo());
                    // combineType is set only in combine mode; otherwise it keeps the field
                    // object's default.
                    if (UEP.isCombineMode()) {
                        fields.combineType = clickEvent.getCombineType().value();
                    }
                    fields.xPos = clickEvent.getxPos();
                    fields.yPos = clickEvent.getyPos();
                    // The sink carries the original event, the app id and the filled click fields.
                    sink = new BehaviorSink(clickEvent, appId, fields);
                } else if (behaviorSeq.asBehavior() instanceof UEPInputEvent) {
                    UEPInputEvent inputEvent = (UEPInputEvent) behaviorSeq.asBehavior();
                    AntTrackerInputEventFieldsPB fields = new AntTrackerInputEventFieldsPB();
                    fields.behaviorType = inputEvent.getType();
                    fields.changed = inputEvent.isChanged();
                    fields.extParams = UEPUtils.mapToLogString(inputEvent.getParams());
                    fields.inputType = inputEvent.getInputType().value();
                    fields.spm = inputEvent.getSpm();
                    fields.scm = inputEvent.getScm();
                    // Unlike clicks, input events copy no page spm, scm or type, and carry no
                    // sequence number or position.
                    fields.pageRefer = pageSeq;
                    fields.xpath = inputEvent.getxPath();
                    fields.pageName = behaviorSeq.getPageName();
                    fields.pageSubName = behaviorSeq.getPageSubName();
                    fields.spmParams = UEPUtils.mapToLogString(inputEvent.getSpmParams());
                    sink = new BehaviorSink(inputEvent, appId, fields);
                }
                return sink;
            }
        });
    }
}
