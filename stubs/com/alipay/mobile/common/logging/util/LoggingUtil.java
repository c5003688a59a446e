// Stand-in for the host's logging utilities (outside code that no registry serves): tells whether the app is debuggable from its ApplicationInfo flags.
package com.alipay.mobile.common.logging.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;

public class LoggingUtil {
    public static boolean isDebuggable(Context context) {
        return context != null && context.getApplicationInfo() != null
                && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
