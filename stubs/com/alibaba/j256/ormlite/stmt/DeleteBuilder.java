// Stand-in for the host's repackaged ORMLite DeleteBuilder (outside code no registry serves): wraps a served ORMLite one.
package com.alibaba.j256.ormlite.stmt;

import java.sql.SQLException;

public class DeleteBuilder<T, ID> extends StatementBuilder<T, ID> {

    private final com.j256.ormlite.stmt.DeleteBuilder<T, ID> builder;

    public DeleteBuilder(com.j256.ormlite.stmt.DeleteBuilder<T, ID> builder) {
        super(builder);
        this.builder = builder;
    }

    public int delete() throws SQLException {
        return builder.delete();
    }
}
