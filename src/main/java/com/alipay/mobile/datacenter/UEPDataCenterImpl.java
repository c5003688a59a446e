/*
 * Keeps the latest click, the latest page and a storyline of path nodes, all fed through
 * notifyEvent, and answers queries about them. Writers and the path and last-event readers share
 * the object's lock, so a query never sees a half-applied update. Close clicks with opposite
 * auto/manual origins are merged into one mixed click, and repeated appearances of the same page
 * are merged into one page event. The app-start queries are not synchronized; they delegate to an
 * AppVisitJob obtained from the UEP environment.
 */
package com.alipay.mobile.datacenter;

import android.util.Log;

import com.alipay.mobile.appvisit.AppVisitJob;
import com.alipay.mobile.common.logging.api.LoggerFactory;
import com.alipay.mobile.framework.MpaasClassInfo;
import com.alipay.mobile.uep.UEP;
import com.alipay.mobile.uep.UEPDataCenter;
import com.alipay.mobile.uep.event.UEPBehavior;
import com.alipay.mobile.uep.event.UEPClickEvent;
import com.alipay.mobile.uep.event.UEPEvent;
import com.alipay.mobile.uep.event.UEPPageEvent;
import com.alipay.mobile.uep.framework.tuple.Tuple2;
import com.alipay.mobile.uep.node.UEPNode;
import com.alipay.mobile.uep.utils.UEPUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@MpaasClassInfo(ExportJarName="unknown",Level="base-component",Product=":android-phone-wallet-uep")
public class UEPDataCenterImpl implements UEPDataCenter {
    private volatile UEPClickEvent lastClick;
    private volatile UEPPageEvent lastPage;
    private UEPStoryline storyline = new UEPStoryline();
    @Override
    public synchronized UEPClickEvent getLastClick() {
        return this.lastClick;
    }

    @Override
    public synchronized UEPPageEvent getLastPage() {
        return this.lastPage;
    }

    @Override
    public synchronized List<UEPNode> getShortPath() {
        return this.storyline.getShortPath();
    }

    /**
     * With no filter the storyline's list is returned as given. With a filter a new list holds
     * only the nodes the filter accepts, keeping storyline order.
     */
    @Override
    public synchronized List<UEPNode> getFullPath(UEPDataCenter.UEPOutputFilter filter) {
        List<UEPNode> result;
        if (filter == null) {
            result = this.storyline.getFullPath();
        } else {
            result = new ArrayList<>();
            for (UEPNode node : this.storyline.getFullPath()) {
                if (filter.needOutput(node, node.getType())) {
                    result.add(node);
                }
            }
        }
        return result;
    }
    @Override
    public synchronized String getPathString() {
        // The default filter keeps only app, page and click nodes.
        return getPathString(new UEPDataCenter.UEPOutputFilter() {
            @Override
            public final boolean needOutput(UEPNode node, UEPNode.UEPNodeType nodeType) {
                if (nodeType == UEPNode.UEPNodeType.NODE_TYPE_APP || nodeType == UEPNode.UEPNodeType.NODE_TYPE_PAGE || nodeType == UEPNode.UEPNodeType.NODE_TYPE_CLICK) {
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Joins the accepted nodes' toString values with commas inside brackets, for example [A,B]. If
     * nothing was appended, including when the storyline throws before the first node, the result
     * is "[no path node]". A failure after some nodes returns the nodes appended so far.
     */
    @Override
    public synchronized String getPathString(UEPDataCenter.UEPOutputFilter filter) {
        boolean hasIt = false;
        StringBuilder builder = new StringBuilder("[");
        try {
            List<UEPNode> nodes = this.storyline.getFullPath();
            Log.d("UEPDataCenter", "getPathString, node size: " + nodes.size());
            for (int i = 0; i < nodes.size(); i++) {
                UEPNode node = nodes.get(i);
                if (filter == null || filter.needOutput(node, node.getType())) {
                    if (hasIt) {
                        builder.append(',');
                    }
                    builder.append(node.toString());
                    hasIt = true;
                }
            }
        } catch (Throwable t) {
            LoggerFactory.getTraceLogger().warn("UEPDataCenter", t);
        }
        if (!hasIt) {
            builder.append("no path node");
        }
        builder.append("]");
        String pathString = builder.toString();
        LoggerFactory.getTraceLogger().debug("UEPDataCenter", "pathString=" + pathString);
        return pathString;
    }

    @Override
    public Map<String, Number> getAppsStartInDays(int inDay, int limit) {
        // If no AppVisitJob is available, the method returns an empty map instead of null.
        AppVisitJob appVisitJob = UEP.getEnvironment().runJob(AppVisitJob.class);
        Map<String, Number> appStartTimes;
        if (appVisitJob != null) {
            appStartTimes = appVisitJob.getAppsStartInDays(inDay, limit, null);
        } else {
            LoggerFactory.getTraceLogger().warn("UEPDataCenter", "appVisitJob is null");
            appStartTimes = new HashMap<>();
        }
        return appStartTimes;
    }

    @Override
    public Map<String, Number> getAppsStartInDays(int inDay, String... appId) {
        AppVisitJob appVisitJob = UEP.getEnvironment().runJob(AppVisitJob.class);
        Map<String, Number> appStartTimes;
        if (appVisitJob != null) {
            // Integer.MAX_VALUE as the limit means the result is bounded only by the given app ids
            // and day range.
            appStartTimes = appVisitJob.getAppsStartInDays(inDay, Integer.MAX_VALUE, appId);
        } else {
            LoggerFactory.getTraceLogger().warn("UEPDataCenter", "appVisitJob is null");
            appStartTimes = new HashMap<>();
        }
        return appStartTimes;
    }

    /**
     * The click and page checks are independent, and every event is recorded in the storyline
     * whatever its type.
     */
    public synchronized void notifyEvent(UEPEvent event) {
        if (event instanceof UEPClickEvent) {
            updateLastClick((UEPClickEvent) event);
        }
        if (event instanceof UEPPageEvent) {
            updateLastPage((UEPPageEvent) event);
        }
        recordEvent(event);
    }

    private void recordEvent(UEPEvent event) {
        try {
            this.storyline.recordEvent(event);
        } catch (Throwable t) {
            // Storyline failures are reported and swallowed, so the last-click and last-page
            // updates already made still stand.
            UEPUtils.mtBizReport("storyline_fail", event.getClass().getSimpleName(), t);
        }
    }

    /**
     * Only a click whose combine type is the opposite auto/manual of the previous one may merge
     * with it. Same types or either one Mix just replace lastClick.
     */
    private void updateLastClick(UEPClickEvent event) {
        if (this.lastClick == null) {
            this.lastClick = event;
            LoggerFactory.getTraceLogger().debug("UEPDataCenter", "first set lastClick:" + this.lastClick);
        } else if ((this.lastClick.getCombineType() == UEPBehavior.CombineType.CombineTypeAuto && event.getCombineType() == UEPBehavior.CombineType.CombineTypeManual) || (this.lastClick.getCombineType() == UEPBehavior.CombineType.CombineTypeManual && event.getCombineType() == UEPBehavior.CombineType.CombineTypeAuto)) {
            // Clicks more than 500 apart in timestamp are separate actions, for example 1000 and
            // 1600. At 1000 and 1300, when neither spm differs, the two are merged.
            if (Math.abs(this.lastClick.getTimestamp() - event.getTimestamp()) > 500) {
                this.lastClick = event;
                LoggerFactory.getTraceLogger().debug("UEPDataCenter", "new lastClick:" + this.lastClick);
            } else if (this.lastClick.getSpm() != null && event.getSpm() != null && !this.lastClick.getSpm().equals(event.getSpm())) {
                this.lastClick = event;
                LoggerFactory.getTraceLogger().debug("UEPDataCenter", "spm diff, lastClick:" + this.lastClick);
            } else {
                // The merged click starts from the previous click marked Mix. Spm and scm are
                // taken from the new click when it has them, and the params of both are merged.
                UEPClickEvent.Builder builder = new UEPClickEvent.Builder(this.lastClick).combine(UEPBehavior.CombineType.CombineTypeMix);
                if (event.getSpm() != null) {
                    builder.spm(event.getSpm());
                }
                if (event.getScm() != null) {
                    builder.scm(event.getScm());
                }
                builder.params(UEPUtils.mergeMap(this.lastClick.getParams(), event.getParams()));
                this.lastClick = builder.build();
                LoggerFactory.getTraceLogger().debug("UEPDataCenter", "combine, lastClick:" + this.lastClick);
            }
        } else {
            this.lastClick = event;
            LoggerFactory.getTraceLogger().debug("UEPDataCenter", "lastClick:" + this.lastClick);
        }
    }

    /**
     * Only appear events change lastPage; every other page state is ignored.
     */
    private void updateLastPage(UEPPageEvent event) {
        if (event.getPageState() == UEPPageEvent.PageState.PageStateAppear) {
            if (this.lastPage == null) {
                this.lastPage = event;
                LoggerFactory.getTraceLogger().debug("UEPDataCenter", "first set lastPage:" + this.lastPage);
                return;
            }
            Tuple2<String, String> lastKey = new Tuple2<>(this.lastPage.getPageToken(), this.lastPage.getSubPageToken());
            // The page identity is the pair of page token and sub-page token. A different pair
            // replaces lastPage, and the same pair merges into it.
            if (!lastKey.equals(new Tuple2<>(event.getPageToken(), event.getSubPageToken()))) {
                this.lastPage = event;
                LoggerFactory.getTraceLogger().debug("UEPDataCenter", "new lastPage:" + this.lastPage);
                return;
            }
            UEPBehavior.CombineType combineType = this.lastPage.getCombineType();
            // Opposite auto/manual types become Mix. Once Mix the type stays Mix; otherwise the
            // new event's type is taken.
            if ((this.lastPage.getCombineType() == UEPBehavior.CombineType.CombineTypeAuto && event.getCombineType() == UEPBehavior.CombineType.CombineTypeManual) || (this.lastPage.getCombineType() == UEPBehavior.CombineType.CombineTypeManual && event.getCombineType() == UEPBehavior.CombineType.CombineTypeAuto)) {
                combineType = UEPBehavior.CombineType.CombineTypeMix;
            } else if (combineType != UEPBehavior.CombineType.CombineTypeMix) {
                combineType = event.getCombineType();
            }
            UEPPageEvent.Builder builder = new UEPPageEvent.Builder(this.lastPage).combine(combineType);
            if (event.getSpm() != null) {
                builder.spm(event.getSpm());
            }
            if (event.getScm() != null) {
                builder.scm(event.getScm());
            }
            builder.params(UEPUtils.mergeMap(this.lastPage.getParams(), event.getParams()));
            this.lastPage = builder.build();
            LoggerFactory.getTraceLogger().debug("UEPDataCenter", "lastPage:" + this.lastPage);
        }
    }
}
