// Stand-in for the host's pointcut manager (outside code that no registry serves): keeps advices per pointcut and lets the host fire a pointcut.
package com.alipay.mobile.aspect;

import android.util.Pair;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class FrameworkPointCutManager {
    private static final FrameworkPointCutManager INSTANCE = new FrameworkPointCutManager();

    private final Map<String, List<ExecutionAdvice>> advices = new ConcurrentHashMap<>();

    public static FrameworkPointCutManager getInstance() {
        return INSTANCE;
    }

    public void registerPointCutAdvice(String[] pointCuts, ExecutionAdvice advice) {
        if (pointCuts == null || advice == null) {
            return;
        }
        for (String pointCut : pointCuts) {
            advices.computeIfAbsent(pointCut, k -> new CopyOnWriteArrayList<>()).add(advice);
        }
    }

    /** Host side: the advices registered for a pointcut. */
    public List<ExecutionAdvice> getAdvices(String pointCut) {
        List<ExecutionAdvice> list = advices.get(pointCut);
        return list == null ? Collections.<ExecutionAdvice>emptyList() : Collections.unmodifiableList(list);
    }

    /** Host side: fires "around"; the first non-null answer wins, null means no advice took the call over. */
    public Pair<Boolean, Object> onExecutionAround(String pointCut, Object thiz, Object[] params) {
        for (ExecutionAdvice advice : getAdvices(pointCut)) {
            Pair<Boolean, Object> result = advice.onExecutionAround(pointCut, thiz, params);
            if (result != null) {
                return result;
            }
        }
        return null;
    }

    /** Host side: fires "before" on every advice of the pointcut. */
    public void onExecutionBefore(String pointCut, Object thiz, Object[] params) {
        for (ExecutionAdvice advice : getAdvices(pointCut)) {
            advice.onExecutionBefore(pointCut, thiz, params);
        }
    }

    /** Host side: fires "after" on every advice of the pointcut. */
    public void onExecutionAfter(String pointCut, Object thiz, Object[] params) {
        for (ExecutionAdvice advice : getAdvices(pointCut)) {
            advice.onExecutionAfter(pointCut, thiz, params);
        }
    }
}
