// Stand-in for the host's repackaged ORMLite UpdateBuilder (outside code no registry serves): wraps a served ORMLite one.
package com.alibaba.j256.ormlite.stmt;

import java.sql.SQLException;

public class UpdateBuilder<T, ID> extends StatementBuilder<T, ID> {

    private final com.j256.ormlite.stmt.UpdateBuilder<T, ID> builder;

    public UpdateBuilder(com.j256.ormlite.stmt.UpdateBuilder<T, ID> builder) {
        super(builder);
        this.builder = builder;
    }

    public UpdateBuilder<T, ID> updateColumnValue(String columnName, Object value) throws SQLException {
        builder.updateColumnValue(columnName, value);
        return this;
    }

    public int update() throws SQLException {
        return builder.update();
    }
}
