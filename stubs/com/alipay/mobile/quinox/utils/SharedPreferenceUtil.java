// Stand-in for the host's SharedPreferences helper (outside code that no registry serves): gives a context's default SharedPreferences.
package com.alipay.mobile.quinox.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferenceUtil {
    private static final SharedPreferenceUtil INSTANCE = new SharedPreferenceUtil();

    public static SharedPreferenceUtil getInstance() {
        return INSTANCE;
    }

    /** The same file as PreferenceManager.getDefaultSharedPreferences(context); null without a context. */
    public SharedPreferences getDefaultSharedPreference(Context context) {
        return context == null ? null
                : context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }
}
