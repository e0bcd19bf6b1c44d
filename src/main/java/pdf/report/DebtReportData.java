package pdf.report;

import com.dalvifen.fadi.easyaccounting.PV;

import java.util.List;

import model.LedgerRow;

/**
 * The rows of the printed debts list (one balance per account) and its summary.
 */
public class DebtReportData {
    private final List<LedgerRow> debtRows;

    public DebtReportData(List<LedgerRow> debtRows) {
        this.debtRows = debtRows;
    }

    public List<LedgerRow> getDebtRows() {
        return debtRows;
    }

    /**
     * The sum of all balances, formatted.
     */
    public String getTotal() {
        double total = 0;
        for (LedgerRow row : debtRows) {
            total += PV.parseDoubleSafe(PV.arabicDigitsToLatin(row.amount));
        }
        return PV.formatAmount(total);
    }

    /**
     * How many accounts the list holds.
     */
    public String getAccountCount() {
        return String.valueOf(debtRows.size());
    }
}
