/*
 * Holds tracking switches and a blacklist that blocks behaviors by spm. The blacklist maps a
 * behavior type to regular expressions, each matched against the whole spm.
 */
package com.alipay.mobile.uepconfig.pojo;

import com.alipay.mobile.common.logging.api.LoggerFactory;
import com.alipay.mobile.framework.MpaasClassInfo;
import com.alipay.mobile.uep.config.UEPConfig;
import com.alipay.mobile.uep.event.UEPBehavior;

import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

@UEPConfig.Key("uep_track_config")
@MpaasClassInfo(ExportJarName = "unknown", Level = "base-component", Product = ":android-phone-wallet-uep")
public class TrackConfig implements UEPConfig.Value {
    public boolean redirectSpmTracker = true;
    public boolean redirectMonitorEvents = true;
    public boolean skipViewPageScroll = true;
    public boolean filterEmptySpmExposure = true;
    public Map<String, List<String>> blacklist;

    /**
     * Returns true on the first pattern that fully matches. Null or empty patterns are skipped,
     * and a behavior with a null spm is never blocked. An invalid pattern is logged and the scan
     * continues with the next one.
     */
    public boolean isBlockSpm(UEPBehavior behavior) {
        if (blacklist != null && blacklist.containsKey(behavior.getType())) {
            List<String> spms = blacklist.get(behavior.getType());
            if (spms != null) {
                for (String spm : spms) {
                    if (spm == null || spm.length() <= 0) {
                        continue;
                    }
                    try {
                        if (behavior.getSpm() != null && Pattern.matches(spm, behavior.getSpm())) {
                            return true;
                        }
                    } catch (Throwable error) {
                        LoggerFactory.getTraceLogger().warn("TrackConfig", error);
                    }
                }
            }
        }
        return false;
    }
}
