/*
 * Describes behavior events tied to a page. A builder collects page and sub-page tokens, spm/scm
 * tags, two parameter maps, a biz code, a combine mode and optional biz info bytes, and the
 * protected Builder constructor copies them into the event. Subclasses supply the concrete builder
 * and build(); the generic T lets each setter return the subclass builder so calls can chain.
 * verify() adds page, biz-code and event-id checks in front of the timestamp check in UEPEvent.
 * The Parcel constructor reads these fields, after the UEPEvent fields, in exactly the order
 * writeToParcel writes them.
 */
package com.alipay.mobile.uep.event;

import android.app.Activity;
import android.app.Fragment;
import android.os.Parcel;
import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;
import com.alipay.mobile.common.logging.api.LoggerFactory;
import com.alipay.mobile.framework.MpaasClassInfo;
import com.alipay.mobile.uep.utils.UEPUtils;
import com.squareup.wire.Message;

import java.util.HashMap;
import java.util.Map;

/**
 * base class of behavior events, holding page, spm and biz information
 */
@MpaasClassInfo(ExportJarName = "unknown", Product = ":android-phone-wallet-uep",
        Level = "base-component")
public abstract class UEPBehavior extends UEPEvent {
    protected String                type;
    protected String                pageToken;
    protected String                subPageToken;
    protected UEPPageEvent.PageType pageType = UEPPageEvent.PageType.PageTypeNative;
    protected String                spm;
    protected String                scm;
    /**
     * Both maps are skipped by fastjson serialization but still travel through the Parcel.
     */
    @JSONField(serialize = false)
    protected Map<String, String>   params;
    @JSONField(serialize = false)
    protected Map<String, String>   spmParams;
    protected String                bizCode;
    protected CombineType           combineType = CombineType.CombineTypeAuto;
    protected String                eventId;
    /**
     * Raw bytes, either passed in directly or encoded from a Wire message by the builder.
     */
    protected byte[]                bizInfo;

    /**
     * behavior events combine method
     */
    @MpaasClassInfo(ExportJarName = "unknown", Product = ":android-phone-wallet-uep",
            Level = "base-component")
    public static enum CombineType {
        CombineTypeNone("none"),
        CombineTypeManual("manual"),
        CombineTypeAuto("auto"),
        CombineTypeMix("mix"),
        ;
        private String value;

        private CombineType(String val) {
            this.value = val;
        }

        public final String value() {
            return value;
        }

        /**
         * case-insensitive lookup by value, CombineTypeNone if nothing matches
         */
        public static CombineType from(String value) {
            // Linear scan over the constants. equalsIgnoreCase returns false for a null argument,
            // so from(null) falls through to CombineTypeNone. For example "AUTO" yields
            // CombineTypeAuto, while "xyz" yields CombineTypeNone, not the CombineTypeAuto default
            // that the fields start with.
            CombineType[] list = CombineType.values();
            for (CombineType t : list) {
                if (t.value.equalsIgnoreCase(value)) {
                    return t;
                }
            }
            return CombineTypeNone;
        }
    }

    /**
     * Leaves every field null except pageType and combineType, which keep their field defaults.
     */
    protected UEPBehavior() {

    }

    /**
     * Copies every builder field by assignment, so the two maps and the bizInfo array are the same
     * objects the builder was given, not copies.
     */
    protected UEPBehavior(Builder builder) {
        super(builder);
        this.type = builder.type;
        this.pageToken = builder.pageToken;
        this.subPageToken = builder.subPageToken;
        this.pageType = builder.pageType;
        this.spm = builder.spm;
        this.scm = builder.scm;
        this.params = builder.params;
        this.spmParams = builder.spmParams;
        this.eventId = builder.eventId;
        this.bizInfo = builder.bizInfo;
        this.bizCode = builder.bizCode;
        this.combineType = builder.combineType;
    }

    @Override
    public String getType() {
        return this.type;
    }

    /**
     * you can set a activity object or a page token use builder, it ll generate unique pageToken
     * string. and you can get the pageToken here.
     */
    public String getPageToken() {
        return this.pageToken;
    }

    public String getSubPageToken() {
        return this.subPageToken;
    }

    public UEPPageEvent.PageType getPageType() {
        return this.pageType;
    }

    /**
     * if subPageToken is not null, use subPageToken to generate string, otherwise use
     * pageToken
     */
    public String genFinalPageToken() {
        // Only a null subPageToken falls back to pageToken. An empty subPageToken still wins here,
        // even though verify() treats an empty token as missing.
        String finalToken = "";
        if (this.subPageToken != null) {
            finalToken = UEPUtils.genToken(this.subPageToken);
        } else {
            finalToken = UEPUtils.genToken(this.pageToken);
        }
        return finalToken;
    }

    /**
     * get spm from builder method
     */
    public String getSpm() {
        return this.spm;
    }

    /**
     * get scm from builder method
     */
    public String getScm() {
        return this.scm;
    }

    /**
     * get a copy of the params map from builder, without null keys or values
     */
    public Map<String, String> getParams() {
        // Returns a new HashMap on each call, so edits by the caller never reach the event.
        // Entries with a null key or null value are dropped; e.g. {a=1, b=null} comes back as
        // {a=1}.
        if (this.params == null) {
            return null;
        }
        Map<String, String> copy = new HashMap<String, String>();
        for (Map.Entry<String, String> entry : this.params.entrySet()) {
            if (entry != null) {
                Object key = entry.getKey();
                Object value = entry.getValue();
                if (key != null && value != null) {
                    copy.put(key.toString(), value.toString());
                }
            }
        }
        return copy;
    }

    /**
     * get a copy of the spm params, without null keys or values
     */
    public Map<String, String> getSpmParams() {
        // Same filtering copy as getParams, applied to the spm parameters.
        if (this.spmParams == null) {
            return null;
        }
        Map<String, String> copy = new HashMap<String, String>();
        for (Map.Entry<String, String> entry : this.spmParams.entrySet()) {
            if (entry != null) {
                Object key = entry.getKey();
                Object value = entry.getValue();
                if (key != null && value != null) {
                    copy.put(key.toString(), value.toString());
                }
            }
        }
        return copy;
    }

    public String getEventId() {
        return this.eventId;
    }

    public byte[] getBizInfo() {
        return this.bizInfo;
    }

    public String getBizCode() {
        return this.bizCode;
    }

    public CombineType getCombineType() {
        return this.combineType;
    }

    /**
     * fails if both page tokens are empty, biz code is empty, or biz info is set without an
     * event id; otherwise falls back to super's verify
     */
    @Override
    public boolean verify() {
        // Checks run in this order and stop at the first failure, each one logging a warning. At
        // least one page token must be non-empty, the biz code must be non-empty, and biz info
        // requires an event id. Only after that does UEPEvent's timestamp check run, so an event
        // with a zero timestamp and no biz code reports the biz code.
        if (TextUtils.isEmpty(this.pageToken) && TextUtils.isEmpty(this.subPageToken)) {
            LoggerFactory.getTraceLogger().warn(TAG, "pageToken is empty");
            return false;
        }
        if (TextUtils.isEmpty(this.bizCode)) {
            LoggerFactory.getTraceLogger().warn(TAG, "biz code is empty");
            return false;
        }
        // A null bizInfo needs no event id.
        if (this.bizInfo != null && TextUtils.isEmpty(this.eventId)) {
            LoggerFactory.getTraceLogger().warn(TAG, "event id is empty");
            return false;
        }
        return super.verify();
    }

    @Override
    public String toString() {
        // Only combine type, page tokens, spm and scm are added to the base text; params, biz
        // code, event id and biz info are left out.
        StringBuffer sb = new StringBuffer(super.toString());
        sb.append(", combineType='").append(combineType).append('\'');
        sb.append(", pageToken='").append(pageToken).append('\'');
        sb.append(", subPageToken='").append(subPageToken).append('\'');
        sb.append(", spm='").append(spm).append('\'');
        sb.append(", scm='").append(scm).append('\'');
        return sb.toString();
    }

    /**
     * Must mirror writeToParcel field by field. A change in one needs the same change in the
     * other, or every later field is read from the wrong position.
     */
    protected UEPBehavior(Parcel in) {
        super(in);
        this.type = in.readString();
        this.pageToken = in.readString();
        this.subPageToken = in.readString();
        // Enums are stored by ordinal, so reordering the constants of PageType or CombineType
        // changes how parcels decode.
        this.pageType = UEPPageEvent.PageType.values()[in.readInt()];
        this.spm = in.readString();
        this.scm = in.readString();
        this.params = in.readHashMap(UEPBehavior.class.getClassLoader());
        this.spmParams = in.readHashMap(UEPBehavior.class.getClassLoader());
        this.bizCode = in.readString();
        this.combineType = CombineType.values()[in.readInt()];
        this.eventId = in.readString();
        // A size of zero stands for both a null and an empty array, so an empty bizInfo comes back
        // as null.
        int bizinfoSize = in.readInt();
        if (bizinfoSize > 0) {
            this.bizInfo = new byte[bizinfoSize];
            in.readByteArray(this.bizInfo);
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.type);
        dest.writeString(this.pageToken);
        dest.writeString(this.subPageToken);
        dest.writeInt(this.pageType.ordinal());
        dest.writeString(this.spm);
        dest.writeString(this.scm);
        dest.writeMap(this.params);
        dest.writeMap(this.spmParams);
        dest.writeString(this.bizCode);
        dest.writeInt(this.combineType.ordinal());
        dest.writeString(this.eventId);
        // The length prefix lets the reader allocate an array of exactly this size before calling
        // readByteArray.
        int bizInfoSize = this.bizInfo == null ? 0 : this.bizInfo.length;
        dest.writeInt(bizInfoSize);
        if (bizInfoSize > 0) {
            dest.writeByteArray(this.bizInfo);
        }
    }

    /**
     * the base builder for child class. you can find the setters in this class
     *
     * @param <T>
     */
    @MpaasClassInfo(ExportJarName = "unknown", Product = ":android-phone-wallet-uep",
            Level = "base-component")
    public static abstract class Builder<T extends Builder<T>> extends UEPEvent.Builder<T> {
        /**
         * Fixed by the constructor; each subclass passes its own type string, e.g. "click".
         */
        private final String          type;
        private String                pageToken;
        private String                subPageToken;
        /**
         * These defaults are protected so subclass builders can read or change them; the other
         * fields are reachable only through the setters.
         */
        protected UEPPageEvent.PageType pageType    = UEPPageEvent.PageType.PageTypeNative;
        private String                spm;
        private String                scm;
        private Map<String, String>   params;
        private Map<String, String>   spmParams;
        private String                eventId;
        private byte[]                bizInfo;
        private String                bizCode;
        protected CombineType         combineType   = CombineType.CombineTypeAuto;

        public Builder(long timestamp, String type) {
            super(timestamp);
            this.type = type;
        }

        /**
         * Starts from an existing event's values. The parameter maps arrive as the filtered copies
         * from the getters, while bizInfo is the same array, not a copy.
         */
        public Builder(UEPBehavior behavior) {
            super(behavior);
            this.type = behavior.getType();
            this.pageToken = behavior.getPageToken();
            this.subPageToken = behavior.getSubPageToken();
            this.pageType = behavior.getPageType();
            this.spm = behavior.getSpm();
            this.scm = behavior.getScm();
            this.params = behavior.getParams();
            this.spmParams = behavior.getSpmParams();
            this.eventId = behavior.getEventId();
            this.bizInfo = behavior.getBizInfo();
            this.bizCode = behavior.getBizCode();
            this.combineType = behavior.getCombineType();
        }

        /**
         * use page to generate unique page token. ignored if activity is null
         *
         * @param page the activity of the event
         */
        public T page(Activity page) {
            // A null page leaves any earlier token untouched. This method and pageToken(String)
            // write the same field, so the last call wins.
            if (page != null) {
                this.pageToken = UEPUtils.genToken(page);
            }
            return (T) this;
        }

        /**
         * use fragment to generate unique sub page token. ignored if fragment is null
         *
         * @param subPage
         */
        public T subPage(Fragment subPage) {
            if (subPage != null) {
                this.subPageToken = UEPUtils.genToken(subPage);
            }
            return (T) this;
        }

        /**
         *    use fragment to generate unique sub page token. ignored if fragment is null
         */
        public T subPage(android.support.v4.app.Fragment subPage) {
            // Same rule as the framework Fragment overload. Both overloads and
            // subPageToken(String) write subPageToken, so the last call wins.
            if (subPage != null) {
                this.subPageToken = UEPUtils.genToken(subPage);
            }
            return (T) this;
        }
        /**
         * set the string page token
         *
         * @param token
         */
        public T pageToken(String token) {
            // Unlike page(Activity), this accepts null and so can clear the token.
            this.pageToken = token;
            return (T) this;
        }

        /**
         * set the string sub page token
         *
         * @param token
         */
        public T subPageToken(String token) {
            this.subPageToken = token;
            return (T) this;
        }

        public T pageType(UEPPageEvent.PageType type) {
            // Null is ignored, keeping PageTypeNative or the earlier value.
            if (type != null) {
                this.pageType = type;
            }
            return (T) this;
        }

        public T spm(String spm) {
            this.spm = spm;
            return (T) this;
        }

        public T spmParams(Map<String, String> spmParams) {
            this.spmParams = spmParams;
            return (T) this;
        }

        public T scm(String scm) {
            this.scm = scm;
            return (T) this;
        }

        public T eventId(String eventId) {
            this.eventId = eventId;
            return (T) this;
        }

        public T bizInfo(Message bizInfo) {
            // Encodes the Wire message to bytes right away, so later changes to the message are
            // not seen. A null message clears bizInfo.
            this.bizInfo = bizInfo != null ? bizInfo.toByteArray() : null;
            return (T) this;
        }

        public T bizInfo(byte[] bizInfo) {
            this.bizInfo = bizInfo;
            return (T) this;
        }

        public T bizCode(String code) {
            // A null or empty code is ignored and the previous code stays, so verify() fails on
            // the biz code only if no non-empty code was ever set.
            if (code != null && code.length() > 0) {
                this.bizCode = code;
            }
            return (T) this;
        }

        public T combine(CombineType type) {
            this.combineType = type;
            return (T) this;
        }

        public T combine(String type) {
            // Unknown or null strings map to CombineTypeNone through from(), not to the builder's
            // CombineTypeAuto default.
            this.combineType = CombineType.from(type);
            return (T) this;
        }

        public T params(Map<String, String> params) {
            this.params = params;
            return (T) this;
        }
    }

}
