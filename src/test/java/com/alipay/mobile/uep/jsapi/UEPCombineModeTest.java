/*
 * Runs with combine mode switched on by the host preference. It checks that the app extension
 * marks loaded apps unless the config lists them as exceptions. It also checks that the JS API
 * plugin forwards manual and mixed page data and combined event items to the H5 container while
 * still producing the usual track reports. The preference is written before Host.start, so every
 * test starts with combine mode on.
 */
package com.alipay.mobile.uep.jsapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alibaba.ariver.app.api.App;
import com.alipay.mobile.base.config.ConfigService;
import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.alipay.mobile.h5container.api.H5Event;
import com.alipay.mobile.quinox.utils.SharedPreferenceUtil;
import com.alipay.mobile.uep.host.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The host turned combine mode on (preference uep_combine_mode=yes, read once at UEP.init). */
@RunWith(RobolectricTestRunner.class)
public class UEPCombineModeTest {

    @Before
    public void setUp() {
        // Must come before Host.start: setting it afterwards would leave combine mode off for
        // these tests.
        SharedPreferenceUtil.getInstance().getDefaultSharedPreference(RuntimeEnvironment.getApplication()).edit()
                .putString("uep_combine_mode", "yes").commit();
        Host.start();
    }

    @Test
    public void appExtensionMarksLoadedAppsUnlessExcepted() {
        // No config is set yet, so the first app is marked.
        assertTrue(loadApp("2021000011"));
        ConfigService configService = (ConfigService) LauncherApplicationAgent.getInstance().getMicroApplicationContext()
                .findServiceByInterface(ConfigService.class.getName());
        // The exception list is put after the first load, and the next loads honour it. The config
        // is therefore read at each load, not once.
        configService.putConfig("uep_combine_mode_config", "{\"exceptApps\":[\"2021000012\"]}");
        // The listed app is not marked, while an unlisted app below still is.
        assertFalse(loadApp("2021000012"));
        assertTrue(loadApp("2021000013"));
    }

    @Test
    public void manualDataAndCombinedItemsAreForwardedToTheContainer() {
        H5Container h5 = new H5Container();
        // Stamps lie 5 s in the past, so the page ends and reports stamped "now" come after the
        // events.
        long now = System.currentTimeMillis() - 5000;
        h5.call("reportUEPData", "{type:'h5',uep:{timestamp:" + now
                + ",appId:'2021000014',sdkVersion:'2.0',url:'https://m.example.com/1',spm:'a7.b1',combineType:'manual'}}", "H5P14");
        // update:false on a second page token makes the plugin end the first page (H5P14) before
        // this one appears. The returned parsed param is kept to compare with what is forwarded.
        Object second = h5.call("reportUEPData", "{type:'h5',update:false,uep:{timestamp:" + (now + 1000)
                + ",appId:'2021000014',sdkVersion:'2.0',url:'https://m.example.com/2',spm:'a7.b2',combineType:'mix'}}", "H5P15");
        // An item without a type is not emitted but, as a monitor event, still forwarded; the loop goes on.
        h5.call("handleUEPEvent", "{combineEventArray:[{uep:{combineType:'mix',spm:'a7.b2.c0'}},"
                + "{uep:{type:'click',timestamp:" + (now + 1200) + ",spm:'a7.b2.c1.d1',target:'M1',clickable:true,combineType:'manual'}}]}",
                "H5P15");

        // Each of the three bridge calls answers success, including the one holding a typeless
        // item.
        assertEquals(3, h5.bridge.getSuccessCount());
        List<String> actions = new ArrayList<>();
        for (H5Event event : h5.sent()) {
            actions.add(event.getAction());
        }
        // First reportUEPData gives reportData. Second gives pageMonitor (ending the first page)
        // and then its own reportData. The two combined items give one remoteLog each.
        assertEquals(List.of("reportData", "pageMonitor", "reportData", "remoteLog", "remoteLog"), actions);
        // The forwarded page monitor ends the first page.
        assertEquals("end", h5.sent().get(1).getParam().getString("actionType"));
        // The second call's param is forwarded as it was parsed, as the reportData event's param.
        assertEquals(second, h5.sent().get(2).getParam());
        // The first remoteLog carries the typeless item, so it is forwarded although not emitted.
        assertEquals("a7.b2.c0", h5.sent().get(3).getParam().getJSONObject("uep").getString("spm"));
        // update=false ends the first page before the second appears.
        List<String> close = Host.await("AntTrackerPageMonitorEventFieldsPB", 1);
        // The closed page is the first one, by its spm.
        assertEquals("a7.b1", Host.field(close.get(0), "spm"));
        // Both pages produced an open report.
        assertEquals(2, Host.await("AntTrackerPageOpenEventFieldsPB", 2).size());
        List<String> clicks = Host.await("AntTrackerClickEventFieldsPB", 1);
        assertEquals("a7.b2.c1.d1", Host.field(clicks.get(0), "spm"));
        // The click report keeps the item's combineType.
        assertEquals("manual", Host.field(clicks.get(0), "combineType"));
    }

    /**
     * Runs the extension's load callback on a fresh TINY app and returns the combine-mode flag it
     * left in the start params.
     */
    private static boolean loadApp(String appId) {
        App app = new App(appId, "TINY");
        new UEPAppExtension().onLoadResult(app, null);
        return app.getStartParams().getBoolean("uepCombineMode");
    }
}
