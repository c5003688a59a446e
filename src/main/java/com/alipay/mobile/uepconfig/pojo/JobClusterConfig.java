/*
 * Maps UEP jobs to named clusters, per-job options and an allow list, all looked up by the job's
 * runtime class name. A fresh instance already carries two clusters, "aix" and "dataset", and an
 * eight-entry allow list, so callers get these defaults unless the fields are replaced. Jobs that
 * no cluster lists fall back to one shared default cluster.
 */
package com.alipay.mobile.uepconfig.pojo;

import com.alipay.mobile.framework.MpaasClassInfo;
import com.alipay.mobile.uep.config.UEPConfig;
import com.alipay.mobile.uep.framework.job.Job;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@UEPConfig.Key("uep_job_cluster")
@MpaasClassInfo(ExportJarName = "unknown", Level = "base-component", Product = ":android-phone-wallet-uep")
public class JobClusterConfig implements UEPConfig.Value {
    /**
     * Shared by every instance and returned directly by getJobClusterDef, so a change to it
     * affects all configs; it holds capacity 4096 and ttl 60.
     */
    private static JobClusterDef defaultCluster = new JobClusterDef();
    static {
        defaultCluster.capacity = 4096;
        defaultCluster.name = "default";
        defaultCluster.ttl = 60;
    }

    public List<JobClusterDef> clusters = new ArrayList();
    public Map<String, JobOptionsDef> jobOptions = new HashMap();
    public List<String> allowJobs = new ArrayList();

    /**
     * Scans clusters in list order and returns the first whose jobs contain the class name, so a
     * job listed in two clusters lands in the earlier one. For example, the AIX job resolves to
     * "aix" with capacity 2048. An unlisted job, or an empty cluster list, yields the default
     * cluster.
     */
    public JobClusterDef getJobClusterDef(Job job) {
        for (JobClusterDef cluster : clusters) {
            if (cluster.jobs.contains(job.getClass().getName())) {
                return cluster;
            }
        }
        return defaultCluster;
    }

    /**
     * Returns null when no options are configured for the job's class name.
     */
    public JobOptionsDef getJobOptionsDef(Job job) {
        return jobOptions.get(job.getClass().getName());
    }

    /**
     * Matches the exact class name, so a subclass of an allowed job is not allowed unless it is
     * listed itself.
     */
    public boolean isAllowJob(Job job) {
        return allowJobs.contains(job.getClass().getName());
    }

    @MpaasClassInfo(ExportJarName = "unknown", Level = "base-component", Product = ":android-phone-wallet-uep")
    public static class JobClusterDef {
        public List<String> jobs = new ArrayList();
        public String name;
        public long ttl;
        public int capacity;

        @Override
        public String toString() {
            return "{" + "name='" + name + '\'' + ", capacity=" + capacity + ", ttl=" + ttl + '}';
        }
    }

    @MpaasClassInfo(ExportJarName = "unknown", Level = "base-component", Product = ":android-phone-wallet-uep")
    public static class JobOptionsDef {
        public List<String> eventFilters;
        public String timeCharacteristic;
        public String stateBackend;
        public int stateCapacity;
        public int stateMaxAge;
        public long autoWatermarkInterval;
    }

    /**
     * The constructor runs after the field initializers, so allowJobs ends up as the fixed list
     * below rather than the empty list.
     */
    public JobClusterConfig() {
        // 添加AIX集群为默认值
        JobClusterDef aixCluster = new JobClusterDef();
        aixCluster.jobs = Arrays.asList("com.alipay.mobile.aixfeature.AIXJob",
                "com.alipay.mobileaix.feature.mdap.ueplog.UepLogJob");
        aixCluster.name = "aix";
        aixCluster.ttl = 30;
        aixCluster.capacity = 2048;
        clusters.add(aixCluster);

        // 添加DataSet集群为默认值
        JobClusterDef dataSetCluster = new JobClusterDef();
        dataSetCluster.jobs = Arrays.asList("com.alipay.mobile.uep.dataset.DataSetJob");
        dataSetCluster.name = "dataset";
        dataSetCluster.ttl = 30;
        dataSetCluster.capacity = 2048;
        clusters.add(dataSetCluster);

        // 默认允许运行的Job列表
        allowJobs = Arrays.asList(
                "com.alipay.mobile.aixfeature.AIXJob",
                "com.alipay.mobileaix.feature.mdap.ueplog.UepLogJob",
                "com.alipay.mobile.torch.TorchJob",
                "com.alipay.mobile.behaviorcenter.BehaviorCenter",
                "com.alipay.mobile.uep.edgefeature.EdgeJob",
                "com.alipay.mobile.appvisit.AppVisitJob",
                "com.alipay.stamper.biz.log.StamperJob",
                "com.alipay.mobile.uep.dataset.DataSetJob");
    }
}
