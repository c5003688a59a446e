// Stand-in for the host's AntEvent (outside code that no registry serves): an event id, biz type, logger level and ext params, sent through the EventLogger.
package com.alipay.mobile.common.logging.api.antevent;

import com.alipay.mobile.common.logging.api.LoggerFactory;

import java.util.LinkedHashMap;
import java.util.Map;

public class AntEvent {
    private String eventID;
    private String bizType;
    private int loggerLevel;
    private final Map<String, String> extParams = new LinkedHashMap<>();

    public void send() {
        LoggerFactory.getEventLogger().antEvent(this);
    }

    public String getEventID() {
        return eventID;
    }

    public String getBizType() {
        return bizType;
    }

    public int getLoggerLevel() {
        return loggerLevel;
    }

    public Map<String, String> getExtParams() {
        return extParams;
    }

    public static class Builder {
        private final AntEvent event = new AntEvent();

        public Builder setEventID(String eventID) {
            event.eventID = eventID;
            return this;
        }

        public Builder setBizType(String bizType) {
            event.bizType = bizType;
            return this;
        }

        public Builder setLoggerLevel(int loggerLevel) {
            event.loggerLevel = loggerLevel;
            return this;
        }

        public Builder addExtParam(String key, String value) {
            event.extParams.put(key, value);
            return this;
        }

        public AntEvent build() {
            return event;
        }
    }
}
