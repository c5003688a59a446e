/*
 * Execution advice that watches two app-launch methods of the application context and emits one
 * event per call, before the advised method runs. The launching side produces a start-app event
 * and the responding side produces an app-route event. The advised method is recognised only by
 * its exact signature string. Its arguments are read by position from params.
 */
package com.alipay.mobile.uepbiz.advice;

import android.os.Bundle;
import android.util.Pair;

import com.alipay.mobile.aspect.ExecutionAdvice;
import com.alipay.mobile.common.logging.api.LoggerFactory;
import com.alipay.mobile.framework.MpaasClassInfo;
import com.alipay.mobile.uep.event.UEPAppRouteEvent;
import com.alipay.mobile.uep.event.UEPStartAppEvent;
import com.alipay.mobile.uep.utils.UEPUtils;

@MpaasClassInfo(ExportJarName = "unknown", Level = "base-component", Product = ":android-phone-wallet-uep")
public class AppRouteAdvice extends ExecutionAdvice {


    @Override
    public Pair<Boolean, Object> onExecutionAround(String advice, Object object, Object[] params) {
        return null;
    }

    @Override
    public void onExecutionBefore(String advice, Object object, Object[] params) {
        try {
            // This is an exact string match, so a signature that differs in any character emits
            // nothing.
            if ("void com.alipay.mobile.core.impl.MicroApplicationContextImpl.startApp(String, String, Bundle)".equals(advice)) {
                //启动端
                if (null != params && params.length >= 3) {
                    String sourceId = (String) params[0];
                    String appId = (String) params[1];
                    Bundle startParams = (Bundle) params[2];
                    // For startApp the scene bundle is read from index 4, so a call with params of
                    // length 3 or 4 leaves sceneParams null.
                    Bundle sceneParams = params.length >= 5 ? (Bundle) params[4] : null;
                    new UEPStartAppEvent.Builder(System.currentTimeMillis())
                            .sourceId(sourceId)
                            .appId(appId)
                            .startParams(startParams == null ? null : UEPUtils.bundleToMap(startParams))
                            .sceneParams(sceneParams == null ? null : UEPUtils.bundleToMap(sceneParams))
                            .emit();
                }

            } else if ("void com.alipay.mobile.core.impl.MicroApplicationContextImpl.doStartApp(String, String, Bundle)".equals(advice)) {
                //响应端
                if (null != params && params.length >= 3) {
                    String sourceId = (String) params[0];
                    String appId = (String) params[1];
                    Bundle startParams = (Bundle) params[2];
                    // For doStartApp the scene bundle sits at index 3, one slot earlier than for
                    // startApp.
                    Bundle sceneParams = params.length >= 4 ? (Bundle) params[3] : null;
                    new UEPAppRouteEvent.Builder(System.currentTimeMillis())
                            .sourceId(sourceId)
                            .appId(appId)
                            .startParams(startParams == null ? null : UEPUtils.bundleToMap(startParams))
                            .sceneParams(sceneParams == null ? null : UEPUtils.bundleToMap(sceneParams))
                            .emit();
                }
            }

        } catch (Throwable t) {
            // A mismatched argument type raises ClassCastException. Catching Throwable logs it
            // here instead of letting it escape into the advised launch call.
            LoggerFactory.getTraceLogger().error("AppRouteAdvice", t);
        }
    }

    @Override
    public void onExecutionAfter(String advice, Object object, Object[] params) {


    }
}
