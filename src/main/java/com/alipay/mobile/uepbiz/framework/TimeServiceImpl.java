/*
 * Runs one-shot processing-time callbacks on a single java.util.Timer thread, which is created on
 * first use. registerTimer passes processingTime to Timer.schedule as a delay in milliseconds. The
 * task then gives the callback its target time on the elapsed-realtime clock, worked out when the
 * timer was registered.
 */
package com.alipay.mobile.uepbiz.framework;

import android.os.SystemClock;

import com.alipay.mobile.framework.MpaasClassInfo;
import com.alipay.mobile.uep.framework.time.TimeProcessCallback;
import com.alipay.mobile.uep.framework.time.TimeService;
import com.alipay.mobile.uep.utils.UEPUtils;

import java.util.Timer;
import java.util.TimerTask;

@MpaasClassInfo(ExportJarName = "unknown", Level = "base-component", Product = ":android-phone-wallet-uep")
public class TimeServiceImpl implements TimeService {
    private volatile Timer timer;

    @Override
    public synchronized void registerTimer(long processingTime, TimeProcessCallback timeProcessCallback) {
        // The lazy creation runs under the method lock, so concurrent registrations share one
        // timer thread.
        if (timer == null) {
            timer = new Timer("UEPTimeService");
        }
        ProcessingTimerTask timerTask = new ProcessingTimerTask(timeProcessCallback, processingTime);
        timer.schedule(timerTask, processingTime);
    }

    @Override
    public long currentProcessTime() {
        return SystemClock.elapsedRealtime();
    }


    @MpaasClassInfo(ExportJarName = "unknown", Level = "base-component", Product = ":android-phone-wallet-uep")
    private final class ProcessingTimerTask extends TimerTask {
        private TimeProcessCallback callback;
        private long nextFireTime;
        private final long period;
        private boolean firstRun = true;

        public ProcessingTimerTask(TimeProcessCallback callback, long delay) {
            // If elapsed realtime is 5000 ms and the delay is 200, the callback receives 5200
            // however late the timer actually fires.
            this.nextFireTime = currentProcessTime() + delay;

            this.callback = callback;
            // A period of 0 leaves nextFireTime unchanged on any later run. registerTimer uses the
            // one-shot schedule, so the task runs once.
            this.period = 0L;
        }

        @Override
        public final void run() {
            try {
                if (firstRun) {
                    firstRun = false;
                } else {
                    this.nextFireTime += this.period;
                }

                this.callback.onProcessingTime(this.nextFireTime);
            } catch (Throwable t) {
                // The exception is caught and reported because an uncaught exception in a
                // TimerTask ends the Timer thread and cancels all timers still pending on it.
                UEPUtils.mtBizReport("hand_timer_fail", t);
            }
        }
    }
}
