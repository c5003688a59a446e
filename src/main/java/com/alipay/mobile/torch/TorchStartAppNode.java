/*
 * Represents an app launch in the gPath, holding only the app id and rendering it as "A:{appId}",
 * e.g. "A:{x}" for app id "x".
 */
package com.alipay.mobile.torch;

import com.alipay.mobile.framework.MpaasClassInfo;

@MpaasClassInfo(ExportJarName = "unknown",  Level = "base-component", Product = ":android-phone-wallet-uep")
public class TorchStartAppNode extends TorchGNode {

    private String appId;

    public TorchStartAppNode(String appId) {
        super(ActionType.ActionTypeStartApp);
        this.appId = appId;
    }

    public String getAppId() {
        return appId;
    }

    @Override
    String getDesc() {
        return "A:{"  + appId + "}";
    }
}
