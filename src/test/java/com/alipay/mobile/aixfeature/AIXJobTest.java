/*
 * Drives the behaviour feature trigger end to end: each test writes scene definitions under the
 * config key uep_behavior_feature_trigger, emits matching and non-matching events, then checks
 * both the feature reports the host captured and how often Tangram ran each scene. The helpers fix
 * the event context: clicks and exposures sit on page pgX1 with spm x1.c and x1.e, and pages use
 * the token "pg" plus their spm.
 */
package com.alipay.mobile.aixfeature;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alipay.android.phone.wallet.spmtracker.SpmBehavior;
import com.alipay.mobile.base.config.ConfigService;
import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.alipay.mobile.uep.event.UEPClickEvent;
import com.alipay.mobile.uep.event.UEPFgBgEvent;
import com.alipay.mobile.uep.event.UEPPageEvent;
import com.alipay.mobile.uep.host.Host;
import com.alipay.mobileaix.tangram.api.Tangram;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Scenes of the trigger config run in the AI runtime and report their feature. */
@RunWith(RobolectricTestRunner.class)
public class AIXJobTest {

    @Before
    public void start() {
        Host.start();
    }

    /**
     * xClick fires on clicks with spm x1.c whose k param matches v.* and has triggerIntervalLimit
     * 2; xExpo fires on manual exposures with spm x1.e and scm s1, with no limit.
     */
    @Test
    public void matchingTriggersRunTheirSceneOnceWithinTheMinimumInterval() {
        trigger("[{\"sceneCode\":\"xClick\",\"triggerIntervalLimit\":2,\"triggerEvents\":"
                + "[{\"behavior\":\"click\",\"spm\":\"x1.c\",\"params\":{\"k\":\"v.*\"}}]},"
                + "{\"sceneCode\":\"xExpo\",\"triggerIntervalLimit\":0,\"manualTriggerEvents\":"
                + "[{\"behavior\":\"exposure\",\"spm\":\"x1.e\",\"scm\":\"s1\"}]}]");
        // The first event of a scene only starts its clock.
        expose("s1");
        // Clicks every 100 ms, for up to 10 s, until Tangram reports a run of xClick.
        long end = System.currentTimeMillis() + 10000;
        while (!Tangram.getRunScenes().contains("xClick") && System.currentTimeMillis() < end) {
            click("v1");
            Host.sleep(100);
        }
        // A matching click straight after that run falls inside xClick's interval limit, and the
        // s2 exposure has the wrong scm, so neither runs a scene; the second s1 exposure runs
        // xExpo.
        click("v2");
        expose("s2");
        expose("s1");

        // Exactly these two reports arrive, xClick's first, and each scene ran once.
        assertEquals("[xClick click, xExpo exposure]", features(2));
        assertEquals(1, Collections.frequency(Tangram.getRunScenes(), "xClick"));
        assertEquals(1, Collections.frequency(Tangram.getRunScenes(), "xExpo"));
    }

    @Test
    public void backgroundTriggersOnlyScenesThatAskForIt() {
        // xBg asks for background triggering and has no trigger events; xPage fires on pages with
        // spm x2.p.
        trigger("[{\"sceneCode\":\"xBg\",\"backgroundTrigger\":true,\"triggerIntervalLimit\":0},"
                + "{\"sceneCode\":\"xPage\",\"triggerIntervalLimit\":0,\"triggerEvents\":[{\"behavior\":\"page\",\"spm\":\"x2.p\"}]}]");
        // The page x2.seed matches no scene; of the background and foreground switches, only the
        // background runs xBg.
        page("x2.seed");
        new UEPFgBgEvent.Builder(System.currentTimeMillis()).type(UEPFgBgEvent.FgBgType.FgBgTypeBackground).emit();
        new UEPFgBgEvent.Builder(System.currentTimeMillis()).type(UEPFgBgEvent.FgBgType.FgBgTypeForeground).emit();
        page("x2.p");

        assertEquals("[xBg background, xPage page]", features(2));
        assertEquals(1, Collections.frequency(Tangram.getRunScenes(), "xBg"));
        assertEquals(1, Collections.frequency(Tangram.getRunScenes(), "xPage"));
    }

    private static void trigger(String json) {
        ((ConfigService) LauncherApplicationAgent.getInstance().getMicroApplicationContext()
                .findServiceByInterface(ConfigService.class.getName())).putConfig("uep_behavior_feature_trigger", json);
    }

    /**
     * v1 and v2 both match xClick's regex v.* for param k.
     */
    private static void click(String k) {
        new UEPClickEvent.Builder(System.currentTimeMillis()).pageToken("pgX1").xPath("/x").target("T")
                .spm("x1.c").params(Collections.singletonMap("k", k)).emit();
    }

    /** The host's SPM tracker sees an exposure; the listener the component registered hands it on. */
    private static void expose(String scm) {
        new SpmBehavior.Builder("x1.e").setPage("pgX1").setScm(scm).exposure();
        // Runs the tasks posted to the main looper, so the listener's hand-off completes before
        // the test moves on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void page(String spm) {
        new UEPPageEvent.Builder(System.currentTimeMillis()).pageToken("pg" + spm).pageName("com.example.X")
                .appId("appX").pageType(UEPPageEvent.PageType.PageTypeNative)
                .state(UEPPageEvent.PageState.PageStateAppear).spm(spm).emit();
    }

    /** Waits for that many feature reports; returns "scene trigger" of each, checking the report kind. */
    private static String features(int count) {
        List<String> found = new ArrayList<>();
        // Every report must carry eventType 1030, eventId 10301 and bizType datahighway.
        for (String report : Host.await("AntTrackerFeatureEventFieldsPB", count)) {
            assertEquals("1030/10301/datahighway", Host.field(report, "eventType") + "/" + Host.field(report, "eventId")
                    + "/" + Host.field(report, "bizType"));
            found.add(Host.field(report, "sceneCode") + " " + Host.field(report, "triggerType"));
        }
        return found.toString();
    }
}
