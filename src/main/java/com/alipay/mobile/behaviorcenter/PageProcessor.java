/*
 * Turns a stream of BehaviorSeq items into page behaviour logs by keeping a PageRecord up to date
 * as page-appear, page-disappear and click events arrive. buildPipeline attaches a ProcessFunction
 * that reads and writes two named states, "curPage" and "topPage". It emits a pair of the
 * triggering page event and the updated record for each accepted appear or disappear. The sink
 * stage turns each pair into either a page-open or a page-monitor field set, wrapped in a
 * BehaviorSink. Clicks never produce output; they only change the current record's last click,
 * last action and action count, which later starts and ends read. open must run before
 * processElement, because the state handles are only assigned in initStates.
 */
package com.alipay.mobile.behaviorcenter;

import android.text.TextUtils;

import com.alipay.anttracker.event.AntTrackerPageMonitorEventFieldsPB;
import com.alipay.anttracker.event.AntTrackerPageOpenEventFieldsPB;
import com.alipay.mobile.common.logging.api.LoggerFactory;
import com.alipay.mobile.framework.MpaasClassInfo;
import com.alipay.mobile.monitor.track.tracker.usertrack.BehaviorTracker;
import com.alipay.mobile.torch.TorchGPath;
import com.alipay.mobile.torch.TorchUtil;
import com.alipay.mobile.uep.UEP;
import com.alipay.mobile.uep.config.UEPComputeConfig;
import com.alipay.mobile.uep.event.UEPBehavior;
import com.alipay.mobile.uep.event.UEPClickEvent;
import com.alipay.mobile.uep.event.UEPPageEvent;
import com.alipay.mobile.uep.framework.function.ProcessFunction;
import com.alipay.mobile.uep.framework.function.RichFunction;
import com.alipay.mobile.uep.framework.function.SinkFunction;
import com.alipay.mobile.uep.framework.operator.Collector;
import com.alipay.mobile.uep.framework.state.ValueState;
import com.alipay.mobile.uep.framework.stream.DataStream;
import com.alipay.mobile.uep.framework.tuple.Tuple2;
import com.alipay.mobile.uep.sink.Sinkable;
import com.alipay.mobile.uep.utils.UEPUtils;

import java.util.List;

/**
 * 页面层
 * <p>
 * 输入：PageEvent和ClickEvent，维护当前页面的PageRecord
 * 输出：页面行为日志
 */
@MpaasClassInfo(ExportJarName = "unknown", Level = "base-component", Product = ":android-phone-wallet-uep")
public class PageProcessor {
    /**
     * Used as the tag for every trace-log line written by the process and sink stages.
     */
    private static String TAG = "PageProcessor";

    /**
     * Only read by buildPipeline, which hangs the process and sink stages off this stream.
     */
    private DataStream<BehaviorSeq> behaviorStream;

    /**
     * Storing the stream wires nothing; no events are handled until buildPipeline is called.
     */
    public PageProcessor(DataStream<BehaviorSeq> behaviorStream) {
        this.behaviorStream = behaviorStream;
    }

    /**
     * 构建处理pipeline
     */
    public final void buildPipeline() {
        // The process stage emits a Tuple2 of the page event and the record as it stands after the
        // update; the sink stage below consumes these pairs.
        behaviorStream.process(new ProcessFunction<BehaviorSeq, Tuple2<UEPPageEvent, PageRecord>>() {
            // Record that appear, disappear and click events act on; processBehavior treats a null
            // value as "no page started yet".
            ValueState<PageRecord> curPageState;
            // Record of the most recently started page; its last page seq, last click and last
            // action become the refer values of the next started page.
            ValueState<PageRecord> topPageState;

            // Both states are looked up by name with the PageRecord type, curPage through
            // getValueState and topPage through getJobValueState.
            private void initStates(ProcessFunction.Context ctx) {
                //states
                curPageState = ctx.getValueState("curPage", PageRecord.class, null);
                topPageState = ctx.getJobValueState("topPage", PageRecord.class, null);
            }

            @Override
            public final void open(RichFunction.Context ctx) {
                // Casts the framework context so the state lookups in initStates are available
                // before the first element arrives.
                initStates((ProcessFunction.Context) ctx);
            }

            @Override
            public final void processElement(BehaviorSeq behaviorSeq, Collector<Tuple2<UEPPageEvent, PageRecord>> out) {
                // All handling lives in processBehavior; this only forwards the element and
                // collector.
                processBehavior(behaviorSeq, out);
            }

            private void processBehavior(BehaviorSeq behaviorSeq, Collector<Tuple2<UEPPageEvent, PageRecord>> out) {
                // Both records are read once up front; every later change goes through these local
                // references and is written back with update().
                UEPBehavior behavior = behaviorSeq.asBehavior();
                PageRecord topPageRecord = topPageState.value();
                PageRecord curPageRecord = curPageState.value();
                if (behavior instanceof UEPPageEvent) {
                    UEPPageEvent pageEvent = (UEPPageEvent) behavior;
                    UEPPageEvent.PageState targetState = pageEvent.getPageState();

                    // Back events produce no output and leave both states untouched.
                    if (targetState == UEPPageEvent.PageState.PageStateBack) {
                        LoggerFactory.getTraceLogger().warn(TAG, "skip back");
                    } else {
                        //模块配置
                        UEPComputeConfig computeConfig = UEP.getConfig().queryComputeConfig();
                        // computeConfig may be null, and every use below checks for that, so
                        // without a config no page is ignored and click state is never cleared.
                        if (targetState == UEPPageEvent.PageState.PageStateAppear) {
                            if (computeConfig != null && computeConfig.isIgnorePage(pageEvent)) {
                                //页面已经被过滤
                                LoggerFactory.getTraceLogger().warn(TAG, "ignorePage:" + pageEvent);
                            } else {
                                // An appear while the record is already in Appear state only calls
                                // onPageStart again and emits nothing. Example: appear A, then
                                // appear B with no disappear between, gives B to onPageStart but
                                // leaves refer, seq and state unchanged.
                                if (curPageRecord != null && curPageRecord.getPageState() == UEPPageEvent.PageState.PageStateAppear) {
                                    curPageRecord.onPageStart(pageEvent);
                                } else {
                                    //start page
                                    if (curPageRecord == null) {
                                        // A record is created only when curPage has none; it is
                                        // seeded from the top record and marked as the first page,
                                        // while later starts of the same record set the flag to
                                        // false.
                                        curPageRecord = new PageRecord(topPageRecord);
                                        curPageRecord.setFirstPage(true);
                                        String fromPageName = null;
                                        // fromPageName only feeds the debug line below, preferring
                                        // the top record's sub page name over its page name.
                                        if (topPageRecord != null) {
                                            //fromPage，优先使用子页面名
                                            fromPageName = topPageRecord.getSubPageName();
                                            if (fromPageName == null) {
                                                fromPageName = topPageRecord.getPageName();
                                            }
                                        }
                                        // Same preference for the target name: sub page name
                                        // first, page name when that is null.
                                        String gotoName = pageEvent.getSubPageName();
                                        if (gotoName == null) {
                                            gotoName = pageEvent.getPageName();
                                        }
                                        LoggerFactory.getTraceLogger().debug(TAG, fromPageName + "->goto->" + gotoName);
                                    } else {
                                        // The record is being restarted after a disappear, so it
                                        // is not the first page.
                                        curPageRecord.setFirstPage(false);

                                    }
                                    //页面开始，重置组合事件字段
                                    UEPBehavior.CombineType combineType = pageEvent.getCombineType();
                                    // Only Auto or Mix combine types may clear the click state,
                                    // and only when the config asks for it; Manual starts keep it.
                                    if (combineType == UEPBehavior.CombineType.CombineTypeAuto
                                            || combineType == UEPBehavior.CombineType.CombineTypeMix) {
                                        if (computeConfig != null && computeConfig.clearAction()) {
                                            //重置组合信息
                                            curPageRecord.resetClickState();
                                        }
                                    }
                                    // Restarting the count here means the clickCount logged on the
                                    // matching disappear covers only clicks since this start.
                                    curPageRecord.resetActionCount();
                                    //处理refer
                                    if (topPageRecord != null) {
                                        // Refer fields are read from the previous top page before
                                        // lastPageSeq is overwritten below. If topPageRecord is
                                        // this same record, the refer therefore still points at
                                        // its earlier page seq.
                                        curPageRecord.setReferPage(topPageRecord.getLastPageSeq());
                                        curPageRecord.setReferClick(topPageRecord.getLastClick());
                                        curPageRecord.setReferAction(topPageRecord.getLastAction());
                                    }
                                    curPageRecord.setLastPageEvent(pageEvent);
                                    curPageRecord.setLastPageSeq(behaviorSeq.getPageSeq());
                                    // chInfo and startupId are overwritten on every start;
                                    // appSession is only replaced when the sequence carries one,
                                    // so an earlier session is kept otherwise.
                                    curPageRecord.setChInfo(behaviorSeq.getChInfo());
                                    curPageRecord.setStartupId(behaviorSeq.getStartupId());

                                    if (behaviorSeq.getAppSession() != null) {
                                        curPageRecord.setAppSession(behaviorSeq.getAppSession());
                                    }
                                    //关联业务页
                                    curPageRecord.bindUserPage(behaviorSeq.getUserPage());
                                    // The tracked flag decides in the sink whether a gPath is
                                    // built for the page-monitor log.
                                    curPageRecord.setIpv(behaviorSeq.isTracked());
                                    // If this manual gpath is empty, the disappear branch fills it
                                    // in from TorchGPath.
                                    curPageRecord.setManualGPath(behaviorSeq.getManualGpath());
                                    curPageRecord.onPageStart(pageEvent);
                                    // Appear state is set after onPageStart; it is what the
                                    // re-appear check above and the disappear guards read.
                                    curPageRecord.setPageState(UEPPageEvent.PageState.PageStateAppear);

                                    //更新topPage
                                    topPageState.update(curPageRecord);
                                    // Both states now hold this record, so the next start may read
                                    // refer values from this same record; the emitted tuple
                                    // carries the record just stored.
                                    curPageState.update(curPageRecord);
                                    //output log
                                    out.collect(new Tuple2<>(pageEvent, curPageState.value()));
                                }
                            }
                        } else if (targetState == UEPPageEvent.PageState.PageStateDisAppear) {
                            // An ignored disappear is dropped silently, with no log line, unlike
                            // an ignored appear.
                            if (computeConfig != null && computeConfig.isIgnorePage(pageEvent)) {
                                //页面已经被过滤
                            } else {
                                // A disappear with no record, or with one already in Disappear
                                // state, only logs a warning, so a repeated disappear emits one
                                // log.
                                if (curPageRecord == null) {
                                    //页面还没start,异常情况
                                    LoggerFactory.getTraceLogger().warn(TAG, "page not start:" + pageEvent);
                                } else if (curPageRecord.getPageState() == UEPPageEvent.PageState.PageStateDisAppear) {
                                    //页面已经end, 异常情况
                                    LoggerFactory.getTraceLogger().warn(TAG, "page has ended:" + pageEvent);
                                } else {
                                    //绑定业务page
                                    curPageRecord.bindUserPage(behaviorSeq.getUserPage());

                                    // manual gpath为空时通过torch生成
                                    String torchPath = curPageRecord.getManualGPath2();
                                    // TextUtils.isEmpty covers both null and empty, so either one
                                    // triggers the TorchGPath fallback.
                                    if(TextUtils.isEmpty(torchPath)){
                                        // H5 and Tiny page types key the torch lookup by sub page
                                        // token; other page types use the page token.
                                        String torchKey = curPageRecord.getPageType() == UEPPageEvent.PageType.PageTypeH5 || curPageRecord.getPageType() == UEPPageEvent.PageType.PageTypeTiny ?
                                                pageEvent.getSubPageToken() :
                                                pageEvent.getPageToken();
                                        String manualGPath = TorchGPath.getInstance().getUEPManualGpath(torchKey,
                                                pageEvent.getSpm());
                                        curPageRecord.setManualGPath(manualGPath);
                                    }

                                    //超长时替换为标记值
                                    if (TorchUtil.checkIsOverLength(curPageRecord.getManualGPath2(), BehaviorTracker.getInstance().getTrackConfig().getGPathMaxLength())) {
                                        // When the path exceeds the configured maximum length it
                                        // is logged, then replaced with a fixed marker string, so
                                        // an oversized path never reaches the sink.
                                        LoggerFactory.getTraceLogger().info(TAG, "uep manualGPath over length " +
                                                BehaviorTracker.getInstance().getTrackConfig().getGPathMaxLength() + " : " + curPageRecord.getManualGPath2());
                                        curPageRecord.setManualGPath("torch_g_path_over_length");
                                    }

                                    // After onPageEnd the Disappear state is stored, so the next
                                    // appear takes the start branch with isFirstPage false.
                                    curPageRecord.onPageEnd(pageEvent);
                                    curPageRecord.setPageState(UEPPageEvent.PageState.PageStateDisAppear);

                                    // The stored record is emitted together with the disappear
                                    // event, which makes the sink choose the page-monitor format.
                                    curPageState.update(curPageRecord);
                                    //output log
                                    out.collect(new Tuple2<>(pageEvent, curPageState.value()));
                                }
                            }
                        }
                    }
                } else if (behavior instanceof UEPClickEvent) {
                    //更新lastClick信息
                    if (curPageRecord == null) {
                        // Clicks that arrive before any page has started are dropped.
                        LoggerFactory.getTraceLogger().warn(TAG, "click, but page not start");
                    } else {
                        UEPClickEvent clickEvent = (UEPClickEvent) behavior;
                        // In combine mode a manual click changes nothing: not the last click, the
                        // last action or the count.
                        if (UEP.isCombineMode() && clickEvent.getCombineType() == UEPBehavior.CombineType.CombineTypeManual) {
                            //组合模式下的手动点击不记录
                        } else {
                            // Last click and action are set even for ignored clicks; only the
                            // count skips them, so a non-clickable tap can still become the refer
                            // click of the next page.
                            curPageRecord.setLastClick(clickEvent);
                            curPageRecord.setLastAction(behaviorSeq.getSeq());
                            if (isIgnoredClick(clickEvent)) {
                                //be ignored
                            } else {
                                // This count is what the sink writes as clickCount on disappear.
                                curPageRecord.incrementActionCount();
                            }
                        }
                    }
                }
            }
        }).sink(new SinkFunction<Tuple2<UEPPageEvent, PageRecord>>() {
            // The process stage only emits on Appear or DisAppear, so Appear maps to the page-open
            // fields and every other pair maps to the page-monitor fields.
            private Sinkable buildSinkable(Tuple2<UEPPageEvent, PageRecord> in) {
                // f1 is the page event and f2 the record, in the order the process stage built the
                // tuple.
                UEPPageEvent pageEvent = in.f1;
                PageRecord pageRecord = in.f2;
                BehaviorSink sink;
                if (pageEvent.getPageState() == UEPPageEvent.PageState.PageStateAppear) {
                    //start
                    AntTrackerPageOpenEventFieldsPB eventFields = new AntTrackerPageOpenEventFieldsPB();
                    // Page identity fields come from the event, while sequence, refer and source
                    // fields come from the record updated at start.
                    eventFields.appVersion = pageEvent.getAppVersion();
                    eventFields.behaviorType = pageEvent.getType();
                    eventFields.pageType = pageEvent.getPageType().value();
                    eventFields.pageName = pageEvent.getPageName();
                    eventFields.pageSubName = pageEvent.getSubPageName();

                    eventFields.pageSeq = pageRecord.getLastPageSeq();
                    eventFields.pageToken = pageRecord.getPageToken();
                    eventFields.actionRefer = pageRecord.getReferAction();
                    eventFields.actionSrc = pageRecord.getSrcAction();
                    eventFields.actionSrcSpm = pageRecord.getSrcClickSpm();
                    eventFields.actionSrcScm = pageRecord.getSrcClickScm();
                    eventFields.pageSrc = pageRecord.getSrcLastPageSeq();
                    eventFields.pageSrcSpm = pageRecord.getSrcPageSpm();
                    eventFields.pageSrcScm = pageRecord.getSrcPageScm();
                    // referPage was copied from the previous top page's last page seq when this
                    // page started.
                    eventFields.pageSeqRefer = pageRecord.getReferPage();
                    eventFields.pageTokenRefer = pageRecord.getSrcPageToken();
                    eventFields.isFirst = pageRecord.isFirstPage();

                    eventFields.spm = pageEvent.getSpm();
                    eventFields.scm = pageEvent.getScm();
                    eventFields.extParams = UEPUtils.mapToLogString(pageEvent.getParams());
                    eventFields.spmParams = UEPUtils.mapToLogString(pageEvent.getSpmParams());
                    eventFields.sdkVersion = pageEvent.getSdkVersion();
                    eventFields.appSession = pageRecord.getAppSession();
                    eventFields.startUpId = pageRecord.getStartupId();
                    eventFields.chinfo = pageRecord.getChInfo();

                    eventFields.manualSrcClick = pageRecord.getBizClickSrc();
                    eventFields.manualSrcClickSeq = pageRecord.getBizClickSrcId();
                    eventFields.manualSrcClickScm = pageRecord.getBizClickSrcScm();
                    eventFields.manualSrcPage = pageRecord.getBizPageSrc();

                    eventFields.existManualPage = pageRecord.hasBizPage();
                    eventFields.frameSrcClick = pageRecord.getFrameClickSrc();
                    eventFields.frameSrcClickSeq = pageRecord.getFrameClickSrcId();
                    eventFields.frameSrcPage = pageRecord.getFramePageSrc();

                    eventFields.autoClickSrc = pageRecord.getAutoClickSrc();
                    eventFields.autoClickSrcSeq = pageRecord.getAutoClickSrcId();
                    eventFields.autoPageSrc = pageRecord.getAutoPageSrc();

                    // The page-open sink takes its app id from the event.
                    sink = new BehaviorSink(pageEvent, pageEvent.getAppId(), eventFields);
                } else {
                    // Every monitor field comes from the record; stayTime is read from getDuration
                    // after onPageEnd has run.
                    AntTrackerPageMonitorEventFieldsPB eventFields = new AntTrackerPageMonitorEventFieldsPB();
                    eventFields.appVersion = pageRecord.getAppVersion();
                    eventFields.behaviorType = pageRecord.getEventType();
                    eventFields.appSession = pageRecord.getAppSession();
                    eventFields.sdkVersion = pageRecord.getSdkVersion();
                    eventFields.pageType = pageRecord.getPageType().value();
                    eventFields.pageName = pageRecord.getPageName();
                    eventFields.pageSubName = pageRecord.getSubPageName();
                    eventFields.stayTime = pageRecord.getDuration();

                    eventFields.pageSeq = pageRecord.getLastPageSeq();
                    eventFields.pageToken = pageRecord.getPageToken();
                    eventFields.actionRefer = pageRecord.getReferAction();
                    eventFields.actionSrc = pageRecord.getSrcAction();
                    eventFields.actionSrcSpm = pageRecord.getSrcClickSpm();
                    eventFields.actionSrcScm = pageRecord.getSrcClickScm();
                    eventFields.pageSrc = pageRecord.getSrcLastPageSeq();
                    eventFields.pageSrcSpm = pageRecord.getSrcPageSpm();
                    eventFields.pageSrcScm = pageRecord.getSrcPageScm();
                    //内部处理之后的btnCnt
                    eventFields.clickCount = pageRecord.getActionCount();
                    eventFields.pageSeqRefer = pageRecord.getReferPage();
                    eventFields.pageTokenRefer = pageRecord.getSrcPageToken();
                    eventFields.isFirst = pageRecord.isFirstPage();
                    eventFields.spm = pageRecord.getSpm();
                    eventFields.scm = pageRecord.getScm();
                    eventFields.extParams = UEPUtils.mapToLogString(pageRecord.getParams());
                    // combineType is only written in combine mode; otherwise the field is left
                    // unset.
                    if (UEP.isCombineMode()) {
                        eventFields.combineType = pageRecord.getCombineType().value();
                    }
                    eventFields.spmParams = UEPUtils.mapToLogString(pageRecord.getSpmParams());
                    eventFields.startUpId = pageRecord.getStartupId();
                    eventFields.chinfo = pageRecord.getChInfo();

                    eventFields.manualSrcClick = pageRecord.getBizClickSrc();
                    eventFields.manualSrcClickSeq = pageRecord.getBizClickSrcId();
                    eventFields.manualSrcClickScm = pageRecord.getBizClickSrcScm();
                    eventFields.manualSrcPage = pageRecord.getBizPageSrc();
                    eventFields.existManualPage = pageRecord.hasBizPage();
                    eventFields.frameSrcClick = pageRecord.getFrameClickSrc();
                    eventFields.frameSrcClickSeq = pageRecord.getFrameClickSrcId();
                    eventFields.frameSrcPage = pageRecord.getFramePageSrc();
                    eventFields.autoClickSrc = pageRecord.getAutoClickSrc();
                    eventFields.autoClickSrcSeq = pageRecord.getAutoClickSrcId();
                    eventFields.autoPageSrc = pageRecord.getAutoPageSrc();
                    // A gPath is built only for records marked as tracked at start; manualGpath is
                    // taken from getManualGPath2, which may be the over-length marker set on
                    // disappear.
                    if (pageRecord.isIpv()) {
                        eventFields.gPath = pageRecord.buildTorchPath();
                        if (pageRecord.getCombineType() == UEPBehavior.CombineType.CombineTypeAuto && (pageRecord.getPageType() == UEPPageEvent.PageType.PageTypeH5 || pageRecord.getPageType() == UEPPageEvent.PageType.PageTypeTiny)) {
                            //h5页面
                            eventFields.manualGpath = pageRecord.getManualGPath2();
                        } else {
                            //原生页面，用gPath2
                            eventFields.manualGpath = pageRecord.getManualGPath2();
                        }
                    } else {
                        //非埋点场景，走gPath2
                        eventFields.manualGpath = pageRecord.getManualGPath2();
                    }
                    //end
                    String appId = pageRecord.getAppId();
                    //重置page
                    pageRecord.resetPage();
                    // appId is read before resetPage runs, so resetPage is only called after every
                    // field has been copied from the record.
                    sink = new BehaviorSink(pageEvent, appId, eventFields);
                }
                return sink;
            }

            @Override
            public final Sinkable sink(Tuple2<UEPPageEvent, PageRecord> in) {
                // All mapping lives in buildSinkable; this only forwards the pair.
                return buildSinkable(in);
            }
        });
    }

    /**
     * 是否忽略点击数：不可点击，或xPath命中配置（ClickCountXPathIgnoreList）
     */
    private static boolean isIgnoredClick(UEPClickEvent clickEvent) {
        // Non-clickable clicks are ignored before the config is queried.
        if (!clickEvent.isClickable()) return true;
        // The config is queried again on each click, so changes to the ignore list apply to the
        // next click.
        final UEPComputeConfig config = UEP.getConfig().queryComputeConfig();
        if (config != null) {
            final List<String> ignoreXPathList = config.getClickCountXpathIgnoreList();
            if (ignoreXPathList != null) {
                // Matching is by substring: with xPath "/a/b/btn", an entry "b/btn" matches and
                // the click is ignored. A null xPath never matches.
                for (String ignoreXpath : ignoreXPathList) {
                    String xPath = clickEvent.getxPath();
                    if (xPath != null && xPath.contains(ignoreXpath)) {
                        return true;
                    }
                }
            }
        }
        // Reached when the click is clickable and either the config or its list is null, or no
        // entry matched.
        return false;
    }
}
