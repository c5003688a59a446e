/*
 * Keeps a key selector next to a DataStream so a keyed processing step can be built later. map
 * returns another KeyedStream with the same selector, and process wraps the selector and function
 * in a KeyedProcessOperator appended through transform.
 */
package com.alipay.mobile.uep.framework.stream;

import com.alipay.mobile.framework.MpaasClassInfo;
import com.alipay.mobile.uep.framework.function.KeySelector;
import com.alipay.mobile.uep.framework.function.KeyedProcessFunction;
import com.alipay.mobile.uep.framework.function.MapFunction;
import com.alipay.mobile.uep.framework.operator.KeyedProcessOperator;
import com.alipay.mobile.uep.framework.operator.Operator;

@MpaasClassInfo(ExportJarName = "unknown", Level = "base-component", Product = ":android-phone-wallet-uep")
public class KeyedStream<KEY, T, OUT> extends DataStream<OUT> {
    private final KeySelector<KEY, T> keySelector;

    public KeyedStream(boolean chained, KeySelector<KEY, T> keySelector, Operator<T, OUT> operator,
                       int depth) {
        super(chained, operator, depth);
        this.keySelector = keySelector;
    }

    @Override
    public <K> KeyedStream<KEY, T, K> map(MapFunction<OUT, K> mapFunction) {
        DataStream<K> mapped = super.map(mapFunction);
        return new KeyedStream<>(mapped.chained, keySelector, mapped.operator, mapped.depth);
    }

    /**
     * The returned stream is a plain DataStream, so keying again needs another keyBy.
     */
    public <OUT> DataStream<OUT> process(KeyedProcessFunction<KEY, T, OUT> keyedProcessFunction) {
        KeyedProcessOperator op = new KeyedProcessOperator(chained, keySelector, keyedProcessFunction);
        return transform(op);
    }
}
