// Stand-in for the host's RPC proxy handler (outside code that no registry serves): holds the call's invoke context and, when the proxy is called, runs the registered interceptors' pre- and post-hooks.
package com.alipay.mobile.common.rpc;

import com.alipay.mobile.base.rpc.impl.RpcInterceptorAdaptor;
import com.alipay.mobile.common.rpc.ext.RpcCommonInterceptorManager;
import com.alipay.mobile.common.rpc.transport.InnerRpcInvokeContext;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

public class RpcInvocationHandler implements InvocationHandler {
    private final InnerRpcInvokeContext rpcInvokeContext;

    public RpcInvocationHandler(InnerRpcInvokeContext rpcInvokeContext) {
        this.rpcInvokeContext = rpcInvokeContext;
    }

    public InnerRpcInvokeContext getRpcInvokeContext() {
        return rpcInvokeContext;
    }

    /** No transport here: the call answers null after preHandle and postHandle of every interceptor ran. */
    @Override
    public Object invoke(Object proxy, Method method, Object[] args) {
        Class<?> clazz = method.getDeclaringClass();
        for (RpcInterceptorAdaptor interceptor : RpcCommonInterceptorManager.getInstance().getInterceptors()) {
            interceptor.preHandle(proxy, new ThreadLocal<>(), null, clazz, method, args, null, new ThreadLocal<>());
        }
        for (RpcInterceptorAdaptor interceptor : RpcCommonInterceptorManager.getInstance().getInterceptors()) {
            interceptor.postHandle(proxy, new ThreadLocal<>(), null, clazz, method, args, null);
        }
        return null;
    }
}
