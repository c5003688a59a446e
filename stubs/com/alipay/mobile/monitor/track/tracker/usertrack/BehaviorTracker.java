// Stand-in for the host's behavior tracker (outside code that no registry serves): keeps a UserPage per page token, auto ones from pageStart and business ones from the SPM tracker stand-ins, with the pages and clicks seen before it as its sources, the last startup, and a settable track config.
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
    // The page and click seen last: automatic ones, business (SPM) ones, and either.
    private String lastAutoPage;
    private ClickInfo lastAutoClick;
    private String lastBizPage;
    private ClickInfo lastBizClick;
    private String lastPage;
    private ClickInfo lastClick;
    private String startupId;

    public static BehaviorTracker getInstance() {
        return INSTANCE;
    }

    public TrackConfig getTrackConfig() {
        return trackConfig;
    }

    public synchronized void startup(String startUpId, String url) {
        this.startupId = startUpId;
    }

    /** Host or test side: the last startup id given to startup. */
    public synchronized String getStartupId() {
        return startupId;
    }

    /** An automatic page; see startPage. */
    public synchronized void pageStart(PageInfo pageInfo) {
        if (pageInfo != null && startPage(pageInfo, null)) {
            lastAutoPage = pageInfo.getSpm();
            lastAutoClick = null;
        }
    }

    /** Called by the SPM tracker stand-ins: a business page, whose UserPage.getBizPage() is the SPM page. */
    public synchronized void bizPageStart(String pageToken, String spm, Object spmPage) {
        if (startPage(new PageInfo.Builder(pageToken).pageType(PageInfo.PageType.PageTypeNative).spm(spm).build(), spmPage)) {
            lastBizPage = spm;
            lastBizClick = null;
        }
    }

    /** Called by the SPM tracker stand-ins: the click becomes the business click source of the next page started. */
    public synchronized void bizClick(ClickInfo clickInfo) {
        lastBizClick = clickInfo;
        lastClick = clickInfo;
    }

    /**
     * A token seen for the first time gets a UserPage whose sources are the pages started before
     * it and the clicks made since then; a page started again keeps its sources.
     */
    private boolean startPage(PageInfo pageInfo, Object bizPage) {
        if (pageInfo.getToken() == null) {
            return false;
        }
        UserPage page = userPages.get(pageInfo.getToken());
        if (page == null) {
            page = new UserPage(pageInfo);
            page.autoPageSrc = lastAutoPage;
            page.bizPageSrc = lastBizPage;
            page.framePageSrc = lastPage;
            if (lastAutoClick != null) {
                page.autoClickSrc = lastAutoClick.getSpm();
                page.autoClickSrcId = lastAutoClick.getSeq();
            }
            if (lastBizClick != null) {
                page.bizClickSrc = lastBizClick.getSpm();
                page.bizClickSrcId = lastBizClick.getSeq();
                page.bizClickSrcScm = lastBizClick.getScm();
            }
            if (lastClick != null) {
                page.frameClickSrc = lastClick.getSpm();
                page.frameClickSrcId = lastClick.getSeq();
            }
            userPages.put(pageInfo.getToken(), page);
        }
        if (bizPage != null) {
            page.bizPage = bizPage;
        }
        page.ended = false;
        lastPage = pageInfo.getSpm();
        lastClick = null;
        return true;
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

    /** The click becomes the auto click source of the next page started. */
    public synchronized void autoClick(String pageToken, ClickInfo clickInfo) {
        if (clickInfo != null) {
            lastAutoClick = clickInfo;
            lastClick = clickInfo;
        }
    }

    public synchronized UserPage getUserPage(String pageToken) {
        return pageToken == null ? null : userPages.get(pageToken);
    }
}
