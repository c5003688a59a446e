/*
 * Carries a conversion record: business name, conversion type, gPath, gPathId, api, rpc trace id
 * and a string-to-string map. Instances come only from the Builder or from a Parcel, because the
 * builder constructor is private and the class declares no no-arg constructor. verify and toString
 * are not overridden, so the parent's versions apply. Parcelling writes the parent's fields, then
 * six strings and the map, and reads them back in the same order.
 */
package com.alipay.mobile.uep.event;

import android.os.Parcel;
import android.os.Parcelable;

import com.alipay.mobile.framework.MpaasClassInfo;

import java.util.Map;

/**
 * Unlike the other event classes here, this class is not final.
 */
@MpaasClassInfo(ExportJarName = "unknown", Level = "base-component", Product = ":android-phone-wallet-uep")

public class UEPTorchConvEvent extends UEPEvent {

    /**
     * Android finds this static CREATOR by reflection when it rebuilds an event from a Parcel.
     */
    public static final Parcelable.Creator<UEPTorchConvEvent> CREATOR = new Parcelable.Creator<UEPTorchConvEvent>() {

        public final UEPTorchConvEvent createFromParcel(Parcel in) {
            return new UEPTorchConvEvent(in);
        }

        public final UEPTorchConvEvent[] newArray(int size) {
            return new UEPTorchConvEvent[size];
        }
    };

    private String bizName;
    private String convType;
    private String gPath;
    private String gPathId;
    private String api;
    private String rpcTraceId;
    private Map<String, String> params;

    /**
     * The params map is stored as given, not copied, and getParams returns that same instance.
     */
    private UEPTorchConvEvent(UEPTorchConvEvent.Builder builder) {
        super(builder);
        bizName = builder.bizName;
        convType = builder.convType;
        gPath = builder.gPath;
        gPathId = builder.gPathId;
        api = builder.api;
        rpcTraceId = builder.rpcTraceId;
        params = builder.params;
    }

    public String getBizName() {
        return bizName;
    }

    public String getConvType() {
        return convType;
    }

    public String getgPath() {
        return gPath;
    }

    public String getgPathId() {
        return gPathId;
    }

    public String getApi() {
        return api;
    }

    public String getRpcTraceId() {
        return rpcTraceId;
    }

    public Map<String, String> getParams() {
        return params;
    }

    /**
     * Field order must match writeToParcel exactly. The map is read with this class's class
     * loader.
     */
    protected UEPTorchConvEvent(Parcel in) {
        super(in);
        bizName = in.readString();
        convType = in.readString();
        gPath = in.readString();
        gPathId = in.readString();
        api = in.readString();
        rpcTraceId = in.readString();
        params = in.readHashMap(UEPTorchConvEvent.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The parent's fields go first, to match super(in) in the Parcel constructor.
        super.writeToParcel(out, flags);
        out.writeString(bizName);
        out.writeString(convType);
        out.writeString(gPath);
        out.writeString(gPathId);
        out.writeString(api);
        out.writeString(rpcTraceId);
        out.writeMap(params);
    }

    @MpaasClassInfo(ExportJarName = "unknown", Level = "base-component", Product = ":android-phone-wallet-uep")
    public static final class Builder extends UEPEvent.Builder<UEPTorchConvEvent.Builder> {

        private String bizName;
        private String convType;
        private String gPath;
        private String gPathId;
        private String api;
        private String rpcTraceId;
        private Map<String, String> params;

        /**
         * No defaults are set, so any field not given stays null and is parcelled as null.
         */
        public Builder(long time) {
            super(time);
        }

        public UEPTorchConvEvent.Builder bizName(String val) {
            this.bizName = val;
            return this;
        }

        public UEPTorchConvEvent.Builder convType(String val) {
            this.convType = val;
            return this;
        }

        public UEPTorchConvEvent.Builder gPath(String val) {
            this.gPath = val;
            return this;
        }

        public UEPTorchConvEvent.Builder gPathId(String val) {
            this.gPathId = val;
            return this;
        }

        public UEPTorchConvEvent.Builder api(String val) {
            this.api = val;
            return this;
        }

        public UEPTorchConvEvent.Builder rpcTraceId(String val) {
            this.rpcTraceId = val;
            return this;
        }

        /**
         * Keeps a reference to the caller's map; later changes to it show in the built event.
         */
        public UEPTorchConvEvent.Builder params(Map<String, String> params) {
            this.params = params;
            return this;
        }

        public UEPTorchConvEvent build() {
            return new UEPTorchConvEvent(this);
        }

    }
}
