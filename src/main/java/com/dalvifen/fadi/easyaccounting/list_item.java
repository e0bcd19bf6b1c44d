/*
 * Shows a searchable, paged list of one kind of record chosen by the caller, and for materials
 * offers Excel import and export. Data arrives through DbAsyncTask requests that report back to
 * GetComplete. reloadList first asks for the total count, a positive count then triggers the first
 * page, and the scroll listener asks for later pages. The fields items, totalCount, nextOffset and
 * searchText are shared by the scroll listener, the load methods and GetComplete. The add button
 * opens the editor that matches the list kind, and onStart reloads the list after an editor has
 * set PV.noValue.
 */
package com.dalvifen.fadi.easyaccounting;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.numberprogressbar.NumberProgressBar;
import com.dalvifen.fadi.easyaccounting.Apatpters.ListTypeAdapter;
import com.dalvifen.fadi.easyaccounting.excelimport.excelimport;
import com.dalvifen.fadi.easyaccounting.fixData.FixDataCallback;
import com.dalvifen.fadi.easyaccounting.usermangment.controllers.RolePermissions;
import com.dalvifen.fadi.easyaccounting.usermangment.data.RoleNames;
import com.dalvifen.fadi.easyaccounting.utilities.DialogOpenShareFile;

import app.excel2.ItemListExcelWriter;

import model.Account;
import model.Currency;
import model.MaterialItem;
import model.UnitRecord;

import es.dmoral.toasty.Toasty;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class list_item extends AppCompatActivity implements CompletionListener, View.OnClickListener {
    public RecyclerView recyclerView;
    public TextView countText;
    public ImageButton searchButton;
    public ImageButton detailButton;
    public EditText searchEdit;
    /**
     * String form of listType, sent as the list name with every DbAsyncTask request; a null
     * listType becomes the text "null".
     */
    public String listName = "";
    public String listTitle = "";

    /**
     * Search text captured at the last reload; loadFirstPage and loadMore reuse it, so later pages
     * follow the same filter even if the box has been edited since.
     */
    public String searchText = "";
    public boolean listLoaded;
    public PV.LISTS listType;
    public ListTypeAdapter adapter;
    /**
     * Rows of the current query; the adapter is built over this same list, so appending to it and
     * notifying the adapter is enough to show new rows.
     */
    public List items = new ArrayList<>();
    /**
     * Row count reported by the last GetListTotal result; the scroll check and the GetListMore
     * branch stop paging past it.
     */
    public Integer totalCount = 0;
    /**
     * Offset of the next page to request: 0 after reloadList, pageSize after the first page, then
     * raised by pageSize with each loadMore request.
     */
    Integer nextOffset = 0;
    public LinearLayoutManager layoutManager;
    NumberProgressBar progressBar;
    private int adapterItemCount, lastVisible;
    /**
     * Rows per request, and also how many rows ahead of the last visible one must already be
     * loaded before another page is requested.
     */
    private final Integer pageSize = PV.maxLengthLimit;
    Button importButton;
    Button exportButton;

    /**
     * Exports every material to an .xls file under the export folder of startup.externalRoot; the
     * materials are loaded with an empty filter, so neither the rows on screen nor the search text
     * limit them.
     */
    private void exportExcel() {
        MaterialItem materialItem = new MaterialItem(this);
        List items = materialItem.loadByFilter("", false, false);
        if (items.isEmpty()) {
            Toasty.error(this, R.string.listIsEmpty, Toast.LENGTH_SHORT).show();
            return;
        }

        // nextInt(8401) yields 0 to 8400, so the number appended to the fixed prefix runs from 600
        // to 9000; the same name goes to the writer and to the share dialog.
        String randomFileNumber = "قائمة المواد " + (new Random().nextInt(9001 - 600) + 600);
        String excelPath = startup.externalRoot + "/export/" + randomFileNumber + ".xls";

        // The callbacks drive progressBar: its max becomes the record count, each progress call
        // sets the count done, and finishing hides the bar and offers the written file for opening
        // or sharing.
        ItemListExcelWriter    writer = new ItemListExcelWriter(items, randomFileNumber, new FixDataCallback() {
            @Override
            public void onFixStarted(int totalRecords) {
                progressBar.setMax(totalRecords);
                progressBar.setProgress(0);
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFixProgress(int fixedCount) {
                progressBar.setProgress(fixedCount);
            }

            @Override
            public void onFixFinished() {

                progressBar.setVisibility(View.GONE);
                DialogOpenShareFile d = DialogOpenShareFile.Companion.create("", excelPath, randomFileNumber);
                d.show(getSupportFragmentManager(), null);
            }
        });
        writer.export();

    }

    private RecyclerView.OnScrollListener createScrollListener() {
        return new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                adapterItemCount = layoutManager.getItemCount();
                lastVisible = layoutManager.findLastVisibleItemPosition();
                int countPrepare = lastVisible + pageSize;

                // Paging stops once nextOffset passes totalCount: for 120 rows and pageSize 50 the
                // requests use offsets 50 and 100, after which nextOffset is 150 and the check
                // fails.
                if (items.size() <= totalCount && adapterItemCount <= countPrepare && nextOffset <= totalCount) {

                    loadMore();
                    // Advanced as soon as the request is sent, without waiting for its result, so
                    // the next scroll event asks for the following page instead of the same one
                    // again.
                    nextOffset = nextOffset + pageSize;
                }
            }
        };
    }

    /**
     * Opens the Excel import dialog for materials. Only the two-argument GetValueObject callback
     * acts; it treats the object as the parsed rows and hands them to importItems.
     */
    private void openImport() {
        excelimport fragment = excelimport.newInstance(ExcelImportType.MAT, new IFDataChange() {
            @Override
            public void GetValueObject(List<Object> l) {

            }

            @Override
            public void GetValueObject(Object obj, String type) {

                importItems((List) obj);

            }
        });
        fragment.show(getSupportFragmentManager(), null);
    }

    /**
     * Reads the list kind and title, which the caller must have placed in TempStore under
     * "list_now" and "list_disc" before starting this activity.
     */
    private void loadArguments() {

        listType = (PV.LISTS) TempStore.take("list_now");
        listTitle = (String) TempStore.take("list_disc");
        listName = String.valueOf(listType);

        importButton.setVisibility(View.GONE);
        exportButton.setVisibility(View.GONE);
        // Import and export appear only for the materials list, recognised by comparing the title
        // with the localised materials string, and only when both role checks pass.
        if (listTitle != null && listTitle.equals(getString(R.string.materialss)) && RolePermissions.isAllowed(RoleNames.BellExceImport)

                && RolePermissions.requireAllowed(RoleNames.MatEdit)

        ) {
            importButton.setVisibility(View.VISIBLE);
            exportButton.setVisibility(View.VISIBLE);
        } else {
            exportButton.setVisibility(View.GONE);
        }
        reloadList();
        // The scroll listener reads layoutManager, which onCreate attaches right after this method
        // returns and before the user can scroll.
        recyclerView.addOnScrollListener(createScrollListener());
    }

    private void initViews() {
        recyclerView = findViewById(R.id.recycler_view);
        countText = findViewById(R.id.xCount);
        searchButton = findViewById(R.id.btnSearch);
        detailButton = findViewById(R.id.btnCardView);
        searchEdit = findViewById(R.id.txtSearch);
        // PV.lengthFilter caps how many characters the search box accepts.
        searchEdit.setFilters(new InputFilter[]{PV.lengthFilter});
        importButton = findViewById(R.id.btnImport);
        exportButton = findViewById(R.id.btnExceExport);

        progressBar = findViewById(R.id.progressBar);
        // The bar stays hidden until an import or export reports progress.
        progressBar.setVisibility(View.GONE);


        importButton.setOnClickListener(this);
        exportButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        detailButton.setOnClickListener(this);
    }

    public void setupSearchEditor() {
        // Keeps the soft keyboard closed when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);


        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {


                // The keyboard's search action behaves like the search button. With an empty box
                // the action is consumed without reloading, so the current results stay.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (searchEdit.getText().toString().isEmpty())
                        return true;

                    reloadList();

                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void GetComplete(Object data, PV.METHODS method_name) {

        if (method_name == PV.METHODS.GetListTotal) {

            // The count arrives as an Integer; it is shown as is and bounds all later paging.
            totalCount = (Integer) data;
            countText.setText(String.valueOf(data));
            searchEdit.setHint(getString(R.string.searchIn) + " " + listTitle);

            // For zero or negative counts no page is requested, and notifying the adapter shows
            // the list that reloadList has just emptied.
            if (!(totalCount > 0)) {
                if (adapter != null) adapter.notifyDataSetChanged();
                recyclerView.setVisibility(View.VISIBLE);
            } else

                loadFirstPage();


        } else {
            if (method_name == PV.METHODS.GetList) {

                try {
                    // The first page replaces items and gets a fresh adapter, so later GetListMore
                    // results are appended to this returned list.
                    items = (List) data;
                    adapter = new ListTypeAdapter( items,  this, listType);
                    recyclerView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                    // reloadList reset nextOffset to 0, so after the first page it equals
                    // pageSize, the offset of the second page.
                    nextOffset += pageSize;
                    listLoaded = true;
                    recyclerView.setVisibility(View.VISIBLE);

                } catch (Exception ignored) {
                }

            } else if (method_name == PV.METHODS.GetListMore) {
                if (data == null) return;

                List result = (List) data;

                // Results are dropped once items already holds more rows than totalCount.
                if (!(items.size() <= totalCount)) return;

                // Taken before addAll so the notified range starts at the first new row: 50 rows
                // plus 50 new gives notifyItemRangeInserted(50, 50).
                int insertStart = items.size();
                items.addAll(result);
                adapter.notifyItemRangeInserted(insertStart, result.size());

            }
        }

    }


    /**
     * Imports parsed material rows through CoEngine and counts one onResult call per row. When the
     * count reaches the number of rows, it reloads the list, shows a success toast and hides the
     * bar.
     */
    public void importItems(List importData) {
        progressBar.setMax(importData.size());

        // A one-element array lets the anonymous listener change the counter, because captured
        // locals must be effectively final.
        final int[] done = {0};
        progressBar.setProgress(0);
        progressBar.setVisibility(View.VISIBLE);

        new CoEngine().importMaterials(importData, new ProcessResultListener() {
            @Override
            public void onResult(ProcessResult r) {
                done[0]++;
                progressBar.setProgress(done[0]);
                // The finish step runs only on the call that brings the count to the number of
                // rows; fewer calls leave the bar shown and the list not reloaded.
                if ((done[0] ) == importData.size()) {
                    reloadList();
                    Toasty.success(list_item.this,  "تم الاستيراد", Toast.LENGTH_SHORT).show();
                    progressBar.setVisibility(View.GONE);
                }
            }
        });
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnSearch) {

            if (searchEdit.getText().toString().isEmpty())
                return;

            reloadList();


        } else if (v.getId() == R.id.btnImport) {
            openImport();

        } else if (v.getId() == R.id.btnExceExport) {
            exportExcel();

        } else if (v.getId() == R.id.btnCardView) {

            if (listType == PV.LISTS.tbl_unit) {

                // Putting "callObj" after startActivity still works, because the new activity is
                // created only after this click handler returns.
                startActivity(new Intent(this, list_unit.class));

                UnitRecord unit = new UnitRecord(this);
                // An id of 0 makes list_unit open an empty form for a new unit.
                unit.id = 0;
                TempStore.put(unit, "callObj");

            } else if (listType == PV.LISTS.tbl_cur) {

                startActivity(new Intent(this, list_cur.class));
                Currency cur = new Currency(this);
                cur.currencyId = 0;
                TempStore.put(cur, "callObj");

            } else if (listType == PV.LISTS.tbl_account) {
                Account ac = new Account(this);
                ac.accountId = 0;
                TempStore.put(ac, "callObj");
                startActivity(new Intent(this, AccountDetailActivity.class));

            } else if (listType == PV.LISTS.tbl_mat) {

                Intent intent = new Intent(this, mat_detail_3.class);
                // mat_detail_3 reads its start value from the "mat" key rather than "callObj".
                TempStore.put(0, "mat");
                startActivity(intent);

            } else if (listType == PV.LISTS.tbl_mat_parent) {

                Intent intent = new Intent(this, list_parent.class);
                // list_parent reads this 0 as the parentId and shows an empty form for a new
                // group.
                TempStore.put(0, "callObj");
                startActivity(intent);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The locale is applied before the layout is inflated, so the layout's strings use it.
        PV.applyLocale(this);

        setContentView(R.layout.activity_list_item);
        // initViews must run first, because loadArguments toggles the buttons and reloadList reads
        // searchEdit.
        initViews();
        loadArguments();
        setupSearchEditor();

        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
    }

    @Override
    public void onStart() {
        // Editors set PV.noValue to 1 after a save or delete. Returning here then reloads the list
        // once and resets the flag to -1.
        super.onStart();
        if (PV.noValue != -1) {
            reloadList();
            PV.noValue = -1;
        }


    }

    public void reloadList() {

        searchText = searchEdit.getText().toString();
        items.clear();
        nextOffset = 0;
        new DbAsyncTask(this, listName, PV.METHODS.GetListTotal).execute(searchText);
    }

    public void loadMore() {

        new DbAsyncTask(this, listName, PV.METHODS.GetListMore).execute("name", pageSize, nextOffset, searchText);

    }

    public void loadFirstPage() {

        new DbAsyncTask(this, listName, PV.METHODS.GetList).execute("name", pageSize, nextOffset, searchText);

    }
}
