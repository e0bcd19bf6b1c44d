/*
 * Opens an SQLCipher-encrypted database with a key loaded through DbPManager. Once the connection
 * is open, each construction runs a fixed sequence of schema and data statements, localizes the
 * built-in account and bill-type names, and on first creation replays PV's stored commands. All
 * statement and query methods work on the shared database field. Most of them first rewrite the
 * SQL text (space collapsing, PV.decodeQuotes, Arabic-to-Western digits) and then call rawExecSQL
 * or rawQuery. SQL failures there are caught and logged, so callers get null cursors, zero counts
 * or a ServerMessage instead of exceptions. Write helpers that find the field null ask the
 * DatabaseHelper singleton for a fresh Database and take over its connection.
 */
package com.dalvifen.fadi.easyaccounting;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.Toast;

import com.dalvifen.fadi.easyaccounting.utilities.DbPManager;

import java.io.File;
import java.util.Locale;
import java.util.Objects;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteDatabaseHook;
import net.sqlcipher.database.SQLiteException;
import net.sqlcipher.database.SQLiteOpenHelper;

import es.dmoral.toasty.Toasty;
/**
 * Constructing an instance runs the whole startup sequence again, including every localization
 * update, so each new Database costs a full pass over the statements below.
 */
public class Database {
     private final Context context;
    /**
     * Null until openDatabase succeeds, and stays null when no key was loaded; insertDefaultRows
     * points it at another connection for the length of its statements.
     */
    private SQLiteDatabase database;
    /**
     * Replaced by a new DbHelper on every openDatabase call.
     */
    private DbHelper helper;
    /**
     * Static, so it holds the folder computed by the most recently constructed instance, and stays
     * empty until one is constructed.
     */
    public static String storageDir = "";
    /**
     * Ends each line of the name file (PV.writeNameFile, PV.readNameFile); the program's own line
     * mark, as in stored multi-line texts.
     */
    public static final String LINE_SEPARATOR = String.valueOf(PV.fieldSeparator);
    /**
     * Built the same way as the name DbHelper passes to SQLiteOpenHelper, so the first-creation
     * open and the helper open reach the same file.
     */
    String dbPath;
    /**
     * Passphrase for the encrypted file; when DbPManager returns null the constructor opens
     * nothing and database stays null.
     */
    String key;
    /**
     * Kept per instance, so a newly constructed Database localizes the names again.
     */
    private boolean accountsLocalized = false;

   public Database(Context _context) {
       DbPManager dbManager = new DbPManager(_context);
       key = dbManager.loadDbP();
       this.context = _context;
       dbPath = startup.externalRoot + File.separator + PV.getDatabasePath();
       // Public external storage root followed by the folder name from the storage_folder_name
       // resource.
       storageDir = Environment.getExternalStoragePublicDirectory("") +
               File.separator + _context.getString(R.string.storage_folder_name);

       // SQLCipher's native libraries must be loaded before any of the open calls below.
       SQLiteDatabase.loadLibs(_context);

       File path = _context.getDatabasePath(dbPath);
       File extPath = new File(startup.externalRoot);

       if (key != null) {
           // Makes sure the external root folder exists before the database file inside it is
           // created.
           if (!extPath.exists())
               extPath.mkdirs();

           // On first creation the file is made with the key and the cipher hook, then closed and
           // reopened through DbHelper. runStartupCommands runs only on this path, once the schema
           // below exists.
           boolean created = !path.exists();
           if (created) {
               // create the database at the specified path
               database = SQLiteDatabase.openOrCreateDatabase(path, key, null, createCipherHook());
               database.close();
               openDatabase();
           } else {
               openDatabase();
           }

           // Database is null here when openDatabase hit an SQLiteException; the whole statement
           // sequence is then skipped.
           if (database != null) {
               // Marks the lowest-id currency as type 'o' only when no row has that type yet; with
               // ids 3 and 5 and no 'o', row 3 becomes 'o', while an existing 'o' row leaves the
               // table unchanged.
               executeSql("update tbl_cur set type = 'o' where id = (select min(id) from tbl_cur) " +
                       "and (select count(id) from tbl_cur where type = 'o') =0");

               // IF EXISTS keeps this from failing when the view was never created.
               executeSql("drop view IF  EXISTS   tbl_qty;");
               // Resource statements run in this fixed order; each executeSql call catches its own
               // error, so one failing statement does not stop the rest.
               executeSql(_context.getString(R.string.v1));
               executeSql(_context.getString(R.string.index2));
               executeSql(_context.getString(R.string.index1));
               executeSql(_context.getString(R.string.temp_view1));
               executeSql(_context.getString(R.string.temp_view2));

               executeSql(_context.getString(R.string.i1));
               executeSql(_context.getString(R.string.i2));
               executeSql(_context.getString(R.string.i3));
               executeSql(_context.getString(R.string.i4));
               executeSql(_context.getString(R.string.i5));
               executeSql(_context.getString(R.string.i6));
               executeSql(_context.getString(R.string.i7));
               executeSql(_context.getString(R.string.i8));

               executeSql(_context.getString(R.string.i9));
               executeSql(_context.getString(R.string.i10));


               // Fixed IDs: when ID is unique and a row with that ID already exists, the insert
               // fails and is only logged, so in effect these add a setting only if it is missing.
               executeSql("insert into tbl_setting (ID,name,Value) values ( 12,'price_type','2')");
               // Three rows in one statement: if any one row violates a constraint, the statement
               // aborts and none of the three is added.
               executeSql("insert into tbl_setting (ID,name,Value) values ( 13,'showAccountAddress','1'),( 14,'showAccountMobile','1'),( 15,'prop2','')");
               executeSql("insert into tbl_setting (ID,name,Value) values ( 16,'logo2','')");
               executeSql("insert into tbl_setting (ID,name,Value) values ( 18,'taxnumber','')");
               executeSql("insert into tbl_setting (ID,name,Value) values ( 19,'lockcode','0')");
               executeSql("insert into tbl_setting (ID,name,Value) values ( 20,'is_low_qty','1')");
               executeSql("insert into tbl_setting (ID,name,Value) values ( 21,'useOldGainCalc','1')");

               // Runs on every startup and copies u1_price_cur into u2_price_cur and u3_price_cur
               // for every row.
               executeSql("update tbl_mat set u2_price_cur =  u1_price_cur , u3_price_cur = u1_price_cur");
               executeSql(_context.getString(R.string.i11));
               executeSql(_context.getString(R.string.bell_time_update));
               executeSql(_context.getString(R.string.Mat_did_AI));
               executeSql(_context.getString(R.string.temp_view5));
               executeSql(_context.getString(R.string.temp_view6));
               executeSql(_context.getString(R.string.ii6));

               executeSql(_context.getString(R.string.ii7));
               executeSql(_context.getString(R.string.ii8));
               // SQLite's LIKE ignores ASCII case, so 'b2c', 'B2c' and 'b2C' all become 'B2C'.
               executeSql("update tbl_bell_extend set tax_way = 'B2C' where tax_way like 'b2c'");
               // Built-in accounts with fixed negative IDs, can_delete 'n' and the lowest currency
               // id as their currency; like the settings above, they fail and are logged once rows
               // with those IDs exist.
               executeSql("INSERT INTO tbl_account (cur,can_delete,DateJoin,Type,Nickname,Name,ID)" +
                       "VALUES ((select min(id) from tbl_cur),'n','2019-11-23','e','','خسائر تسوية المخزون',-2)");
               executeSql("INSERT INTO tbl_account (cur,can_delete,DateJoin,Type,Nickname,Name,ID)" +
                       "VALUES ((select min(id) from tbl_cur),'n','2019-11-23','r','','إيرادات تسوية المخزون',-3)");
               // Both bill types go in one statement, so a conflict on either ID leaves both out.
               executeSql("INSERT INTO tbl_bellType ( StoreEffect, Name, ID ) VALUES ( -1, 'اخراج', 17 ), (1, 'ادخال', 18 )");
               executeSql("INSERT INTO tbl_account (cur,can_delete,DateJoin,Type,Nickname,Name,ID)" +
                       "VALUES ((select min(id) from tbl_cur),'n','2019-11-23','e','','خسائر تسوية الديون',-4)");
               executeSql("INSERT INTO tbl_account (cur,can_delete,DateJoin,Type,Nickname,Name,ID)" +
                       "VALUES ((select min(id) from tbl_cur),'n','2019-11-23','r','','إيرادات تسوية الديون',-5)");
               executeSql("INSERT INTO tbl_account (cur,can_delete,DateJoin,Type,Nickname,Name,ID)" +
                       "VALUES ((select min(id) from tbl_cur),'n','2019-11-23','a','','إصلاح فواتير',-6)");
               executeSql("INSERT INTO tbl_account (cur,can_delete,DateJoin,Type,Nickname,Name,ID)" +
                       "VALUES ((select min(id) from tbl_cur),'n','2019-11-23','a','','تسوية الصندوق الرئيسي',-7)");
               executeSql(_context.getString(R.string.ii19));
               executeSql(_context.getString(R.string.ii18));
               executeSql(_context.getString(R.string.ii17));
               executeSql(_context.getString(R.string.ii10));
               executeSql(_context.getString(R.string.ii11));
               executeSql(_context.getString(R.string.ii12));
               executeSql(_context.getString(R.string.ii13));
               executeSql(_context.getString(R.string.ii14));
               executeSql(_context.getString(R.string.ii1));
               executeSql(_context.getString(R.string.ii2));
               executeSql(_context.getString(R.string.ii3));
               executeSql(_context.getString(R.string.ii4));
               executeSql(_context.getString(R.string.ii5));

               // Runs on every construction; the accountsLocalized flag only stops a second call
               // on the same instance.
               localizeAccountNames();
               // created was taken before the file was opened, so the stored commands replay only
               // into a file this constructor made, and only after all the statements above.
               if (created) runStartupCommands();
           }
       }
   }

    /**
     * Used for the first-creation open, by DbHelper and in onUpgrade, so every open in this class
     * applies the same compatibility setting after the key.
     */
    private static SQLiteDatabaseHook createCipherHook() {
        return new SQLiteDatabaseHook() {
            @Override
            public void preKey(SQLiteDatabase database) {
            }
            @Override
            public void postKey(SQLiteDatabase database) {

                database.execSQL("PRAGMA cipher_compatibility = 3;"); // Important for SQLCipher 3.x compatibility
            }
        };
    }

    /**
     * Replaces every '#' with '%' and converts Arabic digits, but skips the space collapsing and
     * PV.decodeQuotes that executeSql applies; for example "like '#ab#'" runs as "like '%ab%'".
     * Errors are logged, not thrown.
     */
    public void executeRaw(String statement) {
        try {
            statement = PV.arabicDigitsToWestern(statement.replace("#", "%"));
            database.rawExecSQL(statement);
        } catch (SQLiteException e) {
            Log.e("state_", Objects.requireNonNull(e.getMessage()));
        } catch (Exception ex) {
            Log.e("state_", Objects.requireNonNull(ex.getMessage()));
            ex.getMessage();

        }
    }

    /**
     * Unlike executeRaw, '#' becomes a single quote here, and the statement runs on the connection
     * passed in rather than on the field.
     */
    public void executeRawOn(String statement, SQLiteDatabase db) {
        try {
            statement = PV.arabicDigitsToWestern(statement.replace("#", "'"));
            db.rawExecSQL(statement);
        } catch (SQLiteException e) {
            Log.e("state_", Objects.requireNonNull(e.getMessage()));
        } catch (Exception ex) {
            Log.e("state_", Objects.requireNonNull(ex.getMessage()));
            ex.getMessage();

        }
    }

    /**
     * Rewrites the text with PV.trimCollapseSpaces, then PV.decodeQuotes, then
     * PV.arabicDigitsToWestern, and runs it with rawExecSQL, which returns no rows; any SQL error
     * is logged and swallowed.
     */
    public void executeSql(String statement) {
        try {
            statement = PV.trimCollapseSpaces(statement);
            database.rawExecSQL(PV.arabicDigitsToWestern(PV.decodeQuotes(statement)));
        } catch (SQLiteException e) {
            Log.e("state_", Objects.requireNonNull(e.getMessage()));
        } catch (Exception ex) {
            Log.e("state_", Objects.requireNonNull(ex.getMessage()));
            ex.getMessage();

        }
    }

    // Other names the callers use for executeSql.
    public void execute(String statement) { executeSql(statement); }

    public void execSql(String statement) { executeSql(statement); }

    /**
     * Unlike executeSql, only trailing whitespace is trimmed, and the outcome is returned:
     * findMessage("done") on success, or the exception text or safe-mode string turned into a
     * message through findMessageForContext. isSqlSuccessful relies on that "done" text.
     */
    public ServerMessage executeSqlResult(String statement) {
        try {
            statement = PV.trimTrailingWhitespace(statement);
            // Resetting the singleton makes getDatabase build a new Database, which runs its whole
            // constructor sequence; this instance then shares that instance's connection.
            if (database == null) {
                DatabaseHelper.getInstance(context).reset();
                database = DatabaseHelper.getInstance(context).getDatabase().database;
            }
            // Still null means the new instance could not open either, for example because no key
            // was loaded, so the user gets a toast and the error message instead.
            if (database == null) {
                Toasty.normal(context, R.string.database_is_safe_mode_Error, Toast.LENGTH_LONG).show();
                return ServerMessage.findMessageForContext(context.getString(R.string.database_is_safe_mode_Error), context);
            } else
                database.rawExecSQL(PV.arabicDigitsToWestern(PV.decodeQuotes(statement)));
            return ServerMessage.findMessage("done");
        } catch (SQLiteException e) {
            Log.e("state_", Objects.requireNonNull(e.getMessage()));
            return ServerMessage.findMessageForContext(e.getMessage(), context);
        } catch (Exception ex) {
            Log.e("state_", Objects.requireNonNull(ex.getMessage()));
            return ServerMessage.findMessageForContext(ex.getMessage(), context);
        }
    }

    /**
     * Returns the new row id cast to int, 0 when there is no connection, and -1 when insert
     * reports a failure; row ids above Integer.MAX_VALUE wrap in the cast.
     */
    public int insertRow(String TableName, ContentValues contentValues) {
        long result = 0;
        if (database == null) {
            DatabaseHelper.getInstance(context).reset();
            database = DatabaseHelper.getInstance(context).getDatabase().database;
        }
        if (database == null) {
            Toasty.normal(context, R.string.database_is_safe_mode_Error, Toast.LENGTH_LONG).show();

        } else
            result = database.insert(TableName, "", contentValues);

        return (int) result;
    }

    /**
     * Binds the numeric id as a parameter and returns how many rows changed: 0 when none match or
     * there is no connection.
     */
    public int updateRowById(String TableName, ContentValues contentValues, int id) {
        long result = 0;
        if (database == null) {
            DatabaseHelper.getInstance(context).reset();
            database = DatabaseHelper.getInstance(context).getDatabase().database;
        }
        if (database == null) {
            Toasty.normal(context, R.string.database_is_safe_mode_Error, Toast.LENGTH_LONG).show();

        } else {
            String whereClause = "id=?";
            String[] whereArgs = new String[]{String.valueOf(id)};
            result = database.update(TableName, contentValues, whereClause, whereArgs);
        }

        return (int) result;
    }

    /**
     * Same as updateRowById, except the id is bound exactly as the given text.
     */
    public int updateRow(String TableName, ContentValues contentValues, String id) {
        long result = 0;
        if (database == null) {
            DatabaseHelper.getInstance(context).reset();
            database = DatabaseHelper.getInstance(context).getDatabase().database;
        }

        if (database == null) {
            Toasty.normal(context, R.string.database_is_safe_mode_Error, Toast.LENGTH_LONG).show();
        } else {
            String whereClause = "id=?";
            String[] whereArgs = new String[]{id};
            result = database.update(TableName, contentValues, whereClause, whereArgs);
        }

        return (int) result;
    }

    /**
     * Splits on every ';', so a semicolon inside a quoted literal also cuts the text. Each piece
     * runs on its own, and a failing piece is skipped without any log; "a; b;" yields "a" and "
     * b", because String.split drops the trailing empty piece.
     */
    public void executeStatements(String statements) {
        try {
            statements = PV.trimCollapseSpaces(statements);
            String[] query = statements.split(";");
            for (String statement : query) {
                try {
                    database.rawExecSQL(PV.arabicDigitsToWestern(PV.decodeQuotes(statement)));
                } catch (Exception ignored) {
                }
            }

        } catch (SQLiteException e) {
            Log.e("state_", Objects.requireNonNull(e.getMessage()));
        } catch (Exception ex) {
            Log.e("state_", Objects.requireNonNull(ex.getMessage()));
            ex.getMessage();

        }
    }

    /**
     * Differs from executeSqlResult only in collapsing spaces before passing the statement on.
     */
    public ServerMessage executeSqlChecked(String statement) {
        try {
            statement = PV.trimCollapseSpaces(statement);
            return executeSqlResult(statement);
        } catch (Exception ex) {
            Log.e("state_", Objects.requireNonNull(ex.getMessage()));
            return ServerMessage.findMessage(ex.getMessage());
        }
    }

    /**
     * Returns a cursor the caller must close, or null on any error, so callers must check for
     * null; '#' becomes '%' after the spaces are collapsed, and Arabic digits become Western.
     */
    public Cursor rawQuery(String query) {
        Cursor result = null;
        try {
            query = query.replace("'" + PV.todayDate() + "')", "'9021-11-02')");
            query = PV.trimCollapseSpaces(query);
            query = query.replace("#", "%");
            query = PV.arabicDigitsToWestern(query);

            result = database.rawQuery(query, null);
        } catch (SQLiteException e) {
            Log.e("state_", Objects.requireNonNull(e.getMessage()));
            result = null;
        } catch (Exception ex) {
            Log.e("state_", Objects.requireNonNull(ex.getMessage()));
            result = null;

        }
        return result;
    }

    /**
     * A query whose values are bound as parameters; null on failure, like rawQuery.
     */
    public Cursor rawQuery(String query, String[] args) {
        try {
            // Unlike rawQuery(String), the text is not rewritten, so '#' and Arabic digits reach
            // SQLite as written.
            return database.rawQuery(query, args);
        } catch (Exception ex) {
            Log.e("state_", String.valueOf(ex.getMessage()));
            return null;
        }
    }

    // Another name the callers use for rawQuery.
    public Cursor query(String query) { return rawQuery(query); }

    /**
     * Id of the user with this username, or -1 when there is none or no connection.
     */
    public Integer fetchUser(String username) {
        // The username is bound, not spliced into the SQL, and try-with-resources closes the
        // cursor on every path.
        try (Cursor cursor = database.rawQuery("select id from tbl_users where username = ?", new String[]{username})) {
            // When several rows share the username, only the first one the query returns counts.
            return cursor.moveToFirst() ? cursor.getInt(0) : -1;
        } catch (Exception ex) {
            Log.e("state_", String.valueOf(ex.getMessage()));
            return -1;
        }
    }

    /**
     * Unlike executeSql, a null field triggers openDatabase first; if that also fails the field
     * stays null and the statement does not run.
     */
    public void executeSqlEnsureOpen(String statement) {
        try {
            if (database == null) {
                openDatabase();
            }
            statement = PV.trimCollapseSpaces(statement);
            database.rawExecSQL(PV.arabicDigitsToWestern(PV.decodeQuotes(statement)));
        } catch (SQLiteException e) {
            Log.e("state_", Objects.requireNonNull(e.getMessage()));
        } catch (Exception ex) {
            Log.e("state_", Objects.requireNonNull(ex.getMessage()));
            ex.getMessage();

        }
    }

    /**
     * Wraps the same file at schema version 14 with the cipher hook; the getWritableDatabase(key)
     * call in openDatabase is what leads the helper to call onCreate or onUpgrade.
     */
    private class DbHelper extends SQLiteOpenHelper {

        DbHelper(Context context) {
            super(context, startup.externalRoot + File.separator + PV.getDatabasePath(), null,
                    14, Database.createCipherHook());
        }

        /**
         * Does nothing; onUpgrade calls it too before adding its rows.
         */
        public void onCreate(SQLiteDatabase db) {


        }

        /**
         * Statements go through executeSql, with the outer database field pointed at the db
         * argument until they finish.
         */
        private void insertDefaultRows(SQLiteDatabase db) {
            // Saved so it can be restored afterwards; during onUpgrade the field may not yet point
            // at db, because openDatabase assigns it only after getWritableDatabase returns.
            SQLiteDatabase outer = database;
            database = db;
            // Bill types 13 to 16 and accounts -1 to -3 with fixed IDs; "- 1" is read by SQLite as
            // the same negative number as -1.
            executeSql("INSERT INTO tbl_bellType ( StoreEffect, Name, ID ) VALUES ( 1, 'مرتجع مبيع', 13 ), " +
                    "(-1, 'مرتجع شراء', 14 ), " +
                    "(-1, 'التلف', 15 ), " +
                    "( 0, 'طلبية', 16 )");
            executeSql("INSERT INTO tbl_account (cur,can_delete,DateJoin,Type,Nickname,Name,ID)" +
                    "VALUES ((select min(id) from tbl_cur),'n','2019-11-23','e','','التوالف',- 1)");
            executeSql("INSERT INTO tbl_account (cur,can_delete,DateJoin,Type,Nickname,Name,ID)" +
                    "VALUES ((select min(id) from tbl_cur),'n','2019-11-23','e','','خسائر تسوية المخزون',-2)");
            executeSql("INSERT INTO tbl_account (cur,can_delete,DateJoin,Type,Nickname,Name,ID)" +
                    "VALUES ((select min(id) from tbl_cur),'n','2019-11-23','r','','إيرادات تسوية المخزون',-3)");
            executeSql("INSERT INTO tbl_bellType ( StoreEffect, Name, ID ) VALUES ( -1, 'اخراج', 17 ), (1, 'ادخال', 18 )");
            executeSql(context.getString(R.string.ii16));
            executeSql(context.getString(R.string.ii15));
            executeSql(context.getString(R.string.ii20));
            executeSql(context.getString(R.string.ii21));
            // The restore always runs, because executeSql catches its own errors.
            database = outer;

        }

        /**
         * Runs when an existing file's stored version is lower than 14, and adds default rows
         * rather than altering tables.
         */
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            if (db == null) {
                SQLiteDatabase.loadLibs(context);
                File path = context.getDatabasePath(dbPath);
                db = SQLiteDatabase.openOrCreateDatabase(path, key, null, createCipherHook());
                db.close();
                openDatabase();
            }
            onCreate(db);
            insertDefaultRows(db);
        }

    }

    /**
     * Builds a new DbHelper on each call and opens it with key; returns this on success, or null
     * after an SQLiteException, in which case database keeps its previous value.
     */
    public Database openDatabase() {
        try {
            this.helper = new DbHelper(context);
            database = helper.getWritableDatabase(key);
            System.gc();
            return this;
        } catch (SQLiteException e) {
            Log.e("state_", Objects.requireNonNull(e.getMessage()));
        }
        return null;
    }

    /**
     * Replays the value of every Command in PV.pendingItems, then every one in PV.selectedItems,
     * through executeSql, and resets PV.usageCount to 0. Each item must be a Command, since the
     * cast of any other type throws and nothing here catches it.
     */
    public void runStartupCommands() {


        for (Object item : PV.pendingItems) {
            executeSql(((Command) item).value);
        }
        for (Object item : PV.selectedItems) {
            executeSql(((Command) item).value);
        }
        PV.usageCount = 0;
    }

    /**
     * True only when executeSqlResult returned the "done" message, compared ignoring case.
     */
    public boolean isSqlSuccessful(String commandText) {
        return executeSqlResult(commandText).serverMessage.equalsIgnoreCase("done");
    }

    /**
     * Renames accounts -1 and 1 to 9 and bill types 1 to 16 using string resources in the saved
     * language, then runs further resource statements; account -1 and bill type 15 take the same
     * resource text.
     */
    public void localizeAccountNames() {
        // Guard against repeated invocations within the same session
        if (accountsLocalized) return;

        // The language comes from the preference read through PM, not from the device locale.
        String lang = PM.getString(PM.names.lang, context);
        executeSql(String.format("UPDATE tbl_account set Name = '%s' where ID = %s", getStringInLocale(R.string.al_31rad, lang), -1));
        executeSql(String.format("UPDATE tbl_account set Name = '%s' where ID = %s", getStringInLocale(R.string.centralAccount, lang), 1));
        executeSql(String.format("UPDATE tbl_account set Name = '%s' where ID = %s", getStringInLocale(R.string.DataIncome, lang), 2));
        executeSql(String.format("UPDATE tbl_account set Name = '%s' where ID = %s", getStringInLocale(R.string.DataExpense, lang), 3));
        executeSql(String.format("UPDATE tbl_account set Name = '%s' where ID = %s", getStringInLocale(R.string.capitalAccount, lang), 4));
        executeSql(String.format("UPDATE tbl_account set Name = '%s' where ID = %s", getStringInLocale(R.string.reserveCheque, lang), 5));
        executeSql(String.format("UPDATE tbl_account set Name = '%s' where ID = %s", getStringInLocale(R.string.PettyCashTitle, lang), 6));
        executeSql(String.format("UPDATE tbl_account set Name = '%s' where ID = %s", getStringInLocale(R.string.StockAdjustmentExpense, lang), 7));
        executeSql(String.format("UPDATE tbl_account set Name = '%s' where ID = %s", getStringInLocale(R.string.StockAdjustmentRevenue, lang), 8));
        executeSql(String.format("UPDATE tbl_account set Name = '%s' where ID = %s", getStringInLocale(R.string.mudarabiAccount, lang), 9));

        executeSql(String.format("UPDATE tbl_bellType set Name = '%s' where ID = %s", getStringInLocale(R.string.bella7tigak, lang), 1));
        executeSql(String.format("UPDATE tbl_bellType set Name = '%s' where ID = %s", getStringInLocale(R.string.bellReturn, lang), 2));
        executeSql(String.format("UPDATE tbl_bellType set Name = '%s' where ID = %s", getStringInLocale(R.string.BellPurchase, lang), 3));
        executeSql(String.format("UPDATE tbl_bellType set Name = '%s' where ID = %s", getStringInLocale(R.string.bellPurchaseReturn, lang), 4));
        executeSql(String.format("UPDATE tbl_bellType set Name = '%s' where ID = %s", getStringInLocale(R.string.bellPurchaseService, lang), 5));
        executeSql(String.format("UPDATE tbl_bellType set Name = '%s' where ID = %s", getStringInLocale(R.string.BellPurchaseServiceReturn, lang), 6));
        executeSql(String.format("UPDATE tbl_bellType set Name = '%s' where ID = %s", getStringInLocale(R.string.mudarabiSalesFatorahAnfaq, lang), 7));
        executeSql(String.format("UPDATE tbl_bellType set Name = '%s' where ID = %s", getStringInLocale(R.string.mudarabiPurchaseFatorahAnfaq, lang), 8));
        executeSql(String.format("UPDATE tbl_bellType set Name = '%s' where ID = %s", getStringInLocale(R.string.OpenMark, lang), 9));
        executeSql(String.format("UPDATE tbl_bellType set Name = '%s' where ID = %s", getStringInLocale(R.string.BellGain, lang), 10));
        executeSql(String.format("UPDATE tbl_bellType set Name = '%s' where ID = %s", getStringInLocale(R.string.BellLoss, lang), 11));
        executeSql(String.format("UPDATE tbl_bellType set Name = '%s' where ID = %s", getStringInLocale(R.string.BellPlanDeposit, lang), 12));
        executeSql(String.format("UPDATE tbl_bellType set Name = '%s' where ID = %s", getStringInLocale(R.string.BellPlanPayment, lang), 13));
        executeSql(String.format("UPDATE tbl_bellType set Name = '%s' where ID = %s", getStringInLocale(R.string.BellPlanDeferment, lang), 14));
        executeSql(String.format("UPDATE tbl_bellType set Name = '%s' where ID = %s", getStringInLocale(R.string.al_31rad, lang), 15));
        executeSql(String.format("UPDATE tbl_bellType set Name = '%s' where ID = %s", getStringInLocale(R.string.BellOBServical, lang), 16));

        // These go through executeRawOn, so each '#' becomes a single quote, and no space
        // collapsing or PV.decodeQuotes is applied.
        executeRawOn(context.getString(R.string.ii16), database);
        executeRawOn(context.getString(R.string.ii15), database);
        executeRawOn(context.getString(R.string.ii20), database);
        executeRawOn(context.getString(R.string.i12), database);
        executeRawOn(context.getString(R.string.i15), database);
        executeRawOn(context.getString(R.string.i16), database);
        executeRawOn(context.getString(R.string.ii21), database);
        // The resource may hold several statements, which executeStatements splits on ';'.
        executeStatements(context.getString(R.string.b34));

        // Set once every statement has been attempted, even when some of them failed.
        accountsLocalized = true;
    }

    /**
     * Reads one string in another language by building a separate Resources object with that
     * locale. For a locale such as "en", the text defined under values-en is returned; when that
     * language has no entry, Android falls back to the default resources.
     */
    public String getStringInLocale(int resourceId, String locale) {
        Resources currentResources = context.getResources();
        Configuration originalConfiguration = currentResources.getConfiguration();
        // Saved before the locale is changed on the configuration taken from the context, then
        // written back and applied with updateConfiguration at the end, so the app's own resources
        // keep their language.
        Locale originalLocale = originalConfiguration.locale;
        android.content.res.Configuration configuration = context.getResources().getConfiguration();
        configuration.locale = (new Locale(locale));
        String result;
        // A default DisplayMetrics is enough, because only a string is read.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        Resources res = new Resources(context.getAssets(), displayMetrics, configuration);
        result = res.getString(resourceId);
        originalConfiguration.locale = (originalLocale);
        currentResources.updateConfiguration(originalConfiguration, null);
        return result;
    }
}
