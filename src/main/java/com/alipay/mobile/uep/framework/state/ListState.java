/*
 * Keeps an ordered list of elements of one declared type and marks the inherited State as updated
 * whenever the contents really change, so StateStore.snapshotState knows to write it to the
 * backend. Changes go through update, add, remove, addAll and clear, each of which calls
 * setUpdated when it alters the list; readers get a copy from list(), so edits to that copy never
 * reach the stored list without passing through these methods.
 */
package com.alipay.mobile.uep.framework.state;

import com.alipay.mobile.framework.MpaasClassInfo;

import java.util.ArrayList;
import java.util.List;

@MpaasClassInfo(ExportJarName = "unknown", Level = "base-component", Product = ":android-phone-wallet-uep")
public class ListState<T> extends State {
    private List<T> items = new ArrayList<T>();

    private final Class<T> elementType;

    public ListState(Class<T> elementType) {
        this.elementType = elementType;
    }

    public Class<T> getType() {
        return this.elementType;
    }

    /**
     * update list
     * @param items
     * @return
     */
    public List<T> update(List<T> items) {
        // A null argument leaves the list and the update flag untouched. Any non-null list
        // replaces the contents and sets the flag, even when it holds the same elements, because
        // the contents are never compared.
        if (null != items) {
            this.items.clear();
            this.items.addAll(items);
            this.setUpdated();
        }
        // Returns the caller's list, not the internal one.
        return items;
    }

    public void add(T t) {
        this.items.add(t);
        this.setUpdated();
    }

    public void remove(T t) {
        // List.remove drops only the first equal element and returns false when none is found, so
        // removing something absent does not flag the state.
        if (this.items.remove(t)) {
            this.setUpdated();
        }
    }

    public void addAll(List<T> items) {
        // Adding an empty list makes ArrayList.addAll return false, so the state is not flagged.
        if (null != items && this.items.addAll(items)) {
            this.setUpdated();
        }
    }

    public List<T> list() {
        return new ArrayList<T>(this.items);
    }

    @Override
    public void clear() {
        // Clearing an already empty list is a no-op and does not flag the state.
        if (!this.items.isEmpty()) {
            this.items.clear();
            this.setUpdated();
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ListState<?> listState = (ListState<?>) o;

        // Only the contents are compared: elementType, the update flag and timestamps are ignored,
        // so two states with equal elements are equal even if their declared types differ.
        return items != null ? items.equals(listState.items) : listState.items == null;

    }

    @Override
    public int hashCode() {
        return items != null ? items.hashCode() : 0;
    }

    @Override
    public String toString() {
        return "ListState{" +
                "list=" + items +
                '}';
    }
}
