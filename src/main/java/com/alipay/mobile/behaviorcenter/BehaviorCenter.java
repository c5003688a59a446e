/*
 * Turns raw UEP events into BehaviorSeq records and wires the stream job that enriches them.
 * source() drops blocked events, numbers each behaviour kind with its own static counter through
 * UEPUtils.genSeq, and carries startup id, channel info and app session from start-app events onto
 * later page events of the same app. It can also mirror page and click events to SpmBehavior and
 * BehaviorTracker. execute() may first synthesize sub-page events when a native page changes
 * state, then keys by page and sub-page to stamp page context, optionally merges auto and manual
 * clicks, and hands the result to the downstream processors. The counters are static, so every
 * instance shares them until resetSeq() is called.
 */
package com.alipay.mobile.behaviorcenter;

import com.alipay.android.phone.wallet.spmtracker.SpmBehavior;
import com.alipay.mobile.common.logging.api.LoggerFactory;
import com.alipay.mobile.framework.MpaasClassInfo;
import com.alipay.mobile.monitor.track.tracker.ClickInfo;
import com.alipay.mobile.monitor.track.tracker.PageInfo;
import com.alipay.mobile.monitor.track.tracker.UserPage;
import com.alipay.mobile.monitor.track.tracker.usertrack.BehaviorTracker;
import com.alipay.mobile.torch.TorchGPath;
import com.alipay.mobile.torch.TorchUtil;
import com.alipay.mobile.uep.UEP;
import com.alipay.mobile.uep.config.UEPComputeConfig;
import com.alipay.mobile.uep.config.UEPConfig;
import com.alipay.mobile.uep.config.UEPTorchConfig;
import com.alipay.mobile.uep.event.UEPAppInEvent;
import com.alipay.mobile.uep.event.UEPAppOutEvent;
import com.alipay.mobile.uep.event.UEPBehavior;
import com.alipay.mobile.uep.event.UEPClickEvent;
import com.alipay.mobile.uep.event.UEPEvent;
import com.alipay.mobile.uep.event.UEPExposureEvent;
import com.alipay.mobile.uep.event.UEPPageEvent;
import com.alipay.mobile.uep.event.UEPPageEvent.PageState;
import com.alipay.mobile.uep.event.UEPPageEvent.PageType;
import com.alipay.mobile.uep.event.UEPPayEvent;
import com.alipay.mobile.uep.event.UEPPlayEvent;
import com.alipay.mobile.uep.event.UEPPushEvent;
import com.alipay.mobile.uep.event.UEPScrollEvent;
import com.alipay.mobile.uep.event.UEPStartAppEvent;
import com.alipay.mobile.uep.framework.function.FilterFunction;
import com.alipay.mobile.uep.framework.function.KeySelector;
import com.alipay.mobile.uep.framework.function.KeyedProcessFunction;
import com.alipay.mobile.uep.framework.function.ProcessFunction;
import com.alipay.mobile.uep.framework.function.RichFunction;
import com.alipay.mobile.uep.framework.job.Job;
import com.alipay.mobile.uep.framework.job.JobContext;
import com.alipay.mobile.uep.framework.operator.Collector;
import com.alipay.mobile.uep.framework.state.ListState;
import com.alipay.mobile.uep.framework.state.MapState;
import com.alipay.mobile.uep.framework.state.ValueState;
import com.alipay.mobile.uep.framework.stream.DataStream;
import com.alipay.mobile.uep.framework.tuple.Tuple;
import com.alipay.mobile.uep.framework.tuple.Tuple0;
import com.alipay.mobile.uep.framework.tuple.Tuple1;
import com.alipay.mobile.uep.framework.tuple.Tuple2;
import com.alipay.mobile.uep.utils.UEPUtils;
import com.alipay.mobile.uepconfig.pojo.TrackConfig;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Job whose source() maps each incoming event to a BehaviorSeq, or to null to drop it, and whose
 * execute() builds the processing graph over the stream of those records.
 */
@MpaasClassInfo(ExportJarName = "unknown", Product = ":android-phone-wallet-uep", Level = "base-component")
public class BehaviorCenter extends Job<BehaviorSeq> {

    /**
     * Holds f1 = app id and f2 = app session of the last start-app event whose app id differed
     * from the one before it; page appear events of that same app receive f2 as their app session.
     */
    private Tuple2<String, String> startedApp;

    /**
     * App id to startup id from the latest start-app event of that app. A later start overwrites
     * it, and the first appear or disappear page event of the app removes it.
     */
    private Map<String, String> startupIds = new HashMap<>();
    /**
     * App id to channel info, filled and consumed the same way as startupIds.
     */
    private Map<String, String> chInfos = new HashMap<>();

    /**
     * Each counter holds the next number for its kind and goes up by one only after genSeq has
     * used it, so the first event of a kind gets 0; pageSeq is also advanced for the page events
     * that execute() synthesizes.
     */
    private static int pageSeq = 0;   //page seq
    private static int clickSeq = 0;  //click seq
    private static int scrollSeq = 0; //scroll seq
    private static int exposureSeq = 0;  //exposure seq
    private static int startAppSeq = 0; //start app seq
    private static int playSeq = 0;     //play seq

    /**
     * Returns the number the next numbered exposure start will use, not the last one handed out.
     */
    public static int getExposureSeq() {
        return exposureSeq;
    }

    public static int getPageSeq() {
        return pageSeq;
    }

    /**
     * Lets outside code move the page counter; the next page appear, whether real or synthesized,
     * uses this value.
     */
    public static void setPageSeq(int pageSeq) {
        BehaviorCenter.pageSeq = pageSeq;
    }


    /**
     * Lets outside code move the exposure counter; the next exposure start that is not filtered
     * out uses this value.
     */
    public static void setExposureSeq(int exposureSeq) {
        BehaviorCenter.exposureSeq = exposureSeq;
    }

    /**
     * Sets all six counters back to zero; startedApp, startupIds and chInfos are left as they are.
     */
    public static void resetSeq() {
        pageSeq = 0;
        clickSeq = 0;
        scrollSeq = 0;
        exposureSeq = 0;
        startAppSeq = 0;
        playSeq = 0;
    }


    /**
     * Nothing is set up here; the compute config is fetched lazily, and the stream state is
     * created in each function's open().
     */
    @Override
    public void onCreate(JobContext jobContext) {

    }

    /**
     * Cached compute config; it stays null until a call to getComputeConfig() finds a non-null
     * one.
     */
    private UEPComputeConfig computeConfig;

    /**
     * Only a non-null result is cached. If UEP.getConfig() or queryComputeConfig() returns null,
     * every later call asks again, so a config that appears later is still picked up.
     */
    private UEPComputeConfig getComputeConfig() {
        if (computeConfig != null) {
            return computeConfig;
        }
        UEPConfig config = UEP.getConfig();
        if (config != null) {
            computeConfig = config.queryComputeConfig();
            if (computeConfig == null) {
                LoggerFactory.getTraceLogger().debug("BehaviorCenter", "computeConfig is null");
            } else {
                LoggerFactory.getTraceLogger().debug("BehaviorCenter",
                        "h5Page2Manual=" + computeConfig.h5Page2Manual() +
                                ",tinyPage2Manual=" + computeConfig.tinyPage2Manual() + ",click2Manual=" + computeConfig.click2Manual());
            }

        }
        return computeConfig;

    }

    /**
     * Returns null to drop the event. Counters move only for events that pass the block and filter
     * checks below, so dropped events use up no numbers.
     */
    @Override
    public BehaviorSeq source(UEPEvent uepEvent) {
        if (uepEvent instanceof UEPBehavior) {
            UEPBehavior behavior = (UEPBehavior) uepEvent;
            BehaviorSeq behaviorSeq = new BehaviorSeq(behavior);
            // The track config may be null; every later use of it checks for null first, so a
            // missing config turns off blocking, redirection and empty-spm filtering.
            TrackConfig config = UEP.getConfig().get(TrackConfig.class);
            if (config != null && config.isBlockSpm(behavior)) {
                return null;
            }
            if (behavior instanceof UEPPageEvent) {
                UEPPageEvent pageEvent = (UEPPageEvent) behavior;

                // Only appear and disappear consume the stored startup id and channel info. The
                // entry is removed even when the record already has its own value, so in that case
                // the stored value is discarded unused.
                if (pageEvent.getPageState() == PageState.PageStateAppear ||
                        pageEvent.getPageState() == PageState.PageStateDisAppear) {
                    String appId = pageEvent.getAppId();
                    if (appId != null) {
                        String startupId = startupIds.remove(appId);

                        // A value that the event already carries takes precedence over the one
                        // stored from the start-app event.
                        if (behaviorSeq.getStartupId() == null && startupId != null) {
                            behaviorSeq.setStartupId(startupId);
                        }

                        String chInfo = chInfos.remove(appId);
                        if (behaviorSeq.getChInfo() == null && chInfo != null) {
                            behaviorSeq.setChInfo(chInfo);
                        }
                    }
                }


                // Only appear events are numbered; disappear and destroy leave the seq unset here.
                // For example, with pageSeq 3 an appear at time t gets genSeq(3, t), and pageSeq
                // becomes 4.
                if (pageEvent.getPageState() == PageState.PageStateAppear) {
                    behaviorSeq.setSeq(UEPUtils.genSeq(pageSeq, behavior.getTimestamp()));
                    pageSeq++;
                }

                if (pageEvent.getPageState() == PageState.PageStateAppear) {
                    // if page is interest page
                    UEPTorchConfig torchConfig = UEP.getConfig().queryTorchConfig();
                    // For a page the torch config counts as an interest page, the current torch
                    // gpath is captured and the record is marked tracked; that flag is later
                    // passed to uepPageStart.
                    if (torchConfig != null && torchConfig.isIPVPage(pageEvent)) {
                        behaviorSeq.setManualGpath(TorchGPath.getInstance().getTorchGPath());
                        behaviorSeq.markTracked();
                    }

                    String appId = pageEvent.getAppId();
                    // The app session is attached only when this appear belongs to the app stored
                    // in startedApp.
                    if (appId != null && startedApp != null) {
                        if (appId.equals(startedApp.f1)) {
                            behaviorSeq.setAppSession(startedApp.f2);
                        }
                    }

                }

                PageType pageType = pageEvent.getPageType();
                // A native page event inside a mixed combine block is mirrored to the SPM tracker,
                // but only when redirectSpmTracker is set; page states other than the three listed
                // are not mirrored.
                if (pageType == PageType.PageTypeNative && pageEvent.getCombineType() == UEPBehavior.CombineType.CombineTypeMix && config != null) {
                    // 如果是在混合块内的事件，需要丢给spm track
                    if (config.redirectSpmTracker) {
                        LoggerFactory.getTraceLogger().debug("BehaviorCenter", "redirectSpmTracker, page");
                        switch (pageEvent.getPageState()) {
                            case PageStateAppear:
                                new SpmBehavior.Builder(pageEvent.getSpm())
                                        .setBizCode(pageEvent.getBizCode())
                                        .setPage(pageEvent.getPageToken())
                                        .setExtParams(pageEvent.getParams())
                                        .setScm(pageEvent.getScm()).fromUep(true).pageAppear();
                                break;
                            case PageStateDisAppear:
                                new SpmBehavior.Builder(pageEvent.getSpm())
                                        .setBizCode(pageEvent.getBizCode())
                                        .setPage(pageEvent.getPageToken())
                                        .setExtParams(pageEvent.getParams())
                                        .setScm(pageEvent.getScm()).fromUep(true).pageDisappear();
                                break;
                            case PageStateDestroy:
                                new SpmBehavior.Builder(pageEvent.getSpm())
                                        .setBizCode(pageEvent.getBizCode())
                                        .setPage(pageEvent.getPageToken())
                                        .setExtParams(pageEvent.getParams())
                                        .setScm(pageEvent.getScm()).fromUep(true).pageDestroy();
                                break;
                        }
                    }
                }


                // Manual page tracking applies only to H5 pages when h5Page2Manual is set and to
                // Tiny pages when tinyPage2Manual is set, and never to pages the config ignores.
                // Because of that condition, only the H5 and Tiny cases of the mapping switch
                // below are reached.
                UEPComputeConfig computeConfig = getComputeConfig();
                if (computeConfig != null) {
                    if (!computeConfig.isIgnorePage(pageEvent)) {
                        if ((pageType == PageType.PageTypeH5 && computeConfig.h5Page2Manual()) ||
                                (pageType == PageType.PageTypeTiny && computeConfig.tinyPage2Manual())) {
                            PageInfo.PageType type = PageInfo.PageType.PageTypeNone;
                            switch (pageEvent.getPageType()) {
                                case PageTypeNative:
                                    type = PageInfo.PageType.PageTypeNative;
                                    break;
                                case PageTypeH5:
                                    type = PageInfo.PageType.PageTypeH5;
                                    break;
                                case PageTypeTiny:
                                    type = PageInfo.PageType.PageTypeTiny;
                                    break;
                                case PageTypeNone:
                                    type = PageInfo.PageType.PageTypeNone;
                                    break;
                            }
                            // The sub-page token is the PageInfo key and is also the key used
                            // below to read the UserPage back.
                            String token = pageEvent.getSubPageToken();

                            // pageId takes the seq assigned above, which is set only for appear
                            // events.
                            PageInfo pageInfo = new PageInfo.Builder(token)
                                    .type(PageInfo.Type.AUTO)
                                    .pageType(type)
                                    .pageId(behaviorSeq.getSeq())
                                    .pageName(pageEvent.getSubPageName())
                                    .spm(pageEvent.getSpm())
                                    .build();

                            switch (pageEvent.getPageState()) {
                                case PageStateAppear:
                                    BehaviorTracker.getInstance().pageStart(pageInfo);
                                    // The gpath token and app id passed to the torch layer depend
                                    // on page type. H5 uses the sub-page name with its params
                                    // removed by TorchUtil. Tiny prefixes that name with the
                                    // event's app id and a dot.
                                    String appId = "";
                                    String gpathToken = "";
                                    if (pageEvent.getPageType() == PageType.PageTypeH5) {
                                        gpathToken = pageEvent.getSubPageToken();
                                        appId = TorchUtil.deleteParams(pageEvent.getSubPageName());
                                    } else if (pageEvent.getPageType() == PageType.PageTypeTiny) {
                                        gpathToken = pageEvent.getSubPageToken();
                                        appId = pageEvent.getAppId() + "." + TorchUtil.deleteParams(pageEvent.getSubPageName());
                                    } else {
                                        gpathToken = pageEvent.getPageToken();
                                    }
                                    // The tracked flag reports whether this appear matched an
                                    // interest page earlier in this method.
                                    TorchGPath.getInstance().uepPageStart(gpathToken, pageEvent.getSpm(), appId, pageEvent.getPageType(), pageInfo.getPageId(), behaviorSeq.isTracked());
                                    break;
                                case PageStateDisAppear:
                                    BehaviorTracker.getInstance().pageEnd(pageInfo);
                                    break;
                                case PageStateDestroy:
                                    BehaviorTracker.getInstance().pageDestroy(pageInfo);
                                    break;
                            }

                            // attach the user page to the page event
                            UserPage page = BehaviorTracker.getInstance().getUserPage(pageEvent.getSubPageToken());

                            if (page == null) {
                                LoggerFactory.getTraceLogger().warn("BehaviorCenter", "userPage is null");
                            }
                            behaviorSeq.setUserPage(page);
                        }
                    }
                }


            } else if (behavior instanceof UEPClickEvent) {
                UEPClickEvent clickEvent = (UEPClickEvent) behavior;
                // Every click is numbered, whatever its combine type.
                behaviorSeq.setSeq(UEPUtils.genSeq(clickSeq, behavior.getTimestamp()));
                clickSeq++;
                // Native clicks inside a mixed combine block are mirrored to the SPM tracker when
                // redirectSpmTracker is set, the same way as page events.
                if (clickEvent.getPageType() == PageType.PageTypeNative && clickEvent.getCombineType() == UEPBehavior.CombineType.CombineTypeMix && config != null) {
                    // 如果是在混合块内的事件，需要丢给spm track
                    if (config.redirectSpmTracker) {
                        LoggerFactory.getTraceLogger().debug("BehaviorCenter", "redirectSpmTracker,click");
                        new SpmBehavior.Builder(clickEvent.getSpm())
                                .setBizCode(clickEvent.getBizCode())
                                .setPage(clickEvent.getPageToken())
                                .setExtParams(clickEvent.getParams())
                                .setScm(clickEvent.getScm()).fromUep(true).click();
                    }
                }
                UEPComputeConfig computeConfig = getComputeConfig();
                // With click2Manual set, the click is also reported to BehaviorTracker under its
                // sub-page token, with its seq, spm, scm and xPath.
                if (computeConfig != null && computeConfig.click2Manual()) {
                    ClickInfo clickInfo = new ClickInfo(behaviorSeq.getSeq(), clickEvent.getSpm(), clickEvent.getScm(),
                            clickEvent.getxPath());
                    BehaviorTracker.getInstance().autoClick(clickEvent.getSubPageToken(), clickInfo);
                }
            } else if (behavior instanceof UEPScrollEvent) {
                UEPScrollEvent scrollEvent = (UEPScrollEvent) behavior;
                // Only the end of a scroll is numbered, so one scroll gesture uses one number.
                if (scrollEvent.getScrollState() == UEPScrollEvent.ScrollState.ScrollStateEnd) {
                    behaviorSeq.setSeq(UEPUtils.genSeq(scrollSeq, behavior.getTimestamp()));
                    scrollSeq++;
                }
            } else if (behavior instanceof UEPExposureEvent) {
                UEPExposureEvent exposureEvent = (UEPExposureEvent) behavior;
                // Only exposure starts are numbered. A start with a null or empty spm is dropped
                // when filterEmptySpmExposure is on, before the counter moves.
                if (exposureEvent.getExposureState() == UEPExposureEvent.ExposureState.ExposureStateStart) {
                    if ((exposureEvent.getSpm() == null || exposureEvent.getSpm().length() <= 0) && config != null && config.filterEmptySpmExposure) {
                        return null;
                    }

                    behaviorSeq.setSeq(UEPUtils.genSeq(exposureSeq, behavior.getTimestamp()));
                    exposureSeq++;
                }

            }
            // This check is separate from the chain above, so it runs for every behaviour; play
            // starts, restarts and resumes are numbered, while other play states are not.
            if (uepEvent instanceof UEPPlayEvent) {
                UEPPlayEvent playEvent = (UEPPlayEvent) behavior;
                if (playEvent.getPlayState() == UEPPlayEvent.PlayState.PlayStateStart ||
                        playEvent.getPlayState() == UEPPlayEvent.PlayState.PlayStateRestart ||
                        playEvent.getPlayState() == UEPPlayEvent.PlayState.PlayStateResume) {
                    behaviorSeq.setSeq(UEPUtils.genSeq(playSeq, behavior.getTimestamp()));
                    playSeq++;
                }
            }
            // Each behaviour that was not dropped is returned, including ones left without a seq.
            return behaviorSeq;
        } else if (uepEvent instanceof UEPStartAppEvent) {
            // A start-app event stores its startup id and channel info under its app id for the
            // next appear or disappear of that app. Without an app id it falls through to the
            // check below, which does not list this type, so it is dropped.
            UEPStartAppEvent startAppEvent = (UEPStartAppEvent) uepEvent;
            String startupId = startAppEvent.getStartupId();
            String chInfo = startAppEvent.getChInfo();
            String appId = startAppEvent.getAppId();
            if (appId != null) {
                if (startupId != null) {
                    startupIds.put(appId, startupId);
                }

                if (chInfo != null) {
                    chInfos.put(appId, chInfo);
                }
                BehaviorSeq behaviorSeq = new BehaviorSeq(uepEvent);
                // The app session comes from its own counter, and the torch gpath is captured at
                // start time.
                behaviorSeq.setAppSession(UEPUtils.genSeq(startAppSeq, uepEvent.getTimestamp()));
                behaviorSeq.setManualGpath(TorchGPath.getInstance().getTorchGPath());
                startAppSeq++;
                // Starting the same app again returns a record with a new session but keeps the
                // older session in startedApp. For example: start A gives s0 and stores (A, s0);
                // start A again returns s1 but keeps (A, s0); start B stores (B, s2).
                if (startedApp != null) {
                    if (appId.equals(startedApp.f1)) {
                        return behaviorSeq;
                    }
                }
                startedApp = new Tuple2<>(appId, behaviorSeq.getAppSession());
                return behaviorSeq;
            }

        }
        // Events of these kinds that reach this point are wrapped without a seq or any enrichment;
        // all other events are dropped.
        if (uepEvent instanceof UEPAppInEvent || uepEvent instanceof UEPAppOutEvent
                || uepEvent instanceof UEPPushEvent || uepEvent instanceof UEPPayEvent
                || uepEvent instanceof UEPPageEvent) {
            return new BehaviorSeq(uepEvent);
        }

        return null;
    }


    /**
     * Builds the graph. The optional sub-page stage rewrites dataStream, then a filter, a keyed
     * page-context stage and a click-combining stage produce behaviorStream for the processors.
     */
    @Override
    public void execute(DataStream<BehaviorSeq> dataStream) {
        UEPComputeConfig config = getComputeConfig();
        // This stage exists only when autoEndSubPage is on, so config is non-null inside it.
        if (config != null && config.autoEndSubPage()) {
            dataStream = dataStream.keyBy(new KeySelector<Tuple, BehaviorSeq>() {

                // Events are keyed by page token alone, so a native page and its sub-pages share
                // one key; records without a behaviour all share the empty Tuple0 key.
                private Tuple keyOf(BehaviorSeq data) {
                    UEPBehavior dataBehavior = data.asBehavior();
                    if (dataBehavior != null) {
                        return new Tuple1<String>(dataBehavior.getPageToken());
                    }
                    return new Tuple0();
                }

                @Override
                public Tuple getKey(BehaviorSeq value) {
                    return keyOf(value);
                }
            }).process(new KeyedProcessFunction<Tuple, BehaviorSeq, BehaviorSeq>() {
                // Started holds non-native sub-pages under this page token that have appeared but
                // not yet disappeared; created holds those that have appeared but not yet been
                // destroyed.
                MapState<String, UEPPageEvent> startedSubPageState;
                MapState<String, UEPPageEvent> createdSubPageState;
                KeyedProcessFunction.Context<Tuple> ctx;

                @Override
                public void open(RichFunction.Context context) {
                    initState((KeyedProcessFunction.Context<Tuple>) context);
                }

                @Override
                public void processElement(BehaviorSeq value, Collector<BehaviorSeq> out) {
                    processPage(value, out);
                }

                // Runs from open(); the two map states must exist before the first processElement
                // call.
                private void initState(KeyedProcessFunction.Context<Tuple> ctx) {
                    super.open(ctx);
                    this.ctx = ctx;
                    this.startedSubPageState = ctx.getMapState("startedSubPage", String.class, UEPPageEvent.class);
                    this.createdSubPageState = ctx.getMapState("createdSubPage", String.class, UEPPageEvent.class);

                }

                private void processPage(BehaviorSeq behaviorSeq,
                                         Collector<BehaviorSeq> out) {
                    UEPBehavior dataBehavior = behaviorSeq.asBehavior();
                    if (dataBehavior instanceof UEPPageEvent) {
                        UEPPageEvent pageEvent = (UEPPageEvent) dataBehavior;
                        PageState pageState = pageEvent.getPageState();
                        String subPageToken = pageEvent.getSubPageToken();
                        // Only non-native events that carry a sub-page token update the maps:
                        // appear adds to both maps, disappear removes from started, and destroy
                        // removes from created.
                        if (subPageToken != null && pageEvent.getPageType() != PageType.PageTypeNative) {
                            if (pageState == PageState.PageStateAppear) {
                                startedSubPageState.put(subPageToken, pageEvent);
                                createdSubPageState.put(subPageToken, pageEvent);
                            } else if (pageState == PageState.PageStateDisAppear) {
                                startedSubPageState.remove(subPageToken);
                            } else if (pageState == PageState.PageStateDestroy) {
                                createdSubPageState.remove(subPageToken);
                            }
                        }
                        if (!config.isIgnorePage(pageEvent)) {
                            // A native appear or disappear replays the same state for each started
                            // sub-page under this key, using the native event's timestamp, its
                            // UserPage and a fresh page seq. For example, with H5 sub-pages s1 and
                            // s2 started, a native disappear emits disappear events for s1 and s2
                            // before itself. The maps are not changed here, so a later native
                            // appear replays appear for s1 and s2 again.
                            if (pageEvent.getPageType() == PageType.PageTypeNative) {
                                if (pageState == PageState.PageStateAppear || pageState == PageState.PageStateDisAppear) {
                                    for (String key : startedSubPageState.keySet()) {
                                        if (key != null && !key.equals(pageEvent.getSubPageToken())) {
                                            UEPPageEvent compatPageEvent = startedSubPageState.get(key);
                                            compatPageEvent = new UEPPageEvent.Builder(compatPageEvent).timestamp(pageEvent.getTimestamp()).state(pageState).build();
                                            LoggerFactory.getTraceLogger().debug("BehaviorCenter", "compatPageEvent=" + compatPageEvent);
                                            BehaviorSeq pageEventSeq = new BehaviorSeq(compatPageEvent);
                                            UserPage page = BehaviorTracker.getInstance().getUserPage(key);
                                            if (page == null) {
                                                LoggerFactory.getTraceLogger().warn("BehaviorCenter", "compat page event, userPage is null");
                                            }
                                            pageEventSeq.setUserPage(page);
                                            pageEventSeq.setSeq(UEPUtils.genSeq(pageSeq, pageEvent.getTimestamp()));
                                            pageSeq++;

                                            out.collect(pageEventSeq);
                                        }
                                    }
                                } else if (pageState == PageState.PageStateDestroy) {
                                    // Destroys are replayed only when the native destroy has no
                                    // sub-page token. Each created sub-page then gets a destroy
                                    // event with a fresh page seq but no UserPage attached.
                                    if (pageEvent.getSubPageToken() == null) {
                                        for (String key : createdSubPageState.keySet()) {
                                            if (key != null && !key.equals(pageEvent.getSubPageToken())) {
                                                UEPPageEvent compatPageEvent = createdSubPageState.get(key);
                                                compatPageEvent = new UEPPageEvent.Builder(compatPageEvent)
                                                        .timestamp(pageEvent.getTimestamp()).state(pageState).build();
                                                LoggerFactory.getTraceLogger().debug("BehaviorCenter", "compatDestroy=" + compatPageEvent);
                                                BehaviorSeq pageEventSeq = new BehaviorSeq(compatPageEvent);
                                                pageEventSeq.setSeq(UEPUtils.genSeq(pageSeq, pageEvent.getTimestamp()));
                                                pageSeq++;
                                                out.collect(pageEventSeq);
                                            }

                                        }
                                    }
                                }

                            }
                        }
                    }

                    // The incoming record is emitted after any synthesized ones, so downstream
                    // sees sub-pages end before the native event.
                    out.collect(behaviorSeq);
                }
            });
        }


        // Drops null records and records with no behaviour. Those remain only in dataStream, which
        // AutoEventProcessor receives at the end.
        DataStream<BehaviorSeq> behaviorStream = dataStream.filter(new FilterFunction<BehaviorSeq>() {
            private boolean isValid(BehaviorSeq data) {
                return (data != null && data.asBehavior() != null);
            }

            @Override
            public boolean filter(BehaviorSeq value) {
                return isValid(value);
            }
        }).keyBy(new KeySelector<Tuple2, BehaviorSeq>() {
            // Key is the pair (page token, sub-page token); when the config says to merge this
            // page event's sub-page, the sub-page part is null, so the event shares state with its
            // parent page.
            private Tuple2 keyOf(BehaviorSeq data) {
                UEPBehavior dataBehavior = data.asBehavior();
                if (dataBehavior instanceof UEPPageEvent) {
                    UEPPageEvent pageEvent = (UEPPageEvent) dataBehavior;
                    if (config != null && config.isMergeSubPage(pageEvent)) {
                        LoggerFactory.getTraceLogger().debug("BehaviorCenter", "MergeSubPage=" + pageEvent);
                        return new Tuple2<String, String>(dataBehavior.getPageToken(), null);
                    }
                }
                return new Tuple2<String, String>(dataBehavior.getPageToken(), dataBehavior.getSubPageToken());
            }

            @Override
            public Tuple2 getKey(BehaviorSeq value) {
                return keyOf(value);
            }
        }).process(new KeyedProcessFunction<Tuple2, BehaviorSeq, BehaviorSeq>() {
            // Per-key copy of the latest page context, which is stamped onto every record of that
            // key.
            private ValueState<PageState> pageStateState;
            private ValueState<String> pageSeqState;
            private ValueState<String> appIdState;
            private ValueState<String> pageNameState;
            private ValueState<String> pageSubNameState;
            private ValueState<String> pageSpmState;
            private ValueState<String> pageScmState;
            private ValueState<PageType> pageTypeState;
            private KeyedProcessFunction.Context<Tuple2<String, String>> ctx;

            @Override
            public void open(RichFunction.Context context) {
                initState((KeyedProcessFunction.Context<Tuple2<String, String>>) context);
            }

            @Override
            public void processElement(BehaviorSeq value, Collector<BehaviorSeq>
                    out) {
                updateState(value, out);
            }

            private void initState(KeyedProcessFunction.Context<Tuple2<String, String>> ctx) {
                this.ctx = ctx;
                // The page state starts as None, so the first appear of a key always records its
                // seq.
                this.pageStateState = ctx.getValueState("curPageState", PageState.class, PageState.PageStateNone);
                this.pageSeqState = ctx.getValueState("curPageSeq", String.class, null);
                this.appIdState = ctx.getValueState("curAppId", String.class, null);
                this.pageNameState = ctx.getValueState("curPageName", String.class, null);
                this.pageSubNameState = ctx.getValueState("curPageSubName", String.class, null);
                this.pageSpmState = ctx.getValueState("curPageSpm", String.class, null);
                this.pageScmState = ctx.getValueState("curPageScm", String.class, null);
                this.pageTypeState = ctx.getValueState("curPageType", PageType.class, PageType.PageTypeNone);
            }

            private void updateState(BehaviorSeq data,
                                     Collector<BehaviorSeq> out) {
                if (data.asBehavior() instanceof UEPPageEvent) {
                    UEPPageEvent pageEvent = (UEPPageEvent) data.asBehavior();
                    // The seq is recorded only on a change into appear from another state.
                    // Appear(a), disappear, appear(b) stores b; appear(a), appear(b) keeps a.
                    if (pageStateState.value() != PageState.PageStateAppear && pageEvent.getPageState() == PageState.PageStateAppear) {
                        pageSeqState.update(data.getSeq());
                    }
                    // Null fields, and a None page type, do not overwrite the context, so earlier
                    // events can fill what later ones omit.
                    if (pageEvent.getPageName() != null) {
                        pageNameState.update(pageEvent.getPageName());
                    }
                    if (pageEvent.getSubPageName() != null) {
                        pageSubNameState.update(pageEvent.getSubPageName());
                    }
                    if (pageEvent.getSpm() != null) {
                        pageSpmState.update(pageEvent.getSpm());
                    }
                    if (pageEvent.getScm() != null) {
                        pageScmState.update(pageEvent.getScm());
                    }
                    if (pageEvent.getPageType() != null && pageEvent.getPageType() != PageType.PageTypeNone) {
                        pageTypeState.update(pageEvent.getPageType());
                    }
                    if (pageEvent.getAppId() != null) {
                        appIdState.update(pageEvent.getAppId());
                    }
                    pageStateState.update(pageEvent.getPageState());

                }
                // Every record, clicks included, is stamped with this key's current context;
                // before any page event the values are null and PageTypeNone.
                data.setPageSeq(pageSeqState.value());
                data.setAppId(appIdState.value());
                data.setPageName(pageNameState.value());
                data.setPageSubName(pageSubNameState.value());
                data.setPageSpm(pageSpmState.value());
                data.setPageScm(pageScmState.value());
                data.setPageType(pageTypeState.value());


                // The record is emitted before the state is cleared, so a destroy still carries
                // its context; the next record of that key starts from the defaults.
                out.collect(data);

                if (data.asBehavior() instanceof UEPPageEvent) {
                    if (((UEPPageEvent) data.asBehavior()).getPageState() == PageState.PageStateDestroy) {
                        ctx.clearState();
                    }
                }

            }
        }).process(new ProcessFunction<BehaviorSeq, BehaviorSeq>() {

            // Clicks that are waiting for a partner click to merge with.
            private ListState<BehaviorSeq> combineClickState;

            @Override
            public void open(RichFunction.Context context) {
                initState((ProcessFunction.Context) context);
            }

            @Override
            public void processElement(BehaviorSeq value, Collector<BehaviorSeq> out) {
                combineClicks(value, out);
            }

            private void initState(ProcessFunction.Context ctx) {
                super.open(ctx);

                this.combineClickState = ctx.getListState("combineClicks", BehaviorSeq.class);
            }

            private void combineClicks(BehaviorSeq data,
                                       Collector<BehaviorSeq> out) {
                UEPBehavior behavior = data.asBehavior();
                // Outside combine mode, records pass through unchanged.
                if (!UEP.isCombineMode()) {
                    out.collect(data);
                } else {
                    if (behavior instanceof UEPPageEvent || behavior instanceof UEPClickEvent) {
                        PageType dataPageType = data.getPageType();
                        // Combining uses the stamped page type: only H5 and Tiny pages qualify. An
                        // H5 page whose name is non-null and lacks the fixed activity prefix
                        // passes straight through; a null page name continues into combining.
                        if (dataPageType == PageType.PageTypeH5 || dataPageType == PageType.PageTypeTiny) {
                            if (dataPageType == PageType.PageTypeH5) {
                                if (data.getPageName() != null
                                        && data.getPageName().startsWith(
                                        "com.alipay.mobile.nebulax.integration.mpaas.activity.NebulaActivity") == false) {
                                    out.collect(data);
                                    return;
                                }
                            }
                            if (data.getEvent() instanceof UEPClickEvent) {
                                UEPClickEvent clickEvent = (UEPClickEvent) data.getEvent();
                                // Each cached click more than 500 timestamp units from the new
                                // one, in either direction, is flushed unchanged. Each remaining
                                // cached click that is combinable with the new one is removed and
                                // emitted as one mixed click. For example, a manual click at 1000
                                // is cached; an auto click with the same spm at 1200 merges with
                                // it; a later auto click at 1600 instead flushes any entry from
                                // 1000.
                                if (clickEvent.getCombineType() == UEPBehavior.CombineType.CombineTypeAuto
                                        || clickEvent.getCombineType() == UEPBehavior.CombineType.CombineTypeManual) {
                                    List<BehaviorSeq> cacheClicks = combineClickState.list();
                                    boolean combined = false;
                                    Iterator<BehaviorSeq> iterator = cacheClicks.iterator();
                                    while (iterator.hasNext()) {
                                        BehaviorSeq cacheClickSeq = iterator.next();
                                        UEPClickEvent cacheClick = (UEPClickEvent) cacheClickSeq.asBehavior();

                                        if ((Math.abs(cacheClick.getTimestamp() - clickEvent.getTimestamp()) > 500)) {
                                            iterator.remove();
                                            out.collect(cacheClickSeq);
                                            continue;
                                        }
                                        if (isCombinable(clickEvent, cacheClick)) {
                                            combined = true;
                                            iterator.remove();

                                            // The merged click starts from the cached click, takes
                                            // the new click's spm and scm when they are non-null,
                                            // and merges params and spmParams, while its seq and
                                            // page context come from the new record.
                                            UEPClickEvent.Builder builder = new UEPClickEvent.Builder(cacheClick).combine(UEPBehavior.CombineType.CombineTypeMix);
                                            if (clickEvent.getSpm() != null) {
                                                builder.spm(clickEvent.getSpm());
                                            }

                                            if (clickEvent.getScm() != null) {
                                                builder.scm(clickEvent.getScm());
                                            }
                                            builder.params(UEPUtils.mergeMap(cacheClick.getParams(), clickEvent.getParams()));
                                            builder.spmParams(UEPUtils.mergeMap(cacheClick.getSpmParams(), clickEvent.getSpmParams()));

                                            BehaviorSeq outBehaviorSeq = new BehaviorSeq(builder.build());
                                            outBehaviorSeq.setSeq(data.getSeq());
                                            outBehaviorSeq.setPageSeq(data.getPageSeq());
                                            outBehaviorSeq.setAppId(data.getAppId());
                                            outBehaviorSeq.setPageName(data.getPageName());
                                            outBehaviorSeq.setPageSubName(data.getPageSubName());
                                            outBehaviorSeq.setPageSpm(data.getPageSpm());
                                            outBehaviorSeq.setPageScm(data.getPageScm());
                                            outBehaviorSeq.setPageType(data.getPageType());
                                            out.collect(outBehaviorSeq);

                                        }
                                    }

                                    // A click that merged with nothing is cached and not emitted
                                    // yet; it leaves later when another click finds it too old or
                                    // when a page disappear flushes the cache.
                                    if (!combined) {
                                        cacheClicks.add(data);

                                    }
                                    // Writes the edited list back so that removals and the added
                                    // click are kept in state.
                                    combineClickState.update(cacheClicks);
                                } else {
                                    // Clicks of other combine types are not cached.
                                    out.collect(data);
                                }
                            } else if (data.getEvent() instanceof UEPPageEvent) {
                                // A page disappear flushes every cached click ahead of the page
                                // event, so waiting clicks are not held past their page.
                                if (((UEPPageEvent) data.getEvent()).getPageState() == PageState.PageStateDisAppear) {

                                    for (BehaviorSeq cacheClickSeq : combineClickState.list()) {
                                        out.collect(cacheClickSeq);
                                    }

                                    combineClickState.clear();

                                }
                                out.collect(data);
                            }

                        } else {
                            out.collect(data);
                        }
                    } else {
                        out.collect(data);

                    }
                }


            }
        });

        // The filtered, enriched stream feeds five processors, while AutoEventProcessor gets
        // dataStream from before the filter, including any synthesized sub-page events.
        new ActionProcessor(behaviorStream).sinkBehaviors();
        new ScrollProcessor(behaviorStream).buildPipeline();
        new ExposureProcessor(behaviorStream).processExposures();
        new PageProcessor(behaviorStream).buildPipeline();
        new PlayProcessor(behaviorStream).buildPipeline();

        new AutoEventProcessor(dataStream).processEvents();

    }

    /**
     * True only when one click is auto and the other manual, and their spms are equal or at least
     * one is null. For example, auto plus manual with spm a.b and null is combinable; auto plus
     * auto is not.
     */
    private static boolean isCombinable(UEPClickEvent src, UEPClickEvent dist) {
        return ((src.getCombineType() == UEPBehavior.CombineType.CombineTypeAuto && dist.getCombineType() == UEPBehavior.CombineType.CombineTypeManual) ||
                (src.getCombineType() == UEPBehavior.CombineType.CombineTypeManual && dist.getCombineType() == UEPBehavior.CombineType.CombineTypeAuto)) && (src.getSpm() == null || dist.getSpm() == null || src.getSpm().equals(dist.getSpm()));
    }


}
