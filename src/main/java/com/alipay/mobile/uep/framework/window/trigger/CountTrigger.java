package com.alipay.mobile.uep.framework.window.trigger;

import com.alipay.mobile.framework.MpaasClassInfo;
import com.alipay.mobile.uep.framework.state.ValueState;
import com.alipay.mobile.uep.framework.window.Window;

/**
 * A {@link Trigger} that fires once the count of elements in a pane reaches the given count.
 */
@MpaasClassInfo(ExportJarName = "unknown", Level = "base-component", Product = ":android-phone-wallet-uep")
public class CountTrigger<W extends Window> extends Trigger<Object, W> {
    private final long maxCount;

    /**
     *
     * @param maxCount  最多容纳事件的个数
     * @param slide 未使用
     */
    public CountTrigger(long maxCount, long slide) {
        this.maxCount = maxCount;
    }

    @Override
    public TriggerResult onElement(Object element, long timestamp, W window, TriggerContext triggerContext) {
        // The count lives in per-window state and starts at 0 when nothing is stored yet.
        ValueState<Long> count =
                triggerContext.getWindowedState().getValueState(true, "count", long.class, 0L);
        count.update(count.value() + 1);
        // Firing clears the count, so with maxCount 3 the trigger fires on the 3rd, 6th, 9th
        // element, and so on. With a maxCount of 1 or less, every element fires.
        if(count.value() >= maxCount){
            count.clear();
            return  TriggerResult.FIRE;
        }else{
            return TriggerResult.CONTINUE;
        }
    }



}
