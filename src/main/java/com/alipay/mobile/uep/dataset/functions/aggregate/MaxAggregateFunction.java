/*
 * Tracks, for each group, the largest numeric value of one record field and carries it in
 * MaxEntity. add parses the value under key and keeps it in the group tuple's third field when it
 * beats the stored one. reduce keeps the larger value for each group key across several entities.
 * toJSON and fromJSON save and restore the map as a "max" object whose results array holds name,
 * key and max for each group. An entity from getEntity has no map until setResult or fromJSON
 * gives it one.
 */
package com.alipay.mobile.uep.dataset.functions.aggregate;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.framework.MpaasClassInfo;
import com.alipay.mobile.uep.dataset.functions.AggregateFunction;
import com.alipay.mobile.uep.dataset.state.AggregateStateValue;
import com.alipay.mobile.uep.framework.tuple.Tuple;
import com.alipay.mobile.uep.framework.tuple.Tuple3;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@MpaasClassInfo(ExportJarName = "unknown", Level = "base-component", Product = ":android-phone-wallet-uep")
public class MaxAggregateFunction extends AggregateFunction {

  public static final String MAX_NAME = "max";

  /**
   * Name of the record field that is compared; its value must be present and its text must parse
   * as a number for Double.valueOf.
   */
  private String key;

  public MaxAggregateFunction(String dataKey, int unitTime, String key) {
    super(dataKey, unitTime);
    this.key = key;
  }

  @Override
  public AggregateStateValue getEntity() {
    return new MaxEntity();
  }

  @Override
  public AggregateStateValue reduce(List<AggregateStateValue> entities) {
    MaxEntity maxEntity = new MaxEntity();
    Map<String, Tuple> results = new HashMap<String, Tuple>();
    for (AggregateStateValue value : entities) {
      MaxEntity entity = (MaxEntity) value;
      Map<String, Tuple> entityResult = entity.getResult();
      for (String key : entityResult.keySet()) {
        Tuple3 tuple3 = (Tuple3)entityResult.get(key);
        Tuple3 collectTuple3 = (Tuple3)results.get(key);
        if (collectTuple3 == null) {
          // The first entity's tuple is reused, and a larger value is written into it, so the
          // input entities change.
          collectTuple3 = tuple3;
        } else {
          // Both sides go through toString and Double.valueOf, so a stored Double, an Integer from
          // fastjson or numeric text all compare; for example "7" against 7.5 keeps 7.5.
          double entityMax = Double.valueOf(tuple3.f3.toString());
          double resultMax = Double.valueOf(collectTuple3.f3.toString());
          // The comparison is strict, so on a tie the existing value stays as it is, in its
          // original type.
          if (entityMax > resultMax) {
            collectTuple3.f3 = entityMax;
          }
        }
        results.put(key, collectTuple3);
      }
    }
    maxEntity.setResult(results);
    return maxEntity;
  }

  @Override
  public void add(Map<String, Object> entities, Tuple tuple) {
    Tuple3 tuple3 = (Tuple3)tuple;
    Object object = tuple3.f3;
    if(object != null){
      // With 3.0 stored, a record value "7.5" replaces it with 7.5, while 2 or 3 leaves it
      // unchanged.
      double max = Double.valueOf(object.toString());
      double newData = Double.valueOf(entities.get(key).toString());
      if(newData > max){
        tuple3.setField(3, newData);
      }
    }else{
      // The first record stores the parsed double, not the original object, so later comparisons
      // always start from a Double.
      tuple3.setField(3, Double.valueOf(entities.get(key).toString()));
    }
  }

  @Override
  public Tuple getInitTuple() {
    return new Tuple3();
  }

  @Override
  public String getAggregateName() {
    return MAX_NAME;
  }

  @MpaasClassInfo(ExportJarName = "unknown", Level = "base-component", Product = ":android-phone-wallet-uep")
  public static class MaxEntity extends AggregateStateValue {

    /**
     * Group key to Tuple3 map; it stays null until setResult or fromJSON assigns it.
     */
    private Map<String, Tuple> result;

    @SuppressWarnings("unchecked")
    @Override
    public String toJSON() {
      JSONObject jsonObject = new JSONObject();
      // The type tag uses MAX_NAME, the same constant that getAggregateName returns.
      jsonObject.put("type", MAX_NAME);

      JSONArray jsonArray = new JSONArray();
      for(String key : result.keySet()) {
        JSONObject tempJsonObject = new JSONObject();
        Tuple3 tuple3 = (Tuple3)result.get(key);
        tempJsonObject.put("name",tuple3.f1);
        tempJsonObject.put("key",tuple3.f2);
        tempJsonObject.put("max",tuple3.f3);
        jsonArray.add(tempJsonObject);
      }
      jsonObject.put("results", jsonArray);
      return jsonObject.toJSONString();
    }

    @Override
    public AggregateStateValue fromJSON(String json) {
      JSONObject jsonObject = JSON.parseObject(json);
      String type = jsonObject.getString("type");
      JSONArray jsonArray = jsonObject.getJSONArray("results");
      Map<String, Tuple> resultMap = new HashMap<String, Tuple>();
      for (Object item : jsonArray) {
        JSONObject result = (JSONObject)item;
        Tuple3 tuple3 = new Tuple3();
        tuple3.setField(1, result.get("name"));
        tuple3.setField(2, result.get("key"));
        tuple3.setField(3, result.get("max"));
        // Entries are keyed by their "key" text, so a repeated key keeps only the later entry; the
        // max comes back as whatever type fastjson parsed, and the Double.valueOf calls accept
        // that type.
        resultMap.put(result.getString("key"), tuple3);
      }
      this.result = resultMap;

      return this;
    }

    @Override
    public Map<String, Tuple> getResult() {
      return result;
    }

    @Override
    public void setResult(Map<String, Tuple> result) {
      this.result = result;
    }
  }

}
