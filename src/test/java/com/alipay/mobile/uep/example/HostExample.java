/*
 * A runnable example. main runs this class through JUnit, prints each failure trace and exits 0 on
 * success and 1 otherwise. The test starts the host and fires the start-app pointcut, then emits a
 * page appear, a click 2 s later and a disappear at 3 s. It waits for a page monitor report and
 * reads the path, then sends the app to background and advances the main looper. Last, it prints
 * the recorded reports and the path.
 */
package com.alipay.mobile.uep.example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import com.alipay.mobile.aspect.FrameworkPointCutManager;
import com.alipay.mobile.common.fgbg.FgBgMonitor;
import com.alipay.mobile.uep.UEP;
import com.alipay.mobile.uep.event.UEPClickEvent;
import com.alipay.mobile.uep.event.UEPPageEvent;
import com.alipay.mobile.uep.host.Host;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * The start: does the host app's part under Robolectric and prints what the component reported.
 * Run with the command in README.md.
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {

    public static void main(String[] args) {
        // JUnitCore honors the RunWith annotation, so the test runs under Robolectric even when
        // started from main.
        Result result = new JUnitCore().run(HostExample.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() {
        android.app.Application app = Host.start();
        // The host framework starts an app: the pointcut advice registered by UEP.init sees it.
        FrameworkPointCutManager.getInstance().onExecutionBefore(
                "void com.alipay.mobile.core.impl.MicroApplicationContextImpl.startApp(String, String, Bundle)",
                null, new Object[] {"20000001", "20000002", new Bundle()});
        // Page and click times are offsets from this base: the click comes at +2000 ms and the
        // disappear at +3000 ms.
        long now = System.currentTimeMillis() + 10;
        new UEPPageEvent.Builder(now).pageToken("P1").pageName("com.example.HomeActivity").appId("20000002")
                .pageType(UEPPageEvent.PageType.PageTypeNative).state(UEPPageEvent.PageState.PageStateAppear)
                .spm("a1.b1").emit();
        new UEPClickEvent.Builder(now + 2000).pageToken("P1").xPath("/root/pay").target("T1")
                .spm("a1.b1.c1.d1").text("Pay").clickable(true).emit();
        new UEPPageEvent.Builder(now + 3000).pageToken("P1").pageName("com.example.HomeActivity").appId("20000002")
                .pageType(UEPPageEvent.PageType.PageTypeNative).state(UEPPageEvent.PageState.PageStateDisAppear)
                .spm("a1.b1").emit();
        // The path is read only after one page monitor report exists, and before the background
        // switch.
        Host.await("AntTrackerPageMonitorEventFieldsPB", 1);
        String path = UEP.getDataCenter().getPathString();
        // The host's fg/bg monitor sees the app go to background; UEP confirms it after 1 s.
        FgBgMonitor.getInstance(app).moveToBackground();
        // Runs the main looper tasks due within 1 s, then sleeps 2.5 s before printing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Host.sleep(2500);
        System.out.println("== track logs");
        Host.printReports();
        System.out.println("== path " + path);
    }
}
