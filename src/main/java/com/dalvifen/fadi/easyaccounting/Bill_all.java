/*
 * Shows all bills in a paged list with per-type totals, lets the user include or exclude bill
 * types, print selected bills as a PDF and delete selected bills. refreshBills resets the paging
 * state and requests a summary. GetComplete then fills the totals, works out totalCount and
 * requests the first page. Scrolling near the end calls loadNextPage, and GetComplete appends each
 * page until totalCount rows are held. whereClause, rowOffset, isFirstLoad, isLoading and
 * totalCount are shared by these steps, so they must be reset together, as refreshBills does,
 * whenever the filter changes.
 */
package com.dalvifen.fadi.easyaccounting;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.pdf.PdfPTable;
import com.dalvifen.fadi.easyaccounting.Apatpters.BellListA;
import com.dalvifen.fadi.easyaccounting.Apatpters.OnBellItemSelected;
import com.dalvifen.fadi.easyaccounting.DbClass.BellItem;
import com.dalvifen.fadi.easyaccounting.pdfhelper.PdfStyles;
import com.dalvifen.fadi.easyaccounting.pdfhelper.pdf;
import com.dalvifen.fadi.easyaccounting.reports.PdfReportGenerator;
import com.dalvifen.fadi.easyaccounting.usermangment.controllers.RolePermissions;
import com.dalvifen.fadi.easyaccounting.usermangment.data.RoleNames;

import java.util.ArrayList;
import java.util.List;

import app.labels.LocalizedStrings;
import model.Bell;
import model.BellRecord;
import model.StatementRow;
import es.dmoral.toasty.Toasty;
/**
 * Acts as the completion listener for its own DbAsyncTask requests, which it tells apart by the
 * PV.METHODS tag in GetComplete, and as the click listener for the filter, print, selection and
 * delete controls.
 */
public class Bill_all extends AppCompatActivity implements CompletionListener, View.OnClickListener {
    /**
     * Per-type total labels for bill types "2", "1", "14" and "13", filled in GetComplete by
     * matching each summary record's unit; no label exists for type "15".
     */
    TextView type2Total, type1Total, type14Total, type13Total, printButton, clearSelectionText, deleteText, filterButton;
    RecyclerView billsList;
    LinearLayoutManager layoutManager;
    /**
     * Recomputed on every scroll event to decide whether the next page is needed.
     */
    int itemCount, lastVisiblePosition;
    public CardView emptyStateCard;
    public LinearLayout contentLayout, filterLayout;
    ImageView filterClearIcon;
    ImageButton filterOpenIcon, clearSelectionButton, deleteButton;
    /**
     * Holds the loaded bill rows in load order; refreshBills clears it, GetComplete appends pages,
     * and confirmDeleteSelected removes the selected rows.
     */
    public List bellList;
    public BellListA bellAdapter;
    /**
     * One page is 15 rows; pageSize and pageSizeLimit take the same value, the latter as the
     * look-ahead distance that triggers the next page.
     */
    private final int initialPageSize = 15;
    private final Integer pageSize = initialPageSize;
    private final int pageSizeLimit = initialPageSize;
    public int selectedIndex = -1;
    public int pendingIndex = -1;
    /**
     * True while a page request is outstanding, and left true once every row is loaded, so the
     * scroll listener stops asking; refreshBills sets it back to false.
     */
    private boolean isLoading;
    /**
     * Sum of the record counts carried in the summary notes; it stays null until the first summary
     * result arrives.
     */
    Integer totalCount;

    /**
     * Currency code sent with every summary and page query and handed to the adapter.
     */
    public String currencyId = PV.defaultCode;
    public String searchMode = "multi";
    /**
     * Passed as the last argument of the summary and page queries; buildFilterQuery resets it to
     * empty.
     */
    public String extraFilter = "";
    /**
     * Tells the first page after a refresh, which gets a full adapter refresh, apart from later
     * pages, which get range inserts.
     */
    public Boolean isFirstLoad = true;
    /**
     * Offset of the next page request; refreshBills sets it to 0 and each accepted page advances
     * it by the page size.
     */
    Integer rowOffset = 0;
    ProgressDialog progressDialog;
    /**
     * For each type box, checked removes that type's exclusion fragment from whereClause and
     * unchecked appends it, so a checked box means bills of that type are shown.
     */
    CheckBox excludeType2Check;
    CheckBox excludeType1Check;
    CheckBox excludeType13Check;
    CheckBox excludeType14Check;
    CheckBox excludeType15Check;
    CompoundButton.OnCheckedChangeListener noOpCheckListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        }
    };

    /**
     * Hides the print button when the BellPrint role is not allowed; it runs after bindViews
     * because it uses printButton.
     */
    private void applyPrintPermission() {
        if (!com.dalvifen.fadi.easyaccounting.usermangment.controllers.RolePermissions.findRole(RoleNames.BellPrint).isAllowed()) {
            printButton.setVisibility(View.GONE);
        }
    }

    /**
     * Attaches the click, scroll and checkbox listeners; it must run after bindViews, since every
     * view it touches is found there.
     */
    private void setupListeners() {
        clearSelectionText.setOnClickListener(this);
        clearSelectionButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        deleteText.setOnClickListener(this);
        billsList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(final RecyclerView recyclerView, final int state) {
                super.onScrollStateChanged(recyclerView, state);
            }

            @Override
            public void onScrolled(final RecyclerView recyclerView, final int dx, final int dy) {
                super.onScrolled(recyclerView, dx, dy);
                itemCount = layoutManager.getItemCount();
                lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
                // load the next page when the end of the list comes near
                if (!isLoading && itemCount <= lastVisiblePosition + pageSizeLimit) {
                    // Example: with 30 rows loaded, 30 <= last + 15 holds once position 15 is
                    // visible, so the request goes out about a page before the end.
                    loadNextPage();
                }
            }
        });
        // The fragment text, including the two spaces after AND, must match exactly what is
        // appended, or the replace finds nothing; each change reloads the totals and the list from
        // the first page.
        excludeType2Check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    whereClause = whereClause.replace(" AND  tbell.Type != '2'", "");
                    refreshBills("");
                } else {
                    whereClause += " AND  tbell.Type != '2'";
                    refreshBills("");
                }
            }
        });
        excludeType1Check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // The closing quote in the fragment keeps the type '1' clause from matching
                    // the '13', '14' or '15' clauses.
                    whereClause = whereClause.replace(" AND  tbell.Type != '1'", "");
                    refreshBills("");
                } else {
                    whereClause += " AND  tbell.Type != '1'";
                    refreshBills("");
                }
            }
        });
        excludeType13Check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    whereClause = whereClause.replace(" AND  tbell.Type != '13'", "");
                    refreshBills("");
                } else {
                    whereClause += " AND  tbell.Type != '13'";
                    refreshBills("");
                }
            }
        });
        excludeType14Check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    whereClause = whereClause.replace(" AND  tbell.Type != '14'", "");
                    refreshBills("");
                } else {
                    whereClause += " AND  tbell.Type != '14'";
                    refreshBills("");
                }
            }
        });
        excludeType15Check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    whereClause = whereClause.replace(" AND  tbell.Type != '15'", "");
                    refreshBills("");
                } else {
                    whereClause += " AND  tbell.Type != '15'";
                    refreshBills("");
                }
            }
        });
    }

    /**
     * Fixed Arabic title, stored as the share file name once the PDF is built.
     */
    private String getReportTitle() {
        return "تقرير الفواتير";
    }

    /**
     * Builds a landscape PDF table from the detail rows, using each row's priority: 1 closes the
     * previous bill with its totals and opens a new bill header, 2 is a detail line added to the
     * running sum, 3 is a blue styled line left out of the sum, and 4 is a coloured entry row.
     * Only DocumentException is caught here; any other exception, such as a number parse failure
     * in computeDiscount, reaches the catch in GetComplete. The finished file is opened in the pdf
     * activity.
     */
    private void generatePdfReport(List<StatementRow> statementItems) {
        try {
            PdfReportGenerator generator = new PdfReportGenerator(this);

            // Every row is shown in the default currency's name, which replaces each row's own
            // curName in the loop.
            String currencyName = PV.loadItemById(this, PV.defaultCode).name;

            // closing row so the last bill gets its summary line
            StatementRow closingRow = new StatementRow(this);
            closingRow.priority = 1;
            statementItems.add(closingRow);
            // Formatting with an empty argument leaves the label followed by a single space as the
            // header subtitle.
            String value = getString(R.string.bills_numbers) + " %s";
            String item1 = String.format(value, "");
            Document document = generator.buildLandscapeDocument(getString(R.string.mnu_rpt_summary), "", PV.todayDate(), currencyName, item1);
            document.add(PdfReportGenerator.createTitleTable(" ", 8.0F, 0));
            document.getPageSize();

            BaseColor tableHeaderColor = PdfStyles.primaryColor;
            new PdfPTable(9);

            String[] headers = {
                    getString(R.string.statement_date),
                    getString(R.string.bill_number),
                    getString(R.string.note),
                    LocalizedStrings.getString2(R.string.quantity, this),
                    LocalizedStrings.getString2(R.string.price, this),
                    LocalizedStrings.getString2(R.string.total, this),
                    LocalizedStrings.getString2(R.string.currency, this),
                    getString(R.string.user_note),
                    LocalizedStrings.getString2(R.string.total_after_additional_costs, this)
            };

            // Nine absolute widths, one for each header, 782 points in total; setLockedWidth makes
            // the table keep these widths and not scale to the page.
            float[] columnWidths = {117f, 50f, 90f, 90f, 70f, 50f, 180f, 80f, 55f};

            PdfPTable customPdfPTable = generator.createHeaderTable(tableHeaderColor, headers);
            customPdfPTable.setTotalWidth(columnWidths);
            customPdfPTable.setLockedWidth(true);
            new PdfPTable(9);
            // baseColorsum fills bill header rows, cashlogoColor the totals and discount rows, and
            // logoColor or rowTextColor the priority 4 rows, depending on whether the row is an
            // outcome.
            BaseColor baseColorsum = new BaseColor(236, 255, 252);
            BaseColor logoColor = new BaseColor(254, 214, 225);
            BaseColor rowTextColor = new BaseColor(222, 254, 211);
            BaseColor cashlogoColor = new BaseColor(230, 230, 225);
            // Per-bill accumulators; prvBellId "0" means the current bill's record has not been
            // loaded yet, and each priority 1 row sets it back to "0".
            Double billSumDiscValue = 0.0d;
            Double cashValue = 0.0d;
            String prvBellId = "0";
            Bell dtl = null;
            Double sumTotal = 0.00;

            for (int i = 0; i < statementItems.size(); i++) {
                StatementRow row = statementItems.get(i);

                row.curName = currencyName;

                if (row.priority == 2) {

                    // The first cell is the 1-based position in the whole row list, so header and
                    // totals rows also use up numbers.
                    customPdfPTable.addCell(PdfReportGenerator.createTextCell(String.valueOf(i + 1)));

                    if (i == statementItems.size() - 1)
                        customPdfPTable.addCell(PdfReportGenerator.createStyledCell("", BaseColor.WHITE, BaseColor.BLACK, 14));

                    else
                        customPdfPTable.addCell(PdfReportGenerator.createStyledCell("", BaseColor.WHITE, BaseColor.BLACK, 12));

                    customPdfPTable.addCell(PdfReportGenerator.createCenteredCell(row.name));
                    customPdfPTable.addCell(PdfReportGenerator.createTextCell(row.info));
                    customPdfPTable.addCell(PdfReportGenerator.createTextCell(PV.formatMoneyParsed(row.quantity)));
                    customPdfPTable.addCell(PdfReportGenerator.createTextCell(PV.formatMoneyParsed(row.price)));
                    customPdfPTable.addCell(PdfReportGenerator.createTextCell(PV.formatMoneyParsed(row.total)));
                    customPdfPTable.addCell(PdfReportGenerator.createTextCell(""));
                    customPdfPTable.addCell(PdfReportGenerator.createCenteredCell(row.note));

                    // The bill record is loaded once per group, on its first detail row, to get
                    // its discount settings and cash value for the totals block.
                    if (prvBellId.equals("0")) {
                        prvBellId = row.id;
                        dtl = (new Bell(this)).loadBell(row.id, Boolean.FALSE);
                        billSumDiscValue = computeDiscount(dtl);
                        cashValue = PV.parseDoubleSafe(dtl.cashValue);
                    }

                    // Only priority 2 rows add to sumTotal, which is cleared when the next dated
                    // header row is drawn.
                    sumTotal += PV.parseDoubleSafe(row.total);
                    PV.parseDoubleSafe(row.quantity);

                } else if (row.priority == 3) {

                    customPdfPTable.addCell(PdfReportGenerator.createTextCell(String.valueOf(i + 1)));

                    customPdfPTable.addCell(PdfReportGenerator.createStyledCell("", BaseColor.WHITE, BaseColor.BLACK, 3));

                    customPdfPTable.addCell(PdfReportGenerator.createStyledNoPaddingCell(row.name, BaseColor.WHITE, BaseColor.BLUE, 3));
                    customPdfPTable.addCell(PdfReportGenerator.createStyledNoPaddingCell(row.info, BaseColor.WHITE, BaseColor.BLUE, 3));

                    customPdfPTable.addCell(PdfReportGenerator.createStyledCell(PV.formatMoneyParsed(row.quantity), BaseColor.WHITE, BaseColor.BLACK, 3));

                    customPdfPTable.addCell(PdfReportGenerator.createStyledCell(PV.formatMoneyParsed(row.price), BaseColor.WHITE, BaseColor.BLACK, 3));

                    customPdfPTable.addCell(PdfReportGenerator.createStyledCell(PV.formatMoneyParsed(row.total), BaseColor.WHITE, BaseColor.BLUE, 15));


                    customPdfPTable.addCell(PdfReportGenerator.createStyledCell(row.curName, BaseColor.WHITE, BaseColor.BLUE, 15));
                    customPdfPTable.addCell(PdfReportGenerator.createStyledNoPaddingCell(row.note, BaseColor.WHITE, BaseColor.BLUE, 15));


                } else if (row.priority == 1) {

                    // The first row has no earlier bill to close, so no totals block is drawn for
                    // it.
                    if (i != 0) {
                        Double totalAmountAfterInvoiceDiscount = sumTotal;

                        if (dtl != null) {
                            Double invoiceDiscountAmount;

                            if (dtl.addDiscountType.equals("p")) {
                                // billSumDiscValue is already a signed fraction for percentage
                                // bills. Example: a 10% discount on a sum of 200 gives -0.1 * 200
                                // = -20.
                                invoiceDiscountAmount = billSumDiscValue * sumTotal;
                            } else {
                                invoiceDiscountAmount = billSumDiscValue;
                            }
                            // Net = sum + signed adjustment - cash paid; with sum 200, adjustment
                            // -20 and cash 50, that is 130.
                            totalAmountAfterInvoiceDiscount = sumTotal + invoiceDiscountAmount - cashValue;

                            // The label reads as a discount when addDiscount is "d"; otherwise it
                            // depends on the stored BellType setting, "normal" giving the
                            // late-costs label and anything else the consultation-office label.
                            String additionalCosts_label = dtl.addDiscount.equals("d") ? getString(R.string.discount)
                                    : PM.getStringWithDefault(PM.names.BellType, this, "normal").equals("normal") ? getString(R.string.late_costs)
                                    : LocalizedStrings.getString2(Integer.valueOf(R.string.consultation_office), this);

                            // The adjustment row appears only when the bill has a non-zero
                            // adjustment; its cells span the same nine columns as a detail row.
                            if (billSumDiscValue != 0.0) {

                                customPdfPTable.addCell(PdfReportGenerator.createColoredCell("", cashlogoColor));
                                customPdfPTable.addCell(PdfReportGenerator.createColoredCell("", cashlogoColor));

                                customPdfPTable.addCell(PdfReportGenerator.createStyledCell((additionalCosts_label + " " + PV.formatMoney(invoiceDiscountAmount)), cashlogoColor, BaseColor.BLACK, 11));

                                customPdfPTable.addCell(PdfReportGenerator.createStyledCell("", cashlogoColor, BaseColor.BLACK, 3));
                                customPdfPTable.addCell(PdfReportGenerator.createStyledCell("", cashlogoColor, BaseColor.BLACK, 3));
                                customPdfPTable.addCell(PdfReportGenerator.createStyledCell("", cashlogoColor, BaseColor.BLACK, 3));
                                customPdfPTable.addCell(PdfReportGenerator.createStyledCell("", cashlogoColor, BaseColor.BLACK, 3));

                                customPdfPTable.addCell(PdfReportGenerator.createColoredCell("", cashlogoColor));
                                customPdfPTable.addCell(PdfReportGenerator.createBackgroundCell("", cashlogoColor));

                            }

                        }

                        float rowHeight = PV.rowHeight;

                        String addTotalAmnts;
                        // The net line is added, and the row height doubled, only when the bill
                        // has an adjustment or a cash value; with both zero the row shows just the
                        // total sum.
                        if (billSumDiscValue == 0.0 && cashValue == 0.0) {
                            addTotalAmnts = "";
                        } else {
                            addTotalAmnts = "\n\nالصافي " + PV.formatAmount(totalAmountAfterInvoiceDiscount);
                            rowHeight += PV.rowHeight;
                        }

                        customPdfPTable.addCell(PdfReportGenerator.createColoredPaddedCell(String.valueOf(i + 1), cashlogoColor, rowHeight));

                        customPdfPTable.addCell(PdfReportGenerator.createColoredPaddedCell("", cashlogoColor, rowHeight));
                        String sumTotalText = getString(R.string.total_sum) + " " + PV.formatMoney(sumTotal) + addTotalAmnts;
                        customPdfPTable.addCell(PdfReportGenerator.createStyledPaddedCell(sumTotalText, cashlogoColor, BaseColor.BLACK, 11, rowHeight));

                        customPdfPTable.addCell(PdfReportGenerator.createStyledPaddedCell("", cashlogoColor, BaseColor.BLACK, 3, rowHeight));
                        customPdfPTable.addCell(PdfReportGenerator.createStyledPaddedCell(PV.formatMoneyParsed(row.quantity), cashlogoColor, BaseColor.BLACK, 3, rowHeight));


                        customPdfPTable.addCell(PdfReportGenerator.createStyledPaddedCell("", cashlogoColor, BaseColor.BLACK, 3, rowHeight));
                        customPdfPTable.addCell(PdfReportGenerator.createStyledPaddedCell("", cashlogoColor, BaseColor.BLACK, 3, rowHeight));

                        customPdfPTable.addCell(PdfReportGenerator.createColoredPaddedCell("", cashlogoColor, rowHeight));
                        customPdfPTable.addCell(PdfReportGenerator.createBackgroundCell("", cashlogoColor));

                    }

                    // A new bill header is drawn only for rows with a date, and that is also the
                    // only place sumTotal goes back to zero for the next bill.
                    if (row.date != null) {

                        customPdfPTable.addCell(PdfReportGenerator.createColoredCell(String.valueOf(i + 1), baseColorsum));

                        customPdfPTable.addCell(PdfReportGenerator.createColoredCell(row.date, baseColorsum));


                        // Reads as the "to" label, the party name, cash or credit depending on
                        // whether isCash is "y", and the bill number in parentheses.
                        String in_ = getString(R.string.to) + " " + row.name + " " + (row.isCash.equals("y") ? getString(R.string.cash) : getString(R.string.credit)) + " ( " + row.number + " ) ";

                        customPdfPTable.addCell(PdfReportGenerator.createStyledCell(in_, baseColorsum, BaseColor.BLACK, 11));

                        customPdfPTable.addCell(PdfReportGenerator.createStyledCell("", baseColorsum, BaseColor.BLACK, 3));
                        customPdfPTable.addCell(PdfReportGenerator.createStyledCell(PV.formatMoneyParsed(row.quantity), baseColorsum, BaseColor.BLACK, 3));

                        customPdfPTable.addCell(PdfReportGenerator.createStyledCell(row.info, baseColorsum, BaseColor.BLACK, 3));

                        customPdfPTable.addCell(PdfReportGenerator.createStyledCell(PV.formatMoneyParsed(row.price), baseColorsum, BaseColor.BLACK, 3));

                        customPdfPTable.addCell(PdfReportGenerator.createColoredCell(row.curName, baseColorsum));

                        customPdfPTable.addCell(PdfReportGenerator.createBackgroundCell(row.note, baseColorsum));

                        sumTotal = 0.00;
                    }

                    // Cleared so the next detail row loads the next bill's record.
                    prvBellId = "0";
                } else if (row.priority == 4) {
                    // Outcome rows get logoColor and all other priority 4 rows get rowTextColor.
                    BaseColor bgColor = row.name.equals(getString(R.string.outcome)) ? logoColor : rowTextColor;

                    customPdfPTable.addCell(PdfReportGenerator.createColoredCell(String.valueOf(i + 1), bgColor));

                    customPdfPTable.addCell(PdfReportGenerator.createColoredCell(row.date, bgColor));
                    customPdfPTable.addCell(PdfReportGenerator.createStyledNoPaddingCell(row.name + "     -    " + row.info, bgColor, BaseColor.BLACK, 11));


                    customPdfPTable.addCell(PdfReportGenerator.createStyledCell("", bgColor, BaseColor.BLACK, 3));
                    customPdfPTable.addCell(PdfReportGenerator.createStyledCell(PV.formatMoneyParsed(row.quantity), bgColor, BaseColor.BLACK, 3));
                    customPdfPTable.addCell(PdfReportGenerator.createStyledCell(PV.formatMoneyParsed(row.price), bgColor, BaseColor.BLACK, 3));
                    customPdfPTable.addCell(PdfReportGenerator.createStyledCell(PV.formatMoneyParsed(row.total), bgColor, BaseColor.BLACK, 3));

                    customPdfPTable.addCell(PdfReportGenerator.createColoredCell(row.curName, bgColor));

                    customPdfPTable.addCell(PdfReportGenerator.createBackgroundCell(row.note, bgColor));
                }

            }
            // The table is added only after every row is processed, then a spacer, then TempStore
            // entries and close before the viewer activity starts.
            document.add(customPdfPTable);

            document.add(PdfReportGenerator.createTitleTable("\r\n", 8.0F, 1));
            TempStore.put("bell_all", "pdf_src");
            document.close();

            TempStore.put(getReportTitle(), "share_fileName");

            Intent in = new Intent(Bill_all.this, pdf.class);
            startActivity(in);

        } catch (DocumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the bill's signed adjustment. Type "v" takes the value as an amount, "p" divides it
     * by 100, and any other type gives 0. addDiscount "d" negates it, "n" gives 0, and any other
     * value keeps it positive. Example: type "p", value "15", addDiscount "d" gives -0.15. A value
     * that does not parse after normalizing throws NumberFormatException.
     */
    private Double computeDiscount(Bell dtl)
    {
        // An empty value counts as "0".
        String discountText = dtl.addDiscountValue.isEmpty() ? "0" : dtl.addDiscountValue;

        Double selectedValue;
        if (dtl.addDiscountType.equals("v")) {
            selectedValue = Double.parseDouble(PV.normalizeNumber(discountText));
        } else if (dtl.addDiscountType.equals("p")) {
            selectedValue = Double.parseDouble(PV.normalizeNumber(discountText)) / 100.0;
        } else {
            selectedValue = 0.0;
        }
        Double _discount = 0.0;
        if(dtl.addDiscount.equals("d")) {
            _discount = selectedValue* (-1);
            PV.formatDecimal(_discount, PV.decimalPlaces);
        }
        else if(dtl.addDiscount.equals("a"))
        {
            PV.formatDecimal(selectedValue, PV.decimalPlaces);
            _discount = selectedValue;
        }
        else if(!dtl.addDiscount.equals("n"))
            _discount = selectedValue;
        PV.parseDoubleSafe(dtl.cashValue != null ? dtl.cashValue : "0");
        return _discount;

    }

    /**
     * Stops early when the license prompt check returns true or the delete role is refused. On
     * confirmation it deletes the selected bills from the database, drops them from the list, then
     * clears the selection and reloads. PV.noValue is set to 1, which makes onStart reload once
     * more on the next start.
     */
    private void confirmDeleteSelected() {
        if (PV.checkPromptAndReturnLicensed(this)) return;

        if (!RolePermissions.requireAllowed(RoleNames.BellDeleteAllowed)) return;

        AlertDialog.Builder b = new AlertDialog.Builder(this);

        b.setMessage(R.string.do_you_want_to_delete_selected_items);
        b.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                (new Bell(Bill_all.this)).deleteBells(bellAdapter.getSelectedItems());

                bellList.removeAll(bellAdapter.getSelectedItems());
                bellAdapter.clearSelection();
                bellAdapter.notifyDataSetChanged();
                refreshBills("");
                emptyStateCard.setVisibility(View.VISIBLE);
                contentLayout.setVisibility(View.GONE);
                PV.noValue = 1;
                PV.isLicensed = true;
            }
        });
        b.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

            }
        });
        b.show();

    }

    /**
     * Sends each async result to its handler by method tag: the summary starts paging, the detail
     * list becomes a PDF, and bill pages are appended.
     */
    @Override
    public void GetComplete(Object obj, PV.METHODS method) {
        if (method == PV.METHODS.GetBellSummary) {
            // Any result that is not a list of KeyValueRecord is ignored, leaving the totals at
            // the "0" set by refreshBills.
            if (!PV.isListOfClass(obj, KeyValueRecord.class.getName())) return;
            List<KeyValueRecord> b = (List<KeyValueRecord>) obj;
            if (b == null) return;
            for (int i = 0; i < b.size(); i++) {
                // A record whose value is null shows "0"; units with no matching label are
                // skipped.
                if (b.get(i).unit.equals("1")) {
                    type1Total.setText(b.get(i).value == null ? "0" : PV.formatMoneyParsed(b.get(i).value));
                }
                if (b.get(i).unit.equals("13")) {
                    type13Total.setText(b.get(i).value == null ? "0" : PV.formatMoneyParsed(b.get(i).value));
                }
                if (b.get(i).unit.equals("14")) {
                    type14Total.setText(b.get(i).value == null ? "0" : PV.formatMoneyParsed(b.get(i).value));
                }
                if (b.get(i).unit.equals("2")) {
                    type2Total.setText(b.get(i).value == null ? "0" :   PV.formatMoneyParsed(b.get(i).value));
                }
            }

            Integer res1;

            // The first three records' notes are row counts; a missing record, a null note or a
            // non-integer note counts as 0. Example: notes "10", "x" and no third record give 10 +
            // 0 + 0 = 10.
            if (b.size() >= 1) {
                String value = (b.get(0).note == null ? "0" : b.get(0).note);
                res1 = PV.isInteger(value) ? Integer.parseInt(value) : 0;

            } else res1 = 0;

            Integer res2;

            if (b.size() >= 2) {
                String value = (b.get(1).note == null ? "0" : b.get(1).note);
                res2 = PV.isInteger(value) ? Integer.parseInt(value) : 0;

            } else res2 = 0;


            Integer res3;
            if (b.size() >= 3) {
                String value = (b.get(2).note == null ? "0" : b.get(2).note);
                res3 = PV.isInteger(value) ? Integer.parseInt(value) : 0;

            } else res3 = 0;

            totalCount = res1 + res2 + res3;

            // With no rows the list is cleared, a toast is shown and no page is requested.
            // Otherwise the first page is requested with the current whereClause, rowOffset, which
            // is 0 after refreshBills, and initialPageSize.
            if (totalCount == 0) {
                bellList.clear();
                bellAdapter.notifyDataSetChanged();

                Toasty.normal(this, getString(R.string.no_records_to_viewr), Toast.LENGTH_SHORT).show();
                return;
            }

            (new DbAsyncTask(this, null, PV.METHODS.GetAllBellList)).execute(currencyId, whereClause, rowOffset, initialPageSize, extraFilter);

        } else if (method == PV.METHODS.GETAllDetail) {
            // Any failure while building the report ends in an error toast holding the exception
            // message.
            try {
                generatePdfReport((List<StatementRow>) obj);
            } catch (Exception ex) {
                ex.printStackTrace();
                Toasty.error(this, String.valueOf(ex.getMessage()), Toast.LENGTH_SHORT).show();
            }
        } else if (method == PV.METHODS.GetAllBellList) {
            // Pages are ignored when the summary found no rows or the result is not a list of
            // BellRecord.
            if (totalCount == 0) return;
            if (!PV.isListOfClass(obj, BellRecord.class.getName())) return;

            // First page: full adapter refresh and offset advanced by 15.
            if (isFirstLoad) {
                bellList.addAll((List) obj);
                bellAdapter.notifyDataSetChanged();

                isFirstLoad = false;
                rowOffset += initialPageSize;
            } else {
                // Once the list holds totalCount rows, the received page is dropped and isLoading
                // stays true, which stops scroll paging until the next refresh. Example with 40
                // rows: pages bring 15, 30, then 40 rows, the offset reaches 45, and the next
                // result finds 40 >= 40.
                if (bellList.size() >= totalCount) {
                    isLoading = true;
                } else {
                    isLoading = false;

                    int insertStart = bellList.size();
                    bellList.addAll((List) obj);
                    bellAdapter.notifyItemRangeInserted(insertStart, ((List) obj).size());

                    rowOffset += pageSize;
                }
            }
        }
    }

    /**
     * WHERE fragment shared by the summary and page queries; the checkboxes, the filter buttons
     * and refreshBills' argument all rewrite it.
     */
    private String whereClause = "";

    /**
     * isLoading is set before the request so scroll events during the round trip don't ask for the
     * same offset again.
     */
    public void loadNextPage() {
        isLoading = true;
        (new DbAsyncTask(this, null, PV.METHODS.GetAllBellList)).execute(currencyId, whereClause, rowOffset, pageSize, extraFilter);

    }

    /**
     * Rebuilds whereClause from the base clause, which leaves out types 17 and 18, clears
     * extraFilter, and appends one exclusion for each unchecked type box. The base has no type 1,
     * 2, 13, 14 or 15 clauses, so the checked branches leave it unchanged. Example: only type 2
     * checked gives the base plus exclusions for 1, 13, 14 and 15. It does not reload by itself.
     */
    public void buildFilterQuery() {
        whereClause = " WHERE tbell.ID !=0 AND  tbell.Type != '17' AND  tbell.Type != '18'";
        extraFilter = "";
        if (excludeType2Check.isChecked()) {
            whereClause = whereClause.replace("AND  tbell.Type != '2'", "");
        } else {
            whereClause += " AND  tbell.Type != '2'";
        }
        if (excludeType1Check.isChecked()) {
            whereClause = whereClause.replace("AND  tbell.Type != '1'", "");
        } else {
            whereClause += " AND  tbell.Type != '1'";
        }
        if (excludeType13Check.isChecked()) {
            whereClause = whereClause.replace("AND  tbell.Type != '13'", "");
        } else {
            whereClause += " AND  tbell.Type != '13'";
        }
        if (excludeType14Check.isChecked()) {
            whereClause = whereClause.replace(" AND  tbell.Type != '14'", "");
        } else {
            whereClause += " AND  tbell.Type != '14'";
        }
        if (excludeType15Check.isChecked()) {
            whereClause = whereClause.replace(" AND  tbell.Type != '15'", "");
        } else {
            whereClause += " AND  tbell.Type != '15'";
        }
    }


    /**
     * Closes the screen directly.
     */
    @Override
    public void onBackPressed() {

        finish();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.clear_selection_button || v.getId() == R.id.clear_selection_text) {

            bellAdapter.clearSelection();

        } else if (v.getId() == R.id.print_button) {
            Toasty.normal(this, R.string.report_generation_please_wait, Toast.LENGTH_SHORT).show();
            // Builds a quoted id list and then removes the trailing comma. Example: ids 5 and 9
            // give "( '5','9',)", which becomes "( '5','9')". Only types 1, 2, 13, 14, 15 and 16
            // are kept, and the GETAllDetail result goes to generatePdfReport through GetComplete.
            StringBuilder vids = new StringBuilder("( ");
            List<BellRecord> b = bellAdapter.getSelectedItems();
            // With nothing selected the method returns before any query, right after the "please
            // wait" toast.
            if (b.size() == 0) {
                Toasty.normal(this, getString(R.string.no_selected_items), Toast.LENGTH_SHORT).show();
                return;

            }

            for (BellRecord bitem : b) {

                vids.append("'" + bitem.bellId + "'" + ",");

            }


            String f = vids.toString() + ")";
            String vFilter = " AND Type in (1,2,13,14,15,16) AND id in " + f;
            vFilter = vFilter.replace(",)", ")");

            String RetailItem = "";
            String mill = "";
            (new DbAsyncTask(this, mill, PV.METHODS.GETAllDetail)).execute(PV.defaultCode, RetailItem, 0, true, vFilter);

        } else if (v.getId() == R.id.filter_clear_icon) {

            // Swaps the icons back and resets whereClause to the base clause, ignoring the
            // checkbox states, then reloads.
            filterClearIcon.setVisibility(View.GONE);
            filterOpenIcon.setVisibility(View.VISIBLE);
            whereClause=" WHERE tbell.ID !=0 AND  tbell.Type != '17' AND  tbell.Type != '18'";
            refreshBills("");
        } else if (v.getId() == R.id.filter_layout || v.getId() == R.id.filter_open_icon || v.getId() == R.id.openFilterButton) {


           // Rebuilds whereClause from the checkbox states, then opens BillFilterDialog; no reload
           // happens here.
           filterClearIcon.setVisibility(View.VISIBLE);
            filterOpenIcon.setVisibility(View.GONE);
            buildFilterQuery();

            BillFilterDialog df = BillFilterDialog.newInstance(1, "");
            df.show(getSupportFragmentManager(), "dialog");


        } else if (v.getId() == R.id.delete_button || v.getId() == R.id.delete_text) {

            confirmDeleteSelected();

        }
    }

    /**
     * Views are bound before the layout manager, and the adapter is built before refreshBills,
     * which clears and notifies it. setupListeners comes last. When the trial check fails,
     * onCreate returns before any view is bound or data loaded.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PV.applyLocale(this);
        setContentView(R.layout.bill_all);
        progressDialog = new ProgressDialog(this);
        PV.applyLocale(this);
        if (!PV.checkTrialAllowed(this)) return;
        bindViews();

        selectedIndex = -1;
        layoutManager = new LinearLayoutManager(this);
        billsList.setLayoutManager(layoutManager);
        whereClause = " WHERE tbell.ID !=0 AND  tbell.Type != '17' AND  tbell.Type != '18' ";
        bellList = new ArrayList();
        // Any item selection change in the adapter triggers a full reload from the first page.
        bellAdapter = new BellListA((ArrayList) bellList, this, this, currencyId, new OnBellItemSelected() {

            @Override
            public void onItemSelected(BellItem b_i, Integer ID, Boolean state) {
                refreshBills("");

            }
        });


        billsList.setAdapter(bellAdapter);

        refreshBills("");
        setupListeners();

        // The search hint is shown only on the first visit, then a stored flag suppresses it.
        if (!PM.getBoolean(PM.names.bill_all_search, this)) {
            PV.showAlertDialog(getString(R.string.what_you_want_to_find), 865, this);
            PM.putBoolean(PM.names.bill_all_search, true, this);
        }
        applyPrintPermission();
    }

    /**
     * Cancels a progress dialog that is still showing so it does not outlive the activity window.
     */
    @Override
    public void onDestroy() {

        super.onDestroy();
        if (progressDialog != null && progressDialog.isShowing()) progressDialog.cancel();

    }

    @Override
    public void onStart() {
        super.onStart();
        // A non-negative PV.noValue asks for one reload on start; setting it to -1 afterwards
        // keeps it from repeating.
        if (PV.noValue >= 0) {
            refreshBills("");

            PV.noValue = -1;
        }
    }

    /**
     * Finds every view and registers this activity as the click listener for the filter icon,
     * filter button, print button and filter layout; the remaining listeners are set in
     * setupListeners.
     */
    public void bindViews() {
        filterClearIcon = findViewById(R.id.filter_clear_icon);
        filterClearIcon.setOnClickListener(this);
        filterOpenIcon = findViewById(R.id.filter_open_icon);
        clearSelectionButton = findViewById(R.id.clear_selection_button);
        deleteButton = findViewById(R.id.delete_button);
        billsList = findViewById(R.id.rv_items);
        type2Total = findViewById(R.id.type2Total);
        type13Total = findViewById(R.id.type13Total);
        clearSelectionText = findViewById(R.id.clear_selection_text);
        deleteText = findViewById(R.id.delete_text);
        type1Total = findViewById(R.id.type1Total);
        type14Total = findViewById(R.id.type14Total);
        filterButton = findViewById(R.id.openFilterButton);
        filterButton.setOnClickListener(this);
        printButton = findViewById(R.id.print_button);
        printButton.setOnClickListener(this);
        excludeType2Check = findViewById(R.id.excludeType2Check);
        excludeType1Check = findViewById(R.id.excludeType1Check);
        excludeType13Check = findViewById(R.id.excludeType13Check);
        excludeType14Check = findViewById(R.id.excludeType14Check);
        excludeType15Check = findViewById(R.id.excludeType15Check);
        emptyStateCard = findViewById(R.id.emptyStateCard);
        contentLayout = findViewById(R.id.contentLayout);
        filterLayout = findViewById(R.id.filter_layout);
        filterLayout.setOnClickListener(this);
    }

    /**
     * Appends filter to whereClause for good, so a non-empty argument stays in effect for later
     * calls. It resets the totals, the list, the offset and the paging flags, then requests only
     * the summary; pages are requested from GetComplete once the count is known.
     */
    public void refreshBills(String filter) {
        whereClause = whereClause + filter;
        type1Total.setText("0");
        type2Total.setText("0");
        type14Total.setText("0");
        type13Total.setText("0");
        bellList.clear();
        bellAdapter.notifyDataSetChanged();
        rowOffset = 0;
        isFirstLoad = true;
        isLoading = false;
        (new DbAsyncTask(this, null, PV.METHODS.GetBellSummary)).execute(currencyId, whereClause, extraFilter);
    }


}
