// Stand-in for the host's behavior tracker (outside code that no registry serves): keeps a UserPage per page token from pageStart, with the page and click seen before it (autoClick) as its sources, the last startup, and a settable track config.
package com.alipay.mobile.monitor.track.tracker.usertrack;

import com.alipay.android.phone.wallet.spmtracker.ITrackConfig;
import com.alipay.mobile.monitor.track.tracker.ClickInfo;
import com.alipay.mobile.monitor.track.tracker.PageInfo;
import com.alipay.mobile.monitor.track.tracker.UserPage;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class BehaviorTracker {
    private static final BehaviorTracker INSTANCE = new BehaviorTracker();
    private static final int MAX_PAGES = 100;

    /** The tracker's settings; a host or test changes the public fields. */
    public static class TrackConfig implements ITrackConfig {
        public volatile boolean torchJudgeClickSpm = false;
        public volatile int gPathMaxItemCount = 100;
        public volatile int gPathMaxLength = 15 * 1024;
        public volatile int gPathMaxScmLength = 256;
        public volatile long torchStackMaxRemainHours = 24;
        public final Set<String> ipvPages = new HashSet<>();

        @Override
        public boolean isTorchJudgeClickSpm() {
            return torchJudgeClickSpm;
        }

        public int getGPathMaxItemCount() {
            return gPathMaxItemCount;
        }

        /** In UTF-8 bytes. */
        public int getGPathMaxLength() {
            return gPathMaxLength;
        }

        public int getGPathMaxScmLength() {
            return gPathMaxScmLength;
        }

        public long getTorchStackMaxRemainHours() {
            return torchStackMaxRemainHours;
        }

        public boolean isIPVPage(String spm) {
            synchronized (ipvPages) {
                return spm != null && ipvPages.contains(spm);
            }
        }
    }

    private final TrackConfig trackConfig = new TrackConfig();
    private final Map<String, UserPage> userPages = new LinkedHashMap<String, UserPage>() {
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, UserPage> eldest) {
            return size() > MAX_PAGES;
        }
    };
    private PageInfo lastPage;
    private ClickInfo lastClick;
    private String startupId;
    private String startupUrl;

    public static BehaviorTracker getInstance() {
        return INSTANCE;
    }

    public TrackConfig getTrackConfig() {
        return trackConfig;
    }

    public synchronized void startup(String startUpId, String url) {
        this.startupId = startUpId;
        this.startupUrl = url;
    }

    /** Host or test side: the last startup id and url given to startup. */
    public synchronized String getStartupId() {
        return startupId;
    }

    public synchronized String getStartupUrl() {
        return startupUrl;
    }

    /**
     * A token seen for the first time gets a UserPage whose sources are the page started before it
     * and the click made since then; a page started again keeps its sources.
     */
    public synchronized void pageStart(PageInfo pageInfo) {
        if (pageInfo == null || pageInfo.getToken() == null) {
            return;
        }
        UserPage page = userPages.get(pageInfo.getToken());
        if (page == null) {
            page = new UserPage(pageInfo);
            if (lastPage != null) {
                page.autoPageSrc = lastPage.getSpm();
                page.framePageSrc = lastPage.getSpm();
            }
            if (lastClick != null) {
                page.autoClickSrc = lastClick.getSpm();
                page.autoClickSrcId = lastClick.getSeq();
                page.frameClickSrc = lastClick.getSpm();
                page.frameClickSrcId = lastClick.getSeq();
            }
            userPages.put(pageInfo.getToken(), page);
        }
        page.ended = false;
        lastPage = pageInfo;
        lastClick = null;
    }

    public synchronized void pageEnd(PageInfo pageInfo) {
        UserPage page = pageInfo == null ? null : userPages.get(pageInfo.getToken());
        if (page != null) {
            page.ended = true;
        }
    }

    public synchronized void pageDestroy(PageInfo pageInfo) {
        if (pageInfo != null) {
            userPages.remove(pageInfo.getToken());
        }
    }

    /** The click becomes the click source of the next page started. */
    public synchronized void autoClick(String pageToken, ClickInfo clickInfo) {
        if (clickInfo != null) {
            lastClick = clickInfo;
        }
    }

    public synchronized UserPage getUserPage(String pageToken) {
        return pageToken == null ? null : userPages.get(pageToken);
    }
}
