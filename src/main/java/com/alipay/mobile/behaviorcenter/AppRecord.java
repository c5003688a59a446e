/*
 * Holds one app launch: the session and start time come from the constructor, the launch details
 * are copied from a start event by updateFromStartEvent, and the path is set separately through
 * setPath. Every other field stays null until the matching call.
 */
package com.alipay.mobile.behaviorcenter;

import com.alipay.mobile.framework.MpaasClassInfo;
import com.alipay.mobile.uep.event.UEPStartAppEvent;

import java.util.Map;

@MpaasClassInfo(ExportJarName="unknown", Level="base-component", Product=":android-phone-wallet-uep")
public class AppRecord {
    private String appId;
    private String appSession;
    private String chInfo;
    private String path;
    private Map<String, String> sceneParams;
    private String sourceId;
    private long startTime;
    private Map<String, String> startParams;
    private String startupId;

    public AppRecord(String appSession, long startTime) {
        this.startTime = startTime;
        this.appSession = appSession;
    }

    public final String getAppSession() {
        return this.appSession;
    }

    /**
     * Overwrites six launch fields, storing the maps the event returns without copying them here;
     * session, start time and path are left untouched.
     */
    public final void updateFromStartEvent(UEPStartAppEvent startAppEvent) {
        this.appId = startAppEvent.getAppId();
        this.chInfo = startAppEvent.getChInfo();
        this.sourceId = startAppEvent.getSourceId();
        this.startupId = startAppEvent.getStartupId();
        this.startParams = startAppEvent.getStartParams();
        this.sceneParams = startAppEvent.getSceneParams();
    }

    public final long getStartTime() {
        return this.startTime;
    }

    public final String getChInfo() {
        return this.chInfo;
    }

    public final String getSourceId() {
        return this.sourceId;
    }

    public final String getStartupId() {
        return this.startupId;
    }

    public final Map<String, String> getStartParams() {
        return this.startParams;
    }

    public final Map<String, String> getSceneParams() {
        return this.sceneParams;
    }

    public final String getAppId() {
        return this.appId;
    }

    public final String getPath() {
        return this.path;
    }

    /**
     * The only way path is set; updateFromStartEvent does not change it.
     */
    public final void setPath(String gPath) {
        this.path = gPath;
    }
}
