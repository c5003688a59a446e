// Stand-in for the host's time-series store (outside code that no registry serves): one in-process store per business and context, kept in a static map so points outlive proxies and job restarts; each point is kept serialized under its append time.
package com.alipay.mobile.aptsdb;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.NavigableMap;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

public class APTSDBFactory {
    private static final Map<String, Store> STORES = new HashMap<>();

    /** The points of one business and context, by append time in nanoseconds. */
    static final class Store {
        private final TreeMap<Long, byte[]> points = new TreeMap<>();
        private final List<APTSDBProxy<?>> proxies = new ArrayList<>();
        private long lastKey;
        private int ttlDays;
        private int maxCount;

        synchronized void append(byte[] data) {
            // Keys are unique and rising: at least the current time in ns, and above the last key.
            long key = Math.max(TimeUnit.MILLISECONDS.toNanos(System.currentTimeMillis()), lastKey + 1);
            lastKey = key;
            points.put(key, data);
            trim();
        }

        /** The stored points whose key lies in [fromNs, toNs], in the given order. */
        synchronized List<Map.Entry<Long, byte[]>> range(long fromNs, long toNs, boolean ascend) {
            trim();
            if (fromNs > toNs) {
                return new ArrayList<>();
            }
            NavigableMap<Long, byte[]> sub = points.subMap(fromNs, true, toNs, true);
            return new ArrayList<>((ascend ? sub : sub.descendingMap()).entrySet());
        }

        private void trim() {
            if (ttlDays > 0) {
                long oldest = TimeUnit.MILLISECONDS.toNanos(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(ttlDays));
                points.headMap(oldest, false).clear();
            }
            while (maxCount > 0 && points.size() > maxCount) {
                points.pollFirstEntry();
            }
        }
    }

    /** Opens a proxy on the store of config's business and context; the options given last apply to the store. */
    public static <T> APTSDBProxy<T> openAPTSDBProxyViaBusiness(BizConfig config, Class<T> clazz, APTSDBOptions options) {
        Store store;
        synchronized (STORES) {
            store = STORES.get(config.storeKey());
            if (store == null) {
                store = new Store();
                STORES.put(config.storeKey(), store);
            }
        }
        APTSDBProxy<T> proxy = new APTSDBProxy<>(store, clazz);
        synchronized (store) {
            if (options != null) {
                store.ttlDays = options.getTtl();
                store.maxCount = options.getNum();
            }
            store.proxies.add(proxy);
        }
        return proxy;
    }

    /** Forgets every proxy of config's store but the latest one. The points stay in the store. */
    public static void closeAPTSDBExcludeLatestProxy(BizConfig config) {
        Store store;
        synchronized (STORES) {
            store = STORES.get(config.storeKey());
        }
        if (store != null) {
            synchronized (store) {
                while (store.proxies.size() > 1) {
                    store.proxies.remove(0);
                }
            }
        }
    }
}
