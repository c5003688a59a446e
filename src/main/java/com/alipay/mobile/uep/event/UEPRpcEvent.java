/*
 * Models one step of an RPC call: its state (start, error or end), operation type, numeric id,
 * status code and response headers. The Builder collects values, merging header maps as they are
 * added, and the private constructor hands them to the event. The Parcel constructor and
 * writeToParcel carry the same fields in one matching order. Headers are read through
 * getResponseHeader for a single key, or through getResponseHeaderByKeyPre for a group of keys.
 */
package com.alipay.mobile.uep.event;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.alipay.mobile.common.logging.api.LoggerFactory;
import com.alipay.mobile.framework.MpaasClassInfo;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

@MpaasClassInfo(Product = ":android-phone-wallet-uep", ExportJarName = "unknown", Level = "base-component")
public final class UEPRpcEvent extends UEPEvent {
    private RpcState rpcState = RpcState.RpcStateNone;
    private Map<String, String> responseHeaders;
    private String operationType;
    private int rpcId;
    private int statusCode;

    /**
     * rpcState is parceled by ordinal, so both sides of a Parcel must agree on the order of these
     * constants.
     */
    @MpaasClassInfo(Product = ":android-phone-wallet-uep", ExportJarName = "unknown", Level = "base-component")
    public enum RpcState {
        RpcStateNone,
        RpcStateStart,
        RpcStateError,
        RpcStateEnd,
    }

    /**
     * 无参数构造
     */
    public UEPRpcEvent() {
    }

    /**
     * Returns null in three cases: no headers were ever added, the key is absent, or the key maps
     * to null.
     */
    public final String getResponseHeader(String key) {
        if (responseHeaders != null && responseHeaders.containsKey(key)) {
            return responseHeaders.get(key);
        }
        return null;
    }

    public final int getRpcId() { return rpcId; }

    public final int getStatusCode() { return statusCode; }

    /**
     * 以参数key作为前缀的k,v对
     */
    public final Map<String, String> getResponseHeaderByKeyPre(String prefix) {
        // Always returns a new map, which is empty when there are no headers. Callers can change
        // it without touching the event's own headers.
        Map<String, String> result = new HashMap<>();
        if (!(responseHeaders != null && !responseHeaders.isEmpty())) {
            return result;
        }
        Set<String> keys = responseHeaders.keySet();
        for (String key : keys) {
            // A key matches if it begins with prefix as given, or with prefix in lower case. For
            // example, prefix "X-Trace" keeps "X-Trace-Id" and "x-trace-id" but not "X-TRACE-ID".
            // Empty keys are skipped.
            if (!TextUtils.isEmpty(key) && (key.startsWith(prefix) || key.startsWith(prefix.toLowerCase()))) {
                result.put(key, responseHeaders.get(key));
            }
        }
        return result;
    }

    public final String getOperationType() { return operationType; }

    public final RpcState getRpcState() { return rpcState; }

    /**
     * The text leaves out rpcId, statusCode and the response headers.
     */
    @Override
    public String toString() {
        final StringBuffer sb = new StringBuffer("UEPRpcEvent:");
        sb.append(super.toString());
        sb.append(", state=" + rpcState);
        sb.append(", operationType='").append(operationType).append('\'');
        return sb.toString();
    }

    @Override
    public final int describeContents() { return 0; }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // The order must match the Parcel constructor: id, state ordinal, headers, operation type,
        // status code.
        dest.writeInt(this.rpcId);
        dest.writeInt(this.rpcState.ordinal());
        dest.writeMap(this.responseHeaders);
        dest.writeString(this.operationType);
        dest.writeInt(this.statusCode);
    }

    protected UEPRpcEvent(Parcel in) {
        super(in);
        this.rpcId = in.readInt();
        this.rpcState = RpcState.values()[in.readInt()];
        // readHashMap gives back null when a null map was written, so responseHeaders can stay
        // null after unparceling.
        this.responseHeaders = (Map<String, String>) in.readHashMap(UEPRpcEvent.class.getClassLoader());
        this.operationType = in.readString();
        this.statusCode = in.readInt();
    }

    public static final Parcelable.Creator<UEPRpcEvent> CREATOR = new Parcelable.Creator<UEPRpcEvent>() {
        @Override
        public final UEPRpcEvent createFromParcel(Parcel source) {
            return new UEPRpcEvent(source);
        }

        @Override
        public final UEPRpcEvent[] newArray(int size) {
            return new UEPRpcEvent[size];
        }
    };

    private UEPRpcEvent(Builder builder) {
        super(builder);
        this.rpcId = builder.rpcId;
        this.rpcState = builder.rpcState;
        // The builder's map is assigned, not copied, so the builder and the event share one header
        // map. Headers added to the builder after build also appear in the event.
        this.responseHeaders = builder.responseHeaders;
        this.operationType = builder.operationType;
        this.statusCode = builder.statusCode;
    }

    @MpaasClassInfo(Product = ":android-phone-wallet-uep", ExportJarName = "unknown", Level = "base-component")
    public static final class Builder extends UEPEvent.Builder<Builder> {
        private RpcState rpcState = RpcState.RpcStateNone;
        private Map<String, String> responseHeaders;
        private String operationType;
        private int rpcId;
        private int statusCode;

        public Builder(long timestamp) {
            super(timestamp);
        }

        public final Builder addResponseHeaders(Map<String, String> val) {
            // A null map is logged and ignored. Otherwise the map is created on first use and
            // merged in, so repeated calls accumulate headers and a later value replaces an
            // earlier one for the same key.
            if (val == null) {
                LoggerFactory.getTraceLogger().error("UEPEvent", "UEPRPCEvent add response headers error，"
                        + " val is null");
            } else {
                if (this.responseHeaders == null) {
                    this.responseHeaders = new HashMap<>();
                }
                this.responseHeaders.putAll(val);
            }
            return this;
        }

        public final Builder operationType(String val) {
            this.operationType = val;
            return this;
        }

        public final Builder status(RpcState val) {
            this.rpcState = val;
            return this;
        }

        public final Builder rpcId(int val) {
            this.rpcId = val;
            return this;
        }

        public final Builder statusCode(int val) {
            this.statusCode = val;
            return this;
        }

        @Override
        public final UEPRpcEvent build() {
            return new UEPRpcEvent(this);
        }
    }
}
