/*
 * Abstract root of a session tree whose children are app nodes. handleEvent routes each event. A
 * start-app event reuses or creates the last app node. Appear and Disappear page events go to a
 * dedicated login app node, the app matching their appId, or else the active app. Rpc start,
 * foreground/background, scan and pay events go straight to the active page. Other events fall to
 * the base class. maskActionPath flags the chain from the active page back through refer pages and
 * parents.
 */
package com.alipay.mobile.uep.node;

import com.alipay.mobile.framework.MpaasClassInfo;
import com.alipay.mobile.uep.event.UEPClickEvent;
import com.alipay.mobile.uep.event.UEPEvent;
import com.alipay.mobile.uep.event.UEPFgBgEvent;
import com.alipay.mobile.uep.event.UEPPageEvent;
import com.alipay.mobile.uep.event.UEPPayEvent;
import com.alipay.mobile.uep.event.UEPRpcEvent;
import com.alipay.mobile.uep.event.UEPScanEvent;
import com.alipay.mobile.uep.event.UEPStartAppEvent;
import com.alipay.mobile.uep.utils.UEPUtils;

@MpaasClassInfo(ExportJarName = "unknown",Level = "base-component",Product = ":android-phone-wallet-uep")
public abstract class UEPSessionNode extends UEPNode<UEPEvent, UEPNode, UEPAppNode> {

    protected String referSessionSeq;
    protected String sessionSeq;

    public UEPSessionNode() {
        super(UEPNodeType.NODE_TYPE_SESSION);
    }

    protected abstract void onLaunchClick(UEPClickEvent event);

    /**
     * Resolves through the active app child; null when no app is active.
     */
    public UEPPageNode getActivePage() {
        UEPAppNode activeApp = getActiveChild();
        return activeApp != null ? activeApp.getActivePage() : null;
    }

    /**
     * 获取Flow开始时间（毫秒）
     * @return 毫秒
     */
    public long getStartTime() {
        UEPNode firstChild = getFirstChild();
        // 0 when the session has no children. The end time below uses the base class's last node
        // the same way.
        return firstChild != null ? firstChild.getTimestamp() : 0l;
    }

    /**
     * 获取Flow结束时刻（毫秒）
     * @return 毫秒
     */
    public long getEndTime() {
        UEPNode lastNode = getLastNode();
        return lastNode != null ? lastNode.getTimestamp() : 0l;
    }

    @Override
    protected boolean handleEvent(UEPEvent event) {
        boolean handled = true;
        if (event instanceof UEPStartAppEvent) {
            UEPStartAppEvent startAppEvent = (UEPStartAppEvent) event;
            String startAppId = startAppEvent.getAppId();
            if (startAppId == null) {
                handled=false;
            } else {
                UEPAppNode appNode = getLastChild();
                // The last app node is reused only when it has the same appId and isStarted is
                // false; any other case appends a new app node. The boolean is true only for the
                // same fixed id used for the login app below.
                if (appNode == null || appNode.isStarted() || !startAppId.equals(appNode.getAppId())) {
                    appNode = new UEPAppNode("20000001".equals(startAppId), startAppEvent);
                    addChild(appNode);
                }
                handled = appNode.handleEvent(event);
            }
        } else if (event instanceof UEPPageEvent) {
            UEPPageEvent pageEvent = (UEPPageEvent) event;
            // Page events in any other state do nothing, yet the method still returns true from
            // the initial value.
            if (pageEvent.getPageState() == UEPPageEvent.PageState.PageStateAppear || pageEvent.getPageState() == UEPPageEvent.PageState.PageStateDisAppear) {
                // All Appear and Disappear events of this page name go to one login app node. If
                // the newest non-empty app is not that node, a new one is added with a start-app
                // event built at this event's timestamp.
                if ("com.eg.android.AlipayGphone.AlipayLogin".equals(pageEvent.getPageName())) {
                    //login页面的事件全部放到对应的UEPAppNode
                    UEPAppNode appNode = findLoginAppNode();
                    if (appNode == null) {
                        UEPStartAppEvent startAppEvent = new UEPStartAppEvent.Builder(event.getTimestamp()).appId("20000001")
                                .build();
                        appNode = new UEPAppNode(true, startAppEvent);
                        addChild(appNode);
                    }
                    handled = appNode.handleEvent(event);
                } else {
                    //查找合适的发生当前事件的智应用节点
                    UEPAppNode appNode = findAppNode(pageEvent.getAppId());
                    if (appNode == null) {
                        // Falls back to the active app when no child has the event's appId; with
                        // no active app either, the event is unhandled.
                        appNode = getActiveChild();
                    }
                    handled = appNode != null ? appNode.handleEvent(event) : false;
                }
            }
        } else if (event instanceof UEPRpcEvent) {
            if (((UEPRpcEvent) event).getRpcState() == UEPRpcEvent.RpcState.RpcStateStart) {
                UEPPageNode activePage = getActivePage();
                return activePage != null ? activePage.handleEvent(event) : false;
            } else {
                // Rpc end and error are not sent to the active page here; they go through the
                // base-class handling.
                return super.handleEvent(event);
            }
        } else if (event instanceof UEPFgBgEvent || event instanceof UEPScanEvent || event instanceof UEPPayEvent){
            UEPPageNode activePage = getActivePage();
            return activePage != null ? activePage.handleEvent(event) : false;
        } else {
            handled = super.handleEvent(event);
        }
        return handled;
    }

    protected void maskActionPath() {
        // The flag is reset before the current path is marked again.
        resetFlag(FLAG_ACTION_PATH);
        UEPNode action = getActivePage();
        // Caps the walk at 2048 steps so that a cycle in refer or parent links cannot loop
        // forever. Going past the cap reports "mask_action_cycle" and stops marking.
        int cycleCount = 2048; //max 2048 deep
        while (null != action) {
            if (--cycleCount < 0) {
                UEPUtils.mtBizReport("mask_action_cycle", null);
                break;
            }
            action.addFlag(FLAG_ACTION_PATH);
            // referPage takes priority over parent, so the path follows the page that led to this
            // one.
            if (null != action.referPage) {
                action = action.referPage;
            } else {
                action = action.parent;
            }
        }
    }

    private UEPAppNode findLoginAppNode() {
        UEPAppNode appNode;
        for (int index = children.size() - 1; index >= 0; index--) {
            appNode = children.get(index);
            // Empty app nodes are skipped. Only the newest non-empty app is examined, and it is
            // returned only if its id matches; otherwise the search stops and returns null.
            if (appNode.getChildCount() == 0) {
                continue;
            }
            if ("20000001".equals(appNode.getAppId())) {
                return appNode;
            }
            break;
        }
        return null;
    }

    private UEPAppNode findAppNode(String appId) {
        UEPAppNode appNode;
        // Newest-first search by appId; a null appId never matches, so the caller falls back to
        // the active app.
        for (int index = children.size() - 1; index >= 0; index--) {
            appNode = children.get(index);
            if (appId != null && appId.equals(appNode.getAppId())) {
                return appNode;
            }
        }
        return null;
    }
}
