/*
 * Stand-in for SQLCipher (net.sqlcipher.database), whose native libraries load only on Android
 * devices: the members of its SQLiteDatabase that the program calls, handed on to Android's own
 * SQLite (android.database.sqlite). The key cannot encrypt anything here: it is accepted and
 * ignored, so the file is plain SQLite, and "PRAGMA cipher_*" statements are ignored. Failures
 * come out as this package's SQLiteException, carrying SQLite's own error text.
 */
package net.sqlcipher.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase.CursorFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class SQLiteDatabase {

    private static final Pattern CIPHER_PRAGMA = Pattern.compile("(?is)\\s*PRAGMA\\s+cipher_.*");
    private static final Pattern TRIGGER = Pattern.compile("(?is)\\s*CREATE\\s+(TEMP\\s+|TEMPORARY\\s+)?TRIGGER\\b.*");
    private static final Pattern ENDS_WITH_END = Pattern.compile("(?is).*\\bEND\\s*");
    // Android adds " (code 2067 SQLITE_CONSTRAINT_UNIQUE)" and more after SQLite's message.
    private static final Pattern ANDROID_SUFFIX = Pattern.compile("(?s) \\(code \\d+.*$");

    final android.database.sqlite.SQLiteDatabase db;

    private SQLiteDatabase(android.database.sqlite.SQLiteDatabase db) {
        this.db = db;
    }

    /**
     * SQLCipher loads its native libraries here. Android's SQLite needs nothing loaded.
     */
    public static void loadLibs(Context context) {
    }

    /**
     * Opens the file, creating it when missing. The hook's preKey and postKey run where SQLCipher
     * runs them, before and after the key would be set; the key itself is not used.
     */
    public static SQLiteDatabase openOrCreateDatabase(File file, String password, CursorFactory factory,
                                                      SQLiteDatabaseHook hook) {
        SQLiteDatabase database;
        try {
            database = new SQLiteDatabase(android.database.sqlite.SQLiteDatabase.openOrCreateDatabase(file, factory));
        } catch (SQLException e) {
            throw translate(e);
        }
        if (hook != null) hook.preKey(database);
        if (hook != null) hook.postKey(database);
        return database;
    }

    /**
     * Runs one statement.
     */
    public void execSQL(String sql) {
        if (CIPHER_PRAGMA.matcher(sql).matches()) return;
        try {
            db.execSQL(sql);
        } catch (SQLException e) {
            throw translate(e);
        }
    }

    /**
     * Runs every statement in sql in turn and stops at the first failure, as SQLCipher's
     * rawExecSQL (sqlite3_exec) does.
     */
    public void rawExecSQL(String sql) {
        for (String statement : splitStatements(sql)) {
            execSQL(statement);
        }
    }

    public Cursor rawQuery(String sql, String[] selectionArgs) {
        try {
            return db.rawQuery(sql, selectionArgs);
        } catch (SQLException e) {
            throw translate(e);
        }
    }

    /**
     * Returns the new row id, or -1 when the insert fails.
     */
    public long insert(String table, String nullColumnHack, ContentValues values) {
        return db.insert(table, nullColumnHack, values);
    }

    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        try {
            return db.update(table, values, whereClause, whereArgs);
        } catch (SQLException e) {
            throw translate(e);
        }
    }

    public void close() {
        db.close();
    }

    static SQLiteException translate(SQLException e) {
        String message = e.getMessage() == null ? e.toString() : ANDROID_SUFFIX.matcher(e.getMessage()).replaceFirst("");
        SQLiteException translated = new SQLiteException(message);
        translated.initCause(e);
        return translated;
    }

    /**
     * Splits sql at the semicolons that end statements: not those inside quotes or inside a
     * trigger's BEGIN ... END. Comments are dropped and blank statements skipped.
     */
    private static List<String> splitStatements(String sql) {
        List<String> statements = new ArrayList<>();
        StringBuilder current = new StringBuilder();
        int i = 0;
        int n = sql.length();
        while (i < n) {
            char c = sql.charAt(i);
            int end;
            if (c == '\'' || c == '"' || c == '`' || c == '[') {
                end = sql.indexOf(c == '[' ? ']' : c, i + 1);
                end = end < 0 ? n : end + 1;
                current.append(sql, i, end);
            } else if (sql.startsWith("--", i)) {
                end = sql.indexOf('\n', i);
                end = end < 0 ? n : end + 1;
                current.append(' ');
            } else if (sql.startsWith("/*", i)) {
                end = sql.indexOf("*/", i + 2);
                end = end < 0 ? n : end + 2;
                current.append(' ');
            } else {
                end = i + 1;
                if (c == ';' && !(TRIGGER.matcher(current).matches() && !ENDS_WITH_END.matcher(current).matches())) {
                    if (!current.toString().trim().isEmpty()) statements.add(current.toString());
                    current.setLength(0);
                } else {
                    current.append(c);
                }
            }
            i = end;
        }
        if (!current.toString().trim().isEmpty()) statements.add(current.toString());
        return statements;
    }
}
