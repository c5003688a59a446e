// Stand-in for the host's RPC interceptor registry (outside code that no registry serves): keeps the added interceptors in order.
package com.alipay.mobile.common.rpc.ext;

import com.alipay.mobile.base.rpc.impl.RpcInterceptorAdaptor;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class RpcCommonInterceptorManager {
    private static final RpcCommonInterceptorManager INSTANCE = new RpcCommonInterceptorManager();

    private final List<RpcInterceptorAdaptor> interceptors = new CopyOnWriteArrayList<>();

    public static RpcCommonInterceptorManager getInstance() {
        return INSTANCE;
    }

    public void addInterceptor(RpcInterceptorAdaptor interceptor) {
        if (interceptor != null) {
            interceptors.add(interceptor);
        }
    }

    public boolean contains(Class<?> clazz) {
        for (RpcInterceptorAdaptor interceptor : interceptors) {
            if (interceptor.getClass() == clazz) {
                return true;
            }
        }
        return false;
    }

    /** Host side: the interceptors added so far, in order. */
    public List<RpcInterceptorAdaptor> getInterceptors() {
        return Collections.unmodifiableList(interceptors);
    }
}
