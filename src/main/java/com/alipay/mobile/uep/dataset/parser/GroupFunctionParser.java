/*
 * Reads a group-by configuration and builds a FeatureGroupbyFunction keyed by the field named in
 * its result value.
 */
package com.alipay.mobile.uep.dataset.parser;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.framework.MpaasClassInfo;
import com.alipay.mobile.uep.dataset.ConfigEntity;
import com.alipay.mobile.uep.dataset.functions.FeatureGroupbyFunction;
import com.alipay.mobile.uep.framework.function.Function;

import java.util.List;

@MpaasClassInfo(ExportJarName="unknown", Level="base-component", Product=":android-phone-wallet-uep")
public class GroupFunctionParser extends FunctionParser {


    @Override
    public Function parse(JSONObject groupbyObject){

        ConfigEntity.GroupFunctionEntity entityConfig =
                groupbyObject.toJavaObject(ConfigEntity.GroupFunctionEntity.class);

        String groupbyKey = entityConfig.result;
        // A leading "$" is stripped, so "$userId" and "userId" both give "userId"; a null result
        // throws here.
        if(groupbyKey.startsWith("$")){
            groupbyKey = groupbyKey.substring(1);
        }
        return new FeatureGroupbyFunction(groupbyKey);
    }

    @Override
    List<Function> parse(JSONObject groupbyObject, int[] index) {
        return null;
    }

}
