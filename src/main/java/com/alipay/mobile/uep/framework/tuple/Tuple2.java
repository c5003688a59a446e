/*
 * A mutable two-field tuple with public fields f1 and f2 and positional access by a 1-based index.
 * equals and hashCode work field by field and accept null fields.
 */
package com.alipay.mobile.uep.framework.tuple;

import com.alipay.mobile.framework.MpaasClassInfo;

@MpaasClassInfo(ExportJarName = "unknown", Level = "base-component", Product = ":android-phone-wallet-uep")
public class Tuple2<T1, T2> extends Tuple {

    public T1 f1;
    public T2 f2;

    public Tuple2() {
    }

    public Tuple2(T1 f1, T2 f2) {
        this.f1 = f1;
        this.f2 = f2;
    }

    /**
     * Example: getField(2) returns f2, while getField(0) or getField(3) throws
     * IndexOutOfBoundsException with message 0 or 3.
     */
    @Override
    public <T> T getField(int pos) {
        switch (pos) {
            case 1:
                return (T) f1;
            case 2:
                return (T) f2;
            default:
                throw new IndexOutOfBoundsException(Integer.toString(pos));
        }
    }

    /**
     * The casts are unchecked, so a wrong-typed value is only detected where the field is later
     * used as its declared type.
     */
    @Override
    public <T> void setField(int pos, T value) {
        switch (pos) {
            case 1:
                f1 = (T1) value;
                break;
            case 2:
                f2 = (T2) value;
                break;
            default:
                throw new IndexOutOfBoundsException(Integer.toString(pos));
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        // The classes are compared exactly, so a subclass instance never equals a Tuple2.
        if (o == null || getClass() != o.getClass())
            return false;

        Tuple2<?, ?> tuple2 = (Tuple2<?, ?>) o;

        // The comparison is null-safe: two null fields match, and a null and a non-null field
        // never do.
        if (f1 != null ? !f1.equals(tuple2.f1) : tuple2.f1 != null)
            return false;
        return f2 != null ? f2.equals(tuple2.f2) : tuple2.f2 == null;

    }

    @Override
    public int hashCode() {
        // Combines the field hashes as 31*h(f1)+h(f2), counting null as 0. For example, hashes 2
        // and 5 give 67.
        int result = f1 != null ? f1.hashCode() : 0;
        result = 31 * result + (f2 != null ? f2.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        final StringBuffer sb = new StringBuffer("Tuple2{");
        sb.append("f1=").append(f1);
        sb.append(", f2=").append(f2);
        sb.append('}');
        return sb.toString();
    }
}
