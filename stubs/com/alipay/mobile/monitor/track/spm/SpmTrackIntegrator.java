// Stand-in for the host SPM tracker core (outside code that no registry serves): keeps the registered listener and one PageInfo per page, tells BehaviorTracker of its pages, and calls the listener when the host starts, ends or destroys a page.
package com.alipay.mobile.monitor.track.spm;

import com.alipay.mobile.monitor.track.tracker.usertrack.BehaviorTracker;

import java.util.LinkedHashMap;
import java.util.Map;

public class SpmTrackIntegrator {
    private static final SpmTrackIntegrator INSTANCE = new SpmTrackIntegrator();
    private static final int MAX_PAGES = 100;

    private volatile SpmTrackerListener listener;
    private final Map<String, PageInfo> pages = new LinkedHashMap<String, PageInfo>() {
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, PageInfo> eldest) {
            return size() > MAX_PAGES;
        }
    };
    private Object topPage;
    private int seq;

    public static SpmTrackIntegrator getInstance() {
        return INSTANCE;
    }

    public void setSpmTrackerListener(SpmTrackerListener listener) {
        this.listener = listener;
    }

    /** Host side: the listener the tracker calls back (null until the component registers one). */
    public SpmTrackerListener getSpmTrackerListener() {
        return listener;
    }

    /** The page kept for a page object or its token (compared by String.valueOf), or null. */
    public synchronized PageInfo getPageInfoByView(Object view) {
        return view == null ? null : pages.get(String.valueOf(view));
    }

    /**
     * Host side: starts a page (it becomes the top page); a null pageSeq gets a generated one. With
     * notify, an enabled listener is told. Returns the kept page.
     */
    public synchronized PageInfo startPage(Object page, int pageType, String spm, String scm, String pageSeq, boolean notify) {
        PageInfo info = new PageInfo();
        info.spm = spm;
        info.scm = scm;
        info.pageSeq = pageSeq != null ? pageSeq : System.currentTimeMillis() + "_" + (++seq);
        pages.put(String.valueOf(page), info);
        topPage = page;
        BehaviorTracker.getInstance().bizPageStart(String.valueOf(page), spm, info);
        SpmTrackerListener l = listener;
        if (notify && l != null && l.isEnable()) {
            l.startSpmPage(String.valueOf(page), pageType, spm, scm, String.valueOf(System.currentTimeMillis()), null, info.pageSeq, false);
        }
        return info;
    }

    /** Host side: marks a started page ended; with notify, an enabled listener is told. */
    public synchronized void endPage(Object page, String bizCode, Map<String, String> extParam, boolean notify) {
        PageInfo info = pages.get(String.valueOf(page));
        if (info == null) {
            return;
        }
        info.isEnd = true;
        BehaviorTracker.getInstance().pageEnd(trackerPage(page));
        if (page != null && page.equals(topPage)) {
            topPage = null;
        }
        SpmTrackerListener l = listener;
        if (notify && l != null && l.isEnable()) {
            l.endSpmPage(String.valueOf(page), info.spm, bizCode, extParam, false);
        }
    }

    /** Host side: forgets a page; with notify, an enabled listener is told. */
    public synchronized void destroyPage(Object page, boolean notify) {
        pages.remove(String.valueOf(page));
        BehaviorTracker.getInstance().pageDestroy(trackerPage(page));
        if (page != null && page.equals(topPage)) {
            topPage = null;
        }
        SpmTrackerListener l = listener;
        if (notify && l != null && l.isEnable()) {
            l.destroySpmPage(String.valueOf(page));
        }
    }

    private static com.alipay.mobile.monitor.track.tracker.PageInfo trackerPage(Object page) {
        return new com.alipay.mobile.monitor.track.tracker.PageInfo.Builder(String.valueOf(page)).build();
    }

    /** The page started last and not yet ended, or null. */
    public synchronized Object getTopPage() {
        return topPage;
    }
}
