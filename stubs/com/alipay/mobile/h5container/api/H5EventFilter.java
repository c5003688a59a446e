// Stand-in for the H5 container's event filter (outside code that no registry serves): keeps the actions a plugin registers.
package com.alipay.mobile.h5container.api;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class H5EventFilter {
    private final Set<String> actions = new LinkedHashSet<>();

    public void addAction(String action) {
        actions.add(action);
    }

    /** Host side: the actions added, in order. */
    public Set<String> getActions() {
        return Collections.unmodifiableSet(actions);
    }
}
