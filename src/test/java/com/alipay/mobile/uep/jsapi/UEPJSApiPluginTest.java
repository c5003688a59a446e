/*
 * Lets a simulated H5 container drive the JS API plugin with combine mode off. The tests cover the
 * lifecycle actions, reportUEPData and handleUEPEvent, and check both what is forwarded to the
 * container and which track reports and path nodes come out. Host.start runs before each test. The
 * tests reach component state only through Host's report reading and UEP.getDataCenter, and no
 * shared state is reset between them.
 */
package com.alipay.mobile.uep.jsapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.alibaba.ariver.app.api.App;
import com.alipay.mobile.aspect.FrameworkPointCutManager;
import com.alipay.mobile.h5container.api.H5Event;
import com.alipay.mobile.uep.UEP;
import com.alipay.mobile.uep.host.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The H5 container drives the plugin (lifecycle actions, reportUEPData, handleUEPEvent); combine mode is off. */
@RunWith(RobolectricTestRunner.class)
public class UEPJSApiPluginTest {

    @Before
    public void setUp() {
        Host.start();
    }

    /**
     * A tiny page in a started mini app. One exposure, one click and a scroll start and end are
     * reported, then the page pauses and closes.
     */
    @Test
    public void pageAndItemsGiveBehaviorReportsAndPathNodes() {
        H5Container h5 = new H5Container();
        // The page and its items lie in the past, so the pause and close (stamped now) come after them.
        long now = System.currentTimeMillis() - 5000;
        // The host framework starts the mini app (the data center's path hangs pages under their app).
        FrameworkPointCutManager.getInstance().onExecutionBefore(
                "void com.alipay.mobile.core.impl.MicroApplicationContextImpl.startApp(String, String, Bundle)",
                null, new Object[] {"20000001", "2021000001", new Bundle()});
        // h5PageStarted comes before the data call for the same page token H5P1.
        h5.call("h5PageStarted", "{}", "H5P1");
        Object data = h5.call("reportUEPData", "{type:'tiny',spmDetail:{k:'v'},uep:{timestamp:" + now
                + ",appId:'2021000001',appVersion:'1.0',sdkVersion:'2.0',url:'pages/index',spm:'a9.b9',combineType:'auto'}}", "H5P1");
        // Item stamps are now+100 to now+600, after the page stamp and before the pause and close.
        h5.call("handleUEPEvent", "{eventArray:["
                + "{type:'exposure',state:'start',percent:80,timestamp:" + (now + 100) + ",spm:'a9.b9.c1.d1',target:'E1',combineType:'auto'},"
                + "{type:'click',timestamp:" + (now + 200) + ",spm:'a9.b9.c1.d2',target:'C1',xpath:'/v/btn',clickable:true,combineType:'auto'},"
                + "{type:'scroll',state:'start',yOffset:0,timestamp:" + (now + 300) + ",target:'S1',spm:'a9.b9.c2',combineType:'auto'},"
                + "{type:'scroll',state:'end',yOffset:600,timestamp:" + (now + 600) + ",target:'S1',spm:'a9.b9.c2',combineType:'auto'}]}", "H5P1");
        h5.call("h5PagePause", "{}", "H5P1");
        h5.call("h5PageClosed", "{}", "H5P1");

        // onPrepare registered both data actions, so the container routes them to the plugin.
        assertTrue(h5.filter.getActions().contains("reportUEPData") && h5.filter.getActions().contains("handleUEPEvent"));
        // Only the two data calls report success on the bridge; the lifecycle actions add none.
        assertEquals(2, h5.bridge.getSuccessCount());
        // A tiny page with combineType auto is re-sent to the container as reportTinyData.
        assertEquals(1, h5.sent().size());
        H5Event redirected = h5.sent().get(0);
        assertEquals("reportTinyData", redirected.getAction());
        assertTrue(redirected.getId().startsWith("redirect_"));
        // The redirected event carries the same parsed param object that reportUEPData received.
        assertEquals(data, redirected.getParam());

        List<String> close = Host.await("AntTrackerPageMonitorEventFieldsPB", 1);
        assertEquals(1, close.size());
        assertEquals("a9.b9", Host.field(close.get(0), "spm"));
        // Only one of the four items is a click; exposure and scroll items do not count.
        assertEquals("1", Host.field(close.get(0), "clickCount"));
        // The page open report takes its sub name from the page data's url.
        assertEquals("pages/index", Host.field(one("AntTrackerPageOpenEventFieldsPB"), "pageSubName"));
        assertEquals("a9.b9.c1.d2", Host.field(one("AntTrackerClickEventFieldsPB"), "spm"));
        // offsetY comes from the scroll end item's yOffset of 600.
        assertEquals("600", Host.field(one("AntTrackerScrollEventFieldsPB"), "offsetY"));
        assertEquals("a9.b9.c1.d1", Host.field(one("AntTrackerExposeEventFieldsPB"), "spm"));
        // The data center's path must hold the page node and the click node. The path text is the
        // assert message when this fails.
        String path = UEP.getDataCenter().getPathString();
        assertTrue(path, path.contains("\"type\":\"page\",\"name\":\"pages/index\"")
                && path.contains("\"type\":\"click\",\"spm\":\"a9.b9.c1.d2\""));
    }

    /**
     * An h5 page with combineType auto. Its first item has no type and the second is a click.
     */
    @Test
    public void itemWithoutTypeIsSkippedAndTheOthersGoOut() {
        H5Container h5 = new H5Container();
        long now = System.currentTimeMillis() - 5000;
        h5.call("reportUEPData", "{type:'h5',uep:{timestamp:" + now
                + ",appId:'2021000002',sdkVersion:'2.0',url:'https://m.example.com/t',spm:'a8.b8',combineType:'auto'}}", "H5P2");
        h5.call("handleUEPEvent", "{eventArray:["
                + "{timestamp:" + (now + 100) + ",spm:'a8.b8.c0.d0',target:'X0',clickable:true},"
                + "{type:'click',timestamp:" + (now + 200) + ",spm:'a8.b8.c1.d1',target:'X1',clickable:true,combineType:'auto'}]}", "H5P2");
        h5.call("h5PagePause", "{}", "H5P2");

        // The typeless item does not fail the handleUEPEvent call.
        assertEquals(2, h5.bridge.getSuccessCount());
        // Unlike a tiny page, an h5 page with combineType auto is not forwarded to the container
        // at all.
        assertTrue(h5.sent().isEmpty());
        List<String> close = Host.await("AntTrackerPageMonitorEventFieldsPB", 1);
        // The count is 1, so only the typed click was taken and the typeless item was skipped.
        assertEquals("1", Host.field(close.get(0), "clickCount"));
        assertEquals("a8.b8.c1.d1", Host.field(one("AntTrackerClickEventFieldsPB"), "spm"));
    }

    @Test
    public void appExtensionOutsideCombineModeLeavesStartParams() {
        App app = new App("2021000003", "TINY");
        new UEPAppExtension().onLoadResult(app, null);
        // Combine mode is off, so the extension leaves the start params without the key.
        assertFalse(app.getStartParams().containsKey("uepCombineMode"));
    }

    /**
     * Awaits exactly one report of the kind and fails with the list of found reports when the
     * count differs.
     */
    private static String one(String message) {
        List<String> found = Host.await(message, 1);
        assertEquals(found.toString(), 1, found.size());
        return found.get(0);
    }
}
