// Stand-in for a host tracker Wire message (outside code no registry serves): public fields, plus the Builder Wire 1.8 needs.
package com.alipay.anttracker.event;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * Fields here are mutable public fields filled in after a no-argument construction. Classes
 * generated by Wire 1.x declare public final fields set through a constructor, and carry DEFAULT_
 * constants for scalar fields; none are declared here.
 */
public final class AntTrackerInputEventFieldsPB extends Message {

    @ProtoField(tag = 1, type = Message.Datatype.STRING)
    public String behaviorType;
    @ProtoField(tag = 2, type = Message.Datatype.BOOL)
    public Boolean changed;
    @ProtoField(tag = 3, type = Message.Datatype.STRING)
    public String extParams;
    @ProtoField(tag = 4, type = Message.Datatype.STRING)
    public String inputType;
    @ProtoField(tag = 5, type = Message.Datatype.STRING)
    public String pageName;
    @ProtoField(tag = 6, type = Message.Datatype.STRING)
    public String pageRefer;
    @ProtoField(tag = 7, type = Message.Datatype.STRING)
    public String pageSubName;
    @ProtoField(tag = 8, type = Message.Datatype.STRING)
    public String scm;
    @ProtoField(tag = 9, type = Message.Datatype.STRING)
    public String spm;
    @ProtoField(tag = 10, type = Message.Datatype.STRING)
    public String spmParams;
    @ProtoField(tag = 11, type = Message.Datatype.STRING)
    public String xpath;

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof AntTrackerInputEventFieldsPB)) {
            return false;
        }
        AntTrackerInputEventFieldsPB o = (AntTrackerInputEventFieldsPB) other;
        return equals(behaviorType, o.behaviorType) && equals(changed, o.changed) && equals(extParams, o.extParams)
               && equals(inputType, o.inputType) && equals(pageName, o.pageName) && equals(pageRefer, o.pageRefer)
               && equals(pageSubName, o.pageSubName) && equals(scm, o.scm) && equals(spm, o.spm)
               && equals(spmParams, o.spmParams) && equals(xpath, o.xpath);
    }

    /** Fields folded in tag order, times 37, a null as 0; cached in the inherited hashCode field. */
    @Override
    public int hashCode() {
        int result = hashCode;
        if (result == 0) {
            for (Object f : new Object[] {behaviorType, changed, extParams, inputType, pageName, pageRefer,
                    pageSubName, scm, spm, spmParams, xpath}) {
                result = result * 37 + (f != null ? f.hashCode() : 0);
            }
            hashCode = result;
        }
        return result;
    }

    /**
     * Unlike a builder generated by Wire 1.x, this one has no constructor that takes an existing
     * message and copies its fields across, so a builder always starts with every field null.
     */
    public static final class Builder extends Message.Builder<AntTrackerInputEventFieldsPB> {
        public String behaviorType, extParams, inputType, pageName, pageRefer, pageSubName, scm, spm, spmParams, xpath;
        public Boolean changed;

        public Builder behaviorType(String v) { behaviorType = v; return this; }
        public Builder changed(Boolean v) { changed = v; return this; }
        public Builder extParams(String v) { extParams = v; return this; }
        public Builder inputType(String v) { inputType = v; return this; }
        public Builder pageName(String v) { pageName = v; return this; }
        public Builder pageRefer(String v) { pageRefer = v; return this; }
        public Builder pageSubName(String v) { pageSubName = v; return this; }
        public Builder scm(String v) { scm = v; return this; }
        public Builder spm(String v) { spm = v; return this; }
        public Builder spmParams(String v) { spmParams = v; return this; }
        public Builder xpath(String v) { xpath = v; return this; }

        @Override
        public AntTrackerInputEventFieldsPB build() {
            AntTrackerInputEventFieldsPB m = new AntTrackerInputEventFieldsPB();
            m.behaviorType = behaviorType; m.changed = changed; m.extParams = extParams; m.inputType = inputType;
            m.pageName = pageName; m.pageRefer = pageRefer; m.pageSubName = pageSubName; m.scm = scm; m.spm = spm;
            m.spmParams = spmParams; m.xpath = xpath;
            m.setBuilder(this);
            return m;
        }
    }
}
