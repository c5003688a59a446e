/*
 * Holds a list of trigger configurations, each naming a scene and two lists of trigger events that
 * decide whether an incoming behavior or SPM event matches. Matching runs in two stages. First the
 * event's phase is checked against the configured state: a null or "start" state accepts only
 * start-like events, and any other value accepts only the opposite ones. Then the shared matcher
 * compares spm, scm and params. Unset spm, scm or params act as wildcards, so a trigger event with
 * nothing set matches every event that passes the phase check.
 */
package com.alipay.mobile.uepconfig.pojo;

import com.alipay.mobile.framework.MpaasClassInfo;
import com.alipay.mobile.uep.config.UEPConfig;
import com.alipay.mobile.uep.event.UEPBehavior;
import com.alipay.mobile.uep.event.UEPExposureEvent;
import com.alipay.mobile.uep.event.UEPPageEvent;
import com.alipay.mobile.uep.event.UEPSPMEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

@UEPConfig.Key(abTest = true, value = "uep_behavior_feature_trigger")
@MpaasClassInfo(ExportJarName = "unknown", Level = "base-component", Product = ":android-phone-wallet-uep")
public class AIXConfig extends ArrayList<AIXConfig.AIXTriggerConfig> implements UEPConfig.Value {

    @MpaasClassInfo(ExportJarName = "unknown", Level = "base-component", Product = ":android-phone-wallet-uep")
    public static class AIXTriggerConfig {

        public String sceneCode;
        public boolean backgroundTrigger = false;
        public int periodTriggerInterval = 0;
        public int triggerIntervalLimit = 5;
        public List<TriggerEvent> triggerEvents = new ArrayList();
        public List<TriggerEvent> manualTriggerEvents = new ArrayList();

        @MpaasClassInfo(ExportJarName = "unknown", Level = "base-component", Product = ":android-phone-wallet-uep")
        public static class TriggerEvent {
            public String spm;
            public String scm;
            public String behavior;
            /**
             * Any value other than null or "start" is treated as the end phase, so "end" and
             * "stop" both reject a page start.
             */
            public String state = "start";
            public Map<String, String> params;

            /**
             * Only start-page and end-page SPM events are phase-checked, and every other SPM type
             * goes straight to field matching. With state "end", a start-page event returns false,
             * while an end-page event with a matching spm returns true.
             */
            public boolean isMatchEvent(UEPSPMEvent event) {
                UEPSPMEvent.SPMType spmType = event.getSpmType();
                if (spmType == UEPSPMEvent.SPMType.SPMTypeStartPage || spmType == UEPSPMEvent.SPMType.SPMTypeEndPage) {
                    boolean startState = isStartState();
                    if (spmType == UEPSPMEvent.SPMType.SPMTypeStartPage && !startState) {
                        return false;
                    } else if (spmType == UEPSPMEvent.SPMType.SPMTypeEndPage && startState) {
                        return false;
                    }
                }
                return matchesEvent(event.getSpm(), event.getScm(), event.getParams());
            }

            /**
             * Page events count as start only when appearing, and exposure events only when their
             * state is exposure start; every other page or exposure state counts as end. Behaviors
             * of neither kind skip the phase check.
             */
            public boolean isMatchEvent(UEPBehavior behavior) {
                if (behavior instanceof UEPPageEvent) {
                    UEPPageEvent pageEvent = (UEPPageEvent) behavior;
                    UEPPageEvent.PageState pageState = pageEvent.getPageState();
                    boolean startState = isStartState();
                    if (pageState == UEPPageEvent.PageState.PageStateAppear && !startState) {
                        return false;
                    } else if (pageState != UEPPageEvent.PageState.PageStateAppear && startState) {
                        return false;
                    }
                }
                if (behavior instanceof UEPExposureEvent) {
                    UEPExposureEvent exposureEvent = (UEPExposureEvent) behavior;
                    UEPExposureEvent.ExposureState exposureState = exposureEvent.getExposureState();
                    boolean startState = isStartState();
                    if (exposureState == UEPExposureEvent.ExposureState.ExposureStateStart && !startState) {
                        return false;
                    } else if (exposureState != UEPExposureEvent.ExposureState.ExposureStateStart && startState) {
                        return false;
                    }
                }
                return matchesEvent(behavior.getSpm(), behavior.getScm(), behavior.getParams());
            }

            private boolean isStartState() {
                return this.state == null || "start".equals(this.state);
            }

            /**
             * spm and scm must equal the event's values exactly when configured. Each configured
             * param key must exist in the event params, and its configured value is a regular
             * expression that must match the whole event value: pattern "a\d+" accepts "a12" but
             * not "xa12". A null pattern only requires the key to be present. Configured params
             * against a null event map always fail.
             */
            private boolean matchesEvent(String spm, String scm, Map<String, String> params) {
                if (this.spm != null && !this.spm.equals(spm)) {
                    return false;
                }

                if (this.scm != null && !this.scm.equals(scm)) {
                    return false;
                }

                if (this.params != null) {
                    for (String keyPattern : this.params.keySet()) {
                        if (params == null || (keyPattern != null && !params.containsKey(keyPattern))) {
                            return false;
                        }

                        String value = params.get(keyPattern);
                        String pattern = this.params.get(keyPattern);
                        if (pattern != null && (value == null || !Pattern.matches(pattern, value))) {
                            return false;
                        }
                    }
                }

                return true;
            }
        }
    }
}
