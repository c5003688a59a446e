/*
 * Records one step of a business verification: a state (start, processing, end) and a free-form
 * result message. Events are made through the Builder or rebuilt from a Parcel as the parent's
 * fields, then the state ordinal, then the message. verify is not overridden, so the parent's
 * checks alone apply.
 */
package com.alipay.mobile.uep.event;

import android.os.Parcel;
import android.os.Parcelable;

import com.alipay.mobile.framework.MpaasClassInfo;

/**
 * 事件验证记录
 *
 */
@MpaasClassInfo(ExportJarName = "unknown", Level = "base-component", Product = ":android-phone-wallet-uep")
public final class UEPVerifyEvent extends UEPEvent {


    /**
     * 表示不同的认证状态
     */
    @MpaasClassInfo(ExportJarName = "unknown", Level = "base-component", Product = ":android-phone-wallet-uep")
    public static enum VerifyState {
        /**
         * Parcelled by ordinal, so both sides must share this constant order.
         */
        VerifyStateNone, // default
        VerifyStateStart, // 根据不同的认证类型，打开对应的认证页面
        VerifyStateProcessing, // 正在认证中，可能是验证指纹、TouchID等
        VerifyStateEnd, // 验证结束，可能失败或成功，可记录结果
    }

    /**
     * 业务认证状态
     */
    private VerifyState verifyState = VerifyState.VerifyStateNone;

    /**
     * 业务验证结果（具体内容需约定）
     */
    private String verifyMsg;


    /**
     * The parent builder fills the inherited fields; only the state and message are copied here.
     */
    private UEPVerifyEvent(UEPVerifyEvent.Builder builder) {
        super(builder);
        verifyState = builder.verifyState;
        verifyMsg = builder.verifyMsg;
    }

    public UEPVerifyEvent() {
    }


    public VerifyState getVerifyState() {
        return verifyState;
    }

    public String getVerifyMsg() {
        return verifyMsg;
    }

    /**
     * The read order (state, then message) must match writeToParcel. An out-of-range ordinal
     * throws ArrayIndexOutOfBoundsException.
     */
    protected UEPVerifyEvent(Parcel in) {
        super(in);
        verifyState = VerifyState.values()[in.readInt()];
        verifyMsg = in.readString();
    }

    @Override
    public String toString() {
        final StringBuffer sb = new StringBuffer("UEPVerifyEvent:");
        sb.append(super.toString());
        sb.append(", verifyState='").append(verifyState).append('\'');
        return sb.toString();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The parent's fields go first, to match super(in) in the Parcel constructor.
        super.writeToParcel(out, flags);
        out.writeInt(verifyState.ordinal());
        out.writeString(verifyMsg);
    }

    public static final Parcelable.Creator<UEPVerifyEvent> CREATOR = new Parcelable.Creator<UEPVerifyEvent>() {

        public final UEPVerifyEvent createFromParcel(Parcel in) {
            return new UEPVerifyEvent(in);
        }

        public final UEPVerifyEvent[] newArray(int size) {
            return new UEPVerifyEvent[size];
        }
    };

    @MpaasClassInfo(ExportJarName = "unknown", Level = "base-component", Product = ":android-phone-wallet-uep")
    public static final class Builder extends UEPEvent.Builder<UEPVerifyEvent.Builder> {

        private VerifyState verifyState = VerifyState.VerifyStateNone;
        private String verifyMsg;

        /**
         * The state starts at VerifyStateNone, its documented default.
         */
        public Builder(long time) {
            super(time);
        }

        public UEPVerifyEvent.Builder state(VerifyState val) {
            this.verifyState = val;
            return this;
        }

        /**
         * Stores the result text as given; a null message is allowed.
         */
        public UEPVerifyEvent.Builder msg(String val) {
            this.verifyMsg = val;
            return this;
        }

        public UEPVerifyEvent build() {
            return new UEPVerifyEvent(this);
        }

    }

}
