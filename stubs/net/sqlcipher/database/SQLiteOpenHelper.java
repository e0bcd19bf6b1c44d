/*
 * Stand-in for SQLCipher (net.sqlcipher.database), whose native libraries load only on Android
 * devices: its SQLiteOpenHelper, opening through this package's SQLiteDatabase (Android's own
 * SQLite underneath). The password is accepted and ignored: nothing is encrypted here.
 */
package net.sqlcipher.database;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase.CursorFactory;

import java.io.File;

public abstract class SQLiteOpenHelper {

    private final Context context;
    private final String name;
    private final CursorFactory factory;
    private final int version;
    private final SQLiteDatabaseHook hook;

    public SQLiteOpenHelper(Context context, String name, CursorFactory factory, int version,
                            SQLiteDatabaseHook hook) {
        this.context = context;
        this.name = name;
        this.factory = factory;
        this.version = version;
        this.hook = hook;
    }

    public abstract void onCreate(SQLiteDatabase db);

    public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

    /**
     * Opens the named file, creating it when missing, and brings it to this helper's version in
     * one transaction: onCreate for a new file (version 0), onUpgrade for an older one. A newer
     * file cannot be downgraded.
     */
    public SQLiteDatabase getWritableDatabase(String password) {
        File file = context.getDatabasePath(name);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) parent.mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, password, factory, hook);
        try {
            int current = db.db.getVersion();
            if (current != version) {
                if (current > version) {
                    db.close();
                    throw new SQLiteException("Can't downgrade database from version " + current + " to " + version);
                }
                db.db.beginTransaction();
                try {
                    if (current == 0) {
                        onCreate(db);
                    } else {
                        onUpgrade(db, current, version);
                    }
                    db.db.setVersion(version);
                    db.db.setTransactionSuccessful();
                } finally {
                    db.db.endTransaction();
                }
            }
        } catch (SQLiteException e) {
            throw e;
        } catch (SQLException e) {
            throw SQLiteDatabase.translate(e);
        }
        return db;
    }
}
