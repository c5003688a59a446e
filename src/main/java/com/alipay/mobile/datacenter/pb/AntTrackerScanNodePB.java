/*
 * Wire message for a scan node with four optional fields: timestamp (tag 1, int64), and spm, scm
 * and scanResult (tags 2 to 4, strings). A message is made by setting fields on the Builder and
 * calling build, which copies them into a new instance. equals compares all four fields, and
 * hashCode folds them together with a multiplier of 37 and caches the result.
 */
package com.alipay.mobile.datacenter.pb;

import com.alipay.mobile.framework.MpaasClassInfo;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * Scan Node
 */
@MpaasClassInfo(ExportJarName = "unknown",
                Level = "base-component",
                Product = ":android-phone-wallet-uep")
public final class AntTrackerScanNodePB extends Message {

    /**
     * Zero is the declared default for timestamp; the field itself stays null when unset.
     */
    public static final Long DEFAULT_TIMESTAMP = 0L;

    /**
     * Optional
     */
    @ProtoField(tag = 1,
                type = Message.Datatype.INT64)
    public Long timestamp;

    @ProtoField(tag = 2,
                type = Message.Datatype.STRING)
    public String spm;

    @ProtoField(tag = 3,
                type = Message.Datatype.STRING)
    public String scm;

    @ProtoField(tag = 4,
                type = Message.Datatype.STRING)
    public String scanResult;

    @Override
    public final boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof AntTrackerScanNodePB)) {
            return false;
        }
        AntTrackerScanNodePB o = (AntTrackerScanNodePB) other;
        return equals(timestamp, o.timestamp)
               && equals(spm, o.spm)
               && equals(scm, o.scm)
               && equals(scanResult, o.scanResult);
    }

    @Override
    public final int hashCode() {
        // The hash is cached in the inherited hashCode field, with 0 meaning not yet computed, so
        // fields must not change after the first call. With every field null the result is 0, and
        // it is then recomputed on each call.
        int result = hashCode;
        if (result == 0) {
            result = (((timestamp != null ? timestamp.hashCode() : 0) * 37
               + (spm != null ? spm.hashCode() : 0)) * 37
               + (scm != null ? scm.hashCode() : 0)) * 37
               + (scanResult != null ? scanResult.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }

    /**
     * Wire looks this class up by name to serialize, print and parse the message.
     */
    public static final class Builder extends Message.Builder<AntTrackerScanNodePB> {

        public Long timestamp;
        public String spm;
        public String scm;
        public String scanResult;

        public Builder timestamp(Long timestamp) {
            this.timestamp = timestamp;
            return this;
        }

        public Builder spm(String spm) {
            this.spm = spm;
            return this;
        }

        public Builder scm(String scm) {
            this.scm = scm;
            return this;
        }

        public Builder scanResult(String scanResult) {
            this.scanResult = scanResult;
            return this;
        }

        @Override
        public AntTrackerScanNodePB build() {
            // build copies each builder field into the new message, so later builder setter calls
            // do not change a message already built.
            AntTrackerScanNodePB message = new AntTrackerScanNodePB();
            message.timestamp = timestamp;
            message.spm = spm;
            message.scm = scm;
            message.scanResult = scanResult;
            message.setBuilder(this);
            return message;
        }
    }
}
