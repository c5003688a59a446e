/*
 * Tracks one rpc call under a page. The start event fixes the rpcId and operation type. The call
 * is completed when UEPPageNode forwards a matching end or error event to handleEvent. An end
 * fills traceId from a response header and also fills statusCode, while an error fills only
 * statusCode. toString emits the operation and status; toPrintString adds traceId when present.
 */
package com.alipay.mobile.uep.node;

import com.alipay.mobile.framework.MpaasClassInfo;
import com.alipay.mobile.uep.event.UEPEvent;
import com.alipay.mobile.uep.event.UEPRpcEvent;

@MpaasClassInfo(ExportJarName = "unknown",Level = "base-component",Product = ":android-phone-wallet-uep")
public class UEPRpcNode extends UEPNode<UEPRpcEvent, UEPPageNode, UEPNode> {

    //动作唯一标识
    private int rpcId;
    private String operationType;

    //rpc end
    private String traceId;
    /**
     * Stays 0 until an end or error event arrives, so a 0 in the output means no completion was
     * recorded.
     */
    private int    statusCode;


    protected UEPRpcNode(UEPRpcEvent event) {
        super(UEPNodeType.NODE_TYPE_RPC, event);
        this.rpcId = event.getRpcId();
        this.operationType = event.getOperationType();
    }

    public int getRpcId() {
        return rpcId;
    }

    public String getOperationType() {
        return operationType;
    }

    public String getTraceId() {
        return traceId;
    }

    public int getStatusCode() {
        return statusCode;
    }

    @Override
    protected boolean handleEvent(UEPEvent event) {
        boolean handled;
        if (event instanceof UEPRpcEvent) {
            UEPRpcEvent rpcEvent = (UEPRpcEvent) event;
            if (rpcEvent.getRpcState() == UEPRpcEvent.RpcState.RpcStateEnd) {
                // traceId stays null when the header is absent, and toPrintString then leaves it
                // out.
                this.traceId = rpcEvent.getResponseHeader("client_trace_id");
                this.statusCode = rpcEvent.getStatusCode();
            } else if (rpcEvent.getRpcState() == UEPRpcEvent.RpcState.RpcStateError) {
                this.statusCode = rpcEvent.getStatusCode();
            }
            // Any rpc event counts as handled, including a second start, which changes no field.
            handled = true;
        } else {
            handled = false;
        }

        return handled;
    }

    @Override

    public String toString() {
        //@formatter:off
        return "{" +
                "\"timestamp\"" + ":" + getTimestamp() + "," +
                "\"type\"" + ":\"" + getType().value() + "\"," +
                "\"operationType\"" + ":\"" + getOperationType() + "\"," +
                "\"statusCode\"" + ":" + getStatusCode() +
                "}";
        //@formatter:on
    }

    @Override
    public String toPrintString() {
        StringBuilder sb = new StringBuilder(super.toPrintString());
        sb.append(", operation=" + operationType);
        sb.append(", statusCode=" + statusCode);
        if (traceId != null) {
            sb.append(", traceId=" + traceId);
        }
        return sb.toString();
    }

}
