/*
 * Checks one tracker report of each kind, built from events fed through the UEP event builders
 * after start has put the compute config and started the host. Each test takes a base time t and
 * emits events at fixed offsets, so durations, offsets and speeds in the reports can be checked as
 * exact numbers. Reports are awaited by type and a field value; reports that must already have
 * come out by then are read with Host.reports without waiting.
 */
package com.alipay.mobile.behaviorcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.alipay.mobile.base.config.ConfigService;
import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.alipay.mobile.uep.event.UEPAppInEvent;
import com.alipay.mobile.uep.event.UEPAppOutEvent;
import com.alipay.mobile.uep.event.UEPClickEvent;
import com.alipay.mobile.uep.event.UEPExposureEvent;
import com.alipay.mobile.uep.event.UEPInputEvent;
import com.alipay.mobile.uep.event.UEPPageEvent;
import com.alipay.mobile.uep.event.UEPPageEvent.PageState;
import com.alipay.mobile.uep.event.UEPPayEvent;
import com.alipay.mobile.uep.event.UEPPlayEvent;
import com.alipay.mobile.uep.event.UEPPlayEvent.PlayState;
import com.alipay.mobile.uep.event.UEPPushEvent;
import com.alipay.mobile.uep.event.UEPScrollEvent;
import com.alipay.mobile.uep.event.UEPStartAppEvent;
import com.alipay.mobile.uep.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** One report of each kind, from events fed to the started component as the host feeds them. */
@RunWith(RobolectricTestRunner.class)
public class BehaviorReportsTest {

    /**
     * Report types as the host captures them.
     */
    private static final String OPEN = "AntTrackerPageOpenEventFieldsPB";
    private static final String CLOSE = "AntTrackerPageMonitorEventFieldsPB";
    private static final String CLICK = "AntTrackerClickEventFieldsPB";
    private static final String START_UP = "AntTrackerStartUpEventFieldsPB";
    private static final String START_APP = "AntTrackerStartAppEventFieldsPB";
    /**
     * Page name whose appear must give no open report.
     */
    private static final String IGNORED = "com.alipay.mobile.appstoreapp.ui.InsertAppActivity";

    /**
     * Sets clickCountXpathIgnoreList to /ignored before starting the host, and returns the base
     * time of the test.
     */
    private static long start() {
        ((ConfigService) LauncherApplicationAgent.getInstance().getMicroApplicationContext()
                .findServiceByInterface(ConfigService.class.getName()))
                .putConfig("uep_compute_config", "{\"clickCountXpathIgnoreList\":[\"/ignored\"]}");
        Host.start();
        return System.currentTimeMillis();
    }

    private static String name(String token) {
        return "com.example." + token;
    }

    /**
     * A native page whose name, spm and scm derive from its token: token rpA gives
     * com.example.rpA, spm.rpA and scm.rpA.
     */
    private static void page(long ts, String token, String appId, PageState state) {
        new UEPPageEvent.Builder(ts).pageToken(token).pageName(name(token)).appId(appId)
                .pageType(UEPPageEvent.PageType.PageTypeNative).state(state)
                .spm("spm." + token).scm("scm." + token).emit();
    }

    private static void page(long ts, String token, PageState state) {
        page(ts, token, "20000002", state);
    }

    /**
     * The xpath also serves as target, and the spm is "spm." plus the xpath.
     */
    private static void click(long ts, String token, String xPath, boolean clickable) {
        new UEPClickEvent.Builder(ts).pageToken(token).xPath(xPath).target(xPath).spm("spm." + xPath)
                .text("Go").clickable(clickable).emit();
    }

    /** The page's open report, once it came out. */
    private static String open(String token) {
        return Host.await(OPEN, "pageName", name(token), 1).get(0);
    }

    private static void assertIds(String report, String eventType, String eventId) {
        assertEquals(eventType, Host.field(report, "eventType"));
        assertEquals(eventId, Host.field(report, "eventId"));
    }

    @Test
    public void pageOpenAndCloseCarryReferStayTimeAndCountedClicks() {
        long t = start();
        // Only the first click counts: the second is not clickable and the third's xpath lies
        // under /ignored, so clickCount is 1. stayTime runs from the appear at t to the disappear
        // at t+3000, the back at t+1300 ending nothing: 3000.
        page(t, "rpA", PageState.PageStateAppear);
        click(t + 1000, "rpA", "/rpA/pay", true);
        click(t + 1100, "rpA", "/rpA/label", false);
        click(t + 1200, "rpA", "/rpA/ignored/btn", true);
        page(t + 1300, "rpA", PageState.PageStateBack);
        page(t + 3000, "rpA", PageState.PageStateDisAppear);
        // The ignored page has no open report and does not become the refer page, so B's
        // pageSeqRefer is A's pageSeq.
        new UEPPageEvent.Builder(t + 3100).pageToken("rpI").pageName(IGNORED).state(PageState.PageStateAppear).emit();
        page(t + 3300, "rpB", PageState.PageStateAppear);

        // B's open report is awaited first; A's close and the click reports come out before it, so
        // they are read without waiting.
        String openB = open("rpB");
        String openA = open("rpA");
        List<String> closeA = Host.reports(CLOSE, "pageName", name("rpA"));
        // The ignored click still gets its own click report; it is left out of the count only.
        String lastClick = Host.reports(CLICK, "xpath", "/rpA/ignored/btn").get(0);
        assertIds(openA, "1028", "10281");
        assertEquals("true", Host.field(openA, "isFirst"));
        assertEquals(1, closeA.size());
        assertIds(closeA.get(0), "1001", "10015");
        assertEquals("3000", Host.field(closeA.get(0), "stayTime"));
        assertEquals("1", Host.field(closeA.get(0), "clickCount"));
        assertEquals(Host.field(openA, "pageSeq"), Host.field(closeA.get(0), "pageSeq"));
        assertTrue(Host.reports(OPEN, "pageName", IGNORED).isEmpty());
        assertEquals(Host.field(openA, "pageSeq"), Host.field(openB, "pageSeqRefer"));
        // B's action refer and source are the last click on A, the one on /rpA/ignored/btn, with
        // its spm.
        assertEquals(Host.field(lastClick, "actionSeq"), Host.field(openB, "actionRefer"));
        assertEquals(Host.field(lastClick, "actionSeq"), Host.field(openB, "actionSrc"));
        assertEquals("spm./rpA/ignored/btn", Host.field(openB, "actionSrcSpm"));
    }

    @Test
    public void clickAndInputCarryTheirPageContext() {
        long t = start();
        // The page uses appId 20000003, which the click report must carry in place of the default.
        page(t, "rpC", "20000003", PageState.PageStateAppear);
        click(t + 500, "rpC", "/rpC/btn", true);
        new UEPInputEvent.Builder(t + 800).pageToken("rpC").xPath("/rpC/field").target("rpC-field")
                .type(UEPInputEvent.InputType.InputTypeText).changed(true).spm("spm.rpC.field").emit();

        String pageSeq = Host.field(open("rpC"), "pageSeq");
        String click = Host.await(CLICK, "pageName", name("rpC"), 1).get(0);
        String input = Host.await("AntTrackerInputEventFieldsPB", "pageName", name("rpC"), 1).get(0);
        assertIds(click, "1003", "100319");
        assertEquals("20000003", Host.field(click, "appId"));
        assertEquals(pageSeq, Host.field(click, "pageSeq"));
        // The click carries the page's spm, scm and type besides its own spm and seq.
        assertEquals("spm.rpC", Host.field(click, "pageSpm"));
        assertEquals("scm.rpC", Host.field(click, "pageScm"));
        assertEquals("native", Host.field(click, "pageType"));
        assertEquals("spm./rpC/btn", Host.field(click, "spm"));
        assertNotNull(Host.field(click, "actionSeq"));
        assertIds(input, "1025", "10251");
        // The input links to its page through pageRefer, which holds the page's pageSeq.
        assertEquals(pageSeq, Host.field(input, "pageRefer"));
        assertEquals("text", Host.field(input, "inputType"));
        assertEquals("true", Host.field(input, "changed"));
    }

    @Test
    public void scrollPairGivesOffsetSpeedAndItsSeq() {
        long t = start();
        page(t, "rpS", PageState.PageStateAppear);
        // Start at t+1000 with offsets (0, 100), end at t+1300 with (30, 700).
        for (int i = 0; i < 2; i++) {
            new UEPScrollEvent.Builder(t + 1000 + 300 * i).pageToken("rpS").target("rpS-list").xPath("/rpS/list")
                    .scrollType(UEPScrollEvent.ScrollType.ScrollTypeListView)
                    .state(i == 0 ? UEPScrollEvent.ScrollState.ScrollStateStart : UEPScrollEvent.ScrollState.ScrollStateEnd)
                    .xOffset(30 * i).yOffset(100 + 600 * i).emit();
        }

        String pageSeq = Host.field(open("rpS"), "pageSeq");
        String scroll = Host.await("AntTrackerScrollEventFieldsPB", "scrollToken", "rpS-list", 1).get(0);
        assertIds(scroll, "1023", "10234");
        // Offsets are end minus start: 30 and 600. Speeds are per second: 30 over 300 ms is 100,
        // 600 over 300 ms is 2000.
        assertEquals("30", Host.field(scroll, "offsetX"));
        assertEquals("600", Host.field(scroll, "offsetY"));
        assertEquals("100", Host.field(scroll, "speedX"));
        assertEquals("2000", Host.field(scroll, "speedY"));
        assertEquals(pageSeq, Host.field(scroll, "pageSeq"));
        assertNotNull(Host.field(scroll, "scrollSeq"));
    }

    @Test
    public void exposureReportsCountTotalTimeAndMaxPercentOfItsEntity() {
        long t = start();
        page(t, "rpE", PageState.PageStateAppear);
        // Two start/end pairs: 100 to 300 at 30 percent, 400 to 700 at 70 percent.
        long[] times = {100, 300, 400, 700};
        for (int i = 0; i < times.length; i++) {
            new UEPExposureEvent.Builder(t + times[i]).pageToken("rpE").entityId("rpE-entity").target("rpE-view")
                    .xPath("/rpE/view").spm("spm.rpE.view").percent(i < 2 ? 30 : 70)
                    .state(i % 2 == 0 ? UEPExposureEvent.ExposureState.ExposureStateStart
                            : UEPExposureEvent.ExposureState.ExposureStateEnd).emit();
        }

        String pageSeq = Host.field(open("rpE"), "pageSeq");
        String expose = Host.await("AntTrackerExposeEventFieldsPB", "entityId", "rpE-entity", 1).get(0);
        assertIds(expose, "1002", "10024");
        // Two pairs give count 2, time 200 + 300 = 500, and the larger percent, 70.
        assertEquals("2", Host.field(expose, "exposeCount"));
        assertEquals("500", Host.field(expose, "exposeTime"));
        assertEquals("70", Host.field(expose, "exposePercent"));
        assertEquals(pageSeq, Host.field(expose, "pageSeq"));
    }

    private static void play(long ts, PlayState state, long playTime) {
        // Every call plays the same 60 s video entity rpV-video; only time, state and playTime
        // vary.
        new UEPPlayEvent.Builder(ts).pageToken("rpV").entityId("rpV-video").target("rpV-player").xPath("/rpV/player")
                .mediaType(UEPPlayEvent.MediaType.MediaTypeVideo).mediaTime(60000).playState(state)
                .playTime(playTime).emit();
    }

    @Test
    public void playSegmentsCarryDurationAndDragReplaySuccessFlags() {
        long t = start();
        page(t, "rpV", PageState.PageStateAppear);
        // Segments: start to pause, resume to restart, restart to error. The drag lies in the
        // first segment; the restart begins the replayed third, which ends in an error.
        play(t + 1000, PlayState.PlayStateStart, 0);
        play(t + 1500, PlayState.PlayStateDrag, 0);
        play(t + 3000, PlayState.PlayStatePause, 2000);
        play(t + 4000, PlayState.PlayStateResume, 2000);
        play(t + 5000, PlayState.PlayStateRestart, 3000);
        play(t + 5500, PlayState.PlayStateError, 500);

        String pageSeq = Host.field(open("rpV"), "pageSeq");
        List<String> plays = Host.await("AntTrackerPlayEventFieldsPB", "entityId", "rpV-video", 3);
        assertEquals(3, plays.size());
        assertIds(plays.get(0), "1035", "10351");
        assertEquals(pageSeq, Host.field(plays.get(0), "pageSeq"));
        // First segment: 2000 ms from t+1000 to t+3000, media 0 to 2000. Second: 1000 ms from
        // t+4000 to t+5000, starting at media 2000, its end left unchecked. Third: 500 ms, media 0
        // to 500, marked replay and not successful.
        String[][] expected = {
                // playDuration, startMediaTime, endMediaTime, isDrag, isReplay, isSuccessed
                {"2000", "0", "2000", "true", "false", "true"},
                {"1000", "2000", null, "false", "false", "true"},
                {"500", "0", "500", "false", "true", "false"}};
        String[] names = {"playDuration", "startMediaTime", "endMediaTime", "isDrag", "isReplay", "isSuccessed"};
        for (int i = 0; i < expected.length; i++) {
            for (int j = 0; j < names.length; j++) {
                // A null entry skips that field.
                if (expected[i][j] != null) {
                    assertEquals(names[j] + " of segment " + i, expected[i][j], Host.field(plays.get(i), names[j]));
                }
            }
        }
        assertNotNull(Host.field(plays.get(0), "playSeq"));
    }

    private static void startApp(long ts, String appId) {
        // Start event, then the app's home page 100 ms later under the same appId.
        new UEPStartAppEvent.Builder(ts).appId(appId).emit();
        page(ts + 100, appId + "-home", appId, PageState.PageStateAppear);
    }

    @Test
    public void appEventsReportStartupAppOutPayAndStartApp() {
        long t = start();
        // Only the scheme entry and the built-in push give a start-up report; the component entry
        // and the vendor push give none.
        new UEPAppInEvent.Builder(t).type(UEPAppInEvent.AppInType.AppInTypeComponent).url("rp://component").emit();
        new UEPAppInEvent.Builder(t + 10).type(UEPAppInEvent.AppInType.AppInTypeScheme).url("rp://scheme")
                .sessionId("rp-session").bundleId("rp-bundle").componentName("rp.SchemeActivity").emit();
        new UEPPushEvent.Builder(t + 20).eventType(UEPPushEvent.PushEventType.PushEventTypeClick)
                .channelType(UEPPushEvent.PushChannelType.PushChannelTypeVendor).url("rp://vendor-push").emit();
        new UEPPushEvent.Builder(t + 30).eventType(UEPPushEvent.PushEventType.PushEventTypeClick)
                .channelType(UEPPushEvent.PushChannelType.PushChannelTypeBuildIn).url("rp://push").session("rp-push").emit();
        new UEPAppOutEvent.Builder(t + 40).url("rp://out").componentName("rp.OutActivity").packageName("rp.pkg").emit();
        // The pay session given through session comes out as paySession.
        new UEPPayEvent.Builder(t + 50).tradeNo("rp-trade").orderNo("rp-order").linkToken("rp-link").session("rp-pay").emit();
        startApp(t + 100, "rp-app1");
        // A second page of rp-app1 adds no start-app report; app1 must have exactly one.
        page(t + 300, "rp-app1-second", "rp-app1", PageState.PageStateAppear);
        startApp(t + 400, "rp-app2");

        // Awaiting rp-app2's report first lets the earlier reports be read without waiting.
        String app2 = Host.await(START_APP, "appId", "rp-app2", 1).get(0);
        List<String> app1 = Host.reports(START_APP, "appId", "rp-app1");
        String scheme = Host.reports(START_UP, "startUpUrl", "rp://scheme").get(0);
        String push = Host.reports(START_UP, "startUpUrl", "rp://push").get(0);
        String out = Host.reports("AntTrackerAppOutEventFieldsPB", "appOutUrl", "rp://out").get(0);
        String pay = Host.reports("AntTrackerPayEventFieldsPB", "tradeNo", "rp-trade").get(0);
        assertTrue(Host.reports(START_UP, "startUpUrl", "rp://component").isEmpty());
        assertTrue(Host.reports(START_UP, "startUpUrl", "rp://vendor-push").isEmpty());
        assertIds(scheme, "1026", "10261");
        assertEquals("schema", Host.field(scheme, "startUpType"));
        assertEquals("rp-bundle", Host.field(scheme, "bundleId"));
        assertIds(push, "1026", "10261");
        assertEquals("push", Host.field(push, "startUpType"));
        assertIds(out, "1027", "10271");
        assertEquals("rp.pkg", Host.field(out, "packageName"));
        assertIds(pay, "1029", "10291");
        assertEquals("rp-order", Host.field(pay, "orderNo"));
        assertEquals("rp-pay", Host.field(pay, "paySession"));
        assertEquals(1, app1.size());
        assertIds(app1.get(0), "1032", "10321");
        // eventTime is the start event's time t+100, not that of its home page at t+200.
        assertEquals(Long.toString(t + 100), Host.field(app1.get(0), "eventTime"));
        assertNotNull(Host.field(app1.get(0), "appSession"));
        // rp-app2 refers back to rp-app1's session, the app started before it.
        assertEquals(Host.field(app1.get(0), "appSession"), Host.field(app2, "referAppSession"));
    }
}
