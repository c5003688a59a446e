/*
 * Keeps a running aggregate per group for one output key and one unit. After every element it
 * emits the current result and stores the group map in keyed value state. open must run before
 * processElement: it binds aggregateState to the current key's state and restores groupResults
 * from it, or, for units other than 1, builds them by reducing the unit-1 states that
 * queryListStates returns. Each element is folded into its group's Tuple by the subclass's add,
 * and field 3 of every group Tuple is what gets emitted. Subclasses decide the Tuple shape, the
 * state entity and how saved states merge.
 */
package com.alipay.mobile.uep.dataset.functions;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.framework.MpaasClassInfo;
import com.alipay.mobile.uep.dataset.state.AggregateStateValue;
import com.alipay.mobile.uep.framework.function.KeyedProcessFunction;
import com.alipay.mobile.uep.framework.operator.Collector;
import com.alipay.mobile.uep.framework.state.State;
import com.alipay.mobile.uep.framework.state.ValueState;
import com.alipay.mobile.uep.framework.tuple.Tuple;
import com.alipay.mobile.uep.framework.tuple.Tuple3;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 聚合抽象方法
 */
@MpaasClassInfo(ExportJarName = "unknown", Level = "base-component", Product = ":android-phone-wallet-uep")
public abstract class AggregateFunction extends
    KeyedProcessFunction<String, Map<String, Object>, Tuple3> {
  /**
   * open replaces this with the state bound to the current key; processElement updates the
   * instance built in the constructor only if open was never called.
   */
  private ValueState<AggregateStateValue> aggregateState;
  private String                          dataKey;
  /**
   * Unit number: 1 selects the base state name in open, and the value is copied into field 1 of
   * every emitted Tuple3.
   */
  private int                             unitNum;
  private boolean                         active         = true;
  /**
   * Maps each group value to that group's accumulator Tuple, with ungrouped input using the single
   * key "all". The whole map is saved and emitted, so it survives across elements.
   */
  private Map<String, Tuple>              groupResults   = new HashMap<String, Tuple>();

  public AggregateFunction(String dataKey, int unitNum) {
    this.aggregateState = new ValueState<AggregateStateValue>(AggregateStateValue.class);
    this.dataKey = dataKey;
    this.unitNum = unitNum;
  }

  /**
   * 创建一个本窗口周期的初始化结果Tuple，具体实现在子类中
   * 
   * @return
   */
  public abstract Tuple getInitTuple();

  /**
   * 每一条事件进来，都需要与之前事件累加聚合，具体实现在子类中
   * 
   * @param value
   * @param result
   */
  public abstract void add(Map<String, Object> value, Tuple result);

  /**
   * 返回聚合类型名字
   * 
   * @return
   */
  public abstract String getAggregateName();

  /**
   * 创建一个空的聚合状态实体，具体实现在子类中
   * 
   * @return
   */
  public abstract AggregateStateValue getEntity();

  /**
   * 多个历史状态聚合到新的历史状态AggregateEntity中
   */
  public abstract AggregateStateValue reduce(List<AggregateStateValue> entities);

  /**
   * Unwraps the element, folds it into its group, then emits and persists the whole map. Input is
   * either a grouped wrapper with groupbyName, groupbyValue and entity, or a plain feature map.
   * For example, {groupbyName:"city", groupbyValue:"A", entity:{...}} updates the Tuple under "A",
   * while a map without groupbyName updates "all".
   */
  @Override
  public void processElement(Map<String, Object> value, Collector<Tuple3> out) {
    String groupKey = null;
    String groupByValue = "all";
    Map<String, Object> realValue = null;
    // A null element is treated as ungrouped and passes null to add.
    if (value == null) {
      groupByValue = "all";
    } else {
      groupKey = (String) value.get("groupbyName");
      groupByValue = value.get("groupbyValue") == null ? null : String.valueOf(value.get("groupbyValue"));
      if (TextUtils.isEmpty(groupKey)) {
        groupByValue = "all";
        realValue = value;
      } else {
        realValue = (Map<String, Object>) value.get("entity");
      }
    }
    // Watermark maps are not added to any group, but the current results are still emitted and
    // saved below.
    if (realValue != null && realValue.containsKey("watermarker")) {
      //水位线事件先不处理
    } else {
      Tuple groupResult = groupResults.get(groupByValue);
      // For a group's first element, the subclass supplies an empty Tuple and fields 1 and 2
      // record the group name and value.
      if (groupResult == null) {
        groupResult = getInitTuple();
        groupResult.setField(1, groupKey);
        groupResult.setField(2, groupByValue);
      }
      add(realValue, groupResult);
      groupResults.put(groupByValue, groupResult);
    }
    // Nothing is emitted while no group has received an element, for example when a watermark
    // arrives first.
    if(groupResults == null || groupResults.keySet().size() == 0){
      return;
    }
    Tuple3 result = new Tuple3();
    result.setField(1, this.unitNum);
    result.setField(2, this.dataKey);
    JSONObject resultObject = new JSONObject();
    // Ungrouped output is the bare result under "all"; grouped output is an array with one
    // single-entry object per group, like [{"A":5.0},{"B":2.0}]. The branch follows the current
    // element, so every element must use the same grouping.
    if (TextUtils.isEmpty(groupKey)) {
      resultObject.put("result", groupResults.get("all").getField(3));
    } else {
      JSONArray jsonArray = new JSONArray();
      for (String key : groupResults.keySet()) {
        JSONObject temp = new JSONObject();
        temp.put(key, groupResults.get(key).getField(3));
        jsonArray.add(temp);
      }
      resultObject.put("result", jsonArray);
    }
    result.setField(3, resultObject);
    out.collect(result);
    // A fresh entity wraps the same map object, so state always holds every group, not only the
    // one just changed.
    AggregateStateValue aggregateEntity = getEntity();
    aggregateEntity.setResult(groupResults);
    aggregateState.update(aggregateEntity);
  }

  @Override
  public void open(KeyedProcessFunction.Context<String> context) {
    super.open(context);
    // Unit 1 keeps its state under the aggregate name and output name; other units put the unit
    // number after the aggregate name, so "avg" of "x" with unit 7 becomes "avg7_x". The current
    // key must parse as a long, as UnitKeySelector produces.
    if (this.unitNum == 1) {
      aggregateState = context.getValueState(getAggregateName() + "_" + dataKey, AggregateStateValue.class,
          getEntity());
      aggregateState.setTimeSeries(Long.parseLong(context.currentKey()));
      AggregateStateValue aggregateItem = aggregateState.value();
      // A saved entity with a null result starts an empty map.
      if (aggregateItem.getResult() != null) {
        groupResults = aggregateItem.getResult();
      } else {
        groupResults = new HashMap<String, Tuple>();
      }
    } else {
      aggregateState = context.getValueState(getAggregateName()
          + this.unitNum + "_" + dataKey, AggregateStateValue.class, getEntity());
      aggregateState.setTimeSeries(Long.parseLong(context.currentKey()));
      AggregateStateValue aggregateItem = aggregateState.value();
      if (aggregateItem.getResult() != null) {
        groupResults = aggregateItem.getResult();
      } else {
        // With no saved state for this unit yet, it is seeded by merging, through the subclass
        // reduce, the unit-1 states that queryListStates returns for this unit number. If none
        // come back, groupResults keeps the map it already held.
        List<State> allStates = context.queryListStates(getAggregateName() + "_" + dataKey, this.unitNum);
        if (allStates != null && allStates.size() > 0) {
          List<AggregateStateValue> ps = new ArrayList<AggregateStateValue>();
          for (State temp : allStates) {
            ps.add((AggregateStateValue) ((ValueState) temp).value());
          }
          AggregateStateValue reduceEntity = reduce(ps);
          groupResults = reduceEntity.getResult();
        }
      }
    }
  }

  @Override
  public void close() {
    super.close();
  }

}
