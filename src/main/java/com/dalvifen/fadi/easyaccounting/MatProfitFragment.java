/*
 * Shows stock movement and profit for one material: quantities and values in and out, the value of
 * its type-15 rows, and the profit. newInstance keeps the material in the static matArgs, which
 * every method reads, so it has to be set before the dialog is shown. onCreateView wires the
 * views, starts the profit display, then runs the SQL that fills the figures. With
 * companyInfo.useOldGainCalc the profit comes from that SQL plus a FIFO cost pass; otherwise
 * ProfitInvoker computes it asynchronously and tapping the profit opens a totals dialog.
 */
package com.dalvifen.fadi.easyaccounting;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalvifen.fadi.easyaccounting.gain.MatProfitTotal;
import com.dalvifen.fadi.easyaccounting.gain.MatProfitTotalDialog;
import com.dalvifen.fadi.easyaccounting.gain.ProfitInvoker;
import com.dalvifen.fadi.easyaccounting.utilities.WidthRatioDialog;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import model.ItemDao;
import model.Material;
import model.Snapshot;
import model.Totals;

public class MatProfitFragment  extends WidthRatioDialog implements View.OnClickListener {

    /**
     * Static, so both hold the last dialog built and its material for the whole process; each
     * newInstance call replaces them.
     */
    public static MatProfitFragment instance;
    public static ItemDao matArgs;
    public TextView priceOutView;
    public TextView qtyOutView;
    public TextView qtyInView;
    public TextView priceInView;
    public TextView profitView;
    public TextView priceVoucherView;
    public TextView nameView;
    public ImageButton searchButton;
    public TextView searchLabel;
    public ImageButton detailButton;
    public TextView detailLabel;
    LinearLayout contentLayout;
    /**
     * rows gets every Snapshot shown. totalProfit sums their profits, and simple mode shows that
     * sum.
     */
    List rows = new ArrayList();
    View rootView;
    double totalProfit = 0;
    private TextView profitLabel;
    private TextView profitHint;
    private ProgressBar loadingBar;

    private void initViews() {

        nameView = (TextView) rootView.findViewById(R.id.tvMatName);
        searchButton = (ImageButton) rootView.findViewById(R.id.btnSearchMat);
        searchLabel = (TextView) rootView.findViewById(R.id.tvSearchMat);
        detailButton = (ImageButton) rootView.findViewById(R.id.btnDetailMat);
        detailLabel = (TextView) rootView.findViewById(R.id.tvDetailMat);
        qtyInView = (TextView) rootView.findViewById(R.id.tvQtyIn);
        qtyOutView = (TextView) rootView.findViewById(R.id.tvQtyOut);
        priceVoucherView = (TextView) rootView.findViewById(R.id.tvPriceVoucher);
        priceInView = (TextView) rootView.findViewById(R.id.tvPriceIn);
        priceOutView = (TextView) rootView.findViewById(R.id.tvPriceOut);
        profitView = (TextView) rootView.findViewById(R.id.tvProfit);
        contentLayout = (LinearLayout) rootView.findViewById(R.id.materialLayout);

        searchButton.setOnClickListener(this);
        searchLabel.setOnClickListener(this);
        detailButton.setOnClickListener(this);
        detailLabel.setOnClickListener(this);

        profitHint = (TextView) rootView.findViewById(R.id.tvProfitIconHint);
        profitLabel = (TextView) rootView.findViewById(R.id.tvProfitLabel);
        loadingBar = (ProgressBar) rootView.findViewById(R.id.progressLoad);

        // In the old mode the label and spinner are hidden and the profit views get no click
        // listener, so the totals dialog opens only in the new mode.
        if (startup.companyInfo.useOldGainCalc) {
            profitLabel.setVisibility(View.GONE);
            loadingBar.setVisibility(View.GONE);
        } else {
            profitLabel.setOnClickListener(this);
            profitHint.setOnClickListener(this);
            profitView.setOnClickListener(this);
        }

    }

    private void loadProfit() {
        // In the old mode this runs before loadMaterials, so it first shows 0; showRow then
        // rewrites the profit text with the running total once a row is added.
        if (startup.companyInfo.useOldGainCalc) {
            profitView.setVisibility(View.VISIBLE);
            profitView.setText(PV.formatAmount(totalProfit));
            return;
        }
        try {
            // ProfitInvoker takes Kotlin functions, so both lambdas return null as their Unit
            // result: the first starts the spinner, the second handles the computed total. A matId
            // that fails to parse lands in the catch below and is shown as an error.
            ProfitInvoker.INSTANCE.loadProfit(requireContext(), Integer.parseInt(matArgs.matId), () -> {
                beginLoading();
                return null;
            }, total -> {
                onProfitResult(total);
                return null;
            });

        } catch (Exception ex) {
            PV.showError(ex.toString());
        }
    }

    private void showLoading() {
        loadingBar.setVisibility(View.VISIBLE);
        profitView.setVisibility(View.GONE);
    }
    private Unit beginLoading() {
        // Posted to the UI thread so it works from whichever thread ProfitInvoker calls it;
        // onProfitResult does the same.
        requireActivity().runOnUiThread(this::showLoading);
        return null;
    }

    private void hideLoading() {
        loadingBar.setVisibility(View.GONE);
    }

    private void showProfit(MatProfitTotal total){

        profitView.setVisibility(View.VISIBLE);
        profitView.setText(PV.formatAmount(total.getGrossProfit()));

        //---- hide label if profit = 0----------
        if (total.getGrossProfit()==0){
            profitLabel.setVisibility(View.GONE);
        }
    }

    private Unit onProfitResult(MatProfitTotal total) {
        requireActivity().runOnUiThread(this::hideLoading);

        // A null gross profit only hides the spinner; showLoading had already hidden the profit
        // text, so no figure is shown.
        if (total.getGrossProfit() != null){
            requireActivity().runOnUiThread(()-> showProfit(total));
        }
        return null;
    }

    public static MatProfitFragment newInstance(ItemDao mat) {
        // The Bundle stays empty; the material reaches the dialog only through the static field.
        MatProfitFragment.instance = new MatProfitFragment();

        Bundle args = new Bundle();
        MatProfitFragment.instance.setArguments(args);
        MatProfitFragment.matArgs = mat;

        return MatProfitFragment.instance;
    }

    public List loadMaterials() {
        List retList = new ArrayList();
        try {
            // Selects the outgoing rows (types 2 and 14) of this material, grouped by material so
            // at most one row returns, and joins the incoming totals of types 1 and 13 and the
            // type-15 totals. Every value is price times quantity times (1 + tax_oper), and ifnull
            // turns a missing join into 0. A material with no outgoing rows yields no row at all.
            String selectQuery = String.format("select tbl_qty.mat, ifnull( sum(qty),0) as qty_out " +
                    ",ifnull( sum(price*qty*(1+tax_oper)),0)  as price_out\n" +
                    ",ifnull( tin.qty_in ,0) as qty_in ,ifnull( tin.price_in,0) as price_in," +
                    "ifnull( tv.price_v,0) as price_v\n" +
                    ",tmat.Name\n" +
                    "from tbl_qty  \n" +
                    "left join (\n" +
                    "select mat, sum(qty) as qty_in , sum(price*qty*(1+tax_oper))  as price_in\n" +
                    "from tbl_qty as tin where (tin.type = 1 OR tin.type = 13)  group by mat ) as tin on tin.mat = tbl_qty.mat\n" +
                    "left join (\n" +
                    "select mat, sum(qty) as qty_v , sum(price*qty*(1+tax_oper))  as price_v\n" +
                    "from tbl_qty as tin where tin.type = 15  group by mat ) as tv on tv.mat = tbl_qty.mat\n" +
                    "inner join tbl_mat as tmat on tmat.ID = tbl_qty.Mat\n" +
                    "where (tbl_qty.type = 2 OR tbl_qty.type = 14 ) and tbl_qty.mat = %1$s\n" +
                    "group by tbl_qty.mat\n"
                    , matArgs.matId);
            Cursor cursor = DatabaseHelper.getInstance(requireActivity()).getDatabase().rawQuery(selectQuery);


            // looping through all rows and adding to list
            if (cursor.moveToFirst()) {
                do {
                    Snapshot material = new Snapshot();

                    material.rowId = cursor.getInt(cursor.getColumnIndexOrThrow("mat"));
                    material.qtyOut = cursor.getDouble(cursor.getColumnIndexOrThrow("qty_out"));
                    material.priceOut = cursor.getDouble(cursor.getColumnIndexOrThrow("price_out"));
                    material.qtyIn = cursor.getDouble(cursor.getColumnIndexOrThrow("qty_in"));
                    material.priceIn = cursor.getDouble(cursor.getColumnIndexOrThrow("price_in"));
                    material.priceVoucher = cursor.getDouble(cursor.getColumnIndexOrThrow("price_v"));
                    material.note = cursor.getString(cursor.getColumnIndexOrThrow("Name"));

                    // When at least everything bought has been sold, the whole incoming value is
                    // the cost. Example: 10 out worth 200, 8 in worth 100 and 5 on type-15 rows
                    // give a profit of 200 - 100 - 5 = 95. Otherwise only part of the stock was
                    // sold, and calculateFifoCost prices the sold part lot by lot.
                    if (material.qtyOut >= material.qtyIn) {

                        // The copy gets the profit and goes into both lists; the FIFO branch adds
                        // the original instead.
                        Snapshot newMat = new Snapshot(material);
                        newMat.profit = newMat.priceOut - newMat.priceIn - newMat.priceVoucher;
                        totalProfit += newMat.profit;
                        rows.add(newMat);
                        retList.add(newMat);
                        showRow(newMat);
                    } else {
                        calculateFifoCost(material);
                        retList.add(material);
                    }

                } while (cursor.moveToNext());
            }
            cursor.close();
            // The layout is hidden when no row matched.
            if (retList.size() == 0) {
                contentLayout.setVisibility(View.GONE);
            }

            return retList;
        } catch (Exception ex) {
            PV.showError(ex.toString());
        }
        // Reached only after an error has been shown; the caller gets null instead of a list.
        return null;
    }

    /**
     * Costs the first qtyOut units over the incoming lots in the order the query returns them;
     * there is no ORDER BY. maxValue holds the lot quantity and average its unit price with tax.
     * Example: lots 5@10 then 8@12 with 7 sold. The first lot fits (5 <= 7), giving 50 with 2
     * left. The second pushes qtyPack to 13 > 7, adding 2*12 = 24. Total 74, and
     * profit = priceOut - 74 - priceVoucher.
     */
    public List calculateFifoCost(Snapshot snap) {
        double qtySaled = snap.qtyOut;
        try {
            List<Totals> myDataSet = new ArrayList<Totals>();
            String selectQuery = String.format("select qty,price*(1+tax_oper) as price from tbl_qty " +
                    " where mat = %1$s and (type = 1 OR type = 13)", snap.rowId);
            Cursor cursor = DatabaseHelper.getInstance(requireActivity()).getDatabase().rawQuery(selectQuery);
            if (cursor.moveToFirst()) {
                do {
                    Totals row = new Totals();
                    row.maxValue = cursor.getDouble(cursor.getColumnIndexOrThrow("qty"));
                    row.average = cursor.getDouble(cursor.getColumnIndexOrThrow("price"));
                    myDataSet.add(row);
                } while (cursor.moveToNext());
            }
            double totalPrice = 0;
            double qtyPack = 0;
            double qtyRemain = qtySaled;
            // From loadMaterials this runs only when qtyOut is below qtyIn, the sum of these same
            // type 1 and 13 lots, so the running total passes qtySaled and the else branch ends
            // the loop. When a lot ends exactly at qtySaled, qtyRemain becomes 0 and the next lot
            // adds nothing.
            for (Totals rowData : myDataSet) {

                qtyPack = qtyPack + rowData.maxValue;
                if (qtyPack <= qtySaled) {
                    totalPrice = totalPrice + (rowData.maxValue * rowData.average);
                    qtyRemain = qtyRemain - rowData.maxValue;
                } else {
                    totalPrice = totalPrice + (rowData.average * qtyRemain);
                    break;
                }
            }
            snap.profit = snap.priceOut - totalPrice - snap.priceVoucher;
            totalProfit += snap.profit;
            rows.add(snap);
            showRow(snap);
            cursor.close();
            // Returns the lot list; the profit itself is left in snap and in totalProfit.
            return myDataSet;
        } catch (Exception ex) {
            PV.showError(ex.toString());
        }

        return null;
    }

    public void showRow(Snapshot snap) {
        // Every row writes to the same views, so the last row shown wins; the query gives at most
        // one.
        nameView.setText(snap.note);
        priceVoucherView.setText(PV.formatAmount(snap.priceVoucher));
        qtyInView.setText(PV.formatMoney(snap.qtyIn));
        qtyOutView.setText(PV.formatMoney(snap.qtyOut));
        priceInView.setText(PV.formatMoney(snap.priceIn));
        priceOutView.setText(PV.formatMoney(snap.priceOut));
        PV.formatMoney(snap.qtyIn - snap.qtyOut);
        if (startup.companyInfo.useOldGainCalc) {
            profitView.setText(PV.formatAmount(totalProfit));
        }
    }

    @Override
    public void onClick(View v) {
        // Search passes the whole Material to the next screen through TempStore under "getMat";
        // detail passes only the id under "mat". No Intent extras are used.
        if (v.getId() == R.id.btnSearchMat || v.getId() == R.id.tvSearchMat) {
            Material item = new Material(getActivity());
            item.id = Integer.parseInt(MatProfitFragment.matArgs.matId);
            item.name = MatProfitFragment.matArgs.name;
            TempStore.put(item, "getMat");
            getActivity().startActivity(new Intent(getActivity(), mat_flow_search.class));
        } else if (v.getId() == R.id.btnDetailMat || v.getId() == R.id.tvDetailMat) {
            Intent intent = new Intent(requireActivity(), mat_detail_3.class);
            Material item = new Material(requireActivity());
            item.id = Integer.parseInt(MatProfitFragment.matArgs.matId);
            item.name = MatProfitFragment.matArgs.name;
            TempStore.put(item.id, "mat");
            startActivity(intent);
        } else if (v==profitLabel || v==profitView ||v==profitHint){
            // Opens the totals dialog for this material as a child of this dialog.
            new MatProfitTotalDialog(Integer.parseInt(matArgs.matId),true)
                    .show(getChildFragmentManager(),null);
        }
    }


    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        PV.applyLocale(getContext());
        rootView = inflater.inflate(R.layout.fragment_profit, container, false);
        // A matId that fails to parse, or a missing matArgs or view, ends in these handlers; the
        // view is still returned with whatever was filled before the exception.
        try {
            initViews();
            loadProfit();
            loadMaterials();
        } catch (NumberFormatException ex) {
            ex.printStackTrace();
        } catch (NullPointerException ex) {
            ex.printStackTrace();
        }
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hands the activity's fragment manager to PV.dismissDialogFragments whenever this dialog
        // pauses.
        PV.dismissDialogFragments(requireActivity().getSupportFragmentManager());
    }
}
