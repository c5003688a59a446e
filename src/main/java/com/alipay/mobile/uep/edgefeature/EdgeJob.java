/*
 * Filters the event stream down to page and SPM events, then asks the edge risk-control analyzer
 * about each SPM event whose type marks a start page, and logs the verdict. source decides which
 * events reach execute. The process function passes only SPM events on to checkStartPageRisk, so
 * page events pass the filter but trigger no check.
 */
package com.alipay.mobile.uep.edgefeature;

import com.alipay.edge.face.EdgeCallback;
import com.alipay.edge.face.EdgeEventAnalyzer;
import com.alipay.mobile.common.logging.api.LoggerFactory;
import com.alipay.mobile.framework.MpaasClassInfo;
import com.alipay.mobile.uep.event.UEPEvent;
import com.alipay.mobile.uep.event.UEPPageEvent;
import com.alipay.mobile.uep.event.UEPSPMEvent;
import com.alipay.mobile.uep.framework.function.ProcessFunction;
import com.alipay.mobile.uep.framework.job.Job;
import com.alipay.mobile.uep.framework.operator.Collector;
import com.alipay.mobile.uep.framework.stream.DataStream;

import java.util.HashMap;
import java.util.Map;

@MpaasClassInfo(ExportJarName="unknown", Level="base-component", Product=":android-phone-wallet-uep")
public class EdgeJob extends Job<UEPEvent> {
    @Override
    public UEPEvent source(UEPEvent event) {
        //only page and spm events are taken
        if (event instanceof UEPPageEvent || event instanceof UEPSPMEvent) {
            return event;
        }
        // Every other event type, such as app-in, app-out or route events, gets null here instead
        // of the event.
        return null;
    }
    @Override
    public void execute(DataStream<UEPEvent> stream) {

        stream.process(new ProcessFunction<UEPEvent, Long>() {
            @Override
            public void processElement(UEPEvent value, Collector<Long> out) {
                // Nothing is ever emitted to out; the risk check for SPM events is the only
                // effect.
                if (value instanceof UEPSPMEvent) {
                    checkStartPageRisk((UEPSPMEvent) value);
                }
            }
        });
    }

    private void checkStartPageRisk(UEPSPMEvent event) {
        //check event type
        UEPSPMEvent.SPMType type = event.getSpmType();
        if (UEPSPMEvent.SPMType.SPMTypeStartPage == type || UEPSPMEvent.SPMType.TINYTypeStartPage == type) {
            //check triggered spm
            String spm = event.getSpm();
            //check with edge service
            String bizId = "uepJob";
            Map<String, String> bizData = new HashMap<>();
            bizData.put("type", "17");
            bizData.put("spm", spm);
            int level = 100;
            // The request carries bizId "uepJob", type "17", the triggering SPM and level 100. The
            // callback's isValid flag and extra data only go to the debug trace log, so nothing
            // else in this job uses the result.
            EdgeEventAnalyzer.getInstance().getRiskControl(bizId, bizData, level, new EdgeCallback() {
                @Override
                public void onBack(boolean isValid, Map<String, String> extraData) {
                    LoggerFactory.getTraceLogger().debug("EdgeJob", "user action: " + isValid + ", " + extraData);
                }
            });
        }
    }
}
