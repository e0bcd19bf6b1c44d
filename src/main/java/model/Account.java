/*
 * Maps rows of tbl_account to Account objects and runs the reads and writes on that table,
 * including a cascading delete into tbl_bell, tbl_kaid and tbl_account_contact and a balance
 * settlement posted as CashEntry rows. Each instance keeps the Context it was built with and uses
 * it to reach the DatabaseHelper singleton and string resources. Queries are built with
 * String.format, and text values are quoted through sqlText. Readers copy each column into a fresh
 * Account and swap nulls for empty strings or PV.todayDate(). insert and update check for a
 * duplicate name by calling loadByName on this object, so name must be set before calling them.
 */
package model;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.widget.Toast;

import com.dalvifen.fadi.easyaccounting.DatabaseHelper;
import com.dalvifen.fadi.easyaccounting.PV;
import com.dalvifen.fadi.easyaccounting.R;
import com.dalvifen.fadi.easyaccounting.accounts.AccountType;
import com.dalvifen.fadi.easyaccounting.statments.resetdebit.ResetDebitType;
import es.dmoral.toasty.Toasty;
import java.util.ArrayList;
import java.util.List;

/**
 * Fields are public and are filled by the loader methods or directly by callers. Each instance
 * method relies on context, whether for DatabaseHelper.getInstance, for string resources or to
 * build helper objects.
 */
public class Account {
    /**
     * Set once by the constructor and passed to every Account, AccountBalance and CashEntry that
     * this object creates.
     */
    Context context;

    public Account(Context ctx) {
        this.context = ctx;
    }

    /**
     * Declared as Integer, so it stays null on a fresh object; insert and update read a null
     * accountId on the result of loadByName as "no account with that name".
     */
    public Integer accountId;
    public String name;
    public String nickname;
    public String type;
    public String dateJoin;
    public String currency;
    /**
     * Filled from can_delete. listDeletable keeps rows whose value is like 'y', and the init
     * methods set it to 'n'.
     */
    public String canDelete;
    /**
     * Kept as text. insert writes "0" when it is null, while the loaders store an empty string for
     * a null column.
     */
    public String maxDebtValue = "0";
    public String maxDebtDate;
    public String address;
    public String accountVat = "";
    /**
     * Holds an AccountType constant name. insert falls back to _ALL when it is null, and the fixed
     * accounts -1 and 6 use _ACC.
     */
    public String showIn = AccountType._ALL.name();
    /**
     * Shown in the statement's PDF header; tbl_account has no column for them, so they stay null
     * (printed empty) unless a caller fills them.
     */
    public String job, parentAccount, phone;

    // Settles the account balance; with a discount the offsetting entry is posted as well
    public Integer resetDebit(Integer sourceId, ResetDebitType discType) {
        // The balance is read in PV.defaultCode, the same currency that is written as cur on both
        // rows below.
        AccountBalance ac = new AccountBalance(context, sourceId, PV.defaultCode).refresh();
        // Looked up only to put the account name into the second row's note; if no row has that
        // id, it is null and the note stays empty.
        Account account = new Account(context).findById(sourceId.toString());
        CashEntry debitRow = new CashEntry(context); // مدى الحساب عند الخصم
        CashEntry creditRow = new CashEntry(context); // دائن الحساب عند الخصم

        // Only the first row carries the account being settled; the second row's account is chosen
        // by the sign of the balance below.
        debitRow.account = sourceId.toString();
        debitRow.accountOpp = "5";
        creditRow.accountOpp = "5";
        debitRow.accountCash = "2";
        creditRow.accountCash = "2";
        // A balance of zero takes the else branch and posts zero amounts. Example: a balance of
        // 150 gives the first row daean 150 and madean 0, and the second row madean 150. A balance
        // of -40 gives the first row madean 40 and the second row daean 40, so each row mirrors
        // the other.
        if (ac.balance > 0) {
            debitRow.madean = "0";
            creditRow.madean = ac.balance.toString();
            debitRow.daean = ac.balance.toString();
            creditRow.daean = "0";
            debitRow.sourceTable = "6";
            creditRow.sourceTable = "8";
            creditRow.accountType = "e";
            // The second row goes to the fixed account -4 for a positive balance and to -5
            // otherwise; both ids are in the fixed id list that listDeletable includes.
            creditRow.account = "-4";
        } else {
            debitRow.madean = String.valueOf((Math.abs(ac.balance)));
            creditRow.madean = "0";
            debitRow.daean = "0";
            creditRow.daean = String.valueOf((Math.abs(ac.balance)));
            debitRow.sourceTable = "7";
            creditRow.sourceTable = "9";
            creditRow.accountType = "r";
            creditRow.account = "-5";
        }

        debitRow.note = "تصفية الحساب";
        // With a discount, the first row's note carries the absolute balance as formatted by
        // PV.formatAmount, in place of the plain note.
        if (discType == ResetDebitType.WITH_DISCOUNT) {
            debitRow.note = "تصفية - خصم مبلغ " + PV.formatAmount((Math.abs(ac.balance)));
        }
        creditRow.note = account != null ? "خصم الديون الحساب: " + account.name : "";
        debitRow.disc = "";
        creditRow.disc = "";
        debitRow.cashType = "n";
        creditRow.cashType = "n";
        debitRow.theDate = PV.todayDate();
        creditRow.theDate = PV.todayDate();
        debitRow.sourceId = "0";
        creditRow.sourceId = "0";
        debitRow.cur = creditRow.cur = PV.defaultCode;
        debitRow.accountType = "c";
        debitRow.extraV = "";
        debitRow.extraT = "";
        debitRow.extraS = "";
        debitRow.extraR = "";
        debitRow.theTime = PV.currentTime();
        creditRow.extraV = "";
        creditRow.extraT = "";
        creditRow.extraS = "";
        creditRow.extraR = "";
        creditRow.theTime = PV.currentTime();
        // The first row is inserted in every case. Its id is the method's result, so a caller sees
        // the success or failure of that row only, whatever happens to the second.
        Integer id = debitRow.insert("");
        Integer id2 = 0;
        // Without a discount, only the settlement row is written and id2 stays 0.
        if (discType == ResetDebitType.WITH_DISCOUNT) {
            id2 = creditRow.insert("");
        }
        // R.string.done is shown only when the first insert returned a positive id and either the
        // type is WITHOUT_DISCOUNT or it is WITH_DISCOUNT and the second id is also positive.
        // Every other outcome shows R.string.is_done.
        if (id > 0) {

            if (discType == ResetDebitType.WITHOUT_DISCOUNT) {
                Toasty.warning(context, R.string.done, Toast.LENGTH_LONG).show();
            } else {
                if (discType == ResetDebitType.WITH_DISCOUNT && id2 > 0) {
                    Toasty.warning(context, R.string.done, Toast.LENGTH_LONG).show();
                } else {
                    Toasty.normal(context, R.string.is_done, Toast.LENGTH_LONG).show();
                }
            }
            PV.isLicensed = true;
        } else {
            Toasty.normal(context, R.string.is_done, Toast.LENGTH_LONG).show();
        }
        return id;

    }

    /**
     * The name is passed through PV.trimCollapseSpaces and then matched by listAccounts' LIKE
     * test, and the first hit in name order is kept. If the processed name is empty, no name
     * filter is added and the first of all accounts comes back. An empty or failed result gives
     * null.
     */
    public Account findByName(String name) {
        List allAccounts = listAccounts("", PV.trimCollapseSpaces(name), "");
        return !allAccounts.isEmpty() ? ((Account) allAccounts.get(0)) : null;
    }

    /**
     * Removes the account row, then every tbl_bell row whose account or AccountCash is this id,
     * every tbl_kaid row that has it as Account, AccountOpp or AccountCash, and its contacts. Each
     * statement runs on its own. An exception in any of them skips the rest and returns a string
     * resource looked up by numeric id instead of "done".
     */
    public String delete() {
        try {

            // The id is quoted, so a null accountId formats as the text 'null' and deletes nothing
            // here.
            String sql = String.format("delete from tbl_account  WHERE ID = '%1$s' ;", this.accountId);
            DatabaseHelper.getInstance(context).getDatabase().execSql(sql);

            String sql1 = String.format("delete from tbl_bell where account = '%1$s' OR AccountCash  = '%1$s' ;", this.accountId);
            DatabaseHelper.getInstance(context).getDatabase().execSql(sql1);

            sql1 = String.format("delete from tbl_kaid where Account = '%1$s' OR AccountOpp = '%1$s' OR AccountCash = '%1$s'  ;", this.accountId);
            DatabaseHelper.getInstance(context).getDatabase().execSql(sql1);

            sql1 = String.format("delete from tbl_account_contact where account_id = '%1$s' ;", this.accountId);
            DatabaseHelper.getInstance(context).getDatabase().execSql(sql1);

            PV.noValue = 1;
            PV.isLicensed = true;
            return "done";
        } catch (Exception e) {
            return context.getString(2131951656);
        }
    }

    /**
     * Delegates to listAccounts with only the id filter; a missing id and a query failure both end
     * in null.
     */
    public Account findById(String id) {
        List allAccounts = listAccounts(id, "", "");
        return !allAccounts.isEmpty() ? ((Account) allAccounts.get(0)) : null;
    }

    /**
     * Compares trim(name) with = rather than a LIKE pattern. With no matching row, it returns an
     * Account whose accountId is null and whose other fields keep their initial values. With
     * several rows, the last one read overwrites the earlier ones. On an exception, it returns
     * null.
     */
    public Account loadByName() {
        Account login = new Account(context);
        try {

            String sql = String.format("SELECT * from tbl_account where trim(name) = %s", sqlText(PV.trimTrailingWhitespace(this.name)));
            Cursor cursor = DatabaseHelper.getInstance(context).getDatabase().rawQuery(sql);
            if (cursor.moveToFirst()) {
                while (cursor.isAfterLast() == false) {

                    login.accountId = cursor.getInt(cursor.getColumnIndexOrThrow("ID"));
                    login.name = cursor.getString(cursor.getColumnIndexOrThrow("Name"));
                    if (login.name == null)
                        login.name = "";

                    login.nickname = cursor.getString(cursor.getColumnIndexOrThrow("Nickname"));
                    if (login.nickname == null)
                        login.nickname = "";
                    login.type = cursor.getString(cursor.getColumnIndexOrThrow("Type"));
                    if (login.type == null)
                        login.type = "";
                    login.dateJoin = cursor.getString(cursor.getColumnIndexOrThrow("DateJoin"));
                    // A null join date is replaced with PV.todayDate() rather than an empty
                    // string, unlike the other columns.
                    if (login.dateJoin == null)
                        login.dateJoin = PV.todayDate();

                    login.currency = cursor.getString(cursor.getColumnIndexOrThrow("cur"));
                    if (login.currency == null)
                        login.currency = "";

                    login.canDelete = cursor.getString(cursor.getColumnIndexOrThrow("can_delete"));
                    if (login.canDelete == null)
                        login.canDelete = "";

                    login.maxDebtValue = cursor.getString(cursor.getColumnIndexOrThrow("maxDebtValue"));
                    if (login.maxDebtValue == null)
                        login.maxDebtValue = "";

                    login.maxDebtDate = cursor.getString(cursor.getColumnIndexOrThrow("maxDebtDate"));
                    if (login.maxDebtDate == null)
                        login.maxDebtDate = "";

                    login.address = cursor.getString(cursor.getColumnIndexOrThrow("Address"));
                    if (login.address == null)
                        login.address = "";

                    login.accountVat = cursor.getString(cursor.getColumnIndexOrThrow("account_vat"));
                    if (login.accountVat == null)
                        login.accountVat = "";

                    login.showIn = cursor.getString(cursor.getColumnIndexOrThrow("showin"));
                    if (login.showIn == null)
                        login.showIn = "";

                    login.name = PV.trimTrailingWhitespace(login.name);
                    cursor.moveToNext();
                }
            }
            cursor.close();
        } catch (Exception e) {
            PV.logError(e.toString());
            return null;
        }
        return login;
    }

    /**
     * Uses the same column mapping as loadByName but keys on id. A null id formats as 'null' and
     * finds no row, which leaves accountId null.
     */
    public Account loadById(Integer id) {
        Account login = new Account(context);
        try {

            String sql = String.format("SELECT * from tbl_account where id = '%s'", id);
            Cursor cursor = DatabaseHelper.getInstance(context).getDatabase().rawQuery(sql);
            if (cursor.moveToFirst()) {
                while (cursor.isAfterLast() == false) {

                    login.accountId = cursor.getInt(cursor.getColumnIndexOrThrow("ID"));
                    login.name = cursor.getString(cursor.getColumnIndexOrThrow("Name"));
                    if (login.name == null)
                        login.name = "";

                    login.nickname = cursor.getString(cursor.getColumnIndexOrThrow("Nickname"));
                    if (login.nickname == null)
                        login.nickname = "";
                    login.type = cursor.getString(cursor.getColumnIndexOrThrow("Type"));
                    if (login.type == null)
                        login.type = "";
                    login.dateJoin = cursor.getString(cursor.getColumnIndexOrThrow("DateJoin"));
                    if (login.dateJoin == null)
                        login.dateJoin = PV.todayDate();

                    login.currency = cursor.getString(cursor.getColumnIndexOrThrow("cur"));
                    if (login.currency == null)
                        login.currency = "";

                    login.canDelete = cursor.getString(cursor.getColumnIndexOrThrow("can_delete"));
                    if (login.canDelete == null)
                        login.canDelete = "";

                    login.maxDebtValue = cursor.getString(cursor.getColumnIndexOrThrow("maxDebtValue"));
                    if (login.maxDebtValue == null)
                        login.maxDebtValue = "";

                    login.maxDebtDate = cursor.getString(cursor.getColumnIndexOrThrow("maxDebtDate"));
                    if (login.maxDebtDate == null)
                        login.maxDebtDate = "";

                    login.address = cursor.getString(cursor.getColumnIndexOrThrow("Address"));
                    if (login.address == null)
                        login.address = "";

                    login.accountVat = cursor.getString(cursor.getColumnIndexOrThrow("account_vat"));
                    if (login.accountVat == null)
                        login.accountVat = "";

                    login.showIn = cursor.getString(cursor.getColumnIndexOrThrow("showin"));
                    if (login.showIn == null)
                        login.showIn = "";
                    login.name = PV.trimTrailingWhitespace(login.name);

                    if (login.address == null)
                        login.address = "";

                    cursor.moveToNext();
                }
            }
            cursor.close();
        } catch (Exception e) {
            PV.logError(e.toString());
            return null;
        }
        return login;
    }

    // Lists deletable accounts plus the fixed system accounts; '#' in the pattern becomes the LIKE wildcard
    public List listDeletable(
            String id,
            String name, String type
    ) {

        // Null is returned only when the outer try fails, for example on a null id or type. A
        // failure while reading rows is printed, and the rows read so far are still returned.
        List list = new ArrayList();
        try {
            String sql = "";
            // Optional filters are collected in a suffix that is spliced in after the fixed WHERE
            // clause, so an empty id or type adds nothing.
            if (!id.isEmpty())
                sql += String.format(" AND ID = %s", sqlText(id));
            if (!type.isEmpty())
                sql += String.format(" AND type like %s", sqlText(type));
            // The can_delete test and the fixed-id list are wrapped in parentheses so that their
            // OR cannot bypass the name filter or the optional AND filters.
            sql = String.format("select * from tbl_account where name like %s AND (can_delete like 'y' OR ID in (1,9,6,-1,-2,-3,-4,-5,-7)) %s order by name ",
                    sqlText(PV.replaceHashWithPercent("#" + name + "#")), sql);

            Cursor cursor = DatabaseHelper.getInstance(context).getDatabase().rawQuery(sql);
            // The finally block closes the cursor even when mapping a row throws, and the inner
            // catch keeps that exception from reaching the outer one, so partial results survive.
            try {
                if (cursor.moveToFirst()) {
                    while (cursor.isAfterLast() == false) {
                        Account account = new Account(context);

                        account.accountId = cursor.getInt(cursor.getColumnIndexOrThrow("ID"));
                        account.name = cursor.getString(cursor.getColumnIndexOrThrow("Name"));
                        if (account.name == null)
                            account.name = "";

                        account.nickname = cursor.getString(cursor.getColumnIndexOrThrow("Nickname"));
                        if (account.nickname == null)
                            account.nickname = "";
                        account.type = cursor.getString(cursor.getColumnIndexOrThrow("Type"));
                        if (account.type == null)
                            account.type = "";
                        account.dateJoin = cursor.getString(cursor.getColumnIndexOrThrow("DateJoin"));
                        if (account.dateJoin == null)
                            account.dateJoin = PV.todayDate();

                        account.currency = cursor.getString(cursor.getColumnIndexOrThrow("cur"));
                        if (account.currency == null)
                            account.currency = "";

                        account.canDelete = cursor.getString(cursor.getColumnIndexOrThrow("can_delete"));
                        if (account.canDelete == null)
                            account.canDelete = "";

                        account.maxDebtValue = cursor.getString(cursor.getColumnIndexOrThrow("maxDebtValue"));
                        if (account.maxDebtValue == null)
                            account.maxDebtValue = "";

                        account.maxDebtDate = cursor.getString(cursor.getColumnIndexOrThrow("maxDebtDate"));
                        if (account.maxDebtDate == null)
                            account.maxDebtDate = "";

                        account.address = cursor.getString(cursor.getColumnIndexOrThrow("Address"));
                        if (account.address == null)
                            account.address = "";

                        account.accountVat = cursor.getString(cursor.getColumnIndexOrThrow("account_vat"));
                        if (account.accountVat == null)
                            account.accountVat = "";

                        account.showIn = cursor.getString(cursor.getColumnIndexOrThrow("showin"));
                        if (account.showIn == null)
                            account.showIn = "";
                        account.name = PV.trimTrailingWhitespace(account.name);
                        list.add(account);

                        cursor.moveToNext();
                    }
                }
                cursor.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                cursor.close();
            }

        } catch (Exception e) {
            PV.logError(e.toString());
            return null;
        }
        return list;
    }

    /**
     * Builds the same kind of optional AND filters as listDeletable, but over every account, and
     * it matches trim(name) with LIKE against the name without adding wildcards. Empty strings
     * disable a filter. On an exception it logs the error and returns the rows gathered so far, so
     * it never returns null; null arguments end up as an empty list through that catch.
     */
    public List listAccounts(
            String id,
            String name, String type
    ) {

        List list = new ArrayList();
        try {
            String sql = "";
            if (!id.isEmpty())
                sql += String.format(" AND ID = %s", sqlText(id));
            if (!name.isEmpty())
                sql += String.format(" AND trim(name) like %s ", sqlText(PV.trimTrailingWhitespace(name)));
            if (!type.isEmpty())
                sql += String.format(" AND type like %s", sqlText(type));
            // The constant 1 = 1 lets every optional clause start with AND. Example: id "7" and
            // type "c" give "where 1 = 1 AND ID = '7' AND type like 'c' order by name", and three
            // empty strings list all accounts by name.
            sql = String.format("select * from tbl_account where 1 = 1    %s order by name ",
                    sql);

            Cursor cursor = DatabaseHelper.getInstance(context).getDatabase().rawQuery(sql);
            {
                if (cursor.moveToFirst()) {
                    while (cursor.isAfterLast() == false) {
                        Account account = new Account(context);

                        account.accountId = cursor.getInt(cursor.getColumnIndexOrThrow("ID"));
                        account.name = cursor.getString(cursor.getColumnIndexOrThrow("Name"));
                        if (account.name == null)
                            account.name = "";

                        account.nickname = cursor.getString(cursor.getColumnIndexOrThrow("Nickname"));
                        if (account.nickname == null)
                            account.nickname = "";
                        account.type = cursor.getString(cursor.getColumnIndexOrThrow("Type"));
                        if (account.type == null)
                            account.type = "";
                        account.dateJoin = cursor.getString(cursor.getColumnIndexOrThrow("DateJoin"));
                        if (account.dateJoin == null)
                            account.dateJoin = PV.todayDate();

                        account.currency = cursor.getString(cursor.getColumnIndexOrThrow("cur"));
                        if (account.currency == null)
                            account.currency = "";

                        account.canDelete = cursor.getString(cursor.getColumnIndexOrThrow("can_delete"));
                        if (account.canDelete == null)
                            account.canDelete = "";

                        account.maxDebtValue = cursor.getString(cursor.getColumnIndexOrThrow("maxDebtValue"));
                        if (account.maxDebtValue == null)
                            account.maxDebtValue = "";

                        account.maxDebtDate = cursor.getString(cursor.getColumnIndexOrThrow("maxDebtDate"));
                        if (account.maxDebtDate == null)
                            account.maxDebtDate = "";

                        account.address = cursor.getString(cursor.getColumnIndexOrThrow("Address"));
                        if (account.address == null)
                            account.address = "";

                        account.accountVat = cursor.getString(cursor.getColumnIndexOrThrow("account_vat"));
                        if (account.accountVat == null)
                            account.accountVat = "";

                        account.showIn = cursor.getString(cursor.getColumnIndexOrThrow("showin"));
                        if (account.showIn == null)
                            account.showIn = "";

                        account.name = PV.trimTrailingWhitespace(account.name);
                        list.add(account);

                        cursor.moveToNext();
                    }
                }
                cursor.close();
            }

        } catch (Exception e) {
            PV.logError(e.toString());
        }
        return list;
    }

    /**
     * SQLite fills the plain columns of an aggregate max() query from the row that holds the
     * maximum, so the mapped row is the account with the highest ID; MAXID itself is never read.
     * Unlike the other loaders, this one leaves name untrimmed. Any exception, including an empty
     * list at get(0), gives null.
     */
    public Account loadLast() {
        List list = new ArrayList();
        try {

            String sql = String.format("SELECT Max(ID) as MAXID,* from tbl_account");
            Cursor cursor = DatabaseHelper.getInstance(context).getDatabase().rawQuery(sql);
            if (cursor.moveToFirst()) {
                while (cursor.isAfterLast() == false) {
                    Account account = new Account(context);
                    account.accountId = cursor.getInt(cursor.getColumnIndexOrThrow("ID"));
                    account.name = cursor.getString(cursor.getColumnIndexOrThrow("Name"));
                    if (account.name == null)
                        account.name = "";

                    account.nickname = cursor.getString(cursor.getColumnIndexOrThrow("Nickname"));
                    if (account.nickname == null)
                        account.nickname = "";
                    account.type = cursor.getString(cursor.getColumnIndexOrThrow("Type"));
                    if (account.type == null)
                        account.type = "";
                    account.dateJoin = cursor.getString(cursor.getColumnIndexOrThrow("DateJoin"));
                    if (account.dateJoin == null)
                        account.dateJoin = PV.todayDate();

                    account.currency = cursor.getString(cursor.getColumnIndexOrThrow("cur"));
                    if (account.currency == null)
                        account.currency = "";

                    account.canDelete = cursor.getString(cursor.getColumnIndexOrThrow("can_delete"));
                    if (account.canDelete == null)
                        account.canDelete = "";

                    account.maxDebtValue = cursor.getString(cursor.getColumnIndexOrThrow("maxDebtValue"));
                    if (account.maxDebtValue == null)
                        account.maxDebtValue = "";

                    account.maxDebtDate = cursor.getString(cursor.getColumnIndexOrThrow("maxDebtDate"));
                    if (account.maxDebtDate == null)
                        account.maxDebtDate = "";

                    account.address = cursor.getString(cursor.getColumnIndexOrThrow("Address"));
                    if (account.address == null)
                        account.address = "";

                    account.accountVat = cursor.getString(cursor.getColumnIndexOrThrow("account_vat"));
                    if (account.accountVat == null)
                        account.accountVat = "";

                    account.showIn = cursor.getString(cursor.getColumnIndexOrThrow("showin"));
                    if (account.showIn == null)
                        account.showIn = "";

                    list.add(account);

                    cursor.moveToNext();
                }
            }
            cursor.close();

            return (Account) list.get(0);
        } catch (Exception e) {
            PV.logError(e.toString());
            return null;
        }
    }

    // Number of journal and bill entries that reference this account
    public Integer countLinks() {
        Integer count = 0;
        try {
            // union all yields one count per table and the outer sum adds them. The column takes
            // the name k from the first select, and the alias b is ignored. Example: 3 matching
            // rows in tbl_kaid and 2 in tbl_bell give 5.
            String cmd = "select sum(k) as sum from (" +
                    "select  count(id) as k from tbl_kaid  where account = %1$s union all " +
                    "select count(id) as b from tbl_bell where account = %1$s)";
            // accountId is inserted unquoted. A null id formats as null, and account = null
            // matches no row, which gives 0.
            String sql = String.format(cmd, this.accountId);

            Cursor cursor = DatabaseHelper.getInstance(context).getDatabase().rawQuery(sql);
            if (cursor.moveToFirst()) {
                while (cursor.isAfterLast() == false) {
                    count = cursor.getInt(cursor.getColumnIndexOrThrow("sum"));

                    cursor.moveToNext();
                }
            }
            cursor.close();

        } catch (Exception e) {
            PV.logError(e.toString());
            // A failed query reports 1, so a caller that tests for zero links treats an error as
            // "has links".
            count = 1;
        }
        return count;
    }

    /**
     * Rejects a name that loadByName already finds; otherwise it inserts a new row and leaves the
     * ID to the database. If loadByName fails and returns null, the accountId check throws and the
     * catch returns error_occurred.
     */
    public String insert() {
        try {
            Account isExists = this.loadByName();
            if (isExists.accountId != null) {
                return context.getString(R.string.account_is_exists);
            }
            String trimmedName = PV.trimTrailingWhitespace(this.name);
            // can_delete and Address are not in the column list, so a new row gets whatever the
            // table gives them.
            String input = "INSERT INTO tbl_account (Name,Nickname,Type,DateJoin,cur,maxDebtDate,maxDebtValue,account_vat,showin)" +
                    " VALUES (%s,%s,%s,%s,%s,%s,%s,%s,%s); ";
            // A null debt date, debt value, VAT or showIn gets a default here ('', '0', '', _ALL).
            // The other fields go through String.valueOf, which turns null into the text null.
            String mxd = this.maxDebtDate;
            if (mxd == null) mxd = "";

            String mxv = this.maxDebtValue;
            if (mxv == null) mxv = "0";

            String av = this.accountVat;
            if (av == null) av = "";

            String si = this.showIn;
            if (si == null) si = AccountType._ALL.name();

            String output = String.format(input,
                    sqlText(PV.replaceHashWithPercent(String.valueOf(trimmedName))),
                    sqlText(PV.replaceHashWithPercent(String.valueOf(this.nickname))),
                    sqlText(PV.replaceHashWithPercent(String.valueOf(this.type))),
                    sqlText(PV.replaceHashWithPercent(String.valueOf(this.dateJoin))),
                    sqlText(PV.replaceHashWithPercent(String.valueOf(this.currency))),
                    sqlText(PV.replaceHashWithPercent(mxd)),
                    sqlText(PV.replaceHashWithPercent(mxv)),
                    sqlText(PV.replaceHashWithPercent(av)),
                    sqlText(PV.replaceHashWithPercent(si)));
            output = PV.replaceHashWithPercent(output);
            DatabaseHelper.getInstance(context).getDatabase().executeSql(output);

            return "done";

        } catch (Exception e) {
            return context.getString(R.string.error_occurred);
        }
    }

    /**
     * Fills this object in memory as the fixed account -1, with its name taken from resources and
     * canDelete set to 'n'; nothing is written to the database. The ids -1, 1 and 6 that these
     * init methods build are all in listDeletable's fixed id list.
     */
    public void initAccountNegOne() {
        this.accountId = -1;
        this.name = context.getString(R.string.cls_name);
        this.type = "e";
        this.nickname = "";
        this.maxDebtDate = "";
        this.maxDebtValue = "0";
        this.address = "";
        this.accountVat = "";
        this.showIn = AccountType._ACC.name();

        this.currency = PV.defaultCode;
        this.canDelete = "n";
        this.dateJoin = "";
    }

    /**
     * Same pattern as the -1 account, but with id 1, type "c" and showIn _ALL.
     */
    public void initAccountOne() {
        this.accountId = 1;
        this.name = context.getString(R.string.main1);
        this.type = "c";
        this.nickname = "";
        this.maxDebtDate = "";
        this.maxDebtValue = "0";
        this.address = "";
        this.accountVat = "";
        this.showIn = AccountType._ALL.name();

        this.currency = PV.defaultCode;
        this.canDelete = "n";
        this.dateJoin = "";
    }

    /**
     * Same pattern again, with id 6, type "a" and showIn _ACC.
     */
    public void initAccountSix() {
        this.accountId = 6;
        this.name = context.getString(R.string.spent);
        this.type = "a";
        this.nickname = "";
        this.maxDebtDate = "";
        this.maxDebtValue = "0";
        this.address = "";
        this.accountVat = "";
        this.showIn = AccountType._ACC.name();

        this.currency = PV.defaultCode;
        this.canDelete = "n";
        this.dateJoin = "";
    }

    /**
     * The duplicate check runs only when String.equals finds the name changed from oldName, so
     * saving an unchanged name skips it; a null name throws and returns error_occurred. Unlike
     * insert, every field goes through String.valueOf without defaults, so a null maxDebtDate is
     * stored as the text null.
     */
    public String update(String oldName) {

        try {


            if (!this.name.equals(oldName)) {

                Account isExists = this.loadByName();
                if (isExists.accountId != null) {
                    return context.getString(R.string.account_is_exists);
                }
            }


            // The nine listed columns are rewritten, while can_delete and Address keep their
            // stored values.
            String input = "UPDATE tbl_account SET Name = %s, Nickname = %s, Type = %s, DateJoin = %s, cur = %s, maxDebtValue = %s, maxDebtDate = %s, account_vat = %s, showin = %s " +
                    "WHERE ID = '%s';";


            String output = String.format(input,
                    sqlText(PV.replaceHashWithPercent(String.valueOf(PV.trimTrailingWhitespace(this.name)))),
                    sqlText(PV.replaceHashWithPercent(String.valueOf(this.nickname))),
                    sqlText(PV.replaceHashWithPercent(String.valueOf(this.type))),
                    sqlText(PV.replaceHashWithPercent(String.valueOf(this.dateJoin))),
                    sqlText(PV.replaceHashWithPercent(String.valueOf(this.currency))),
                    sqlText(PV.replaceHashWithPercent(String.valueOf(this.maxDebtValue))),
                    sqlText(PV.replaceHashWithPercent(String.valueOf(this.maxDebtDate))),
                    sqlText(PV.replaceHashWithPercent(String.valueOf(this.accountVat))),
                    sqlText(PV.replaceHashWithPercent(String.valueOf(this.showIn))),
                    this.accountId
            );
            DatabaseHelper.getInstance(context).getDatabase().executeSql(output);

            return "done";

        } catch (Exception e) {
            return context.getString(R.string.error_occurred);
        }
    }

    /**
     * Returns null when listDeletable's outer try fails, whereas listAll returns a list in every
     * case.
     */
    public List listAllDeletable() {
        return listDeletable("", "", "");
    }

    /**
     * Calls listAccounts with no filters, which gives every account ordered by name.
     */
    public List listAll() {
        return listAccounts("", "", "");
    }

    /**
     * There is no try here. A null accountId throws NullPointerException at toString, and the
     * exception reaches the caller. The id goes in unquoted, and a null nickname is stored as the
     * text null.
     */
    public void updateNickname(String nickname) {
        String sql = String.format("UPDATE tbl_account\n" +
                "   SET Nickname = %s\n" +
                " WHERE id = %s;\n", sqlText(String.valueOf(nickname)), this.accountId.toString());
        DatabaseHelper.getInstance(context).getDatabase().execSql(sql);
    }

    /**
     * Does nothing for a null, zero or negative id, so the negative fixed accounts never receive a
     * VAT value through this path. A null vatRate is stored as the text null.
     */
    public void updateVat(Integer accountID, String vatRate) {
        if (accountID != null && accountID > 0) {
            String input = "Update tbl_account set account_vat = %s  WHERE ID = '%s' ; ";
            String output = String.format(input, sqlText(PV.replaceHashWithPercent(String.valueOf(vatRate))), accountID);
            DatabaseHelper.getInstance(context).getDatabase().executeSql(output);
        }
    }

    /**
     * DatabaseUtils.sqlEscapeString wraps the value in single quotes and doubles any inner quote,
     * so it's becomes 'it''s'. String.valueOf first turns null into the text null, which gives
     * 'null'.
     */
    private static String sqlText(String value) {
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }
}
