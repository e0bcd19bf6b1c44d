/*
 * Screen that lists material items with their prices, where the user can filter, search, import
 * prices from Excel and export them. loadPrices reads items from the database using the stock and
 * group checkboxes, then replaces both the items field and the adapter; search keystrokes and
 * barcode scans filter whichever adapter is current. Import and export share the one horizontal
 * progress bar. The bar is shown when work starts, advanced by callbacks, and hidden when the work
 * finishes. bindViews must run before loadPrices, and loadPrices before setupSearch, because each
 * step uses the views or adapter set up by the one before it.
 */
package com.dalvifen.fadi.easyaccounting.pricespkg;


import es.dmoral.toasty.Toasty;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.numberprogressbar.NumberProgressBar;
import com.dalvifen.fadi.easyaccounting.BarcodeScanDialog;
import com.dalvifen.fadi.easyaccounting.ExcelImportType;
import com.dalvifen.fadi.easyaccounting.IFDataChange;
import com.dalvifen.fadi.easyaccounting.PV;
import com.dalvifen.fadi.easyaccounting.R;
import com.dalvifen.fadi.easyaccounting.excelimport.excelimport;
import com.dalvifen.fadi.easyaccounting.fixData.FixDataCallback;
import com.dalvifen.fadi.easyaccounting.startup;
import com.dalvifen.fadi.easyaccounting.utilities.DialogOpenShareFile;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import model.MaterialItem;
import model.SettingDao;
import app.excel2.ItemPriceExcelWriter;

public class MatPrice extends AppCompatActivity implements View.OnClickListener {
    public LinearLayoutManager layoutManager;
    /**
     * Replaced wholesale on every loadPrices call. The update_price callback reads this field, so
     * it always edits the list handed to the adapter that is currently shown.
     */
    public List items = new ArrayList();
    public PriceDetailAdapter adapter;

    private RecyclerView recyclerView;
    private EditText searchEdit;
    TextView typeText;
    TextView importText;

    CheckBox stockCheck;
    CheckBox groupCheck;
    ImageButton pickerButton;
    IFDataChange valueListener;

    NumberProgressBar progressBar;

    SettingDao helper;

    /**
     * The parameter order is (purchase, sale). An empty list is refused with an error toast before
     * any file work begins.
     */
    private void exportPrices(Boolean purchasePrice, Boolean salePrice) {
        if (items.isEmpty()) {
            Toasty.error(this, R.string.erro1, Toast.LENGTH_SHORT).show();
            return;
        }

        Random rnd = new Random();
        int randomNumber = rnd.nextInt(8401) ;
        // The title is made from the date and time with colons swapped for dashes so it can be a
        // file name; for example, a time of 14:05:30 becomes 14-05-30.
        String fileTitle = "price "
        + PV.todayDate() + " " + PV.currentTime().replace(":","-")  ;
        // The share dialog opens this path when the export finishes, so it has to agree with where
        // the writer saves fileTitle.
        String path=startup.externalRoot + "/export/" + fileTitle  + ".xls";
        // Export
        new ItemPriceExcelWriter(items, purchasePrice, salePrice, fileTitle, new FixDataCallback() {
            @Override
            public void onFixStarted(int maxSteps) {
                // The maximum is the step count the writer reports, so the bar reaches full
                // exactly when the writer finishes.
                progressBar.setMax(maxSteps);
                progressBar.setProgress(0);
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFixProgress(int step) {
                progressBar.setProgress(step);
            }

            @Override
            public void onFixFinished() {
                // The bar is hidden before the share dialog opens on the path built above, which
                // now points to the finished file.
                progressBar.setVisibility(View.GONE);
                DialogOpenShareFile.Companion.create("",path,fileTitle).show(getSupportFragmentManager(), null);
            }
        }).export();

    }

    /**
     * Must run right after setContentView; loadPrices and setupSearch both assume these fields are
     * bound. The progress bar stays hidden until an import or export starts.
     */
    private void bindViews() {
        searchEdit = findViewById(R.id.search);
        stockCheck = findViewById(R.id.stockCheck);
        groupCheck = findViewById(R.id.groupCheck);
        // إضافة InputFilter
        searchEdit.setFilters(new InputFilter[]{PV.lengthFilter});
        recyclerView = findViewById(R.id.recyler);
        importText = findViewById(R.id.importText);
        typeText = findViewById(R.id.typeText);
        pickerButton = findViewById(R.id.pickerButton);
        pickerButton.setOnClickListener(this);
        stockCheck.setOnClickListener(this);
        groupCheck.setOnClickListener(this);
        importText.setOnClickListener(this);
        typeText.setOnClickListener(this);
        progressBar = findViewById(R.id.progressBarHorizontal);
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Only the (Object, String) callback is used. It assumes a PRICE import always delivers a
     * List<PriceImportItem>.
     */
    private void importExcel() {
        excelimport importDialog = excelimport.newInstance(ExcelImportType.PRICE, new IFDataChange() {
            @Override
            public void GetValueObject(List<Object> list) {
            }

            @Override
            public void GetValueObject(Object obj, String type) {
                List<PriceImportItem> list = (List<PriceImportItem>) obj;
                importPrices(list);
            }
        });
        importDialog.show(getSupportFragmentManager(), null);
    }

    /**
     * progress is a one-element array so the lambda in importPrices can change it. The bar shows
     * the current count and then the count goes up by one; it starts at 1, so the nth callback
     * shows n and the bar fills at list.size() callbacks.
     */
    private void updateImportProgress(int[] progress, List<PriceImportItem> list, Integer i) {
        progressBar.setProgress(progress[0]);
        progress[0]++;
        list.size();
    }

    /**
     * Reloads from the database so the imported prices appear, and only then hides the bar.
     */
    private void onImportDone() {
        loadPrices();
        Toasty.success(this, "تم الاستيراد", Toast.LENGTH_SHORT).show();
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Uses an empty filter clause together with the two checkbox flags. Because the adapter is
     * replaced, search text already typed is not applied to the new list until the text changes
     * again.
     */
    private void loadPrices() {
        MaterialItem dao = new MaterialItem(this);
        items = dao.loadByFilter("", stockCheck.isChecked(), groupCheck.isChecked());

        adapter = new PriceDetailAdapter(items, this, new IFDataChange() {
            @Override
            public void GetValueObject(List<Object> list) {
            }

            @Override
            public void GetValueObject(Object obj, String type) {
                // Replaces the first item whose materialId matches and refreshes only that row;
                // other callback types are ignored.
                if (type.equals("update_price")) {
                    MaterialItem edited = (MaterialItem) obj;
                    for (int i = 0; i < items.size(); i++) {
                        if (edited.materialId.equals(((MaterialItem) items.get(i)).materialId)) {
                            items.set(i, edited);
                            adapter.notifyItemChanged(i);
                            return;
                        }
                    }
                }
            }
        });
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    private void setupSearch() {
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Goes through the adapter field as it is at each keystroke, so after loadPrices
                // swaps adapters the newest one is filtered.
                adapter.getFilter().filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });
    }

    /**
     * The bar's maximum is the number of rows to import. The controller reports each step through
     * the first callback and completion through the second; both lambdas return null because the
     * callback type expects a return value.
     */
    public void importPrices(List<PriceImportItem> list) {
        PriceImportController importController = new PriceImportController(this);
        progressBar.setMax(list.size());
        int[] progress = {1};
        progressBar.setProgress(0);
        progressBar.setVisibility(View.VISIBLE);
        importController.importData(list,
                (Integer i) -> {
                    updateImportProgress(progress, list, i);
                    return null;
                },
                () -> {
                    onImportDone();
                    return null;
                }
        );
    }
    @Override
    public void onClick(View view) {
        if (view == pickerButton) {
            // The scanned value comes back through valueListener, which writes it into the search
            // box and so triggers the filter.
            BarcodeScanDialog.newInstance(valueListener).show(getSupportFragmentManager(), null);
        } else if (view == stockCheck || view == groupCheck) {
            // Either checkbox changes the query flags, so the list is read again from the
            // database.
            loadPrices();
        } else if (view == importText) {
            importExcel();
        } else if (view == typeText) {
            new PriceTypeDialogChoosing((salePrice, purchasePrice) -> {
                // The dialog delivers (salePrice, purchasePrice) while exportPrices takes
                // (purchasePrice, salePrice), so the arguments are reversed here on purpose to
                // line up.
                exportPrices(purchasePrice, salePrice);
                return null;
            })
                    .show(getSupportFragmentManager(), "");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applied before setContentView so the layout is inflated under the chosen locale.
        PV.applyLocale(this);
        setContentView(R.layout.activty_price);
        helper = new SettingDao(this);
        bindViews();
        items = new ArrayList<>();

        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        loadPrices();
        setupSearch();

        // Created after the list is set up; it is only used when the barcode picker is opened.
        valueListener = new IFDataChange() {
            @Override
            public void GetValueObject(List<Object> list) {
            }

            @Override
            public void GetValueObject(Object obj, String type) {
                searchEdit.setText((String) obj);
            }
        };

        // Keeps the keyboard closed when the screen opens, even though the search box is present.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }
}
