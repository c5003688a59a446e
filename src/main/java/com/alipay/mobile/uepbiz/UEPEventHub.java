/*
 * Buffers UEP events from any thread and delivers them in order on one lazily started dispatch
 * thread. post tracks page visibility and background state so it can drop behavior events that
 * come long after the app went to the background, then offers the event to a bounded queue. The
 * dispatch thread hands each event to the environment in the main process and forwards it to
 * UEPService through a Messenger elsewhere. The thread exits after an idle timeout and clears
 * dispatchThread, so the next post starts a new one under the class lock.
 */
package com.alipay.mobile.uepbiz;

import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.alibaba.fastjson.JSON;
import com.alipay.mobile.common.logging.api.LoggerFactory;
import com.alipay.mobile.framework.MpaasClassInfo;
import com.alipay.mobile.uep.UEP;
import com.alipay.mobile.uep.event.UEPBehavior;
import com.alipay.mobile.uep.event.UEPEvent;
import com.alipay.mobile.uep.event.UEPPageEvent;
import com.alipay.mobile.uep.event.UEPSPMEvent;
import com.alipay.mobile.uep.utils.UEPUtils;
import com.alipay.mobile.uepbiz.framework.EnvironmentImpl;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

@MpaasClassInfo(
        ExportJarName = "unknown",
        Level = "base-component",
        Product = ":android-phone-wallet-uep"
)
public class UEPEventHub {
    /**
     * Seconds the dispatch thread waits on an empty queue before it considers exiting.
     */
    private final long idleTimeoutSeconds = 30L;
    /**
     * Timestamp of the first event seen while in the background with no visible page; 0 means the
     * hub treats the app as foreground.
     */
    private volatile long bgStartTime = 0L;
    /**
     * Set only by page events whose combine type is not manual, and read by post when it decides
     * on background state.
     */
    private boolean pageVisible = false;
    /**
     * Volatile so the unlocked null check in post sees a thread started or cleared by another
     * thread.
     */
    private volatile DispatchThread dispatchThread;
    /**
     * Fixed capacity of 2048 events; offer fails instead of blocking when it is full.
     */
    private BlockingQueue<UEPEvent> eventQueue = new ArrayBlockingQueue<>(2048);

    public UEPEventHub() {
    }

    /**
     * Null events are ignored. When the environment is null, the visibility and background
     * filtering is skipped and the event is still queued.
     */
    public final void post(UEPEvent event) {
        if (event != null) {
            EnvironmentImpl environment = (EnvironmentImpl)UEP.getEnvironment();
            if (environment != null) {
                UEPPageEvent pageEvent;
                if (event instanceof UEPPageEvent) {
                    pageEvent = (UEPPageEvent)event;
                    if (pageEvent.getCombineType() != UEPBehavior.CombineType.CombineTypeManual) {
                        if (pageEvent.getPageState() == UEPPageEvent.PageState.PageStateAppear) {
                            this.pageVisible = true;
                        } else if (pageEvent.getPageState() == UEPPageEvent.PageState.PageStateDisAppear) {
                            this.pageVisible = false;
                        }
                    }
                }

                // A visible page counts as foreground even when the environment reports background
                // running, so bgStartTime resets to 0.
                if (this.bgStartTime != 0L && (!environment.isBackgroundRunning() || this.pageVisible)) {
                    LoggerFactory.getTraceLogger().debug("UEPEventHub", "ForegroundRunning");
                    this.bgStartTime = 0L;
                } else if (this.bgStartTime == 0L && environment.isBackgroundRunning() && !this.pageVisible) {
                    LoggerFactory.getTraceLogger().debug("UEPEventHub", "BackgroundRunning");
                    // The background period is timed from this event's own timestamp, not from the
                    // wall clock.
                    this.bgStartTime = event.getTimestamp();
                }

                // drop behavior events arriving more than 5s after going to background
                long backgroundIgnoreTime;
                // Only behavior events are filtered. Example: background starts at t=1000; a
                // behavior event at 5500 is kept (4500 ms) and one at 7000 is dropped (6000 ms).
                if (this.bgStartTime > 0L && event instanceof UEPBehavior) {
                    backgroundIgnoreTime = TimeUnit.SECONDS.toMillis(5L);
                    if (backgroundIgnoreTime > 0L && event.getTimestamp() - this.bgStartTime > backgroundIgnoreTime) {
                        LoggerFactory.getTraceLogger().debug("UEPEventHub", "skipUEPEvent:" + event);
                        return;
                    }
                }
            }

            try {
                if (this.eventQueue.offer(event)) {
                    if (this.dispatchThread == null) {
                        synchronized(UEPEventHub.class) {
                            // A thread object is built on each entry to the lock, but it is
                            // started only when no dispatcher was set meanwhile.
                            DispatchThread thread = new DispatchThread();
                            if (this.dispatchThread == null) {
                                this.dispatchThread = thread;
                                this.dispatchThread.start();
                                LoggerFactory.getTraceLogger().info("UEPEventHub", "start");
                            }
                        }
                    }
                } else {
                    // On overflow the whole backlog is discarded after reporting the thread state
                    // and queue size, so the queue can refill at once.
                    UEPUtils.mtBizReport("post_queue_full", "", new Exception(this.dispatchThread.getState() + "," + this.eventQueue.size() + ",StackTrace:" + UEPUtils.getThreadStackTrace(this.dispatchThread)));
                    this.eventQueue.clear();
                }
            } catch (Throwable t) {
                // Any failure while posting also discards all pending events.
                this.eventQueue.clear();
                UEPUtils.mtBizReport("send_event_fail", t);
            }
        }
    }

    /**
     * Logs the event as JSON and passes it to the environment; failures are reported instead of
     * thrown, so a bad event does not end the dispatch loop.
     */
    public static void dispatchEvent(UEPEvent event) {
        try {
            String tag = "handleUEPEvent:";
            if (event instanceof UEPSPMEvent) {
                tag = "handleSPMEvent:";
            }

            LoggerFactory.getTraceLogger().info("UEPEventHub", tag + event.getClass().getSimpleName() + JSON.toJSONString(event));
            EnvironmentImpl environment = (EnvironmentImpl)UEP.getEnvironment();
            if (environment != null) {
                environment.handleEvent(event);
            }
        } catch (Throwable t) {
            UEPUtils.mtBizReport("hand_event_fail", t);
        }

    }

    @MpaasClassInfo(
            ExportJarName = "unknown",
            Level = "base-component",
            Product = ":android-phone-wallet-uep"
    )
    final class DispatchThread extends Thread {
        /**
         * The thread takes its name from the hub, so it can be found in traces and in the
         * queue-full report.
         */
        public DispatchThread() {
            this.setName("UEPEventHub");
        }

        @Override
        public final void run() {
            try {
                // exits once the queue stays empty for the idle timeout
                while (true) {
                    UEPEvent event = UEPEventHub.this.eventQueue.poll(UEPEventHub.this.idleTimeoutSeconds, TimeUnit.SECONDS);
                    if (event == null) {
                        // The field is cleared before the queue is checked again under the
                        // posters' lock, so an event offered after the poll timed out either is
                        // seen here or makes its poster start a new thread.
                        synchronized (UEPEventHub.class) {
                            UEPEventHub.this.dispatchThread = null;
                            if (UEPEventHub.this.eventQueue.isEmpty()) {
                                return;
                            }
                            UEPEventHub.this.dispatchThread = this;
                        }
                        continue;
                    }

                    // Events are handled in place only in the main process; other processes send
                    // them across processes.
                    if (LoggerFactory.getProcessInfo().isMainProcess()) {
                        UEPEventHub.dispatchEvent(event);
                    } else {
                        // forward to the main process service
                        Message msg = Message.obtain();
                        Bundle bundle = new Bundle();
                        // The key must match the one UEPService reads in its handler.
                        bundle.putParcelable("EVENT_DATA", event);
                        msg.setData(bundle);
                        // This call may block while it binds the service; a null messenger means
                        // the event is dropped without a further report.
                        Messenger messenger = UEPService.requireRemoteMessenger();
                        if (messenger != null) {
                            try {
                                messenger.send(msg);
                            } catch (RemoteException remoteException) {
                                // A RemoteException counts as a broken cached binding, so the same
                                // message is sent once more over a fresh connection.
                                messenger = UEPService.retryRemoteMessenger();
                                if (messenger != null) {
                                    try {
                                        messenger.send(msg);
                                    } catch (Throwable retryError) {
                                        // Only the first exception's class name is reported, not
                                        // the retry's error.
                                        UEPUtils.mtBizReport("retry_event_fail", remoteException.getClass().getSimpleName(), null);
                                    }
                                }
                            } catch (Throwable t) {
                                UEPUtils.mtBizReport("remote_event_fail", t);
                            }
                        }
                    }
                }

            } catch (Throwable t) {
                // Any error ends the loop and the thread; the next post starts a new one.
                LoggerFactory.getTraceLogger().warn("UEPEventHub", t);
            } finally {
                LoggerFactory.getTraceLogger().info("UEPEventHub", "finish");
                // Clearing the field lets the next post start a fresh thread. A thread a poster has
                // already started in its place is kept.
                if (UEPEventHub.this.dispatchThread == this) {
                    UEPEventHub.this.dispatchThread = null;
                }
            }
        }
    }
}
