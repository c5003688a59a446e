package com.alipay.mobile.uep.dataset.state;

import com.alipay.mobile.framework.MpaasClassInfo;
import com.alipay.mobile.uep.framework.tuple.Tuple;

import java.util.Map;

/**
 * Per-group results of one aggregate in one time slice, stored as JSON in a StateData row.
 * Equality stays by identity, so every new entity handed to ValueState.update marks it dirty.
 */
@MpaasClassInfo(ExportJarName = "unknown", Level = "base-component", Product = ":android-phone-wallet-uep")
public abstract class AggregateStateValue {

    public String mName;

    public abstract String toJSON();

    public abstract AggregateStateValue fromJSON(String json);

    public abstract Map<String, Tuple> getResult();

    public abstract void setResult(Map<String, Tuple> result);
}
