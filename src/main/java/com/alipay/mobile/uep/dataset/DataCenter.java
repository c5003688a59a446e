/*
 * Process-wide store of dataset job results keyed by "jobId_unit". The dataset job's sink fills it
 * through insertData, and getData reads it back, answering only in the main process and returning
 * the stored object's "result" entry.
 */
package com.alipay.mobile.uep.dataset;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.common.logging.api.LoggerFactory;
import com.alipay.mobile.framework.MpaasClassInfo;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

@MpaasClassInfo(ExportJarName = "unknown", Level = "base-component", Product = ":android-phone-wallet-uep")
public class DataCenter {

    private static DataCenter instance;

    private Map<String, JSONObject> dataMap = new ConcurrentHashMap<>();

    public static synchronized DataCenter getInstance(){
        if (instance == null ) {
            instance = new DataCenter();
        }
        return instance;
    }

    public void insertData(String jobId, int unit, JSONObject result) {
        // jobId "j1" with unit 3 is stored under "j1_3"; a later insert for the same pair replaces
        // it.
        dataMap.put(jobId+"_"+unit, result);
    }

    public Object getData(String jobId, int unit) {
        // Returns null outside the main process even when data was inserted there.
        if (!LoggerFactory.getProcessInfo().isMainProcess()) {
            LoggerFactory.getTraceLogger().warn("UEPDataCenter", "get data not in " + LoggerFactory.getProcessInfo().getProcessAlias());
            return null;
        }
        JSONObject data = dataMap.get(jobId+"_"+unit);
        if (data == null) {
            LoggerFactory.getTraceLogger().warn("UEPDataCenter", "result is empty  " + (jobId + "_" + unit));
            return null;
        }
        return data.get("result");
    }

    public Map<String, JSONObject> getAllDatas() {
        // Returns the live map, not a copy.
        return dataMap;
    }

}
