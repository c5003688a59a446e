/*
 * Generic tree node that ties a parent of type P, children of type C and an optional source event
 * E. addChild keeps children ordered by timestamp and, for scene and app nodes, links them to the
 * page they came from through referPage, while setReferPage sets the matching forwardNode on that
 * page. onActive marks the active chain up to the root. Flags mark the nodes on an action path:
 * resetFlag clears a mask across a subtree, and shaking removes children that lack it. clean
 * unlinks a subtree's refer and forward links before it is dropped. Path collection, counting,
 * event dispatch and printing all recurse over children.
 */
package com.alipay.mobile.uep.node;

import com.alibaba.fastjson.JSON;
import com.alipay.mobile.framework.MpaasClassInfo;
import com.alipay.mobile.uep.UEP;
import com.alipay.mobile.uep.event.UEPEvent;
import com.alipay.mobile.uep.utils.UEPUtils;

import java.io.PrintWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Basic class of the node. build the node hierarchy structure
 * 所有的组件的基类, 包括组件的管理,操作方法.
 * 子类包含: session,app,page,
 *
 */
@MpaasClassInfo(ExportJarName = "unknown", Level = "base-component", Product = ":android-phone-wallet-uep")
public class UEPNode<E extends UEPEvent, P extends UEPNode, C extends UEPNode> {

    protected static final String TAG = "UEPNode";

    @MpaasClassInfo(ExportJarName = "unknown", Level = "base-component", Product = ":android-phone-wallet-uep")
    public enum UEPNodeType {
        NODE_TYPE_SESSION("session"),
        NODE_TYPE_APP("app"),
        NODE_TYPE_SCENE("scene"),
        NODE_TYPE_PAGE("page"),
        NODE_TYPE_CLICK("click"),
        NODE_TYPE_EXPOSE("expose"),
        NODE_TYPE_FGBG("fgbg"),
        NODE_TYPE_SCAN("scan"),
        NODE_TYPE_PAY("pay"),
        NODE_TYPE_RPC("rpc");

        private String value;

        private UEPNodeType(String value) {
            this.value = value;
        }

        public final String value() {
            return this.value;
        }
    }

    protected final UEPNodeType type;
    protected int flags;
    protected final long timestamp;

    /**
     * The event generated the node
     */
    protected final E event;

    /**
     * Kept in ascending timestamp order by addChild, so the last child is the newest.
     */
    protected final List<C> children = new ArrayList<C>();
    protected P parent;
    protected C activeChild;
    /**
     * Node whose referPage is this page; it is set by setReferPage on the target and cleared by
     * clean on either side.
     */
    protected UEPNode forwardNode;

    protected UEPPageNode referPage;

    protected static final DateFormat dateFormat = new SimpleDateFormat("HH:mm:ss:SSS");
    /**
     * Bit 0 of flags. Set with addFlag and cleared across a subtree with resetFlag; toPrintString
     * shows it as '#'.
     */
    protected int FLAG_ACTION_PATH = 1 << 0;

    /**
     * A timestamp of 0 makes toPrintString leave out the time.
     */
    public UEPNode(UEPNodeType type) {

        timestamp = 0;
        this.type = type;
        event = null;
    }

    public UEPNode(UEPNodeType type, long timestamp) {
        this.timestamp = timestamp;
        this.type = type;
        event = null;
    }

    /**
     * event must be non-null, since its timestamp is read immediately.
     */
    public UEPNode(UEPNodeType type, E event) {
        this.timestamp = event.getTimestamp();
        this.event = event;
        this.type = type;
    }

    public UEPNodeType getType() {
        return this.type;
    }

    public int getFlags() {
        return flags;
    }

    /**
     * get current node parent, if parent is null, will return null
     *
     * @return the P inst
     */
    public P getParent() {
        return this.parent;
    }

    /**
     * get the child of the activity status, or null if none is active
     *
     * @return the c inst
     */
    public C getActiveChild() {
        return this.activeChild;
    }

    /**
     * get the current event node generated
     *
     * @return the E inst
     */
    public E getEvent() {
        return this.event;
    }

    /**
     * get current node timestamp
     *
     * @return the long
     */
    public long getTimestamp() {
        return this.timestamp;
    }

    public UEPNode getForwardNode() {
        return this.forwardNode;
    }

    public UEPPageNode getReferPage() {
        return this.referPage;
    }

    protected void setReferPage(UEPPageNode referPage) {
        this.referPage = referPage;
        if (referPage != null) {
            referPage.forwardNode = this;
        }
    }

    /**
     * Points each ancestor's activeChild at the next node on the path, so getActiveChild can be
     * followed from the root down to this node.
     */
    protected final void onActive() {
        if (parent != null) {
            parent.activeChild = this;
            parent.onActive();
        }
    }

    /**
     * Clears the mask bits in this node and every descendant, whereas addFlag sets bits on this
     * node only.
     */
    protected final void resetFlag(final int mask) {
        flags &= ~mask;
        for (int i = children.size() - 1; i >= 0; i--) {
            children.get(i).resetFlag(mask);
        }
    }

    protected final void addFlag(final int mask) {
        flags |= mask;
    }

    /**
     * Children with none of the mask bits set are cleaned and removed along with their whole
     * subtree; marked children are pruned recursively. The loop runs backward so that removals do
     * not shift indices still to be visited. This node's own flags are not checked.
     */
    protected final void shaking(final int mask) {
        for (int i = children.size() - 1; i >= 0; i--) {
            UEPNode child = children.get(i);
            if ((child.flags & mask) == 0) {
                child.clean();
                removeChild((C) child);
            } else {
                child.shaking(mask);
            }
        }
    }

    /**
     * Severs refer and forward links in both directions so that nodes outside the subtree hold no
     * link to it, then empties the subtree. The node stays in its parent's list, so callers remove
     * it separately.
     */
    protected final void clean() {
        this.activeChild = null;
        if (this.referPage != null) {
            this.referPage.forwardNode = null;
            this.referPage = null;
        }

        if (this.forwardNode != null) {
            this.forwardNode.referPage = null;
            this.forwardNode = null;
        }

        for (int i = children.size() - 1; i >= 0; i--) {
            children.get(i).clean();
        }
        children.clear();
    }

    protected final void removeChild(C child) {
        children.remove(child);
    }


    protected void collectFullPathNode(List<UEPNode> actionNodeList) {
        // Walks the children from last to first, adding each child before its descendants. Only
        // app, page, click and rpc nodes are collected, but every child is descended into.
        for (int i = children.size() - 1; i >= 0; i--) {
            UEPNode child = children.get(i);
            if (child instanceof UEPAppNode ||
                    child instanceof UEPPageNode ||
                    child instanceof UEPClickNode ||
                    child instanceof UEPRpcNode) {
                actionNodeList.add(child);
            }
            child.collectFullPathNode(actionNodeList);
        }
    }

    /**
     * if this is a page node, add its last click node and the page to the list;
     * if this is an app node, add the app.
     * then get refer page node if there is one, else get parent node,
     * and call collect short path recursively
     *
     * @param actionNodeList
     */
    public void collectShortPathNode(List<UEPNode> actionNodeList) {
        if (this instanceof UEPPageNode) {
            UEPPageNode pageNode = (UEPPageNode) this;

            // find click node,add click node and break
            for (int i = pageNode.children.size() - 1; i >= 0; i--) {
                UEPNode child = pageNode.children.get(i);
                if (child instanceof UEPClickNode) {
                    // Each step inserts at the front, so the finished list runs from the start of
                    // the path to this node, with a page's last click placed after that page.
                    actionNodeList.add(0, child);
                    break;
                }
            }

            // Refer links can lead back to a page already in the list; the walk stops there and
            // reports a cycle instead of looping forever.
            if (actionNodeList.contains(pageNode)) {
                UEPUtils.mtBizReport("short_path_cycle", "page", null);
                return;
            }
            actionNodeList.add(0, pageNode);
        } else if (this instanceof UEPAppNode) {
            if (actionNodeList.contains(this)) {
                UEPUtils.mtBizReport("short_path_cycle", "app", null);
                return;
            }
            actionNodeList.add(0, this);
        }

        // The refer page is preferred over the parent, so the path follows where the user came
        // from rather than just the tree structure.
        UEPNode nextNode = this.referPage != null ? this.referPage : this.parent;
        if (nextNode != null) {
            nextNode.collectShortPathNode(actionNodeList);
        }
    }

    protected boolean isActive() {
        // A root node counts as active.
        return (this.parent == null || this.parent.activeChild == this);
    }

    /**
     * whether this node (or its parent page) is the session's active page
     *
     * @return the boolean
     */
    public boolean belongLastPage() {
        UEPPageNode currentPage = null;
        if (this instanceof UEPPageNode) {
            currentPage = (UEPPageNode) this;
        } else if (this.parent instanceof UEPPageNode) {
            currentPage = (UEPPageNode) this.parent;
        }

        UEPSessionNode sessionNode = getSessionNode();

        // Only a page node or a direct child of a page can match, and the page must be the one the
        // session reports as active.
        return currentPage != null && sessionNode != null && currentPage == sessionNode.getActivePage();
    }


    /**
     * get child count,include all child
     *
     * @return the node count
     */
    public int getNodeCount() {
        // Counts all descendants but not this node itself. For example, a root with two children
        // that each have one child returns 2 + 1 + 1 = 4.
        int count = getChildCount();
        for (int i = children.size() - 1; i >= 0; i--) {
            UEPNode child = children.get(i);
            count += child.getNodeCount();
        }
        return count;
    }


    public UEPNode getLastNode() {
        if (!children.isEmpty()) {
            // Follows the last, newest child down to a leaf.
            return getLastChild().getLastNode();
        }
        return this;
    }

    protected void addChild(C t) {
        if (t != null) {
            t.parent = this;
            int idx = -1;

            // 组件的加入需要进行时间排序。确保顺序。
            for (int i = children.size() - 1; i >= 0; i--) {
                UEPNode child = children.get(i);
                if (t.getTimestamp() >= child.getTimestamp()) {
                    idx = i + 1;
                    break;
                }
            }
            children.add(idx >= 0 ? idx : 0, t);

            if (t instanceof UEPPageNode) {
                // activate the newly added page
                ((UEPPageNode) t).active();
            } else if (t instanceof UEPSceneNode) {
                /**
                 * get active page,set refer active page
                 */
                UEPSceneNode sceneNode = (UEPSceneNode) t;

                // The reference is the app's current active page, found through its active scene.
                UEPAppNode appNode = sceneNode.getParent();
                if (appNode != null) {
                    UEPPageNode activePage = appNode.getActivePage();
                    if (activePage != null) {
                        sceneNode.setReferPage(activePage);
                    }
                }
            } else if (t instanceof UEPAppNode) {
                UEPAppNode appNode = (UEPAppNode) t;
                UEPSessionNode sessionNode = appNode.getParent();
                if (sessionNode != null) {
                    UEPPageNode activePage = sessionNode.getActivePage();
                    // A launched app gets no refer page; any other app refers to the session's
                    // active page.
                    if (!appNode.isLaunchApp() && activePage != null) {
                        appNode.setReferPage(sessionNode.getActivePage());
                    }
                }
            }
        }
    }

    /**
     * get the number of direct children
     *
     * @return the child count
     */
    public int getChildCount() {
        return children.size();
    }

    public C getChild(int idx) {
        return idx >= 0 && idx < children.size() ? children.get(idx) : null;
    }

    public C getFirstChild() {
        return children.isEmpty() ? null : children.get(0);
    }

    public C getLastChild() {
        return children.isEmpty() ? null : children.get(children.size() - 1);
    }

    /**
     * from current find sessionNode break
     *
     * @return the session node
     */
    public UEPSessionNode getSessionNode() {
        UEPNode node = this;
        while (node != null && !(node instanceof UEPSessionNode)) {
            node = node.getParent();
        }

        return (UEPSessionNode) node;
    }

    protected boolean handleEvent(UEPEvent event) {
        boolean handled = false;
        // Offers the event to children from newest to oldest and stops at the first one that
        // handles it.
        for (int i = children.size() - 1; i >= 0 && !handled; i--) {
            UEPNode child = children.get(i);
            handled = handled || child.handleEvent(event);
        }

        return handled;
    }

    @Override
    public String toString() {
        return type.value + "{" + event + "}";
    }

    public String toPrintString() {
        StringBuilder sb = new StringBuilder();
        if (UEP.isDebuggable() && belongLastPage()) {
            sb.append('*');
        }

        if ((flags & FLAG_ACTION_PATH) != 0) {
            sb.append('#');
        }

        sb.append(type.value());
        if (timestamp > 0) {
            sb.append('@').append(dateFormat.format(new Date(timestamp)));
        }

        if (referPage != null) {
            sb.append(", refer=" + referPage.getPageSeq());
        }
        return sb.toString();
    }

    /**
     * print the node tree, as JSON or as an indented tree
     *
     * @param writer
     * @param tab
     * @param pretty
     */
    public void print(PrintWriter writer, String tab, boolean pretty) {
        if (!pretty) {
            // Non-pretty output serializes this node with fastjson and does not recurse by hand.
            writer.print(JSON.toJSONString(this));
        } else {
            writer.println();
            writer.print(tab);
            writer.print(toPrintString());

            if (!children.isEmpty()) {
                // Turns this line's branch marks into continuation marks for the children. For
                // example, a tab of ├── becomes │ followed by spaces, and each child gets ├──
                // appended, or └── if it is the last child.
                tab = tab.replace("├──", "│  ").replace("└──", "   ");
                for (int i = 0; i < children.size(); i++) {
                    C child = children.get(i);
                    child.print(writer, tab + ((i == children.size() - 1) ? "└──" : "├──"), pretty);
                }
                // Only the root ends the printed tree with an extra newline.
                if (getParent() == null) {
                    writer.println();
                }
            }
        }
    }
}
