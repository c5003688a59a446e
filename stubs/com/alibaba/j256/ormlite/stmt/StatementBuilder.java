// Stand-in for the host's repackaged ORMLite StatementBuilder (outside code no registry serves): wraps a served ORMLite builder.
package com.alibaba.j256.ormlite.stmt;

public abstract class StatementBuilder<T, ID> {

    private final com.j256.ormlite.stmt.StatementBuilder<T, ID> builder;

    StatementBuilder(com.j256.ormlite.stmt.StatementBuilder<T, ID> builder) {
        this.builder = builder;
    }

    /** Starts a new WHERE clause of this statement, as the served builder does. */
    public Where<T, ID> where() {
        return new Where<T, ID>(builder.where());
    }
}
