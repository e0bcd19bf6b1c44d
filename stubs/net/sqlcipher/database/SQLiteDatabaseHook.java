/*
 * Stand-in for SQLCipher (net.sqlcipher.database), whose native libraries load only on Android
 * devices: the hook the program passes when it opens a database. SQLiteDatabase calls preKey
 * before the key would be set and postKey after it, at every open, as SQLCipher does.
 */
package net.sqlcipher.database;

public interface SQLiteDatabaseHook {

    void preKey(SQLiteDatabase database);

    void postKey(SQLiteDatabase database);
}
