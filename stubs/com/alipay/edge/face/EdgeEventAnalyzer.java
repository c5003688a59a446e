// Stand-in for the host's risk analyzer (a host program, not served by any registry): records each request and answers it at once as valid, echoing the given bizData; it analyzes nothing.
package com.alipay.edge.face;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EdgeEventAnalyzer {
    private static final EdgeEventAnalyzer INSTANCE = new EdgeEventAnalyzer();
    private static final int MAX_REQUESTS = 500;

    /** One recorded request. */
    public static final class Request {
        public final String bizId;
        public final Map<String, String> bizData;
        public final int level;

        Request(String bizId, Map<String, String> bizData, int level) {
            this.bizId = bizId;
            this.bizData = bizData == null ? null : Collections.unmodifiableMap(new HashMap<>(bizData));
            this.level = level;
        }

        @Override
        public String toString() {
            return "Request{" + bizId + ", " + bizData + ", " + level + "}";
        }
    }

    private final List<Request> requests = new ArrayList<>();

    public static EdgeEventAnalyzer getInstance() {
        return INSTANCE;
    }

    public void getRiskControl(String bizId, Map<String, String> bizData, int level, EdgeCallback callback) {
        synchronized (requests) {
            requests.add(new Request(bizId, bizData, level));
            if (requests.size() > MAX_REQUESTS) {
                requests.remove(0);
            }
        }
        if (callback != null) {
            callback.onBack(true, bizData);
        }
    }

    /** Host or test side: a copy of the requests recorded so far, oldest first. */
    public List<Request> getRequests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    public void clearRequests() {
        synchronized (requests) {
            requests.clear();
        }
    }
}
