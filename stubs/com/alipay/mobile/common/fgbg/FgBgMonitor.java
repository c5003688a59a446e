// Stand-in for the host's foreground/background monitor (outside code that no registry serves): keeps the app state and listeners; the host moves the app and the listeners hear of each change.
package com.alipay.mobile.common.fgbg;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class FgBgMonitor {
    private static final FgBgMonitor INSTANCE = new FgBgMonitor();

    private final List<FgBgListener> listeners = new CopyOnWriteArrayList<>();
    private volatile boolean inBackground;

    public static FgBgMonitor getInstance(Context context) {
        return INSTANCE;
    }

    public boolean isInBackground() {
        return inBackground;
    }

    public void registerFgBgListener(FgBgListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    /** Host side: moves the app to the background; listeners are called if the state changed. */
    public void moveToBackground() {
        if (!inBackground) {
            inBackground = true;
            for (FgBgListener listener : listeners) {
                listener.onMoveToBackground(new ProcessInfo());
            }
        }
    }

    /** Host side: moves the app to the foreground; listeners are called if the state changed. */
    public void moveToForeground() {
        if (inBackground) {
            inBackground = false;
            for (FgBgListener listener : listeners) {
                listener.onMoveToForeground(new ProcessInfo());
            }
        }
    }

    public interface FgBgListener {
        void onMoveToBackground(ProcessInfo processInfo);

        void onMoveToForeground(ProcessInfo processInfo);
    }

    /** The process that moved. */
    public static class ProcessInfo {
    }
}
