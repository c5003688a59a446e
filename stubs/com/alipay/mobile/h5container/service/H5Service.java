// Stand-in for the H5 container's service (outside code that no registry serves): keeps, in order, the events sent through it.
package com.alipay.mobile.h5container.service;

import com.alipay.mobile.h5container.api.H5BridgeContext;
import com.alipay.mobile.h5container.api.H5Event;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class H5Service {
    private final List<H5Event> sentEvents = new CopyOnWriteArrayList<>();

    public void sendEvent(H5Event event, H5BridgeContext context) {
        sentEvents.add(event);
    }

    /** Host side: the events sent so far. */
    public List<H5Event> getSentEvents() {
        return Collections.unmodifiableList(sentEvents);
    }
}
