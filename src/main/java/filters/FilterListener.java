package filters;

import app.pdfreport.StatementReportOption;

/**
 * Receives the statement filter chosen in FilterDialogFragment.
 */
public interface FilterListener {
    void onFilterApplied(StatementReportOption option);
}
