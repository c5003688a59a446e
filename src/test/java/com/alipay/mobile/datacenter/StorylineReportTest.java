/*
 * Robolectric tests that feed app starts, page appearances, clicks, scans, payments and a
 * background switch into the started host. Each one then polls the reports the host recorded under
 * AntTrackerSessionEventFieldsPB until one has the wanted reportType and names the wanted app.
 * Before each test, start sets the uep_act_path_filter config, starts the host and takes a fresh
 * time base t, so tests never share event timestamps. Expected contents are checked as substrings
 * of the report's text.
 */
package com.alipay.mobile.datacenter;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alipay.mobile.base.config.ConfigService;
import com.alipay.mobile.datacenter.pb.AntTrackerPayNodePB;
import com.alipay.mobile.datacenter.pb.AntTrackerScanNodePB;
import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.alipay.mobile.uep.event.UEPClickEvent;
import com.alipay.mobile.uep.event.UEPFgBgEvent;
import com.alipay.mobile.uep.event.UEPPageEvent;
import com.alipay.mobile.uep.event.UEPPayEvent;
import com.alipay.mobile.uep.event.UEPScanEvent;
import com.alipay.mobile.uep.event.UEPStartAppEvent;
import com.alipay.mobile.uep.host.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import okio.ByteString;

/** The storyline reports, with the path filter set to report at once and after 30 nodes. */
@RunWith(RobolectricTestRunner.class)
public class StorylineReportTest {

    /** Each test takes its own stretch of event time, after every earlier test's. */
    private static long clock = System.currentTimeMillis();

    /**
     * Time base of the running test, set in start; every event of the test is stamped at a small
     * offset from it.
     */
    private long t;

    @Before
    public void start() {
        ((ConfigService) LauncherApplicationAgent.getInstance().getMicroApplicationContext()
                .findServiceByInterface(ConfigService.class.getName()))
                .putConfig("uep_act_path_filter", "{\"reportInterval\":0,\"maxRecordNode\":30}");
        Host.start();
        // The compound assignment advances the shared static clock by 100 s and copies the new
        // value into t. The largest offset a test uses is t + 59 (the last of the 40 clicks), so
        // one test's events always stay below the next test's base.
        t = clock += 100000;
    }

    @Test
    public void backgroundReportCarriesScanAndPayNodesAsTheirMessagesBytes() {
        openPage("t7scan", t);
        // The scan and pay events fall after the page at t + 10 and before the background event at
        // t + 40, which asks for the background report.
        new UEPScanEvent.Builder(t + 20).code("t7code").url("https://t7/scan").linkToken("t7link").emit();
        new UEPPayEvent.Builder(t + 30).session("t7sess").orderNo("t7order").tradeNo("t7trade").emit();
        new UEPFgBgEvent.Builder(t + 40).type(UEPFgBgEvent.FgBgType.FgBgTypeBackground).emit();
        String report = awaitReport("background", "t7scan");

        // The expected scan node uses the field mapping the report must apply: the code goes to
        // spm, the url to scm and the link token to scanResult.
        AntTrackerScanNodePB scan = new AntTrackerScanNodePB();
        scan.timestamp = t + 20;
        scan.spm = "t7code";
        scan.scm = "https://t7/scan";
        scan.scanResult = "t7link";
        // For the pay node the order number goes to spm and the trade number to scm; the session
        // is left unset.
        AntTrackerPayNodePB pay = new AntTrackerPayNodePB();
        pay.timestamp = t + 30;
        pay.spm = "t7order";
        pay.scm = "t7trade";
        // The report is compared with the text form of okio's ByteString over each node's
        // serialized bytes, followed by the node's bizId.
        assertTrue(report, report.contains("bizData=" + ByteString.of(scan.toByteArray()) + ", bizId=1000001"));
        assertTrue(report, report.contains("bizData=" + ByteString.of(pay.toByteArray()) + ", bizId=1000002"));
    }

    @Test
    public void reachingTheMaxNodeCountReports() {
        openPage("t7max", t);
        // Forty clicks plus the app start and the page exceed maxRecordNode 30, so a reachMaxNode
        // report naming t7max must appear.
        for (int i = 0; i < 40; i++) {
            click("t7max", t + 20 + i);
        }
        awaitReport("reachMaxNode", "t7max");
    }

    @Test
    public void aClickInTheLaunchAppReportsTheAppsBeforeIt() {
        openPage("t7before", t);
        // App 20000001 is opened after t7before and clicked. The launchClick report must cover
        // t7before but must not list 20000001 itself.
        openPage("20000001", t + 20);
        click("20000001", t + 40);
        String report = awaitReport("launchClick", "t7before");
        assertFalse(report, report.contains("appId=20000001"));
    }

    /** Starts the app and shows a page of it whose token is the app id. */
    private static void openPage(String appId, long ts) {
        new UEPStartAppEvent.Builder(ts).appId(appId).emit();
        // The page token equals the app id, so click(appId) targets this page; the page comes 10
        // ms after its app start.
        new UEPPageEvent.Builder(ts + 10).pageToken(appId).pageName("com.t7." + appId).appId(appId).spm("a7.b7")
                .pageType(UEPPageEvent.PageType.PageTypeNative).state(UEPPageEvent.PageState.PageStateAppear).emit();
    }

    private static void click(String pageToken, long ts) {
        new UEPClickEvent.Builder(ts).pageToken(pageToken).xPath("/t7").target("t7").spm("a7.b7.c7.d7").emit();
    }

    /** The storyline report of the type that holds the app, waiting up to 10 s for it. */
    private static String awaitReport(String reportType, String appId) {
        long end = System.currentTimeMillis() + 10000;
        do {
            for (String report : Host.reports("AntTrackerSessionEventFieldsPB")) {
                // The comma after the app id keeps "appId=t7max" from also matching a longer id
                // such as t7max2.
                if (reportType.equals(Host.field(report, "reportType")) && report.contains("appId=" + appId + ",")) {
                    return report;
                }
            }
            // Polls every 20 ms until 10 s have passed since the call.
            Host.sleep(20);
        } while (System.currentTimeMillis() < end);
        // On timeout, every recorded session report goes into the failure message.
        throw new AssertionError("no " + reportType + " report of " + appId + " in " + Host.reports("AntTrackerSessionEventFieldsPB"));
    }
}
