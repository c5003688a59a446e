/*
 * Groups page visits under an app node and keeps the page and sub-page tokens of the event that
 * created it. handleEvent keeps the latest non-null page and sub-page names. It starts a new
 * UEPPageNode child when there is none yet or when an Appear follows a Disappear. Otherwise the
 * event goes to the last page child. Non-page events fall through to the base class.
 */
package com.alipay.mobile.uep.node;

import com.alipay.mobile.framework.MpaasClassInfo;
import com.alipay.mobile.uep.event.UEPEvent;
import com.alipay.mobile.uep.event.UEPPageEvent;

@MpaasClassInfo(ExportJarName = "unknown",Level = "base-component",Product = ":android-phone-wallet-uep")
public class UEPSceneNode extends UEPNode<UEPPageEvent, UEPAppNode, UEPPageNode> {

    private final String pageToken;
    private final String subPageToken;
    private       String pageName;
    private       String subPageName;
    /**
     * The state of the previous page event. It is null before the first event, which is why the
     * first event depends on the empty-children check instead.
     */
    private UEPPageEvent.PageState pageState;

    public UEPSceneNode(UEPPageEvent event) {
        super(UEPNodeType.NODE_TYPE_SCENE, event);
        this.pageToken = event.getPageToken();
        this.subPageToken = event.getSubPageToken();
        this.pageName = event.getPageName();
        this.subPageName = event.getSubPageName();
    }

    String getPageToken() {
        return pageToken;
    }

    String getSubPageToken() {
        return subPageToken;
    }

    public String getSceneType() {
        return event.getPageType().value();
    }

    public String getSceneName() {
        // The sub-page name wins whenever it is set; both toString callers in child pages use
        // this.
        return subPageName != null ? subPageName : pageName;
    }

    @Override
    public String toString() {
        //@formatter:off
        return "{" +
                "\"timestamp\"" + ":" + getTimestamp() + "," +
                "\"type\"" + ":\"" + getType().value() + "\"," +
                "\"pageType\"" + ":\"" + event.getPageType() + "\"," +
                "\"pageName\"" + ":\"" + pageName + "\"," +
                "\"subPageName\"" + ":\"" + subPageName + "\"" +
                "}";
        //@formatter:on
    }

    @Override
    public String toPrintString() {
        String sceneName = getSceneName();
        String sceneType = getSceneType();
        // Strips a query part for printing: "home?x=1" prints as "home". A '?' at index 0 is kept,
        // since endPos must be above 0.
        int endPos = sceneName != null ? sceneName.lastIndexOf('?') : -1;
        if (endPos > 0) {
            sceneName = sceneName.substring(0, endPos);
        }
        return super.toPrintString() + ", type=" + sceneType + ", name=" + sceneName;
    }

    @Override
    protected boolean handleEvent(UEPEvent event) {
        boolean handled;
        if (event instanceof UEPPageEvent) {
            UEPPageEvent pageEvent = (UEPPageEvent) event;
            if (pageEvent.getPageName() != null) {
                // A later event with a null name keeps the earlier name rather than clearing it.
                this.pageName = pageEvent.getPageName();
            }
            if (pageEvent.getSubPageName() != null) {
                this.subPageName = pageEvent.getSubPageName();
            }

            UEPPageEvent.PageState currentState = pageEvent.getPageState();
            //下一个Appear，则认为是新的页面节点开始
            UEPPageNode pageNode = getLastChild();
            // Example: Appear, Disappear, Appear gives two page children. Appear, Appear or
            // Disappear, Disappear stays in one child.
            if (pageNode == null || (pageState == UEPPageEvent.PageState.PageStateDisAppear && currentState == UEPPageEvent.PageState.PageStateAppear)) {
                pageNode = new UEPPageNode(pageEvent);
                addChild(pageNode);
            }
            // Stored before delegating, so the next event is compared against this one.
            pageState = currentState;
            handled = pageNode.handleEvent(event);
        } else {
            handled = super.handleEvent(event);
        }

        return handled;
    }
}
