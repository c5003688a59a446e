// Stand-in for the H5 container's bridge context (outside code that no registry serves): counts the success answers sent back to the page.
package com.alipay.mobile.h5container.api;

public class H5BridgeContext {
    private int successCount;

    public void sendSuccess() {
        successCount++;
    }

    /** Host side: how many times sendSuccess was called. */
    public int getSuccessCount() {
        return successCount;
    }
}
