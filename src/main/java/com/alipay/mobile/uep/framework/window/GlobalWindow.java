/*
 * Singleton window: the private constructor leaves INSTANCE as the only object, so get returns the
 * same window on every call and identity comparison suffices.
 */
package com.alipay.mobile.uep.framework.window;

import com.alipay.mobile.framework.MpaasClassInfo;

/**
 * The one window that holds every element.
 */
@MpaasClassInfo(ExportJarName = "unknown", Level = "base-component", Product = ":android-phone-wallet-uep")
public class GlobalWindow extends Window {
    private static final GlobalWindow INSTANCE = new GlobalWindow();

    private GlobalWindow() {
    }

    public static GlobalWindow get() {
        return INSTANCE;
    }
}
