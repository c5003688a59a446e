/*
 * Turns an event into a flat feature map: each output key in transferMap is filled with the value
 * Utils.getParameterContent finds for its parameter name, using variables computed from the event
 * by methods. Watermarks become the marker map that AggregateFunction recognises, and an empty
 * transfer map yields an empty map.
 */
package com.alipay.mobile.uep.dataset.functions;

import com.alipay.mobile.common.logging.api.LoggerFactory;
import com.alipay.mobile.framework.MpaasClassInfo;
import com.alipay.mobile.uep.dataset.utils.MethodEntity;
import com.alipay.mobile.uep.dataset.utils.Utils;
import com.alipay.mobile.uep.event.UEPEvent;
import com.alipay.mobile.uep.framework.function.MapFunction;
import com.alipay.mobile.uep.framework.time.Watermark;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 数据清洗/用户自定义转换
 */
@MpaasClassInfo(ExportJarName = "unknown", Level = "base-component", Product = ":android-phone-wallet-uep")
public class FeatureMapFunction implements MapFunction<UEPEvent, Map<String, Object>> {
  private Map<String, String> transferMap;
  private List<MethodEntity> methods;

  public FeatureMapFunction(List<MethodEntity> methods, Map<String, String> transferMap) {
    this.methods = methods;
    this.transferMap = transferMap;
  }

  @Override
  public Map<String, Object> map(UEPEvent value) {
    Map<String, Object> result = null;
    // A null event maps to null.
    if (value == null) {
    } else if (value instanceof Watermark) {
      result = new HashMap<String, Object>();
      result.put("watermarker", "initData");
    } else if (transferMap == null || transferMap.keySet().size() == 0) {
      result = new HashMap<String, Object>();
    } else {
      Map<String, Object> features = Utils.initVariables(value, methods);
      result = new HashMap<String, Object>();
      for (String key : transferMap.keySet()) {
        String parameterName = transferMap.get(key);
        // A leading "$" only marks a reference, so "$amount" is looked up as "amount".
        if(parameterName.startsWith("$")) {
          parameterName = parameterName.substring(1);
        }
        Object object = Utils.getParameterContent(value, features, parameterName);
        // Missing values are logged but still stored as null under their key, so the result's key
        // set always equals transferMap's.
        if(object == null){
          LoggerFactory.getTraceLogger().warn("UEPFeatureMapFunction", "result is null,key is "+key);
        }
        result.put(key, object);
      }
    }
    return result;
  }
}
