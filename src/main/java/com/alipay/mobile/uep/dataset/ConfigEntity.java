package com.alipay.mobile.uep.dataset;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.annotation.JSONField;
import com.alipay.mobile.framework.MpaasClassInfo;
import com.alipay.mobile.uep.framework.function.Function;

import java.util.List;
import java.util.Map;

/**
 * One feature job config as parsed from its JSON: the operators in opArrary run in order on the
 * events named in events, and the results are kept per unit ("day" or "hour") and over each
 * window length in group.
 */
@MpaasClassInfo(ExportJarName = "unknown", Level = "base-component", Product = ":android-phone-wallet-uep")
public class ConfigEntity {

    public String version;
    public String name;
    public String unit;
    public int lifecycle;
    /**
     * Window lengths in units besides 1; empty when the config has none.
     */
    public int[] group = new int[0];
    public String[] events;
    public JSONArray opArrary;

    @JSONField(serialize = false, deserialize = false)
    public List<Function> functions;
    @JSONField(serialize = false, deserialize = false)
    public List<Function> aggregateFunctions;

    /**
     * "map" op: variables computed by UDFs, then output name to source ($field or variable).
     */
    @MpaasClassInfo(ExportJarName = "unknown", Level = "base-component", Product = ":android-phone-wallet-uep")
    public static class MapFunctionEntity {
        public Map<String, String> variable;
        public Map<String, String> result;
    }

    /**
     * "filter" op: filters is an array of condition arrays.
     */
    @MpaasClassInfo(ExportJarName = "unknown", Level = "base-component", Product = ":android-phone-wallet-uep")
    public static class FilterFunctionEntity {
        public JSONArray filters;
        public List<FilterConditionEntity> conditions;
    }

    @MpaasClassInfo(ExportJarName = "unknown", Level = "base-component", Product = ":android-phone-wallet-uep")
    public static class FilterConditionEntity {
        public Map<String, String> variable;
        public String result;
    }

    /**
     * "keyby" op: result names the group field.
     */
    @MpaasClassInfo(ExportJarName = "unknown", Level = "base-component", Product = ":android-phone-wallet-uep")
    public static class GroupFunctionEntity {
        public String result;
    }

    /**
     * "aggregate" op: output name to aggregate call, e.g. "payCount": "COUNT()".
     */
    @MpaasClassInfo(ExportJarName = "unknown", Level = "base-component", Product = ":android-phone-wallet-uep")
    public static class AggregateFunctionEntity {
        public Map<String, String> result;
    }
}
