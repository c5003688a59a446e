// Stand-in for the host's AOP advice base (outside code that no registry serves): the three hooks a pointcut fires.
package com.alipay.mobile.aspect;

import android.util.Pair;

public abstract class ExecutionAdvice {
    /** A non-null result means the call is taken over: first = intercepted, second = the result to return. */
    public abstract Pair<Boolean, Object> onExecutionAround(String pointCut, Object thiz, Object[] params);

    public abstract void onExecutionBefore(String pointCut, Object thiz, Object[] params);

    public abstract void onExecutionAfter(String pointCut, Object thiz, Object[] params);
}
