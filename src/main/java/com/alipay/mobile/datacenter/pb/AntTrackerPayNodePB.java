/*
 * Wire message for a pay node with three optional fields: timestamp (tag 1, int64), and spm and
 * scm (tags 2 and 3, strings). A message is made by setting fields on the Builder and calling
 * build, which copies them into a new instance. equals compares all three fields, and hashCode
 * caches its result.
 */
package com.alipay.mobile.datacenter.pb;

import com.alipay.mobile.framework.MpaasClassInfo;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * Pay Node
 */
@MpaasClassInfo(ExportJarName = "unknown",
                Level = "base-component",
                Product = ":android-phone-wallet-uep")
public final class AntTrackerPayNodePB extends Message {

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

    @Override
    public final boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof AntTrackerPayNodePB)) {
            return false;
        }
        AntTrackerPayNodePB o = (AntTrackerPayNodePB) other;
        return equals(timestamp, o.timestamp)
               && equals(spm, o.spm)
               && equals(scm, o.scm);
    }

    @Override
    public final int hashCode() {
        // The hash is cached in the inherited hashCode field, with 0 meaning not yet computed.
        // Fields must not change after the first call, or the cached value goes stale; a hash that
        // really is 0, as when all three fields are null, is recomputed on each call.
        int result = hashCode;
        if (result == 0) {
            result = ((timestamp != null ? timestamp.hashCode() : 0) * 37
               + (spm != null ? spm.hashCode() : 0)) * 37
               + (scm != null ? scm.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }

    /**
     * Wire looks this class up by name to serialize, print and parse the message.
     */
    public static final class Builder extends Message.Builder<AntTrackerPayNodePB> {

        public Long timestamp;
        public String spm;
        public String scm;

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

        @Override
        public AntTrackerPayNodePB build() {
            AntTrackerPayNodePB message = new AntTrackerPayNodePB();
            message.timestamp = timestamp;
            message.spm = spm;
            message.scm = scm;
            message.setBuilder(this);
            return message;
        }
    }
}
