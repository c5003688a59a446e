/*
 * Runs the component end to end as the host would. Host.start enables it and calls UEP.init. Then
 * a native page appears, is clicked, and disappears, all under page token P1. The resulting
 * track-log reports are read back through Host. The page-close report is awaited first, since
 * reports come out as the main looper runs. Once it is out, the open and click reports are read
 * without waiting.
 */
package com.alipay.mobile.uep.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alipay.mobile.uep.event.UEPClickEvent;
import com.alipay.mobile.uep.event.UEPPageEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void pageAppearClickDisappearComeOutAsReports() {
        Host.start();
        long now = System.currentTimeMillis();
        // The appear, click and disappear are stamped now, now+2000 and now+3000. The stay time
        // below is derived from these stamps.
        new UEPPageEvent.Builder(now).pageToken("P1").pageName("com.example.HomeActivity").appId("20000002")
                .pageType(UEPPageEvent.PageType.PageTypeNative).state(UEPPageEvent.PageState.PageStateAppear)
                .spm("a1.b1").emit();
        new UEPClickEvent.Builder(now + 2000).pageToken("P1").xPath("/root/pay").target("T1")
                .spm("a1.b1.c1.d1").text("Pay").clickable(true).emit();
        new UEPPageEvent.Builder(now + 3000).pageToken("P1").pageName("com.example.HomeActivity").appId("20000002")
                .pageType(UEPPageEvent.PageType.PageTypeNative).state(UEPPageEvent.PageState.PageStateDisAppear)
                .spm("a1.b1").emit();

        // The page-monitor report is the close of page P1. Waiting for it lets the earlier reports
        // come out first.
        List<String> close = Host.await("AntTrackerPageMonitorEventFieldsPB", 1);
        assertEquals(1, Host.reports("AntTrackerPageOpenEventFieldsPB").size());
        List<String> clicks = Host.reports("AntTrackerClickEventFieldsPB");
        assertEquals(1, clicks.size());
        assertEquals("a1.b1.c1.d1", Host.field(clicks.get(0), "spm"));
        assertEquals(1, close.size());
        // stayTime is the disappear stamp minus the appear stamp: (now+3000) - now = 3000.
        assertEquals("3000", Host.field(close.get(0), "stayTime"));
        // The single click carried page token P1 and fell between appear and disappear, so the
        // closed page counts one click.
        assertEquals("1", Host.field(close.get(0), "clickCount"));
        assertTrue(close.get(0).contains("eventId=10015"));
    }
}
