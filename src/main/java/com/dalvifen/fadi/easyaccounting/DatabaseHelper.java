/*
 * Holds one shared DatabaseHelper, created under double-checked locking, and through it one lazily
 * built Database bound to the application context. reset drops that Database, so the next
 * getDatabase builds a new one and re-runs its constructor.
 */
package com.dalvifen.fadi.easyaccounting;

import android.content.Context;

public class DatabaseHelper {
    private static volatile DatabaseHelper instance;
    private final Context appContext;
    private static Database dbInstance;

    private DatabaseHelper(Context context) {
        // The application context keeps the held Database from tying itself to any one activity.
        this.appContext = context.getApplicationContext();
    }

    public static DatabaseHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (DatabaseHelper.class) {
                if (instance == null) {
                    instance = new DatabaseHelper(context);
                }
            }
        }
        return instance;
    }

    public Database getDatabase() {
        if (dbInstance == null) {
            dbInstance = new Database(appContext);
        }
        return dbInstance;
    }
    public void reset() {
        dbInstance = null;
    }
}
