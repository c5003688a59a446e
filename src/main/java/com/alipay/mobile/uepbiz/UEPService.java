/*
 * Bridges events from secondary processes into the process that hosts this service.
 * requireRemoteMessenger binds to the service, caches the resulting Messenger in a static field
 * and blocks the caller for up to ten seconds while it waits for the connection callback. On the
 * service side, onBind gives each client a Messenger whose handler, on the main looper, unpacks
 * the parcelled event and injects it into the environment. Connection loss, binder death and
 * retries clear the cache, so the next call binds again.
 */
package com.alipay.mobile.uepbiz;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import com.alipay.mobile.common.logging.api.LoggerFactory;
import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.alipay.mobile.framework.MpaasClassInfo;
import com.alipay.mobile.uep.UEP;
import com.alipay.mobile.uep.event.UEPEvent;
import com.alipay.mobile.uep.utils.UEPUtils;

import java.util.concurrent.TimeUnit;

@MpaasClassInfo(
        ExportJarName = "unknown",
        Level = "base-component",
        Product = ":android-phone-wallet-uep"
)
public class UEPService extends Service {
    /**
     * Cached client-side Messenger; null means the next require call must bind again.
     */
    private static volatile Messenger remoteMessenger = null;
    /**
     * True while a bind started by this process is pending, so concurrent callers wait instead of
     * binding twice.
     */
    private static volatile boolean connecting = false;
    /**
     * Allows retries while it is at most 5, six in total per process, and it is never reset.
     */
    private static volatile int retryCount = 0;
    /**
     * The last ServiceConnection passed to bindService, kept so it can be unbound before the next
     * bind.
     */
    private static ServiceConnection connection = null;

    public UEPService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        LoggerFactory.getTraceLogger().debug("UEPService", "onBind");
        // Messages are handled on the main looper, so events reach the environment one at a time
        // on the main thread.
        Handler localHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public final void handleMessage(Message msg) {
                try {
                    Bundle data = msg.getData();
                    if (data != null) {
                        // The bundle needs the app class loader to recreate the parcelled UEPEvent
                        // subclass.
                        data.setClassLoader(this.getClass().getClassLoader());
                        UEPEvent event = data.getParcelable("EVENT_DATA");
                        UEP.getEnvironment().injectEvent(event);
                    }
                } catch (Throwable t) {
                    UEPUtils.mtBizReport("hand_event_fail", t);
                }

            }
        };
        Messenger messenger = new Messenger(localHandler);
        return messenger.getBinder();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_NOT_STICKY: the system does not recreate the service after killing it.
        return START_NOT_STICKY;
    }

    @Override
    public void onCreate() {
        LoggerFactory.getTraceLogger().debug("UEPService", "onCreate");
    }

    @Override
    public void onDestroy() {
        LoggerFactory.getTraceLogger().debug("UEPService", "onDestroy");
    }

    /**
     * Drops the cached messenger and binds again; after the retry budget is used up it returns
     * null without trying.
     */
    public static Messenger retryRemoteMessenger() {
        Messenger messenger = null;
        if (retryCount <= 5) {
            retryCount++;
            remoteMessenger = null;
            messenger = requireRemoteMessenger();
        }

        return messenger;
    }

    /**
     * The blocking wait relies on ServiceConnection callbacks, which arrive on the main thread, so
     * callers such as the dispatch thread run it elsewhere.
     */
    public static Messenger requireRemoteMessenger() {
        Messenger messenger = null;
        if (remoteMessenger != null) {
            messenger = remoteMessenger;
        } else {
            // A fresh lock per call: only the callbacks of the connection made in this call notify
            // it.
            final Object lock = new Object();
            long startTime = System.currentTimeMillis();
            LoggerFactory.getTraceLogger().debug("UEPService", "start requireRemoteMessenger, isConnecting=" + connecting);
            if (!connecting) {
                connecting = true;
                Context context = LauncherApplicationAgent.getInstance().getApplicationContext();
                Intent intent = new Intent(context, UEPService.class);
                ServiceConnection conn = new ServiceConnection() {
                    @Override
                    public final void onServiceConnected(ComponentName name, IBinder service) {
                        LoggerFactory.getTraceLogger().debug("UEPService", "onServiceConnected");
                        UEPService.remoteMessenger = new Messenger(service);

                        try {
                            service.linkToDeath(new IBinder.DeathRecipient() {
                                @Override
                                public final void binderDied() {
                                    LoggerFactory.getTraceLogger().debug("UEPService", "binderDied");
                                    // On binder death the cache is cleared, so the next require
                                    // call binds again.
                                    service.unlinkToDeath(this, 0);
                                    UEPService.remoteMessenger = null;
                                    UEPService.connecting = false;
                                }
                            }, 0);
                        } catch (Throwable t) {
                            UEPUtils.mtBizReport("link_death_fail", t);
                        }

                        // Cleared before notifying, so a woken caller sees the connecting state
                        // already ended.
                        UEPService.connecting = false;
                        synchronized(lock) {
                            lock.notifyAll();
                        }
                    }

                    @Override
                    public final void onServiceDisconnected(ComponentName name) {
                        LoggerFactory.getTraceLogger().debug("UEPService", "onServiceDisconnected");
                        UEPService.remoteMessenger = null;
                        UEPService.connecting = false;
                        synchronized(lock) {
                            lock.notifyAll();
                        }
                    }
                };
                // The previous binding is released before a new one is made.
                if (connection != null) {
                    context.unbindService(connection);
                }
                connection = conn;
                // BIND_AUTO_CREATE creates the service if it is not running.
                context.bindService(intent, conn, Context.BIND_AUTO_CREATE);
            }

            // wait up to 10s for the connection callback
            // Checked under the lock, so a connection that arrives before the wait is not missed.
            synchronized(lock) {
                if (remoteMessenger == null) {
                    try {
                        long timeout = TimeUnit.SECONDS.toMillis(10L);
                        lock.wait(timeout);
                    } catch (InterruptedException e) {
                        LoggerFactory.getTraceLogger().error("UEPService", e);
                    }
                }
            }

            // Reset even after a timeout, so a later call may start a new bind.
            connecting = false;
            LoggerFactory.getTraceLogger().debug("UEPService", "end requireRemoteMessenger, cost=" + (System.currentTimeMillis() - startTime) + ", success=" + (remoteMessenger != null));
            if (remoteMessenger == null) {
                UEPUtils.mtBizReport("connect_timeout", null, null);
            }

            messenger = remoteMessenger;
        }

        return messenger;
    }
}
