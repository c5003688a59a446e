package com.alipay.mobile.uep.framework.window.trigger;

import com.alipay.mobile.framework.MpaasClassInfo;

/**
 * Result type for trigger methods. This determines the action that should be taken
 * (nothing/fire/purge/evict) on a {@link Trigger} call.
 */
@MpaasClassInfo(ExportJarName = "unknown", Level = "base-component", Product = ":android-phone-wallet-uep")
public enum TriggerResult {
    CONTINUE(false, false, false),

    FIRE(true, false, false),

    PURGE(false, true, false),

    EVICT(false,false,true);





    private boolean purge;
    private boolean fire;
    private boolean evict;

    /**
     * Arguments come in the order fire, purge, evict, which differs from the field order. Each
     * constant sets at most one flag.
     */
    TriggerResult(boolean fire, boolean purge, boolean evict) {
        this.purge = purge;
        this.fire = fire;
        this.evict = evict;
    }

    /**
     * Merges the flags that are set in {@code and} into this {@code TriggerResult}
     * and returns this.
     */
    public final TriggerResult and(TriggerResult and) {

        // Only flags that are true in the argument are copied, so a flag already set on this
        // constant is never cleared here.
        if(and.isFire()){
            fire = and.fire;
        }

        if(and.isPurge()){
            purge = and.purge;
        }

        if(and.isEvict()){
            evict = and.evict;
        }
        return  this;
    }

    public final boolean isFire() {
        return fire;
    }

    public final boolean isPurge() {
        return purge;
    }

    public final boolean isEvict(){
        return evict;
    }
}
