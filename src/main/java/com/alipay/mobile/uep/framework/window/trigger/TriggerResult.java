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

    EVICT(false,false,true),

    FIRE_AND_PURGE(true, true, false),

    FIRE_AND_EVICT(true, false, true),

    PURGE_AND_EVICT(false, true, true),

    FIRE_PURGE_AND_EVICT(true, true, true);





    private final boolean purge;
    private final boolean fire;
    private final boolean evict;

    /**
     * Arguments come in the order fire, purge, evict, which differs from the field order. Each
     * combination of flags has its own constant.
     */
    TriggerResult(boolean fire, boolean purge, boolean evict) {
        this.purge = purge;
        this.fire = fire;
        this.evict = evict;
    }

    /**
     * Returns the constant whose flags are those set in this {@code TriggerResult} or in
     * {@code and}. Neither constant is changed.
     */
    public final TriggerResult and(TriggerResult and) {
        for (TriggerResult result : values()) {
            if (result.fire == (fire || and.fire) && result.purge == (purge || and.purge)
                    && result.evict == (evict || and.evict)) {
                return result;
            }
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
