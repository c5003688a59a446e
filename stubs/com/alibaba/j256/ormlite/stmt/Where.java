// Stand-in for the host's repackaged ORMLite Where (outside code no registry serves): hands each clause on to a served ORMLite Where.
package com.alibaba.j256.ormlite.stmt;

import java.sql.SQLException;
import java.util.List;

public class Where<T, ID> {

    private final com.j256.ormlite.stmt.Where<T, ID> where;

    Where(com.j256.ormlite.stmt.Where<T, ID> where) {
        this.where = where;
    }

    public Where<T, ID> eq(String columnName, Object value) throws SQLException {
        where.eq(columnName, value);
        return this;
    }

    public Where<T, ID> and() {
        where.and();
        return this;
    }

    public Where<T, ID> le(String columnName, Object value) throws SQLException {
        where.le(columnName, value);
        return this;
    }

    public Where<T, ID> gt(String columnName, Object value) throws SQLException {
        where.gt(columnName, value);
        return this;
    }

    /** Runs the query this clause belongs to; only a WHERE of a query builder can. */
    public List<T> query() throws SQLException {
        return where.query();
    }
}
