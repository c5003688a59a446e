package com.alipay.mobile.uep;

import com.alipay.mobile.framework.MpaasClassInfo;
import com.alipay.mobile.uep.event.UEPClickEvent;
import com.alipay.mobile.uep.event.UEPPageEvent;
import com.alipay.mobile.uep.node.UEPNode;

import java.util.List;
import java.util.Map;

/**
 * Read side of the behaviour data: last click and page, the storyline path and app start counts.
 */
@MpaasClassInfo(ExportJarName = "unknown", Level = "base-component", Product = ":android-phone-wallet-uep")
public interface UEPDataCenter {
    UEPClickEvent getLastClick();

    UEPPageEvent getLastPage();

    List<UEPNode> getShortPath();

    /**
     * A null filter keeps every node.
     */
    List<UEPNode> getFullPath(UEPOutputFilter filter);

    String getPathString();

    String getPathString(UEPOutputFilter filter);

    /**
     * Start counts per app id within the last inDay days, at most limit entries.
     */
    Map<String, Number> getAppsStartInDays(int inDay, int limit);

    Map<String, Number> getAppsStartInDays(int inDay, String... appId);

    /**
     * Decides which path nodes are output.
     */
    @MpaasClassInfo(ExportJarName = "unknown", Level = "base-component", Product = ":android-phone-wallet-uep")
    interface UEPOutputFilter {
        boolean needOutput(UEPNode node, UEPNode.UEPNodeType nodeType);
    }
}
