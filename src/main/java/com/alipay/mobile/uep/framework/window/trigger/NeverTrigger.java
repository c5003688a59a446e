/*
 * A trigger that answers CONTINUE for every element, so element arrival never fires, purges or
 * evicts its window.
 */
package com.alipay.mobile.uep.framework.window.trigger;

import com.alipay.mobile.framework.MpaasClassInfo;
import com.alipay.mobile.uep.framework.window.Window;

/**
 * A {@link Trigger} that never fires.
 */
@MpaasClassInfo(ExportJarName = "unknown", Level = "base-component", Product = ":android-phone-wallet-uep")
public class NeverTrigger<T, W extends Window> extends Trigger<T, W> {

    @Override
    public TriggerResult onElement(T element, long timestamp, W window, TriggerContext triggerContext) {
        return TriggerResult.CONTINUE;
    }

}
