/*
 * Marks a page by its page id, stored as the page token, with an empty description and a disable
 * flag that callers set and read.
 */
package com.alipay.mobile.torch;

import com.alipay.mobile.framework.MpaasClassInfo;

@MpaasClassInfo(ExportJarName = "unknown",  Level = "base-component", Product = ":android-phone-wallet-uep")
public class TorchUEPPageNode extends TorchGNode {
    private boolean disable;

    TorchUEPPageNode(String pageId) {
        super(ActionType.ActionTypeUEPPage);

        setPageToken(pageId);
    }

    @Override
    String getDesc() {
        return "";  // 无描述
    }

    public boolean isDisable() {
        return disable;
    }

    public void setDisable(boolean disable) {
        this.disable = disable;
    }
}
