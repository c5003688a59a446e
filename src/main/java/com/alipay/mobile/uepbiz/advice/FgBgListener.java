/*
 * Reports foreground and background switches as events, debounced so that a short trip to the
 * background yields nothing. A background callback schedules a check one second later on the main
 * looper. Only if the monitor still reports background is the event emitted and inBackground set.
 * The foreground event is emitted only while that flag is set, so no foreground event is emitted
 * without a background event before it. For example, going to the background at 0 ms and returning
 * at 500 ms emits neither event if the monitor no longer reports background at 1000 ms.
 */
package com.alipay.mobile.uepbiz.advice;

import android.os.Handler;
import android.os.Looper;

import com.alipay.mobile.common.fgbg.FgBgMonitor;
import com.alipay.mobile.common.logging.api.LoggerFactory;
import com.alipay.mobile.framework.MpaasClassInfo;
import com.alipay.mobile.uep.event.UEPFgBgEvent;

@MpaasClassInfo(ExportJarName = "unknown", Level = "base-component", Product = ":android-phone-wallet-uep")
public class FgBgListener implements FgBgMonitor.FgBgListener {
    private boolean inBackground = false;
    private FgBgMonitor fgBgMonitor;

    public FgBgListener(FgBgMonitor fgBgMonitor) {
        this.fgBgMonitor = fgBgMonitor;
    }

    @Override
    public void onMoveToBackground(FgBgMonitor.ProcessInfo processInfo) {
        LoggerFactory.getTraceLogger().debug("FgBgListener", "onMoveToBackground");
        // The time is captured now so the event keeps the moment of the switch, not the moment of
        // the delayed check.
        final long timestamp = System.currentTimeMillis();

        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (FgBgListener.this.fgBgMonitor.isInBackground()) {//判断是否在后台
                    inBackground = true;
                    new UEPFgBgEvent.Builder(timestamp)
                            .type(UEPFgBgEvent.FgBgType.FgBgTypeBackground)
                            .emit();
                }
            }
        }, 1000);

    }

    @Override
    public void onMoveToForeground(FgBgMonitor.ProcessInfo processInfo) {
        LoggerFactory.getTraceLogger().debug("FgBgListener", "onMoveToForeground");
        // The flag is cleared before emitting, so a second foreground callback without a new
        // background event emits nothing.
        if (inBackground) {
            inBackground = false;
            new UEPFgBgEvent.Builder(System.currentTimeMillis())
                    .type(UEPFgBgEvent.FgBgType.FgBgTypeForeground)
                    .emit();
        }

    }
}
