/*
 * Runs a configured dataset computation over UEP events. source passes only events whose type
 * appears in the list set by setEvents. execute chains the configured functions onto the stream in
 * list order, keys the result by the job's unit and feeds it to each aggregate function. Every
 * aggregate output goes through DataCenterSink into the shared DataCenter, where getData reads it
 * back. setEvents has to run before events arrive, since with no list every event is dropped.
 */
package com.alipay.mobile.uep.dataset;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.framework.MpaasClassInfo;
import com.alipay.mobile.uep.dataset.functions.AggregateFunction;
import com.alipay.mobile.uep.dataset.functions.UnitKeySelector;
import com.alipay.mobile.uep.event.UEPEvent;
import com.alipay.mobile.uep.framework.function.FilterFunction;
import com.alipay.mobile.uep.framework.function.Function;
import com.alipay.mobile.uep.framework.function.KeySelector;
import com.alipay.mobile.uep.framework.function.MapFunction;
import com.alipay.mobile.uep.framework.function.ProcessFunction;
import com.alipay.mobile.uep.framework.function.SinkFunction;
import com.alipay.mobile.uep.framework.job.Job;
import com.alipay.mobile.uep.framework.job.JobContext;
import com.alipay.mobile.uep.framework.job.JobOptions;
import com.alipay.mobile.uep.framework.stream.DataStream;
import com.alipay.mobile.uep.framework.stream.KeyedStream;
import com.alipay.mobile.uep.framework.tuple.Tuple3;
import com.alipay.mobile.uep.sink.Sinkable;

import java.util.List;

@MpaasClassInfo(ExportJarName = "unknown", Level = "base-component", Product = ":android-phone-wallet-uep")
public class DataSetJob extends Job<UEPEvent> {

    /**
     * Only filter, map, key selector and process functions are applied; any other Function type is
     * skipped without notice.
     */
    private List<Function> functions;
    private List<Function> aggregateFunctions;
    private String[] events;
    private JobOptions jobOptions;
    private JobContext jobContext;

    public DataSetJob(JobOptions jobOptions, List<Function> functions, List<Function> aggregateFunctions) {
        this.functions = functions;
        this.aggregateFunctions = aggregateFunctions;
        this.jobOptions = jobOptions;
    }

    public void setEvents(String[] events) {
        this.events = events;
    }

    @Override
    public void onCreate(JobContext context) {
        super.onCreate(context);
        jobContext = context;
    }

    @Override
    public UEPEvent source(UEPEvent event) {
        if (events == null || events.length == 0) {
            return null;
        }
        for (String evt : events) {
            // Exact, case-sensitive type match; the first match passes the event through
            // unchanged.
            if(event.getType().equals(evt)) {
                return event;
            }
        }
        return null;
    }

    @Override
    public void execute(DataStream stream) {
        for (Function func : functions) {
            if (func instanceof FilterFunction) {
                // Each step replaces the stream, so a function sees the output of the one before
                // it.
                stream = stream.filter((FilterFunction)func);
            } else if (func instanceof MapFunction) {
                stream = stream.map((MapFunction)func);
            } else if (func instanceof KeySelector) {
                stream = stream.keyBy((KeySelector)func);
            } else if (func instanceof ProcessFunction) {
                stream = stream.process((ProcessFunction) func);
            }
        }
        // The final unit keying always runs, and the KeyedStream cast below relies on keyBy
        // returning one. Each aggregate entry must be an AggregateFunction or its cast fails.
        stream = stream.keyBy(new UnitKeySelector(jobOptions.getUnit()));
        // Each aggregate function gets its own process-and-sink branch from the same keyed stream.
        for (Function func : aggregateFunctions) {
            ((KeyedStream)stream).process((AggregateFunction) func)
                .sink(new DataCenterSink());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * 输出和解析结果到DataCenter
     */
    @MpaasClassInfo(ExportJarName = "unknown", Level = "base-component", Product = ":android-phone-wallet-uep")
    static class DataCenterSink implements SinkFunction {

        @Override
        public Sinkable sink(Object obj) {
            // Expects a Tuple3 of unit in f1 (Integer), jobId in f2 (String) and result in f3
            // (JSONObject). Returns null, so nothing is passed on.
            Tuple3 rst = (Tuple3) obj;
            DataCenter.getInstance().insertData((String) rst.f2, (Integer) rst.f1, (JSONObject) rst.f3);
            return null;
        }
    }
}
