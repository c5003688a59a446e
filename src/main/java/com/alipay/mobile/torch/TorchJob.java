/*
 * Feeds behavior events into gPath collection and SPM tracking. Unless the compute config disables
 * torch, source inspects each UEP event: SPM events update TorchGPath page and click nodes and are
 * dispatched to the SPM or tiny adapters, app-in, push, start-app and click events add gPath
 * nodes, and finished RPCs and conv events produce tracking logs. source returns null for every
 * event, so no BehaviorSeq reaches the window stream.
 */
package com.alipay.mobile.torch;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alipay.android.phone.wallet.tinytracker.UEPExecutorTinyAdapter;
import com.alipay.anttracker.common.AntTrackerCommonFieldsPB;
import com.alipay.anttracker.event.AntTrackerTorchConvEventFieldsPB;
import com.alipay.mobile.behaviorcenter.BehaviorSeq;
import com.alipay.mobile.common.logging.api.LoggerFactory;
import com.alipay.mobile.common.logging.api.antevent.AntEvent;
import com.alipay.mobile.framework.MpaasClassInfo;
import com.alipay.mobile.monitor.track.spm.PageInfo;
import com.alipay.mobile.monitor.track.spm.SpmTrackIntegrator;
import com.alipay.mobile.monitor.track.spm.TorchGPathManager;
import com.alipay.mobile.monitor.track.spm.UEPExecutorSpmAdapter;
import com.alipay.mobile.uep.UEP;
import com.alipay.mobile.uep.config.UEPComputeConfig;
import com.alipay.mobile.uep.event.UEPAppInEvent;
import com.alipay.mobile.uep.event.UEPClickEvent;
import com.alipay.mobile.uep.event.UEPEvent;
import com.alipay.mobile.uep.event.UEPPushEvent;
import com.alipay.mobile.uep.event.UEPRpcEvent;
import com.alipay.mobile.uep.event.UEPSPMEvent;
import com.alipay.mobile.uep.event.UEPStartAppEvent;
import com.alipay.mobile.uep.event.UEPTorchConvEvent;
import com.alipay.mobile.uep.framework.job.Job;
import com.alipay.mobile.uep.framework.stream.DataStream;
import com.alipay.mobile.uep.utils.UEPUtils;

import java.util.Locale;
import java.util.Map;

@MpaasClassInfo(ExportJarName = "unknown",  Level = "base-component", Product = ":android-phone-wallet-uep")
public class TorchJob extends Job<BehaviorSeq> {
    private int eventCount = 0;

    @Override
    public BehaviorSeq source(UEPEvent uepEvent) {
        UEPComputeConfig computeConfig = UEP.getConfig().queryComputeConfig();
        // A missing compute config leaves torch enabled; only an explicit disableTorch() skips the
        // whole event.
        if (computeConfig != null && computeConfig.disableTorch()) {
            return null;
        }

        if (uepEvent instanceof UEPSPMEvent) {
            UEPSPMEvent spmEvent = (UEPSPMEvent) uepEvent;
            // The page end enters the gPath before the event is dispatched, and the page object's
            // string form, via + "", serves as the page token; a null page is skipped.
            if (spmEvent.getSpmPage() != null && spmEvent.getSpmType() == UEPSPMEvent.SPMType.SPMTypeEndPage) {
                // 集团Torch-g-path采集，标记一个 page 结束
                TorchGPath.getInstance().pageEnd(spmEvent.getSpmPage() + "", spmEvent.getSpm(), spmEvent.getScm());
            }

            // Clicks likewise enter the gPath before dispatch.
            if (spmEvent.getSpmType() == UEPSPMEvent.SPMType.SPMTypeClick) {
                // 集团Torch-g-path采集
                TorchGPath.getInstance().click(spmEvent.getSpm(), spmEvent.getScm(), spmEvent.getClickId());
            }

            // Runs for every SPM event, whatever its type, after end and click nodes are recorded
            // and before any start node.
            dispatchSpmEvent(spmEvent);

            if (spmEvent.getSpmPage() != null && spmEvent.getSpmType() == UEPSPMEvent.SPMType.SPMTypeStartPage) {
                //页面信息仍有效时使用其pageSeq
                PageInfo pageInfo = SpmTrackIntegrator.getInstance().getPageInfoByView(spmEvent.getSpmPage());
                // The event's pageSeq is the fallback; a tracked PageInfo that has not ended and
                // is not marked justRpc overrides it. For example, event pageSeq "5" with a live
                // PageInfo holding "3" records "3"; if that PageInfo has ended, "5" is kept.
                String pageSeq = spmEvent.getPageSeq();
                if (pageInfo != null && !pageInfo.isEnd && !pageInfo.justRpc) {
                    pageSeq = pageInfo.pageSeq;
                }
                // 集团Torch-g-path采集
                TorchGPath.getInstance().pageStart(spmEvent.getSpmPage() + "", spmEvent.getSpm(), spmEvent.getScm(), pageSeq);
            }
        } else {
            if (uepEvent instanceof UEPStartAppEvent) {
                String appId = ((UEPStartAppEvent) uepEvent).getAppId();
                // A start-app event without an app id adds no node.
                if (appId != null) {
                    // 采集 startApp
                    TorchGPath.getInstance().startApp(appId);
                }
            }

            if (uepEvent instanceof UEPAppInEvent) {
                UEPAppInEvent appInEvent = (UEPAppInEvent) uepEvent;
                // Component app-ins and app-ins without a session id are skipped; otherwise a
                // startup is recorded with a token made from the session id and the entry url.
                if (appInEvent.getAppInType() != UEPAppInEvent.AppInType.AppInTypeComponent && appInEvent.getSessionId() != null) {
                    TorchGPath.getInstance().startup(UEPUtils.genToken(appInEvent.getSessionId()), appInEvent.getUrl());
                }
            } else if (uepEvent instanceof UEPPushEvent) {
                UEPPushEvent pushEvent = (UEPPushEvent) uepEvent;
                // Only a clicked push on the build-in channel with a session id records a startup,
                // in the same form as an app-in.
                if (pushEvent.getPushEventType() == UEPPushEvent.PushEventType.PushEventTypeClick &&
                        pushEvent.getPushChannelType() == UEPPushEvent.PushChannelType.PushChannelTypeBuildIn &&
                        pushEvent.getSessionId() != null) {
                    TorchGPath.getInstance().startup(UEPUtils.genToken(pushEvent.getSessionId()), pushEvent.getUrl());
                }
            }

            if (uepEvent instanceof UEPClickEvent) {
                // The generic UEP click is passed on with no arguments.
                TorchGPath.getInstance().uepClick();
            }

            if (uepEvent instanceof UEPRpcEvent) {
                handleRpcEnd((UEPRpcEvent) uepEvent);
            }

            if (uepEvent instanceof UEPTorchConvEvent) {
                // Conv events arriving from outside are logged directly; handleRpcEnd builds and
                // logs the same kind for RPC responses.
                reportTorchConv((UEPTorchConvEvent) uepEvent);
            }
        }

        return null;
    }

    @Override
    public void execute(DataStream<BehaviorSeq> windowStream) {

    }

    /**
     * Routes an SPM event to the SPM or tiny adapter method matching its type; any other type, and
     * a method event with an unknown name, is ignored.
     */
    private static void dispatchSpmEvent(UEPSPMEvent spmEvent) {
        // The event's process is copied onto its behavior first, because click and exposure pass
        // only the behavior object on.
        if (spmEvent.spmBehavior() != null) {
            spmEvent.spmBehavior().setProcess(spmEvent.getProcess());
        }
        if (spmEvent.getSpmType() == UEPSPMEvent.SPMType.SPMTypeClick) {
            UEPExecutorSpmAdapter.click(spmEvent.spmBehavior());
        } else if (spmEvent.getSpmType() == UEPSPMEvent.SPMType.SPMTypeExpo) {
            UEPExecutorSpmAdapter.exposure(spmEvent.spmBehavior());
        } else if (spmEvent.getSpmType() == UEPSPMEvent.SPMType.SPMTypeStartPage) {
            UEPExecutorSpmAdapter.spmPageStart(spmEvent.getSpm(), spmEvent.getSpmPage(), spmEvent.getPageType(),
                    spmEvent.getStartTime64(), spmEvent.getChInfoChain(), spmEvent.getScm(), spmEvent.getPageSeq());
        } else if (spmEvent.getSpmType() == UEPSPMEvent.SPMType.SPMTypeEndPage) {
            UEPExecutorSpmAdapter.spmPageEnd(spmEvent.getSpm(), spmEvent.getSpmPage(), spmEvent.getBizCode(),
                    UEPUtils.copyMap(spmEvent.getParams()), spmEvent.getProcess());
        } else if (spmEvent.getSpmType() == UEPSPMEvent.SPMType.SPMTypeDestroyPage) {
            UEPExecutorSpmAdapter.spmPageDestroy(spmEvent.getSpmPage(), spmEvent.getProcess());
        } else if (spmEvent.getSpmType() == UEPSPMEvent.SPMType.TINYTypeStartPage) {
            UEPExecutorTinyAdapter.tinyPageStart(spmEvent.getSpm(), spmEvent.getSpmPage(), spmEvent.getStartTime64());
        } else if (spmEvent.getSpmType() == UEPSPMEvent.SPMType.TINYTypeEndPage) {
            UEPExecutorTinyAdapter.tinyPageEnd(spmEvent.getSpm(), spmEvent.getSpmPage(), spmEvent.getBizCode(),
                    UEPUtils.copyMap(spmEvent.getParams()), spmEvent.getProcess());
        } else if (spmEvent.getSpmType() == UEPSPMEvent.SPMType.TINYTypeDestroyPage) {
            UEPExecutorTinyAdapter.tinyPageDestroy(spmEvent.getSpmPage(), spmEvent.getProcess());
        } else if (spmEvent.getSpmType() == UEPSPMEvent.SPMType.SPMTypeMethod){
            // Method events carry a method name plus its arguments as strings in params; a missing
            // map, missing key or empty name drops the event.
            Map<String, String> params = spmEvent.getParams();
            if (params == null || !params.containsKey("method")) {
                return ;
            }
            String method = params.get("method");
            if (TextUtils.isEmpty(method)) {
                return ;
            }
            // process is read for every method, though setNextPageExtParam does not take it.
            String process = params.get("process");
            if ("updateSrcSpm".equals(method)) {
                String spm = params.get("spm");
                String pageToken = params.get("pageToken");
                UEPExecutorSpmAdapter.updateSrcSpm(pageToken, spm, process);
            } else if ("appendChinfoWhenClick".equals(method)) {
                String chInfoChain = params.get("chInfoChain");
                UEPExecutorSpmAdapter.appendChinfoWhenClick(chInfoChain, process);
            } else if ("appendChinfoWhenOpenPage".equals(method)) {
                String chInfoChain = params.get("chInfoChain");
                String pageToken = params.get("pageToken");
                UEPExecutorSpmAdapter.appendChinfoWhenOpenPage(chInfoChain, pageToken, process);
            } else if ("setLastClickViewSpm".equals(method)) {
                String spm = params.get("spm");
                UEPExecutorSpmAdapter.setLastClickViewSpm(spm, process);
            } else if ("setNextPageExtParam".equals(method)) {
                String key = params.get("key");
                String val = params.get("val");
                UEPExecutorSpmAdapter.setNextPageExtParam(key, val);
            } else if ("setNextPageNewChinfo".equals(method)) {
                String newChinfo = params.get("newChinfo");
                String scm = params.get("scm");
                UEPExecutorSpmAdapter.setNextPageNewChinfo(newChinfo, scm, process);
            } else if ("setNextPageParams".equals(method)) {
                String paramsString = params.get("params");
                String traceStep = params.get("traceStep");
                // traceStep arrives as text and is turned into an int by TorchUtil.getIntValue.
                int step = TorchUtil.getIntValue(traceStep);
                UEPExecutorSpmAdapter.setNextPageParams(paramsString, step, process);
            } else if ("setPageNewChinfo".equals(method)) {
                String pageToken = params.get("pageToken");
                String newChinfo = params.get("newChinfo");
                String scm = params.get("scm");
                UEPExecutorSpmAdapter.setPageNewChinfo(pageToken, newChinfo, scm, process);
            } else if ("setPageParams".equals(method)) {
                String pageToken = params.get("pageToken");
                String paramsString = params.get("params");
                String traceStep = params.get("traceStep");
                String isForce = params.get("isForce");
                int step = TorchUtil.getIntValue(traceStep);
                // isForce defaults to true when missing or empty; otherwise Boolean.valueOf
                // applies, so "TRUE" gives true but "yes" or "1" gives false.
                UEPExecutorSpmAdapter.setPageParams(paramsString, pageToken, step,
                        !TextUtils.isEmpty(isForce) ? Boolean.valueOf(isForce) : true, process);
            } else if ("updateChinfo".equals(method)) {
                String chinfo = params.get("chInfoChain");
                UEPExecutorSpmAdapter.updateChinfo(chinfo, process);
            }
        }
    }

    private static void handleRpcEnd(UEPRpcEvent uepRpcEvent) {
        // Only RPC events in the end state are handled; earlier states produce nothing.
        if (uepRpcEvent.getRpcState() == UEPRpcEvent.RpcState.RpcStateEnd) {
            // Each header is looked up by its exact name and, if that gives nothing, by its
            // lowercase form, e.g. "torch-traceid", so either spelling in the response is found.
            String traceId = uepRpcEvent.getResponseHeader("Torch-TraceId");
            if (TextUtils.isEmpty(traceId)) {
                traceId = uepRpcEvent.getResponseHeader("Torch-TraceId".toLowerCase(Locale.ROOT));
            }

            String mgwTorch = uepRpcEvent.getResponseHeader("Mgw-Penet-Torch");
            if (TextUtils.isEmpty(mgwTorch)) {
                mgwTorch = uepRpcEvent.getResponseHeader("Mgw-Penet-Torch".toLowerCase(Locale.ROOT));
            }

            // Mgw-TraceId is only used as the conv event's rpcTraceId and never triggers reporting
            // by itself.
            String mgwTraceId = uepRpcEvent.getResponseHeader("Mgw-TraceId");
            if (TextUtils.isEmpty(mgwTraceId)) {
                mgwTraceId = uepRpcEvent.getResponseHeader("Mgw-TraceId".toLowerCase(Locale.ROOT));
            }

            // Nothing is logged unless a Torch trace id or an Mgw-Penet-Torch value is present;
            // both can be present, giving two reports that share one gPath.
            if (!TextUtils.isEmpty(traceId) || !TextUtils.isEmpty(mgwTorch)) {
                String gPath = TorchGPathManager.getInstance().getTorchGPath();
                // gPath超过15K时替换为提示文本
                try {
                    // The limit counts UTF-8 bytes, not characters: 15 * 1024 = 15360, so a path
                    // of 6000 three-byte Chinese characters (18000 bytes) is replaced by the
                    // marker text after its full value is logged.
                    int byteLength = TextUtils.isEmpty(gPath) ? 0 : gPath.getBytes("UTF-8").length;
                    if (byteLength > 15 * 1024) {
                        LoggerFactory.getTraceLogger().info("TorchJob", "gPath超过15K, gpath = " + gPath);
                        gPath = "gPath超过15K";
                    }
                } catch (Throwable t) {
                    // If measuring fails, the warning is logged and the gPath is sent unchanged.
                    LoggerFactory.getTraceLogger().warn("TorchJob", t);
                }

                if (!TextUtils.isEmpty(traceId)) {
                    // The trace id case sends a fixed-id AntEvent carrying the trace id, the
                    // operation type and the possibly replaced gPath.
                    AntEvent antEvent = new AntEvent.Builder().setEventID("102452")
                            .setBizType("torchbiztransform")
                            .addExtParam("rpc_traceid", traceId)
                            .addExtParam("api", uepRpcEvent.getOperationType())
                            .addExtParam("torch_g_path", gPath)
                            .build();

                    LoggerFactory.getEventLogger().antEvent(antEvent);
                    LoggerFactory.getTraceLogger().info("TorchJob", "UEPTransformEvent operationType = " + uepRpcEvent.getOperationType() + ", traceId = " + traceId);
                }

                if (!TextUtils.isEmpty(mgwTorch)) {
                    // The Mgw-Penet-Torch value becomes the conv type and every response header
                    // with the "Mgw-Penet-" prefix becomes a parameter; the event is reported at
                    // once instead of going back through source.
                    UEPTorchConvEvent torchConvRpcEvent = new UEPTorchConvEvent.Builder(System.currentTimeMillis()).convType(mgwTorch)
                            .gPath(gPath)
                            .api(uepRpcEvent.getOperationType())
                            .rpcTraceId(mgwTraceId)
                            .params(uepRpcEvent.getResponseHeaderByKeyPre("Mgw-Penet-"))
                            .build();

                    reportTorchConv(torchConvRpcEvent);
                }
            }

        }
    }

    /**
     * Converts a conv event into tracker fields and hands them to the monitor logger.
     */
    private static void reportTorchConv(UEPTorchConvEvent convEvent) {
        AntTrackerTorchConvEventFieldsPB convEventFields = new AntTrackerTorchConvEventFieldsPB();

        // convParams stays unset when the event has no params; otherwise the map is serialized as
        // JSON.
        if (convEvent.getParams() != null) {
            convEventFields.convParams = JSON.toJSONString(convEvent.getParams());
        }
        convEventFields.api = convEvent.getApi();
        convEventFields.convType = convEvent.getConvType();
        convEventFields.gPath = convEvent.getgPath();
        // The page id comes from the log context at report time, not from the event.
        convEventFields.pageId = LoggerFactory.getLogContext().getCurrentPageId();
        convEventFields.rpcTraceId = convEvent.getRpcTraceId();
        convEventFields.bizName = convEvent.getBizName();
        convEventFields.gPathId = convEvent.getgPathId();

        AntTrackerCommonFieldsPB commonFields = new AntTrackerCommonFieldsPB();
        // eventTime is the report time, so it can differ from the time the conv event was built
        // with.
        commonFields.eventTime = System.currentTimeMillis();
        commonFields.bizType = "torchconv";
        commonFields.eventType = "1034";
        // The conv type doubles as the event id, so events are keyed by their conv type.
        commonFields.eventId = convEvent.getConvType();

        LoggerFactory.getTraceLogger().debug("TorchJob",
                convEventFields.getClass().getSimpleName() + String.valueOf(commonFields.eventTime) + JSON.toJSONString(convEventFields));
        LoggerFactory.getMonitorLogger().reportTrackLog(commonFields, convEventFields, null);
    }
}
