package com.alipay.mobile.uepbiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.alipay.mobile.uep.UEP;
import com.alipay.mobile.uep.event.UEPClickEvent;
import com.alipay.mobile.uep.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.function.BooleanSupplier;

/** Events posted outside the main process go through UEPService to the main process's jobs. */
@RunWith(RobolectricTestRunner.class)
public class UEPServiceTest {

    @Test
    public void eventPostedInAnotherProcessReachesTheMainProcessJobs() {
        // The main process starts the component: its jobs are registered there.
        Application app = Host.start();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, UEPService.class),
                Robolectric.setupService(UEPService.class).onBind(new Intent(app, UEPService.class)));
        // A click posted in the push process, the first event: the hub binds UEPService instead of handling it.
        ShadowApplication.setProcessName(app.getPackageName() + ":push");
        new UEPClickEvent.Builder(System.currentTimeMillis()).pageToken("RP1").xPath("/push/ok").target("RT1")
                .spm("a5.b5.c5.d5").clickable(true).emit();
        waitFor(() -> ShadowLog.getLogsForTag("UEPService").stream()
                .anyMatch(item -> item.msg.startsWith("start requireRemoteMessenger")));
        // Back to the main process, where the service's handler runs as the main looper idles.
        ShadowApplication.setProcessName(app.getPackageName());

        List<String> clicks = Host.await("AntTrackerClickEventFieldsPB", 1);
        assertEquals(1, clicks.size());
        assertEquals("a5.b5.c5.d5", Host.field(clicks.get(0), "spm"));
        assertEquals("a5.b5.c5.d5", UEP.getDataCenter().getLastClick().getSpm());
        assertTrue(ShadowLog.getLogsForTag("UEPService").stream().anyMatch(item -> item.msg.contains("success=true")));
    }

    private static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Host.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }
}
