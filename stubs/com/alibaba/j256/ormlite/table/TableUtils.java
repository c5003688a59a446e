// Stand-in for the host's repackaged ORMLite TableUtils (outside code no registry serves): hands on to the served ORMLite.
package com.alibaba.j256.ormlite.table;

import com.alibaba.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

public class TableUtils {

    public static <T> int createTable(ConnectionSource connectionSource, Class<T> dataClass) throws SQLException {
        return com.j256.ormlite.table.TableUtils.createTable(connectionSource.getSource(), dataClass);
    }
}
