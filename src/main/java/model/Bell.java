package model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.dalvifen.fadi.easyaccounting.Database;
import com.dalvifen.fadi.easyaccounting.DatabaseHelper;
import com.dalvifen.fadi.easyaccounting.PM;
import com.dalvifen.fadi.easyaccounting.PV;
import com.dalvifen.fadi.easyaccounting.ServerMessage;
import com.dalvifen.fadi.easyaccounting.TempStore;
import com.dalvifen.fadi.easyaccounting.bells.BellTaxInfo;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * A bill header (tbl_bell, or tbl_offer_bell for offers and drafts when isOffer is set) with its
 * tax and totals row (extend, tbl_bell_extend / tbl_offer_extend), and the queries on bills.
 * status is "NEW" for a bill not stored yet, "EXE" for a stored one and "EDIT" once changed.
 */
public class Bell {
    /**
     * The note of the two store adjustment bills (types 17 and 18) made by BellAdjuster.
     */
    public static final String adjustmentNote = "تسوية المخزون";

    Context context;

    public Bell(Context context) {
        this.context = context;
    }

    public Bell(Bell src) {
        this.context = src.context;
        this.id = src.id;
        this.type = src.type;
        this.num1 = src.num1;
        this.date = src.date;
        this.time = src.time;
        this.accountId = src.accountId;
        this.accountName = src.accountName;
        this.accountCashId = src.accountCashId;
        this.accountCashName = src.accountCashName;
        this.curId = src.curId;
        this.curName = src.curName;
        this.curOper = src.curOper;
        this.isCash = src.isCash;
        this.cashValue = src.cashValue;
        this.addDiscount = src.addDiscount;
        this.addDiscountType = src.addDiscountType;
        this.addDiscountValue = src.addDiscountValue;
        this.decs = src.decs;
        this.note = src.note;
        this.reserved = src.reserved;
        this.reservedText = src.reservedText;
        this.status = src.status;
        this.total = src.total;
        this.currency = src.currency;
        this.extend = src.extend;
    }

    public Integer id;
    public String type;
    public String num1;
    public String date;
    public String time;
    public String accountId;
    public String accountName;
    public String accountCashId;
    public String accountCashName;
    public String curId;
    public String curName;
    public String curOper;
    /** "y" for a cash bill, "n" for a credit bill. */
    public String isCash;
    /** The amount paid on a credit bill. */
    public String cashValue;
    /** "a" addition, "d" discount, "n" none. */
    public String addDiscount;
    /** "p" percent or "v" value. */
    public String addDiscountType;
    public String addDiscountValue;
    public String decs;
    public String note;
    /** The bill type's name; the printed title. */
    public String reserved;
    /** The VAT number entered for this bill's account. */
    public String reservedText;
    public String status;
    public Double total = 0.0;
    public Currency currency;
    public BellTaxInfo extend;

    /**
     * The period the bills cover.
     */
    public static class Period {
        public int days;
    }

    private Database db() {
        return DatabaseHelper.getInstance(context).getDatabase();
    }

    private static String sql(String query, boolean isOffer) {
        return isOffer ? PV.toOfferQuery(query) : query;
    }

    private static String text(String value) {
        return DatabaseUtils.sqlEscapeString(value == null ? "" : value);
    }

    /**
     * A number stored as REAL reads back as "0.0"; callers compare with "0".
     */
    private static String numberText(String value) {
        if (value == null || value.isEmpty()) return "0";
        try {
            return new BigDecimal(value).stripTrailingZeros().toPlainString();
        } catch (NumberFormatException e) {
            return value;
        }
    }

    private static String column(Cursor cursor, String name) {
        String value = cursor.getString(cursor.getColumnIndexOrThrow(name));
        return value == null ? "" : value;
    }

    /**
     * Feeds the trial usage counter: one more use, counted from the larger of the in-memory and
     * the stored count, and stored again (PM UCV), so the count never goes down.
     */
    public static void incrementBillCounter(Context context) {
        PV.usageCount = PV.updateCounterFromRecord(context) + 1;
        PM.putInt(PM.names.UCV, PV.usageCount, context);
    }

    /**
     * Returns null when no bill has this id.
     */
    public Bell loadBell(String billId, Boolean isOffer) {
        try {
            String query = String.format("SELECT tbell.*, taccount.Name AS account_name, tcash.Name AS account_cash_name,"
                    + " tcur.Name AS cur_name, ttype.Name AS type_name FROM tbl_bell AS tbell"
                    + " LEFT JOIN tbl_account AS taccount ON taccount.ID = tbell.Account"
                    + " LEFT JOIN tbl_account AS tcash ON tcash.ID = tbell.AccountCash"
                    + " LEFT JOIN tbl_cur AS tcur ON tcur.ID = tbell.Cur"
                    + " LEFT JOIN tbl_bellType AS ttype ON ttype.ID = tbell.Type"
                    + " WHERE tbell.ID = %d", Integer.parseInt(billId.trim()));
            Cursor cursor = db().rawQuery(sql(query, isOffer));
            Bell bell = null;
            if (cursor.moveToFirst()) {
                bell = new Bell(context);
                bell.id = cursor.getInt(cursor.getColumnIndexOrThrow("ID"));
                bell.num1 = column(cursor, "Num1");
                bell.type = column(cursor, "Type");
                bell.date = column(cursor, "Date");
                bell.time = column(cursor, "Time");
                bell.accountId = column(cursor, "Account");
                bell.accountCashId = column(cursor, "AccountCash");
                bell.curId = column(cursor, "Cur");
                bell.curOper = numberText(column(cursor, "Cur_oper"));
                bell.isCash = column(cursor, "IsCash");
                bell.cashValue = numberText(column(cursor, "CashValue"));
                bell.addDiscount = column(cursor, "AddDiscount");
                bell.addDiscountType = column(cursor, "AddDiscountType");
                bell.addDiscountValue = numberText(column(cursor, "AddDiscountValue"));
                bell.decs = column(cursor, "Decs");
                bell.note = column(cursor, "Note");
                bell.accountName = column(cursor, "account_name");
                bell.accountCashName = column(cursor, "account_cash_name");
                bell.curName = column(cursor, "cur_name");
                bell.reserved = column(cursor, "type_name");
                bell.reservedText = "";
                bell.status = "EXE";
            }
            cursor.close();
            if (bell != null) {
                bell.extend = new BellTaxInfo(context).loadByBellId(bell.id, isOffer);
                if (bell.extend == null) {
                    bell.extend = new BellTaxInfo(context);
                    bell.extend.bellId = bell.id;
                }
            }
            return bell;
        } catch (Exception e) {
            PV.logError(e.toString());
            return null;
        }
    }

    /**
     * The bill with the highest id, or a bill with id 0 when there is none.
     */
    public Bell loadLastBell(Boolean isOffer) {
        Bell last = null;
        try {
            Cursor cursor = db().rawQuery(sql("SELECT ifnull(max(ID), 0) AS max_id FROM tbl_bell ", isOffer));
            if (cursor.moveToFirst()) {
                int maxId = cursor.getInt(cursor.getColumnIndexOrThrow("max_id"));
                if (maxId > 0) last = loadBell(String.valueOf(maxId), isOffer);
            }
            cursor.close();
        } catch (Exception e) {
            PV.logError(e.toString());
        }
        if (last == null) {
            last = new Bell(context);
            last.id = 0;
        }
        return last;
    }

    public String getNextNumberForType(String billType, boolean isOffer) {
        String next = "1";
        try {
            Cursor cursor = db().rawQuery(sql(String.format("SELECT ifnull(max(CAST(Num1 AS INTEGER)), 0) + 1 AS next_num FROM tbl_bell WHERE Type = %d",
                    Integer.parseInt(billType.trim())), isOffer));
            if (cursor.moveToFirst()) next = String.valueOf(cursor.getLong(cursor.getColumnIndexOrThrow("next_num")));
            cursor.close();
        } catch (Exception e) {
            PV.logError(e.toString());
        }
        return next;
    }

    /**
     * A new bill of the given type, not stored yet (id 0). The account is the one the opening
     * screen left under "defualtAccount", else account 1.
     */
    public Bell newBell(String billType) {
        Object defaultAccount = TempStore.take("defualtAccount");
        return newBill(billType, defaultAccount == null ? "1" : defaultAccount.toString(), "", false);
    }

    /**
     * A store adjustment bill that takes stock out (type 17, account -2); decs groups it with its
     * type 18 partner.
     */
    public Bell newPurchaseDiscount(String decs, boolean isOffer) {
        Bell bell = newBill("17", "-2", decs, isOffer);
        bell.note = adjustmentNote;
        return bell;
    }

    /**
     * A store adjustment bill that brings stock in (type 18, account -3).
     */
    public Bell newSalesDiscount(String decs, boolean isOffer) {
        Bell bell = newBill("18", "-3", decs, isOffer);
        bell.note = adjustmentNote;
        return bell;
    }

    private Bell newBill(String billType, String account, String decs, boolean isOffer) {
        Bell bell = new Bell(context);
        bell.id = 0;
        bell.type = billType;
        bell.num1 = getNextNumberForType(billType, isOffer);
        bell.date = PV.todayDate();
        bell.time = PV.currentTime();
        bell.accountId = account;
        Account found = new Account(context).loadById(PV.parseIntSafe(account));
        bell.accountName = found != null && found.name != null ? found.name : "";
        bell.accountCashId = "2";
        bell.accountCashName = "";
        bell.curId = PV.defaultCode;
        Currency cur = new Currency(context).loadById(PV.parseIntSafe(PV.defaultCode));
        bell.curName = cur != null && cur.name != null ? cur.name : "";
        bell.curOper = "0";
        bell.isCash = "y";
        bell.cashValue = "0";
        bell.addDiscount = "n";
        bell.addDiscountType = "v";
        bell.addDiscountValue = "0";
        bell.decs = decs;
        bell.note = "";
        bell.reserved = "";
        bell.reservedText = "";
        bell.status = "NEW";
        bell.extend = new BellTaxInfo(context);
        return bell;
    }

    private ContentValues headerValues() {
        ContentValues cv = new ContentValues();
        cv.put("Num1", num1);
        cv.put("Type", type);
        cv.put("Date", date);
        cv.put("Time", time);
        cv.put("Account", accountId);
        cv.put("AccountCash", accountCashId == null || accountCashId.isEmpty() ? "2" : accountCashId);
        cv.put("Cur", curId);
        cv.put("Cur_oper", numberText(curOper));
        cv.put("IsCash", isCash == null ? "y" : isCash);
        cv.put("CashValue", numberText(cashValue));
        cv.put("AddDiscount", addDiscount == null ? "n" : addDiscount);
        cv.put("AddDiscountType", addDiscountType == null ? "v" : addDiscountType);
        cv.put("AddDiscountValue", numberText(addDiscountValue));
        cv.put("Decs", decs == null ? "" : decs);
        cv.put("Note", note == null ? "" : note);
        return cv;
    }

    /**
     * Stores a new bill and its extend row; returns the new id, or 0 when nothing was stored. A
     * bill that already has an id is updated instead. Each new bill counts as one use.
     */
    public Integer save(Boolean isOffer) {
        try {
            if (id != null && id > 0) {
                db().executeStatements(updateSql(isOffer) + ";" + taxSql(isOffer));
                return id;
            }
            if (num1 == null || num1.isEmpty()) num1 = getNextNumberForType(type, isOffer);
            int newId = db().insertRow(isOffer ? "tbl_offer_bell" : "tbl_bell", headerValues());
            if (newId <= 0) return 0;
            id = newId;
            if (extend == null) extend = new BellTaxInfo(context);
            extend.bellId = newId;
            extend.insert(isOffer);
            incrementBillCounter(context);
            return newId;
        } catch (Exception e) {
            PV.logError(e.toString());
            return 0;
        }
    }

    /**
     * The UPDATE of this bill's header, for a batch of statements.
     */
    public String updateSql(boolean isOffer) {
        String query = String.format("UPDATE tbl_bell SET Num1 = %s, Type = %s, Date = %s, Time = %s, Account = %s, AccountCash = %s,"
                        + " Cur = %s, Cur_oper = %s, IsCash = %s, CashValue = %s, AddDiscount = %s, AddDiscountType = %s,"
                        + " AddDiscountValue = %s, Decs = %s, Note = %s WHERE ID = %d",
                text(num1), text(type), text(date), text(time), text(accountId),
                text(accountCashId == null || accountCashId.isEmpty() ? "2" : accountCashId), text(curId),
                text(numberText(curOper)), text(isCash), text(numberText(cashValue)), text(addDiscount),
                text(addDiscountType), text(numberText(addDiscountValue)), text(decs), text(note), id);
        return sql(query, isOffer);
    }

    /**
     * Writes the tax fields of extend to this bill's extend row, adding the row when the bill has
     * none.
     */
    public String taxSql(boolean isOffer) {
        BellTaxInfo t = extend != null ? extend : new BellTaxInfo(context);
        String values = String.format("tax_type = %s, tax_value = %s, total_without_tax = %s, total_with_tax = %s,"
                        + " sale_tax_value = %s, purch_tax_value = %s, tax_way = %s, vat_type_id = %d, vat_bill_type_id = %d,"
                        + " vat_mat_type_id = %d, doc_bill_num = %s, source_bill_num = %s",
                text(t.taxType.name()), t.taxValue, t.totalWithoutTax, t.totalWithTax, t.saleTaxValue, t.purchTaxValue,
                text(t.taxWay.name()), t.vatTypeId, t.vatBillTypeId, t.vatMatTypeId, text(t.docBillNum), text(t.sourceBillNum));
        String query = String.format("INSERT INTO tbl_bell_extend (bell_id) SELECT %1$d WHERE NOT EXISTS"
                + " (SELECT 1 FROM tbl_bell_extend WHERE bell_id = %1$d);\n"
                + "UPDATE tbl_bell_extend SET %2$s WHERE bell_id = %1$d;\n", id, values);
        return sql(query, isOffer);
    }

    /**
     * Another bill of the same type and number, or a Bell with a null id when there is none.
     */
    public Bell findDuplicateBell(Bell bell, boolean isOffer) {
        Bell found = new Bell(context);
        try {
            String query = String.format("SELECT tbell.ID AS ID, tbell.Date AS Date, ifnull(taccount.Name, '') AS account_name"
                            + " FROM tbl_bell AS tbell LEFT JOIN tbl_account AS taccount ON taccount.ID = tbell.Account"
                            + " WHERE tbell.Type = %s AND tbell.Num1 = %s AND tbell.ID <> %d LIMIT 1",
                    text(bell.type), text(bell.num1), bell.id == null ? 0 : bell.id);
            Cursor cursor = db().rawQuery(sql(query, isOffer));
            if (cursor.moveToFirst()) {
                found.id = cursor.getInt(cursor.getColumnIndexOrThrow("ID"));
                found.date = column(cursor, "Date");
                found.accountName = column(cursor, "account_name");
            }
            cursor.close();
        } catch (Exception e) {
            PV.logError(e.toString());
        }
        return found;
    }

    /**
     * The ids of the materials on a bill.
     */
    public List getMaterials(Integer billId, boolean isOffer) {
        List<String> list = new ArrayList<>();
        try {
            Cursor cursor = db().rawQuery(sql(String.format("SELECT DISTINCT Mat FROM tbl_bellItem WHERE Bell = %d", billId), isOffer));
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    list.add(cursor.getString(cursor.getColumnIndexOrThrow("Mat")));
                    cursor.moveToNext();
                }
            }
            cursor.close();
        } catch (Exception e) {
            PV.logError(e.toString());
            return null;
        }
        return list;
    }

    /**
     * Deletes the bill with its lines and its extend row.
     */
    public void deleteBell(Integer billId, boolean isOffer) {
        if (billId == null || billId <= 0) return;
        Database database = db();
        database.executeSql(sql(String.format("DELETE FROM tbl_bellItem WHERE Bell = %d", billId), isOffer));
        database.executeSql(sql(String.format("DELETE FROM tbl_bell_extend WHERE bell_id = %d", billId), isOffer));
        database.executeSql(sql(String.format("DELETE FROM tbl_bell WHERE ID = %d", billId), isOffer));
        PV.noValue = 1;
        PV.isLicensed = true;
    }

    public void deleteBells(List selected) {
        for (Object row : selected) {
            deleteBell(((BellRecord) row).bellId, false);
        }
    }

    /**
     * Copies a stored bill (isOffer: an offer) into a new bill of newType dated now, with its lines
     * and tax row. Returns the new id, or "0" when nothing was made.
     */
    private String copyInto(Integer sourceId, boolean fromOffer, String newType) {
        Bell source = loadBell(String.valueOf(sourceId), fromOffer);
        if (source == null) return "0";
        source.id = 0;
        source.type = newType;
        source.num1 = getNextNumberForType(newType, false);
        source.date = PV.todayDate();
        source.time = PV.currentTime();
        Integer newId = source.save(false);
        if (newId == null || newId <= 0) return "0";
        String items = String.format("INSERT INTO tbl_bellItem (Bell, Mat, Qty, Unit, Price, Note, Disc, tax, price_without_tax, tax_oper)"
                + " SELECT %d, Mat, Qty, Unit, Price, Note, Disc, tax, price_without_tax, tax_oper FROM %s WHERE Bell = %d",
                newId, fromOffer ? "tbl_offer_items" : "tbl_bellItem", sourceId);
        db().executeSql(items);
        return String.valueOf(newId);
    }

    public String copyBell(Integer billId, String newType) {
        return copyInto(billId, false, newType);
    }

    /**
     * Makes a bill of the given type from an offer.
     */
    public String convertBell(String billType, Integer offerId) {
        return copyInto(offerId, true, billType);
    }

    /**
     * Makes a bill from an offer: sale offers (19, 21) give a sale bill, purchase ones (20, 22) a
     * purchase bill.
     */
    public String copyFromOffer(int offerType, int offerId) {
        return convertBell(PV.getBillSide(String.valueOf(offerType)), offerId);
    }

    /**
     * Moves a bill to another type, numbered in that type's series.
     */
    public ServerMessage changeBellType(Integer billId, String newType) {
        String query = String.format("UPDATE tbl_bell SET Type = %d, Num1 = %s WHERE ID = %d",
                Integer.parseInt(newType.trim()), text(getNextNumberForType(newType, false)), billId);
        return db().executeSqlResult(query);
    }

    /**
     * The total of the bills of one type in the default currency: lines with their tax, plus or
     * minus the bill's addition or discount. filter is a condition on tmain (the bill) or taccount.
     */
    public double getTotalValue(String billType, String filter) {
        double value = 0;
        try {
            String query = String.format("SELECT ifnull(sum(value), 0) AS value FROM (SELECT"
                    + " sum(tbitem.Qty * (1 + tbitem.tax_oper) * tbitem.Price * t1.o2 * (1 + (CASE WHEN (AddDiscount = 'd' AND AddDiscountType = 'p')"
                    + " THEN -1 * AddDiscountValue WHEN (AddDiscount = 'a' AND AddDiscountType = 'p') THEN AddDiscountValue ELSE 0 END) / 100.0))"
                    + " + (CASE WHEN (AddDiscount = 'd' AND AddDiscountType = 'v') THEN -1 * AddDiscountValue"
                    + " WHEN (AddDiscount = 'a' AND AddDiscountType = 'v') THEN AddDiscountValue ELSE 0 END) * t1.o2 AS value"
                    + " FROM tbl_bellItem AS tbitem INNER JOIN tbl_bell AS tmain ON tmain.ID = tbitem.Bell"
                    + " LEFT JOIN tbl_account AS taccount ON taccount.ID = tmain.Account"
                    + " INNER JOIN (SELECT Cur, max(date), 1 / round(oper, 10) * round((SELECT oper FROM (SELECT max(date) AS date, * FROM tbl_cur_oper GROUP BY Cur)"
                    + " WHERE Cur = %2$d), 10) AS o2 FROM tbl_cur_oper GROUP BY Cur) AS t1 ON tmain.Cur = t1.Cur"
                    + " WHERE tmain.Type = %1$d %3$s GROUP BY tmain.ID)",
                    Integer.parseInt(billType.trim()), PV.parseIntSafe(PV.defaultCode), filter == null ? "" : filter);
            Cursor cursor = db().rawQuery(query);
            if (cursor.moveToFirst()) value = cursor.getDouble(cursor.getColumnIndexOrThrow("value"));
            cursor.close();
        } catch (Exception e) {
            PV.logError(e.toString());
        }
        return value;
    }

    /**
     * Days from the first bill to today, both counted; 0 without bills.
     */
    public Period getPeriod(boolean isOffer) {
        Period period = new Period();
        try {
            Cursor cursor = db().rawQuery(sql("SELECT ifnull(CAST(julianday(date('now', 'localtime')) - julianday(min(Date)) AS INTEGER) + 1, 0) AS days"
                    + " FROM tbl_bell ", isOffer));
            if (cursor.moveToFirst()) period.days = cursor.getInt(cursor.getColumnIndexOrThrow("days"));
            cursor.close();
        } catch (Exception e) {
            PV.logError(e.toString());
        }
        return period;
    }

    /**
     * Removes the lines and extend rows left behind by bills that no longer exist.
     */
    public void clearCallback() {
        Database database = db();
        database.executeSql("DELETE FROM tbl_bellItem WHERE Bell NOT IN (SELECT ID FROM tbl_bell)");
        database.executeSql("DELETE FROM tbl_bell_extend WHERE bell_id NOT IN (SELECT ID FROM tbl_bell)");
    }
}
