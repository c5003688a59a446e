/*
 * Subclasses judge each element, with its timestamp and window, and return a TriggerResult for it.
 * The TriggerContext they receive exposes only the window's state store, the place to keep
 * anything a decision must remember between elements.
 */
package com.alipay.mobile.uep.framework.window.trigger;

import com.alipay.mobile.framework.MpaasClassInfo;
import com.alipay.mobile.uep.framework.state.StateStore;
import com.alipay.mobile.uep.framework.window.Window;

/**
 * Decides, for each element, whether its window fires.
 */
@MpaasClassInfo(ExportJarName = "unknown", Level = "base-component", Product = ":android-phone-wallet-uep")
public abstract class Trigger<T, W extends Window> {
    public abstract TriggerResult onElement(T element, long timestamp, W window, TriggerContext triggerContext);

    @MpaasClassInfo(ExportJarName = "unknown", Level = "base-component", Product = ":android-phone-wallet-uep")
    public interface TriggerContext {
        StateStore getWindowedState();
    }
}
