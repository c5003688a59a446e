// Stand-in for the host's logging framework (outside code that no registry serves): writes traces, track reports and events to android.util.Log, and answers the log context and process info from the current Application.
package com.alipay.mobile.common.logging.api;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.alipay.android.phone.wallet.spmtracker.ITrackConfig;
import com.alipay.mobile.common.logging.api.antevent.AntEvent;
import com.alipay.mobile.quinox.utils.ContextHolder;
import com.squareup.wire.Message;

import java.util.Map;
import java.util.UUID;

public class LoggerFactory {
    private static final TraceLogger TRACE_LOGGER = new TraceLogger();
    private static final MonitorLogger MONITOR_LOGGER = new MonitorLogger();
    private static final EventLogger EVENT_LOGGER = new EventLogger();
    private static final LogContext LOG_CONTEXT = new LogContext();
    private static final ProcessInfo PROCESS_INFO = new ProcessInfo();

    public static TraceLogger getTraceLogger() {
        return TRACE_LOGGER;
    }

    public static MonitorLogger getMonitorLogger() {
        return MONITOR_LOGGER;
    }

    public static EventLogger getEventLogger() {
        return EVENT_LOGGER;
    }

    public static LogContext getLogContext() {
        return LOG_CONTEXT;
    }

    public static ProcessInfo getProcessInfo() {
        return PROCESS_INFO;
    }

    public static class TraceLogger {
        public void debug(String tag, String msg) {
            Log.d(tag, msg);
        }

        public void info(String tag, String msg) {
            Log.i(tag, msg);
        }

        public void print(String tag, String msg) {
            Log.i(tag, msg);
        }

        public void warn(String tag, String msg) {
            Log.w(tag, msg);
        }

        public void warn(String tag, Throwable t) {
            Log.w(tag, String.valueOf(t), t);
        }

        public void warn(String tag, String msg, Throwable t) {
            Log.w(tag, msg, t);
        }

        public void error(String tag, String msg) {
            Log.e(tag, msg);
        }

        public void error(String tag, Throwable t) {
            Log.e(tag, String.valueOf(t), t);
        }

        public void error(String tag, String msg, Throwable t) {
            Log.e(tag, msg, t);
        }
    }

    public static class MonitorLogger {
        /** Logs one track report under the tag "reportTrackLog": the event message, then the common message. */
        public void reportTrackLog(Message common, Message event, byte[] biz) {
            // The report is neither encoded nor uploaded: both messages appear only through their
            // toString, and biz only as its length in bytes.
            Log.i("reportTrackLog", event + " common=" + common
                    + (biz == null ? "" : " biz=" + biz.length + " bytes"));
        }

        public void mtBizReport(String bizAppId, String type, String key, Map<String, String> args) {
            Log.i("mtBizReport", "bizAppId=" + bizAppId + ", type=" + type + ", key=" + key + ", args=" + args);
        }
    }

    public static class EventLogger {
        public void antEvent(AntEvent event) {
            Log.i("antEvent", "eventId=" + event.getEventID() + ", bizType=" + event.getBizType()
                    + ", extParams=" + event.getExtParams());
        }
    }

    public static class LogContext {
        private volatile String sessionId = UUID.randomUUID().toString();
        private final SpmMonitor spmMonitor = new SpmMonitor();
        private volatile String currentPageId;

        public Context getApplicationContext() {
            return ContextHolder.getContext();
        }

        public String getSessionId() {
            return sessionId;
        }

        /** Host side: starts a new session. */
        public void setSessionId(String sessionId) {
            this.sessionId = sessionId;
        }

        public String getCurrentPageId() {
            return currentPageId;
        }

        /** Host side: sets the page id that getCurrentPageId answers. */
        public void setCurrentPageId(String currentPageId) {
            this.currentPageId = currentPageId;
        }

        public SpmMonitor getSpmMonitor() {
            return spmMonitor;
        }
    }

    public static class SpmMonitor {
        private volatile ITrackConfig trackConfig =
                com.alipay.mobile.monitor.track.tracker.usertrack.BehaviorTracker.getInstance().getTrackConfig();

        public ITrackConfig getTrackConfig() {
            return trackConfig;
        }

        /** Host side: sets the track config that getTrackConfig answers. */
        public void setTrackConfig(ITrackConfig trackConfig) {
            this.trackConfig = trackConfig;
        }
    }

    public static class ProcessInfo {
        /** True when the current process name equals the application's package name. */
        public boolean isMainProcess() {
            Context context = ContextHolder.getContext();
            return context != null && context.getPackageName().equals(Application.getProcessName());
        }

        /** "main" for the main process, else the part of the process name after ':'. */
        public String getProcessAlias() {
            if (isMainProcess()) {
                return "main";
            }
            String name = Application.getProcessName();
            return name == null ? null : name.substring(name.indexOf(':') + 1);
        }
    }
}
