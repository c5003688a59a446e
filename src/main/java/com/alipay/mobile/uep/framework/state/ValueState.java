/*
 * Holds one nullable value of a declared type plus a default that value() returns while no current
 * value is set. update and clear flag the inherited State only when the stored value really
 * changes, so StateStore.snapshotState writes it to the backend only after an actual change.
 */
package com.alipay.mobile.uep.framework.state;

import com.alipay.mobile.framework.MpaasClassInfo;

/**
 * 单值状态管理器
 *
 * @param <T>
 */
@MpaasClassInfo(ExportJarName = "unknown", Level = "base-component", Product = ":android-phone-wallet-uep")
public class ValueState<T> extends State {

    private T currentValue;

    /**
     * The default is not part of equality and is never flagged as a change.
     * StateStore.getValueState resets it on every lookup.
     */
    private T defValue;

    private final Class<T> type;

    public ValueState(Class<T> type) {
        this.type = type;
    }

    public Class<T> getType() {
        return type;
    }

    public void setDefValue(T defValue) {
        this.defValue = defValue;
    }

    /**
     * 获取状态
     *
     * @return
     */
    public T value() {
        // A null current value falls back to the default, so update(null) makes reads return the
        // default again.
        return null == currentValue ? defValue : currentValue;
    }

    /**
     * 更新数据
     *
     * @param t
     */
    public T update(T t) {
        // Flags only a real change. For current "a" and t "a", neither test holds; for null to
        // "a", the second one holds; for "a" to null, the first one holds; null to null flags
        // nothing. The assignment below happens in every case.
        if ((null != currentValue && !currentValue.equals(t)) ||
                (null != t && !t.equals(currentValue))) {
            this.setUpdated();
        }
        this.currentValue = t;
        return t;
    }

    @Override
    public void clear() {
        // Clearing a null value does not flag the state, and the default stays in place, so
        // value() then returns the default.
        if (null != currentValue) {
            this.setUpdated();
            currentValue = null;
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ValueState that = (ValueState) o;

        // Only the current value is compared; the default, the declared type and the update flags
        // are ignored.
        return currentValue != null ? currentValue.equals(that.currentValue) : that.currentValue == null;

    }

    @Override
    public int hashCode() {
        return currentValue != null ? currentValue.hashCode() : 0;
    }

    @Override
    public String toString() {
        return "ValueState{" +
                "value=" + currentValue +
                '}';
    }
}
