/*
 * Base of every gPath node: the constructor stamps the action type, the log context's current
 * session id and SystemClock.elapsedRealtime, and each subclass supplies getDesc, its text
 * fragment. The page token starts null and is set afterwards.
 */
package com.alipay.mobile.torch;

import android.os.SystemClock;

import com.alipay.mobile.common.logging.api.LoggerFactory;
import com.alipay.mobile.framework.MpaasClassInfo;

@MpaasClassInfo(ExportJarName = "unknown",  Level = "base-component", Product = ":android-phone-wallet-uep")
public abstract class TorchGNode {

    @MpaasClassInfo(ExportJarName = "unknown", Level = "base-component", Product = ":android-phone-wallet-uep")
    public enum ActionType {
        /**
         * Each constant carries a fixed string read through value(), e.g. ActionTypeStartApp gives
         * "startApp".
         */
        ActionTypeStartup("startup"),
        ActionTypeStartApp("startApp"),
        ActionTypePage("page"),
        ActionTypeClick("click"),
        ActionTypeSessionRefresh("sessionRefresh"),
        ActionTypeUEPPage("uepPage");

        private String value;

        ActionType(String value) {
            this.value = value;
        }

        public final String value() {
            return this.value;
        }
    }

    private ActionType actionType;

    private String sessionId;
    private String pageToken;

    private long elapsedRealtime;

    TorchGNode(ActionType actionType) {
        this.actionType = actionType;
        // Read once here, so a node keeps the session in force when it was created even if the
        // session changes later.
        this.sessionId = LoggerFactory.getLogContext().getSessionId();
        // Time since boot, deep sleep included, unaffected by wall-clock changes;
        // setElapsedRealtime can overwrite it.
        this.elapsedRealtime = SystemClock.elapsedRealtime();
    }

    ActionType getActionType() {
        return this.actionType;
    }

    public String getPageToken() {
        return pageToken;
    }

    public String getSessionId() {
        return sessionId;
    }

    public long getElapsedRealtime() {
        return elapsedRealtime;
    }

    /**
     * Returns this so the call can be chained after construction.
     */
    public TorchGNode setElapsedRealtime(long elapsedRealtime) {
        this.elapsedRealtime = elapsedRealtime;
        return this;
    }

    public void setPageToken(String pageToken) {
        this.pageToken = pageToken;
    }

    abstract String getDesc();

}
