package com.alipay.mobile.uep.jsapi;

import android.app.Activity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.alipay.mobile.h5container.api.H5BridgeContext;
import com.alipay.mobile.h5container.api.H5Event;
import com.alipay.mobile.h5container.api.H5EventFilter;
import com.alipay.mobile.h5container.api.H5Page;
import com.alipay.mobile.h5container.api.H5PageData;
import com.alipay.mobile.h5container.service.H5Service;

import org.robolectric.Robolectric;

import java.util.List;

/** The H5 container's part in tests: registers the plugin and passes page events and bridge calls to it. */
final class H5Container {

    final UEPJSApiPlugin plugin = new UEPJSApiPlugin();
    final H5EventFilter filter = new H5EventFilter();
    final H5BridgeContext bridge = new H5BridgeContext();
    private final Activity activity = Robolectric.buildActivity(Activity.class).get();
    private final int sentBefore = service().getSentEvents().size();

    H5Container() {
        plugin.onPrepare(filter);
    }

    /** An action the plugin registered goes through interceptEvent, then, if not taken, handleEvent. */
    JSONObject call(String action, String param, String h5PageToken) {
        JSONObject json = JSON.parseObject(param);
        H5Event event = new H5Event.Builder().action(action).id("call_" + action).param(json).activity(activity)
                .h5page(new H5Page(new H5PageData(h5PageToken))).build();
        if (filter.getActions().contains(action) && !plugin.interceptEvent(event, bridge)) {
            plugin.handleEvent(event, bridge);
        }
        return json;
    }

    /** The events the plugin sent through the H5 service since this container was made. */
    List<H5Event> sent() {
        List<H5Event> all = service().getSentEvents();
        return all.subList(sentBefore, all.size());
    }

    private static H5Service service() {
        return (H5Service) LauncherApplicationAgent.getInstance().getMicroApplicationContext()
                .findServiceByInterface(H5Service.class.getName());
    }
}
