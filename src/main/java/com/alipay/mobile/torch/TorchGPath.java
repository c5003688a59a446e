/*
 * Keeps a stack of navigation nodes (page starts, clicks, startups and app starts) and derives two
 * path strings from it: torchGPath, capped by an item count from the track config, and
 * defaultGPath, capped by a page count from the torch config. Each entry point may first prune the
 * stack, then pushes a node and calls refreshTorchGPath, which rebuilds both strings and publishes
 * them to TorchGPathManager. Page and app starts also copy the current strings into LRU caches,
 * which the getters return. nodeStack, pageKeySet and pageNodeMap must change together, and
 * evictNode keeps the maps in step whenever a node is popped and dropped.
 */
package com.alipay.mobile.torch;

import android.text.TextUtils;
import android.util.LruCache;

import com.alipay.android.phone.wallet.spmtracker.ITrackConfig;
import com.alipay.mobile.common.logging.api.LoggerFactory;
import com.alipay.mobile.common.logging.api.antevent.AntEvent;
import com.alipay.mobile.framework.MpaasClassInfo;
import com.alipay.mobile.monitor.track.spm.TorchGPathManager;
import com.alipay.mobile.monitor.track.tracker.PageInfo;
import com.alipay.mobile.monitor.track.tracker.UserPage;
import com.alipay.mobile.monitor.track.tracker.usertrack.BehaviorTracker;
import com.alipay.mobile.uep.UEP;
import com.alipay.mobile.uep.config.UEPComputeConfig;
import com.alipay.mobile.uep.config.UEPTorchConfig;
import com.alipay.mobile.uep.event.UEPPageEvent;
import com.alipay.mobile.uep.utils.UEPUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

/**
 * The instance state is held in plain fields with no locking; only getInstance is synchronized.
 */
@MpaasClassInfo(ExportJarName = "unknown", Level = "base-component", Product = ":android-phone-wallet-uep")
public class TorchGPath {

    /**
     * Created lazily by getInstance. The constructor is public, so any other instance has its own
     * separate stack and caches.
     */
    private static TorchGPath instance;
    private static final String logTag = TorchGPath.class.getSimpleName();

    /**
     * Set once the stack-size-limit event has been sent. Nothing in this class resets it, not even
     * clearTorchGPath, so an instance sends that event at most once.
     */
    private boolean limitReported;

    public static synchronized TorchGPath getInstance() {
        if (instance == null) {
            instance = new TorchGPath();
        }
        return instance;
    }

    /**
     * Read with a default of false. When true, uepPageStart pushes H5 and tiny-app page nodes, and
     * uepClick does nothing.
     */
    public static final String CONFIG_ENABLE_TORCH_UEP_PAGE = "torch_uep_page_enable";
    /**
     * Gates the before/after path event that pushPageNode sends after popping back to an earlier
     * page.
     */
    public static final String CONFIG_ENABLE_TORCH_UEP_PAGE_DIFF_EVENT = "torch_uep_page_enable_diff_event";

    /**
     * Read with a default of true. It lets checkSingleHomePage collapse the stack when a second
     * page with spm a14.b62 starts.
     */
    public static final String CONFIG_SINGLE_HOME_PAGE = "gPathSingleHomePage";

    /**
     * Written only for IPV pages when torchGPath is non-empty. getTorchGPathSnapshot deletes an
     * entry on read, and checkStackExpiry wipes the cache.
     */
    private LruCache<String, String> ipvGPathSnapshotCache; //以页面key为key
    /**
     * Written on every page start while defaultGPath is non-empty. Entries are read once and wiped
     * on expiry, the same as the IPV cache.
     */
    private LruCache<String, String> defaultGPathSnapshotCache; //以页面key为key
    /**
     * Filled by saveGPathSnapshot and saveUepManualGPath, and read by getUEPManualGpath. Neither
     * stack expiry nor clearTorchGPath empties it.
     */
    private LruCache<String, String> manualGPathCache; // 以页面的spm（没有spm就是页面token）为key
    /**
     * Holds the defaultGPath recorded at each startApp. The entry goes away when evictNode drops
     * that app's start node.
     */
    private LruCache<String, String> appGPathCache; //以appID为key

    // 正在展示的栈节点
    private Stack<TorchGNode> nodeStack;
    /**
     * Page keys of nodes added through pageStart. pageStart uses it to choose between pushing a
     * node and popping back to an existing one. evictNode removes a key only for non-auto pages.
     */
    private Set<String> pageKeySet;
    /**
     * Holds one node per pageToken, registered by pageStart or pushPageNode. The auto flag on the
     * stored node decides how later starts for that token are handled.
     */
    private Map<String, TorchPageNode> pageNodeMap; //以pageToken为key的页面节点
    private String torchGPath;
    private String defaultGPath;

    /**
     * Set by refreshExistingPage when the topmost page is started again. Cleared at every
     * pageStart, after uepClick restores it, and when a matching page is evicted.
     */
    private TorchPageNode repeatPageNode;

    /**
     * Becomes true at the first start of a page with spm a14.b62. Evicting such a page resets it.
     */
    private boolean singleHomePageShown;

    /**
     * Set by popUntilPage when an auto page that is already topmost starts again.
     * saveUepManualGPath passes it to TorchUtil.deleteExtraGPathAboveTopPage.
     */
    private TorchPageNode replacedPageNode;

    /**
     * Both path strings start null. Each of the four caches holds at most 60 entries and drops its
     * least recently used entry beyond that.
     */
    public TorchGPath() {
        nodeStack = new Stack<>();
        pageKeySet = new HashSet<>();
        pageNodeMap = new HashMap<>();
        singleHomePageShown = false;
        torchGPath = null;
        defaultGPath = null;
        limitReported = false;
        ipvGPathSnapshotCache = new LruCache<>(60);
        defaultGPathSnapshotCache = new LruCache<>(60);
        manualGPathCache = new LruCache<>(60);
        appGPathCache = new LruCache<>(60);
    }

    /**
     * Null pageToken or spm is ignored. Otherwise the node is either pushed as a new page or the
     * stack is popped back to the existing page with the same key; then the paths are rebuilt and
     * snapshotted.
     */
    public void pageStart(String pageToken, String spm, String scm, String pageSeq) {//autopage_start
        LoggerFactory.getTraceLogger().info(logTag, "page start, page: " + pageToken + ", spm: " + spm +", scm: " + scm);
        if (pageToken == null || spm == null) {
            return;
        }

        // The node is built before checkStackExpiry, so its elapsed time is compared with the
        // current top node.
        TorchPageNode pageNode = new TorchPageNode(pageToken, spm, scm, pageSeq);
        // 检测栈时间上的有效性
        checkStackExpiry(pageNode);
        // When the token is already registered, the stored node is kept and the new one is not put
        // in the map. An auto node becomes non-auto with the new spm, and adding the new key sends
        // this start down the refreshExistingPage branch instead of pushing a duplicate.
        if (pageNodeMap.containsKey(pageToken)) {
            TorchPageNode topNode = pageNodeMap.get(pageToken);
            if (topNode.isAuto()) {
                //自动打点，保留用户打点
                topNode.setNotAuto();
                topNode.setSpm(pageNode.getSpm());
                pageKeySet.add(pageNode.getPageKey());
            }
        } else {
            pageNodeMap.put(pageToken, pageNode);
        }
        //清空，避免top节点会被替换成之前的node
        repeatPageNode = null;
        String pageKey = pageNode.getPageKey();
        // An unseen key means a new page on top. A known key means the page is already somewhere
        // in the stack, so refreshExistingPage updates it in place or pops back to it.
        if(!pageKeySet.contains(pageKey)) {
            checkSingleHomePage(pageNode);
            nodeStack.push(pageNode);
            pageKeySet.add(pageKey);
        } else {
           refreshExistingPage(pageNode);
        }
        // The rebuild must run before saveGPathSnapshot so the snapshots include this page.
        refreshTorchGPath();
        //保存页面gpath
        saveGPathSnapshot(pageNode);
    }

    /**
     * Only logs. Pages leave the stack only when later calls pop and evict them.
     */
    public void pageEnd(String pageToken, String spm, String scm) {
        LoggerFactory.getTraceLogger().info(logTag, "page end, page: " + pageToken + "spm: " + spm +", scm: " + scm);
    }

    /**
     * A null spm is ignored. The new click is pushed after any stale stack is cleared and after
     * one older click may be marked useless.
     */
    public void click(String spm, String scm, String clickId) {
        LoggerFactory.getTraceLogger().info(logTag, "clicked, spm: " + spm +", scm: " + scm);
        if (spm == null) {
            return;
        }

        // The spm is split on literal dots: "a1.b2.c3.d4" gives 4 parts and passes. "a1.b2.c3"
        // gives 3 and is dropped, but only when the track config asks for click spms to be
        // checked.
        String[] spmParts = spm.split("\\.");
        ITrackConfig config = LoggerFactory.getLogContext().getSpmMonitor().getTrackConfig();
        if (spmParts.length != 4 && config.isTorchJudgeClickSpm()) {
            LoggerFactory.getTraceLogger().error(logTag, "click, illegal spm, ignore : " + spm);
            return;
        }
        TorchClickNode clickNode = new TorchClickNode(spm, scm, clickId);
        // Expiry runs first, so a cleared stack leaves no old clicks for checkUselessClick to
        // mark.
        checkStackExpiry(clickNode);
        checkUselessClick(clickNode);
        nodeStack.push(clickNode);
        refreshTorchGPath();
    }

    /**
     * Empty tokens are ignored. pageType is dereferenced in the log below, so it must be non-null
     * past this check.
     */
    public void uepPageStart(String pageToken, String spm, String url,
                             UEPPageEvent.PageType pageType, String pageSeq, boolean isIpv) {
        if (TextUtils.isEmpty(pageToken)) {
            return;
        }
        LoggerFactory.getTraceLogger().info(logTag, "uep page start, pageToken = " + pageToken +
                ", spm: " + spm + ", url = " + url + ", pageType: " + pageType.value());
        // The page node is pushed only with the config switch on and only for H5 or tiny pages.
        // The url is passed where pageStart passes the spm, and "h" or "t" is the type string.
        if (UEP.getConfig().queryBoolConfig(CONFIG_ENABLE_TORCH_UEP_PAGE, false)) {
            if (pageType == UEPPageEvent.PageType.PageTypeH5 || pageType == UEPPageEvent.PageType.PageTypeTiny) {
                String pageTypeStr = pageType == UEPPageEvent.PageType.PageTypeH5 ?
                        "h" : "t";
                TorchPageNode pageNode = new TorchPageNode(pageToken, url, null, pageSeq, pageTypeStr);
                pushPageNode(pageNode);
            }
        }
        //给H5和小程序保存一个默认的manual路径
        saveUepManualGPath(pageToken, spm, pageType, isIpv);
    }


    // 页面重复打开后出现点击时，恢复重复页面之上、在其打开之后入栈的节点
    public void uepClick() {
        // Works only while the UEP page switch is off and a repeated page is pending. It pops down
        // to that page, drops nodes older than its reopen time, keeps newer ones, puts the
        // repeated node in place of the old page and re-pushes the kept nodes. Example: [A(t1),
        // click1(t5), click2(t12)] with A reopened at t10 becomes [A', click2].
        LoggerFactory.getTraceLogger().info(logTag, "uep click");
        if (!UEP.getConfig().queryBoolConfig(CONFIG_ENABLE_TORCH_UEP_PAGE, false)) {
            TorchPageNode tmpRepeatPageNode = repeatPageNode;
            if (tmpRepeatPageNode != null) {
                long onOpenTime = tmpRepeatPageNode.getElapsedRealtime();

                Stack<TorchGNode> savedStack = new Stack<>();
                while (!nodeStack.isEmpty()) {
                    TorchGNode top = nodeStack.pop();
                    if (top instanceof TorchPageNode && isSamePage(tmpRepeatPageNode, (TorchPageNode)top)) {
                        nodeStack.add(tmpRepeatPageNode);
                        repeatPageNode = null;
                        break;
                    } else if (top.getElapsedRealtime() > onOpenTime) {
                        savedStack.add(top);
                    } else {
                        // Older nodes go through evictNode so their map and cache entries go with
                        // them.
                        evictNode(top);
                    }
                }

                // savedStack holds the nodes top-first, so popping it restores their original
                // order.
                while (!savedStack.isEmpty()) {
                    nodeStack.add(savedStack.pop());
                }

                refreshTorchGPath();
            }
        }
    }

    /**
     * A null id is ignored. Startup nodes are pushed with the same expiry check as other nodes.
     */
    public void startup(String startupId, String url) {
        LoggerFactory.getTraceLogger().info(logTag, "startup, id : " + startupId);
        if (startupId == null) {
            return;
        }
        TorchStartupNode startupNode = new TorchStartupNode(startupId, url);
        checkStackExpiry(startupNode);
        nodeStack.push(startupNode);
        refreshTorchGPath();
    }

    /**
     * Null or blacklisted app ids are ignored. The new start-app node goes on top after an earlier
     * node for the same app in the top stretch is removed.
     */
    public void startApp(String appId) {
        LoggerFactory.getTraceLogger().info(logTag, "startApp, appId : " + appId);
        if (appId == null) {
            return;
        }

        UEPTorchConfig torchConfig = UEP.getConfig().queryTorchConfig();
        if (torchConfig != null && torchConfig.isInAppIdBlacklist(appId)) {
            return;
        }


        if (!nodeStack.isEmpty()) {
            TorchGNode top = nodeStack.peek();
            // If the same app is already on top, nothing changes, not even the cached snapshot.
            if (top instanceof TorchStartAppNode) {
                if (appId.equals(((TorchStartAppNode) top).getAppId())) {
                    return;
                }
            }
            // Pops down to and including the nearest start-app or page node. A start-app node for
            // this same app is dropped without evictNode; everything else is pushed back. Example:
            // [P, App(x), click] plus startApp(x) becomes [P, click, App(x) new].
            Stack<TorchGNode> temp = new Stack<>();
            while (!nodeStack.isEmpty()) {
                top = nodeStack.pop();
                if (top instanceof TorchStartAppNode) {
                    if (!appId.equals(((TorchStartAppNode) top).getAppId())) {
                        temp.push(top);
                    }
                    break;
                }
                temp.push(top);
                if (top instanceof TorchPageNode) {
                    break;
                }
            }
            while (!temp.isEmpty()) {
                nodeStack.push(temp.pop());
            }
        }
        TorchStartAppNode startAppNode = new TorchStartAppNode(appId);
        checkStackExpiry(startAppNode);
        nodeStack.push(startAppNode);
        refreshTorchGPath();

        //保存默认gpath
        saveAppGPathSnapshot(appId);
    }

    /**
     * null when the stack was empty at the last rebuild.
     */
    public String getTorchGPath() {
        return torchGPath;
    }

    public String getDefaultGPath() {
        return defaultGPath;
    }

    /**
     * Returns the path saved at that app's last start, or null. Reading does not remove the entry.
     */
    public String getGPathSnapshotByAppId(String appId) {
        if (TextUtils.isEmpty(appId)) {
            return null;
        }

        return appGPathCache.get(appId);
    }


    /**
     * Empties the stack and both maps and nulls the strings. It does not touch the caches,
     * repeatPageNode, replacedPageNode or singleHomePageShown, and it does not republish to
     * TorchGPathManager.
     */
    public void clearTorchGPath() {
        torchGPath = null;
        defaultGPath = null;
        nodeStack.clear();
        pageKeySet.clear();
        pageNodeMap.clear();
    }

    /**
     * Returns a one-shot snapshot: a non-empty hit is removed from its cache before returning, so
     * a second call for the same page gets null. An empty result is also returned as null.
     */
    public String getTorchGPathSnapshot(String pageToken, String spm, boolean isDefault) {
        String result = null;
        String pageKey = TorchPageNode.getPageKey(pageToken, spm);
        if (TextUtils.isEmpty(pageKey)) {
            LoggerFactory.getTraceLogger().error(logTag, "getTorchGPathSnapshot, but pageKey is null, pageToken = "
                    + pageToken + ", spm = " + spm);
        } else {
            if (isDefault) {
                result = defaultGPathSnapshotCache.get(pageKey);
            } else {
                result = ipvGPathSnapshotCache.get(pageKey);
            }
            if (!TextUtils.isEmpty(result)) {
                LoggerFactory.getTraceLogger().info(logTag, "pageKey = " + pageKey + ", isDefault = " +
                        isDefault + ",get snapshot = " + result);
                if (isDefault) {
                    defaultGPathSnapshotCache.remove(pageKey);
                } else {
                    ipvGPathSnapshotCache.remove(pageKey);
                }
            } else {
                result = null;
            }
        }
        return result;
    }

    /**
     * Looks up in order: the cache under spm, then the cache under pageToken, then the live
     * torchGPath if spm is an IPV page, otherwise the live defaultGPath. A null pageToken returns
     * "".
     */
    public String getUEPManualGpath(String pageToken, String spm) {
        String gPath = "";
        String cacheKey = null;
        if (pageToken == null) {
            LoggerFactory.getTraceLogger().info(logTag, "get uep manual gpath snapshot error, pageToken is null, spm = " + spm);
            return gPath;
        }

        cacheKey = spm;
        gPath = TextUtils.isEmpty(spm) ? "" : manualGPathCache.get(cacheKey);
        if (!TextUtils.isEmpty(gPath)) {
            LoggerFactory.getTraceLogger().info(logTag, "get uep manual gpath snapshot in lruCache success, pageKey = "
                    + cacheKey + ", return gpath = " + gPath);
            return gPath;
        }

        cacheKey = pageToken;
        gPath = TextUtils.isEmpty(pageToken) ? "" : manualGPathCache.get(cacheKey);
        if (!TextUtils.isEmpty(gPath)) {
            LoggerFactory.getTraceLogger().info(logTag, "get uep manual gpath snapshot in lruCache success, pageKey = "
                    + cacheKey + ", return gpath = " + gPath);
            return gPath;
        }

        if (!TextUtils.isEmpty(spm) && BehaviorTracker.getInstance().getTrackConfig().isIPVPage(spm)) {
            LoggerFactory.getTraceLogger().info(logTag, "get uep manual gpath snapshot error,isIpv = true, pageKey = "
                    + cacheKey + ", return gpath = " + torchGPath);
            return torchGPath;
        }

        LoggerFactory.getTraceLogger().info(logTag, "get uep manual gpath snapshot error,isIpv = false, pageKey = "
                + cacheKey + ", spm = " + spm + ", return gpath = " + defaultGPath);
        return defaultGPath;
    }

    private void saveGPathSnapshot(TorchPageNode pageNode) {
        String gPathSnapshot = null;
        String pageKey = null;
        UserPage userPage = BehaviorTracker.getInstance().getUserPage(pageNode.getPageToken());
        // A missing UserPage is reported unless the config turns the report off (it defaults to
        // on).
        if (userPage == null && UEP.getConfig().queryBoolConfig("enable_event_error_user_page", true)) {
            TorchUtil.eventUserPageNull(pageNode.getSpm(), torchGPath);
        }
        boolean isIPVPage = BehaviorTracker.getInstance().getTrackConfig().isIPVPage(pageNode.getSpm());
        TorchPageNode tmpRepeatPageNode = repeatPageNode;
        // IPV pages get a trimmed torchGPath snapshot. That snapshot also becomes the manual path
        // on the UserPage trace info, and in the spm-keyed cache when the page is native or has no
        // UserPage.
        if (isIPVPage) {
            //把gpath放lrucache
            pageKey = pageNode.getPageKey();
            if (!TextUtils.isEmpty(torchGPath)) {
                // The trim uses this page node and the pending repeated page, so the snapshot
                // stops at this page rather than at later nodes.
                gPathSnapshot = TorchUtil.deleteExtraGPathAboveTopPage(torchGPath, pageNode, tmpRepeatPageNode);
                LoggerFactory.getTraceLogger().info(logTag, "ipv snapshot gpath, pageKey = " + pageKey + ", gpath snapshot = " + gPathSnapshot);
                // Only logs. The LruCache drops its eldest entry on the next put by itself.
                if (ipvGPathSnapshotCache.size() == 60) {
                    LoggerFactory.getTraceLogger().info(logTag, "gPathSnapshotLruCache size max limite, will remove eldest");
                }
                ipvGPathSnapshotCache.put(pageKey, gPathSnapshot);
                if (userPage != null && userPage.getTraceInfo() != null) {
                    userPage.getTraceInfo().setManualGPath(gPathSnapshot);
                }
                if (userPage == null || userPage.getPageType() == PageInfo.PageType.PageTypeNative) {
                    manualGPathCache.put(pageNode.getSpm(), gPathSnapshot);
                }
            } else {
                LoggerFactory.getTraceLogger().info(logTag, "pageKey = " + pageKey + ", gpath snapshot = null");
            }
        }

        // Every page also gets a default snapshot. The manual path is taken from it only for
        // non-IPV pages, so the IPV value written above is not overwritten.
        pageKey = pageNode.getPageKey();
        if (!TextUtils.isEmpty(defaultGPath)) {
            gPathSnapshot  = TorchUtil.deleteExtraGPathAboveTopPage(defaultGPath, pageNode, tmpRepeatPageNode);
            LoggerFactory.getTraceLogger().info(logTag, "default snapshot gpath, pageKey = " + pageKey +
                    ", defaultGPathSnapshotLruCache = " + gPathSnapshot);
            if (defaultGPathSnapshotCache.size() == 60) {
                LoggerFactory.getTraceLogger().info(logTag, "defaultGPathSnapshotLruCache size max limite," +
                        " will remove eldest");
            }
            defaultGPathSnapshotCache.put(pageKey, gPathSnapshot);
            if (!isIPVPage) {
                if (userPage != null && userPage.getTraceInfo() != null) {
                    userPage.getTraceInfo().setManualGPath(gPathSnapshot);
                }

                if (userPage == null || userPage.getPageType() == PageInfo.PageType.PageTypeNative) {
                    manualGPathCache.put(pageNode.getSpm(), gPathSnapshot);
                }
            }
        } else {
            LoggerFactory.getTraceLogger().info(logTag, "pageKey = " + pageKey + ", defaultGPathSnapshotLruCache = null");
        }
    }

    /**
     * The cache key is the spm, falling back to pageToken when the spm is empty.
     */
    private void saveUepManualGPath(String pageToken, String spm, UEPPageEvent.PageType pageType, boolean isIpv) {
        String pageKey = TextUtils.isEmpty(spm) ? pageToken : spm;

        // With a non-empty spm, the page is IPV if either the caller's flag or the track config
        // says so. With an empty spm the caller's flag is used as is.
        if (!TextUtils.isEmpty(spm)) {
            if (BehaviorTracker.getInstance().getTrackConfig().isIPVPage(spm) || isIpv) {
                isIpv = true;
            } else {
                isIpv = false;
            }
        }

        String uepGPathSnapshot = isIpv ? torchGPath : defaultGPath;
        // The snapshot is trimmed only when a node is registered for this token. Otherwise the
        // whole current path is stored.
        TorchPageNode curAutoPageNode = pageNodeMap.get(pageToken);
        if (curAutoPageNode != null) {
            uepGPathSnapshot = TorchUtil.deleteExtraGPathAboveTopPage(uepGPathSnapshot, curAutoPageNode, replacedPageNode);
        }

        UserPage userPage = BehaviorTracker.getInstance().getUserPage(pageToken);
        // A tiny-app page with a UserPage but no biz page gets the path on its trace info and
        // nothing is cached. In every other case a non-null path is cached under pageKey.
        if (userPage != null && userPage.getBizPage() == null && pageType == UEPPageEvent.PageType.PageTypeTiny) {
            userPage.getTraceInfo().setManualGPath(uepGPathSnapshot);
        } else if (uepGPathSnapshot != null) {
            manualGPathCache.put(pageKey, uepGPathSnapshot);
        }
        LoggerFactory.getTraceLogger().info(logTag, "save uep manual gpath snapshot success, pageToken = "
                + pageToken + ", spm = " + spm + "uepgpath = " + uepGPathSnapshot);
    }

    /**
     * Stores the current defaultGPath, which startApp has just rebuilt with the app node on top.
     */
    private void saveAppGPathSnapshot(String appId) {
        appGPathCache.put(appId, defaultGPath);
    }

    /**
     * Used only for UEP H5 and tiny pages. A new token is registered and pushed without an expiry
     * check or a pageKeySet entry. A known auto token pops back to its page. A known non-auto
     * token is left alone, and the paths are not rebuilt.
     */
    private void pushPageNode(TorchPageNode pageNode) {
        // Cleared first so that only a same-page restart during this call leaves a value behind.
        replacedPageNode = null;
        String preGpath = defaultGPath;
        boolean isAddEvent = false;
        if (pageNodeMap.containsKey(pageNode.getPageToken())) {
            // 已注册的非auto页面不处理
            TorchPageNode node = pageNodeMap.get(pageNode.getPageToken());
            if (!node.isAuto()) {
                return;
            }
            // 已注册的auto页面，回退到该页面
            if (popUntilPage(pageNode)) {
                isAddEvent = true;
            }
        } else {
            pageNodeMap.put(pageNode.getPageToken(), pageNode);
            nodeStack.push(pageNode);
        }
        refreshTorchGPath();
        String postGPath = defaultGPath;
        // The event is sent only after a pop and only when defaultGPath actually changed, with the
        // old path and the new path as parameters.
        if (isAddEvent && UEP.getConfig().queryBoolConfig(CONFIG_ENABLE_TORCH_UEP_PAGE_DIFF_EVENT, true, false)) {
            if (((preGpath == null && postGPath != null)) || (preGpath != null && !preGpath.equals(postGPath))) {
                AntEvent.Builder builder = new AntEvent.Builder();
                builder.setEventID("102135");
                builder.setBizType("antlog");
                builder.setLoggerLevel(3);
                builder.addExtParam("torch_g_path", preGpath);
                builder.addExtParam("content", postGPath);
                AntEvent event = builder.build();
                event.send();
            }
        }
    }

    /**
     * Rebuilds both strings, publishes them, then checks the stack size against the configured
     * limit. A limit of zero or less turns the check off.
     */
    private void refreshTorchGPath() {

        computeGPaths();

        TorchGPathManager.getInstance().setTorchGPath(torchGPath);
        TorchGPathManager.getInstance().setDefaultGPath(defaultGPath);

        LoggerFactory.getTraceLogger().info(logTag, "refreshTorchGpath,gpath : " + torchGPath);
        LoggerFactory.getTraceLogger().info(logTag, "refreshTorchGpath,default gpath : " + defaultGPath);

        // 栈大小超过上限，只上报一次
        UEPComputeConfig config = UEP.getConfig().queryComputeConfig();
        if (config != null) {
            int stackSizeLimit = config.getTorchLimitSize();
            // Example: with a limit of 50, the first refresh that sees 50 or more nodes sends the
            // event once. It may also clear the stack.
            if (stackSizeLimit > 0 && nodeStack.size() >= stackSizeLimit) {
                if (config.reportWhenReachLimitSize() && !limitReported) {
                    limitReported = true;
                    AntEvent.Builder builder = new AntEvent.Builder();
                    builder.setEventID("102118");
                    builder.setBizType("antlog");
                    builder.setLoggerLevel(3);
                    builder.addExtParam("count", "" + nodeStack.size());
                    builder.addExtParam("content", torchGPath);
                    builder.addExtParam("content_length", "" + (torchGPath == null ? 0 : torchGPath.length()));
                    AntEvent event = builder.build();
                    event.send();
                }

                // The clear happens after publishing, so TorchGPathManager keeps the full paths
                // until the next refresh. The caches are left untouched.
                if (config.clearWhenReachLimitSize()) {
                    LoggerFactory.getTraceLogger().error(logTag, "refreshTorchGpath, clear  torchGPath!");
                    nodeStack.clear();
                    pageKeySet.clear();
                    pageNodeMap.clear();
                }
            }
        }
    }

    /**
     * Walks the stack from top to bottom, putting each node's desc in front with "###" between
     * entries. When the session changes, a marker "SS:{session}###" for the newer session is
     * inserted. Useless clicks are skipped and not counted.
     */
    private void computeGPaths() {
        if (nodeStack.isEmpty()) {
            torchGPath = null;
            defaultGPath = null;
            LoggerFactory.getTraceLogger().info(logTag, "doRefreshTorchGPath, torchGPath isEmpty!");
            return;
        }

        String sessionRight = null;
        int torchGPathCount = 0;
        TorchGNode node;
        StringBuilder builder = new StringBuilder();

        // 根据限制，计算defaultGPath与torchGPath
        int defaultTorchNodeCount = 0;
        int defaultTorchLimit = 0;
        UEPTorchConfig torchConfig = UEP.getConfig().queryTorchConfig();
        if (torchConfig != null) {
            defaultTorchLimit = torchConfig.getTorchGPathStep();
        }
        int gPathCountLimit = BehaviorTracker.getInstance().getTrackConfig().getGPathMaxItemCount();
        // If an index read fails, the error is reported and the walk stops. The strings are then
        // built from the nodes read so far.
        for (int i = nodeStack.size() - 1; i >= 0; --i) {
            try {
                node = nodeStack.elementAt(i);
            } catch (Throwable throwable) {
                UEPUtils.mtBizReport("doRefreshTorchGPath stackIndexError",
                        "thread name: " + Thread.currentThread().getName(), throwable);
                break;
            }
            if (node instanceof TorchClickNode) {
                TorchClickNode clickNode = (TorchClickNode) node;
                if (clickNode.isGpathUseless()) {
                    continue;
                }
            }

            // Example, bottom to top [P1(s1), C1(s1), P2(s2)], item limit 10, page limit 1. P2
            // sets defaultGPath to "SS:{s2}###P2". At C1 the session changes and the builder
            // becomes "C1###SS:{s2}###P2". The end result is "SS:{s1}###P1###C1###SS:{s2}###P2"
            // for torchGPath.
            if (TextUtils.isEmpty(sessionRight)) {
                sessionRight = node.getSessionId();
            } else {
                String curSession = node.getSessionId();
                if (!sessionRight.equals(curSession)) {
                    builder.insert(0, "###");
                    String begin = "SS:{" + sessionRight + "}";
                    builder.insert(0, begin);
                    sessionRight = curSession;
                }
            }
            if (builder.length() != 0) {
                builder.insert(0, "###");
            }
            builder.insert(0, node.getDesc());

            // Only page nodes count toward the default limit. defaultGPath is frozen at the moment
            // the count reaches the limit.
            if (node.getActionType().equals(TorchGNode.ActionType.ActionTypePage)) { // 计数
                if (defaultTorchNodeCount < defaultTorchLimit) {
                    defaultTorchNodeCount++;
                    if (defaultTorchNodeCount == defaultTorchLimit) {
                        StringBuilder temp = new StringBuilder(builder.toString());
                        prependSession(temp, sessionRight);
                        defaultGPath = temp.toString();
                    }
                }
            }

            // Every node that is not skipped counts toward the item limit, and torchGPath is
            // frozen when the count reaches it.
            if (torchGPathCount < gPathCountLimit) {
                torchGPathCount++;
                if (torchGPathCount == gPathCountLimit) {
                    StringBuilder temp = new StringBuilder(builder.toString());
                    prependSession(temp, sessionRight);
                    torchGPath = temp.toString();
                }
            }
        }

        prependSession(builder, sessionRight);
        // If the limit was never reached, torchGPath is the whole stack.
        if (torchGPathCount < gPathCountLimit) {
            torchGPath = builder.toString();
        }
        // If the page limit was not reached (including a limit of 0 when no torch config exists),
        // defaultGPath is the same as torchGPath.
        if (defaultTorchNodeCount < defaultTorchLimit) {
            defaultGPath = torchGPath;
        }
    }

    /**
     * Adds nothing when the session is empty.
     */
    private static void prependSession(StringBuilder builder, String session) {
        if (!TextUtils.isEmpty(session)) {
            builder.insert(0, "###");
            String begin = "SS:{" + session + "}";
            builder.insert(0, begin);
        }
    }

    // 需要出栈回退到该页面时返回true；
    // 栈顶页面就是该页面，或找不到页面时返回false
    private boolean popUntilPage(TorchPageNode pageNode) {
        // Only the topmost page node is checked, whether auto or not. If it is not the target,
        // nodes are popped and evicted down to an auto node with the same token, which the new
        // node replaces. If no such node exists the stack ends empty, yet true is still returned.
        TorchPageNode topPageNode = findTopPageNode();
        if (topPageNode == null) {
            LoggerFactory.getTraceLogger().error(logTag, "try pop but cannot find eny auto page, "
                    + "pageToken = " + pageNode.getPageToken() + ", url = " + pageNode.getSpm());
            return false;
        }

        if (!topPageNode.getPageToken().equals(pageNode.getPageToken())) {
            while (!nodeStack.empty()) {
                TorchGNode node = nodeStack.pop();
                if (node instanceof TorchPageNode
                        && ((TorchPageNode)node).isAuto()
                        && node.getPageToken().equals(pageNode.getPageToken())) {
                    //重新放回去。替换pageNode为targetnode
                    nodeStack.push(pageNode);
                    break;
                }
                evictNode(node);
            }
            return true;
        } else {//找到了，不需要pop,替换spm,pageSeq
            // The target is already topmost: its spm and pageSeq are updated in place and nothing
            // is popped.
            topPageNode.setSpm(pageNode.getSpm());
            topPageNode.setPageSeq(pageNode.getPageSeq());
            replacedPageNode = pageNode;
        }
        return false;
    }

    /**
     * If the topmost page has the same key, it is updated in place and the new node is remembered
     * as repeated. Otherwise nodes are popped and evicted down to the page with that key, and the
     * new node takes its place.
     */
    private void refreshExistingPage(TorchPageNode pageNode) {
        TorchPageNode topPageNode = findTopPageNode();
        if (topPageNode != null && isSamePage(topPageNode, pageNode)) { //找到了
            // 更新栈顶页面节点的spm、scm与pageSeq，并记录下重复打开的页面节点
            repeatPageNode = pageNode;

            topPageNode.setSpm(pageNode.getSpm());
            // An empty scm does not overwrite the stored one.
            if (!TextUtils.isEmpty(pageNode.getScm())) {
                topPageNode.setScm(pageNode.getScm());
            }
            topPageNode.setPageSeq(pageNode.getPageSeq());
            return;
        }

        while (!nodeStack.empty()) {
            TorchGNode node = nodeStack.pop();
            //找到了
            if (node instanceof TorchPageNode && isSamePage((TorchPageNode)node, pageNode)) {
                //重新放回去。替换pageNode为targetnode
                nodeStack.push(pageNode);
                return;
            }
            evictNode(node);
        }
    }

    /**
     * Undoes the bookkeeping for a node that has been popped and dropped. Non-auto pages lose
     * their key and token, auto pages only their token, and start-app nodes their cached app path.
     * Clicks and startups need nothing.
     */
    private void evictNode(TorchGNode node) {
        if (node instanceof TorchPageNode && !((TorchPageNode)node).isAuto()) {
            TorchPageNode pageNode = (TorchPageNode)node;
            // 出栈的页面同时从pageKeySet中移除
            pageKeySet.remove(pageNode.getPageKey());
            pageNodeMap.remove(pageNode.getPageToken());
            if ("a14.b62".equals(pageNode.getSpm())) {
                singleHomePageShown = false;
            }

            if (repeatPageNode != null && isSamePage(repeatPageNode, pageNode)) {
                repeatPageNode = null;
            }
        } else if (node instanceof TorchPageNode && ((TorchPageNode)node).isAuto()) {
            pageNodeMap.remove(node.getPageToken());
            if (replacedPageNode != null && replacedPageNode.getPageToken().equals(node.getPageToken())) {
                replacedPageNode = null;
            }
        } else if (node instanceof TorchStartAppNode) {
            appGPathCache.remove(((TorchStartAppNode)node).getAppId());
        }
    }

    /**
     * The first page with spm a14.b62 only sets the flag. A later one with a different key pops
     * and evicts everything above the earlier a14.b62 page, then pops that page too, without
     * evicting it. This keeps the flag true before pageStart pushes the new page.
     */
    private void checkSingleHomePage(TorchPageNode pageNode) {
        if (!UEP.getConfig().queryBoolConfig(TorchGPath.CONFIG_SINGLE_HOME_PAGE, true)
                || !"a14.b62".equals(pageNode.getSpm())) {
            return;
        }

        if (!singleHomePageShown) {
            singleHomePageShown = true;
            return;
        }

        while (!nodeStack.empty()) {
            TorchGNode node = nodeStack.pop();
            if (node instanceof TorchPageNode) {
                TorchPageNode n = (TorchPageNode)node;
                if ("a14.b62".equals(n.getSpm())) {
                    pageKeySet.remove(n.getPageKey());
                    break;
                }
            }
            evictNode(node);
        }
    }

    /**
     * Returns the topmost page node of either kind, or null if there is none or an index read
     * fails.
     */
    private TorchPageNode findTopPageNode() {
        TorchPageNode topPageNode = null;
        TorchGNode node;
        for (int i = nodeStack.size() - 1; i >= 0; --i) {
            try {
                node = nodeStack.elementAt(i);
            } catch (Throwable throwable) {
                UEPUtils.mtBizReport("findTopPageNode stackIndexError",
                        "thread name: " + Thread.currentThread().getName(), throwable);
                return topPageNode;
            }
            if (node instanceof TorchPageNode) {
                topPageNode = (TorchPageNode)node;
                break;
            }
        }
        return topPageNode;
    }

    // 遍历栈顶连续的点击，遇到与当前点击相同的点击，或已数过4个有效点击时，把该点击标记为无用，生成G_PATH时跳过
    private void checkUselessClick(TorchClickNode node) {
        // Runs only when the top is a click, and walks down only through consecutive clicks.
        // Example: clicks c1 to c5 with c5 on top and a new, different c6. c5 to c2 bring the
        // count to 4, so c1 is marked. At most one click is marked per call.
        if (nodeStack.empty() || !(nodeStack.peek() instanceof TorchClickNode)) {
            return;
        }

        int count = 0;
        for (int i = nodeStack.size() - 1; i >= 0; --i) {
            TorchGNode gNode;
            try {
                gNode = nodeStack.elementAt(i);
            } catch (Throwable throwable) {
                UEPUtils.mtBizReport("checkUselessClick stackIndexError",
                        "thread name: " + Thread.currentThread().getName() + "，", throwable);
                return;
            }

            if (!(gNode instanceof TorchClickNode)) {
                return;
            }
            TorchClickNode targetNode = (TorchClickNode)gNode;
            if (node.equals(targetNode) || count == 4) {
                targetNode.setGpathUseless(true);
                return;
            }
            if (!targetNode.isGpathUseless()) {
                // 标记为无用的点击不计入间隔
                ++count;
            }
        }
    }

    // 检测栈时间上的有效性，新节点与栈顶节点间隔过长时清空栈和页面快照缓存
    private void checkStackExpiry(TorchGNode node) {
        // Compares only with the current top node. Example: a limit of 2 hours allows a gap of
        // 7,200,000 ms. The manual and app caches, repeatPageNode and singleHomePageShown survive
        // the clear.
        if (nodeStack.isEmpty()) {
            return;
        }

        TorchGNode topNode = nodeStack.peek();
        long maxRemains = BehaviorTracker.getInstance().getTrackConfig().getTorchStackMaxRemainHours() * 3600 * 1000;
        if (node.getElapsedRealtime() - topNode.getElapsedRealtime() > maxRemains) {
            nodeStack.clear();
            pageKeySet.clear();
            pageNodeMap.clear();
            ipvGPathSnapshotCache.evictAll();
            defaultGPathSnapshotCache.evictAll();
        }
    }

    /**
     * Pages match by page key, not by token or node identity.
     */
    private static boolean isSamePage(TorchPageNode node1, TorchPageNode node2) {
        String key1 = node1.getPageKey();
        String key2 = node2.getPageKey();

        return key1.equals(key2);
    }

}
