/*
 * Opens one SQLite database file for job states as a process-wide singleton and hands out cached
 * ORMLite DAOs for it. getInstance builds the helper on first use and applies the database
 * password to it on every call before returning it. getDao then caches each DAO by class name, and
 * the StateData table is created when the database is first made.
 */
package com.alipay.mobile.uep.dataset.state;

import android.content.Context;

import com.alibaba.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.alibaba.j256.ormlite.dao.Dao;
import com.alibaba.j256.ormlite.support.ConnectionSource;
import com.alibaba.j256.ormlite.table.TableUtils;
import com.alibaba.sqlcrypto.sqlite.SQLiteDatabase;
import com.alipay.mobile.framework.MpaasClassInfo;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

/**
 * SQLite helper for persisted job states
 *
 */
@MpaasClassInfo(ExportJarName = "unknown", Level = "base-component", Product = ":android-phone-wallet-uep")
public class StateDBHelper extends OrmLiteSqliteOpenHelper {

    private static StateDBHelper instance;

    /**
     * Keyed by fully qualified class name and guarded by the lock on getDao.
     */
    private Map<String, Dao> daoCache = new HashMap<String, Dao>();

    private StateDBHelper(Context context) {
        super(context, "job_state.db", null, 1);
    }

    public static synchronized StateDBHelper getInstance(Context context){
        if (null == instance) {
            instance = new StateDBHelper(context);
        }
        instance.setPassword("StateDBHelper");
        return instance;
    }

    /**
     * DAOs are created once per class and kept in daoCache.
     */
    @Override
    public synchronized Dao getDao(Class clazz) throws SQLException {
        Dao dao = daoCache.get(clazz.getName());
        if (dao == null) {
            dao = super.getDao(clazz);
            daoCache.put(clazz.getName(), dao);
        }
        return dao;
    }

    @Override
    public void onCreate(SQLiteDatabase db, ConnectionSource cs) {
        try {
            // Failures are printed and not rethrown, so database creation itself still completes.
            TableUtils.createTable(cs, StateData.class);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, ConnectionSource cs, int oldVersion, int newVersion) {

    }
}
