package com.alipay.mobile.uep.framework.function;

import com.alipay.mobile.framework.MpaasClassInfo;
import com.alipay.mobile.uep.framework.operator.Collector;

@MpaasClassInfo(ExportJarName = "unknown", Level = "base-component", Product = ":android-phone-wallet-uep")
public abstract class KeyedProcessFunction<KEY, IN, OUT> implements RichFunction {
    private boolean opening;

    @Override
    public void open(RichFunction.Context context) {
    }

    /**
     * The operator calls this one. It hands on to open(RichFunction.Context), so subclasses may
     * override either; a super.open call made from inside that hand-on returns at once.
     */
    public void open(Context<KEY> context) {
        if (opening) {
            return;
        }
        opening = true;
        try {
            open((RichFunction.Context) context);
        } finally {
            opening = false;
        }
    }

    @Override
    public void close() {
    }

    public abstract void processElement(IN value, Collector<OUT> out);

    @MpaasClassInfo(ExportJarName = "unknown", Level = "base-component", Product = ":android-phone-wallet-uep")
    public interface Context<KEY> extends ProcessFunction.Context {
        KEY currentKey();
    }
}
