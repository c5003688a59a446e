/*
 * Aggregates records of one annotated class into time-bucketed groups kept in a StateStore. The
 * constructor reads the class once by reflection. It picks an hourly or daily bucket width and
 * splits the declared fields into dimension and measure lists. addDataRecord keys each record by
 * its bucket plus its dimension values and folds its measures into the stored record with reduce.
 * queryDataRecord reads the stored records in a time range and folds them again by dimension
 * values alone. setStateStore must be called before either of these, since both use stateStore
 * directly.
 */
package com.alipay.mobile.uep.framework.dataset;

import com.alipay.mobile.common.logging.api.LoggerFactory;
import com.alipay.mobile.framework.MpaasClassInfo;
import com.alipay.mobile.uep.framework.dataset.annotation.Dimension;
import com.alipay.mobile.uep.framework.dataset.annotation.Measure;
import com.alipay.mobile.uep.framework.dataset.annotation.Partition;
import com.alipay.mobile.uep.framework.state.Namespace;
import com.alipay.mobile.uep.framework.state.StateStore;
import com.alipay.mobile.uep.framework.state.ValueState;
import com.alipay.mobile.uep.utils.UEPUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

@MpaasClassInfo(ExportJarName = "unknown", Level = "base-component", Product = ":android-phone-wallet-uep")
public class DataSet<T> {

    /**
     * Set through setStateStore; addDataRecord and queryDataRecord read it without a null check.
     */
    StateStore stateStore;

    /**
     * Bucket width in milliseconds: 3,600,000 for hourly partitioning, otherwise 86,400,000.
     */
    long partition;

    final Class<T> recordType;

    /**
     * The record class's name, used as the state name for both writes and range queries, so all
     * records of one type share one store.
     */
    final String storeName;

    /**
     * Fields folded by reduce; only Number subtypes or primitive types are admitted.
     */
    List<Field> measureFields = new ArrayList<>();

    /**
     * Fields whose values, in name order, form the grouping key.
     */
    List<Field> dimensionFields = new ArrayList<>();

    public DataSet(Class<T> t) {
        recordType = t;
        storeName = t.getName();
        Partition partitionAnnotation = recordType.getAnnotation(Partition.class);
        // A missing annotation, or any period other than Hour, falls back to daily buckets.
        if (partitionAnnotation != null && partitionAnnotation.value() == Partition.Period.Hour) {
            partition = TimeUnit.HOURS.toMillis(1);
        } else {
            partition = TimeUnit.DAYS.toMillis(1);
        }
        for (Field field : recordType.getDeclaredFields()) {
            // Made accessible so private fields can be read and written by reflection in later
            // calls.
            field.setAccessible(true);
            // A field carrying both annotations is treated as a dimension only.
            if (field.isAnnotationPresent(Dimension.class)) {
                dimensionFields.add(field);
            } else if (field.isAnnotationPresent(Measure.class)) {
                if (Number.class.isAssignableFrom(field.getType()) || field.getType().isPrimitive()) {
                    measureFields.add(field);
                } else {
                    LoggerFactory.getTraceLogger().warn("UEPDataSet", field + " is not primitive");
                }
            } else {
                LoggerFactory.getTraceLogger().warn("UEPDataSet", field + "is skip");
            }
        }
        // Sorting by name fixes the order of values in the dimension list, so its hash does not
        // depend on the order getDeclaredFields returns.
        Collections.sort(dimensionFields, new Comparator<Field>() {
            @Override
            public int compare(Field lhs, Field rhs) {
                return lhs.getName().compareTo(rhs.getName());
            }
        });
    }

    public void setStateStore(StateStore stateStore) {
        this.stateStore = stateStore;
    }

    public void addDataRecord(long timestamp, T t) {
        try {
            List<Object> dimensions = new ArrayList<>();
            // The bucket index leads the key. With hourly buckets, timestamps 7,200,000 and
            // 10,799,999 both give 2 and can merge, while 10,800,000 gives 3 and starts a new
            // group.
            dimensions.add(timestamp / partition);
            for (Field field : dimensionFields) {
                dimensions.add(field.get(t));
            }
            // The namespace is the List hash of the bucket and dimension values, so records equal
            // in all of them land in the same state slot.
            stateStore.setCurNamespace(new Namespace.ObjectNamespace(dimensions.hashCode()));
            ValueState<T> valueState = stateStore.getValueState(false, storeName, recordType, null);
            T curRecord = valueState.value();
            if (curRecord == null) {
                // The first record of a group becomes the group's stored value as given.
                valueState.update(t);
            } else {
                for (Field field : measureFields) {
                    reduce(curRecord, t, field);
                }
                // Later records are folded into the stored one, measure by measure, then written
                // back and marked updated.
                valueState.update(curRecord);
                valueState.setUpdated();
            }
        } catch (Throwable e) {
            UEPUtils.mtBizReport("addDataRecord",e);
        }

    }

    /**
     * Returns one record per distinct set of dimension values among the stored records in the
     * range. The time bucket is not part of this key, so groups from different hours or days with
     * equal dimensions are combined. The list order follows the HashMap and is not defined.
     */
    public List<T> queryDataRecord(long startTime, long endTime) {
        Map<Integer, T> result = new HashMap<>();
        try {
            for (StateStore.StateRecord stateRecord : stateStore.queryStateRecords(storeName, startTime, endTime)) {
                T curRecord = (T) ((ValueState) stateRecord.state).value();
                // Skips empty states and values of another type.
                if (curRecord == null || !recordType.isAssignableFrom(curRecord.getClass())) {
                    continue;
                }
                List<Object> dimensions = new ArrayList<>();
                for (Field field : dimensionFields) {
                    dimensions.add(field.get(curRecord));
                }
                int hash = dimensions.hashCode();
                T t = result.get(hash);
                if (t == null) {
                    // Each group gets a fresh instance from the record class's no-argument
                    // constructor, holding the first record's dimension and measure values; later
                    // records in the group are folded into this instance rather than into the
                    // stored ones.
                    t = recordType.newInstance();
                    for (Field field : dimensionFields) {
                        dimensions.add(field.get(curRecord));
                        field.set(t, field.get(curRecord));
                    }
                    for (Field field : measureFields) {
                        field.set(t, field.get(curRecord));
                    }
                    result.put(hash, t);
                } else {
                    for (Field field : measureFields) {
                        reduce(t, curRecord, field);
                    }
                }
            }
        } catch (Throwable e) {
            // On failure, the groups built so far are still returned.
            UEPUtils.mtBizReport("queryDataRecode",e);
        }

        return new ArrayList<>(result.values());
    }

    /**
     * Folds src's measure field into target and returns target. Sum and Count pick the addition
     * by the boxed type of src's value. Types other than Integer, Long, Float and Double leave
     * target unchanged. Primitive fields work because Field.get returns them boxed.
     */
    T reduce(T target, T src, Field field) throws IllegalAccessException {
        Measure measure = field.getAnnotation(Measure.class);
        switch (measure.value()) {
            // Count adds the merged record's count, the same addition as Sum: merging stored
            // counts 3 and 5 gives 8.
            case Sum:
            case Count:
                Number srcNumber = (Number) field.get(src);
                Number targetNumber = (Number) field.get(target);
                if (srcNumber instanceof Integer) {
                    field.set(target, srcNumber.intValue() + targetNumber.intValue());
                }
                if (srcNumber instanceof Long) {
                    field.set(target, srcNumber.longValue() + targetNumber.longValue());
                }
                if (srcNumber instanceof Float) {
                    field.set(target, srcNumber.floatValue() + targetNumber.floatValue());
                }
                if (srcNumber instanceof Double) {
                    field.set(target, srcNumber.doubleValue() + targetNumber.doubleValue());
                }
                break;
        }
        return target;
    }

}
