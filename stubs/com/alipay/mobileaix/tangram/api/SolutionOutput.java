// Stand-in for the host AI runtime's solution result (outside code that no registry serves): a success flag and a result map.
package com.alipay.mobileaix.tangram.api;

import java.util.Map;

public class SolutionOutput {
    private final boolean success;
    private final Map<String, Object> result;

    public SolutionOutput(boolean success, Map<String, Object> result) {
        this.success = success;
        this.result = result;
    }

    public boolean isSuccess() {
        return success;
    }

    public Map<String, Object> getResult() {
        return result;
    }
}
