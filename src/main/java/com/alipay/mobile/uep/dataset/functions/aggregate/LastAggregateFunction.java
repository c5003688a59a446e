/*
 * Keeps, for each group, the newest maxCount records and carries them in LastEntity. add appends
 * each record map to a JSONArray in the group tuple's third field and drops the oldest entries
 * from the front once the array is over maxCount. reduce joins the arrays for matching keys in
 * list order and trims them the same way, so entities later in the list count as newer. toJSON and
 * fromJSON save and restore the map as a "last" object whose results array holds name, key and
 * last for each group.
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
public class LastAggregateFunction extends AggregateFunction {

  public static final String LAST_NAME = "last";

  /**
   * Upper bound on the records kept per group, taken from the constructor's num.
   */
  private int maxCount;

  public LastAggregateFunction(String dataKey, int unitTime, int num) {
    super(dataKey, unitTime);
    maxCount = num;
  }

  @Override
  public AggregateStateValue getEntity() {
    return new LastEntity();
  }

  @Override
  public AggregateStateValue reduce(List<AggregateStateValue> entities) {
    LastEntity lastEntity = new LastEntity();
    Map<String, Tuple> results = new HashMap<String, Tuple>();
    for (AggregateStateValue value : entities) {
      LastEntity entity = (LastEntity)value;
      Map<String, Tuple> entityResult = entity.getResult();
      for (String key : entityResult.keySet()) {
        Tuple3 tuple3 = (Tuple3)entityResult.get(key);
        Tuple3 collectTuple3 = (Tuple3)results.get(key);
        if (collectTuple3 == null) {
          // The first entity's tuple and array are reused and changed in place, so the input
          // entities are altered.
          collectTuple3 = tuple3;
        } else {
          JSONArray entityArray = (JSONArray)tuple3.f3;
          JSONArray resultArray = (JSONArray)collectTuple3.f3;
          // With maxCount 3, [a,b] plus [c,d] becomes [a,b,c,d], and the loop removes a to leave
          // [b,c,d].
          resultArray.addAll(entityArray);
          while (resultArray.size() > maxCount) {
            resultArray.remove(0);
          }
          collectTuple3.f3 = resultArray;
        }
        results.put(key, collectTuple3);
      }
    }
    lastEntity.setResult(results);
    return lastEntity;
  }

  @Override
  public void add(Map<String, Object> entities, Tuple tuple) {
    Tuple3 tuple3 = (Tuple3)tuple;
    JSONArray jsonArray;
    Object object = tuple3.f3;
    if(object != null){
      jsonArray = (JSONArray)object;
      jsonArray.add(entities);
    }else{
      jsonArray = new JSONArray();
      jsonArray.add(entities);
    }
    // Trimming from index 0 drops the oldest records: with maxCount 2, [a,b] plus c gives [b,c],
    // and maxCount 0 leaves an empty array.
    while (jsonArray.size() > maxCount) {
      jsonArray.remove(0);
    }
    tuple3.f3 = jsonArray;
  }

  @Override
  public Tuple getInitTuple() {
    return new Tuple3();
  }

  @Override
  public String getAggregateName() {
    return LAST_NAME;
  }

  @MpaasClassInfo(ExportJarName = "unknown", Level = "base-component", Product = ":android-phone-wallet-uep")
  public static class LastEntity extends AggregateStateValue {

    /**
     * Group key to Tuple3 map; it stays null until setResult or fromJSON assigns it.
     */
    private Map<String, Tuple> result;

    @SuppressWarnings("unchecked")
    @Override
    public String toJSON() {
      JSONObject jsonObject = new JSONObject();
      jsonObject.put("type", "last");

      JSONArray jsonArray = new JSONArray();
      for(String key : result.keySet()) {
        JSONObject tempJsonObject = new JSONObject();
        Tuple3 tuple3 = (Tuple3)result.get(key);
        tempJsonObject.put("name",tuple3.f1);
        tempJsonObject.put("key",tuple3.f2);
        tempJsonObject.put("last",tuple3.f3);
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
        // Restored records come back as fastjson parses them, with nested objects as JSONObject.
        tuple3.setField(3, result.get("last"));
        // Entries are keyed by their "key" text, so a repeated key keeps only the later entry.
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
