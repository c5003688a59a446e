// Stand-in for the host's micro application (outside code that no registry serves): an app with the id it was given.
package com.alipay.mobile.framework.app;

public class MicroApplication {
    private final String appId;

    public MicroApplication(String appId) {
        this.appId = appId;
    }

    public String getAppId() {
        return appId;
    }
}
