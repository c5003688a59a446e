// Stand-in for the host's launcher agent (outside code that no registry serves): gives the current Application and the one MicroApplicationContext.
package com.alipay.mobile.framework;

import android.content.Context;

import com.alipay.mobile.quinox.utils.ContextHolder;

public class LauncherApplicationAgent {
    private static final LauncherApplicationAgent INSTANCE = new LauncherApplicationAgent();

    private final MicroApplicationContext microApplicationContext = new MicroApplicationContext();

    public static LauncherApplicationAgent getInstance() {
        return INSTANCE;
    }

    public MicroApplicationContext getMicroApplicationContext() {
        return microApplicationContext;
    }

    public Context getApplicationContext() {
        return ContextHolder.getContext();
    }
}
