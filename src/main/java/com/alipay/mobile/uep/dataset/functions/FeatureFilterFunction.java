/*
 * Decides whether an event enters the pipeline using groups of filters: an event passes if any
 * FilterGroup accepts it, and a group accepts only when every filter in its chain does. Groups and
 * chains are built with the chaining add methods and checked in insertion order, stopping at the
 * first decisive result. ContentFilter is the leaf check: it evaluates a logic method over
 * features extracted from the event.
 */
package com.alipay.mobile.uep.dataset.functions;

import com.alipay.mobile.framework.MpaasClassInfo;
import com.alipay.mobile.uep.dataset.utils.MethodEntity;
import com.alipay.mobile.uep.dataset.utils.Utils;
import com.alipay.mobile.uep.event.UEPEvent;
import com.alipay.mobile.uep.framework.function.FilterFunction;
import com.alipay.mobile.uep.framework.time.Watermark;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 过滤filter
 */
@MpaasClassInfo(ExportJarName = "unknown", Level = "base-component", Product = ":android-phone-wallet-uep")
public class FeatureFilterFunction implements FilterFunction<UEPEvent> {
  private List<FilterGroup> filterGroups = new ArrayList<FilterGroup>();

  public FeatureFilterFunction() {}

  @Override
  public boolean filter(UEPEvent value) {
    // Watermarks whose job id is 0 pass before any group is consulted, so they always reach later
    // operators.
    if (value instanceof Watermark && ((Watermark) value).getJobId() == 0) {
      return true;
    }
    // With no groups configured, every event passes.
    if (filterGroups == null || filterGroups.size() == 0) {
      return true;
    } else {
      for (FilterGroup filter : filterGroups) {
        if (filter.filter(value)) {
          return true;
        }
      }
    }
    return false;
  }

  public FeatureFilterFunction addFilterGroup(FilterGroup input){
    this.filterGroups.add(input);
    return this;
  }
  
  /**
   * 过滤器组，组内为and逻辑，组间为or逻辑
   */
  @MpaasClassInfo(ExportJarName = "unknown", Level = "base-component", Product = ":android-phone-wallet-uep")
  public static class FilterGroup {

    private List<FilterFunction> filterChain = new ArrayList<FilterFunction>();
    
    public FilterGroup addFilterChain(FilterFunction input){
      filterChain.add(input);
      return this;
    }
    
    public boolean filter(UEPEvent value) {
      // An empty chain accepts every event.
      if (filterChain == null || filterChain.size() == 0) {
        return true;
      } else {
        for (FilterFunction filter : filterChain) {
          if (!filter.filter(value)) {
            return false;
          }
        }
      }
      return true;
    } 
  }

  /**
   * 内容filter，一个逻辑算子对应一个内容filter
   */
  @MpaasClassInfo(ExportJarName = "unknown", Level = "base-component", Product = ":android-phone-wallet-uep")
  public static class ContentFilter implements FilterFunction<UEPEvent> {
    private Map<String, Object> variables  = new HashMap<String, Object>();

    private List<MethodEntity>  methodList = new ArrayList<MethodEntity>();

    private MethodEntity        logicMethod;

    public ContentFilter(List<MethodEntity> methodLists,MethodEntity logicMethod) {
      methodList = methodLists;
      this.logicMethod = logicMethod;
    }

    /**
     * Computes the methodList variables from the event, builds the logic method's arguments from
     * the event and those variables, and returns what Utils.callLogicMethod gives. With no logic
     * method the event is rejected.
     */
    @Override
    public boolean filter(UEPEvent value) {
      Map<String, Object> features = Utils.initVariables(value, methodList);
      boolean result = false;
      if (this.logicMethod != null) {
        Object[] objs = Utils.initParams(value, features, this.logicMethod);
        result = Utils.callLogicMethod(logicMethod.mMethodName, objs);
      }
      return result;
    }
  }
}
