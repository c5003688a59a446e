/*
 * A tuple with no fields. Any field access throws IndexOutOfBoundsException with the position as
 * its message, and all instances of exactly this class are equal and hash to 0.
 */
package com.alipay.mobile.uep.framework.tuple;

import com.alipay.mobile.framework.MpaasClassInfo;

@MpaasClassInfo(ExportJarName = "unknown", Level = "base-component", Product = ":android-phone-wallet-uep")
public class Tuple0 extends Tuple {
    public Tuple0() {
    }

    @Override
    public <T> T getField(int pos) {
        throw new IndexOutOfBoundsException(Integer.toString(pos));
    }

    @Override
    public <T> void setField(int pos, T value) {
        throw new IndexOutOfBoundsException(Integer.toString(pos));
    }

    @Override
    public boolean equals(Object o) {
        // A subclass instance does not equal a plain Tuple0, because the classes are compared
        // exactly.
        return o != null && getClass() == o.getClass();
    }

    @Override
    public int hashCode() {
        return 0;
    }

}
