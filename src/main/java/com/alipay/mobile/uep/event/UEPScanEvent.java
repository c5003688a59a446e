/*
 * Models a scan event: the scanned code, the handling method, a url, a link token and extra string
 * params. The Builder collects values and the private constructor copies them across. The Parcel
 * constructor and writeToParcel carry them in one matching order. verify requires a non-empty code
 * before the base check runs. getType reports every scan event as "scan", whatever its method.
 */
package com.alipay.mobile.uep.event;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.alipay.mobile.common.logging.api.LoggerFactory;
import com.alipay.mobile.framework.MpaasClassInfo;

import java.util.HashMap;
import java.util.Map;

@MpaasClassInfo(Product = ":android-phone-wallet-uep", ExportJarName = "unknown", Level = "base-component")
public final class UEPScanEvent extends UEPEvent {
    private MethodType method = MethodType.MethodTypeNone;
    private String url;
    private String code;
    private String linkToken;
    private Map<String, String> params;

    /**
     * 方案类型
     */
    @MpaasClassInfo(Product = ":android-phone-wallet-uep", ExportJarName = "unknown", Level = "base-component")
    public enum MethodType {
        /**
         * Each constant is paired with a lower-case text used by from. The constant's ordinal, not
         * this text, is what goes into a Parcel.
         */
        MethodTypeNone("none"),

        MethodTypeMspay("mspay"),

        MethodTypeNative("native"),

        MethodTypeOverlay("overlay");

        private String value;

        public final String value() {
            return value;
        }

        /**
         * Compares the text with each constant's value in declaration order, ignoring case. For
         * example, "NATIVE" gives MethodTypeNative, while null or "qr" gives MethodTypeNone. It
         * reads no state of the constant it is called on.
         */
        public final MethodType from(String text) {
            for (MethodType type :
                    values()) {
                if (type.value.equalsIgnoreCase(text)) {
                    return type;
                }
            }
            return MethodTypeNone;
        }

        MethodType(String type) {
            this.value = type;
        }
    }

    /**
     * 无参数构造
     */
    public UEPScanEvent() {
    }

    /**
     * 获取事件值
     */
    @Override
    public String getType() {
        return "scan";
    }

    public final String getCode() {
        return code;
    }

    public final MethodType getMethod() {
        return method;
    }

    public final String getUrl() { return url; }

    public final String getLinkToken() {
        return linkToken;
    }

    /**
     * Returns a fresh copy, or null when no params were set. Entries with a null key or a null
     * value are dropped, so {"a":"1","b":null} gives {"a":"1"}. Changing the result leaves the
     * event's stored map untouched.
     */
    public final Map<String, String> getParams() {
        if (params == null) {
            return null;
        }
        Map<String, String> ret = new HashMap<>();
        Object key, value;
        for (Map.Entry<String, String> iter : params.entrySet()) {
            if (iter == null) {
                continue;
            }
            key = iter.getKey();
            value = iter.getValue();
            if (key == null || value == null) {
                continue;
            }
            ret.put(key.toString(), value.toString());
        }
        return ret;
    }

    @Override
    public boolean verify() {
        // Only code is required here; method may stay MethodTypeNone, and url or linkToken may be
        // empty.
        if (TextUtils.isEmpty(code)) {
            LoggerFactory.getTraceLogger().warn("UEPEvent", "code is empty");
            return false;
        }
        return super.verify();
    }

    @Override
    public String toString() {
        final StringBuffer sb = new StringBuffer("UEPScanEvent:");
        sb.append(super.toString());
        sb.append(", method='").append(method).append('\'');
        sb.append(", code='").append(code).append('\'');
        sb.append(", url='").append(url).append('\'');
        sb.append(", linkToken='").append(linkToken).append('\'');
        return sb.toString();
    }

    /**
     * Fields are read as code, method ordinal, url, link token and params, in the order
     * writeToParcel writes them after the base fields. An out-of-range ordinal throws
     * ArrayIndexOutOfBoundsException.
     */
    protected UEPScanEvent(Parcel in) {
        super(in);
        this.code = in.readString();
        this.method = MethodType.values()[in.readInt()];
        this.url = in.readString();
        this.linkToken = in.readString();
        // A null map written by writeMap comes back as null, and getParams then reports null as
        // well.
        this.params = (HashMap<String, String>) in.readHashMap(UEPScanEvent.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.code);
        // method starts at MethodTypeNone, so ordinal() always has a constant to read.
        dest.writeInt(this.method.ordinal());
        dest.writeString(this.url);
        dest.writeString(this.linkToken);
        dest.writeMap(this.params);
    }

    public static final Parcelable.Creator<UEPScanEvent> CREATOR = new Parcelable.Creator<UEPScanEvent>() {
        @Override
        public final UEPScanEvent createFromParcel(Parcel in) {
            return new UEPScanEvent(in);
        }

        @Override
        public final UEPScanEvent[] newArray(int size) {
            return new UEPScanEvent[size];
        }
    };

    private UEPScanEvent(Builder builder) {
        super(builder);
        this.code = builder.code;
        this.method = builder.method;
        this.url = builder.url;
        this.linkToken = builder.linkToken;
        // params is assigned, not copied, so later changes to the caller's map show in the stored
        // params. getParams still hands out copies.
        this.params = builder.params;
    }

    @MpaasClassInfo(Product = ":android-phone-wallet-uep", ExportJarName = "unknown", Level = "base-component")
    public static final class Builder extends UEPEvent.Builder<Builder> {
        private MethodType method = MethodType.MethodTypeNone;
        private String code;
        private String url;
        private String linkToken;
        private Map<String, String> params;

        public Builder(long timestamp) {
            super(timestamp);
        }

        public final Builder method(MethodType val) {
            this.method = val;
            return this;
        }

        public final Builder code(String val) {
            this.code = val;
            return this;
        }

        public final Builder url(String val) {
            this.url = val;
            return this;
        }

        public final Builder linkToken(String val) {
            this.linkToken = val;
            return this;
        }

        public final Builder params(Map<String, String> val) {
            this.params = val;
            return this;
        }

        @Override
        public final UEPScanEvent build() {
            return new UEPScanEvent(this);
        }
    }
}
