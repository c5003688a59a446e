/*
 * Builds a FeatureMapFunction from a map configuration. Its variable expressions are parsed with
 * getMethodEntity in an order where referenced variables come first, and its result map is passed
 * to the function unchanged.
 */
package com.alipay.mobile.uep.dataset.parser;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.framework.MpaasClassInfo;
import com.alipay.mobile.uep.dataset.ConfigEntity;
import com.alipay.mobile.uep.dataset.functions.FeatureMapFunction;
import com.alipay.mobile.uep.dataset.utils.MethodEntity;
import com.alipay.mobile.uep.framework.function.Function;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@MpaasClassInfo(ExportJarName="unknown", Level="base-component", Product=":android-phone-wallet-uep")
public class MapFunctionParser extends FunctionParser{

    @Override
    public Function parse(JSONObject jsonObject){

        ConfigEntity.MapFunctionEntity entityConfig =
                jsonObject.toJavaObject(ConfigEntity.MapFunctionEntity.class);

        Map<String,String> variableMap = entityConfig.variable;
        Map<String,String> resultMap = entityConfig.result;
        List<MethodEntity> methodEntities = new ArrayList<>();
        // Without variables the function gets an empty method list.
        if(variableMap != null){

            List<String> sortList = new ArrayList<>();
            for(String key : variableMap.keySet()){
                sortList.add(key);
            }

            sortList(sortList,variableMap);
            for(String key : sortList) {
                // An empty expression makes getMethodEntity return null, and that null is still
                // added to the list.
                MethodEntity entity = getMethodEntity(key, variableMap.get(key));
                methodEntities.add(entity);
            }
        }
        return new FeatureMapFunction(methodEntities,resultMap);
    }

    @Override
    List<Function> parse(JSONObject jsonObject, int[] index) {
        // The list form is not used for map configurations and returns null.
        return null;
    }
}
