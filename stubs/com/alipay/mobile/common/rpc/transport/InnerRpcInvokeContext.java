// Stand-in for the host's RPC invoke context (outside code that no registry serves): a call id, numbered in order, and the response headers the host puts in.
package com.alipay.mobile.common.rpc.transport;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class InnerRpcInvokeContext {
    private static final AtomicInteger NEXT_ID = new AtomicInteger();

    private final int rpcId = NEXT_ID.incrementAndGet();
    private final Map<String, String> responseHeaders = new ConcurrentHashMap<>();

    public int getRpcId() {
        return rpcId;
    }

    /** The live header map: the host puts the response headers here. */
    public Map<String, String> getResponseHeaders() {
        return responseHeaders;
    }
}
