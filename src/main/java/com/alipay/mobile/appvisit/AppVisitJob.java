/*
 * Counts app launches from the event stream into a dataset of AppVisitRecord entries and answers
 * ranking queries over recent local days. execute wires the stream: in debuggable builds a
 * page-destroy event triggers data center queries, while the main branch keeps only app-route and
 * page-appear events and passes them to a function whose value state remembers the app whose route
 * has not yet been matched by a page. A record with b set to 1 is added when that app's page
 * appears, or when a route to another app arrives first. getAppsStartInDays reads the records from
 * a local-midnight window, optionally narrows them to given app ids, sorts them by b descending
 * and keeps the first limit entries.
 */
package com.alipay.mobile.appvisit;

import com.alibaba.fastjson.JSON;
import com.alipay.mobile.common.logging.api.LoggerFactory;
import com.alipay.mobile.framework.MpaasClassInfo;
import com.alipay.mobile.uep.UEP;
import com.alipay.mobile.uep.UEPDataCenter;
import com.alipay.mobile.uep.config.UEPConfig;
import com.alipay.mobile.uep.event.UEPAppRouteEvent;
import com.alipay.mobile.uep.event.UEPEvent;
import com.alipay.mobile.uep.event.UEPPageEvent;
import com.alipay.mobile.uep.framework.dataset.DataSetJob;
import com.alipay.mobile.uep.framework.function.FilterFunction;
import com.alipay.mobile.uep.framework.function.ProcessFunction;
import com.alipay.mobile.uep.framework.function.RichFunction;
import com.alipay.mobile.uep.framework.job.JobContext;
import com.alipay.mobile.uep.framework.operator.Collector;
import com.alipay.mobile.uep.framework.state.ValueState;
import com.alipay.mobile.uep.framework.stream.DataStream;
import com.alipay.mobile.uep.node.UEPNode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

@MpaasClassInfo(ExportJarName="unknown", Level="base-component", Product=":android-phone-wallet-uep")
public class AppVisitJob extends DataSetJob<UEPEvent> {
    @Override
    public void onCreate(JobContext context) {
        super.onCreate(context);
    }

    @Override
    public UEPEvent source(UEPEvent event) {
        return event;
    }

    @Override
    public void execute(DataStream<UEPEvent> in) {
        // Debug-only branch; the values returned by both data center calls below are discarded.
        if (UEP.isDebuggable()) {
            in.process(new ProcessFunction<UEPEvent, UEPEvent>() {
                @Override
                public void processElement(UEPEvent in, Collector<UEPEvent> out) {
                    dumpPathOnPageDestroy(in);
                }

                private void dumpPathOnPageDestroy(UEPEvent in) {
                    if ((in instanceof UEPPageEvent) && ((UEPPageEvent) in).getPageState() == UEPPageEvent.PageState.PageStateDestroy) {
                        // Queries the last 3 local days with a limit of 100; the result is not
                        // kept.
                        UEP.getDataCenter().getAppsStartInDays(3, 100);
                        UEP.getDataCenter().getPathString(new UEPDataCenter.UEPOutputFilter() {
                            @Override
                            public boolean needOutput(UEPNode node, UEPNode.UEPNodeType type) {
                                // App, page and click nodes are always output, RPC nodes only when
                                // belongLastPage() is true, and every other node type is dropped.
                                switch (type) {
                                    case NODE_TYPE_APP:
                                    case NODE_TYPE_PAGE:
                                    case NODE_TYPE_CLICK:
                                        return true;
                                    case NODE_TYPE_RPC:
                                        return node.belongLastPage();
                                    default:
                                        return false;
                                }
                            }
                        });
                    }
                }
            });
        }
        // Only route events and page-appear events reach the state handling below; other page
        // states such as destroy are discarded here.
        in.filter(new FilterFunction<UEPEvent>() {
            @Override
            public boolean filter(UEPEvent data) {
                return isRouteOrAppear(data);
            }

            private boolean isRouteOrAppear(UEPEvent data) {
                if ((data instanceof UEPAppRouteEvent) || ((data instanceof UEPPageEvent) && ((UEPPageEvent) data).getPageState() == UEPPageEvent.PageState.PageStateAppear)) {
                    return true;
                }
                return false;
            }
        }).process(new ProcessFunction<UEPEvent, UEPEvent>() {
            // App id of a route not yet matched by a page appear; null means nothing is pending.
            private ValueState<String> startingAppState;

            @Override
            public void open(RichFunction.Context execContext) {
                initState((ProcessFunction.Context) execContext);
            }

            @Override
            public void processElement(UEPEvent in, Collector<UEPEvent> out) {
                handleEvent(in);
            }

            private void initState(ProcessFunction.Context context) {
                // Runs the base RichFunction open before registering the "startingApp" state with
                // a null default.
                super.open(context);
                this.startingAppState = context.getValueState("startingApp", String.class, null);
            }

            private void handleEvent(UEPEvent in) {
                if (in instanceof UEPAppRouteEvent) {
                    String curAppId = ((UEPAppRouteEvent) in).getAppId();
                    String startedAppId = this.startingAppState.value();
                    // Configured list of app ids that are never counted, read from config on each
                    // route event.
                    AppVisitInvalidAppIds invalidAppIds = UEP.getConfig().get(AppVisitInvalidAppIds.class);
                    // Null or listed app ids leave the pending state unchanged, so they neither
                    // record nor replace the pending app.
                    if (curAppId != null && !invalidAppIds.contains(curAppId)) {
                        // A route to a different app while one is still pending means the earlier
                        // app showed no page; it is still counted once. A repeated route to the
                        // same pending app records nothing.
                        if (startedAppId != null && !curAppId.equals(startedAppId)) {
                            AppVisitRecord visitRecord = new AppVisitRecord();
                            visitRecord.a = startedAppId;
                            visitRecord.b = 1;
                            AppVisitJob.this.getDataSet(AppVisitRecord.class).addDataRecord(in.getTimestamp(), visitRecord);
                            LoggerFactory.getTraceLogger().debug("AppVisitJob", "statedAppId:" + startedAppId + ", but no page appear!");
                        }
                        // Example: route A, then route B records A and leaves B pending; a page
                        // appear for B then records B and clears the state.
                        this.startingAppState.update(curAppId);
                    }
                } else if (in instanceof UEPPageEvent) {
                    String appId = ((UEPPageEvent) in).getAppId();
                    // Only a page of the pending app counts; pages of other apps and later pages
                    // of the same app are ignored once the state is cleared.
                    if (appId != null && appId.equals(this.startingAppState.value())) {
                        AppVisitRecord visitRecord = new AppVisitRecord();
                        visitRecord.a = appId;
                        visitRecord.b = 1;
                        AppVisitJob.this.getDataSet(AppVisitRecord.class).addDataRecord(in.getTimestamp(), visitRecord);
                        LoggerFactory.getTraceLogger().debug("AppVisitJob", "page appear, appId:" + appId);
                        // Clearing the state limits counting to one record per accepted route.
                        this.startingAppState.update(null);
                    }
                }
            }
        });
    }

    @MpaasClassInfo(ExportJarName="unknown", Level="base-component", Product=":android-phone-wallet-uep")
    @UEPConfig.Key("UEP_Statis_Invalid_AppIds")
    public static class AppVisitInvalidAppIds extends ArrayList<String> implements UEPConfig.Value {
    }

    // Start of the local day that lies (inDay - 1) days before the given time.
    public static long getStartTimeInDay(long now, int inDay) {
        // Example for inDay = 3 at 14:25 local: dropping the local time of day gives 00:00 today.
        // Subtracting 2 days then gives 00:00 two days ago.
        return (now - ((now + TimeZone.getDefault().getOffset(now)) % TimeUnit.DAYS.toMillis(1))) - (TimeUnit.DAYS.toMillis(inDay - 1));
    }

    /**
     * Returns app id to b for records from the start of the local day inDay - 1 days ago until
     * now, highest b first.
     */
    public Map<String, Number> getAppsStartInDays(int inDay, int limit, String... appIds) {
        // Non-positive windows become 1, meaning from local midnight today.
        if (inDay <= 0) {
            inDay = 1;
        }
        Map<String, Number> result = new LinkedHashMap<>();
        long endTime = System.currentTimeMillis();
        long startTime = getStartTimeInDay(endTime, inDay);
        List<AppVisitRecord> records = getDataSet(AppVisitRecord.class).queryDataRecord(startTime, endTime);
        // With null or empty appIds every record in the window is kept.
        if (appIds != null && appIds.length > 0) {
            List<String> appIdList = Arrays.asList(appIds);
            List<AppVisitRecord> tmpRecords = new ArrayList<>();
            for (AppVisitRecord record : records) {
                if (appIdList.contains(record.a)) {
                    tmpRecords.add(record);
                }
            }
            records = tmpRecords;
        }
        // Sorts by b descending; Collections.sort is stable, so ties keep the order returned by
        // the query.
        Collections.sort(records, new Comparator<AppVisitRecord>() {
            public int compare(AppVisitRecord lhs, AppVisitRecord rhs) {
                return rhs.b - lhs.b;
            }
        });
        // Math.min lets a limit above the list size return everything. A repeated app id
        // overwrites its earlier map value with the later, not larger, b, while the key keeps its
        // first insertion position.
        for (AppVisitRecord item : records.subList(0, Math.min(limit, records.size()))) {
            result.put(item.a, Integer.valueOf(item.b));
        }
        // The result map is logged as pretty-printed JSON.
        LoggerFactory.getTraceLogger().debug("AppVisitJob", "getAppsStartInDays,startTime=" + startTime + ",endTime=" + endTime + ",inDay=" + inDay + ",limit=" + limit + ",result=" + JSON.toJSONString(result, true));
        return result;
    }
}
