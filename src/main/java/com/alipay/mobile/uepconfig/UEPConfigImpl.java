/*
 * Central UEP configuration that joins three stores: typed Value objects fetched by key, compute
 * and torch settings loaded together, and a delegated bool config. For a typed value, the key
 * comes from the @Key annotation on the class. Keys in getSyncConfigKeys are read from default
 * SharedPreferences; all others come from ConfigService, optionally through its AB call. Both
 * paths parse with fastjson and cache the result. Compute and torch settings load on their first
 * query. onConfigChange routes the four compute and torch keys to their holders and reparses typed
 * values whose class was recorded.
 */
package com.alipay.mobile.uepconfig;

import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;
import com.alipay.mobile.base.config.ConfigService;
import com.alipay.mobile.common.logging.api.LoggerFactory;
import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.alipay.mobile.framework.MicroApplicationContext;
import com.alipay.mobile.framework.MpaasClassInfo;
import com.alipay.mobile.quinox.utils.SharedPreferenceUtil;
import com.alipay.mobile.uep.config.UEPBoolConfig;
import com.alipay.mobile.uep.config.UEPComputeConfig;
import com.alipay.mobile.uep.config.UEPConfig;
import com.alipay.mobile.uep.config.UEPTorchConfig;
import com.alipay.mobile.uep.utils.UEPUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

@MpaasClassInfo(ExportJarName = "unknown", Level = "base-component", Product = ":android-phone-wallet-uep")
public class UEPConfigImpl implements ConfigService.ConfigChangeListener, UEPConfig {

    /**
     * Only keys parsed from ConfigService are recorded here. SharedPreferences keys never appear,
     * so they are not refreshed by onConfigChange or listed by getKeys.
     */
    protected Map<String, Class<? extends UEPConfig.Value>> configTypeCache = new ConcurrentHashMap<>();
    /**
     * Shared by both read paths. Once a key is cached, it is returned without reading its source
     * again.
     */
    protected Map<String, UEPConfig.Value> configValueCache = new ConcurrentHashMap<>();

    private UEPComputeConfigImpl computeConfig = new UEPComputeConfigImpl();
    private UEPTorchConfigImpl torchConfig = new UEPTorchConfigImpl();
    private UEPBoolConfig boolConfig = new UEPBoolConfigImpl();

    /**
     * Becomes true only when loadConfig runs to its end. The early returns skip the assignment, so
     * a missing context or service is retried on the next query.
     */
    private boolean configLoaded;

    @Override
    public List<String> getSyncConfigKeys() {
        // A new list is built on each call, and get uses it for a contains check.
        return Arrays.asList("disable_auto_track",
                "uep_combine_mode",
                "uep_track_config",
                "uep_dataset_list");
    }

    @Override
    public <T extends Value> T get(Class<T> configClass) {
        Key keyAnnotation = configClass.getAnnotation(Key.class);
        T ret = null;
        if (keyAnnotation != null) {
            ret = get(keyAnnotation.value(), configClass, keyAnnotation.abTest());
            // A null result covers no value, a parse failure or an unreachable service. The no-arg
            // instance returned then is not cached, so the next call reads the source again. A
            // class without @Key yields null.
            if (ret == null) {
                try {
                    ret = configClass.newInstance();
                } catch (Throwable t) {
                    UEPUtils.mtBizReport("config_default_fail", keyAnnotation.value(), t);
                }
            }
        }
        return ret;
    }

    public <T extends Value> T get(String key, Class<T> configClass, boolean abTest) {
        T ret = null;
        Value cachedValue = configValueCache.get(key);
        if (cachedValue == null) {
            if (getSyncConfigKeys().contains(key)) {
                // read from SharedPreferences
                SharedPreferences preferences = SharedPreferenceUtil.getInstance().
                        getDefaultSharedPreference(LoggerFactory.getLogContext().getApplicationContext());
                if (preferences != null) {
                    // A missing preference reads as "{}", which parses to an object with default
                    // fields. That object is cached, so later preference changes are not seen
                    // here.
                    String value = preferences.getString(key, "{}");
                    if (value != null) {
                        try {
                            ret = JSON.parseObject(value, configClass);
                            configValueCache.put(key, ret);
                        } catch (Throwable t) {
                            UEPUtils.mtBizReport("config_parse_fail", key, new RuntimeException(value, t));
                        }
                    }
                }
            } else {
                // query from ConfigService
                MicroApplicationContext microApplicationContext = LauncherApplicationAgent.getInstance().getMicroApplicationContext();
                ConfigService configService;
                if (microApplicationContext == null) {
                    LoggerFactory.getTraceLogger().debug("UEPConfig", "microContext is null");
                } else {
                    configService = (ConfigService) microApplicationContext.findServiceByInterface(ConfigService.class.getName());
                    if (configService == null) {
                        LoggerFactory.getTraceLogger().debug("UEPConfig", "configService is null");
                    } else {
                        String value = null;
                        try {
                            if (abTest) {
                                // Uses the AB variant with a fixed second argument when the
                                // annotation asks for it.
                                value = configService.getConfigForAB(key, "a14.b62");
                            } else {
                                value = configService.getConfig(key);
                            }
                        } catch (Throwable t) {
                            LoggerFactory.getTraceLogger().warn("UEPConfig", t);
                        }
                        // A null value is not cached, so the next call queries the service again.
                        if (value != null) {
                            try {
                                ret = JSON.parseObject(value, configClass);
                                configValueCache.put(key, ret);
                                configTypeCache.put(key, configClass);
                                configService.addConfigChangeListener(this);
                                LoggerFactory.getTraceLogger().debug("UEPConfig", "key=" + key + ",abTest=" + abTest);
                            } catch (Throwable t) {
                                UEPUtils.mtBizReport("config_parse_fail", key, t);
                            }
                        }
                    }
                }
            }

        } else {
            // The cached object is returned whatever class was asked for, so callers must use one
            // class per key.
            ret = (T) cachedValue;
        }
        return ret;
    }

    @Override
    public UEPComputeConfig queryComputeConfig() {
        if (!configLoaded) {
            loadConfig();
        }
        return computeConfig;
    }

    @Override
    public UEPTorchConfig queryTorchConfig() {
        if (!configLoaded) {
            loadConfig();
        }
        return torchConfig;
    }

    @Override
    public UEPBoolConfig queryBoolConfig() {
        // Not gated by configLoaded; the bool config loads each key lazily on its own.
        return boolConfig;
    }

    @Override
    public boolean queryBoolConfig(String key, boolean defaultValue) {
        return boolConfig.queryBoolConfig(key, defaultValue);
    }

    @Override
    public boolean queryBoolConfig(String key, boolean defaultValue, boolean observeChange) {
        return boolConfig.queryBoolConfig(key, defaultValue, observeChange);
    }

    private void loadConfig() {
        LoggerFactory.getTraceLogger().debug("UEPConfig", "loadConfig");
        try {
            MicroApplicationContext microApplicationContext = LauncherApplicationAgent.getInstance().getMicroApplicationContext();
            if (microApplicationContext == null) {
                LoggerFactory.getTraceLogger().debug("UEPConfig", "microContext is null");
                return;
            }
            ConfigService configService = (ConfigService) microApplicationContext.findServiceByInterface(ConfigService.class.getName());
            if (configService == null) {
                LoggerFactory.getTraceLogger().debug("UEPConfig", "configService is null");
                return;
            }

            String uepComputeConfig = configService.getConfig("uep_compute_config");
            // Each key is read independently. A missing key leaves that holder with its current
            // settings.
            if (computeConfig != null && uepComputeConfig != null) {
                computeConfig.loadConfig(uepComputeConfig);
            }

            String uepIpvPageConfig = configService.getConfig("uep_ipv_page_config");
            if (torchConfig != null && uepIpvPageConfig != null) {
                // The service is passed on so the torch config can fetch the extra keys named
                // inside this value.
                torchConfig.loadIpvConfig(uepIpvPageConfig, configService);
            }

            String ipvAppIdBlackList = configService.getConfig("ipv_appid_black_list");
            if (torchConfig != null && ipvAppIdBlackList != null) {
                torchConfig.loadAppIdBlacklist(ipvAppIdBlackList);
            }

            String gpathStep = configService.getConfig("torch_gpath_step");
            if (torchConfig != null && gpathStep != null) {
                torchConfig.setGPathStep(gpathStep);
            }

            // Registered after all four reads, so later changes to these keys arrive through
            // onConfigChange.
            configService.addConfigChangeListener(this);
        } catch (Exception e) {
            LoggerFactory.getTraceLogger().error("UEPConfig", "loadConfig error", e);
        }

        // Also reached after a caught exception, so a failed read is not retried.
        configLoaded = true;
    }

    @Override
    public List<String> getKeys() {
        // Typed keys recorded so far, plus the four fixed compute and torch keys.
        List<String> keys = new ArrayList<String>(configTypeCache.keySet());
        keys.add("uep_compute_config");
        keys.add("uep_ipv_page_config");
        keys.add("ipv_appid_black_list");
        keys.add("torch_gpath_step");
        return keys;
    }

    @Override
    public void onConfigChange(String key, String value) {
        LoggerFactory.getTraceLogger().debug("UEPConfig", "onConfigChange, " + key + "=" + value);
        // A null value is ignored, so the holders and caches keep their last state.
        if (value != null) {
            switch (key) {
                case "uep_compute_config":
                    if (computeConfig != null) {
                        computeConfig.loadConfig(value);
                    }
                    break;
                case "uep_ipv_page_config":
                    ConfigService configService = null;
                    if (torchConfig != null) {
                        MicroApplicationContext microApplicationContext = LauncherApplicationAgent.getInstance().getMicroApplicationContext();
                        // If the context is null, the change is dropped. A null service only makes
                        // loadIpvConfig skip the extra keys.
                        if (microApplicationContext != null) {
                            configService = (ConfigService) microApplicationContext.findServiceByInterface(ConfigService.class.getName());
                            torchConfig.loadIpvConfig(value, configService);
                        }
                    }
                    break;
                case "ipv_appid_black_list":
                    if (torchConfig != null) {
                        torchConfig.loadAppIdBlacklist(value);
                    }
                    break;
                case "torch_gpath_step":
                    if (torchConfig != null) {
                        torchConfig.setGPathStep(value);
                    }
                    // falls through to the typed config refresh
                default: {
                    // Only keys first fetched from ConfigService have a class here. A parse
                    // failure keeps the old cached value.
                    Class<? extends UEPConfig.Value> configClass = configTypeCache.get(key);
                    if (configClass != null) {
                        try {
                            Value config = JSON.parseObject(value, configClass);
                            configValueCache.put(key, config);
                        } catch (Throwable t) {
                            UEPUtils.mtBizReport("config_parse_fail", key, t);
                        }
                    }
                }
            }
        }
    }
}
