// Stand-in for the host's RPC exception (outside code that no registry serves): an RPC failure with its result code.
package com.alipay.mobile.common.rpc;

public class RpcException extends RuntimeException {
    private final int code;

    public RpcException(int code, String msg) {
        super(msg);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
