/*
 * Builds, for each group, a comma-joined string of one record field and carries that partial state
 * in ConcatEntity. add folds each record into its group's Tuple3 by appending the value found
 * under key to the string in the tuple's third field. reduce merges several ConcatEntity maps by
 * group key. toJSON and fromJSON save and restore the map as a "contact" object whose results
 * array holds name, key and contact for each group. An entity from getEntity has no map until
 * setResult or fromJSON gives it one, and toJSON needs that map.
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
public class ConcatAggregateFunction extends AggregateFunction {

  public static final String CONTACT_NAME = "contact";

  /**
   * Name of the record field whose value is appended; add casts that value to String, so a value
   * of another type fails with ClassCastException.
   */
  private String key;

  public ConcatAggregateFunction(String dataKey, int unitTime, String key) {
    super(dataKey, unitTime);
    this.key = key;
  }

  @Override
  public AggregateStateValue getEntity() {
    return new ConcatEntity();
  }

  /**
   * Merges partial states by group key. For a key seen more than once, the strings are
   * joined in list order, so "a,b" then "c" gives "a,b,c". The first tuple for a key is reused and
   * changed in place, so the input entities are altered.
   */
  @Override
  public AggregateStateValue reduce(List<AggregateStateValue> entities) {
    ConcatEntity concatEntity = new ConcatEntity();
    Map<String, Tuple> results = new HashMap<String, Tuple>();
    for (AggregateStateValue value : entities) {
      ConcatEntity entity = (ConcatEntity)value;
      Map<String, Tuple> entityResult = entity.getResult();
      for (String key : entityResult.keySet()) {
        Tuple3 tuple3 = (Tuple3)entityResult.get(key);
        Tuple3 collectTuple3 = (Tuple3)results.get(key);
        if (collectTuple3 == null) {
          collectTuple3 = tuple3;
        } else {
          String entityConcat = (String)tuple3.f3;
          String resultConcat = (String)collectTuple3.f3;
          // Partial strings keep their own commas, so merging never splits or reorders values that
          // were already joined.
          collectTuple3.f3 = resultConcat + "," + entityConcat;
        }
        // For a key seen for the first time, this put is what records it; for later sightings it
        // rewrites the same reused tuple.
        results.put(key, collectTuple3);
      }
    }
    concatEntity.setResult(results);
    return concatEntity;
  }

  @Override
  public void add(Map<String, Object> entities, Tuple tuple) {
    Tuple3 tuple3 = (Tuple3)tuple;
    String concat = null;
    Object object = tuple3.f3;
    if(object!=null){
      concat = (String)object;
    }
    // A null third field means no record has been folded into this tuple yet, so the value is
    // taken as it is; otherwise it goes after the old text, so "a" followed by a record value "b"
    // gives "a,b".
    if(concat == null){
      concat = (String)entities.get(key);
    }else{
      concat = concat + "," + (String)entities.get(key);
    }
    // The string is written back into the caller's tuple; add returns nothing, so that tuple is
    // the only place the running state lives.
    tuple3.setField(3, concat);
  }

  @Override
  public Tuple getInitTuple() {
    return new Tuple3();
  }

  @Override
  public String getAggregateName() {
    return CONTACT_NAME;
  }

  @MpaasClassInfo(ExportJarName = "unknown", Level = "base-component", Product = ":android-phone-wallet-uep")
  public static class ConcatEntity extends AggregateStateValue {

    /**
     * Group key to Tuple3 map; it stays null until setResult or fromJSON assigns it.
     */
    private Map<String, Tuple> result;

    @SuppressWarnings("unchecked")
    @Override
    public String toJSON() {
      JSONObject jsonObject = new JSONObject();
      jsonObject.put("type", "contact");

      JSONArray jsonArray = new JSONArray();
      // Entries come out in the HashMap's iteration order, so the order of the results array is
      // not fixed.
      for(String key : result.keySet()) {
        JSONObject tempJsonObject = new JSONObject();
        Tuple3 tuple3 = (Tuple3)result.get(key);
        tempJsonObject.put("name",tuple3.f1);
        tempJsonObject.put("key",tuple3.f2);
        tempJsonObject.put("contact",tuple3.f3);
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
        tuple3.setField(3, result.get("contact"));
        // Entries are keyed by their "key" text, so two entries with the same key leave only the
        // later one; the map replaces this entity's state in place and the same object is
        // returned.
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
