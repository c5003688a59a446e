/*
 * Reads yes/no switches from ConfigService, caching one boolean per key and keeping it current
 * through change notices. queryBoolConfig checks the cache first and calls loadConfig only on a
 * miss. loadConfig fetches the string, stores the result, and registers this object as a listener
 * the first time it reaches the service. onConfigChange then rewrites only keys that are already
 * cached.
 */
package com.alipay.mobile.uepconfig;

import android.text.TextUtils;

import com.alipay.mobile.base.config.ConfigService;
import com.alipay.mobile.common.logging.api.LoggerFactory;
import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.alipay.mobile.framework.MicroApplicationContext;
import com.alipay.mobile.framework.MpaasClassInfo;
import com.alipay.mobile.uep.config.UEPBoolConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@MpaasClassInfo(ExportJarName = "unknown", Level = "base-component", Product = ":android-phone-wallet-uep")
public class UEPBoolConfigImpl implements ConfigService.ConfigChangeListener, UEPBoolConfig {

    /**
     * A key is present only after loadConfig reached the ConfigService. If the context or service
     * was missing, nothing is stored, so the next query for that key tries again.
     */
    private Map<String, Boolean> boolValues = new HashMap<String, Boolean>();
    /**
     * Only keys queried with observeChange true are added. onConfigChange does not consult this
     * list; it is only exposed through getKeys.
     */
    private List<String> observedKeys = new ArrayList<>();
    private boolean listenerRegistered = false;

    @Override
    public boolean queryBoolConfig(String key, boolean defaultValue) {
        return queryBoolConfig(key, defaultValue, true);
    }

    @Override
    public boolean queryBoolConfig(String key, boolean defaultValue, boolean observeChange) {
        if (!TextUtils.isEmpty(key)) {
            if (!boolValues.containsKey(key)) {
                loadConfig(key, defaultValue, observeChange);
            }
            // Checked again because loadConfig can return without storing anything, in which case
            // the caller's default is returned.
            if (boolValues.containsKey(key)) {
                return boolValues.get(key);
            }
        }
        return defaultValue;
    }

    private void loadConfig(String key, boolean defaultValue, boolean observeChange) {
        try {
            MicroApplicationContext microApplicationContext = LauncherApplicationAgent.getInstance().getMicroApplicationContext();
            if (microApplicationContext == null) {
                LoggerFactory.getTraceLogger().debug("UEPBoolConfigImpl", "microContext is null");
                return;
            }
            ConfigService configService = (ConfigService) microApplicationContext.findServiceByInterface(ConfigService.class.getName());
            if (configService == null) {
                LoggerFactory.getTraceLogger().debug("UEPBoolConfigImpl", "configService is null");
                return;
            }

            String config = configService.getConfig(key);
            if (!TextUtils.isEmpty(config)) {
                // Only the exact lowercase "yes" gives true, so "YES" or "true" store false. A
                // null or empty config stores the caller's default instead.
                boolValues.put(key, "yes".equals(config));
            } else {
                boolValues.put(key, defaultValue);
            }

            if (!observedKeys.contains(key) && observeChange) {
                observedKeys.add(key);
            }

            // The flag makes the listener registration happen once for all keys, not once per key.
            if (!listenerRegistered) {
                listenerRegistered = true;
                configService.addConfigChangeListener(this);
            }
        } catch (Exception e) {
            LoggerFactory.getTraceLogger().error("UEPBoolConfigImpl", "loadConfig error", e);
        }
    }

    public List<String> getKeys() {
        return observedKeys;
    }
    @Override
    public void onConfigChange(String key, String value) {
        // An empty value is ignored, so clearing a config keeps the last cached boolean. Keys
        // never queried are not added here.
        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value) && boolValues.containsKey(key)) {
            boolValues.put(key, "yes".equals(value));
        }
    }
}
