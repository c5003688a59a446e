/*
 * Tracks one page visit for behavior analysis: it gathers attributes from the page's start and end
 * events, remembers the last click and action, and links to the record of the page it was opened
 * from. The constructor copies the parent's last page event and last click into the src fields at
 * creation. srcRecord stays a live link, which buildTorchPath walks back to build a JSON path of
 * startup, app, page and click nodes, cached after the first build. onPageStart and onPageEnd both
 * feed mergePageEvent, and resetPage clears page type and timing so the next start and end can
 * record fresh times.
 */
package com.alipay.mobile.behaviorcenter;

import com.alibaba.fastjson.JSON;
import com.alipay.mobile.common.logging.api.LoggerFactory;
import com.alipay.mobile.framework.MpaasClassInfo;
import com.alipay.mobile.monitor.track.tracker.UserPage;
import com.alipay.mobile.uep.UEP;
import com.alipay.mobile.uep.config.UEPComputeConfig;
import com.alipay.mobile.uep.event.UEPBehavior;
import com.alipay.mobile.uep.event.UEPClickEvent;
import com.alipay.mobile.uep.event.UEPPageEvent;
import com.alipay.mobile.uep.utils.UEPUtils;
import com.alipay.mobile.uepconfig.pojo.TorchNodePOJO;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@MpaasClassInfo(ExportJarName="unknown", Level="base-component", Product=":android-phone-wallet-uep")
public class PageRecord implements Cloneable {

  private String bizClickSrc;
  private String bizClickSrcId;
  private String bizClickSrcScm;
  private String bizPageSrc;
  private String frameClickSrc;
  private String frameClickSrcId;
  private String framePageSrc;
  private String autoClickSrc;
  private String autoClickSrcId;
  private String autoPageSrc;
  /**
   * Set by the first buildTorchPath that runs with torch enabled and returned unchanged
   * afterwards; nothing in this class clears it.
   */
  private String torchPathCache;
  private String pageToken;

  /**
   * Changed only by incrementActionCount, resetActionCount and resetClickState.
   */
  private int actionCount;
  /**
   * Zero means not yet set: onPageStart and onPageEnd only fill the times while they are zero or
   * less, and resetPage puts them back to 0.
   */
  private long startTime = 0;
  private long endTime = 0;

  private String eventType;
  private String appVersion;
  private String appId;
  private String sdkVersion;
  private UEPPageEvent.PageType pageType = UEPPageEvent.PageType.PageTypeNone;
  private boolean firstPage;
  private String pageName;
  private String subPageName;
  private String spm;
  private String scm;
  private Map<String, String> params;
  private Map<String, String> spmParams;

  private UEPPageEvent.PageState pageState;

  private String lastAction;
  private UEPClickEvent lastClick;

  private String lastPageSeq;
  private UEPPageEvent lastPageEvent;

  private String referPage;
  private String referAction;
  private UEPClickEvent referClick;
  private String startupId;
  private String manualGPath;
  private String chInfo;
  /**
   * Merged across start events by onPageStart; once it becomes Mix it stays Mix.
   */
  private UEPBehavior.CombineType combineType = UEPBehavior.CombineType.CombineTypeNone;
  private String appSession;
  private boolean ipv;
  private boolean bizPage;

  // source (parent) page information
  private PageRecord srcRecord;
  /**
   * 1 for a record without a parent, otherwise the parent's depth plus one; the constructor keeps
   * it from exceeding maxDepth + 1.
   */
  private int depth;
  private String srcPageToken;
  private UEPPageEvent srcPageEvent;
  private String srcLastPageSeq;
  private String srcPageSpm;
  private String srcPageScm;
  private UEPClickEvent srcClick;
  private String srcAction;
  private String srcClickSpm;
  private String srcClickScm;
  /**
   * Once a parent's depth is above this, the constructor cuts that parent off from its own
   * ancestors and restarts the count.
   */
  private static int maxDepth = 200;

  /**
   * For example, a parent at depth 201 triggers the reach_max_depth report, loses its srcRecord
   * and drops to depth 1, so the new record gets depth 2; the src fields were copied before the
   * cut, so they still describe that parent.
   */
  public PageRecord(PageRecord srcPage) {

    this.srcRecord = srcPage;
    // Parent values are copied here, so later clicks or page events on the parent do not change
    // them; getSrcPageToken instead reads through srcRecord at call time.
    srcPageEvent = srcPage != null ? srcPage.getLastPageEvent() : null;
    srcLastPageSeq = srcPage != null ? srcPage.getLastPageSeq() : null;
    srcPageSpm = srcPageEvent != null ? srcPageEvent.getSpm() : null;
    srcPageScm = srcPageEvent != null ? srcPageEvent.getScm() : null;
    srcClick = srcPage != null ? srcPage.getLastClick() : null;
    srcAction = srcPage != null ? srcPage.getLastAction() : null;
    srcClickSpm = srcClick != null ? srcClick.getSpm() : null;
    srcClickScm = srcClick != null ? srcClick.getScm() : null;

    if (srcPage == null) {
      depth = 1;
    } else if (srcPage.depth > maxDepth) {
      UEPUtils.mtBizReport("reach_max_depth", null);
      // Dropping the parent's link shortens the chain buildTorchPath walks, so the path then
      // starts at that parent.
      srcPage.srcRecord = null;
      srcPage.depth = 1;
      depth = srcPage.depth + 1;
    } else {
      depth = srcPage.depth + 1;
    }
  }

  public final String getSrcAction() {
    return srcAction;
  }

  public final void setLastClick(UEPClickEvent lastClick) {
    this.lastClick = lastClick;
  }

  public final String getSrcClickSpm() {
    return srcClickSpm;
  }

  public final String getSrcClickScm() {
    return srcClickScm;
  }

  public final String getSrcLastPageSeq() {
    return srcLastPageSeq;
  }

  public final String getSrcPageSpm() {
    return srcPageSpm;
  }

  public final String getSrcPageScm() {
    return srcPageScm;
  }

  public final int getActionCount() {
    return actionCount;
  }

  public final boolean isFirstPage() {
    return (firstPage);
  }

  public final void setFirstPage(boolean isFirstPage) {
    firstPage = isFirstPage;
  }

  public final boolean isIpv() {
    return ipv;
  }

  public final void setIpv(boolean ipv) {
    this.ipv = ipv;
  }

  public final void setManualGPath(String manualGPath) {
    this.manualGPath = manualGPath;
  }

  public final String getManualGPath2() {
    return manualGPath;
  }

  public final String getLastPageSeq() {
    return (lastPageSeq);
  }

  public final void setLastPageSeq(String lastPageSeq) {
    this.lastPageSeq = lastPageSeq;
  }

  private UEPPageEvent getLastPageEvent() {
    return lastPageEvent;
  }

  public final void setLastPageEvent(UEPPageEvent lastPageEvent) {
    this.lastPageEvent = lastPageEvent;
  }

  public final String getPageToken() {
    return pageToken;
  }

  public final UEPBehavior.CombineType getCombineType() {
    return combineType;
  }

  /**
   * Unlike resetActionCount, this also forgets the last action and click.
   */
  public final void resetClickState() {
    lastAction = null;
    lastClick = null;
    actionCount = 0;
  }

  public final void resetActionCount() {
    actionCount = 0;
  }

  public final void incrementActionCount() {
    ++actionCount;
  }

  private static String buildPageToken(UEPPageEvent pageEvent) {
    // A null event yields a null token, so the next onPageStart or mergePageEvent tries again.
    return pageEvent == null ? null : pageEvent.genFinalPageToken();
  }

  public final String getLastAction() {
    return (lastAction);
  }

  public final void setLastAction(String action) {
    lastAction = action;
  }

  public final UEPClickEvent getLastClick() {
    return (lastClick);
  }

  public final String getReferAction() {
    return referAction;
  }

  public final void setReferClick(UEPClickEvent referClick) {
    this.referClick = referClick;
  }

  public final void setReferAction(String referAction) {
    this.referAction = referAction;
  }

  public final String getReferPage() {
    return (referPage);
  }

  public final void setReferPage(String referPage) {
    this.referPage = referPage;
  }

  public final String getSrcPageToken() {
    // Read from the live parent at call time rather than copied at construction.
    return srcRecord != null ? srcRecord.getPageToken() : null;
  }

  /**
   * The first start wins for token and start time until resetPage clears the time.
   */
  public final void onPageStart(UEPPageEvent startPageEvent) {

    if (pageToken == null) {
      pageToken = buildPageToken(startPageEvent);
    }
    if (startTime <= 0) {
      startTime = startPageEvent.getTimestamp();
    }
    // Auto followed by Manual, or the reverse, becomes Mix, and Mix is kept from then on;
    // otherwise the event's type replaces the current one, e.g. None then Auto gives Auto, and
    // Auto then Auto stays Auto.
    if (combineType == UEPBehavior.CombineType.CombineTypeAuto && startPageEvent.getCombineType() == UEPBehavior.CombineType.CombineTypeManual ||
            combineType == UEPBehavior.CombineType.CombineTypeManual && startPageEvent.getCombineType() == UEPBehavior.CombineType.CombineTypeAuto) {
      combineType = UEPBehavior.CombineType.CombineTypeMix;
    } else if (combineType != UEPBehavior.CombineType.CombineTypeMix) {
      combineType = startPageEvent.getCombineType();
    }
    mergePageEvent(startPageEvent);
  }

  public final void onPageEnd(UEPPageEvent endPageEvent) {
    // The first end wins until resetPage sets endTime back to 0.
    if (endTime <= 0) {
      endTime = endPageEvent.getTimestamp();
    }
    mergePageEvent(endPageEvent);
  }

  /**
   * Most fields keep the first non-null value seen, spm and scm take the latest non-null value,
   * and both maps are combined through UEPUtils.mergeMap.
   */
  private void mergePageEvent(UEPPageEvent pageEvent) {

    if (pageToken == null) {
      pageToken = buildPageToken(pageEvent);
    }
    if (eventType == null) {
      eventType = pageEvent.getType();
    }
    if (appVersion == null) {
      appVersion = pageEvent.getAppVersion();
    }
    if (appId == null) {
      appId = pageEvent.getAppId();
    }
    if (sdkVersion == null) {
      sdkVersion = pageEvent.getSdkVersion();
    }
    // The page type is adopted only while it is None, which resetPage restores.
    if (pageType == UEPPageEvent.PageType.PageTypeNone && pageEvent.getPageType() != null) {
      pageType = pageEvent.getPageType();
    }
    if (pageName == null) {
      pageName = pageEvent.getPageName();
    }
    if (subPageName == null) {
      subPageName = pageEvent.getSubPageName();
    }
    if (pageEvent.getSpm() != null) {
      spm = pageEvent.getSpm();
    }
    if (pageEvent.getScm() != null) {
      scm = pageEvent.getScm();
    }
    params = UEPUtils.mergeMap(pageEvent.getParams(), params);
    spmParams = UEPUtils.mergeMap(pageEvent.getSpmParams(), spmParams);
  }

  /**
   * pageToken, appId, eventType and the version fields are kept, so a page that starts again keeps
   * its token; names, spm, scm and maps are cleared only when the compute config asks for it.
   */
  public final void resetPage() {
    pageType = UEPPageEvent.PageType.PageTypeNone;
    startTime = 0;
    endTime = 0;
    UEPComputeConfig config = UEP.getConfig().queryComputeConfig();
    if (config != null && config.resetAllAfterEnd()) {
      pageName = null;
      subPageName = null;
      spm = null;
      scm = null;
      params = null;
      spmParams = null;
    }
  }

  public final UEPPageEvent.PageState getPageState() {
    return this.pageState;
  }

  public final String getAppVersion() {
    return (appVersion);
  }

  public final String getAppId() {
    return (appId);
  }

  public final String getEventType() {
    return (eventType);
  }

  public final String getAppSession() {
    return (appSession);
  }

  public final void setAppSession(String appSession) {
    this.appSession = appSession;
  }

  public final String getSdkVersion() {
    return (sdkVersion);
  }

  public final UEPPageEvent.PageType getPageType() {
    return (this.pageType);
  }

  public final String getPageName() {
    return (pageName);
  }

  public final String getSubPageName() {
    return (subPageName);
  }

  public final long getDuration() {
    // Returns -1 unless both times are set, e.g. start 1000 and end 3500 give 2500.
    return startTime > 0 && endTime > 0 ? endTime - startTime : -1;
  }

  public final String getSpm() {
    return (spm);
  }

  public final String getScm() {
    return (scm);
  }

  public final Map<String, String> getParams() {
    return (this.params);
  }

  public final Map<String, String> getSpmParams() {
    return (this.spmParams);
  }

  public final void setPageState(UEPPageEvent.PageState pageState) {
    this.pageState = pageState;
  }

  public final String getStartupId() {
    return (this.startupId);
  }

  public final void setStartupId(String startupId) {
    this.startupId = startupId;
  }

  public final String getChInfo() {
    return (chInfo);
  }

  public final void setChInfo(String chInfo) {
    this.chInfo = chInfo;
  }

  public final String getBizClickSrc() {
    return bizClickSrc;
  }

  public final String getBizClickSrcId() {
    return bizClickSrcId;
  }

  public final String getBizClickSrcScm() {
    return bizClickSrcScm;
  }

  public final String getBizPageSrc() {
    return bizPageSrc;
  }

  public final boolean hasBizPage() {
    return bizPage;
  }

  public final String getFrameClickSrc() {
    return frameClickSrc;
  }

  public final String getFrameClickSrcId() {
    return frameClickSrcId;
  }

  public final String getFramePageSrc() {
    return framePageSrc;
  }

  public final String getAutoClickSrc() {
    return autoClickSrc;
  }

  public final String getAutoClickSrcId() {
    return autoClickSrcId;
  }

  public final String getAutoPageSrc() {
    return autoPageSrc;
  }

  /**
   * A null user page leaves every field unchanged; otherwise every field is overwritten, including
   * with nulls.
   */
  public final void bindUserPage(UserPage userPage) {
    if (userPage == null) {
      return;
    }
    bizClickSrc = userPage.getBizClickSrc();
    bizClickSrcId = userPage.getBizClickSrcId();
    bizClickSrcScm = userPage.getBizClickSrcScm();
    bizPageSrc = userPage.getBizPageSrc();
    bizPage = userPage.hasBizPage();

    frameClickSrc = userPage.getFrameClickSrc();
    frameClickSrcId = userPage.getFrameClickSrcId();
    framePageSrc = userPage.getFramePageSrc();

    autoClickSrc = userPage.getAutoClickSrc();
    autoClickSrcId = userPage.getAutoClickSrcId();
    autoPageSrc = userPage.getAutoPageSrc();
    manualGPath = userPage.getTraceInfo().getManualGPath();
  }

  /**
   * Returns null when there is no compute config or torch is disabled, without touching the cache.
   */
  public final String buildTorchPath() {

    UEPComputeConfig config = UEP.getConfig().queryComputeConfig();
    if (config != null && !config.disableUEPTorch()) {
      if (torchPathCache == null) {
        List<Object> torchNodeList = new ArrayList<Object>();
        int torchLimitSize = config.getTorchLimitSize();
        // Walks from this record up through each srcRecord, inserting every node at index 0, so
        // the finished list runs from the oldest ancestor to this page.
        for (PageRecord curPageRecord = this, srcPageRecord; curPageRecord != null; curPageRecord = srcPageRecord) {
          srcPageRecord = curPageRecord.srcRecord;
          // The limit is checked before each record adds its nodes, so the list can exceed it by
          // up to four nodes: with a limit of 10, a size of 10 passes and may grow to 14, and the
          // next record stops the walk.
          if (torchNodeList.size() > torchLimitSize) {
            LoggerFactory.getTraceLogger().debug("PageRecord", "reach torch limit size");
            UEPUtils.mtBizReport("torch_limit_size", null);
            break;
          }
          // The starting record's own srcClick is left out; for each ancestor, its srcClick is
          // inserted first and so ends up right after that ancestor's page node.
          if (this != curPageRecord && curPageRecord.srcClick != null) {
            torchNodeList.add(
                    0, new TorchNodePOJO.TorchNodeClick(
                            curPageRecord.srcClick.getSpm(),
                            curPageRecord.srcClick.getScm(),
                            curPageRecord.srcClick.getxPath()));
          }
          torchNodeList.add(0, new TorchNodePOJO.TorchNodePage(curPageRecord.getSpm(), curPageRecord.getPageName(), curPageRecord.getSubPageName()));

          // An app node is added only where the app id changes from the parent's or there is no
          // parent, so consecutive pages of one app share a single app node.
          if (curPageRecord.getAppId() != null && (srcPageRecord == null || !curPageRecord.getAppId().equals(srcPageRecord.getAppId()))) {
            torchNodeList.add(0, new TorchNodePOJO.TorchNodeApp(curPageRecord.getAppId()));
          }
          if (curPageRecord.startupId != null) {
            torchNodeList.add(0, new TorchNodePOJO.TorchNodeStartUp(curPageRecord.startupId));
          }

          // With gPathSingleHomePage on (the default) the walk stops at the first launch page it
          // meets; with it off, it continues through consecutive launch pages and stops at the one
          // whose parent is not a launch page.
          if ("com.eg.android.AlipayGphone.AlipayLogin".equals(curPageRecord.getPageName())) {
            // by default the launch page ends the path
            if (UEP.getConfig() != null && UEP.getConfig().queryBoolConfig("gPathSingleHomePage", true)) {
              LoggerFactory.getTraceLogger().debug("PageRecord", "enter launch page 1");
              break;
            } else if (srcPageRecord != null && !"com.eg.android.AlipayGphone.AlipayLogin".equals(srcPageRecord.getPageName())) {
              LoggerFactory.getTraceLogger().debug("PageRecord", "enter launch page 2");
              break;
            }
          }
        }

        // Cached as the JSON text of the node list, so later calls return the same string.
        this.torchPathCache = JSON.toJSONString(torchNodeList);
        LoggerFactory.getTraceLogger().debug("PageRecord", "gPath=" + torchPathCache);
      }
      return this.torchPathCache;
    }
    return null;
  }
}
