/*
 * Base for the configuration parsers, providing two parse forms that subclasses fill in and two
 * helpers they share. getMethodEntity turns a text expression like NAME(arg, ...) into a
 * MethodEntity with a return name, method name and parameters. sortList orders variable names so a
 * variable is placed before any variable whose expression references it, which lets the parsers
 * build method lists in dependency order.
 */
package com.alipay.mobile.uep.dataset.parser;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.common.logging.api.LoggerFactory;
import com.alipay.mobile.framework.MpaasClassInfo;
import com.alipay.mobile.uep.dataset.utils.MethodEntity;
import com.alipay.mobile.uep.dataset.utils.ParameterEntity;
import com.alipay.mobile.uep.framework.function.Function;

import java.util.List;
import java.util.Map;

@MpaasClassInfo(ExportJarName="unknown", Level="base-component", Product=":android-phone-wallet-uep")
public abstract class FunctionParser {


    abstract Function parse(JSONObject jsonObject);

    abstract List<Function> parse(JSONObject jsonObject,int[] index);

    protected MethodEntity getMethodEntity(String key,String value) {
        MethodEntity methodEntity = null;
        // An empty key or value yields null; every other input yields an entity, even when a
        // warning is logged.
        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
            methodEntity = new MethodEntity();
            methodEntity.mReturnName = key.trim();
            // Splits only at the first "(": "SUM($price, 2)" gives "SUM" and "$price, 2)".
            String[] methods = value.split("\\(", 2);
            if (methods.length == 2) {
                methodEntity.mMethodName = methods[0].trim();
                // String.split drops trailing empty strings, so "$price, 2)" gives one part, while
                // "COUNT()" leaves ")" which gives zero parts.
                String[] splitParms = methods[1].split("\\)");
                if (splitParms.length == 1) {
                    String[] pFields = splitParms[0].split(",");
                    ParameterEntity[] parameters = new ParameterEntity[pFields.length];
                    int index = 0;
                    for (String pField : pFields) {
                        pField = pField.trim();
                        ParameterEntity parameter = new ParameterEntity();
                        // "$price" becomes parameter name "price"; "'abc'" becomes value "abc";
                        // "2" becomes value 2.0; any other text is kept as a string value.
                        if (pField.startsWith("$")) {
                            parameter.name = pField.substring(1);
                        } else if (pField.startsWith("'") && pField.endsWith("'")) {
                            parameter.value = pField.substring(1, pField.length() - 1);
                        } else {
                            try {
                                parameter.value = Double.parseDouble(pField);
                            } catch (Throwable tr) {
                                parameter.value = pField;
                            }
                        }
                        parameters[index] = parameter;
                        index++;
                    }
                    methodEntity.parameters = parameters;
                } else if (splitParms.length != 0 || !methodEntity.mMethodName.equals("COUNT")) {
                    LoggerFactory.getTraceLogger().warn("UEPParser", "method config error '(': key is  " + key + ", value is " + value);
                }

            } else {
                LoggerFactory.getTraceLogger().warn("UEPParser", "method config error ')': key is  " + key + ", value is " + value);
            }
        }
        return methodEntity;
    }

    /**
     * For each position i, if its expression contains "$" plus a name found later at j, the two
     * swap and i is checked again. For [b, a] with b = "ADD($a,1)" and a = "GET($x)", the result
     * is [a, b]. Matching is by substring, so "$ab" also counts as a reference to "a".
     */
    protected void sortList(List<String> list, Map<String,String> maps){

        for(int i = 0; i < list.size(); i++){
            String value = list.get(i);
            String methodValue = maps.get(value);
            for(int j = 0; j < list.size(); j++){
                String temp = list.get(j);

                if(methodValue.contains("$"+temp)){
                    if(j > i){
                        list.set(i,temp);
                        list.set(j,value);
                        i--;
                        break;
                    }
                }
            }
        }
    }
}
