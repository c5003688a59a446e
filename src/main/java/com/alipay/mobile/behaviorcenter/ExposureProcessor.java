/*
 * Turns a stream of sequenced behaviors into exposure reports through three chained stages. The
 * first keeps only page and exposure events, tracks which non-manual exposures are open by target,
 * and at each new page Appear or Disappear emits copies of those open exposures as Start or End
 * events flagged true as page-generated. The second folds exposure start/end pairs into
 * ExposureRecord objects held in keyed state and emits a record when an end passes the report
 * thresholds, when an incompatible start follows an ended exposure, or when the page disappears.
 * The third turns each record into tracker fields and a BehaviorSink, optionally also sending
 * native mixed exposures through SpmTracker.
 */
package com.alipay.mobile.behaviorcenter;

import com.alipay.android.phone.wallet.spmtracker.SpmBehavior;
import com.alipay.anttracker.event.AntTrackerExposeEventFieldsPB;
import com.alipay.mobile.common.logging.api.LoggerFactory;
import com.alipay.mobile.framework.MpaasClassInfo;
import com.alipay.mobile.uep.UEP;
import com.alipay.mobile.uep.event.UEPBehavior;
import com.alipay.mobile.uep.event.UEPExposureEvent;
import com.alipay.mobile.uep.event.UEPPageEvent;
import com.alipay.mobile.uep.framework.function.FilterFunction;
import com.alipay.mobile.uep.framework.function.ProcessFunction;
import com.alipay.mobile.uep.framework.function.RichFunction;
import com.alipay.mobile.uep.framework.function.SinkFunction;
import com.alipay.mobile.uep.framework.operator.Collector;
import com.alipay.mobile.uep.framework.state.MapState;
import com.alipay.mobile.uep.framework.state.ValueState;
import com.alipay.mobile.uep.framework.stream.DataStream;
import com.alipay.mobile.uep.framework.tuple.Tuple;
import com.alipay.mobile.uep.framework.tuple.Tuple0;
import com.alipay.mobile.uep.framework.tuple.Tuple1;
import com.alipay.mobile.uep.framework.tuple.Tuple2;
import com.alipay.mobile.uep.sink.Sinkable;
import com.alipay.mobile.uep.utils.UEPUtils;
import com.alipay.mobile.uepconfig.pojo.TrackConfig;

/**
 * 对事件进行处理，此处是处理曝光、页面事件
 * @path /android-phone-wallet-uep/base-component
 */
@MpaasClassInfo(ExportJarName = "unknown", Level = "base-component", Product =":android-phone-wallet-uep")
public class ExposureProcessor {
    /**
     * Source stream of sequenced behaviors; nothing is attached to it until processExposures runs.
     */
    private DataStream<BehaviorSeq> behaviorStream;

    public ExposureProcessor(DataStream<BehaviorSeq> behaviorStream) {
        this.behaviorStream = behaviorStream;
    }

    /**
     * Chooses the key that groups exposure events into one record: a non-empty entityId, else a
     * non-empty target, else the (spm, scm) pair when at least one is non-null, else an empty
     * Tuple0. Example: entityId "" and target "t1" give Tuple1("t1"). A null event and an event
     * with none of these fields both get Tuple0, so all such events share one record.
     */
    private static Tuple exposureKey(UEPExposureEvent exposureEvent) {
        Tuple key;
        if (exposureEvent == null) {
            key = new Tuple0();
        } else if (exposureEvent.getEntityId() != null && exposureEvent.getEntityId().length() > 0) {
            key = new Tuple1<>(exposureEvent.getEntityId());
        } else if (exposureEvent.getTarget() != null && exposureEvent.getTarget().length() > 0) {
            key = new Tuple1<>(exposureEvent.getTarget());
        } else if (exposureEvent.getSpm() != null || exposureEvent.getScm() != null) {
            key = new Tuple2<>(exposureEvent.getSpm(), exposureEvent.getScm());
        } else {
            key = new Tuple0();
        }
        return key;
    }

    /**
     * 处理控件曝光
     */
    public final void processExposures() {

        /*
         * 1&2记录控件的开始使用时间和结束使用时间，3统计。
         * 1.BehaviorSeq -> Tuple2<BehaviorSeq, Boolean> 在页面Appear、Disappear上补充缺失的曝光事件，将补充的事件标记为fromPageEvent
         * 2.Tuple2<BehaviorSeq, Boolean> -> ExposureRecord 根据曝光开始、结束事件生成ExposureRecord记录
         * 3.ExposureRecord -> Sinkable
         */

        // 1
        behaviorStream.filter(new FilterFunction<BehaviorSeq>() {
            @Override
            public final boolean filter(BehaviorSeq data) {
                // Every other behavior type is dropped here and never reaches the stages below.
                return data.asBehavior() instanceof UEPPageEvent ||
                data.asBehavior() instanceof UEPExposureEvent;
            }
        }).process(new ProcessFunction<BehaviorSeq, Tuple2<BehaviorSeq, Boolean>>() {
            // Latest start event of each open non-manual exposure, keyed by target; it is the
            // source for the events synthesized at page boundaries.
            MapState<String, UEPExposureEvent> startedExposures;
            // Last page Appear or Disappear forwarded, starting at PageStateNone, so a page's
            // first boundary event always passes the duplicate check.
            ValueState<UEPPageEvent.PageState> pageState;

            @Override
            public final void open(RichFunction.Context context) {
                ProcessFunction.Context processContext = (ProcessFunction.Context) context;
                startedExposures = processContext.getMapState("exposureStarted", String.class, UEPExposureEvent.class);
                pageState = processContext.getValueState("exposurePageState", UEPPageEvent.PageState.class, UEPPageEvent.PageState.PageStateNone);
            }

            @Override
            public final void processElement(BehaviorSeq input, Collector<Tuple2<BehaviorSeq, Boolean>> collector) {
                if (input.asBehavior() instanceof UEPPageEvent) {
                    UEPPageEvent pageEvent = (UEPPageEvent) input.asBehavior();
                    // 页面事件走一层去重
                    if (pageEvent.getPageState() == UEPPageEvent.PageState.PageStateAppear
                            || pageEvent.getPageState() == UEPPageEvent.PageState.PageStateDisAppear) {
                        // A repeated Appear or Disappear only logs a warning and is not forwarded;
                        // page states other than Appear and Disappear are not forwarded at all.
                        if (pageState.value() == pageEvent.getPageState()) {
                            LoggerFactory.getTraceLogger().warn("ExposureProcessor", "page start or end twice: " + pageEvent.getPageState());
                        } else {
                            // 如果是页面开始，就补充页面已曝光的记录
                            // 页面结束，就补充页面中尚未结束曝光的控件
                            UEPExposureEvent.ExposureState exposureState = (pageState.update(
                                    pageEvent.getPageState()
                            ) == UEPPageEvent.PageState.PageStateAppear) ? UEPExposureEvent.ExposureState.ExposureStateStart : UEPExposureEvent.ExposureState.ExposureStateEnd;
                            // Each open exposure is copied with the page event's timestamp and a
                            // state taken from the value pageState.update returns: Start when it
                            // is Appear, End otherwise. So an Appear restarts open controls and a
                            // Disappear closes them.
                            for (String token: startedExposures.keySet()) {
                                UEPExposureEvent started = startedExposures.get(token);
                                UEPExposureEvent exposureEvent = new UEPExposureEvent.Builder(started)
                                        .timestamp(pageEvent.getTimestamp())
                                        .state(exposureState)
                                        .build();
                                BehaviorSeq exposureSeq = new BehaviorSeq(exposureEvent);
                                // The seq is built from the current BehaviorCenter exposure
                                // counter and the page timestamp, then the counter is advanced by
                                // one so the next synthesized event gets a different seq.
                                exposureSeq.setSeq(UEPUtils.genSeq(BehaviorCenter.getExposureSeq(), pageEvent.getTimestamp()));
                                BehaviorCenter.setExposureSeq(BehaviorCenter.getExposureSeq() + 1);
                                // Page context comes from the page event, not from the stored
                                // start event.
                                exposureSeq.setAppId(input.getAppId());
                                exposureSeq.setPageSeq(input.getPageSeq());
                                exposureSeq.setPageType(input.getPageType());
                                // True marks the event as page-generated; stage two passes this
                                // flag to ExposureRecord.reset, where it becomes the record's
                                // isFirst.
                                collector.collect(new Tuple2<>(
                                        exposureSeq,
                                        true
                                ));
                            }
                            // The page event is sent after the synthesized exposures, so stage two
                            // closes or restarts records before it handles the page itself.
                            collector.collect(new Tuple2<>(
                                    input,
                                    false
                            ));
                        }
                    }
                } else if (input.asBehavior() instanceof UEPExposureEvent) {
                    UEPExposureEvent exposureEvent = (UEPExposureEvent) input.asBehavior();
                    // Manual类型的曝光不记录为已开启的曝光
                    if (exposureEvent.getCombineType() != UEPBehavior.CombineType.CombineTypeManual) {
                        // 保存开启的曝光
                        if (exposureEvent.getExposureState() == UEPExposureEvent.ExposureState.ExposureStateStart) {
                            // Open exposures are tracked by target alone, while stage two groups
                            // by exposureKey; any state other than Start, None included, removes
                            // the entry.
                            startedExposures.put(exposureEvent.getTarget(), exposureEvent);
                        } else { // remove
                            startedExposures.remove(exposureEvent.getTarget());
                        }
                    }
                    // Every exposure event, manual or not, is forwarded with the flag false.
                    collector.collect(new Tuple2<>(
                            input,
                            false
                    ));
                }
            }
        })
        // 2
        .process(new ProcessFunction<Tuple2<BehaviorSeq, Boolean>, ExposureRecord>() {
            // One ExposureRecord per exposureKey; records are reset and reused, and nothing here
            // removes them from the map.
            MapState<Tuple, ExposureRecord> exposureMap;

            @Override
            public final void open(RichFunction.Context context) {
                exposureMap = ((ProcessFunction.Context) context).getMapState("exposureMap", Tuple.class, ExposureRecord.class);
            }

            @Override
            public final void processElement(Tuple2<BehaviorSeq, Boolean> in, Collector<ExposureRecord> collector) {
                // f1 is the behavior and f2 the page-generated flag set by stage one.
                BehaviorSeq behaviorSeq = in.f1;
                boolean isFromPageEvent = in.f2;
                if (behaviorSeq.asBehavior() instanceof UEPPageEvent) {
                    UEPPageEvent pageEvent = (UEPPageEvent) behaviorSeq.asBehavior();
                    // 页面Appear时更新map中记录的appId和pageSeq
                    if (pageEvent.getPageState() == UEPPageEvent.PageState.PageStateAppear) {
                        // On Appear, every stored record is moved to the new page's appId and
                        // pageSeq, so later reports carry the page they were shown on.
                        for (Tuple unique: exposureMap.keySet()) {
                            ExposureRecord record = exposureMap.get(unique);
                            if (record != null) {
                                record.setAppId(behaviorSeq.getAppId());
                                record.setPageSeq(behaviorSeq.getPageSeq());
                            }
                        }
                    }
                    // 当页面结束时，上报已有曝光次数的记录并重置
                    if (pageEvent.getPageState() == UEPPageEvent.PageState.PageStateDisAppear) {
                        // On Disappear, each record with at least one completed exposure is
                        // emitted and every record is reset with isFirst true. Example: a control
                        // visible for 300 then ended is not reported at its end (below 500) but
                        // keeps exposeCount 1, so it is reported here. Stage one has already sent
                        // End events for open exposures before this page event.
                        for (Tuple unique: exposureMap.keySet()) {
                            ExposureRecord record = exposureMap.get(unique);
                            if (record.getExposeCount() > 0) {
                                collector.collect(record);
                            }
                            record.reset(true);
                        }
                    }
                } else { // ExposureEvent
                    UEPExposureEvent exposureEvent = (UEPExposureEvent) behaviorSeq.asBehavior();
                    // 埋点统计
                    if (exposureEvent.getCombineType() == UEPBehavior.CombineType.CombineTypeManual) {
                        // Manual exposures bypass the map: in combine mode each Start becomes a
                        // one-shot record opened and closed on the same event, giving exposeCount
                        // 1 and exposeTime 0, and is emitted at once; manual End events, and all
                        // manual events outside combine mode, produce nothing.
                        if (UEP.isCombineMode() && exposureEvent.getExposureState() == UEPExposureEvent.ExposureState.ExposureStateStart) {
                            ExposureRecord record = new ExposureRecord();
                            record.setAppId(behaviorSeq.getAppId());
                            record.setPageSeq(behaviorSeq.getPageSeq());
                            record.onStart(behaviorSeq);
                            record.onEnd(behaviorSeq);
                            collector.collect(record);
                        }
                    } else { // 一般控件曝光
                        Tuple unique = exposureKey(exposureEvent);
                        ExposureRecord record = exposureMap.get(unique);
                        if (exposureEvent.getExposureState() == UEPExposureEvent.ExposureState.ExposureStateStart) {
                            // 设置appId
                            if (record == null) {
                                // appId is set only when the record is created; later changes come
                                // from page Appear.
                                record = new ExposureRecord();
                                record.setAppId(behaviorSeq.getAppId());
                                exposureMap.put(unique, record);
                            }
                            // 如果上一个已经结束了, 且两次曝光事件不兼容，报上一次
                            if (record.getExposureState() == UEPExposureEvent.ExposureState.ExposureStateEnd
                                    && !record.isCompatible(exposureEvent)) {
                                LoggerFactory.getTraceLogger().debug("ExposureProcessor", "not compatExpo, record now");
                                collector.collect(record);
                                record.reset(isFromPageEvent);
                            }
                            // 开始曝光记录
                            record.setPageSeq(behaviorSeq.getPageSeq());
                            // On a record that is already started, onStart keeps the original
                            // start event, so a duplicate Start does not move the timing base.
                            record.onStart(behaviorSeq);
                        } else if (exposureEvent.getExposureState() == UEPExposureEvent.ExposureState.ExposureStateEnd) {
                            // An End with no record, or for a record not currently started, is
                            // only logged.
                            if (record != null && record.getExposureState() == UEPExposureEvent.ExposureState.ExposureStateStart) {
                                record.onEnd(behaviorSeq);
                                // A record is reported at its end only when isFirst is true, the
                                // accumulated time is at least 500 and the highest percent is at
                                // least 50. Example: two compatible visible periods of 300 each
                                // sum to 600, so the second End reports it if percent reached 50.
                                // Otherwise the record keeps its totals for a later end, an
                                // incompatible start or the page Disappear.
                                if (!record.isFirst() || record.getExposeTime() < 500 || record.getExposePercent() < 50) {
                                    LoggerFactory.getTraceLogger().debug("ExposureProcessor", record.getSpm() + " not report: unique=" + unique
                                            + ",isFirst=" + record.isFirst() + ",time=" + record.getExposeTime()
                                            + ",percent=" + record.getExposePercent() + ",count=" + record.getExposeCount());
                                } else {
                                    collector.collect(record);
                                    // reset copies the flag into isFirst: after an ordinary End it
                                    // becomes false, so later ends of this key are not reported
                                    // here until a page Disappear resets it to true; after a
                                    // page-generated End it stays true.
                                    record.reset(isFromPageEvent);
                                }
                            } else {
                                LoggerFactory.getTraceLogger().warn("ExposureProcessor", "exposure not start");
                            }
                        }
                    }
                }
            }
        })
        // 3
        .sink(new SinkFunction<ExposureRecord>() {
            @Override
            public final Sinkable sink(ExposureRecord in) {
                // The track config is read for each record and may be null, which disables the
                // redirect.
                TrackConfig trackConfig = UEP.getConfig().get(TrackConfig.class);
                // SpmTracker重定向
                if (in.getPageType() == UEPPageEvent.PageType.PageTypeNative && in.getCombineType() == UEPBehavior.CombineType.CombineTypeMix) {
                    if (trackConfig != null && trackConfig.redirectSpmTracker) {
                        LoggerFactory.getTraceLogger().debug("ExposureProcessor", "redirectSpmTracker,exposure");
                        new SpmBehavior.Builder(in.getSpm()).setScm(in.getScm()).setExtParams(in.getExtParams())
                                .setBizCode(in.getStartEvent().getBizCode()).setPage(in.getStartEvent().getPageToken()).fromUep(true).exposure();
                    }
                }
                AntTrackerExposeEventFieldsPB exposeEventFieldsPB = new AntTrackerExposeEventFieldsPB();
                exposeEventFieldsPB.behaviorType = in.getBehaviorType();
                exposeEventFieldsPB.exposeCount = in.getExposeCount();
                // The percent is sent as a decimal string.
                exposeEventFieldsPB.exposePercent = Integer.toString(in.getExposePercent());
                exposeEventFieldsPB.exposeSeq = in.getExposeSeq();
                exposeEventFieldsPB.pageSeq = in.getPageSeq();
                exposeEventFieldsPB.exposeTime = in.getExposeTime();
                exposeEventFieldsPB.exposeToken = in.getExposeToken();
                exposeEventFieldsPB.isFirst = in.isFirst();
                exposeEventFieldsPB.xpath = in.getXpath();
                exposeEventFieldsPB.entityId = in.getEntityId();
                // 混合埋点用
                if (UEP.isCombineMode()) {
                    // Outside combine mode combineType is left unset on the protobuf.
                    exposeEventFieldsPB.combineType = in.getCombineType().value();
                }
                exposeEventFieldsPB.pageName = in.getPageName();
                exposeEventFieldsPB.pageSubName = in.getPageSubName();
                exposeEventFieldsPB.pageType = in.getPageType().value();
                exposeEventFieldsPB.spm = in.getSpm();
                exposeEventFieldsPB.scm = in.getScm();
                // Both parameter maps are flattened into log strings.
                exposeEventFieldsPB.extParams = UEPUtils.mapToLogString(in.getExtParams());
                exposeEventFieldsPB.spmParams = UEPUtils.mapToLogString(in.getSpmParams());
                return new BehaviorSink(in.getStartEvent(), in.getAppId(), exposeEventFieldsPB);
            }
        });
    }

}
