/*
 * Wraps one collected UEPEvent together with the page and app context it happened in: app session,
 * sequence ids, app id, startup id, channel info, manual gPath and page spm/scm/name/type. The
 * timestamp is copied from the wrapped event at construction, and the context fields are filled
 * later through setters. The tracked flag can only be switched on. asBehavior exposes the wrapped
 * event as a UEPBehavior when it is one.
 */
package com.alipay.mobile.behaviorcenter;

import android.annotation.SuppressLint;

import com.alipay.mobile.framework.MpaasClassInfo;
import com.alipay.mobile.monitor.track.tracker.UserPage;
import com.alipay.mobile.uep.event.UEPBehavior;
import com.alipay.mobile.uep.event.UEPEvent;
import com.alipay.mobile.uep.event.UEPPageEvent;

/**
 * BehaviorSeq采集序列，包装一个采集事件。
 */
@MpaasClassInfo(ExportJarName = "unknown", Level = "base-component", Product = ":android-phone-wallet-uep")
@SuppressLint("ParcelCreator")
public class BehaviorSeq extends UEPEvent {

    /**
     * Assigned once in the constructor; there is no setter, so the wrapped event cannot be
     * swapped.
     */
    private UEPEvent event;
    private String appSession;

    private String seq; // 对应eventFields的sequence字段，behavior采集序列的唯一标识
    private String pageSeq; // 当前页所有behavior采集序列的唯一标识
    private String appId;

    /**
     * Starts false and only markTracked changes it, to true; nothing resets it.
     */
    private boolean tracked; // 标记Behavior是否被上报过，防止重复上报

    // 小程序的启动ID
    private String startupId;
    private String chInfo; // 投放渠道信息

    private String manualGpath;

    // 页面相关
    private UserPage userPage; // 组装后的UserPage
    private String pageSpm; // 该事件所在页面的spm
    private String pageScm; // 该事件所在页面的scm
    private String pageName; // 该事件所在页面的名称
    private String pageSubName; // 页面subName
    /**
     * Because setPageType ignores null, getPageType never returns null; unset means PageTypeNone.
     */
    private UEPPageEvent.PageType pageType = UEPPageEvent.PageType.PageTypeNone; // 该事件所在页面的类型

    public BehaviorSeq(UEPEvent e) {
        // The wrapped event is dereferenced here, so a null argument throws before any field is
        // set.
        super(e.getTimestamp());
        this.event = e;
    }

    public final String getAppSession() {
        return appSession;
    }

    public final void setAppSession(String appSession) {
        this.appSession = appSession;
    }

    public final String getStartupId() {
        return startupId;
    }

    public final void setStartupId(String startupId) {
        this.startupId = startupId;
    }

    public final String getChInfo() {
        return chInfo;
    }

    public final void setChInfo(String chInfo) {
        this.chInfo = chInfo;
    }

    public final UserPage getUserPage() {
        return userPage;
    }

    public final void setUserPage(UserPage userPage) {
        this.userPage = userPage;
    }

    public final String getPageName() {
        return pageName;
    }

    public final void setPageName(String pageName) {
        this.pageName = pageName;
    }

    public final String getPageSubName() {
        return pageSubName;
    }

    public final String getPageSpm() {
        return pageSpm;
    }

    public final void setPageSpm(String pageSpm) {
        this.pageSpm = pageSpm;
    }

    public final String getPageScm() {
        return pageScm;
    }

    public final void setPageScm(String pageScm) {
        this.pageScm = pageScm;
    }

    public final void setPageSubName(String pageSubName) {
        this.pageSubName = pageSubName;
    }

    public final UEPPageEvent.PageType getPageType() {
        return pageType;
    }

    public final void setPageType(UEPPageEvent.PageType pageType) {
        // 防止存入null
        if (pageType != null) {
            this.pageType = pageType;
        }
    }

    public final boolean isTracked() {
        return tracked;
    }

    public final void markTracked() {
        this.tracked = true;
    }

    public final String getManualGpath() {
        return manualGpath;
    }

    public final void setManualGpath(String manualGpath) {
        this.manualGpath = manualGpath;
    }

    public final String getSeq() {
        return seq;
    }

    public final void setSeq(String seq) {
        this.seq = seq;
    }

    public final String getPageSeq() {
        return pageSeq;
    }

    public final void setPageSeq(String pageSeq) {
        this.pageSeq = pageSeq;
    }

    /**
     * 当前所在的小程序id
     * @return
     */
    public final String getAppId() {
        return appId;
    }

    public final void setAppId(String appId) {
        this.appId = appId;
    }

    public final UEPEvent getEvent() {
        return event;
    }

    /**
     * 对于行为类事件，转化成Behavior
     * @return 行为事件对象
     */
    public final UEPBehavior asBehavior() {
        // Returns null for non-behavior events such as app-in or pay, so callers must check the
        // result.
        return event instanceof UEPBehavior ? (UEPBehavior)event : null;
    }
}
