/*
 * Runs the event-processing runtime: jobs are registered together with their options, then placed
 * into named job clusters that are created lazily, when an event is handled or a job is run. init
 * registers the built-in jobs and hooks app routing, RPC, foreground/background switches and
 * behavior tracking. handleEvent compares the job registry with the jobs the clusters are running,
 * creates or removes cluster entries to match, and then enqueues the event to every cluster. The
 * job registry, the cluster map and the state-backend cache are shared by these paths and held in
 * concurrent maps. Config-defined jobs are loaded once, at the end of the first handled event, so
 * that first event never reaches them.
 */
package com.alipay.mobile.uepbiz.framework;

import android.app.Application;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.aixfeature.AIXJob;
import com.alipay.mobile.appvisit.AppVisitJob;
import com.alipay.mobile.aspect.FrameworkPointCutManager;
import com.alipay.mobile.behaviorcenter.BehaviorCenter;
import com.alipay.mobile.common.fgbg.FgBgMonitor;
import com.alipay.mobile.common.logging.api.LoggerFactory;
import com.alipay.mobile.common.logging.api.antevent.AntEvent;
import com.alipay.mobile.common.rpc.ext.RpcCommonInterceptorManager;
import com.alipay.mobile.datacenter.UEPDataCenterImpl;
import com.alipay.mobile.framework.MpaasClassInfo;
import com.alipay.mobile.monitor.track.spm.SpmTrackIntegrator;
import com.alipay.mobile.monitor.track.spm.TorchGPathManager;
import com.alipay.mobile.torch.TorchGPathProvider;
import com.alipay.mobile.torch.TorchJob;
import com.alipay.mobile.uep.UEP;
import com.alipay.mobile.uep.dataset.ConfigEntity;
import com.alipay.mobile.uep.dataset.DataCenter;
import com.alipay.mobile.uep.dataset.DataCenterConfig;
import com.alipay.mobile.uep.dataset.DataSetJob;
import com.alipay.mobile.uep.dataset.parser.AggregateFunctionParser;
import com.alipay.mobile.uep.dataset.parser.FilterFunctionParser;
import com.alipay.mobile.uep.dataset.parser.GroupFunctionParser;
import com.alipay.mobile.uep.dataset.parser.MapFunctionParser;
import com.alipay.mobile.uep.dataset.state.DataSQLiteBackend;
import com.alipay.mobile.uep.edgefeature.EdgeJob;
import com.alipay.mobile.uep.event.UEPEvent;
import com.alipay.mobile.uep.event.UEPFgBgEvent;
import com.alipay.mobile.uep.framework.UEPEnvironment;
import com.alipay.mobile.uep.framework.function.Function;
import com.alipay.mobile.uep.framework.job.Job;
import com.alipay.mobile.uep.framework.job.JobOptions;
import com.alipay.mobile.uep.framework.state.StateBackend;
import com.alipay.mobile.uep.framework.time.TimeCharacteristic;
import com.alipay.mobile.uep.framework.time.TimeService;
import com.alipay.mobile.uep.framework.time.Watermark;
import com.alipay.mobile.uep.framework.tuple.Tuple2;
import com.alipay.mobile.uep.utils.UEPUtils;
import com.alipay.mobile.uepbiz.UEPEventHub;
import com.alipay.mobile.uepbiz.advice.AppRouteAdvice;
import com.alipay.mobile.uepbiz.advice.FgBgListener;
import com.alipay.mobile.uepbiz.advice.LocationReceiver;
import com.alipay.mobile.uepbiz.advice.MiniPayReceiver;
import com.alipay.mobile.uepbiz.advice.SpmTrackerCallback;
import com.alipay.mobile.uepbiz.advice.UEPRpcInterceptor;
import com.alipay.mobile.uepbiz.backend.MemoryStateBackend;
import com.alipay.mobile.uepbiz.backend.TSDBStateBackend;
import com.alipay.mobile.uepconfig.pojo.JobClusterConfig;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

@MpaasClassInfo(ExportJarName = "unknown", Level = "base-component", Product = ":android-phone-wallet-uep")
public class EnvironmentImpl implements UEPEnvironment {

    private static final boolean receiversEnabled = Boolean.parseBoolean(Boolean.FALSE.toString());
    /**
     * Static, so the data-center stats event is sent at most once per process: on the first
     * background switch that happens while logging is enabled.
     */
    private static boolean statsReported = false;
    /**
     * Registry of jobs and the options they were registered with. handleEvent treats it as the
     * source of truth when adding and removing jobs in clusters.
     */
    private Map<Job, JobOptions> jobs = new ConcurrentHashMap<Job, JobOptions>();
    /**
     * Clusters keyed by the cluster definition name from JobClusterConfig; several jobs can share
     * one cluster.
     */
    private Map<String, JobCluster> jobClusters = new ConcurrentHashMap<String, JobCluster>();
    /**
     * Cache of state backends, one per job name and options pair, so repeated lookups for the same
     * job return the same backend.
     */
    private Map<Tuple2<String, JobOptions>, StateBackend> stateBackends = new ConcurrentHashMap<Tuple2<String, JobOptions>, StateBackend>();
    private UEPEventHub eventHub = new UEPEventHub();
    private FgBgMonitor fgBgMonitor;
    /**
     * Set from the data-center config in loadConfigJobs and false until then. It enables stats
     * reporting and per-cluster stats.
     */
    private boolean logEnabled = false;
    /**
     * Guards the one-time config load that handleEvent triggers.
     */
    private boolean configLoaded = false;
    /**
     * When true, every Watermark event makes all clusters snapshot their jobs.
     */
    private boolean syncCacheEnabled = false;
    private TimeServiceImpl timeService = new TimeServiceImpl();

    /**
     * Turns one JSON config string into a ConfigEntity with its function chain built. Returns null
     * on any rejection so the caller can skip the entry.
     */
    ConfigEntity initJob(String context) {
        try {
            ConfigEntity config = JSON.parseObject(context, ConfigEntity.class);
            // Only version "1.0.0" is accepted; a different version or JSON that parses to null
            // gives null.
            if (config == null || !"1.0.0".equals(config.version)) {
                return null;
            }

            JSONArray opArray = config.opArrary;
            if (opArray == null) {
                LoggerFactory.getTraceLogger().warn("UEPEnvironment", "parse config oparray is null");
                return null;
            }
            List<Function> functions = new ArrayList<Function>();
            List<Function> aggregateFunctions = null;
            // Each op entry must be a JSON object. Anything else throws ClassCastException, which
            // is caught below and reported. Ops with an unknown name are skipped silently.
            for (Object op : opArray) {
                JSONObject jsonObject = (JSONObject) op;
                if ("map".equals(jsonObject.get("op"))) {
                    functions.add(new MapFunctionParser().parse(jsonObject));
                } else if ("aggregate".equals(jsonObject.get("op"))) {
                    // Replaces rather than appends, so with two aggregate ops only the last one is
                    // kept; it is built with config.group.
                    aggregateFunctions = new AggregateFunctionParser().parse(jsonObject,config.group);
                } else if ("keyby".equals(jsonObject.getString("op"))) {
                    functions.add(new GroupFunctionParser().parse(jsonObject));
                } else if ("filter".equals(jsonObject.getString("op"))) {
                    functions.add(new FilterFunctionParser().parse(jsonObject));
                }
            }
            config.functions = functions;
            config.aggregateFunctions = aggregateFunctions;
            return config;
        } catch (Throwable e) {
            UEPUtils.mtBizReport("parse_config_fail", e);
            return null;
        }
    }

    /**
     * Reads the data-center config and registers one SQLite-backed DataSetJob per config string.
     */
    private void loadConfigJobs() {
        try {
            DataCenterConfig centerConfig = new DataCenterConfig();
            DataCenterConfig.Config config = centerConfig.queryDataCenterConfig();
            // When the config is missing or switched off, both flags keep their defaults and no
            // config job is added.
            if (config != null && config.switchFlag) {
                syncCacheEnabled = config.syncCache;
                logEnabled = config.logSwitch;
                List<String> dataCenterConfig = config.configContents;
                if (dataCenterConfig != null && dataCenterConfig.size() != 0) {
                    for (String content : dataCenterConfig) {
                        // Each entry has its own try, so one bad config string does not stop the
                        // entries after it.
                        try {
                            ConfigEntity instance = initJob(content);
                            if (instance != null) {
                                // The config's lifecycle and unit become the state max age and its
                                // unit; the backend is always SQLite.
                                JobOptions jobOptions = JobOptions.newJobOptions()
                                    .stateMaxAge(instance.lifecycle).unit(instance.unit).jobName(instance.name).version("1.0.0").backendType(JobOptions.BackendType.BackendTypeSQLITEDB).build();
                                DataSetJob aixFeatureJob = new DataSetJob(jobOptions, instance.functions, instance.aggregateFunctions);
                                aixFeatureJob.setEvents(instance.events);
                                // Registration only adds the job to the registry; it joins a
                                // cluster at the next handleEvent or runJob.
                                registerJob(aixFeatureJob, jobOptions);
                            }
                        } catch (Throwable e) {
                            UEPUtils.mtBizReport("init_unique_config_job_fail", e);
                        }
                    }
                }
            }
        } catch (Throwable e) {
            UEPUtils.mtBizReport("init_config_job_fail", e);
        }
    }

    /**
     * Registers the built-in jobs first, then installs the event sources; each source is wrapped
     * in its own try so one failure does not stop the rest. The logError calls act as timestamped
     * progress markers.
     */
    @Override
    public void init(Application mApp) {
        // 内置 job 直接注册
        logError("UEPEnvironment", "[init] beg @" + System.currentTimeMillis());
        // 注册 BehaviorCenter, 并使用内存状态存储, eventTime定时watermark策略
        registerJob(new BehaviorCenter(),
                JobOptions.newJobOptions().backendType(JobOptions.BackendType.BackendTypeMemory)
                        .timeCharacteristic(TimeCharacteristic.EventTime)
                        .autoWatermarkInterval(TimeUnit.SECONDS.toMillis(2)).version("1.0.0").build());
        logError("UEPEnvironment", "[init] X00 @" + System.currentTimeMillis());

        // Default options apart from the version; createJobCluster may still override them from
        // JobClusterConfig.
        registerJob(new TorchJob(), JobOptions.newJobOptions().version("1.0.0").build());
        logError("UEPEnvironment", "[init] X11 @" + System.currentTimeMillis());

        registerJob(new AIXJob(), JobOptions.newJobOptions().version("1.0.0").build());
        logError("UEPEnvironment", "[init] X22 @" + System.currentTimeMillis());

        registerJob(new EdgeJob(), JobOptions.newJobOptions().version("1.0.0").build());
        logError("UEPEnvironment", "[init] X33 @" + System.currentTimeMillis());

        // Integer.MAX_VALUE capacity leaves the state size effectively unbounded; entries are
        // limited only by the 30 max age.
        registerJob(new AppVisitJob(),
                JobOptions.newJobOptions().backendType(JobOptions.BackendType.BackendTypeTSDB).stateMaxAge(30)
                        .stateCapacity(Integer.MAX_VALUE).version("1.0.0").build());
        logError("UEPEnvironment", "[init] X44 @" + System.currentTimeMillis());

        // 监听应用路由
        FrameworkPointCutManager.getInstance().registerPointCutAdvice(new String[] {
                "void com.alipay.mobile.core.impl.MicroApplicationContextImpl.startApp(String, String, Bundle)",
                "void com.alipay.mobile.core.impl.MicroApplicationContextImpl.doStartApp(String, String, Bundle)"},
                new AppRouteAdvice());
        logError("UEPEnvironment", "[init] X55 @" + System.currentTimeMillis());

        // 注册 RPC 拦截器
        try {
        	// The contains check keeps a second call to init from adding a second interceptor.
        	if(!RpcCommonInterceptorManager.getInstance().contains(UEPRpcInterceptor.class)) {
        		RpcCommonInterceptorManager.getInstance().addInterceptor(new UEPRpcInterceptor());
        	}
        } catch(Throwable t) {
            // Logs the exception and then every stack frame on its own line before reporting it.
            logError("UEPEnvironment", "[init] X55.exception @" + t);
            StackTraceElement[] elements = t.getStackTrace();
            for (StackTraceElement element : elements) {
                logError("UEPEnvironment", "[init] X55.exception @   " + element);
            }
            UEPUtils.mtBizReport("rpc_intercept_fail", t);
        }
        logError("UEPEnvironment", "[init] X66 @" + System.currentTimeMillis());

        // 监听应用前后台
        try {
            // The monitor is kept in every process so isBackgroundRunning can answer, but the
            // listener is registered only in the main process.
            fgBgMonitor = FgBgMonitor.getInstance(mApp);
            if (LoggerFactory.getProcessInfo().isMainProcess() && fgBgMonitor != null) {
                FgBgMonitor.getInstance(mApp).registerFgBgListener(new FgBgListener(fgBgMonitor));
            }
        } catch (Throwable e) {
            UEPUtils.mtBizReport("fgbg_init_fail", e);
        }
        logError("UEPEnvironment", "[init] X77 @" + System.currentTimeMillis());

        // 监听支付交易信息
        if (receiversEnabled) {
            try {
                logError("UEPEnvironment", "[init] X77.000 @" + System.currentTimeMillis());
                IntentFilter intentFilter = new IntentFilter();
                logError("UEPEnvironment", "[init] X77.111 @" + System.currentTimeMillis());
                intentFilter.addAction("KRecvMiniPayViewNotification");
                logError("UEPEnvironment", "[init] X77.222 @" + System.currentTimeMillis());
                MiniPayReceiver miniPayReceiver = new MiniPayReceiver();
                logError("UEPEnvironment", "[init] X77.333 @" + System.currentTimeMillis());
                LocalBroadcastManager.getInstance(mApp).registerReceiver(miniPayReceiver, intentFilter);
                logError("UEPEnvironment", "[init] X77.444 @" + System.currentTimeMillis());
            } catch (Throwable e) {
                logError("UEPEnvironment", "[init] X77.555 @" + System.currentTimeMillis());
                UEPUtils.mtBizReport("receiver_pay_fail", e);
            }
        }
        logError("UEPEnvironment", "[init] X88 @" + System.currentTimeMillis());

        // 监听 lbs 位置
        if (receiversEnabled) {
            try {
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction("lbs_get_new_location_action");
                LocalBroadcastManager.getInstance(mApp).registerReceiver(new LocationReceiver(), intentFilter);
            } catch (Throwable e) {
                UEPUtils.mtBizReport("receiver_lbs_fail", e);
            }
        }
        logError("UEPEnvironment", "[init] X99 @" + System.currentTimeMillis());

        // Hooks behavior tracking: an SPM listener and a provider of full-path info for Torch.
        try {
        	// 设置行为追踪监听器
            SpmTrackIntegrator.getInstance().setSpmTrackerListener(new SpmTrackerCallback());
            // 为行为追踪设置全链路信息
            TorchGPathManager.getInstance().setTorchGPathProvider(new TorchGPathProvider());
        } catch (Throwable e) {
            UEPUtils.mtBizReport("torch_init_fail", e);
        }
        logError("UEPEnvironment", "[init] end @" + System.currentTimeMillis());
    }

    @Override
    public void injectEvent(UEPEvent event) {
        // Only posts to the hub; reconciliation and delivery to clusters happen in handleEvent.
        eventHub.post(event);
    }

    @Override
    public void registerJob(Job job, JobOptions jobOptions) {
        // A null job is rejected, but outside the main process the call is a silent no-op, so jobs
        // there never get a cluster.
        if (job == null) {
            throw new IllegalArgumentException("job is null");
        }
        if (LoggerFactory.getProcessInfo().isMainProcess()) {
            jobs.put(job, jobOptions);
        }
    }

    @Override
    public void unregisterJob(Job job) {
        // Removes the job from the registry only. The next handleEvent finds it still running and
        // removes it from the clusters.
        jobs.remove(job);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends Job> T runJob(Class<T> jobClass) {
        // Finds the first registered job whose class equals jobClass exactly, so a subclass
        // instance does not match. Returns null when none is registered.
        Job target = null;
        for (Job job : jobs.keySet()) {
            if (job.getClass().equals(jobClass)) {
                target = job;
                break;
            }
        }
        if (target != null) {
            Set<Job> runningJobs = new HashSet<Job>();
            for (JobCluster jobCluster : jobClusters.values()) {
                jobCluster.collectRunningJobs(runningJobs);
            }
            if (!runningJobs.contains(target)) {
                // If JobClusterConfig blocks the job, createJobCluster removes it from the
                // registry, but the instance is still returned.
                createJobCluster(target, jobs.get(target));
            }
        }
        return (T) target;
    }

    public boolean isBackgroundRunning() {
        return fgBgMonitor != null && fgBgMonitor.isInBackground();
    }

    /**
     * Per-event entry point: notifies the data center, makes the clusters match the registry,
     * delivers the event, then runs the background, watermark and first-event side effects.
     */
    public void handleEvent(UEPEvent event) {
        try {
            // The data center is notified first and its failures are caught, so jobs still receive
            // the event.
            UEPDataCenterImpl dataCenterImpl = (UEPDataCenterImpl) UEP.getDataCenter();
            if (dataCenterImpl != null) {
                dataCenterImpl.notifyEvent(event);
            }
        } catch (Throwable t) {
            UEPUtils.mtBizReport("data_center_fail", t);
        }

        // 剔除已经存在的 job
        Set<Job> runningJobs = new HashSet<Job>();
        // Gathers every job currently running in any cluster.
        for (JobCluster jobCluster : jobClusters.values()) {
            jobCluster.collectRunningJobs(runningJobs);
        }
        for (Job job : jobs.keySet()) {
            // 创建不存在的jobCluster.
            if (!runningJobs.remove(job)) {
                createJobCluster(job, jobs.get(job));
            }
        }

        // 销毁影子 job 及 job cluster
        runningJobs.removeAll(jobs.keySet());
        // Each leftover job is removed from every cluster, because the set does not record which
        // cluster held it.
        for (Job job : runningJobs) {
            for (JobCluster jobCluster : jobClusters.values()) {
                jobCluster.removeJob(job);
            }
        }

        // 发送 Event 给相关 Job 处理
        for (JobCluster jobCluster : jobClusters.values()) {
            // Every cluster receives every event; nothing here filters by job.
            jobCluster.enqueueEvent(event);
        }

        // On a switch to background all clusters snapshot their jobs, which persists state while
        // the app may be stopped.
        if (event instanceof UEPFgBgEvent
                && ((UEPFgBgEvent) event).getFgBgType() == UEPFgBgEvent.FgBgType.FgBgTypeBackground) {
            //切到后台时刷新各 job cluster
            for (JobCluster jobCluster : jobClusters.values()) {
                jobCluster.snapshotAllJobs();
            }
            // Needs logging on and a process-wide first time; otherwise no stats are sent.
            if (logEnabled && !statsReported) {
                reportDataCenterStats();
                statsReported = true;
            }
        }

        // With sync cache on, snapshots also follow every watermark, not just background switches.
        if (syncCacheEnabled && event instanceof Watermark) {
            for (JobCluster jobCluster : jobClusters.values()) {
                jobCluster.snapshotAllJobs();
            }
        }
        // Runs after the event is delivered, so config jobs registered here only take part from
        // the next event.
        if (!configLoaded){//第一次触发事件时候,检查是否需要更新配置
            loadConfigJobs();
            configLoaded = true;
        }
    }

    /**
     * Sends the whole data-center content as one AntEvent, but only when it holds at least one
     * key. Failures are reported, not thrown.
     */
    private static void reportDataCenterStats() {
        try {
            if (DataCenter.getInstance().getAllDatas() != null
                    && DataCenter.getInstance().getAllDatas().keySet().size() != 0) {
                AntEvent.Builder builder = new AntEvent.Builder();
                builder.setEventID("1010600");
                builder.setBizType("uepstat");
                builder.setLoggerLevel(2);
                builder.addExtParam("content", DataCenter.getInstance().getAllDatas().toString());
                builder.build().send();
            }
        } catch (Throwable t) {
            UEPUtils.mtBizReport("write_log_error", t);
        }
    }

    /**
     * Synchronized because both handleEvent and runJob call it, and each get-then-put on the
     * cluster map must not create two clusters with the same name.
     */
    public synchronized void createJobCluster(Job job, JobOptions jobOptions) {

        JobClusterConfig jobClusterConfig = UEP.getConfig().get(JobClusterConfig.class);
        // A blocked job is also dropped from the registry, so later events do not retry it.
        if (!jobClusterConfig.isAllowJob(job)) {
            LoggerFactory.getTraceLogger().warn("UEPEnvironment", "block job:" + job.getClass().getName());
            jobs.remove(job);

        } else {

            JobClusterConfig.JobClusterDef jobClusterDef = jobClusterConfig.getJobClusterDef(job);
            JobCluster jobCluster = jobClusters.get(jobClusterDef.name);
            // A stopped cluster is replaced under the same name, which also drops the old entry
            // from the map.
            if (jobCluster == null || jobCluster.isStopped()) {
                LoggerFactory.getTraceLogger().info("UEPEnvironment", "create cluster:" + jobClusterDef);

                // The index is the map size before insertion. Example: with clusters a and b
                // present, a new one gets 2. When a stopped cluster is replaced, its old entry is
                // still counted.
                jobCluster = new JobCluster(jobClusterDef.name, jobClusters.size(),
                        jobClusterDef.capacity, jobClusterDef.ttl);
                // Copied once at creation, so a later change to logEnabled does not reach existing
                // clusters.
                jobCluster.statsEnabled = logEnabled;

                jobClusters.put(jobClusterDef.name, jobCluster);
                jobCluster.start();
            }

            JobClusterConfig.JobOptionsDef jobOptionsDef = jobClusterConfig.getJobOptionsDef(job);
            // Config overrides are layered on the passed options. Only non-null or positive fields
            // override, so a 0 in config keeps the code's value.
            if (jobOptionsDef != null) {
                JobOptions.Builder builder = JobOptions.newJobOptions(jobOptions);
                if (jobOptionsDef.stateBackend != null) {
                    builder.backendType(JobOptions.BackendType.from(jobOptionsDef.stateBackend));
                }

                if (jobOptionsDef.stateCapacity > 0) {
                    builder.stateCapacity(jobOptionsDef.stateCapacity);
                }
                if (jobOptionsDef.stateMaxAge > 0) {
                    builder.stateMaxAge(jobOptionsDef.stateMaxAge);
                }
                if (jobOptionsDef.timeCharacteristic != null) {
                    builder.timeCharacteristic(TimeCharacteristic.from(jobOptionsDef.timeCharacteristic));
                }
                if (jobOptionsDef.eventFilters != null) {
                    builder.addEvents(jobOptionsDef.eventFilters);
                }
                if (jobOptionsDef.autoWatermarkInterval > 0) {
                    builder.autoWatermarkInterval(jobOptionsDef.autoWatermarkInterval);
                }

                jobOptions = builder.build();
                LoggerFactory.getTraceLogger().debug("UEPEnvironment", "config jobOptions: " + jobOptions);
            }

            // The cluster gets the merged options, while the registry still holds the originals
            // passed to registerJob.
            jobCluster.addJob(job, jobOptions);
        }

    }

    /**
     * Removes the cluster by name and interrupts it. With logging on, it then sends that cluster's
     * maximum and total processing time as a JSON string.
     */
    public void destroyJobCluster(String jobClusterName) {
        LoggerFactory.getTraceLogger().info("UEPEnvironment", "destroy cluster:" + jobClusterName);
        JobCluster jobCluster = jobClusters.remove(jobClusterName);
        if (jobCluster != null) {
            jobCluster.interrupt();
        }
        try {
            if (logEnabled) {
                AntEvent.Builder builder = new AntEvent.Builder();
                builder.setEventID("1010600");
                builder.setBizType("uepstat");
                builder.setLoggerLevel(2);
                builder.addExtParam("content", "{\"" + jobClusterName + "\":{\"maxtime\":" + jobCluster.maxProcessingTime
                        + ",\"sumtime\":" + jobCluster.processingTimeTotal + "}}");
                builder.build().send();
            }
        } catch (Throwable e) {
            //ignore it.
        }
    }

    @Override
    public TimeService getTimeService() {
        return timeService;
    }

    /**
     * Replaces the hub that injectEvent posts to; events already posted to the old hub stay there.
     */
    public void setEventHub(UEPEventHub eventHub) {
        this.eventHub = eventHub;
    }

    @Override
    public StateBackend getStateBackend(String jobName,JobOptions jobOptions) {
        StateBackend sb = null;
        if ( jobOptions != null){
            switch (jobOptions.getBackendType()){
                case BackendTypeSQLITEDB:
                    sb = stateBackends.get(new Tuple2<String, JobOptions>(jobName,jobOptions));
                    if (sb == null){
                        sb = new DataSQLiteBackend(jobName,jobOptions);
                        stateBackends.put(new Tuple2<String, JobOptions>(jobName,jobOptions), sb);
                        LoggerFactory.getTraceLogger().debug("UEPEnvironment",
                                jobName + " create " + "SQLiteBackend" + ": " + jobOptions);

                    }
                    break;
                case BackendTypeMemory:
                    sb = stateBackends.get(new Tuple2<String, JobOptions>(jobName,jobOptions));
                    if (sb == null){
                        sb = new MemoryStateBackend(jobName,jobOptions);
                        stateBackends.put(new Tuple2<String, JobOptions>(jobName,jobOptions), sb);
                        LoggerFactory.getTraceLogger().debug("UEPEnvironment",
                                jobName + " create " + "MemoryBackend" + ": " + jobOptions);

                    }
                    break;
                case BackendTypeTSDB:
                    sb = stateBackends.get(new Tuple2<String, JobOptions>(jobName,jobOptions));
                    if (sb == null){
                        sb = new TSDBStateBackend(jobName,jobOptions);
                        stateBackends.put(new Tuple2<String, JobOptions>(jobName,jobOptions), sb);
                        LoggerFactory.getTraceLogger().debug("UEPEnvironment",
                                jobName + " create " + "TSDBBackend" + ": " + jobOptions);

                    }
            }
        }
        return sb;
    }

    /**
     * Every call logs at error level under a fixed tag, even for progress markers, so these lines
     * show up in error-level logs.
     */
    private static void logError(String func, String msg) {
        LoggerFactory.getTraceLogger().error("X331", "[" + func + "] " + msg);
    }

}
