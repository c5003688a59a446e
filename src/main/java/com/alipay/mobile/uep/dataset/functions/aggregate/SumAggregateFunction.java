/*
 * Computes a per-key running total of one numeric field of incoming records. add adds a record's
 * value into the f3 of a Tuple3, and reduce combines several SumEntity results by adding f3 per
 * key. SumEntity holds the key-to-tuple map and serialises it to JSON and back. Numbers are
 * handled as double after parsing their string form, so a non-numeric f3 or field value throws
 * NumberFormatException.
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
 * 求和函数 定义为：sum
 */
@MpaasClassInfo(ExportJarName="unknown", Level="base-component", Product=":android-phone-wallet-uep")
public class SumAggregateFunction extends AggregateFunction {

    public static final String SUM_NAME = "sum";
    /**
     * Name of the record field that add adds into the total.
     */
    private String fieldKey;

    public SumAggregateFunction(String dataKey, int unitTime, String key) {
        super(dataKey, unitTime);
        fieldKey = key;
    }

    @Override
    public AggregateStateValue getEntity() {
        return new SumEntity();
    }

    @Override
    public AggregateStateValue reduce(List<AggregateStateValue> entities) {
        SumEntity sumEntity = new SumEntity();
        Map<String,Tuple> results = new HashMap<>();
        // Each element must be a SumEntity whose resultMap is not null. For key "a" with f3 2 in
        // one entity and 3 in another, the result holds 5.0.
        for(AggregateStateValue value : entities){
            Map<String,Tuple> entityResult = ((SumEntity)value).resultMap;
            Set<String> entityKeySet = entityResult.keySet();
            for(String key : entityKeySet){
                Tuple3 tuple3 = (Tuple3) entityResult.get(key);
                Tuple3 collectTuple3 = (Tuple3) results.get(key);
                if(collectTuple3 == null){
                    // The first tuple for a key is kept without copying, so later sums overwrite
                    // that tuple's f3 in place; a key present in one entity keeps its f3 unchanged
                    // in type and value.
                    collectTuple3 = tuple3;
                }else{
                    double entitySum = Double.valueOf(tuple3.f3.toString());
                    double resultSum = Double.valueOf(collectTuple3.f3.toString());
                    collectTuple3.f3 = entitySum + resultSum;
                }
                results.put(key,collectTuple3);
            }
        }
        sumEntity.resultMap = results;
        return sumEntity;
    }

    /**
     * 叠加
     * @param entity
     * @param tuple
     */
    @Override
    public void add(Map<String, Object> entity, Tuple tuple) {
        Tuple3<String, String, Object> tuple3 = (Tuple3<String, String, Object>) tuple;
        Object sumObject = tuple3.f3;
        double sum = 0.0;

        // A null f3 counts as 0.0, so the first record simply sets the total.
        if (sumObject != null) {
            sum = Double.valueOf(sumObject.toString());
        }
        double t = Double.valueOf(entity.get(fieldKey).toString());
        // With f3 at 2.5 and a record value of "4", the new total is 6.5; f3 always becomes a
        // Double here.
        double newSum = sum + t + 0.0;
        tuple3.setField(3,newSum);
    }

    @Override
    public Tuple getInitTuple() {
        // A new tuple starts with no total, which add treats as zero when f3 is null.
        return new Tuple3<String, String, Object>();
    }

    @Override
    public String getAggregateName() {
        return SUM_NAME;
    }

    /**
     * 某一个时间片内的结果数据对象
     */
    @MpaasClassInfo(ExportJarName="unknown", Level="base-component", Product=":android-phone-wallet-uep")
    public static class SumEntity extends AggregateStateValue {
        /**
         * Maps a key to a Tuple3 of name (f1), key (f2) and total (f3).
         */
        private Map<String,Tuple> resultMap;

        @Override
        public String toJSON() {

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("type",SUM_NAME);
            JSONArray jsonArray = new JSONArray();
            // Each entry becomes {"name":f1,"key":f2,"sum":f3}; the map key is not written, only
            // the tuple's f2.
            for(String key : resultMap.keySet()){
                JSONObject tempJsonObject = new JSONObject();
                Tuple3 tuple3 = (Tuple3)resultMap.get(key);
                tempJsonObject.put("name",tuple3.f1);
                tempJsonObject.put("key",tuple3.f2);
                tempJsonObject.put("sum",tuple3.f3);
                jsonArray.add(tempJsonObject);
            }
            jsonObject.put("results",jsonArray);

            return jsonObject.toJSONString();
        }

        @Override
        public AggregateStateValue fromJSON(String json) {

            JSONObject jsonObject = JSON.parseObject(json);
            // The type value is not checked against sum.
            jsonObject.getString("type");
            JSONArray jsonArray = jsonObject.getJSONArray("results");
            Map<String,Tuple> resultMap = new HashMap<>();
            for(Object item : jsonArray){
                JSONObject result = (JSONObject) item;
                Tuple3<String,String,Object> tuple3 = new Tuple3<>();
                tuple3.setField(1,result.get("name"));
                tuple3.setField(2,result.get("key"));
                tuple3.setField(3,result.get("sum"));
                // The map is rebuilt from each entry's "key" field, so it matches the serialised
                // map only when every tuple's f2 equalled its map key.
                resultMap.put(result.getString("key"),tuple3);
            }
            this.resultMap = resultMap;
            // Overwrites this entity's map and hands back the same instance.
            return this;
        }

        @Override
        public Map<String, Tuple> getResult() {
            // Returns the internal map itself, not a copy.
            return resultMap;
        }

        @Override
        public void setResult(Map<String, Tuple> result) {
            this.resultMap = result;
        }
    }
}
