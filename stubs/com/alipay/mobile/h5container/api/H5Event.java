// Stand-in for the H5 container's bridge event (outside code that no registry serves): an action with id, params, activity and page, as the host builds it.
package com.alipay.mobile.h5container.api;

import android.app.Activity;

import com.alibaba.fastjson.JSONObject;

public class H5Event {
    private String action;
    private String id;
    private JSONObject param;
    private Activity activity;
    private H5Page h5page;

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public JSONObject getParam() {
        return param;
    }

    public Activity getActivity() {
        return activity;
    }

    public H5Page getH5page() {
        return h5page;
    }

    public static class Builder {
        private final H5Event event = new H5Event();

        /** Host side: an empty event. */
        public Builder() {
        }

        /** Starts from a copy of the given event. */
        public Builder(H5Event from) {
            event.action = from.action;
            event.id = from.id;
            event.param = from.param;
            event.activity = from.activity;
            event.h5page = from.h5page;
        }

        public Builder action(String action) {
            event.action = action;
            return this;
        }

        public Builder id(String id) {
            event.id = id;
            return this;
        }

        public Builder param(JSONObject param) {
            event.param = param;
            return this;
        }

        public Builder activity(Activity activity) {
            event.activity = activity;
            return this;
        }

        public Builder h5page(H5Page h5page) {
            event.h5page = h5page;
            return this;
        }

        public H5Event build() {
            return event;
        }
    }
}
