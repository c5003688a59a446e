package com.alipay.mobile.uepconfig.pojo;

import com.alipay.mobile.framework.MpaasClassInfo;

import java.util.List;

/**
 * JSON of the config key uep_compute_config, read by UEPComputeConfigImpl. The "yes"/"no" texts
 * are switches; a missing field keeps the default below.
 */
@MpaasClassInfo(ExportJarName = "unknown", Level = "base-component", Product = ":android-phone-wallet-uep")
public class ComputeConfigPOJO {
    public String h5Click2Manual;
    public String h5Page2Manual;
    public String tinyPage2Manual;
    public String useTSDBBackend;
    public String disableTorch;
    public String disableUEPTorch;
    /**
     * Most torch nodes kept in a path; 0 or less turns the stack-size check off.
     */
    public int torchLimitSize = 100;
    public String torchReportStackSize;
    public String torchClearStack;
    public boolean autoEndSubPage;
    public boolean resetAllAfterEnd;
    public boolean clearAction;
    public List<String> mergeSubPageList;
    public List<String> clickCountXpathIgnoreList;
    public List<IgnorePage> ignorePageList;

    public ComputeConfigPOJO() {
    }

    /**
     * Pages to ignore; each field that is set is a prefix the page must start with.
     */
    @MpaasClassInfo(ExportJarName = "unknown", Level = "base-component", Product = ":android-phone-wallet-uep")
    public static class IgnorePage {
        public String pageName;
        public String subPageName;
        public String spm;

        public IgnorePage() {
        }
    }
}
