/*
 * Room calls createOpenHelper when the database is built. The delegate inside it creates the three
 * tables on first use and hooks up the invalidation tracker on each open. TABLES is the one list
 * that dropping, change tracking and clearAllTables all walk, so a new table must be added both
 * there and in createAllTables. myDao() lazily makes one MyDao_Impl per database object.
 */
package com.torlarel.mychat.support;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomOpenHelper;

/**
 * The MyDatabase that Room.databaseBuilder loads. Written by hand, since MyDao_Impl is kept in
 * source and no annotation processor runs: the tables hold the columns that MyDao_Impl binds and
 * reads, keyed as the entities are.
 */
public class MyDatabase_Impl extends MyDatabase {
    private static final String[] TABLES = {"users", "messages", "requests"};

    /**
     * volatile, so the double-checked creation in myDao() hands a fully built object to other
     * threads.
     */
    private volatile MyDao myDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // 1 is the schema version Room stores. The last argument is the identity Room writes into
        // the file and checks on later opens, and Room refuses a file whose recorded identity
        // differs.
        RoomOpenHelper callback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
            @Override
            protected void createAllTables(SupportSQLiteDatabase db) {
                // users and messages are keyed by docId, while requests are keyed by userId, so
                // that table holds at most one row per other user.
                db.execSQL("CREATE TABLE IF NOT EXISTS `users` (`docId` TEXT NOT NULL, `name` TEXT, `email` TEXT, `userId` TEXT, `status` TEXT, `isOnline` INTEGER NOT NULL, `avatar` TEXT, `tokenId` TEXT, `lastActivity` INTEGER, PRIMARY KEY(`docId`))");
                db.execSQL("CREATE TABLE IF NOT EXISTS `messages` (`docId` TEXT NOT NULL, `fromId` TEXT, `toId` TEXT, `msg` TEXT, `roomId` TEXT, `isRead` INTEGER NOT NULL, `time` INTEGER, PRIMARY KEY(`docId`))");
                db.execSQL("CREATE TABLE IF NOT EXISTS `requests` (`userId` TEXT NOT NULL, `docId` TEXT, `name` TEXT, `type` INTEGER NOT NULL, `date` INTEGER, PRIMARY KEY(`userId`))");
            }

            @Override
            protected void dropAllTables(SupportSQLiteDatabase db) {
                for (String table : TABLES) {
                    db.execSQL("DROP TABLE IF EXISTS `" + table + "`");
                }
            }

            @Override
            protected void onCreate(SupportSQLiteDatabase db) {
            }

            @Override
            protected void onOpen(SupportSQLiteDatabase db) {
                mDatabase = db;
                // Without this call the invalidation tracker learns of no writes, so observers of
                // these tables would not be told of changes.
                internalInitInvalidationTracker(db);
            }

            @Override
            protected void validateMigration(SupportSQLiteDatabase db) {
            }
        }, "myChat-1");
        return configuration.sqliteOpenHelperFactory.create(SupportSQLiteOpenHelper.Configuration
                .builder(configuration.context)
                .name(configuration.name)
                .callback(callback)
                .build());
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        return new InvalidationTracker(this, TABLES);
    }

    @Override
    public void clearAllTables() {
        // One transaction: if any DELETE throws, setTransactionSuccessful is skipped and
        // endTransaction rolls back every table.
        beginTransaction();
        try {
            for (String table : TABLES) {
                getOpenHelper().getWritableDatabase().execSQL("DELETE FROM `" + table + "`");
            }
            setTransactionSuccessful();
        } finally {
            endTransaction();
        }
    }

    @Override
    public MyDao myDao() {
        if (myDao == null) {
            synchronized (this) {
                if (myDao == null) {
                    myDao = new MyDao_Impl(this);
                }
            }
        }
        return myDao;
    }
}
