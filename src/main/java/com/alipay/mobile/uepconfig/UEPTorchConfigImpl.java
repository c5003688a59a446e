/*
 * Holds the page-view (IPV) rules, an app id blacklist and a gpath step, all set from config
 * strings by UEPConfigImpl. loadIpvConfig parses a main JSON and merges in maps from any extra
 * config keys that it names. isIPVPage tests, in order, the tracker's spm meta, an exact spm, an
 * spm prefix, a regex path per app id and a regex URL per host. It returns true on the first hit.
 */
package com.alipay.mobile.uepconfig;

import com.alibaba.fastjson.JSON;
import com.alipay.mobile.base.config.ConfigService;
import com.alipay.mobile.common.logging.api.LoggerFactory;
import com.alipay.mobile.framework.MpaasClassInfo;
import com.alipay.mobile.monitor.track.tracker.usertrack.BehaviorTracker;
import com.alipay.mobile.uep.config.UEPTorchConfig;
import com.alipay.mobile.uep.event.UEPPageEvent;
import com.alipay.mobile.uepconfig.pojo.IPVConfigPOJO;

import java.net.URI;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

@MpaasClassInfo(ExportJarName = "unknown", Level = "base-component", Product = ":android-phone-wallet-uep")
public class UEPTorchConfigImpl implements UEPTorchConfig {
    private static final String TAG = "UEPTorchConfig";

    /**
     * Null until a parse succeeds. An exception keeps the previous rules, while a null parse
     * result replaces them with null.
     */
    private IPVConfigPOJO ipvConfig;
    private List<String> appIdBlacklist;
    /**
     * Defaults to 4. Input that is not an integer leaves the prior value in place.
     */
    private int gPathStep = 4;

    /**
     * load IPV page/control config
     * the main config may list further config keys, whose values are fetched from configService and merged in.
     */
    public final void loadIpvConfig(String uepIpvConfig, ConfigService configService) {
        LoggerFactory.getTraceLogger().debug(TAG, "UEPTorchConfig=" + uepIpvConfig);
        try {
            ipvConfig = JSON.parseObject(uepIpvConfig, IPVConfigPOJO.class);
        } catch (Throwable t) {
            LoggerFactory.getTraceLogger().error(TAG, t);
        }
        if (ipvConfig != null && ipvConfig.configKeys!=null && !ipvConfig.configKeys.isEmpty()) {
            if (configService == null) {
                LoggerFactory.getTraceLogger().debug(TAG, "configService is null");
            } else {
                for (String key : ipvConfig.configKeys) {
                    // The maps are merged with putAll, so for the same app id or host a later
                    // key's list replaces an earlier one rather than adding to it. A failure in
                    // one key is logged and the remaining keys are still processed.
                    String value = configService.getConfig(key);
                    if (value != null) {
                        try {
                            IPVConfigPOJO config = JSON.parseObject(value, IPVConfigPOJO.class);
                            ipvConfig.matchSpms.putAll(config.matchSpms);
                            ipvConfig.prefixSpms.putAll(config.prefixSpms);
                            ipvConfig.patternUrls.putAll(config.patternUrls);
                            ipvConfig.patternPaths.putAll(config.patternPaths);
                        } catch (Throwable t) {
                            LoggerFactory.getTraceLogger().error(TAG, t);
                        }

                    }
                }
            }
        }
    }

    public final void loadAppIdBlacklist(String blacklistStr) {
        if (blacklistStr != null) {
            // A null string leaves the previous list unchanged.
            appIdBlacklist = JSON.parseArray(blacklistStr, String.class);
        }
    }

    public final void setGPathStep(String step) {
        try {
            gPathStep = Integer.parseInt(step);
        } catch (Throwable t) {
            // ignore
        }
    }

    @Override
    public boolean isIPVPage(UEPPageEvent pageEvent) {
        if (pageEvent == null) {
            return false;
        }
        String pageSpm = pageEvent.getSpm();
        String pageAppId = pageEvent.getAppId();
        // The sub page name is preferred over the page name for both path and URL matching.
        String pageName = pageEvent.getSubPageName();
        if (pageName == null) {
            pageName = pageEvent.getPageName();
        }

        //from spm meta IsIPVPage
        if (BehaviorTracker.getInstance().getTrackConfig().isIPVPage(pageSpm)) {
            return true;
        }
        if (ipvConfig == null) {
            return false;
        }
        //from spm, exact match or prefix
        if (pageSpm != null) {
            int pos = pageSpm.indexOf(".");
            // Needs a dot that is neither first nor last. For example, "a123.b456.c7" gives
            // appIdPrefix "a123" and pagePrefix "b456.c7", which match an exact entry "b456.c7" or
            // a prefix entry "b456". Values "a123" or "a123." are skipped.
            if (pos > 0 && pos < pageSpm.length() - 1) {
                final String appIdPrefix = pageSpm.substring(0, pos);
                final String pagePrefix = pageSpm.substring(pos + 1);
                List<String> spmPages = ipvConfig.matchSpms.get(appIdPrefix);
                if (spmPages != null && spmPages.contains(pagePrefix)) {
                    return true;
                }

                spmPages = ipvConfig.prefixSpms.get(appIdPrefix);
                if (spmPages != null && !spmPages.isEmpty()) {
                    for (String prefix : spmPages) {
                        if (pagePrefix.startsWith(prefix)) {
                            return true;
                        }
                    }
                }
            }
        }

        //from path
        if (pageAppId != null && pageName != null) {
            List<String> paths = ipvConfig.patternPaths.get(pageAppId);
            if (paths != null && !paths.isEmpty()) {
                for (String path : paths) {
                    // Pattern.matches compiles the regex on each call and requires it to match the
                    // whole name.
                    if (path != null && Pattern.matches(path, pageName)) {
                        return true;
                    }
                }
            }
        }

        //from url
        if (pageName != null && pageName.startsWith("http")) {
            String host = null;
            try {
                // A malformed URL throws here; the error is logged and host stays null, so the URL
                // rules are skipped.
                URI uri = URI.create(pageName);
                host = uri.getHost();
            } catch (Throwable t) {
                LoggerFactory.getTraceLogger().warn(TAG, t);
            }
            if (host != null) {
                List<String> urlPatterns = ipvConfig.patternUrls.get(host);
                if (urlPatterns != null && !urlPatterns.isEmpty()) {
                    for (String urlPattern : urlPatterns) {
                        if (urlPattern != null && Pattern.matches(urlPattern, pageName)) {
                            return true;
                        }
                    }
                }
            }
        }

        return false;
    }

    @Override
    public boolean isInAppIdBlacklist(String appId) {
        // Before any blacklist has loaded, every app id is reported as not blacklisted.
        return appIdBlacklist != null ? appIdBlacklist.contains(appId) : false;
    }

    @Override
    public int getTorchGPathStep() {
        return gPathStep;
    }

}
