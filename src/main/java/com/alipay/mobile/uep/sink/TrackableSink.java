/*
 * Holds one tracking record's common fields, event fields and business payload, and hands all
 * three to the monitor logger's reportTrackLog when sink runs. One of the track overloads must run
 * before sink, or the logger receives nulls.
 */
package com.alipay.mobile.uep.sink;

import com.alipay.mobile.common.logging.api.LoggerFactory;
import com.alipay.mobile.framework.MpaasClassInfo;
import com.squareup.wire.Message;

@MpaasClassInfo(
        ExportJarName = "unknown",
        Level = "base-component",
        Product = ":android-phone-wallet-uep"
)
public class TrackableSink implements Sinkable {
    private Message commonFields;
    private Message eventFields;
    private byte[] bizBytes;

    public TrackableSink() {
    }

    public void track(Message commonFields, Message eventFields, Message bizFields) {
        this.commonFields = commonFields;
        this.eventFields = eventFields;
        // The business message is encoded here, so both overloads store the same byte form; a null
        // bizFields throws NullPointerException.
        this.bizBytes = bizFields.toByteArray();
    }

    public void track(Message commonFields, Message eventFields, byte[] bizBytes) {
        this.commonFields = commonFields;
        this.eventFields = eventFields;
        this.bizBytes = bizBytes;
    }

    @Override
    public void sink() {
        LoggerFactory.getMonitorLogger().reportTrackLog(this.commonFields, this.eventFields, this.bizBytes);
    }
}
