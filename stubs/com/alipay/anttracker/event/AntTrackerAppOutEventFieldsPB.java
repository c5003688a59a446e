// Stand-in for a host tracker Wire message (outside code no registry serves): public fields, plus the Builder Wire 1.8 needs.
package com.alipay.anttracker.event;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * Unlike Wire 1.x generated code, whose fields are final and set through a constructor taking the
 * Builder, build() here assigns these public, non-final fields, which stay writable afterwards.
 */
public final class AntTrackerAppOutEventFieldsPB extends Message {

    @ProtoField(tag = 1, type = Message.Datatype.STRING)
    public String appOutUrl;
    @ProtoField(tag = 2, type = Message.Datatype.STRING)
    public String componentName;
    @ProtoField(tag = 3, type = Message.Datatype.STRING)
    public String packageName;

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof AntTrackerAppOutEventFieldsPB)) {
            return false;
        }
        AntTrackerAppOutEventFieldsPB o = (AntTrackerAppOutEventFieldsPB) other;
        return equals(appOutUrl, o.appOutUrl) && equals(componentName, o.componentName)
               && equals(packageName, o.packageName);
    }

    /** Fields folded in tag order, times 37, a null as 0; cached in the inherited hashCode field. */
    @Override
    public int hashCode() {
        int result = hashCode;
        if (result == 0) {
            for (Object f : new Object[] {appOutUrl, componentName, packageName}) {
                result = result * 37 + (f != null ? f.hashCode() : 0);
            }
            hashCode = result;
        }
        return result;
    }

    public static final class Builder extends Message.Builder<AntTrackerAppOutEventFieldsPB> {
        public String appOutUrl, componentName, packageName;

        public Builder appOutUrl(String v) { appOutUrl = v; return this; }
        public Builder componentName(String v) { componentName = v; return this; }
        public Builder packageName(String v) { packageName = v; return this; }

        @Override
        public AntTrackerAppOutEventFieldsPB build() {
            AntTrackerAppOutEventFieldsPB m = new AntTrackerAppOutEventFieldsPB();
            m.appOutUrl = appOutUrl; m.componentName = componentName; m.packageName = packageName;
            m.setBuilder(this);
            return m;
        }
    }
}
