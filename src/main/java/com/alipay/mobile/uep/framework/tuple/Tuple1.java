/*
 * A mutable one-field tuple whose value is reached directly through f1 or by position through
 * getField and setField. Equality and hashing depend on that value.
 */
package com.alipay.mobile.uep.framework.tuple;

import com.alipay.mobile.framework.MpaasClassInfo;

@MpaasClassInfo(ExportJarName = "unknown", Level = "base-component", Product = ":android-phone-wallet-uep")
public class Tuple1<T1> extends Tuple {
    public T1 f1;

    public Tuple1() {

    }

    public Tuple1(T1 f1) {
        this.f1 = f1;
    }

    /**
     * Positions start at 1, not 0, so position 0 or 2 throws IndexOutOfBoundsException with the
     * position as its message.
     */
    @Override
    public <T> T getField(int pos) {
        switch (pos) {
            case 1:
                return (T) f1;
            default:
                throw new IndexOutOfBoundsException(Integer.toString(pos));
        }
    }

    /**
     * The cast to T1 is unchecked, so a value of the wrong type is stored without error here and
     * only fails where it is read as T1.
     */
    @Override
    public <T> void setField(int pos, T value) {
        switch (pos) {
            case 1:
                f1 = (T1) value;
                break;
            default:
                throw new IndexOutOfBoundsException(Integer.toString(pos));
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        // The classes are compared exactly, so a subclass instance is never equal to a Tuple1.
        if (o == null || getClass() != o.getClass())
            return false;

        Tuple1<?> tuple1 = (Tuple1<?>) o;

        return f1 != null ? f1.equals(tuple1.f1) : tuple1.f1 == null;

    }

    @Override
    public int hashCode() {
        // A null f1 hashes to 0, which matches equals treating two null fields as equal.
        return f1 != null ? f1.hashCode() : 0;
    }

    @Override
    public String toString() {
        final StringBuffer sb = new StringBuffer("Tuple1{");
        sb.append("f1=").append(f1);
        sb.append('}');
        return sb.toString();
    }
}
