/*
 * Wraps each feature map in a grouping envelope, the shape AggregateFunction.processElement
 * unpacks to pick the group: groupbyName holds the configured key, groupbyValue holds that key's
 * value in the map (null when absent), and entity holds the original map.
 */
package com.alipay.mobile.uep.dataset.functions;

import com.alipay.mobile.framework.MpaasClassInfo;
import com.alipay.mobile.uep.framework.function.ProcessFunction;
import com.alipay.mobile.uep.framework.operator.Collector;

import java.util.HashMap;
import java.util.Map;

/**
 * 分组
 */
@MpaasClassInfo(ExportJarName = "unknown", Level = "base-component", Product = ":android-phone-wallet-uep")
public class FeatureGroupbyFunction extends
                                   ProcessFunction<Map<String, Object>, Map<String, Object>> {

  private String groupKey;

  public FeatureGroupbyFunction(String key) {
    this.groupKey = key;
  }

  /**
   * A watermark map has no group field, so it goes out with a null groupbyValue and the watermark
   * map as entity; the aggregate then recognises it and skips it.
   */
  @Override
  public void processElement(Map<String, Object> value, Collector<Map<String, Object>> output) {
    Object object = value.get(this.groupKey);
    Map<String, Object> result = new HashMap<String, Object>();
    result.put("groupbyName", groupKey);
    result.put("groupbyValue", object);
    result.put("entity", value);
    output.collect(result);
  }
}
