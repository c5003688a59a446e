// Stand-in for the host's config service (outside code that no registry serves): keeps config values by key and tells the registered listeners about changed keys they watch.
package com.alipay.mobile.base.config;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class ConfigService {
    private final Map<String, String> configs = new ConcurrentHashMap<>();
    private final CopyOnWriteArrayList<ConfigChangeListener> listeners = new CopyOnWriteArrayList<>();

    public String getConfig(String key) {
        return key == null ? null : configs.get(key);
    }

    /** The value kept for the key; spmLike names the AB experiment position, which this stand-in does not split on. */
    public String getConfigForAB(String key, String spmLike) {
        return getConfig(key);
    }

    public void addConfigChangeListener(ConfigChangeListener listener) {
        if (listener != null) {
            listeners.addIfAbsent(listener);
        }
    }

    /** Host side: stores the value (null removes it) and calls each listener whose getKeys() contains the key. */
    public void putConfig(String key, String value) {
        if (value == null) {
            configs.remove(key);
        } else {
            configs.put(key, value);
        }
        for (ConfigChangeListener listener : listeners) {
            List<String> keys = listener.getKeys();
            if (keys != null && keys.contains(key)) {
                listener.onConfigChange(key, value);
            }
        }
    }

    public interface ConfigChangeListener {
        void onConfigChange(String key, String value);

        List<String> getKeys();
    }
}
