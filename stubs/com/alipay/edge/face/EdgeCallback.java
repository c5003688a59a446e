// Stand-in for the host risk analyzer's callback (outside code that no registry serves).
package com.alipay.edge.face;

import java.util.Map;

public interface EdgeCallback {
    void onBack(boolean isValid, Map<String, String> extraData);
}
