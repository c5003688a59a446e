/*
 * Loads the dataset configuration. The inherited typed lookup reads the "uep_dataset_list" entry
 * into Config. If it is switched on with a non-empty key list, each listed key's text is fetched
 * from the ConfigService found through the launcher's micro application context. The loaded Config
 * is kept in a field for the rest of the process, while any null outcome leaves the field empty so
 * the next call tries again.
 */
package com.alipay.mobile.uep.dataset;

import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;
import com.alipay.mobile.base.config.ConfigService;
import com.alipay.mobile.common.logging.api.LoggerFactory;
import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.alipay.mobile.framework.MicroApplicationContext;
import com.alipay.mobile.framework.MpaasClassInfo;
import com.alipay.mobile.uep.config.UEPConfig;
import com.alipay.mobile.uepconfig.UEPConfigImpl;

import java.util.ArrayList;
import java.util.List;

@MpaasClassInfo(ExportJarName = "unknown", Level = "base-component", Product = ":android-phone-wallet-uep")
public class DataCenterConfig extends UEPConfigImpl {

    private Config config; // 配置缓存,单次进程重启有效
    private boolean configLoaded;

    public DataCenterConfig() {
        super();
        this.configLoaded = false;
    }

    /**
     * The first successful load is cached in the field and returned on later calls without reading
     * the config service again. A load that returns null is not cached.
     */
    public Config queryDataCenterConfig() {
        if (this.config != null) {
            return this.config;
        }
        // Config.class carries the Key annotation naming the entry this lookup reads.
        Config config =  this.get(Config.class);

        // Switched off, missing, or an empty key list all give null.
        if (config == null || !config.switchFlag || config.configKeys == null
                || config.configKeys.size() == 0){
            return null;
        }

        try {
            MicroApplicationContext microApplicationContext = LauncherApplicationAgent.getInstance().getMicroApplicationContext();
            if ( null == microApplicationContext) {
                LoggerFactory.getTraceLogger().debug("UEPDataCenterConfig", "microContext is null");
                return null;
            }
            ConfigService configService = (ConfigService) microApplicationContext.findServiceByInterface(ConfigService.class.getName());

            if ( null == configService) {
                LoggerFactory.getTraceLogger().debug("UEPDataCenterConfig", "configService is null");
                return null;
            }

            // Keys whose content is null or empty are skipped, so contents can be shorter than the
            // keys and out of line with them: keys [a, b, c] with b empty give two contents, for a
            // and c.
            config.configContents = new ArrayList<>();

            for (String configKey: config.configKeys ) {
                String content = configService.getConfig(configKey);
                if (!TextUtils.isEmpty(content)) {
                    config.configContents.add(content);
                }
            }

        } catch (Exception e ) {
            // Any exception yields null, also uncached.
            LoggerFactory.getTraceLogger().error("UEPDataCenterConfig", "loadConfig dataset error", e);
            return null;
        }

        this.config = config;
        return this.config;
    }

    /**
     * 类型和Key定义
     */
    @MpaasClassInfo(ExportJarName = "unknown", Level = "base-component", Product = ":android-phone-wallet-uep")
    @UEPConfig.Key(value = "uep_dataset_list", abTest = false)
    public static class Config implements UEPConfig.Value {
        /**
         * Read from the JSON name "switch"; unless it is true, the whole config is treated as
         * absent.
         */
        @JSONField(name = "switch")
        public boolean switchFlag = false;
        @JSONField(name = "configsKeys")
        public List<String> configKeys;
        @JSONField(name = "log")
        public boolean logSwitch = false;
        @JSONField(name = "syncCache")
        public boolean syncCache = false;

        /**
         * Replaced on each successful load with the fetched texts, in key order.
         */
        public List<String> configContents;
    }

}
