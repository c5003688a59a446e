/*
 * Counts the records in each group and carries the counts in CountEntity. add raises the integer
 * in a group tuple's third field by one for each record. reduce adds up the counts of matching
 * group keys across several entities. toJSON and fromJSON save and restore the map as a "count"
 * object whose results array holds name, key and count for each group. An entity from getEntity
 * has no map until setResult or fromJSON gives it one.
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
public class CountAggregateFunction extends AggregateFunction {

  public static final String COUNT_NAME = "count";

  /**
   * No record field is read here, so every record adds exactly one, whatever its content.
   */
  public CountAggregateFunction(String dataKey, int unitTime) {
    super(dataKey, unitTime);
  }

  @Override
  public AggregateStateValue getEntity() {
    return new CountEntity();
  }

  @Override
  public AggregateStateValue reduce(List<AggregateStateValue> entities) {
    CountEntity countEntity = new CountEntity();
    Map<String, Tuple> results = new HashMap<String, Tuple>();
    for (AggregateStateValue value : entities) {
      CountEntity entity = (CountEntity)value;
      Map<String, Tuple> entityResult = entity.getResult();
      for (String key : entityResult.keySet()) {
        Tuple3 tuple3 = (Tuple3)entityResult.get(key);
        Tuple3 collectTuple3 = (Tuple3)results.get(key);
        if (collectTuple3 == null) {
          // The first entity's tuple for a key is reused, so later counts are added into it and
          // the input entities are changed.
          collectTuple3 = tuple3;
        } else {
          int entityCount = (Integer)tuple3.f3;
          int resultCount = (Integer)collectTuple3.f3;
          // Worked sum: counts 3 and 4 for the same key give 7 in the reused tuple; the running
          // total keeps growing as more entities are merged.
          collectTuple3.f3 = entityCount + resultCount;
        }
        results.put(key, collectTuple3);
      }
    }
    countEntity.setResult(results);
    return countEntity;
  }

  @Override
  public void add(Map<String, Object> entities, Tuple tuple) {
    Tuple3 tuple3 = (Tuple3)tuple;
    // A null third field means this is the tuple's first record, so the count starts at 0 and
    // becomes 1 below; a stored 4 becomes 5.
    int count = 0;
    Object object = tuple3.f3;
    if (object != null) {
      count = (Integer)object;
    }
    count++;
    // The count is stored as a boxed Integer, which matches the Integer casts in this method and
    // in reduce.
    tuple3.setField(3, count);
  }

  @Override
  public Tuple getInitTuple() {
    return new Tuple3();
  }

  @Override
  public String getAggregateName() {
    return COUNT_NAME;
  }

  @MpaasClassInfo(ExportJarName = "unknown", Level = "base-component", Product = ":android-phone-wallet-uep")
  public static class CountEntity extends AggregateStateValue {

    /**
     * Group key to Tuple3 map; it stays null until setResult or fromJSON assigns it, and toJSON
     * iterates it directly.
     */
    private Map<String, Tuple> result;

    @SuppressWarnings("unchecked")
    @Override
    public String toJSON() {
      JSONObject jsonObject = new JSONObject();
      jsonObject.put("type", "count");

      JSONArray jsonArray = new JSONArray();
      for(String key : result.keySet()) {
        JSONObject tempJsonObject = new JSONObject();
        Tuple3 tuple3 = (Tuple3)result.get(key);
        tempJsonObject.put("name",tuple3.f1);
        tempJsonObject.put("key",tuple3.f2);
        tempJsonObject.put("count",tuple3.f3);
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
        // The count comes back as whatever number type fastjson parses, and reduce and add cast it
        // to Integer.
        tuple3.setField(3, result.get("count"));
        // Entries are keyed by their "key" text, so a repeated key keeps only the later entry; the
        // entity is filled in place and returned.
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
