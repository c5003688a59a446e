/*
 * Builds a chain of operators through a fluent API: filter, map, process, print and sink each wrap
 * a function in an operator and pass it to transform. transform links that operator after the
 * current one and returns a new stream that holds it at depth plus one. keyBy, window and their
 * All variants add no operator. They wrap the current operator, depth and a chained choice in a
 * KeyedStream or WindowedStream, whose own process method adds one later.
 */
package com.alipay.mobile.uep.framework.stream;

import com.alipay.mobile.framework.MpaasClassInfo;
import com.alipay.mobile.uep.framework.function.FilterFunction;
import com.alipay.mobile.uep.framework.function.KeySelector;
import com.alipay.mobile.uep.framework.function.MapFunction;
import com.alipay.mobile.uep.framework.function.PrintFunction;
import com.alipay.mobile.uep.framework.function.ProcessFunction;
import com.alipay.mobile.uep.framework.function.SinkFunction;
import com.alipay.mobile.uep.framework.operator.FilterOperator;
import com.alipay.mobile.uep.framework.operator.MapOperator;
import com.alipay.mobile.uep.framework.operator.Operator;
import com.alipay.mobile.uep.framework.operator.PrintOperator;
import com.alipay.mobile.uep.framework.operator.ProcessOperator;
import com.alipay.mobile.uep.framework.operator.SinkOperator;
import com.alipay.mobile.uep.framework.window.GlobalWindow;
import com.alipay.mobile.uep.framework.window.Window;
import com.alipay.mobile.uep.framework.window.assigner.GlobalWindows;
import com.alipay.mobile.uep.framework.window.assigner.WindowAssigner;
import com.alipay.mobile.uep.framework.window.trigger.CountTrigger;

@MpaasClassInfo(ExportJarName = "unknown", Level = "base-component", Product = ":android-phone-wallet-uep")
public class DataStream<T> {

    /**
     * The operator at the tail of this stream, which transform appends after. It can be null only
     * until the first transform, if the stream was created without one.
     */
    protected Operator       operator;
    /**
     * Together with index this gives the default uid number depth*100+index. index is set to 1 and
     * not changed in this class, so a stream at depth 2 names its next operator, for example,
     * MapOperator-201.
     */
    protected int            depth;
    protected int            index;
    /**
     * Passed unchanged to every derived stream and into ProcessOperator. keyBy and window set it
     * to true, and keyByAll and windowAll set it to false.
     */
    protected boolean        chained;
    protected DataStream(boolean chained, Operator operator, int depth) {
        this.operator = operator;
        this.depth = depth;
        index = 1;
        this.chained = chained;
    }

    public DataStream<T> filter(FilterFunction<T> filterFunction) {
        return transform(new FilterOperator<>(filterFunction));
    }

    public <OUT> DataStream<OUT> map(MapFunction<T, OUT> mapFunction) {
        return transform(new MapOperator<>(mapFunction));
    }

    public <OUT> DataStream<OUT> process(ProcessFunction<T, OUT> processFunction){
        return transform(new ProcessOperator<>(chained, processFunction));
    }

    /**
     * Returns a keyed view over the same tail operator with chained set to true. No operator is
     * added until the keyed stream's map or process is called.
     */
    public <KEY> KeyedStream<KEY, T, T> keyBy(KeySelector<KEY, T> keySelector) {
        return new KeyedStream<>(true, keySelector, operator, depth);
    }

    /**
     * Same as keyBy, but with chained set to false.
     */
    public <KEY> KeyedStream<KEY, T, T> keyByAll(KeySelector<KEY, T> keySelector) {
        return new KeyedStream<>(false, keySelector, operator, depth);
    }

    public <W extends Window> WindowedStream<T, W> window(WindowAssigner<? super T, W> assigner) {
        return new WindowedStream<>(true, operator, assigner, depth);
    }

    public <W extends Window> WindowedStream<T, W> windowAll(WindowAssigner<? super T, W> assigner) {
        return new WindowedStream<>(false, operator, assigner, depth);
    }

    /**
     * Puts every element into the single global window and fires through a CountTrigger built from
     * size and slide.
     */
    public WindowedStream<T, GlobalWindow> countWindow(long size, long slide) {
        return window(GlobalWindows.create()).trigger(new CountTrigger<>(size, slide));
    }

    public WindowedStream<T, GlobalWindow> countWindowAll(long size, long slide) {
        return windowAll(GlobalWindows.create()).trigger(new CountTrigger<>(size, slide));
    }

    public WindowedStream<T, GlobalWindow> timeWindow(long time, long slide) {
        return window(GlobalWindows.create()).trigger(new CountTrigger<>(time, slide));
    }

    public WindowedStream<T, GlobalWindow> timeWindowAll(long time, long slide) {
        return windowAll(GlobalWindows.create()).trigger(new CountTrigger<>(time, slide));
    }

    //输出
    public void print(String tag, PrintFunction<T> printFunction){
        // The stream returned by transform is dropped, so nothing can be chained after the print
        // operator from this call.
        transform(new PrintOperator<>(tag, printFunction));
    }
    public void print(String tag){
        transform(new PrintOperator<>(tag, null));
    }

    public void sink(SinkFunction<T> sinkFunction){
        transform(new SinkOperator<>(sinkFunction));
    }

    /**
     * Replaces the uid of the operator this stream holds, which for a stream returned by transform
     * is the last operator added. If that operator is still null, the call does nothing.
     */
    public void uid(String uid){
        if(this.operator != null){
            this.operator.setUid(uid);
        }
    }

    /**
     * The uid is set before linking, so a later uid call on the returned stream replaces it. When
     * this stream has no operator yet, op becomes this stream's operator instead of being linked.
     * In both cases the returned stream holds op, so further calls append after op.
     */
    protected <OUT> DataStream<OUT> transform(Operator op){
        op.setUid(op.getClass().getSimpleName() + "-" + (depth *100 + index));
        if(this.operator == null){
            this.operator = op;
        } else {
            this.operator.transform(op);
        }
        return new DataStream<>(chained, op, depth + 1);
    }

}
