// Stand-in for the host AI runtime's solution request (outside code that no registry serves): names the scene to run.
package com.alipay.mobileaix.tangram.api;

public class SolutionParams {
    private final String sceneCode;

    public SolutionParams(String sceneCode) {
        this.sceneCode = sceneCode;
    }

    public String getSceneCode() {
        return sceneCode;
    }
}
