/*
 * Models an SPM tracking event: its kind (click, exposure, page start, end or destroy,
 * mini-program pages, or method), the page and page type, and the spm, scm and biz code. It also
 * carries trace data: page sequence, click id, channel-info chain, extra params and an
 * SpmBehavior. The Builder gathers values and the private constructor copies them over. The Parcel
 * constructor and writeToParcel move every field between processes in one matching order. getType
 * reports the kind by its constant name, and verify accepts every event.
 */
package com.alipay.mobile.uep.event;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;
import com.alipay.android.phone.wallet.spmtracker.SpmBehavior;
import com.alipay.mobile.framework.MpaasClassInfo;

import java.util.Map;

@MpaasClassInfo(Product = ":android-phone-wallet-uep", ExportJarName = "unknown", Level = "base-component")
public final class UEPSPMEvent extends UEPEvent {

    /**
     * SPM 类型
     */
    @MpaasClassInfo(Product = ":android-phone-wallet-uep", ExportJarName = "unknown", Level = "base-component")
    public enum SPMType {
        /**
         * 默认，无值
         */
        SPMTypeNone,
        /**
         * 点击
         */
        SPMTypeClick,
        /**
         * 自曝光
         */
        SPMTypeExpo,
        /**
         * 标准页面，入口页
         */
        SPMTypeStartPage,
        /**
         * 标准页面，出口页
         */
        SPMTypeEndPage,
        /**
         * 标准页面，离开页
         */
        SPMTypeDestroyPage,
        /**
         * 小程序，入口页
         */
        TINYTypeStartPage,
        /**
         * 小程序，出口页
         */
        TINYTypeEndPage,
        /**
         * 小程序，离开页
         */
        TINYTypeDestroyPage,

        /**
         * spmType is parceled by ordinal, so each constant's position is part of the Parcel
         * format; this last constant sits at index 9.
         */
        SPMTypeMethod
    }

    /**
     * With no type set, getType reports this default as "SPMTypeNone".
     */
    private SPMType spmType = SPMType.SPMTypeNone;

    private String spmPage;
    private int pageType;

    /**
     * Fields marked serialize=false are left out when fastjson turns the event into JSON, but they
     * still travel through a Parcel.
     */
    @JSONField(serialize = false)
    private SpmBehavior spmBehavior;
    @JSONField(serialize = false)
    private String pageSeq;
    @JSONField(serialize = false)
    private String clickId;
    @JSONField(serialize = false)
    private String startTime64;
    @JSONField(serialize = false)
    private boolean enableTrace;
    @JSONField(serialize = false)
    private boolean enableChinfoChain;
    @JSONField(serialize = false)
    private String chInfoChain;
    @JSONField(serialize = false)
    protected Map<String, String> params;
    @JSONField(serialize = false)
    private String newChinfo;

    /**
     * spm, bizCode and scm carry no serialize=false mark, so they stay in fastjson output along
     * with spmType, spmPage and pageType.
     */
    protected String spm;
    private String bizCode;
    protected String scm;

    /**
     * 无参数构造
     */
    public UEPSPMEvent() {
    }

    /**
     * 获取事件值，对应为SPM行为
     */
    @Override
    public String getType() {
        // spmType starts at SPMTypeNone, so there is always a name to take.
        return getSpmType().name();
    }

    public final SPMType getSpmType() {
        return spmType;
    }

    public final String getSpmPage() { return spmPage; }

    public final int getPageType() { return pageType; }

    public final String getStartTime64() { return startTime64; }

    public final String getSpm() { return spm; }

    public final String getBizCode() { return bizCode; }

    public final String getScm() { return scm; }

    public final Map<String, String> getParams() { return params; }

    public final String getNewChinfo() { return newChinfo; }

    public final boolean isEnableTrace() { return enableTrace; }

    public final boolean isEnableChinfoChain() { return enableChinfoChain; }

    public final String getClickId() { return clickId; }

    public final String getChInfoChain() { return chInfoChain; }

    public final String getPageSeq() { return pageSeq; }

    public final SpmBehavior spmBehavior() {
        return spmBehavior;
    }

    /**
     * Accepts every event without running the base class check, so no field of this event is
     * required.
     */
    @Override
    public boolean verify() {
        return true;
    }

    @Override
    public String toString() {
        final StringBuffer sb = new StringBuffer("UEPSPMEvent:");
        sb.append(super.toString());
        sb.append(", spmType=").append(spmType);
        sb.append(", spmPage='").append(spmPage).append('\'');
        sb.append(", pageType=").append(pageType);
        sb.append(", spm=").append(spm);
        sb.append(", bizCode=").append(bizCode);
        sb.append(", scm=").append(scm);
        sb.append(", startTime64=").append(startTime64);
        return sb.toString();
    }

    /**
     * Fields are read in the same order writeToParcel writes them. Each boolean comes back from a
     * single byte, where any non-zero byte means true.
     */
    protected UEPSPMEvent(Parcel in) {
        super(in);
        this.spmType = SPMType.values()[in.readInt()];
        this.spmPage = in.readString();
        this.pageType = in.readInt();
        this.startTime64 = in.readString();
        this.spm = in.readString();
        this.bizCode = in.readString();
        this.scm = in.readString();
        this.params = (Map<String, String>) in.readHashMap(UEPSPMEvent.class.getClassLoader());
        this.newChinfo = in.readString();
        this.enableTrace = in.readByte() != 0;
        this.enableChinfoChain = in.readByte() != 0;
        this.clickId = in.readString();
        this.chInfoChain = in.readString();
        this.pageSeq = in.readString();
        // spmBehavior is read with this class's loader, and comes back null when null was written.
        this.spmBehavior = in.readParcelable(UEPSPMEvent.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // spmType is never null here, since it starts at SPMTypeNone.
        dest.writeInt(this.spmType.ordinal());
        // String.valueOf turns a null page into the text "null". After a Parcel round trip,
        // spmPage is therefore never null, even when the builder left it unset.
        dest.writeString(String.valueOf(this.spmPage));
        dest.writeInt(this.pageType);
        dest.writeString(startTime64);
        dest.writeString(this.spm);
        dest.writeString(this.bizCode);
        dest.writeString(this.scm);
        dest.writeMap(this.params);
        dest.writeString(this.newChinfo);
        // Each flag takes one byte, 1 for true and 0 for false, and the Parcel constructor reads
        // it back the same way.
        dest.writeByte(this.enableTrace ? (byte) 1: (byte) 0);
        dest.writeByte(this.enableChinfoChain ? (byte) 1: (byte) 0);
        dest.writeString(this.clickId);
        dest.writeString(this.chInfoChain);
        dest.writeString(this.pageSeq);
        dest.writeParcelable(this.spmBehavior, 0);
    }

    public static final Parcelable.Creator<UEPSPMEvent> CREATOR = new Parcelable.Creator<UEPSPMEvent>() {
        @Override
        public final UEPSPMEvent createFromParcel(Parcel in) {
            return new UEPSPMEvent(in);
        }

        @Override
        public final UEPSPMEvent[] newArray(int size) {
            return new UEPSPMEvent[size];
        }
    };

    private UEPSPMEvent(Builder builder) {
        super(builder);
        this.spmType = builder.spmType;
        this.spmPage = builder.spmPage;
        this.pageType = builder.pageType;
        this.startTime64 = builder.startTime64;
        this.spm = builder.spm;
        this.bizCode = builder.bizCode;
        this.scm = builder.scm;
        // params and spmBehavior are assigned by reference, so the event shares these objects with
        // the builder and with whoever passed them in.
        this.params = builder.params;
        this.newChinfo = builder.newChinfo;
        this.enableTrace = builder.enableTrace;
        this.enableChinfoChain = builder.enableChinfoChain;
        this.clickId = builder.clickId;
        this.chInfoChain = builder.chInfoChain;
        this.pageSeq = builder.pageSeq;
        this.spmBehavior = builder.spmBehavior;
    }

    @MpaasClassInfo(Product = ":android-phone-wallet-uep", ExportJarName = "unknown", Level = "base-component")
    public static final class Builder extends UEPEvent.Builder<Builder> {

        private SPMType spmType = SPMType.SPMTypeNone;
        private String spmPage;
        private int pageType;
        private String bizCode;
        private String scm;
        private String spm;
        private String startTime64;
        private Map<String, String> params;
        private String newChinfo;
        private boolean enableTrace;
        private boolean enableChinfoChain;
        private String clickId;
        private String chInfoChain;
        private String pageSeq;
        private SpmBehavior spmBehavior;

        /**
         * The timestamp goes to the base builder. Every other field starts unset, and spmType
         * starts at SPMTypeNone.
         */
        public Builder(long timestamp) {
            super(timestamp);
        }

        public final Builder spmType(SPMType val) {
            this.spmType = val;
            return this;
        }

        public final Builder spm(String val) {
            this.spm = val;
            return this;
        }

        public final Builder pageType(int val) {
            this.pageType = val;
            return this;
        }

        public final Builder bizCode(String val) {
            this.bizCode = val;
            return this;
        }

        public final Builder scm(String val) {
            this.scm = val;
            return this;
        }

        public final Builder spmPage(String spmPage) {
            this.spmPage = spmPage;
            return this;
        }

        public final Builder startTime64(String startTime64) {
            this.startTime64 = startTime64;
            return this;
        }

        /**
         * The map is stored as given, not copied, so later changes made by the caller show up in
         * the built event.
         */
        public final Builder params(Map<String, String> params){
            this.params = params;
            return this;
        }

        public final Builder newChinfo(String newChinfo){
            this.newChinfo = newChinfo;
            return this;
        }

        public final Builder enableTrace(boolean enableTrace) {
            this.enableTrace = enableTrace;
            return this;
        }

        public final Builder enableChinfoChain(boolean enableChinfoChain) {
            this.enableChinfoChain = enableChinfoChain;
            return this;
        }

        public final Builder clickId(String clickId) {
            this.clickId = clickId;
            return this;
        }

        public final Builder chInfoChain(String chInfoChain) {
            this.chInfoChain = chInfoChain;
            return this;
        }

        public final Builder pageSeq(String pageSeq) {
            this.pageSeq = pageSeq;
            return this;
        }

        public final Builder spmBehavior(SpmBehavior spmBehavior) {
            this.spmBehavior = spmBehavior;
            return this;
        }

        @Override
        public final UEPSPMEvent build() {
            return new UEPSPMEvent(this);
        }
    }
}
