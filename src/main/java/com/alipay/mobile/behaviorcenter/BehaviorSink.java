/*
 * Builds the common tracker fields for one behavior, or for a begin/end pair, and reports them by
 * calling track from the constructor, so creating an instance is what sends the record. The begin
 * event's class picks a default eventType/eventId. The eventId is then replaced by begin's own id,
 * or failing that end's, which also supplies the bizInfo bytes. bizType falls back to "autoevent"
 * when begin has no bizCode.
 */
package com.alipay.mobile.behaviorcenter;

import com.alibaba.fastjson.JSON;
import com.alipay.anttracker.common.AntTrackerCommonFieldsPB;
import com.alipay.mobile.common.logging.api.LoggerFactory;
import com.alipay.mobile.framework.MpaasClassInfo;
import com.alipay.mobile.uep.event.UEPBehavior;
import com.alipay.mobile.uep.event.UEPClickEvent;
import com.alipay.mobile.uep.event.UEPExposureEvent;
import com.alipay.mobile.uep.event.UEPInputEvent;
import com.alipay.mobile.uep.event.UEPPageEvent;
import com.alipay.mobile.uep.event.UEPPlayEvent;
import com.alipay.mobile.uep.event.UEPScrollEvent;
import com.alipay.mobile.uep.sink.TrackableSink;
import com.squareup.wire.Message;

/**
 * Behavior事件Track类。
 */
@MpaasClassInfo(ExportJarName = "unknown", Level = "base-component", Product = ":android-phone-wallet-uep")
public class BehaviorSink extends TrackableSink {

    /**
     * 自定义点击等单事件，使用单事件构造Sink
     * @param b 事件
     * @param appId 所在页面appId
     * @param eventFields protobuf类
     */
    public BehaviorSink(UEPBehavior b, String appId, Message eventFields) {
        // Single-event form; end is null, so the eventId and bizInfo can only come from b.
        this(b, null, appId, eventFields);
    }

    /**
     * 构造Behavior上报Sink。
     * @param begin 开始事件
     * @param end 结束事件，可空
     * @param appId 所在页面appId
     * @param eventFields Track所需的业务字段
     */
    public BehaviorSink(UEPBehavior begin, UEPBehavior end, String appId, Message eventFields) {

        // 构造公用字段
        AntTrackerCommonFieldsPB common = new AntTrackerCommonFieldsPB();
        // The time always comes from begin, never from end.
        common.eventTime = begin.getTimestamp();

        // 设置eventType&eventId，由开始事件的类型决定
        if (begin instanceof UEPClickEvent) {
            common.eventType = "1003";
            common.eventId = "100319";
        }
        else if (begin instanceof UEPPageEvent) {
            // Appear gets one pair; every other page state, disappear included, gets the second
            // pair.
            if (((UEPPageEvent)begin).getPageState() == UEPPageEvent.PageState.PageStateAppear) {
                common.eventType = "1028";
                common.eventId = "10281";
            }
            else {
                common.eventType = "1001";
                common.eventId = "10015";
            }
        }
        else if (begin instanceof UEPScrollEvent) {
            common.eventType = "1023";
            common.eventId = "10234";
        }
        else if (begin instanceof UEPInputEvent) {
            common.eventType = "1025";
            common.eventId = "10251";
        }
        else if (begin instanceof UEPExposureEvent) {
            common.eventType = "1002";
            common.eventId = "10024";
        }
        else if (begin instanceof UEPPlayEvent) {
            common.eventType = "1035";
            common.eventId = "10351";
        }

        // 设置appId，使用该事件发生的页面所在appId
        common.appId = appId;

        // 设置bizGroup
        common.bizGroup = "autoevent";
        // bizType优先使用事件的bizCode，否则使用默认值
        common.bizType = begin.getBizCode();
        // A null or empty bizCode falls back to "autoevent"; any non-empty code is used as given.
        if (common.bizType == null || common.bizType.length() <= 0) {
            common.bizType = "autoevent";
        }

        // 设置点位ID，这里优先级为： begin -> end -> 默认常量
        byte[] eventInfo = null;
        // Example: if begin's id is null and end's is "x", eventId becomes "x" and bizInfo comes
        // from end. If both are null, the class default stays and eventInfo stays null. If begin
        // is none of the listed classes and has no id, eventType and eventId stay unset.
        if (begin.getEventId() != null) {
            common.eventId = begin.getEventId();
            eventInfo = begin.getBizInfo();
        }
        else if (end != null && end.getEventId() != null) {
            common.eventId = end.getEventId();
            eventInfo = end.getBizInfo();
        }

        // Sink&Track
        LoggerFactory.getTraceLogger().debug("BehaviorSink", eventFields.getClass().getSimpleName()
                + "@" + common.eventTime
                + "#" + common.bizType
                + "%" + common.appId // 对应的appId
                + ":" + JSON.toJSONString(eventFields)); // 打印详细debug log
        // Reporting happens during construction, so each new BehaviorSink sends exactly one
        // record.
        track(common, eventFields, eventInfo);
    }
}
