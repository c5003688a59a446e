/*
 * Holds key/value pairs with declared key and value types and marks the inherited State as updated
 * on changes, so StateStore.snapshotState writes them to the backend. Writes go through update,
 * put, putAll, remove and clear; map() hands out a HashMap copy. The backing map is a
 * ConcurrentHashMap, which limits what keys and values may be passed in.
 */
package com.alipay.mobile.uep.framework.state;

import com.alipay.mobile.framework.MpaasClassInfo;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

@MpaasClassInfo(ExportJarName = "unknown", Level = "base-component", Product = ":android-phone-wallet-uep")
public class MapState<K, V> extends State {
    /**
     * ConcurrentHashMap throws NullPointerException for null keys or values, so values passed to
     * put, putAll or update must be non-null, and null keys are filtered out here by put and
     * remove.
     */
    private Map<K, V> entries = new ConcurrentHashMap<K, V>();

    private final Class<K> keyType;
    private final Class<V> valueType;

    public MapState(Class<K> keyType, Class<V> valueType) {
        this.keyType = keyType;
        this.valueType = valueType;
    }

    public Class<K> getKeyType() {
        return this.keyType;
    }

    public Class<V> getValueType() {
        return this.valueType;
    }

    /**
     * update map
     * @param entries
     * @return
     */
    public Map<K, V> update(Map<K, V> entries) {
        if (null != entries) {
            this.entries.clear();
            this.entries.putAll(entries);
            this.setUpdated();
        }
        return entries;
    }

    /**
     * A null key is ignored without an error. Any put with a non-null key flags the state, even
     * when it stores the value already present.
     */
    public void put(K k, V v) {
        if (null != k) {
            this.entries.put(k, v);
            this.setUpdated();
        }
    }

    public void putAll(Map<K, V> added) {
        // Flags the state even when the map passed in is empty.
        if (null != added) {
            this.entries.putAll(added);
            this.setUpdated();
        }
    }

    public boolean containsKey(K k) {
        return this.entries.containsKey(k);
    }

    public Set<K> keySet() {
        // Returns the live key view of the backing map, not a copy; removing through it changes
        // the entries without marking the state updated.
        return this.entries.keySet();
    }

    public V remove(K k) {
        // The null check avoids the NullPointerException ConcurrentHashMap.remove throws for a
        // null key. Since stored values are never null, a non-null result means an entry was
        // really removed, and only then is the state flagged.
        V val = k == null ? null : this.entries.remove(k);
        if (null != val) {
            this.setUpdated();
        }
        return val;
    }

    public V get(K k) {
        // Unlike remove, there is no null check here, so get(null) reaches ConcurrentHashMap.get
        // and throws NullPointerException.
        return this.entries.get(k);
    }

    public Map<K, V> map() {
        // The copy lets callers read or edit freely without touching the stored entries or the
        // update flag.
        return new HashMap<K, V>(this.entries);
    }

    @Override
    public void clear() {
        if (!this.entries.isEmpty()) {
            this.entries.clear();
            this.setUpdated();
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        MapState<?, ?> mapState = (MapState<?, ?>) o;

        // Equality compares only the entries; the declared key and value types and the update
        // flags are ignored.
        return entries != null ? entries.equals(mapState.entries) : mapState.entries == null;

    }

    @Override
    public int hashCode() {
        return entries != null ? entries.hashCode() : 0;
    }

    @Override
    public String toString() {
        return "MapState{" +
                "map=" + entries +
                '}';
    }
}
