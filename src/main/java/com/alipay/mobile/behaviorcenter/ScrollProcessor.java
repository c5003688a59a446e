/*
 * Pairs each scroll start with the next scroll end on the same target and turns the pair into a
 * tracking record. buildPipeline chains four stages on the behavior stream: a filter keeps only
 * sequences whose behavior is a UEPScrollEvent, keyBy groups them by scroll target, a keyed
 * process function holds the last scroll per target and emits a start/end pair, and a sink builds
 * the record with offsets, speeds and merged parameters. The pipeline must be built once after
 * construction, and the later casts rely on the filter running first.
 */
package com.alipay.mobile.behaviorcenter;

import com.alipay.anttracker.event.AntTrackerScrollEventFieldsPB;
import com.alipay.mobile.common.logging.api.LoggerFactory;
import com.alipay.mobile.framework.MpaasClassInfo;
import com.alipay.mobile.uep.UEP;
import com.alipay.mobile.uep.event.UEPScrollEvent;
import com.alipay.mobile.uep.framework.function.FilterFunction;
import com.alipay.mobile.uep.framework.function.KeySelector;
import com.alipay.mobile.uep.framework.function.KeyedProcessFunction;
import com.alipay.mobile.uep.framework.function.RichFunction;
import com.alipay.mobile.uep.framework.function.SinkFunction;
import com.alipay.mobile.uep.framework.operator.Collector;
import com.alipay.mobile.uep.framework.state.ValueState;
import com.alipay.mobile.uep.framework.stream.DataStream;
import com.alipay.mobile.uep.framework.tuple.Tuple3;
import com.alipay.mobile.uep.sink.Sinkable;
import com.alipay.mobile.uep.utils.UEPUtils;
import com.alipay.mobile.uepconfig.pojo.TrackConfig;

import java.util.Map;

/**
 *
 * 滚动事件处理器
 */
@MpaasClassInfo(ExportJarName="unknown",Level="base-component",Product=":android-phone-wallet-uep")
public class ScrollProcessor {
    private static String logTag = "ScrollProcessor";
    private DataStream<BehaviorSeq> behaviorStream;
    public ScrollProcessor(DataStream<BehaviorSeq> behaviorStream) {
        this.behaviorStream = behaviorStream;
    }
    /**
     * Wires the stages in order; only sequences that pass the filter reach keyBy, so its cast to
     * UEPScrollEvent cannot fail there.
     */
    public final void buildPipeline() {
        this.behaviorStream.filter(new FilterFunction() {
            @Override
            public final boolean filter(Object event) {
                return isScrollEvent((BehaviorSeq) event);
            }

            private boolean isScrollEvent(BehaviorSeq in) {
                return in.asBehavior() instanceof UEPScrollEvent;
            }
        }).keyBy(new KeySelector() {
            @Override
            public final Object getKey(Object event) {
                return getScrollTarget((BehaviorSeq) event);
            }

            private String getScrollTarget(BehaviorSeq in) {
                return ((UEPScrollEvent) in.asBehavior()).getTarget();
            }
        }).process(new KeyedProcessFunction() {
            // Holds the last scroll kept for the current key, so each target has its own start/end
            // pairing.
            ValueState<UEPScrollEvent> state;

            @Override
            public final void open(RichFunction.Context context) {
                openLastScroll((KeyedProcessFunction.Context) context);
            }

            @Override
            public final void processElement(Object event, Collector collector) {
                processScroll((BehaviorSeq) event, collector);
            }

            private void openLastScroll(KeyedProcessFunction.Context<String> context) {
                super.open(context);
                // The state is registered under the name lastScroll with a null third argument,
                // and processScroll treats a null value as no scroll seen yet for this target.
                this.state = context.getValueState("lastScroll", UEPScrollEvent.class, null);
            }

            private void processScroll(BehaviorSeq behaviorSeq, Collector<Tuple3<UEPScrollEvent, UEPScrollEvent, BehaviorSeq>> collector) {
                UEPScrollEvent scroll = (UEPScrollEvent) behaviorSeq.asBehavior();
                TrackConfig trackConfig = UEP.getConfig().get(TrackConfig.class);
                // ViewPager-style scrolls are dropped before the state is touched when the config
                // flag is set, so they neither pair nor replace a stored start.
                if (trackConfig != null && trackConfig.skipViewPageScroll && scroll.getScrollType() == UEPScrollEvent.ScrollType.ScrollViewViewPage) {
                    LoggerFactory.getTraceLogger().debug(ScrollProcessor.logTag, "skipViewPageScroll");
                    return;
                }
                // The first scroll for a target is only stored. A repeated start or end keeps the
                // earlier one, so start, start, end pairs the first start with the end. An end
                // after a stored start emits the pair, and any other change such as a start after
                // an end just replaces the stored event.
                if (this.state.value() == null) {
                    this.state.update(scroll);
                } else if (this.state.value().getScrollState() == scroll.getScrollState()) {
                    LoggerFactory.getTraceLogger().warn(ScrollProcessor.logTag, "scroll start or end twice");
                } else if (scroll.getScrollState() == UEPScrollEvent.ScrollState.ScrollStateEnd && this.state.value().getScrollState() == UEPScrollEvent.ScrollState.ScrollStateStart) {
                    collector.collect(new Tuple3<>(this.state.value(), scroll, behaviorSeq));
                    this.state.update(scroll);
                } else {
                    this.state.update(scroll);
                }
            }
        }).sink(new SinkFunction() {
            @Override
            public final Sinkable sink(Object event) {
                return buildSinkable((Tuple3) event);
            }

            // Reads f1 as the start event, f2 as the end event and f3 as the behavior sequence
            // that carried the end.
            private Sinkable buildSinkable(Tuple3<UEPScrollEvent, UEPScrollEvent, BehaviorSeq> in) {
                UEPScrollEvent startScrollEvent = in.f1;
                UEPScrollEvent endScrollEvent = in.f2;
                AntTrackerScrollEventFieldsPB scrollEventFieldsPB = new AntTrackerScrollEventFieldsPB();
                scrollEventFieldsPB.pageSeq = in.f3.getPageSeq();
                scrollEventFieldsPB.scrollSeq = in.f3.getSeq();
                scrollEventFieldsPB.behaviorType = startScrollEvent.getType();
                scrollEventFieldsPB.offsetX = (long) (endScrollEvent.getxOffset() - startScrollEvent.getxOffset());
                scrollEventFieldsPB.offsetY = (long) (endScrollEvent.getyOffset() - startScrollEvent.getyOffset());
                // Speed is offset times 1000 over the time difference, for example offsetY 600
                // over 300 gives 2000. When the difference is zero or negative the speeds are left
                // unset, which avoids division by zero.
                long timeCost = endScrollEvent.getTimestamp() - startScrollEvent.getTimestamp();
                if (timeCost > 0) {
                    scrollEventFieldsPB.speedX = (scrollEventFieldsPB.offsetX * 1000) / timeCost;
                    scrollEventFieldsPB.speedY = (scrollEventFieldsPB.offsetY * 1000) / timeCost;
                }
                scrollEventFieldsPB.scrollToken = in.f1.getTarget();
                scrollEventFieldsPB.xpath = in.f1.getxPath();
                scrollEventFieldsPB.pageName = in.f3.getPageName();
                scrollEventFieldsPB.pageSubName = in.f3.getPageSubName();
                // End-event values are passed first to each merge, with the start event's values
                // given second.
                scrollEventFieldsPB.spm = UEPUtils.mergeParams(endScrollEvent.getSpm(), startScrollEvent.getSpm());
                scrollEventFieldsPB.scm = UEPUtils.mergeParams(endScrollEvent.getScm(), startScrollEvent.getScm());
                Map<String, String> extParams = UEPUtils.mergeMap(endScrollEvent.getParams(), startScrollEvent.getParams());
                scrollEventFieldsPB.extParams = UEPUtils.mapToLogString(extParams);
                return new BehaviorSink(startScrollEvent, endScrollEvent, in.f3.getAppId(), scrollEventFieldsPB);
            }
        });
    }
}
