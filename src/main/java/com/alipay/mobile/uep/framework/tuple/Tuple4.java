/*
 * A mutable four-field tuple with public fields f1 to f4 and positional access by a 1-based index.
 * equals and hashCode are null-safe and compare fields in order.
 */
package com.alipay.mobile.uep.framework.tuple;

import com.alipay.mobile.framework.MpaasClassInfo;

@MpaasClassInfo(ExportJarName = "unknown", Level = "base-component", Product = ":android-phone-wallet-uep")
public class Tuple4<T1, T2, T3, T4> extends Tuple {
    public T1 f1;
    public T2 f2;
    public T3 f3;
    public T4 f4;

    public Tuple4() {
    }

    public Tuple4(T1 f1, T2 f2, T3 f3, T4 f4) {
        this.f1 = f1;
        this.f2 = f2;
        this.f3 = f3;
        this.f4 = f4;
    }

    /**
     * Valid positions are 1 to 4. Any other value, such as 0 or 5, throws
     * IndexOutOfBoundsException with that number as its message.
     */
    @Override
    public <T> T getField(int pos) {
        switch (pos) {
            case 1:
                return (T) f1;
            case 2:
                return (T) f2;
            case 3:
                return (T) f3;
            case 4:
                return (T) f4;
            default:
                throw new IndexOutOfBoundsException(Integer.toString(pos));
        }
    }

    /**
     * The casts are unchecked, so a value of the wrong type is stored silently and fails only when
     * read as the field's declared type.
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
            case 3:
                f3 = (T3) value;
                break;
            case 4:
                f4 = (T4) value;
                break;
            default:
                throw new IndexOutOfBoundsException(Integer.toString(pos));
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        // The classes are compared exactly, so a subclass instance is never equal to a Tuple4.
        if (o == null || getClass() != o.getClass())
            return false;

        Tuple4<?, ?, ?, ?> tuple4 = (Tuple4<?, ?, ?, ?>) o;

        // Each field is checked in order with null-safe equality, and the method stops at the
        // first field that differs.
        if (f1 != null ? !f1.equals(tuple4.f1) : tuple4.f1 != null)
            return false;
        if (f2 != null ? !f2.equals(tuple4.f2) : tuple4.f2 != null)
            return false;
        if (f3 != null ? !f3.equals(tuple4.f3) : tuple4.f3 != null)
            return false;
        return f4 != null ? f4.equals(tuple4.f4) : tuple4.f4 == null;

    }

    @Override
    public int hashCode() {
        // Polynomial hash with base 31 and null counted as 0. For example, four fields that each
        // hash to 1 give ((32*31+1)*31)+1 = 30784.
        int result = f1 != null ? f1.hashCode() : 0;
        result = 31 * result + (f2 != null ? f2.hashCode() : 0);
        result = 31 * result + (f3 != null ? f3.hashCode() : 0);
        result = 31 * result + (f4 != null ? f4.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // Produces text such as Tuple4{f1=a, f2=b, f3=c, f4=d}.
        final StringBuffer sb = new StringBuffer("Tuple4{");
        sb.append("f1=").append(f1);
        sb.append(", f2=").append(f2);
        sb.append(", f3=").append(f3);
        sb.append(", f4=").append(f4);
        sb.append('}');
        return sb.toString();
    }
}
