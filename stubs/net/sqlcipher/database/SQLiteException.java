/*
 * Stand-in for SQLCipher (net.sqlcipher.database), whose native libraries load only on Android
 * devices: the exception its database calls throw. It carries SQLite's own error text, e.g.
 * "UNIQUE constraint failed: tbl_mat.Name", which the program matches in ServerMessage.
 */
package net.sqlcipher.database;

import android.database.SQLException;

public class SQLiteException extends SQLException {

    public SQLiteException(String error) {
        super(error);
    }
}
