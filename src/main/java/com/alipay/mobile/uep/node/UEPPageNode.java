/*
 * Models one visit to a page inside a scene. It is built from the page event that opens the visit,
 * records the first appear time and the latest disappear time, and keeps the newest spm, scm and
 * params. handleEvent routes incoming events. Page events update this node. Click,
 * foreground/background, scan, pay and rpc start events each add a new child. Exposure events
 * merge into an existing exposure child for the same entity or target. Rpc end and error events go
 * to the newest rpc child with the same rpcId. toString reads the parent scene and the grandparent
 * app for the name and appId.
 */
package com.alipay.mobile.uep.node;

import com.alipay.mobile.framework.MpaasClassInfo;
import com.alipay.mobile.uep.event.UEPClickEvent;
import com.alipay.mobile.uep.event.UEPEvent;
import com.alipay.mobile.uep.event.UEPExposureEvent;
import com.alipay.mobile.uep.event.UEPFgBgEvent;
import com.alipay.mobile.uep.event.UEPPageEvent;
import com.alipay.mobile.uep.event.UEPPayEvent;
import com.alipay.mobile.uep.event.UEPRpcEvent;
import com.alipay.mobile.uep.event.UEPScanEvent;
import com.alipay.mobile.uep.utils.UEPUtils;

import java.util.Map;

@MpaasClassInfo(ExportJarName = "unknown",Level = "base-component",Product = ":android-phone-wallet-uep")
public class UEPPageNode extends UEPNode<UEPPageEvent, UEPSceneNode, UEPNode> {

    //页面唯一标识
    private String pageSeq;
    /**
     * -1 means no event has been seen yet, and getStayTime treats any value not above zero as
     * missing.
     */
    private long   appearTime    = -1;
    private long   disappearTime = -1;
    private String spm;
    private String scm;
    private Map<String, String> params;

    /**
     * constructor
     *
     * @param event page event
     */
    public UEPPageNode(UEPPageEvent event) {
        super(UEPNodeType.NODE_TYPE_PAGE, event);
        // The token is generated once from the creating event's timestamp and never changes, even
        // as later page events arrive.
        pageSeq = UEPUtils.genToken(event.getTimestamp());
        this.spm = event.getSpm();
        this.scm = event.getScm();
        this.params = event.getParams();
    }

    public String getSpm() {
        return spm;
    }

    public String getScm() {
        return scm;
    }

    public Map<String, String> getParams() {
        return params;
    }

    /**
     * 获取该页面的唯一标识
     *
     * @return
     */
    public String getPageSeq() {
        return pageSeq;
    }

    /**
     * 获取页面停留时间
     *
     * @return return 0 表示没有有效值
     */
    public int getStayTime() {
        //Appear、DisAppear 任意一个缺失也认为无有效值
        if (disappearTime > 0 && appearTime > 0 && disappearTime > appearTime) {
            // Example: appear at 1000 and disappear at 4500 gives 3500. A disappear at or before
            // the appear gives 0. The long difference is narrowed to int.
            return (int) (disappearTime - appearTime);
        }
        return 0;
    }

    @Override
    public String toPrintString() {
        StringBuilder sb = new StringBuilder(super.toPrintString());
        // The sequence is printed only when forwardNode is set.
        if (forwardNode != null) {
            sb.append(", seq=" + pageSeq);
        }

        sb.append(", stayTime=" + getStayTime());

        // These read the creating event rather than the spm/scm fields, so this output shows the
        // values from creation while toString shows the latest values from handleEvent.
        if (event.getSpm() != null) {
            sb.append(", spm=" + event.getSpm());
        }
        if (event.getScm() != null) {
            sb.append(", scm=" + event.getScm());
        }
        return sb.toString();
    }

    @Override
    public String toString() {
        // The name comes from the parent scene, preferring the sub-page name. The appId comes from
        // the grandparent app. When the node has no parent or grandparent, the value stays null
        // and appears as the text null inside quotes.
        String sceneName = null;
        if (getParent() != null) {
            sceneName = getParent().getSceneName();
        }

        String appId = null;
        if (getParent() != null && getParent().getParent() != null) {
            appId = getParent().getParent().getAppId();
        }

        //@formatter:off
        return "{" +
                "\"timestamp\"" + ":" + getTimestamp() + "," +
                "\"type\"" + ":\"" + getType().value() + "\"," +
                "\"name\"" + ":\"" + sceneName + "\"," +
                "\"stayTime\"" + ":" + getStayTime() + "," +
                "\"spm\"" + ":\"" + spm + "\"," +
                "\"scm\"" + ":\"" + scm + "\"," +
                "\"appId\"" + ":\"" + appId + "\"" +
                "}";
        //@formatter:on
    }

    /**
     * Final, so subclasses cannot change this; it simply forwards to the base hook onActive.
     */
    public final void active() {
        this.onActive();
    }

    @Override
    protected boolean handleEvent(UEPEvent event) {
        boolean handled = true;
        if (event instanceof UEPPageEvent) {
            UEPPageEvent pageEvent = (UEPPageEvent) event;
            if (pageEvent.getPageState() == UEPPageEvent.PageState.PageStateAppear) {
                // Only the first Appear sets appearTime, while each Disappear overwrites
                // disappearTime. Stay time therefore spans from the first appear to the last
                // disappear seen by this node.
                if (this.appearTime < 0) {
                    this.appearTime = pageEvent.getTimestamp();
                }
            } else if (pageEvent.getPageState() == UEPPageEvent.PageState.PageStateDisAppear) {
                this.disappearTime = pageEvent.getTimestamp();
            }

            // Every page event, whatever its state, replaces spm, scm and params, even with nulls.
            this.spm = pageEvent.getSpm();
            this.scm = pageEvent.getScm();
            this.params = pageEvent.getParams();

        } else if (event instanceof UEPClickEvent) {
            UEPClickEvent clickEvent = (UEPClickEvent) event;
            UEPClickNode clickNode = new UEPClickNode(clickEvent);
            addChild(clickNode);
        } else if (event instanceof UEPExposureEvent) {
            UEPExposureEvent exposureEvent = (UEPExposureEvent) event;
            //find if saved if same entity
            UEPExposeNode exposeNode = findExposeNode(exposureEvent.getEntityId(), exposureEvent.getTarget());
            if (exposeNode == null) {
                exposeNode = new UEPExposeNode(exposureEvent);
                addChild(exposeNode);
            }
            handled = exposeNode.handleEvent(event);
        } else if (event instanceof UEPRpcEvent) {
            UEPRpcEvent rpcEvent = (UEPRpcEvent) event;
            switch (rpcEvent.getRpcState()) {
                case RpcStateStart: {
                    // The start event's rpcId is what later end or error events use to find this
                    // child.
                    addChild(new UEPRpcNode(rpcEvent));
                    break;
                }
                case RpcStateError:
                case RpcStateEnd: {
                    //find rpc start
                    UEPRpcNode rpcNode = findRpcNode(rpcEvent.getRpcId());
                    if (rpcNode != null) {
                        // Returns the child's result directly, skipping the shared return below.
                        return rpcNode.handleEvent(event);
                    }
                    // An end or error with no earlier matching start is reported as unhandled and
                    // creates no node.
                    handled = false;
                    break;
                }
                default:
                    handled = false;
                    break;
            }

        } else if (event instanceof UEPFgBgEvent) {
            // These event types become leaf children with no further handling here.
            addChild(new UEPFgBgNode((UEPFgBgEvent) event));
        } else if (event instanceof UEPScanEvent) {
            addChild(new UEPScanNode((UEPScanEvent) event));
        } else if (event instanceof UEPPayEvent) {
            addChild(new UEPPayNode((UEPPayEvent) event));
        } else {
            handled = false;
        }
        return handled;
    }

    private UEPRpcNode findRpcNode(int rpcId) {
        // Searches from the newest child backwards, so if an rpcId repeats, the most recently
        // started call receives the event.
        for (int index = children.size() - 1; index >= 0; index--) {
            UEPNode node = children.get(index);
            if (node instanceof UEPRpcNode) {
                UEPRpcNode rpcNode = (UEPRpcNode) node;
                if (rpcNode.getRpcId() == rpcId) {
                    return rpcNode;
                }
            }
        }
        return null;
    }

    private UEPExposeNode findExposeNode(String entityId, String target) {
        for (int index = children.size() - 1; index >= 0; index--) {
            UEPNode node = children.get(index);
            if (node instanceof UEPExposeNode) {
                UEPExposeNode exposeNode = (UEPExposeNode) node;
                // When the stored node has an entityId, only entityId equality counts, so a null
                // incoming entityId never matches it. Otherwise target equality is used. A stored
                // node with neither value never matches.
                if ((exposeNode.getEntityId() != null) ? exposeNode.getEntityId().equals(entityId)
                        : (exposeNode.getTarget() != null && exposeNode.getTarget().equals(target))) {
                    return exposeNode;
                }
            }
        }
        return null;
    }

}
