/*
 * Declares the compute rules that callers query: on/off switches, a size limit, a list of click
 * xpaths to ignore and checks made on a single page event. No state or call order is set by this
 * interface itself.
 */
package com.alipay.mobile.uep.config;

import com.alipay.mobile.framework.MpaasClassInfo;
import com.alipay.mobile.uep.event.UEPPageEvent;

import java.util.List;

/**
 * Compute rules read from the config key uep_compute_config.
 */
@MpaasClassInfo(ExportJarName = "unknown", Level = "base-component", Product = ":android-phone-wallet-uep")
public interface UEPComputeConfig {

    boolean click2Manual();

    boolean h5Page2Manual();

    boolean tinyPage2Manual();

    boolean useTSDBBackend();

    boolean disableTorch();

    boolean disableUEPTorch();

    int getTorchLimitSize();

    boolean reportWhenReachLimitSize();

    boolean clearWhenReachLimitSize();

    boolean autoEndSubPage();

    boolean resetAllAfterEnd();

    boolean clearAction();

    /**
     * isMergeSubPage and isIgnorePage take a page event, so their answers can differ from page to
     * page, unlike the global switches above.
     */
    boolean isMergeSubPage(UEPPageEvent pageEvent);

    List<String> getClickCountXpathIgnoreList();

    boolean isIgnorePage(UEPPageEvent pageEvent);
}
