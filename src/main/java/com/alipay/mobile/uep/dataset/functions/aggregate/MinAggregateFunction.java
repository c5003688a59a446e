/*
 * Computes a per-key minimum of one numeric field of incoming records. add folds a single record
 * into a running Tuple3 whose f3 holds the current minimum, and reduce merges the MinEntity
 * results of several entities key by key, keeping the smallest f3. MinEntity holds the
 * key-to-tuple map and converts it to and from JSON. Values are compared by parsing their string
 * form with Double.valueOf, so f3 may hold any type whose toString() is numeric, while a
 * non-numeric value throws NumberFormatException.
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
import java.util.Set;

/**
 * 最小值函数 定义为：min
 */
@MpaasClassInfo(ExportJarName="unknown", Level="base-component", Product=":android-phone-wallet-uep")
public class MinAggregateFunction extends AggregateFunction {

    public static final String MIN_NAME = "min";
    /**
     * Name of the record field whose value add compares; set once by the constructor.
     */
    private String fieldKey;

    public MinAggregateFunction(String dataKey, int unitTime, String key) {
        super(dataKey, unitTime);
        fieldKey = key;
    }

    @Override
    public AggregateStateValue getEntity() {
        return new MinEntity();
    }

    @Override
    public AggregateStateValue reduce(List<AggregateStateValue> entities) {
        MinEntity minEntity = new MinEntity();
        Map<String,Tuple> results = new HashMap<>();
        // Every element must be a MinEntity with a non-null resultMap, or the cast or the key
        // iteration fails. For key "a" held by two entities with f3 5 and 3, the result keeps 3.0.
        for(AggregateStateValue value : entities){
            Map<String,Tuple> entityResult = ((MinEntity)value).resultMap;
            Set<String> entityKeySet = entityResult.keySet();
            for(String key : entityKeySet){
                Tuple3 tuple3 = (Tuple3) entityResult.get(key);
                Tuple3 collectTuple3 = (Tuple3) results.get(key);
                if(collectTuple3 == null){
                    // The first tuple seen for a key is stored as is rather than copied, so a
                    // smaller value from a later entity is written into that same tuple object; a
                    // key seen only once keeps its original f3 type.
                    collectTuple3 = tuple3;
                }else{
                    double entityMin = Double.valueOf(tuple3.f3.toString());
                    double resultMin = Double.valueOf(collectTuple3.f3.toString());
                    if(entityMin < resultMin){
                        collectTuple3.f3 = entityMin;
                    }
                }
                results.put(key,collectTuple3);
            }
        }
        minEntity.resultMap = results;
        return minEntity;
    }

    /**
     * 叠加
     * @param entity
     * @param tuple
     */
    @Override
    public void add(Map<String, Object> entity, Tuple tuple) {
        Tuple3<String, String, Object> tuple3 = (Tuple3<String, String, Object>) tuple;
        Object object = tuple3.f3;
        double min, t;
        // A null f3 means no value yet, so the record's value is taken directly. Otherwise, with
        // f3 at 4.0, a record value of "7" leaves 4.0 and "2" sets 2.0. The record must contain
        // fieldKey, or toString() on null throws.
        if (object != null) {
            min = Double.valueOf(object.toString());
            t = Double.valueOf(entity.get(fieldKey).toString());
            if (t < min) {
                tuple3.setField(3,t);
            }
        } else {
            tuple3.setField(3,Double.valueOf(entity.get(fieldKey).toString()));
        }
    }

    @Override
    public Tuple getInitTuple() {
        // add reads a null f3 in this fresh tuple as having no minimum yet.
        return new Tuple3<String, String, Object>();
    }

    @Override
    public String getAggregateName() {
        return MIN_NAME;
    }

    /**
     * 某一个时间片内的结果数据对象
     */
    @MpaasClassInfo(ExportJarName="unknown", Level="base-component", Product=":android-phone-wallet-uep")
    public static class MinEntity extends AggregateStateValue {
        /**
         * Maps a key to a Tuple3 of name (f1), key (f2) and minimum (f3).
         */
        private Map<String,Tuple> resultMap;

        @Override
        public String toJSON() {

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("type",MIN_NAME);
            JSONArray jsonArray = new JSONArray();
            // Writes {"type":"min","results":[{"name":f1,"key":f2,"min":f3},...]}; the map key
            // itself is not written.
            for(String key : resultMap.keySet()){
                JSONObject tempJsonObject = new JSONObject();
                Tuple3 tuple3 = (Tuple3)resultMap.get(key);
                tempJsonObject.put("name",tuple3.f1);
                tempJsonObject.put("key",tuple3.f2);
                tempJsonObject.put("min",tuple3.f3);
                jsonArray.add(tempJsonObject);
            }
            jsonObject.put("results",jsonArray);

            return jsonObject.toJSONString();
        }

        @Override
        public AggregateStateValue fromJSON(String json) {

            JSONObject jsonObject = JSON.parseObject(json);
            // The type is read and discarded, so a sum document would also be accepted here.
            jsonObject.getString("type");
            JSONArray jsonArray = jsonObject.getJSONArray("results");
            Map<String,Tuple> resultMap = new HashMap<>();
            for(Object item : jsonArray){
                JSONObject result = (JSONObject) item;
                Tuple3<String,String,Object> tuple3 = new Tuple3<>();
                tuple3.setField(1,result.get("name"));
                tuple3.setField(2,result.get("key"));
                tuple3.setField(3,result.get("min"));
                // Entries are keyed by their "key" field, so a round trip restores the same map
                // only when each tuple's f2 equals its map key. The min value comes back as the
                // type the JSON parser gives, which reduce accepts through toString().
                resultMap.put(result.getString("key"),tuple3);
            }
            this.resultMap = resultMap;
            // Replaces this instance's map and returns this instance rather than a new entity.
            return this;
        }

        @Override
        public Map<String, Tuple> getResult() {
            // Returns the live map, so changes made by the caller change this entity.
            return resultMap;
        }

        @Override
        public void setResult(Map<String, Tuple> result) {
            this.resultMap = result;
        }
    }
}
