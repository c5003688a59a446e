// Stand-in for the host's repackaged ORMLite Dao (outside code no registry serves): hands each call on to a served ORMLite Dao.
package com.alibaba.j256.ormlite.dao;

import com.alibaba.j256.ormlite.stmt.DeleteBuilder;
import com.alibaba.j256.ormlite.stmt.QueryBuilder;
import com.alibaba.j256.ormlite.stmt.UpdateBuilder;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;

public class Dao<T, ID> {

    private final com.j256.ormlite.dao.Dao<T, ID> dao;

    public Dao(com.j256.ormlite.dao.Dao<T, ID> dao) {
        this.dao = dao;
    }

    public List<T> queryForFieldValuesArgs(Map<String, Object> fieldValues) throws SQLException {
        return dao.queryForFieldValuesArgs(fieldValues);
    }

    public int create(T data) throws SQLException {
        return dao.create(data);
    }

    public QueryBuilder<T, ID> queryBuilder() {
        return new QueryBuilder<T, ID>(dao.queryBuilder());
    }

    public DeleteBuilder<T, ID> deleteBuilder() {
        return new DeleteBuilder<T, ID>(dao.deleteBuilder());
    }

    public UpdateBuilder<T, ID> updateBuilder() {
        return new UpdateBuilder<T, ID>(dao.updateBuilder());
    }
}
