package com.alipay.mobile.uep.dataset.state;

import com.alipay.mobile.framework.MpaasClassInfo;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One persisted aggregate state: the job, operator uid, state name, namespace hash and time slice
 * it belongs to, and its JSON content.
 */
@MpaasClassInfo(ExportJarName = "unknown", Level = "base-component", Product = ":android-phone-wallet-uep")
@DatabaseTable(tableName = "state_data")
public class StateData {

    @DatabaseField(generatedId = true)
    public Integer id;
    @DatabaseField(columnName = "jobname", index = true)
    public String jobName;
    @DatabaseField(columnName = "uid")
    public String uid;
    @DatabaseField(columnName = "name")
    public String name;
    @DatabaseField(columnName = "namespace")
    public int nameSpace;
    @DatabaseField(columnName = "timestamp")
    public long timestamp;
    @DatabaseField(columnName = "content")
    public String content;

    public StateData() {
    }
}
