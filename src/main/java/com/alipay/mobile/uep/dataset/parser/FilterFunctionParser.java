/*
 * Builds one FeatureFilterFunction from a filter configuration. filters is an array of groups,
 * each an array of condition objects; each group becomes a FilterGroup and each condition a
 * ContentFilter, added in their configured order. A condition's variables are ordered with
 * sortList so a variable comes before any variable that references it by "$name", and its result
 * expression is parsed under the fixed name "flag".
 */
package com.alipay.mobile.uep.dataset.parser;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.framework.MpaasClassInfo;
import com.alipay.mobile.uep.dataset.ConfigEntity;
import com.alipay.mobile.uep.dataset.functions.FeatureFilterFunction;
import com.alipay.mobile.uep.dataset.utils.MethodEntity;
import com.alipay.mobile.uep.framework.function.Function;

import java.util.ArrayList;
import java.util.List;

@MpaasClassInfo(ExportJarName="unknown", Level="base-component", Product=":android-phone-wallet-uep")
public class FilterFunctionParser extends FunctionParser {


    @Override
    public Function parse(JSONObject filterBean){

        ConfigEntity.FilterFunctionEntity entityConfig =
                filterBean.toJavaObject(ConfigEntity.FilterFunctionEntity.class);

        // Must not be null, and each item must be a JSONArray holding JSONObjects, or the loop or
        // the casts throw.
        JSONArray jsonArrays = entityConfig.filters;

        FeatureFilterFunction filterFunction = new FeatureFilterFunction();

        entityConfig.conditions = new ArrayList<>();
        for(Object item : jsonArrays){

            JSONArray conditionArray = (JSONArray) item;
            FeatureFilterFunction.FilterGroup filterGroup = new FeatureFilterFunction.FilterGroup();

            for(Object o : conditionArray){

                JSONObject object = (JSONObject) o;
                ConfigEntity.FilterConditionEntity conditionEntity =
                        object.toJavaObject(ConfigEntity.FilterConditionEntity.class);

                List<MethodEntity> methodEntities = new ArrayList<>();
                // A condition without variables gets an empty method list and only its result
                // expression.
                if(conditionEntity.variable != null){

                    List<String> sortList = new ArrayList<>();

                    for(String key : conditionEntity.variable.keySet()){
                        sortList.add(key);
                    }
                    // Keys start in the map's iteration order; sortList then moves referenced
                    // variables ahead of those that use them.
                    sortList(sortList,conditionEntity.variable);
                    for(String key : sortList) {
                        MethodEntity entity =
                                getMethodEntity(key, conditionEntity.variable.get(key));
                        methodEntities.add(entity);
                    }
                }

                String methodDes = conditionEntity.result;
                // The result method is named "flag" whatever the configuration says.
                MethodEntity methodEntity = getMethodEntity("flag",methodDes);

                FeatureFilterFunction.ContentFilter contentFilter =
                        new FeatureFilterFunction.ContentFilter(methodEntities,methodEntity);
                filterGroup.addFilterChain(contentFilter);
            }
            filterFunction.addFilterGroup(filterGroup);
        }
        return filterFunction;
    }

    @Override
    List<Function> parse(JSONObject jsonObject, int[] index) {
        return null;
    }
}
