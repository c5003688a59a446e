// Stand-in for a host tracker Wire message (outside code no registry serves): public fields, plus the Builder Wire 1.8 needs.
package com.alipay.anttracker.event;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class AntTrackerSessionEventFieldsPB extends Message {

    @ProtoField(tag = 1, type = Message.Datatype.MESSAGE, label = Message.Label.REPEATED,
            messageType = AntTrackerAppNodePB.class)
    public List<AntTrackerAppNodePB> appList;
    @ProtoField(tag = 2, type = Message.Datatype.INT64)
    public Long endTime;
    @ProtoField(tag = 3, type = Message.Datatype.STRING)
    public String referSessionSeq;
    @ProtoField(tag = 4, type = Message.Datatype.STRING)
    public String reportType;
    @ProtoField(tag = 5, type = Message.Datatype.STRING)
    public String sessionSeq;
    @ProtoField(tag = 6, type = Message.Datatype.INT64)
    public Long startTime;
    @ProtoField(tag = 7, type = Message.Datatype.STRING)
    public String startupUrl;

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof AntTrackerSessionEventFieldsPB)) {
            return false;
        }
        AntTrackerSessionEventFieldsPB o = (AntTrackerSessionEventFieldsPB) other;
        return equals(appList, o.appList) && equals(endTime, o.endTime) && equals(referSessionSeq, o.referSessionSeq)
               && equals(reportType, o.reportType) && equals(sessionSeq, o.sessionSeq) && equals(startTime, o.startTime)
               && equals(startupUrl, o.startupUrl);
    }

    /** Fields folded in tag order, times 37, a null as 0; cached in the inherited hashCode field. */
    @Override
    public int hashCode() {
        int result = hashCode;
        if (result == 0) {
            for (Object f : new Object[] {appList, endTime, referSessionSeq, reportType, sessionSeq, startTime,
                    startupUrl}) {
                result = result * 37 + (f != null ? f.hashCode() : 0);
            }
            hashCode = result;
        }
        return result;
    }

    public static final class Builder extends Message.Builder<AntTrackerSessionEventFieldsPB> {
        public List<AntTrackerAppNodePB> appList;
        public Long endTime, startTime;
        public String referSessionSeq, reportType, sessionSeq, startupUrl;

        /**
         * The list is kept as passed, with no null check, unlike Wire's generated builder.
         */
        public Builder appList(List<AntTrackerAppNodePB> v) { appList = v; return this; }
        public Builder endTime(Long v) { endTime = v; return this; }
        public Builder referSessionSeq(String v) { referSessionSeq = v; return this; }
        public Builder reportType(String v) { reportType = v; return this; }
        public Builder sessionSeq(String v) { sessionSeq = v; return this; }
        public Builder startTime(Long v) { startTime = v; return this; }
        public Builder startupUrl(String v) { startupUrl = v; return this; }

        @Override
        public AntTrackerSessionEventFieldsPB build() {
            AntTrackerSessionEventFieldsPB m = new AntTrackerSessionEventFieldsPB();
            // appList is shared with the builder rather than copied into an unmodifiable list as
            // Wire does, and all the fields stay writable after build().
            m.appList = appList; m.endTime = endTime; m.referSessionSeq = referSessionSeq; m.reportType = reportType;
            m.sessionSeq = sessionSeq; m.startTime = startTime; m.startupUrl = startupUrl;
            m.setBuilder(this);
            return m;
        }
    }
}
