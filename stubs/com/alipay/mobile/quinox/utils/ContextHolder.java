// Stand-in for the host's context holder (outside code that no registry serves): answers the current Application, found through ActivityThread.currentApplication().
package com.alipay.mobile.quinox.utils;

import android.content.Context;

import java.lang.reflect.Method;

public class ContextHolder {
    private static Method currentApplication;

    public static Context getContext() {
        try {
            if (currentApplication == null) {
                currentApplication = Class.forName("android.app.ActivityThread").getMethod("currentApplication");
            }
            return (Context) currentApplication.invoke(null);
        } catch (Throwable t) {
            return null;
        }
    }
}
