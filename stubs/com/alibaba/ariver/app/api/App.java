// Stand-in for the mini-app container's app (outside code that no registry serves): an app id and type with its start params.
package com.alibaba.ariver.app.api;

import android.os.Bundle;

public class App {
    private final String appId;
    private final String appType;
    private final Bundle startParams = new Bundle();

    public App(String appId, String appType) {
        this.appId = appId;
        this.appType = appType;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppType() {
        return appType;
    }

    public Bundle getStartParams() {
        return startParams;
    }
}
