// Stand-in for the host SPM tracker's listener interface (outside code that no registry serves): the tracker calls it for SPM pages, clicks, exposures and methods.
package com.alipay.mobile.monitor.track.spm;

import com.alipay.android.phone.wallet.spmtracker.SpmBehavior;

import java.util.Map;

public interface SpmTrackerListener {
    boolean isEnable();

    void startSpmPage(String page, int pageType, String spm, String scm, String pageStartTime64, String parentPageId, String bIndexVal, boolean isOpenByScheme);

    void endSpmPage(String page, String spm, String pageType, Map<String, String> extParam, boolean isOpenByScheme);

    void spmClick(SpmBehavior spmBehavior);

    void spmExposure(SpmBehavior spmBehavior);

    void destroySpmPage(String page);

    void startTinyPage(String page, String spm, String pageStartTime64);

    void endTinyPage(String page, String spm, String pageType, Map<String, String> pageCostTime);

    void destroyTinyPage(String page);

    void reportTorchEvent(String convId, String arg, String bizType, String bizId, Map<String, String> args);

    void execute(String method, Map<String, String> params);
}
