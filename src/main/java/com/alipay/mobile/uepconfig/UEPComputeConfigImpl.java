/*
 * Holds the event-computation settings parsed from a JSON string into a ComputeConfigPOJO and
 * answers the UEPComputeConfig queries from it. The getters use two conventions for string flags.
 * The three *2Manual flags are on unless the field is "no" in any case. The other string flags are
 * on only when the field is "yes" in any case. isIgnorePage first applies fixed rules for a few
 * built-in pages, then the configured ignore list.
 */
package com.alipay.mobile.uepconfig;

import com.alibaba.fastjson.JSON;
import com.alipay.mobile.common.logging.api.LoggerFactory;
import com.alipay.mobile.framework.MpaasClassInfo;
import com.alipay.mobile.uep.config.UEPComputeConfig;
import com.alipay.mobile.uep.event.UEPPageEvent;
import com.alipay.mobile.uepconfig.pojo.ComputeConfigPOJO;

import java.util.List;

@MpaasClassInfo(ExportJarName = "unknown", Level = "base-component", Product = ":android-phone-wallet-uep")
public class UEPComputeConfigImpl implements UEPComputeConfig {

    /**
     * Starts as a default POJO so every getter works before any load. loadConfig only ever assigns
     * a non-null parse result, so this field is never null.
     */
    private ComputeConfigPOJO config = new ComputeConfigPOJO();

    /**
     * load compute config
     */
    public final void loadConfig(String uepCompute) {
        LoggerFactory.getTraceLogger().debug("UEPComputeConfig", "uepComputeConfig=" + uepCompute);
        try {
            ComputeConfigPOJO parsed = JSON.parseObject(uepCompute, ComputeConfigPOJO.class);
            // A null parse result or an exception keeps the previous settings rather than
            // resetting them.
            if (parsed != null) config = parsed;
        } catch (Throwable t) {
            LoggerFactory.getTraceLogger().error("UEPComputeConfigImpl", t);
        }
    }

    @Override
    public boolean click2Manual() {
        // A missing field is null, and "no".equalsIgnoreCase(null) is false, so an absent flag
        // counts as true.
        return !"no".equalsIgnoreCase(config.h5Click2Manual);
    }

    @Override
    public boolean h5Page2Manual() {
        return !"no".equalsIgnoreCase(config.h5Page2Manual);
    }

    @Override
    public boolean tinyPage2Manual() {
        return !"no".equalsIgnoreCase(config.tinyPage2Manual);
    }

    @Override
    public boolean useTSDBBackend() {
        // Here an absent field counts as false, the opposite default from the *2Manual flags.
        return "yes".equalsIgnoreCase(config.useTSDBBackend);
    }

    @Override
    public boolean disableTorch() {
        return "yes".equalsIgnoreCase(config.disableTorch);
    }

    @Override
    public boolean disableUEPTorch() {
        return "yes".equalsIgnoreCase(config.disableUEPTorch);
    }

    @Override
    public int getTorchLimitSize() {
        return config.torchLimitSize;
    }

    @Override
    public boolean reportWhenReachLimitSize() {
        return "yes".equalsIgnoreCase(config.torchReportStackSize);
    }

    @Override
    public boolean clearWhenReachLimitSize() {
        return "yes".equalsIgnoreCase(config.torchClearStack);
    }

    @Override
    public boolean autoEndSubPage() {
        return config.autoEndSubPage;
    }

    @Override
    public boolean resetAllAfterEnd() {
        return config.resetAllAfterEnd;
    }

    @Override
    public boolean clearAction() {
        return config.clearAction;
    }

    @Override
    public boolean isMergeSubPage(UEPPageEvent pageEvent) {
        // A null list means no sub page is merged. pageEvent must not be null, because its page
        // name is read.
        return  config.mergeSubPageList != null && config.mergeSubPageList.contains(pageEvent.getPageName());
    }

    @Override
    public List<String> getClickCountXpathIgnoreList() {
        return config.clickCountXpathIgnoreList;
    }

    @Override
    public boolean isIgnorePage(UEPPageEvent pageEvent) {
        // Together with the next rule, the login page is kept only when it is native and carries a
        // sub page token.
        if ("com.eg.android.AlipayGphone.AlipayLogin".equals(pageEvent.getPageName()) &&
                pageEvent.getSubPageToken() == null) {
            return true;
        }

        if ("com.eg.android.AlipayGphone.AlipayLogin".equals(pageEvent.getPageName()) &&
                pageEvent.getPageType() != UEPPageEvent.PageType.PageTypeNative) {
            return true;
        }
        // Native pages whose name begins with the NebulaActivity class name are ignored, including
        // any suffix after that prefix.
        if (pageEvent.getPageType() == UEPPageEvent.PageType.PageTypeNative &&
                pageEvent.getPageName() != null &&
                pageEvent.getPageName().startsWith("com.alipay.mobile.nebulax.integration.mpaas.activity.NebulaActivity")) {
            return true;
        }
        //always ignore InsertAppActivity
        if ("com.alipay.mobile.appstoreapp.ui.InsertAppActivity".equals(pageEvent.getPageName())) {
            return true;
        }
        if (config.ignorePageList != null) {
            // an entry matches only when every criterion it sets matches
            for (ComputeConfigPOJO.IgnorePage ignorePage : config.ignorePageList) {
                // An entry with all three fields null is skipped, so it cannot match every page.
                // Each set field is a prefix test, and a null event field fails it. For example,
                // an entry with only pageName "com.a" matches page "com.a.Home" with any spm, but
                // not a page whose name is null.
                if ((ignorePage.pageName==null&&ignorePage.subPageName==null&&ignorePage.spm==null)
                        || (ignorePage.pageName!=null && (pageEvent.getPageName()==null || !pageEvent.getPageName().startsWith(ignorePage.pageName)))
                        || (ignorePage.subPageName !=null && (pageEvent.getSubPageName()==null || !pageEvent.getSubPageName().startsWith(ignorePage.subPageName)))
                        || (ignorePage.spm!=null && (pageEvent.getSpm()==null || !pageEvent.getSpm().startsWith(ignorePage.spm)))) {
                    continue;
                }
                return true;
            }
        }
        return false;
    }

}
