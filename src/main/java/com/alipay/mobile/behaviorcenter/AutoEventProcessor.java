/*
 * Turns selected user-experience events into tracker records and reports them through the monitor
 * logger. processEvents attaches a filter to the stream, keeping six event kinds, and a process
 * function that builds common fields plus one event-specific protobuf per event. Start-app events
 * are not reported when they arrive: the record waits in the job state "topApp" until the same
 * app's first page-appear event, and is then reported with the start time and the previous
 * reported app's session from "referApp". BehaviorTracker is told about each startup that is
 * reported, with the same token and URL.
 */
package com.alipay.mobile.behaviorcenter;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alipay.android.phone.wallet.spmtracker.SpmTracker;
import com.alipay.anttracker.common.AntTrackerCommonFieldsPB;
import com.alipay.anttracker.event.AntTrackerAppOutEventFieldsPB;
import com.alipay.anttracker.event.AntTrackerPayEventFieldsPB;
import com.alipay.anttracker.event.AntTrackerStartAppEventFieldsPB;
import com.alipay.anttracker.event.AntTrackerStartUpEventFieldsPB;
import com.alipay.mobile.common.logging.api.LoggerFactory;
import com.alipay.mobile.framework.MpaasClassInfo;
import com.alipay.mobile.monitor.track.spm.TorchGPathManager;
import com.alipay.mobile.monitor.track.tracker.usertrack.BehaviorTracker;
import com.alipay.mobile.uep.UEP;
import com.alipay.mobile.uep.event.UEPAppInEvent;
import com.alipay.mobile.uep.event.UEPAppOutEvent;
import com.alipay.mobile.uep.event.UEPEvent;
import com.alipay.mobile.uep.event.UEPPageEvent;
import com.alipay.mobile.uep.event.UEPPayEvent;
import com.alipay.mobile.uep.event.UEPPushEvent;
import com.alipay.mobile.uep.event.UEPStartAppEvent;
import com.alipay.mobile.uep.framework.function.FilterFunction;
import com.alipay.mobile.uep.framework.function.ProcessFunction;
import com.alipay.mobile.uep.framework.function.RichFunction;
import com.alipay.mobile.uep.framework.operator.Collector;
import com.alipay.mobile.uep.framework.state.ValueState;
import com.alipay.mobile.uep.framework.stream.DataStream;
import com.alipay.mobile.uep.utils.UEPUtils;
import com.alipay.mobile.uepconfig.pojo.StartAppConfig;
import com.squareup.wire.Message;

/**
 * 基本事件处理逻辑
 */
@MpaasClassInfo(ExportJarName = "unknown", Level = "base-component", Product = ":android-phone-wallet-uep")
public class AutoEventProcessor {

    /**
     * Set only by the constructor and read only by processEvents, which attaches the filter and
     * process steps to it.
     */
    private DataStream<BehaviorSeq> eventStream;

    public AutoEventProcessor(DataStream<BehaviorSeq> inStream) {
        this.eventStream = inStream;
    }

    /**
     * 处理原始事件流中的基本事件
     */
    public final void processEvents() {
        this.eventStream
            // 只过滤相关事件
            .filter(new FilterFunction<BehaviorSeq>() {
                @Override
                public final boolean filter(BehaviorSeq data) {
                    // Every other event kind is dropped here, so handleEvent never sees it and
                    // needs no fallback branch.
                    final UEPEvent event = data.getEvent();
                    return event instanceof UEPAppInEvent
                            || event instanceof UEPAppOutEvent
                            || event instanceof UEPPushEvent
                            || event instanceof UEPPayEvent
                            || event instanceof UEPStartAppEvent
                            || event instanceof UEPPageEvent;
                }
            })
            // 处理事件
            .process(new ProcessFunction<BehaviorSeq, Object>() {
                // Holds the record, not a state handle. open runs before every element, so this is
                // the top page as the element arrives, or null while there is none.
                PageRecord topPage; // 打开时读取的顶层页面PageRecord
                // Handle to the pending start-app record. It lives from the start event until that
                // app's first page-appear event clears it.
                ValueState<AppRecord> topApp; // 顶层小程序AppRecord State
                // Handle to the appSession of the last reported start-app event; it becomes
                // referAppSession of the next one.
                ValueState<String> referApp; // 上一个小程序的appSession State

                @Override
                public final void open(RichFunction.Context context) {
                    // Delegates to initState, which calls super.open before it reads any state.
                    initState((ProcessFunction.Context) context);
                }

                @Override
                public final void processElement(BehaviorSeq data, Collector collector) {
                    handleEvent(data);
                }

                /**
                 * 初始化state。
                 * @param context
                 */
                private void initState(ProcessFunction.Context context) {
                    super.open(context);

                    // topPage reads the value once, but topApp and referApp keep handles, so
                    // updates made in handleEvent reach the job state.
                    topPage = context.getJobValueState("topPage", PageRecord.class, null).value();
                    topApp = context.getJobValueState("topApp", AppRecord.class, null);
                    referApp = context.getJobValueState("referApp", String.class, null);

                }

                /**
                 * 处理事件
                 * @param data
                 */
                private void handleEvent(BehaviorSeq data) {
                    // Each branch may set eventFields and the eventType/eventId pair; if
                    // eventFields stays null, the sink step at the end skips the event.
                    final UEPEvent event = data.getEvent();

                    // 构造公用字段
                    AntTrackerCommonFieldsPB common = new AntTrackerCommonFieldsPB();
                    common.eventTime = event.getTimestamp();
                    common.bizType = "autoevent";

                    // 构造对应的eventFields
                    Message eventFields = null;
                    if (event instanceof UEPAppInEvent) {
                        UEPAppInEvent inEvent = (UEPAppInEvent)event;
                        // Component-type app-in events leave eventFields null and are not
                        // reported. For every other type, startUpId is a token derived from the
                        // session id, and the same id goes to BehaviorTracker.
                        if (inEvent.getAppInType() != UEPAppInEvent.AppInType.AppInTypeComponent) {
                            final AntTrackerStartUpEventFieldsPB startUp = new AntTrackerStartUpEventFieldsPB();
                            startUp.bundleId = inEvent.getBundleId();
                            startUp.componentName = inEvent.getComponentName();
                            startUp.startUpType = inEvent.getAppInType().value();
                            startUp.startUpId = UEPUtils.genToken(inEvent.getSessionId());
                            startUp.startUpUrl = inEvent.getUrl();

                            common.eventType = "1026";
                            common.eventId = "10261";
                            eventFields = startUp;

                            // BehaviorTracker
                            BehaviorTracker.getInstance().startup(startUp.startUpId, startUp.startUpUrl);
                        }
                    }
                    else if (event instanceof UEPPushEvent) {
                        UEPPushEvent pushEvent = (UEPPushEvent)event;
                        // Only a click on the built-in channel counts as a startup; other push
                        // events produce nothing. bundleId and componentName are left unset
                        // because a push carries neither.
                        if (pushEvent.getPushEventType() == UEPPushEvent.PushEventType.PushEventTypeClick &&
                                pushEvent.getPushChannelType() == UEPPushEvent.PushChannelType.PushChannelTypeBuildIn) {

                            // startup使用push本身的参数
                            final AntTrackerStartUpEventFieldsPB startUp = new AntTrackerStartUpEventFieldsPB();
                            startUp.startUpType = UEPAppInEvent.AppInType.AppInTypePush.value();
                            startUp.startUpId = UEPUtils.genToken(pushEvent.getSessionId());
                            startUp.startUpUrl = pushEvent.getUrl();

                            common.eventType = "1026";
                            common.eventId = "10261";
                            eventFields = startUp;

                            // BehaviorTracker
                            BehaviorTracker.getInstance().startup(startUp.startUpId, startUp.startUpUrl);
                        }
                    }
                    else if (event instanceof UEPAppOutEvent) {
                        // Unlike app-in, app-out is reported for every event with no type check.
                        UEPAppOutEvent outEvent = (UEPAppOutEvent)event;
                        final AntTrackerAppOutEventFieldsPB appOut = new AntTrackerAppOutEventFieldsPB();
                        appOut.appOutUrl = outEvent.getUrl();
                        appOut.componentName = outEvent.getComponentName();
                        appOut.packageName = outEvent.getPackageName();

                        common.eventType = "1027";
                        common.eventId = "10271";
                        eventFields = appOut;
                    }
                    // 支付事件
                    else if (event instanceof UEPPayEvent) {
                        UEPPayEvent payEvent = (UEPPayEvent)event;
                        final AntTrackerPayEventFieldsPB payFields = new AntTrackerPayEventFieldsPB();
                        // manualGpath
                        String torchPath = TorchGPathManager.getInstance().getTorchGPath();
                        try {
                            // An empty or null path counts as 0 bytes and is kept. A path of 16000
                            // UTF-8 bytes exceeds 15360 and is replaced by the marker text; one of
                            // exactly 15360 bytes is kept.
                            if ((TextUtils.isEmpty(torchPath) ? 0 : torchPath.getBytes("UTF-8").length) > 15360) {
                                torchPath = "gPath超过15K";
                            }
                        } catch (Throwable e) {
                            // If the length check throws, the warning is logged and the unchanged
                            // path is still reported.
                            LoggerFactory.getTraceLogger().warn("AutoEventProcessor", e);
                        }
                        payFields.manualGpath = torchPath;
                        // manualPageId
                        payFields.manualPageId = SpmTracker.getPageId(SpmTracker.getTopPage());
                        // gPath
                        if (topPage != null) {
                            // gPath and pageSeq come from the topPage snapshot; when no page was
                            // recorded they stay unset and the event is still reported.
                            payFields.gPath = topPage.buildTorchPath();
                            payFields.pageSeq = topPage.getLastPageSeq();
                        }
                        // linkToken
                        payFields.linkToken = payEvent.getLinkToken();
                        // paySession
                        payFields.paySession = payEvent.getSessionId();
                        // tradeNo
                        payFields.tradeNo = payEvent.getTradeNo();
                        // orderNo
                        payFields.orderNo = payEvent.getOrderNo();
                        // The pay branch sets eventFields unconditionally, so every pay event is
                        // reported.
                        common.eventType = "1029";
                        common.eventId = "10291";
                        eventFields = payFields;
                    }
                    // 小程序启动
                    else if (event instanceof UEPStartAppEvent || event instanceof UEPPageEvent) {
                        // 先由startApp事件生成并维护AppRecord，在页面初次出现时候上报
                        if (event instanceof UEPStartAppEvent) {
                            UEPStartAppEvent startApp = (UEPStartAppEvent)event;
                            // A missing config tracks every app. An explicit disable returns
                            // before topApp is touched, so nothing is recorded or reported.
                            StartAppConfig config = UEP.getConfig().get(StartAppConfig.class);
                            if (config != null && !config.isStartAppTrackEnable(startApp.getAppId())) {
                                return;
                            }

                            // A repeated start of the same app only refreshes the params on the
                            // existing record, keeping its session, start time and path. A
                            // different app replaces the record, so if app A starts and then B
                            // starts before A's page appears, A is never reported.
                            AppRecord currAppRecord = topApp.value();

                            // 更新或初始化
                            if (currAppRecord != null && currAppRecord.getAppId() != null &&
                                    currAppRecord.getAppId().equals(startApp.getAppId())) {
                                // 更新StartParams和SceneParams
                                currAppRecord.updateFromStartEvent(startApp);
                            }
                            else {
                                // 生成AppRecord并设置path、appSession
                                AppRecord newApp = new AppRecord(data.getAppSession(), startApp.getTimestamp());
                                // The session comes from the wrapping BehaviorSeq and the path
                                // from its manualGpath, both fixed at the first start.
                                newApp.updateFromStartEvent(startApp);
                                newApp.setPath(data.getManualGpath()); // 记录gpath
                                topApp.update(newApp);
                            }
                        }
                        else if (event instanceof UEPPageEvent) {
                            UEPPageEvent pageEvent = (UEPPageEvent)event;

                            // 找到该页面的startAppRecord
                            AppRecord startAppRecord = topApp.value();
                            // Page events from another app, or with any state other than appear,
                            // leave the record pending. Clearing it on the first match stops later
                            // appear events of the same app from reporting it again.
                            if (startAppRecord != null && startAppRecord.getAppId() != null &&
                                    startAppRecord.getAppId().equals(pageEvent.getAppId()) &&
                                    pageEvent.getPageState() == UEPPageEvent.PageState.PageStateAppear) {
                                // 清空topApp
                                topApp.update(null);

                                // 在页面出现时上报startApp事件
                                final AntTrackerStartAppEventFieldsPB startAppEventFieldsPB = new AntTrackerStartAppEventFieldsPB();
                                startAppEventFieldsPB.appId = startAppRecord.getAppId();
                                startAppEventFieldsPB.appSession = startAppRecord.getAppSession();
                                startAppEventFieldsPB.gPath = startAppRecord.getPath(); // 使用小程序启动时候的gPath
                                startAppEventFieldsPB.chInfo = startAppRecord.getChInfo();
                                startAppEventFieldsPB.startParams = UEPUtils.mapToLogString(startAppRecord.getStartParams());
                                startAppEventFieldsPB.sceneParams = UEPUtils.mapToLogString(startAppRecord.getSceneParams());
                                startAppEventFieldsPB.sourceId = startAppRecord.getSourceId();
                                startAppEventFieldsPB.startUpId = startAppRecord.getStartupId();
                                // referApp is read before it is overwritten below, so this field
                                // carries the previous app's session, which is null for the first
                                // report.
                                startAppEventFieldsPB.referAppSession = referApp.value(); // 前一个小程序的appSession，referApp

                                // 设置id为referApp，即可作为下一个APP的referId
                                referApp.update(startAppRecord.getAppSession());

                                // 构造common
                                common.eventTime = startAppRecord.getStartTime(); // 使用StartApp对应的时间
                                // eventTime was set from the page event at the top; it is
                                // overwritten here so the report is dated to the app start.
                                common.eventType = "1032";
                                common.eventId = "10321";

                                eventFields = startAppEventFieldsPB;
                            }
                        }
                    }

                    // Sink
                    if (eventFields != null) {
                        // The class name and time are concatenated with no separator, so the debug
                        // line reads like "AntTrackerPayEventFieldsPB1700…{json}".
                        LoggerFactory.getTraceLogger().debug("AutoEventProcessor", eventFields.getClass().getSimpleName() + common.eventTime + JSON.toJSONString(eventFields));
                        // No extra bizInfo bytes are passed, unlike BehaviorSink, which may pass
                        // the event's bizInfo.
                        LoggerFactory.getMonitorLogger().reportTrackLog(common, eventFields, null);
                    }
                }
            });
    }

}
