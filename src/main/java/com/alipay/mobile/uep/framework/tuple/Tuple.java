package com.alipay.mobile.uep.framework.tuple;

import com.alipay.mobile.framework.MpaasClassInfo;

/**
 * Base of the fixed-size tuples. Positions start at 1.
 */
@MpaasClassInfo(ExportJarName = "unknown", Level = "base-component", Product = ":android-phone-wallet-uep")
public abstract class Tuple {
    public abstract <T> T getField(int pos);

    public abstract <T> void setField(int pos, T value);
}
