/*
 * Tracks one app launch inside a session: it is built from a start-app event, holds scene nodes as
 * children and routes events down to them. handleEvent sorts events by type. A start event for the
 * same app id refreshes the stored params. Page events find or create a scene matched on page and
 * sub-page token. Click and behavior events only reach existing scenes. A handled click on a
 * launched app is also reported to the parent session through onLaunchClick. Any other event falls
 * back to the base dispatch, which offers it to children from newest to oldest.
 */
package com.alipay.mobile.uep.node;

import com.alipay.mobile.framework.MpaasClassInfo;
import com.alipay.mobile.uep.UEP;
import com.alipay.mobile.uep.config.UEPComputeConfig;
import com.alipay.mobile.uep.event.UEPBehavior;
import com.alipay.mobile.uep.event.UEPClickEvent;
import com.alipay.mobile.uep.event.UEPEvent;
import com.alipay.mobile.uep.event.UEPPageEvent;
import com.alipay.mobile.uep.event.UEPStartAppEvent;

import java.util.Map;

/**
 * UEPAppNode
 * The node about App event
 *
 */
@MpaasClassInfo(ExportJarName = "unknown", Level = "base-component", Product = ":android-phone-wallet-uep")
public class UEPAppNode extends UEPNode<UEPStartAppEvent, UEPSessionNode, UEPSceneNode> {

    private final String appId;
    private final boolean launchApp;

    /**
     * These two maps are not final because handleEvent replaces them when a later start event
     * arrives with the same app id.
     */
    private Map<String, String> startParams;
    private Map<String, String> sceneParams;

    public UEPAppNode(boolean launchApp, UEPStartAppEvent event) {
        super(UEPNodeType.NODE_TYPE_APP, event);
        this.appId = event.getAppId();
        this.launchApp = launchApp;
        this.startParams = event.getStartParams();
        this.sceneParams = event.getSceneParams();
    }

    public Map<String, String> getStartParams() {
        return startParams;
    }

    public Map<String, String> getSceneParams() {
        return sceneParams;
    }

    public String getAppId() {
        return appId;
    }

    /**
     * handleEvent adds scenes only for page events, so an app that has received only a start event
     * reports false.
     */
    public boolean isStarted() {
        return getChildCount() > 0;
    }

    public boolean isLaunchApp() {
        return launchApp;
    }

    /**
     * Follows two levels of active-child links, from app to scene to page; it returns null if
     * there is no active scene or that scene has no active page.
     */
    protected UEPPageNode getActivePage() {
        UEPSceneNode sceneNode = getActiveChild();
        return sceneNode != null ? sceneNode.getActiveChild() : null;
    }

    @Override
    public String toPrintString() {
        return super.toPrintString() + ", appId=" + appId;
    }

    @Override
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("{");
        stringBuilder.append("\"timestamp\":").append(getTimestamp());
        stringBuilder.append(",\"type\":\"").append(getType().value()).append("\"");
        stringBuilder.append(",\"appId\":\"").append(appId).append("\"");
        stringBuilder.append("}");
        return stringBuilder.toString();
    }

    @Override
    protected boolean handleEvent(UEPEvent event) {
        boolean handled = false;
        if (event instanceof UEPStartAppEvent) {
            UEPStartAppEvent e = (UEPStartAppEvent) event;
            // A start event for another app id leaves this node unchanged and returns false.
            if (appId.equals(e.getAppId())) {
                startParams = e.getStartParams();
                sceneParams = e.getSceneParams();
                handled = true;
            }
        }

        else if (event instanceof UEPPageEvent) {

            UEPPageEvent e = (UEPPageEvent) event;

            UEPSceneNode sceneNode = findScene(e.getPageToken(), e.getSubPageToken());
            UEPComputeConfig config = UEP.getConfig().queryComputeConfig();
            // Falls back to a page-token-only match only when the exact match fails and the
            // compute config says to merge sub-pages. For example, an event with page A and
            // sub-page y joins an existing scene with page A and sub-page x instead of opening a
            // new scene.
            if (sceneNode == null && config != null && config.isMergeSubPage(e)) {
                sceneNode = findSceneByPageToken(e.getPageToken());
            }

            if (sceneNode == null) {
                // addChild sets the new scene's parent and, if the app already has an active page,
                // makes that page the scene's refer page.
                sceneNode = new UEPSceneNode(e);
                addChild(sceneNode);
            }

            handled = sceneNode.handleEvent(event);
        }

        else if (event instanceof UEPClickEvent) {

            UEPClickEvent e = (UEPClickEvent) event;

            // Clicks always fall back to the page token without checking config, and they never
            // create a scene, so a click with no matching scene returns false.
            UEPSceneNode sceneNode = findScene(e.getPageToken(), e.getSubPageToken());
            if (sceneNode == null) {
                sceneNode = findSceneByPageToken(e.getPageToken());
            }

            if (sceneNode != null) {
                handled = sceneNode.handleEvent(event);
                if(handled && launchApp){
                    getParent().onLaunchClick(e);
                }
            }
        }

        else if (event instanceof UEPBehavior) {

            UEPBehavior e = (UEPBehavior) event;
            UEPSceneNode sceneNode = findScene(e.getPageToken(), e.getSubPageToken());
            if (sceneNode != null) {
                handled = sceneNode.handleEvent(event);
            }

        }
        else {
            handled = super.handleEvent(event);
        }
        return handled;
    }

    private UEPSceneNode findSceneByPageToken(String pageToken) {
        UEPSceneNode sceneNode = null;
        // Scans from the last child back, and addChild keeps children in timestamp order, so the
        // newest matching scene wins; a null token matches only a null token.
        for (int i = children.size() - 1; i >= 0; i--) {
            sceneNode = children.get(i);
            if ((pageToken == null && sceneNode.getPageToken() == null) ||
                    (pageToken != null && pageToken.equals(sceneNode.getPageToken()))) {
                return sceneNode;
            }
        }
        return null;
    }

    private UEPSceneNode findScene(String pageToken, String subPageToken) {
        UEPSceneNode sceneNode = null;
        for (int i = children.size() - 1; i >= 0; i--) {
            sceneNode = children.get(i);
            // Both tokens must match, and a null token matches only a null token on the scene.
            if (((subPageToken == null && sceneNode.getSubPageToken() == null)
                    || (subPageToken != null && subPageToken.equals(sceneNode.getSubPageToken())))
                    && ((pageToken == null && sceneNode.getPageToken() == null)
                    || (pageToken != null && pageToken.equals(sceneNode.getPageToken())))) {
                return sceneNode;
            }
        }
        return null;
    }

}
