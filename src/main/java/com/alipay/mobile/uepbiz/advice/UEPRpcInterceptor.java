/*
 * RPC interceptor that emits one event at each stage of a call: start in preHandle, error in
 * exceptionHandle and end in postHandle. All three hooks are gated by the enableUepRpcEvent
 * config. Each takes the rpc id from the proxy's invocation handler context, so the events for one
 * call share the same id. Every hook catches any Throwable and returns false, whether or not an
 * event was emitted.
 */
package com.alipay.mobile.uepbiz.advice;

import com.alipay.mobile.base.rpc.impl.RpcInterceptorAdaptor;
import com.alipay.mobile.common.logging.api.LoggerFactory;
import com.alipay.mobile.common.rpc.RpcException;
import com.alipay.mobile.common.rpc.RpcInvocationHandler;
import com.alipay.mobile.common.rpc.transport.InnerRpcInvokeContext;
import com.alipay.mobile.common.rpc.util.RpcInvokerUtil;
import com.alipay.mobile.framework.MpaasClassInfo;
import com.alipay.mobile.uep.UEP;
import com.alipay.mobile.uep.event.UEPRpcEvent;

import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Map;

@MpaasClassInfo(ExportJarName = "unknown", Level = "base-component", Product = ":android-phone-wallet-uep")
public class UEPRpcInterceptor extends RpcInterceptorAdaptor {

    @Override
    public boolean preHandle(Object proxy, ThreadLocal<Object> threadLocal, byte[] requestBytes, Class<?> interfaceClazz, Method method, Object[] args, Annotation annotation, ThreadLocal<Map<String, Object>> headers) {
        try {
            // The config is queried on each call rather than cached here.
            if (UEP.getConfig().queryBoolConfig("enableUepRpcEvent", true, true)) {
                // Expects proxy to be a reflection Proxy whose handler is an RpcInvocationHandler
                // with an InnerRpcInvokeContext. Otherwise getInvocationHandler or a cast throws,
                // and the catch below logs it with no event emitted.
                InvocationHandler invocationHandler = Proxy.getInvocationHandler(proxy);
                int rpcId = ((InnerRpcInvokeContext) ((RpcInvocationHandler) invocationHandler).getRpcInvokeContext()).getRpcId();
                // The operation type is derived from the method and its arguments and labels the
                // event.
                String bizType = RpcInvokerUtil.getOperationTypeValue(method, args);
                long ts = System.currentTimeMillis();
                new UEPRpcEvent.Builder(ts)
                        .status(UEPRpcEvent.RpcState.RpcStateStart)
                        .operationType(bizType)
                        .rpcId(rpcId)
                        .emit();
            }
        } catch (Throwable e) {
            LoggerFactory.getTraceLogger().error("UEPRpcInterceptor", "err = " + e.toString());
        }
        return false;
    }

    @Override
    public boolean exceptionHandle(Object proxy, ThreadLocal<Object> threadLocal, byte[] requestBytes, Class<?> interfaceClazz, Method method, Object[] args, RpcException exception, Annotation annotation) {
        try {
            if (UEP.getConfig().queryBoolConfig("enableUepRpcEvent", true, true)) {
                InvocationHandler invocationHandler = Proxy.getInvocationHandler(proxy);
                int rpcId = ((InnerRpcInvokeContext) ((RpcInvocationHandler) invocationHandler).getRpcInvokeContext()).getRpcId();
                // The exception's code becomes the status code. A null exception would throw here
                // and be logged by the catch.
                int ret = exception.getCode();
                String bizType = RpcInvokerUtil.getOperationTypeValue(method, args);
                long ts = System.currentTimeMillis();
                new UEPRpcEvent.Builder(ts)
                        .status(UEPRpcEvent.RpcState.RpcStateError)
                        .operationType(bizType)
                        .rpcId(rpcId)
                        .statusCode(ret)
                        .emit();
            }
        } catch (Throwable e) {
            LoggerFactory.getTraceLogger().error("UEPRpcInterceptor", "err = " + e.toString());
        }
        return false;
    }

    @Override
    public boolean postHandle(Object proxy, ThreadLocal<Object> threadLocal, byte[] responseBytes, Class<?> interfaceClazz, Method method, Object[] args, Annotation annotation) {
        try {
            if (UEP.getConfig().queryBoolConfig("enableUepRpcEvent", true, true)) {
                InvocationHandler invocationHandler = Proxy.getInvocationHandler(proxy);
                InnerRpcInvokeContext innerRpcInvokeContext = (InnerRpcInvokeContext) ((RpcInvocationHandler) invocationHandler).getRpcInvokeContext();
                // The response headers are attached to the end event and also supply the status
                // code.
                Map respHeaders = innerRpcInvokeContext.getResponseHeaders();
                int rpcId = innerRpcInvokeContext.getRpcId();
                String bizType = RpcInvokerUtil.getOperationTypeValue(method, args);
                // Stays 0 when result-status is missing or not a number. For example, "1000" gives
                // 1000, while null or "ok" makes parseInt throw. That failure is logged as a
                // warning and does not stop the event.
                int ret = 0;
                try {
                    ret = Integer.parseInt((String) respHeaders.get("result-status"));
                } catch (Throwable e) {
                    LoggerFactory.getTraceLogger().warn("UEPRpcInterceptor", e);
                }
                long ts = System.currentTimeMillis();
                new UEPRpcEvent.Builder(ts)
                        .status(UEPRpcEvent.RpcState.RpcStateEnd)
                        .addResponseHeaders(respHeaders)
                        .operationType(bizType)
                        .statusCode(ret)
                        .rpcId(rpcId)
                        .emit();
            }
        } catch (Throwable e) {
            // Only the exception's text is logged here, whereas the inner parse failure passes the
            // Throwable itself.
            LoggerFactory.getTraceLogger().error("UEPRpcInterceptor", "err = " + e.toString());
        }
        return false;
    }
}
