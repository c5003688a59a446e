/*
 * Keys every event by the value Utils.getUnitTime returns for the configured unit, turned into a
 * string.
 */
package com.alipay.mobile.uep.dataset.functions;

import com.alipay.mobile.framework.MpaasClassInfo;
import com.alipay.mobile.uep.dataset.utils.Utils;
import com.alipay.mobile.uep.framework.function.KeySelector;

import java.util.Map;

/**
 * 用于指定每条事件的key
 */
@MpaasClassInfo(ExportJarName = "unknown", Level = "base-component", Product = ":android-phone-wallet-uep")
public class UnitKeySelector implements KeySelector<String, Map<String, Object>> {
  private String unit;

  public UnitKeySelector(String unit) {
    this.unit = unit;
  }

  /**
   * The event content is ignored, so all events share one key while getUnitTime returns the same
   * value. AggregateFunction.open parses this key back with Long.parseLong.
   */
  @Override
  public String getKey(Map<String, Object> value) {
    return String.valueOf(Utils.getUnitTime(this.unit));
  }
}
