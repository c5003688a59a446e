// Stand-in for the mini-app engine's bridge call context (outside code that no registry serves): hands out call ids that are unique in the process.
package com.alibaba.ariver.engine.api.bridge.model;

import java.util.concurrent.atomic.AtomicLong;

public class NativeCallContext {
    private static final AtomicLong NEXT_ID = new AtomicLong();

    public static String generateUniqueId() {
        return String.valueOf(NEXT_ID.incrementAndGet());
    }
}
