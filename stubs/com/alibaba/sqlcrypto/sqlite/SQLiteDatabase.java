// Stand-in for the host's encrypted SQLite database (outside code no registry serves): wraps the plain Android database it runs on.
package com.alibaba.sqlcrypto.sqlite;

public class SQLiteDatabase {

    private final android.database.sqlite.SQLiteDatabase db;

    public SQLiteDatabase(android.database.sqlite.SQLiteDatabase db) {
        this.db = db;
    }
}
