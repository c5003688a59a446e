// Stand-in for the host's RPC invoker helper (outside code that no registry serves): names the operation of an RPC method.
package com.alipay.mobile.common.rpc.util;

import java.lang.reflect.Method;

public class RpcInvokerUtil {
    /** The operation type is the called method's name, qualified by its interface. */
    public static String getOperationTypeValue(Method method, Object[] args) {
        return method == null ? null : method.getDeclaringClass().getName() + "." + method.getName();
    }
}
