// Stand-in for the host's repackaged ORMLite QueryBuilder (outside code no registry serves): wraps a served ORMLite one.
package com.alibaba.j256.ormlite.stmt;

public class QueryBuilder<T, ID> extends StatementBuilder<T, ID> {

    public QueryBuilder(com.j256.ormlite.stmt.QueryBuilder<T, ID> builder) {
        super(builder);
    }
}
