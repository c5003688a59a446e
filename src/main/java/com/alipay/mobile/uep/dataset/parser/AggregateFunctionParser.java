/*
 * Turns an aggregate configuration object into a list of aggregate functions. Each entry of its
 * result map, a name paired with a method expression, is parsed into a MethodEntity and passed to
 * AggregateFunctionFactory, whose functions are gathered in map order.
 */
package com.alipay.mobile.uep.dataset.parser;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.framework.MpaasClassInfo;
import com.alipay.mobile.uep.dataset.ConfigEntity;
import com.alipay.mobile.uep.dataset.functions.AggregateFunction;
import com.alipay.mobile.uep.dataset.functions.aggregate.AggregateFunctionFactory;
import com.alipay.mobile.uep.dataset.utils.MethodEntity;
import com.alipay.mobile.uep.framework.function.Function;

import java.util.ArrayList;
import java.util.List;

@MpaasClassInfo(ExportJarName="unknown", Level="base-component", Product=":android-phone-wallet-uep")
public class AggregateFunctionParser extends FunctionParser{


    @Override
    Function parse(JSONObject jsonObject){
        // The single-function form returns null; aggregates are built only through the indexed
        // overload.
        return null;
    }

    @Override
    public List<Function> parse(JSONObject aggregateObject, int[] index){
        List<Function> functions = new ArrayList<>();
        ConfigEntity.AggregateFunctionEntity aggregateFunctionEntity =
                aggregateObject.toJavaObject(ConfigEntity.AggregateFunctionEntity.class);
        for(String aggregateKey : aggregateFunctionEntity.result.keySet()){

            String value = aggregateFunctionEntity.result.get(aggregateKey);
            // getMethodEntity returns null when the key or the expression is empty, and that null
            // goes to the factory as is.
            MethodEntity methodEntity = getMethodEntity(aggregateKey,value);
            AggregateFunction[] functionGroups = AggregateFunctionFactory.getFunctionByMethod(methodEntity,index);
            // A null array from the factory adds nothing, so an empty list is possible.
            if(functionGroups != null){
                for(AggregateFunction aggregateFunction: functionGroups) {
                    functions.add(aggregateFunction);
                }
            }
        }
        return functions;
    }
}
