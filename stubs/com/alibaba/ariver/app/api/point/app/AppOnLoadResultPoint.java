// Stand-in for the mini-app container's app-load extension point (outside code that no registry serves).
package com.alibaba.ariver.app.api.point.app;

import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.app.api.AppLoadResult;

public interface AppOnLoadResultPoint {
    void onLoadResult(App app, AppLoadResult result);

    void onInitialized();

    void onFinalized();
}
