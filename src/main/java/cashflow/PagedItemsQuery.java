package cashflow;

import android.content.Context;
import android.database.Cursor;

import com.dalvifen.fadi.easyaccounting.DatabaseHelper;
import com.dalvifen.fadi.easyaccounting.PV;

import java.util.ArrayList;
import java.util.List;

/**
 * Like CashSummary, both the query helper and the result row: one cash movement as the payments
 * list shows it, each field as display text.
 */
public class PagedItemsQuery {
    public String date;
    public String accountName;
    public String typeName;
    public String num;
    public String value;
    public String curSymbol;
    public String note;

    Context context;

    public PagedItemsQuery(Context context1) {
        context = context1;
    }

    /**
     * One page of the movements on the cash account, newest first: journal rows (types 10 to 12
     * left out) and the cash part of bills, the rows CashSummary counts. cur_id 0 takes every
     * currency; an empty type list or an empty date bound applies no filter; size 0 reads all rows.
     */
    public List<PagedItemsQuery> loadPage(Integer cur_id, int size, int offset, List trans_type, String d1, String d2) {
        List<PagedItemsQuery> rows = new ArrayList<>();
        List<String> args = new ArrayList<>();
        StringBuilder where = new StringBuilder(" WHERE m.value != 0");
        if (!cur_id.equals(0)) {
            where.append(" AND m.Cur = ?");
            args.add(cur_id.toString());
        }
        if (trans_type != null && !trans_type.isEmpty()) {
            where.append(" AND m.type IN (");
            for (int i = 0; i < trans_type.size(); i++) {
                where.append(i == 0 ? "?" : ",?");
                args.add(String.valueOf(trans_type.get(i)));
            }
            where.append(")");
        }
        if (!(d1.isEmpty() || d2.isEmpty())) {
            where.append(" AND m.the_date BETWEEN ? AND ?");
            args.add(d1);
            args.add(d2);
        }
        String sql = "SELECT m.the_date, a.Name AS account_name, t.Name AS type_name, m.num, m.value, c.Symbol, m.note FROM ("
                + " SELECT the_date, the_time, Num AS num, (CASE WHEN Daean = 0 THEN Madean ELSE Daean END) AS value,"
                + " Account, Cur, SourceTable AS type, Note AS note FROM tbl_kaid"
                + " WHERE SourceTable NOT IN (10, 11, 12) AND AccountCash = 2"
                + " UNION ALL SELECT b.Date, b.Time, b.Num1, (CASE b.IsCash WHEN 'n' THEN b.CashValue ELSE"
                + " (SELECT ifnull(sum(Qty * (1 + tax_oper) * Price), 0) FROM tbl_bellItem WHERE Bell = b.ID) END),"
                + " b.Account, b.Cur, b.Type, b.Note FROM tbl_bell AS b WHERE b.AccountCash = 2 AND (b.IsCash = 'y' OR b.CashValue != 0)"
                + " ) AS m LEFT JOIN tbl_account AS a ON a.ID = m.Account LEFT JOIN tbl_cur AS c ON c.ID = m.Cur"
                + " LEFT JOIN tbl_bellType AS t ON t.ID = m.type" + where
                + " ORDER BY m.the_date DESC, m.the_time DESC" + (size > 0 ? " LIMIT " + size + " OFFSET " + offset : "");
        Cursor cursor = DatabaseHelper.getInstance(context).getDatabase().rawQuery(sql, args.toArray(new String[0]));
        if (cursor == null) return rows;
        try {
            while (cursor.moveToNext()) {
                PagedItemsQuery row = new PagedItemsQuery(context);
                row.date = text(cursor.getString(0));
                row.accountName = text(cursor.getString(1));
                row.typeName = text(cursor.getString(2));
                row.num = text(cursor.getString(3));
                row.value = PV.formatGroupedDecimal(cursor.getDouble(4), 0);
                row.curSymbol = text(cursor.getString(5));
                row.note = text(cursor.getString(6));
                rows.add(row);
            }
        } finally {
            cursor.close();
        }
        return rows;
    }

    private static String text(String value) {
        return value == null ? "" : value;
    }
}
