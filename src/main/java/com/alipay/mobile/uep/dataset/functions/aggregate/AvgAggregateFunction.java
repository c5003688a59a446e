/*
 * Keeps a running mean per group, where each group's Tuple4 holds the group name, group value,
 * current mean and element count. add updates the mean incrementally from the event field
 * valueKey, and reduce merges saved states into one using count-weighted means. AvgEntity converts
 * the group map to and from JSON for storage.
 */
package com.alipay.mobile.uep.dataset.functions.aggregate;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.framework.MpaasClassInfo;
import com.alipay.mobile.uep.dataset.functions.AggregateFunction;
import com.alipay.mobile.uep.dataset.state.AggregateStateValue;
import com.alipay.mobile.uep.framework.tuple.Tuple;
import com.alipay.mobile.uep.framework.tuple.Tuple4;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@MpaasClassInfo(ExportJarName = "unknown", Level = "base-component", Product = ":android-phone-wallet-uep")
public class AvgAggregateFunction extends AggregateFunction {
  /**
   * Name of the event field whose numeric value is averaged.
   */
  private String valueKey;
  /**
   * Used in the state names built by AggregateFunction.open and as the "type" written by toJSON.
   */
  public static final String AVG_NAME = "avg";

  public AvgAggregateFunction(String dataKey, int unitTime, String key) {
    super(dataKey, unitTime);
    this.valueKey = key;
  }

  @Override
  public Tuple getInitTuple() {
    return new Tuple4();
  }

  /**
   * 将事件中的值并入该分组的平均值，并将计数加一
   */
  @Override
  public void add(Map<String, Object> value, Tuple tuple) {
    Tuple4<String, String, Double, Integer> temp = (Tuple4<String, String, Double, Integer>) tuple;
    Object object = temp.getField(3);
    double avg = 0;
    // With a prior mean, the new value is folded in by count: a mean of 4.0 over 2 elements plus a
    // value of 7 gives (2*4.0+7)/3 = 5.0 with count 3. The field is read through toString and
    // parsed as a double, so it must be present and numeric.
    if (object != null) {
      avg = Double.valueOf(object.toString());
      int num = (Integer) temp.getField(4);
      avg = (num * avg + Double.valueOf(value.get(this.valueKey).toString())) / (num + 1);
      temp.setField(3, avg);
      temp.setField(4, num + 1);
    } else {
      // The group's first value becomes the mean, with count 1.
      avg = Double.valueOf(value.get(this.valueKey).toString());
      temp.setField(3, avg);
      temp.setField(4, 1);
    }
  }

  @Override
  public String getAggregateName() {
    return AVG_NAME;
  }

  @Override
  public AggregateStateValue getEntity() {

    return new AvgEntity();
  }

  /**
   * Merges groups with equal keys across all entries by weighted mean: (mean 2.0, count 3)
   * followed by (mean 6.0, count 1) gives (1*6.0+3*2.0)/4 = 3.0 with count 4. A key found in only
   * one entry is carried over unchanged.
   */
  @Override
  public AggregateStateValue reduce(List<AggregateStateValue> data) {
    AvgEntity result = new AvgEntity();
    Map<String, Tuple> avgResult = new HashMap<String, Tuple>();
    for (AggregateStateValue temp : data) {
      AvgEntity tupleEntity = (AvgEntity) temp;
      Map<String, Tuple> tuplesMap = tupleEntity.resultMap;
      for (String key : tuplesMap.keySet()) {
        Tuple4<String, String, Double, Integer> jsonItem = (Tuple4<String, String, Double, Integer>) tuplesMap
            .get(key);
        Tuple4<String, String, Double, Integer> avgTuple = (Tuple4<String, String, Double, Integer>) avgResult
            .get(key);
        if (avgTuple == null) {
          // The first tuple seen for a key becomes the accumulator itself and is updated in place
          // by later merges.
          avgTuple = jsonItem;
        } else {
          int numData = (Integer) jsonItem.getField(4);
          int numAvg = (Integer) avgTuple.getField(4);
          double dataValue = Double.valueOf(jsonItem.getField(3).toString());
          double avgValue = Double.valueOf(avgTuple.getField(3).toString());
          avgTuple.setField(3, (numData * dataValue + numAvg * avgValue) / (numData + numAvg));
          avgTuple.setField(4, numData + numAvg);
        }
        avgResult.put(key, avgTuple);
      }
    }
    result.setResult(avgResult);
    return result;
  }

  /**
   * 平均值聚合的状态数据，按分组保存平均值和计数
   */
  @MpaasClassInfo(ExportJarName = "unknown", Level = "base-component", Product = ":android-phone-wallet-uep")
  public static class AvgEntity extends AggregateStateValue {
    /**
     * Maps each group value to its Tuple4. It stays null until fromJSON or setResult sets it, and
     * toJSON needs it set.
     */
    private Map<String, Tuple> resultMap;

    @Override
    public AggregateStateValue fromJSON(String json) {
      // Rebuilds one Tuple4 per element of "results", keyed by its "key". The "type" field is read
      // but not checked, and numbers keep the types the JSON parser gives them.
      JSONObject jsonObject = JSON.parseObject(json);
      jsonObject.getString("type");
      JSONArray resultsArray = jsonObject.getJSONArray("results");
      Map<String, Tuple> resultMap = new HashMap<String, Tuple>();
      for (Object item : resultsArray) {
        JSONObject temp = (JSONObject) item;
        Tuple4 tupleItem = new Tuple4();
        tupleItem.setField(1, temp.get("name"));
        tupleItem.setField(2, temp.get("key"));
        tupleItem.setField(3, temp.get("avg"));
        tupleItem.setField(4, temp.get("num"));
        resultMap.put(temp.getString("key"), tupleItem);
      }
      this.resultMap = resultMap;
      return this;
    }

    @Override
    public String toJSON() {
      // Writes one object per group with name, key, avg and num, the layout fromJSON reads back.
      JSONObject result = new JSONObject();
      result.put("type", AVG_NAME);
      JSONArray jsonArray = new JSONArray();
      for (String key : this.resultMap.keySet()) {
        JSONObject jsonItem = new JSONObject();
        Tuple4<String, String, Double, Integer> avgTuple = (Tuple4<String, String, Double, Integer>) resultMap
            .get(key);
        jsonItem.put("name", avgTuple.getField(1));
        jsonItem.put("key", avgTuple.getField(2));
        jsonItem.put("avg", avgTuple.getField(3));
        jsonItem.put("num", avgTuple.getField(4));
        jsonArray.add(jsonItem);
      }
      result.put("results", jsonArray);
      return result.toJSONString();
    }

    @Override
    public Map<String, Tuple> getResult() {
      return this.resultMap;
    }

    @Override
    public void setResult(Map<String, Tuple> result) {
      this.resultMap = result;
    }
  }

}
