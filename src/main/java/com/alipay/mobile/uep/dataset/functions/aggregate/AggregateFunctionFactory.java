/*
 * Builds one AggregateFunction per unit from one parsed aggregate call: the method name picks the
 * class, mReturnName becomes the output key, and any extra argument comes from the first
 * parameter. The first function always uses unit 1 and the rest follow the given unit numbers,
 * which lets the other units seed their state from unit-1 states in AggregateFunction.open.
 */
package com.alipay.mobile.uep.dataset.functions.aggregate;

import com.alipay.mobile.common.logging.api.LoggerFactory;
import com.alipay.mobile.framework.MpaasClassInfo;
import com.alipay.mobile.uep.dataset.functions.AggregateFunction;
import com.alipay.mobile.uep.dataset.utils.MethodEntity;

@MpaasClassInfo(ExportJarName = "unknown", Level = "base-component", Product = ":android-phone-wallet-uep")
public class AggregateFunctionFactory {
  
  /**
   * Returns group.length + 1 functions in order: unit 1, then each entry of group. For COUNT with
   * group {7, 30}, that gives units 1, 7 and 30. Returns null after a warning when methodEntity is
   * null or the name is not recognised. group must be non-null for recognised names, and names are
   * matched case-sensitively.
   */
  public static AggregateFunction[] getFunctionByMethod(MethodEntity methodEntity,int[] group) {
    AggregateFunction[] aggregateFunctions = null;
    if(methodEntity == null) {
      LoggerFactory.getTraceLogger().warn("AggregateFacatory","no aggregate funcion because methodEntity null");
    }else if("COUNT".equals(methodEntity.mMethodName)) {
      // COUNT takes no parameter, so only the output key and unit are passed.
      aggregateFunctions = new CountAggregateFunction[group.length+1];
      aggregateFunctions[0] = new CountAggregateFunction(methodEntity.mReturnName,1);
      int index= 1;
      for(int temp:group) {
        aggregateFunctions[index] = new CountAggregateFunction(methodEntity.mReturnName,temp);
        index++;
      }
    }else if("CONCAT_AGG".equals(methodEntity.mMethodName)) {
      aggregateFunctions = new ConcatAggregateFunction[group.length+1];
      // CONCAT_AGG, SUM, AVG, MAX and MIN read the field named by the first parameter, so
      // parameters must hold at least one entry.
      aggregateFunctions[0] = new ConcatAggregateFunction(methodEntity.mReturnName,1,methodEntity.parameters[0].name);
      int index= 1;
      for(int temp:group) {
        aggregateFunctions[index] = new ConcatAggregateFunction(methodEntity.mReturnName,temp,methodEntity.parameters[0].name);
        index++;
      }
    }else if("SUM".equals(methodEntity.mMethodName)) {
      aggregateFunctions = new SumAggregateFunction[group.length+1];
      aggregateFunctions[0] = new SumAggregateFunction(methodEntity.mReturnName,1,methodEntity.parameters[0].name);
      int index= 1;
      for(int temp:group) {
        aggregateFunctions[index] = new SumAggregateFunction(methodEntity.mReturnName,temp,methodEntity.parameters[0].name);
        index++;
      }
    }else if("AVG".equals(methodEntity.mMethodName)) {
      aggregateFunctions = new AvgAggregateFunction[group.length+1];
      aggregateFunctions[0] = new AvgAggregateFunction(methodEntity.mReturnName,1,methodEntity.parameters[0].name);
      int index= 1;
      for(int temp:group) {
        aggregateFunctions[index] = new AvgAggregateFunction(methodEntity.mReturnName,temp,methodEntity.parameters[0].name);
        index++;
      }
    }else if("MAX".equals(methodEntity.mMethodName)) {
      aggregateFunctions = new MaxAggregateFunction[group.length+1];
      aggregateFunctions[0] = new MaxAggregateFunction(methodEntity.mReturnName,1,methodEntity.parameters[0].name);
      int index= 1;
      for(int temp:group) {
        aggregateFunctions[index] = new MaxAggregateFunction(methodEntity.mReturnName,temp,methodEntity.parameters[0].name);
        index++;
      }
    }else if("MIN".equals(methodEntity.mMethodName)) {
      aggregateFunctions = new MinAggregateFunction[group.length+1];
      aggregateFunctions[0] = new MinAggregateFunction(methodEntity.mReturnName,1,methodEntity.parameters[0].name);
      int index= 1;
      for(int temp:group) {
        aggregateFunctions[index] = new MinAggregateFunction(methodEntity.mReturnName,temp,methodEntity.parameters[0].name);
        index++;
      }
    }else if("FIRST".equals(methodEntity.mMethodName)) {
      aggregateFunctions = new FirstAggregateFunction[group.length+1];
      // FIRST and LAST take the first parameter's value, which must be a Double, and truncate it
      // to an int, so 3.0 becomes 3. Any other type fails the cast.
      aggregateFunctions[0] = new FirstAggregateFunction(methodEntity.mReturnName,1,((Double)(methodEntity.parameters[0].value)).intValue());
      int index= 1;
      for(int temp:group) {
        aggregateFunctions[index] = new FirstAggregateFunction(methodEntity.mReturnName,temp,((Double)(methodEntity.parameters[0].value)).intValue());
        index++;
      }
    }else if("LAST".equals(methodEntity.mMethodName)) {
      aggregateFunctions = new LastAggregateFunction[group.length+1];
      aggregateFunctions[0] = new LastAggregateFunction(methodEntity.mReturnName,1,((Double)(methodEntity.parameters[0].value)).intValue());
      int index= 1;
      for(int temp:group) {
        aggregateFunctions[index] = new LastAggregateFunction(methodEntity.mReturnName,temp,((Double)(methodEntity.parameters[0].value)).intValue());
        index++;
      }
    }else{
      // Unknown names leave the result null.
      LoggerFactory.getTraceLogger().warn("AggregateFacatory","no aggregate funcion "+methodEntity.mMethodName);
    }
    return aggregateFunctions;
  }

}
