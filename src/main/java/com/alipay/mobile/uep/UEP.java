/*
 * Holds the process-wide tracking component: one config, one environment and one data center, each
 * created by reflection from a fixed class name, plus flags read from default shared preferences.
 * Every public flag and object getter first calls initIfNeed, which takes the Application from the
 * log context and runs init while nothing is initialized, so the first such call on any thread may
 * do the whole setup. init builds missing objects under the class lock in the order config,
 * environment (initialized with the Application), data center. It sets initialized only after all
 * three exist. A failure is reported and leaves initialized false, so a later getter retries and
 * reuses the objects already built.
 */
package com.alipay.mobile.uep;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.alipay.mobile.common.logging.api.LoggerFactory;
import com.alipay.mobile.common.logging.util.LoggingUtil;
import com.alipay.mobile.framework.MpaasClassInfo;
import com.alipay.mobile.quinox.utils.SharedPreferenceUtil;
import com.alipay.mobile.uep.config.UEPConfig;
import com.alipay.mobile.uep.framework.UEPEnvironment;
import com.alipay.mobile.uep.utils.UEPUtils;

/**
 * 全链路自动化埋点组件服务
 */
@MpaasClassInfo(ExportJarName = "unknown", Level = "base-component", Product = ":android-phone-wallet-uep")
public class UEP {

    /**
     * Volatile so values set inside init are seen by threads that call the getters without taking
     * the lock.
     */
    private static volatile UEPEnvironment environment;
    private static volatile UEPConfig config;
    private static volatile UEPDataCenter dataCenter;
    private static volatile boolean debuggable = false;
    private static volatile boolean autoTrackerEnable = false;
    /**
     * Starts true but is overwritten whenever preferences load, where a missing key means false.
     */
    private static volatile boolean combineMode = true;
    /**
     * Stays false when the tracker is disabled or preferences can't be loaded, so each getter call
     * then runs init again.
     */
    private static volatile boolean initialized = false;
    private static volatile boolean initPending = false;

    /**
     * 初始化组件服务
     *
     * @param application Application实例
     */
    public static void init(Application application) {
        log("UEP.init", "[try] beg @" + System.currentTimeMillis());
        // Logs the caller's stack on every attempt, including ones that end up doing nothing.
        for (StackTraceElement ele : new Throwable().getStackTrace()) {
            log("UEP.init","[try] beg @   " + ele);
        }
        // Checked without the lock, so two threads may both enter. The null checks inside the lock
        // keep each object from being created twice.
        if (!initialized) {
            log("UEP.init","[try] exe @" + System.currentTimeMillis());
            SharedPreferences sp = SharedPreferenceUtil.getInstance().getDefaultSharedPreference(application);
            if (sp != null) {
                debuggable = LoggingUtil.isDebuggable(application);
                // An absent key counts as enabled, and the comparison ignores case.
                autoTrackerEnable = "yes".equalsIgnoreCase(sp.getString("autotracker_v2_enable", "yes"));
                LoggerFactory.getTraceLogger().debug("UEP", "UEPEnable:" + autoTrackerEnable);
                combineMode = "yes".equalsIgnoreCase(sp.getString("uep_combine_mode", "no"));
                LoggerFactory.getTraceLogger().debug("UEP", "UEPCombineMode:" + combineMode);
            }
            if (autoTrackerEnable) {
                try {
                    log("UEP.init","[synchronized] try @" + System.currentTimeMillis());
                    synchronized (UEP.class) {
                        log("UEP.init","[synchronized] beg @" + System.currentTimeMillis());
                        UEP.initPending = true; // 正在初始化
                        // Each object is created only if still null, so a retry after a failure
                        // keeps those built earlier.
                        if(config == null) {
                            log("UEP.init","[UEPConfig.newInstance] beg @" + System.currentTimeMillis());
                            // A missing class or a failed cast throws into the catch below,
                            // leaving initialized false.
                            config = (UEPConfig)Class.forName("com.alipay.mobile.uepconfig.UEPConfigImpl").newInstance();
                            log("UEP.init","[UEPConfig.newInstance] end @" + System.currentTimeMillis());
                        }
                        if(environment == null) {
                            log("UEP.init","[UEPEnvironment.newInstance] beg @" + System.currentTimeMillis());
                            UEPEnvironment created = (UEPEnvironment)Class.forName("com.alipay.mobile.uepbiz.framework.EnvironmentImpl").newInstance();
                            log("UEP.init","[UEPEnvironment.newInstance] end @" + System.currentTimeMillis());
                            log("UEP.init","[UEPEnvironment.init] beg @" + System.currentTimeMillis());
                            // Runs right after the environment is created, before the data center
                            // exists. The environment is kept only once init succeeds.
                            created.init(application);
                            environment = created;
                            log("UEP.init","[UEPEnvironment.init] end @" + System.currentTimeMillis());
                        }
                        if(dataCenter == null) {
                            log("UEP.init","[UEPDataCenter.newInstance] beg @" + System.currentTimeMillis());
                            dataCenter = (UEPDataCenter)Class.forName("com.alipay.mobile.datacenter.UEPDataCenterImpl").newInstance();
                            log("UEP.init","[UEPDataCenter.newInstance] end @" + System.currentTimeMillis());
                        }
                        // Reached only when all three objects exist.
                        UEP.initPending = false; // 初始化结束
                        UEP.initialized = true;  // 已经初始化完毕
                        log("UEP.init","[synchronized] end @" + System.currentTimeMillis());
                    }
                } catch (Throwable t) {
                    log("UEP.init","[exception] XXX @" + System.currentTimeMillis());
                    log("UEP.init","[exception] XXX =" + t);
                    for (StackTraceElement ele : t.getStackTrace()) {
                        log("UEP.init", "[exception] elm =" + ele);
                    }
                    // The failure is reported and pending is cleared. initialized stays false, so
                    // the next getter call retries.
                    UEPUtils.mtBizReport("init_uep_fail", t);
                    UEP.initPending = false;
                }
                log("UEP.init","[try] end @" + System.currentTimeMillis());
            }
        }
    }

    public static void initIfNeed() {
        if (!initialized) {
            Context context = LoggerFactory.getLogContext().getApplicationContext();
            // Does nothing unless the log context's application context is an Application. In that
            // case getters return whatever is already set, possibly null.
            if (context != null && context instanceof Application) {
                long begTime = System.currentTimeMillis();
                UEP.init((Application) context);
                long differTime = System.currentTimeMillis() - begTime;
                // The RuntimeException is only logged, to record the caller's stack and the time
                // init took here.
                LoggerFactory.getTraceLogger().warn("UEP", new RuntimeException("initIfNeed, just print stack, cost=" + differTime));
            }
        }
    }

    /**
     * True only while a call is inside the locked part of init, and reset on failure.
     */
    public static boolean isInitPending() {
        return UEP.initPending;
    }

    /**
     * 是否启用全链路自动化埋点服务
     */
    public static boolean isEnable() {
        initIfNeed();
        return autoTrackerEnable;
    }

    /**
     * 调试模式，打印日志;
     */
    public static boolean isDebuggable() {
        initIfNeed();
        return debuggable;
    }

    /**
     * 是否合并模式
     */
    public static boolean isCombineMode() {
        initIfNeed();
        return combineMode;
    }

    public static UEPEnvironment getEnvironment() {
        initIfNeed();
        return environment;
    }

    public static UEPDataCenter getDataCenter() {
        initIfNeed();
        return dataCenter;
    }

    /**
     * May return null when init was skipped or failed before the config was created.
     */
    public static UEPConfig getConfig() {
        initIfNeed();
        return config;
    }

    @SuppressWarnings("ALL")
    private static void log(String func, String info) {
        // Every init trace goes out at error level under one fixed tag, prefixed with the step
        // name.
        LoggerFactory.getTraceLogger().error("X331", "[" + func + "] " + info);
    }
}
