/*
 * Turns user-behaviour events into throttled requests to run an AIX scene, and hands each request
 * that survives to an AIXSink. source() passes page, click, exposure and foreground/background
 * events, plus SPM events that are not of method type. execute() then wires three stages. A
 * process stage tags each event, for every configured scene that has a sceneCode, with a trigger
 * type: either a matching configured behaviour or the period fallback. A stage keyed by sceneCode
 * gates these against the stored last trigger time, and a sink wraps each emitted (sceneCode,
 * triggerType) pair.
 */
package com.alipay.mobile.aixfeature;

import com.alipay.mobile.common.logging.api.LoggerFactory;
import com.alipay.mobile.framework.MpaasClassInfo;
import com.alipay.mobile.uep.UEP;
import com.alipay.mobile.uep.event.UEPClickEvent;
import com.alipay.mobile.uep.event.UEPEvent;
import com.alipay.mobile.uep.event.UEPExposureEvent;
import com.alipay.mobile.uep.event.UEPFgBgEvent;
import com.alipay.mobile.uep.event.UEPPageEvent;
import com.alipay.mobile.uep.event.UEPSPMEvent;
import com.alipay.mobile.uep.framework.function.KeySelector;
import com.alipay.mobile.uep.framework.function.KeyedProcessFunction;
import com.alipay.mobile.uep.framework.function.ProcessFunction;
import com.alipay.mobile.uep.framework.function.SinkFunction;
import com.alipay.mobile.uep.framework.job.Job;
import com.alipay.mobile.uep.framework.operator.Collector;
import com.alipay.mobile.uep.framework.state.ValueState;
import com.alipay.mobile.uep.framework.stream.DataStream;
import com.alipay.mobile.uep.framework.tuple.Tuple2;
import com.alipay.mobile.uep.framework.tuple.Tuple3;
import com.alipay.mobile.uep.sink.Sinkable;
import com.alipay.mobile.uepconfig.pojo.AIXConfig;
import com.alipay.mobile.uepconfig.pojo.AIXConfig.AIXTriggerConfig;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * describe: aix算法任务 <br>
 */
@MpaasClassInfo(ExportJarName = "unknown", Level = "base-component", Product = ":android-phone-wallet-uep")
public class AIXJob extends Job<UEPEvent> {

    // 触发类型为period 表示统一周期性触发
    private static String periodBehavior = "period";
    /**
     * Behaviour tags compared against TriggerEvent.behavior and emitted as the trigger type;
     * backgroundBehavior is only emitted, never compared, because foreground/background events are
     * gated by the config's backgroundTrigger flag instead.
     */
    private static String backgroundBehavior = "background";
    private static String pageBehavior = "page";
    private static String clickBehavior = "click";
    private static String exposureBehavior = "exposure";

    /**
     * Reloaded from UEP config on every processed event, so a config change applies from the next
     * event on.
     */
    private List<AIXTriggerConfig> triggerConfigs;

    /**
     * 分发事件流
     */
    @Override
    public UEPEvent source(UEPEvent event) {
        // These four event kinds are returned unchanged.
        if (event instanceof UEPFgBgEvent || event instanceof UEPPageEvent || event instanceof UEPClickEvent || event instanceof UEPExposureEvent) {
            return event;
        }
        if (event instanceof UEPSPMEvent) {
            UEPSPMEvent spmEvent = (UEPSPMEvent)event;
            // SPM events of method type yield null; every other SPM type is returned as is.
            if (spmEvent.getSpmType() == UEPSPMEvent.SPMType.SPMTypeMethod) {
                return null;
            }
            return spmEvent;
        }
        // Any other event type yields null.
        return null;
    }

    /**
     * 执行计算，输出结果
     */
    @Override
    public void execute(DataStream<UEPEvent> inStream) {
        // 判断事件流
        // 根据配置，生成触发的aix入口场景
        // 执行各个场景的aix调用
        // 数据发送
        inStream.process(new ProcessFunction<UEPEvent, Tuple3<Long, String, AIXTriggerConfig>>() {
            // Emits zero or more (timestamp, triggerType, config) tuples per event, one per config
            // whose matching branch fires.
            @Override
            public void processElement(UEPEvent event, Collector<Tuple3<Long, String, AIXTriggerConfig>> out) {
                triggerConfigs = UEP.getConfig().get(AIXConfig.class);
                // A null config list emits nothing for this event.
                if (triggerConfigs != null) {
                    for (AIXTriggerConfig triggerConfig : triggerConfigs) {
                        // Configs without a sceneCode are skipped, since the sceneCode becomes the
                        // key of the next stage.
                        if (triggerConfig.sceneCode != null) {
                            if (event instanceof UEPClickEvent) {
                                UEPClickEvent clickEvent = (UEPClickEvent)event;
                                // The first triggerEvents entry with behavior click that matches
                                // emits one click tuple; if none matches, a period tuple is still
                                // emitted so periodic scenes get a chance to fire.
                                boolean isMatch = false;
                                for(AIXTriggerConfig.TriggerEvent triggerEvent : triggerConfig.triggerEvents) {
                                    if (clickBehavior.equals(triggerEvent.behavior)
                                            && triggerEvent.isMatchEvent(clickEvent)) {
                                        out.collect(new Tuple3<>(event.getTimestamp(), clickBehavior, triggerConfig));
                                        isMatch = true;
                                        break;
                                    }
                                }
                                if (!isMatch) {
                                    out.collect(new Tuple3<>(event.getTimestamp(), periodBehavior, triggerConfig));
                                }
                            }
                            if (event instanceof UEPPageEvent) {
                                UEPPageEvent pageEvent = (UEPPageEvent)event;
                                // Only appear and disappear states are considered; other page
                                // states emit nothing for this config, not even a period tuple.
                                if (pageEvent.getPageState() == UEPPageEvent.PageState.PageStateAppear || pageEvent.getPageState() == UEPPageEvent.PageState.PageStateDisAppear) {
                                    boolean isMatch = false;
                                    for(AIXTriggerConfig.TriggerEvent triggerEvent : triggerConfig.triggerEvents) {
                                        if (pageBehavior.equals(triggerEvent.behavior)
                                                && triggerEvent.isMatchEvent(pageEvent)) {
                                            out.collect(new Tuple3<>(event.getTimestamp(), pageBehavior, triggerConfig));
                                            isMatch = true;
                                            break;
                                        }
                                    }
                                    if(!isMatch) {
                                        out.collect(new Tuple3<>(event.getTimestamp(), periodBehavior, triggerConfig));
                                    }
                                }
                            }
                            if (event instanceof UEPExposureEvent) {
                                UEPExposureEvent exposureEvent = (UEPExposureEvent)event;
                                // Only start and end exposure states are considered; other states
                                // emit nothing for this config.
                                if (exposureEvent.getExposureState() == UEPExposureEvent.ExposureState.ExposureStateStart || exposureEvent.getExposureState() == UEPExposureEvent.ExposureState.ExposureStateEnd) {
                                    boolean isMatch = false;
                                    for(AIXTriggerConfig.TriggerEvent triggerEvent : triggerConfig.triggerEvents) {
                                        if (exposureBehavior.equals(triggerEvent.behavior)
                                                && triggerEvent.isMatchEvent(exposureEvent)) {
                                            out.collect(new Tuple3<>(event.getTimestamp(), exposureBehavior, triggerConfig));
                                            isMatch = true;
                                            break;
                                        }
                                    }
                                    if (!isMatch) {
                                        out.collect(new Tuple3<>(event.getTimestamp(), periodBehavior, triggerConfig));
                                    }
                                }
                            }
                            // SPM events are matched against manualTriggerEvents rather than
                            // triggerEvents, with the behaviour chosen by SPM type.
                            if (event instanceof UEPSPMEvent) {
                                UEPSPMEvent spmEvent = (UEPSPMEvent)event;
                                // isMatch is shared by the three type checks; an SPM type other
                                // than click, expo, start page or end page leaves it false and so
                                // falls through to the period tuple.
                                boolean isMatch = false;
                                if (spmEvent.getSpmType() == UEPSPMEvent.SPMType.SPMTypeClick) {
                                    for(AIXTriggerConfig.TriggerEvent triggerEvent : triggerConfig.manualTriggerEvents) {
                                        if (clickBehavior.equals(triggerEvent.behavior)
                                                && triggerEvent.isMatchEvent(spmEvent)) {
                                            out.collect(new Tuple3<>(event.getTimestamp(), clickBehavior, triggerConfig));
                                            isMatch = true;
                                            break;
                                        }
                                    }
                                }
                                if (spmEvent.getSpmType() == UEPSPMEvent.SPMType.SPMTypeExpo) {
                                    for(AIXTriggerConfig.TriggerEvent triggerEvent : triggerConfig.manualTriggerEvents) {
                                        if (exposureBehavior.equals(triggerEvent.behavior)
                                                && triggerEvent.isMatchEvent(spmEvent)) {
                                            out.collect(new Tuple3<>(event.getTimestamp(), exposureBehavior, triggerConfig));
                                            isMatch = true;
                                            break;
                                        }
                                    }
                                }
                                if (spmEvent.getSpmType() == UEPSPMEvent.SPMType.SPMTypeStartPage || spmEvent.getSpmType() == UEPSPMEvent.SPMType.SPMTypeEndPage) {
                                    for(AIXTriggerConfig.TriggerEvent triggerEvent : triggerConfig.manualTriggerEvents) {
                                        if (pageBehavior.equals(triggerEvent.behavior)
                                                && triggerEvent.isMatchEvent(spmEvent)) {
                                            out.collect(new Tuple3<>(event.getTimestamp(), pageBehavior, triggerConfig));
                                            isMatch = true;
                                            break;
                                        }
                                    }
                                }
                                //手工埋点都没找到，默认触发周期触发
                                if (!isMatch) {
                                    out.collect(new Tuple3<>(event.getTimestamp(), periodBehavior, triggerConfig));
                                }
                            }
                            if (event instanceof UEPFgBgEvent) {
                                UEPFgBgEvent fgBgEvent = (UEPFgBgEvent)event;
                                // A tuple is emitted only for a background transition on a config
                                // with backgroundTrigger set, and foreground/background events
                                // have no period fallback.
                                if (triggerConfig.backgroundTrigger && fgBgEvent.getFgBgType() == UEPFgBgEvent.FgBgType.FgBgTypeBackground) {
                                    out.collect(new Tuple3<>(event.getTimestamp(), backgroundBehavior, triggerConfig));
                                }
                            }
                        }
                    }
                }
            }
        }).keyBy(new KeySelector<String, Tuple3<Long, String, AIXTriggerConfig>>() {
                    @Override
                    public String getKey(Tuple3<Long, String, AIXTriggerConfig> in) {
                        // Keys the next stage by the scene code taken from the config in the third
                        // tuple field.
                        return in.f3.sceneCode;
                    }
                }
        ).process(new KeyedProcessFunction<String, Tuple3<Long, String, AIXTriggerConfig>, Tuple2<String, String>>() {
            // Wall-clock milliseconds of the last emission or of the first seeding; the default 0
            // means never set.
            ValueState<Long> lastTriggerTime;
            @Override
            public void open(Context<String> context){
                super.open(context);
                // Registered under the name lastTriggerTime with an initial value of 0L.
                lastTriggerTime = context.getValueState("lastTriggerTime", Long.class, 0L);
            }
            @Override
            public void processElement(Tuple3<Long, String, AIXTriggerConfig> in, Collector<Tuple2<String, String>> out) {
                String triggerType = in.f2;
                AIXTriggerConfig triggerConfig = in.f3;
                // Timing uses the clock at processing time, not the event timestamp carried in the
                // first tuple field.
                long ts = System.currentTimeMillis();
                // The very first tuple only seeds the clock and emits nothing, whatever its
                // trigger type.
                if (lastTriggerTime.value() <= 0) {
                    lastTriggerTime.update(ts);
                    return;
                }
                // The config interval is in seconds, so 60 becomes 60000 ms; a value of 0 or less
                // means period tuples never pass the check below.
                long periodInterval = TimeUnit.SECONDS.toMillis(triggerConfig.periodTriggerInterval);
                // Non-period triggers always go on to the limit check, while period tuples need at
                // least periodInterval to have elapsed. For example, with the last trigger at t
                // and an interval of 60 s, a period tuple at t+59 s is dropped and one at t+61 s
                // proceeds.
                if (!periodBehavior.equals(triggerType)
                        || (periodInterval > 0 && Math.abs(ts - lastTriggerTime.value()) >= periodInterval)) {
                    // triggerIntervalLimit, in seconds, is a minimum gap for every trigger type.
                    // With a 10 s limit, a click 5 s after the last emission is dropped and leaves
                    // lastTriggerTime unchanged, while a click 15 s after it emits and resets the
                    // time.
                    long triggerIntervalLimit = TimeUnit.SECONDS.toMillis(triggerConfig.triggerIntervalLimit);
                    if (Math.abs(ts - lastTriggerTime.value()) < triggerIntervalLimit) {
                        LoggerFactory.getTraceLogger().debug("AIXJob", "triggerIntervalLimit:" + triggerType);
                        return;
                    }
                    // Only emitted triggers move the clock forward, so dropped tuples do not
                    // extend the wait.
                    lastTriggerTime.update(ts);
                    LoggerFactory.getTraceLogger().debug("AIXJob", triggerType + " trigger, ts=" + ts);
                    out.collect(new Tuple2<>(triggerConfig.sceneCode, triggerType));
                }
            }
        }).sink(new SinkFunction<Tuple2<String, String>>() {
            @Override
            public Sinkable sink(Tuple2<String, String> in) {
                // Each emitted pair becomes a new AIXSink carrying the sceneCode and the trigger
                // type.
                return new AIXSink(in.f1, in.f2);
            }
        });
    }
}
