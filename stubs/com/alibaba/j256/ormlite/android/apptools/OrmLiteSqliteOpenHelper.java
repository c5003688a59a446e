// Stand-in for the host's repackaged ORMLite open helper over encrypted SQLite (outside code no registry serves): runs the served ORMLite helper on plain Android SQLite.
package com.alibaba.j256.ormlite.android.apptools;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase.CursorFactory;

import com.alibaba.j256.ormlite.dao.Dao;
import com.alibaba.j256.ormlite.support.ConnectionSource;
import com.alibaba.sqlcrypto.sqlite.SQLiteDatabase;

import java.sql.SQLException;

public abstract class OrmLiteSqliteOpenHelper {

    /** The served helper; its create and upgrade callbacks come back here with wrapped arguments. */
    private final com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper helper;

    public OrmLiteSqliteOpenHelper(Context context, String databaseName, CursorFactory factory, int databaseVersion) {
        helper = new com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper(context, databaseName, factory,
                databaseVersion) {
            @Override
            public void onCreate(android.database.sqlite.SQLiteDatabase db,
                                 com.j256.ormlite.support.ConnectionSource cs) {
                OrmLiteSqliteOpenHelper.this.onCreate(new SQLiteDatabase(db), new ConnectionSource(cs));
            }

            @Override
            public void onUpgrade(android.database.sqlite.SQLiteDatabase db,
                                  com.j256.ormlite.support.ConnectionSource cs, int oldVersion, int newVersion) {
                OrmLiteSqliteOpenHelper.this.onUpgrade(new SQLiteDatabase(db), new ConnectionSource(cs), oldVersion,
                        newVersion);
            }
        };
    }

    public abstract void onCreate(SQLiteDatabase database, ConnectionSource connectionSource);

    public abstract void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion,
                                   int newVersion);

    /** The plain Android SQLite underneath has no encryption, so the password is not applied. */
    public void setPassword(String password) {
    }

    /** Opens the database on first use; the served helper keeps one DAO per class. */
    @SuppressWarnings("unchecked")
    public <D extends Dao<T, ?>, T> D getDao(Class<T> clazz) throws SQLException {
        com.j256.ormlite.dao.Dao<T, ?> dao = helper.getDao(clazz);
        return (D) new Dao<>(dao);
    }
}
