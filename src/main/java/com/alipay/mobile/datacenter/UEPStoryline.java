/*
 * Keeps one user session as a tree of app, scene and page nodes built from incoming events, and
 * sends that tree as a protobuf track log. recordEvent is the entry point: it checks the config,
 * then either handles the event with the inherited handleEvent or triggers a max-node report, and
 * a background event also triggers a report. Threshold and background reports pass through
 * canReport, which checks the config flag, the interval since lastReportTime and that nodes exist,
 * and then through reportToMonitor, which stamps lastReportTime and serializes with
 * buildSessionEventFields. onLaunchClick splits the session at the newest launch app, and the old
 * sequence becomes referSessionSeq. The config is looked up again from UEP.getConfig() on every
 * call, not cached.
 */
package com.alipay.mobile.datacenter;

import com.alipay.anttracker.common.AntTrackerCommonFieldsPB;
import com.alipay.anttracker.event.AntTrackerAppNodePB;
import com.alipay.anttracker.event.AntTrackerBizNodePB;
import com.alipay.anttracker.event.AntTrackerClickNodePB;
import com.alipay.anttracker.event.AntTrackerExposeNodePB;
import com.alipay.anttracker.event.AntTrackerFgBgNodePB;
import com.alipay.anttracker.event.AntTrackerPageNodePB;
import com.alipay.anttracker.event.AntTrackerRPCNodePB;
import com.alipay.anttracker.event.AntTrackerSceneNodePB;
import com.alipay.anttracker.event.AntTrackerSessionEventFieldsPB;
import com.alipay.mobile.common.logging.api.LoggerFactory;
import com.alipay.mobile.datacenter.pb.AntTrackerPayNodePB;
import com.alipay.mobile.datacenter.pb.AntTrackerScanNodePB;
import com.alipay.mobile.framework.MpaasClassInfo;
import com.alipay.mobile.uep.UEP;
import com.alipay.mobile.uep.event.UEPClickEvent;
import com.alipay.mobile.uep.event.UEPEvent;
import com.alipay.mobile.uep.event.UEPFgBgEvent;
import com.alipay.mobile.uep.node.UEPAppNode;
import com.alipay.mobile.uep.node.UEPClickNode;
import com.alipay.mobile.uep.node.UEPExposeNode;
import com.alipay.mobile.uep.node.UEPFgBgNode;
import com.alipay.mobile.uep.node.UEPNode;
import com.alipay.mobile.uep.node.UEPPageNode;
import com.alipay.mobile.uep.node.UEPPayNode;
import com.alipay.mobile.uep.node.UEPRpcNode;
import com.alipay.mobile.uep.node.UEPScanNode;
import com.alipay.mobile.uep.node.UEPSceneNode;
import com.alipay.mobile.uep.node.UEPSessionNode;
import com.alipay.mobile.uep.utils.UEPUtils;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okio.ByteString;

@MpaasClassInfo(ExportJarName="unknown", Level="base-component", Product=":android-phone-wallet-uep")
public class UEPStoryline extends UEPSessionNode {
	/**
	 * Epoch milliseconds of the latest reportToMonitor call, read by canReport for throttling.
	 * Starting at 0 means the first report is never held back by the interval. The launch-click
	 * report also updates this value, even though it does not go through canReport.
	 */
	private long lastReportTime = 0;

    public UEPStoryline() {
        // The session token comes from the current time, and onLaunchClick makes each new token
        // the same way.
        sessionSeq = UEPUtils.genToken(System.currentTimeMillis());
    }

    @Override
    public String toString() {
        // Built by plain concatenation with no escaping, so a null sequence shows up as the text
        // null inside quotes.
        return "{\"sessionSeq\":\"" + sessionSeq + "\",\"referSessionSeq\":\"" + referSessionSeq + "\"}";
    }

    @Override
    public String toPrintString() {
        // Gives the node type, then the start and end time in brackets, then the node count and
        // both sequence values. An example is type(start->end) nodeCount=N seq=..., referSeq=....
        StringBuilder sb = new StringBuilder(type.value());
        sb.append('(')
                .append(dateFormat.format(new Date(getStartTime())))
                .append("->")
                .append(dateFormat.format(new Date(getEndTime())))
                .append(')');
        sb.append(" nodeCount=").append(getNodeCount())
                .append(" seq=").append(sessionSeq).append(", referSeq=" + referSessionSeq);
        return sb.toString();
    }

    /**
     * 从当前活动页面收集最短路径节点
     */
    public final List<UEPNode> getShortPath() {
        List<UEPNode> list = new ArrayList<>();
        // If there is no active page, an empty list is returned and nothing is logged.
        UEPNode activePage = getActivePage();
        if (activePage != null) {
            // The active page itself fills the list. The loop after it only logs each node at info
            // level.
            activePage.collectShortPathNode(list);
        	}
        for (UEPNode item : list) {
            LoggerFactory.getTraceLogger().info("UEPStoryline", "ShortPath " + item);
        	}
        return list;
    }

    /**
     * 获取用户行为路径
     */
    public final List<UEPNode> getFullPath() {
        List<UEPNode> list = new ArrayList<>();
        // Nodes are gathered in tree order first and then sorted. Collections.sort is stable, so
        // nodes with the same timestamp keep their tree order.
        collectFullPathNode(list);

        Collections.sort(list, new Comparator<UEPNode>() {
            @Override
            public int compare(UEPNode lhs, UEPNode rhs) {
                // 事件发生时间较小的排前面
                return Long.compare(lhs.getTimestamp(), rhs.getTimestamp());
            }
        });
        return list;
    }

    /**
     * 记录事件
     */
    public final void recordEvent(UEPEvent event) {
        UEPStorylineConfig cfg = UEP.getConfig().get(UEPStorylineConfig.class);
        // When the config is missing, disabled or rejects the event, the event is dropped with no
        // side effects.
        if (cfg != null && cfg.enable && cfg.acceptEvent(event)) {
        		// The test is strictly greater than. With maxRecordNode = 100, a tree of 100 nodes
        		// still records the event, and one of 101 does not. Once past the limit, each
        		// later event is discarded and calls reportReachMaxNode again.
        		if (getNodeCount() > cfg.maxRecordNode) {
                reportReachMaxNode();
            } else {
            	// 处理事件
                handleEvent(event);

                // This check runs after handleEvent, so the background node is already in the tree
                // when the report is built.
                if (event instanceof UEPFgBgEvent
                        && ((UEPFgBgEvent) event).getFgBgType() == UEPFgBgEvent.FgBgType.FgBgTypeBackground) {
                    reportEnterBackground();
                }
            }
        }
    }

    /**
     * 当路径上节点达到数量上限，则掩码并上报
     */
    private void reportReachMaxNode() {
        // 达到最大上限，上报，计数器
        UEPUtils.mtBizReport("reach_max_node", null);

        // The biz counter above runs on every over-limit event. Only the mask, report and shaking
        // steps are throttled by canReport.
        if (canReport()) {
            // maskActionPath runs before reportToMonitor, so the report is built from the tree
            // after masking.
            maskActionPath();
            reportToMonitor("reachMaxNode");
            shaking(FLAG_ACTION_PATH);
        	}
    }

    /**
     * 进入后台，上报
     */
    private void reportEnterBackground() {
        LoggerFactory.getTraceLogger().debug("UEPStoryline", "goto background, report");
        // Follows the same mask, report and shaking order as reportReachMaxNode, but without the
        // biz counter.
        if (canReport()) {
            maskActionPath();
            reportToMonitor("background");
            shaking(FLAG_ACTION_PATH);
        }
    }

    @Override
    protected void onLaunchClick(UEPClickEvent clickEvent) {
        boolean needReport = false;
        List<UEPAppNode> leftChildren = new ArrayList<>();
        // Walks the apps from newest to oldest and collects them up to and including the most
        // recent launch app. add(0, …) keeps their original order. Example: children [A(launch),
        // B, C(launch), D] gives leftChildren [C, D].
        for (int i = children.size() - 1; i >= 0; i--) {
            UEPAppNode child = children.get(i);
            if (child.isLaunchApp()) {
                leftChildren.add(0, child);
                break;
            }
            leftChildren.add(0, child);
        	}

        // The report happens only if apps exist before the kept ones. In the example, 4 > 2 gives
        // true. With no launch app, or a launch app only at index 0, every child is kept and
        // nothing is reported.
        if (getChildCount() > leftChildren.size()) {
            needReport = true;
        }

        LoggerFactory.getTraceLogger().debug("UEPStoryline", "click at launch, needReport=" + needReport);
        if (needReport) {
            // 记住当前页面
            UEPPageNode activePage = getActivePage();
            // 移除leftChildren
            for (UEPAppNode leftChild : leftChildren) {
                // The kept apps are removed first, so the report covers only the older apps [A,
                // B].
                removeChild(leftChild);
            }

            // 上报
            reportToMonitor("launchClick");
            // 清空
            clean();

            // 重新添加leftChildren
            for (UEPAppNode leftChild : leftChildren) {
                // The kept apps are put back in order after clean(), so the new session starts
                // with the launch app that was clicked.
                addChild(leftChild);
            }

            if (activePage != null) {
                activePage.active();
            }

            // Links the new session to the one just reported.
            referSessionSeq = sessionSeq;
            sessionSeq = UEPUtils.genToken(System.currentTimeMillis());
        	}
    }

    private void logStoryline() {
        StringWriter writer = new StringWriter();
        // Writes the whole tree into a string, which is then logged at debug level before each
        // report.
        print(new PrintWriter(writer), "#", true);
        LoggerFactory.getTraceLogger().debug("UEPStoryline", writer.toString());
    }

    private boolean canReport() {
        UEPStorylineConfig cfg = UEP.getConfig().get(UEPStorylineConfig.class);
        // A missing or disabled config blocks all throttled reports.
        if (cfg == null || !cfg.enable) {
            return false;
        	}
        // 去重，防抖动
        if (System.currentTimeMillis() - lastReportTime < TimeUnit.SECONDS.toMillis(cfg.reportInterval)) {
            LoggerFactory.getTraceLogger().warn("UEPStoryline", "skip report, reportInterval=" + cfg.reportInterval);
            return false;
        }
        // 忽略children为空的数据
        if (getNodeCount() <= 0) {
            LoggerFactory.getTraceLogger().warn("UEPStoryline", "children is empty");
            return false;
        }
        return true;
    }

    private boolean reportToMonitor(String reportType) {
        // The timestamp is set first, so a later canReport is throttled from the start of this
        // report.
        lastReportTime = System.currentTimeMillis();
        logStoryline();

        // 记录用户行为，上报
        AntTrackerCommonFieldsPB commonFieldsPB = new AntTrackerCommonFieldsPB();
        // These are fixed event identifiers for this storyline log type.
        commonFieldsPB.eventType = "1000";
        commonFieldsPB.eventId = "10001";
        commonFieldsPB.bizType = "storyline";
        AntTrackerSessionEventFieldsPB eventFieldsPB = buildSessionEventFields();
        eventFieldsPB.reportType = reportType;
        LoggerFactory.getMonitorLogger().reportTrackLog(commonFieldsPB, eventFieldsPB, null);

        if (UEP.isDebuggable()) {
        	// Integer division means a payload under 1024 bytes logs as 0KB. toByteArray
        	// serializes again, but only in debug builds.
        	LoggerFactory.getTraceLogger().debug("UEPStoryline", "report, size=" + eventFieldsPB.toByteArray().length / 1024 + "KB");
        	}
        return true;
    }

    private AntTrackerSessionEventFieldsPB buildSessionEventFields() {
        UEPStorylineConfig cfg = UEP.getConfig().get(UEPStorylineConfig.class);
        // With no config the filter stays null, so every params, startParams and sceneParams field
        // below is left unset.
        UEPStorylineConfig.NodeFilter filter=null;
        if (cfg != null) {
            filter = cfg.nodeFilter;
        	}

        AntTrackerSessionEventFieldsPB pb = new AntTrackerSessionEventFieldsPB();
        pb.sessionSeq = sessionSeq;
        pb.referSessionSeq = referSessionSeq;
        pb.startTime = getStartTime();
        pb.endTime = getEndTime();
        pb.startupUrl = null;

        // app节点
        pb.appList = new ArrayList<>();
        // Maps the tree level by level: app, then scene, then page, then the page's leaf nodes.
        // Each protobuf node is added to its parent list before its fields are filled.
        for (int i = 0; i < getChildCount(); i++) {
            UEPAppNode appNode = getChild(i);
            AntTrackerAppNodePB appNodePB = new AntTrackerAppNodePB();
            pb.appList.add(appNodePB);

            appNodePB.timestamp = appNode.getTimestamp();
            appNodePB.appId = appNode.getAppId();
            if (filter != null && filter.appNode != null) {
                appNodePB.startParams = filter.appNode.filterStartParams(appNode);
                appNodePB.sceneParams = filter.appNode.filterSceneParams(appNode);
        	}
            // referPageSeq is set only when a referring page exists, and is left unset otherwise.
            // The same holds for scenes.
            if (appNode.getReferPage() != null) {
                appNodePB.referPageSeq = appNode.getReferPage().getPageSeq();
            	}

            // 场景节点
            appNodePB.sceneList = new ArrayList<>();
            for (int j = 0; j < appNode.getChildCount(); j++) {
                UEPSceneNode sceneNode = appNode.getChild(j);
                AntTrackerSceneNodePB sceneNodePB = new AntTrackerSceneNodePB();
                appNodePB.sceneList.add(sceneNodePB);

                sceneNodePB.type = sceneNode.getSceneType();
                sceneNodePB.name = sceneNode.getSceneName();
                sceneNodePB.pkgId = null;
                if (sceneNode.getReferPage() != null) {
                    sceneNodePB.referPageSeq = sceneNode.getReferPage().getPageSeq();
                	}

                // 页面节点
                sceneNodePB.pageList = new ArrayList<>();
                for (int k = 0; k < sceneNode.getChildCount(); k++) {
                    UEPPageNode pageNode = sceneNode.getChild(k);
                    AntTrackerPageNodePB pageNodePB = new AntTrackerPageNodePB();
                    sceneNodePB.pageList.add(pageNodePB);
                    pageNodePB.timestamp = pageNode.getTimestamp();
                    pageNodePB.spm = pageNode.getSpm();
                    pageNodePB.scm = pageNode.getScm();
                    if (filter != null && filter.pageNode != null) {
                        pageNodePB.params = filter.pageNode.filterParams(pageNode);
                    	}
                    pageNodePB.stayTime = pageNode.getStayTime();

                    // pageSeq is written only for pages that have a forward node, and other pages
                    // leave it unset.
                    if (pageNode.getForwardNode() != null) {
                        pageNodePB.pageSeq = pageNode.getPageSeq();
                    	}

                    // Leaf lists are created only when the first matching child appears. A page
                    // with no clicks keeps clickList null, while the app, scene and page lists are
                    // always non-null. Children of any other type are skipped.
                    for (int m = 0; m < pageNode.getChildCount(); m++) {
                        UEPNode child = pageNode.getChild(m);
                        if (child instanceof UEPClickNode) {
                            AntTrackerClickNodePB clickNodePB = new AntTrackerClickNodePB();
                            if (pageNodePB.clickList == null) {
                                pageNodePB.clickList = new ArrayList<>();
                            }
                            pageNodePB.clickList.add(clickNodePB);
                            
                            UEPClickNode clickNode = (UEPClickNode) child;
                            clickNodePB.timestamp = clickNode.getTimestamp();
                            clickNodePB.entityId = clickNode.getEntityId();
                            clickNodePB.xPath = clickNode.getXpath();
                            clickNodePB.spm = clickNode.getSpm();
                            clickNodePB.scm = clickNode.getScm();
                            if (filter != null && filter.clickNode != null) {
                                clickNodePB.params = filter.clickNode.filterParams(clickNode);
                        	}
                            
                        } else if (child instanceof UEPExposeNode) {
                            AntTrackerExposeNodePB exposeNodePB = new AntTrackerExposeNodePB();
                            if (pageNodePB.exposeList == null) {
                                pageNodePB.exposeList = new ArrayList<>();
                            }
                            pageNodePB.exposeList.add(exposeNodePB);

                            UEPExposeNode exposeNode = (UEPExposeNode) child;
                            exposeNodePB.timestamp = exposeNode.getTimestamp();
                            exposeNodePB.entityId = exposeNode.getEntityId();
                            exposeNodePB.spm = exposeNode.getSpm();
                            exposeNodePB.scm = exposeNode.getScm();
                            if (filter != null && filter.exposeNode != null) {
                                exposeNodePB.params = filter.exposeNode.filterParams(exposeNode);
                            }
                            // Count, time and percent are copied as they are, with no filtering.
                            exposeNodePB.exposeCount = exposeNode.getExposeCount();
                            exposeNodePB.exposeTime = exposeNode.getExposeTime();
                            exposeNodePB.exposePercent = exposeNode.getExposePercent();
                            
                        } else if (child instanceof UEPFgBgNode) {
                            AntTrackerFgBgNodePB fgBgNodePB = new AntTrackerFgBgNodePB();
                            if (pageNodePB.fgbgList == null) {
                                pageNodePB.fgbgList = new ArrayList<>();
                            }
                            pageNodePB.fgbgList.add(fgBgNodePB);

                            UEPFgBgNode fgBgNode = (UEPFgBgNode) child;
                            fgBgNodePB.timestamp = fgBgNode.getTimestamp();
                            fgBgNodePB.status = fgBgNode.getStatus();
                            
                        } else if (child instanceof UEPRpcNode) {
                            AntTrackerRPCNodePB rpcNodePB = new AntTrackerRPCNodePB();
                            if (pageNodePB.rpcList == null) {
                                pageNodePB.rpcList = new ArrayList<>();
                            }
                            pageNodePB.rpcList.add(rpcNodePB);

                            UEPRpcNode rpcNode = (UEPRpcNode) child;
                            rpcNodePB.timestamp = rpcNode.getTimestamp();
                            rpcNodePB.operation = rpcNode.getOperationType();
                            rpcNodePB.statusCode = rpcNode.getStatusCode();
                            rpcNodePB.traceId = rpcNode.getTraceId();
                            
                        } else if (child instanceof UEPScanNode) {
                            // Scan and pay nodes share bizNodeList. Each is serialized into its
                            // own message, stored as bytes in bizData, and told apart by bizId.
                            AntTrackerBizNodePB bizNodePB = new AntTrackerBizNodePB();
                            if (pageNodePB.bizNodeList == null) {
                                pageNodePB.bizNodeList = new ArrayList<>();
                            }
                            pageNodePB.bizNodeList.add(bizNodePB);

                            UEPScanNode scanNode = (UEPScanNode) child;
                            AntTrackerScanNodePB scanNodePB = new AntTrackerScanNodePB();
                            scanNodePB.timestamp = scanNode.getTimestamp();
                            // Scan data is carried in the generic spm, scm and scanResult fields
                            // as code, url and link token.
                            scanNodePB.spm = scanNode.getCode();
                            scanNodePB.scm = scanNode.getUrl();
                            scanNodePB.scanResult = scanNode.getLinkToken();
                            bizNodePB.bizId = "1000001";
                            bizNodePB.bizData = ByteString.of(scanNodePB.toByteArray());
                            
                        } else if (child instanceof UEPPayNode) {
                            AntTrackerBizNodePB bizNodePB = new AntTrackerBizNodePB();
                            if (pageNodePB.bizNodeList == null) {
                                pageNodePB.bizNodeList = new ArrayList<>();
                            }
                            pageNodePB.bizNodeList.add(bizNodePB);

                            UEPPayNode payNode = (UEPPayNode) child;
                            AntTrackerPayNodePB payNodePB = new AntTrackerPayNodePB();
                            payNodePB.timestamp = payNode.getTimestamp();
                            // Pay data puts the trade number in scm and the order number in spm.
                            payNodePB.scm = payNode.getTradeNo();
                            payNodePB.spm = payNode.getOrderNo();
                            bizNodePB.bizId = "1000002";
                            bizNodePB.bizData = ByteString.of(payNodePB.toByteArray());
                        	}
                    	}
                	}
            	}
        	}
        return pb;
    }
}
