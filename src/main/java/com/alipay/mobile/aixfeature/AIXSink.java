/*
 * Runs the AIX script solution for one scene when the stream emits a trigger, and tracks the
 * result as a feature event. sink() first calls buildBizFields(), which runs the solution, checks
 * the output and converts it to a protobuf message. Only a non-null message leads to the feature
 * and common fields being filled, tracked and passed to the parent sink.
 */
package com.alipay.mobile.aixfeature;

import com.alipay.anttracker.common.AntTrackerCommonFieldsPB;
import com.alipay.anttracker.event.AntTrackerFeatureEventFieldsPB;
import com.alipay.mobile.common.logging.api.LoggerFactory;
import com.alipay.mobile.framework.MpaasClassInfo;
import com.alipay.mobile.uep.sink.TrackableSink;
import com.alipay.mobile.uep.utils.UEPUtils;
import com.alipay.mobileaix.adapter.PbUtil;
import com.alipay.mobileaix.tangram.api.SolutionOutput;
import com.alipay.mobileaix.tangram.api.SolutionParams;
import com.alipay.mobileaix.tangram.api.Tangram;
import com.squareup.wire.Message;

/**
 * describe: aix数据输出 <br>
 */
@MpaasClassInfo(ExportJarName = "unknown", Level = "base-component", Product = ":android-phone-wallet-uep")
public class AIXSink extends TrackableSink {
    private String sceneCode;
    private String triggerType;

    public AIXSink(String sceneCode, String triggerType) {
        this.sceneCode = sceneCode;
        this.triggerType = triggerType;
    }

    @Override
    public void sink() {
        // A null result, from an invalid output or any thrown error, ends the call without
        // tracking and without calling super.sink().
        Message bizFields = buildBizFields();
        if (bizFields == null) {
            return;
        }
        AntTrackerFeatureEventFieldsPB featureEventFieldsPB = new AntTrackerFeatureEventFieldsPB();
        featureEventFieldsPB.sceneCode = sceneCode;
        featureEventFieldsPB.triggerType = triggerType;
        AntTrackerCommonFieldsPB commonFields = new AntTrackerCommonFieldsPB();
        // Fixed event identifiers used for every tracked AIX result.
        commonFields.eventType = "1030";
        commonFields.eventId = "10301";
        commonFields.bizType = "datahighway";
        track(commonFields, featureEventFieldsPB, bizFields);
        super.sink();
    }

    /**
     * 调用aix算法，获取计算结果，转成biz字段
     * @return ProtoBuf字段
     */
    private Message buildBizFields() {
        try {
            long ts = System.currentTimeMillis();
            SolutionOutput output = Tangram.runScriptSolution(new SolutionParams(sceneCode));
            // The elapsed time of the solution run is logged on both the success and the
            // invalid-output paths.
            long cost = System.currentTimeMillis() - ts;
            // The output must be non-null, successful and carry a non-empty result; otherwise a
            // warning with the run time is logged and null is returned.
            if (output != null && output.isSuccess() && output.getResult() != null && !output.getResult().isEmpty()) {
                LoggerFactory.getTraceLogger().debug("AIXSink", "sceneCode=" + sceneCode + ", triggerType=" + triggerType + ", result=" + output.getResult() + ", cost=" + cost);
                return PbUtil.convertFeaturePb(output.getResult());
            }
            LoggerFactory.getTraceLogger().warn("AIXSink", "SolutionOutput is invalid, cost=" + cost);
        } catch (Throwable e) {
            // Any Throwable from the solution run or the conversion is reported under a
            // sceneCode@triggerType key instead of propagating, and null is returned.
            UEPUtils.mtBizReport("aix_run_fail", sceneCode + "@" + triggerType, e);
        }
        return null;
    }
}
