package com.alipay.mobile.uepconfig.pojo;

import com.alipay.mobile.framework.MpaasClassInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * JSON of the config key uep_ipv_page_config and of the keys it lists in configKeys.
 */
@MpaasClassInfo(ExportJarName = "unknown", Level = "base-component", Product = ":android-phone-wallet-uep")
public class IPVConfigPOJO {
    /**
     * Further config keys whose values have the same shape and are merged in.
     */
    public List<String> configKeys;
    /**
     * spm "a.rest": key "a", list of exact "rest" values.
     */
    public Map<String, List<String>> matchSpms = new HashMap<>();
    /**
     * spm "a.rest": key "a", list of prefixes of "rest".
     */
    public Map<String, List<String>> prefixSpms = new HashMap<>();
    /**
     * URL host to regexes matched against the whole page URL.
     */
    public Map<String, List<String>> patternUrls = new HashMap<>();
    /**
     * App id to regexes matched against the (sub) page name.
     */
    public Map<String, List<String>> patternPaths = new HashMap<>();

    public IPVConfigPOJO() {
    }
}
