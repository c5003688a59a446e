// Stand-in for the host's AI runtime (a host program, not served by any registry): runs no model; it records each scene it is asked to run and answers success with a result that echoes the scene code.
package com.alipay.mobileaix.tangram.api;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tangram {
    private static final int MAX_SCENES = 500;
    private static final List<String> SCENES = new ArrayList<>();

    public static SolutionOutput runScriptSolution(SolutionParams params) {
        String sceneCode = params == null ? null : params.getSceneCode();
        synchronized (SCENES) {
            SCENES.add(sceneCode);
            if (SCENES.size() > MAX_SCENES) {
                SCENES.remove(0);
            }
        }
        Map<String, Object> result = new HashMap<>();
        result.put("sceneCode", sceneCode);
        return new SolutionOutput(sceneCode != null, result);
    }

    /** Host or test side: the scene codes run so far, oldest first. */
    public static List<String> getRunScenes() {
        synchronized (SCENES) {
            return new ArrayList<>(SCENES);
        }
    }
}
