/*
 * Runs the screen where one bill or price offer is built, edited, saved, printed and shared; bell
 * holds the header and bellItems holds the rows shown by the ABellMain adapter. Rows arrive from
 * the name search, the camera or an external scanner, the POS screen, voice input and Excel
 * import. Each change runs calculateTotal, which sums subtotal2, fills the tax totals on
 * bell.extend and redraws the totals. Saving runs saveBill2 and then saveBill, which for a new
 * bill first inserts the header through a DbAsyncTask and continues in GetComplete; saveChanges
 * then writes removed, edited and new rows in one SQL script, choosing by each row's sourceTag
 * ("NEW", "EDIT", "EXE") and the bill status. An action stored in TempStore under "AFTER_SAVE_TAG"
 * by handleAfterSave2 is taken after a successful save to close the screen, start a new bill or
 * print. The editable flag switches the screen into offer mode, which changes the tables, dialogs
 * and labels used.
 */
package com.dalvifen.fadi.easyaccounting.bells;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import app.labels.LocalizedStrings;
import app.offer.OfferOptionDao;
import app.offer.OfferTypeNames;
import com.dalvifen.fadi.easyaccounting.AccountDetailActivity;
import com.dalvifen.fadi.easyaccounting.Apatpters.ABellMain;
import com.dalvifen.fadi.easyaccounting.Apatpters.OnBellItemSelected;
import com.dalvifen.fadi.easyaccounting.Apatpters.ProductSearchAdapter;
import com.dalvifen.fadi.easyaccounting.BellAccountDialog;
import com.dalvifen.fadi.easyaccounting.BellUnitDialog;
import com.dalvifen.fadi.easyaccounting.CompletionListener;
import com.dalvifen.fadi.easyaccounting.DatabaseHelper;
import com.dalvifen.fadi.easyaccounting.DbAsyncTask;
import com.dalvifen.fadi.easyaccounting.DbClass.BellItem;
import com.dalvifen.fadi.easyaccounting.DbClass.SD;
import com.dalvifen.fadi.easyaccounting.ExcelImportType;
import com.dalvifen.fadi.easyaccounting.IFDataChange;
import com.dalvifen.fadi.easyaccounting.LineItemDialogFragment;
import com.dalvifen.fadi.easyaccounting.PM;
import com.dalvifen.fadi.easyaccounting.PV;
import com.dalvifen.fadi.easyaccounting.PermissionHelper;
import com.dalvifen.fadi.easyaccounting.R;
import com.dalvifen.fadi.easyaccounting.ResultCallback;
import com.dalvifen.fadi.easyaccounting.SelectionListener;
import com.dalvifen.fadi.easyaccounting.ServerMessage;
import com.dalvifen.fadi.easyaccounting.TempStore;
import com.dalvifen.fadi.easyaccounting.UserCompleteCallback;
import com.dalvifen.fadi.easyaccounting.bell_gain;
import com.dalvifen.fadi.easyaccounting.bells.data.BillInfoFunType;
import com.dalvifen.fadi.easyaccounting.calculator.DialogCalculator;
import com.dalvifen.fadi.easyaccounting.dailog_BillItem;
import com.dalvifen.fadi.easyaccounting.excelimport.DialogImportExcelBigFile;
import com.dalvifen.fadi.easyaccounting.excelimport.ExcelRowListener;
import com.dalvifen.fadi.easyaccounting.excelimport.excelimport;
import com.dalvifen.fadi.easyaccounting.fixData.FixBill;
import com.dalvifen.fadi.easyaccounting.notes.NoteListLauncher;
import com.dalvifen.fadi.easyaccounting.notes.RelatedTable;
import com.dalvifen.fadi.easyaccounting.offers.ui.DialogOfferOption;
import com.dalvifen.fadi.easyaccounting.offers.ui.OfferSelectListener;
import com.dalvifen.fadi.easyaccounting.pdfhelper.FontName;
import com.dalvifen.fadi.easyaccounting.pdfhelper.PdfStyles;
import com.dalvifen.fadi.easyaccounting.pdfhelper.pdf;
import com.dalvifen.fadi.easyaccounting.pdfhelper.print_language.Language;
import com.dalvifen.fadi.easyaccounting.pdfhelper.print_language.LanguagePreferences;
import com.dalvifen.fadi.easyaccounting.pdfreports.custom_print.CustomReport;
import com.dalvifen.fadi.easyaccounting.pdfreports.custom_print.ReportFieldDialog;
import com.dalvifen.fadi.easyaccounting.pos.pos;
import com.dalvifen.fadi.easyaccounting.premium.upgrade_class.ObjectKey;
import com.dalvifen.fadi.easyaccounting.reports.CompanyInfo;
import com.dalvifen.fadi.easyaccounting.reports.NumberToArabicWords;
import com.dalvifen.fadi.easyaccounting.reports.PdfReportGenerator;
import com.dalvifen.fadi.easyaccounting.startup;
import com.dalvifen.fadi.easyaccounting.tools2;
import com.dalvifen.fadi.easyaccounting.usermangment.controllers.RolePermissions;
import com.dalvifen.fadi.easyaccounting.usermangment.data.RoleNames;
import com.dalvifen.fadi.easyaccounting.utilities.AfterSaveAction;
import com.dalvifen.fadi.easyaccounting.utilities.QrCodeGenerator;
import com.dalvifen.fadi.easyaccounting.zkahsdk.vat.model.views.DialogBillVatChoose;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.zxing.BarcodeFormat;
import com.itextpdf.text.BadElementException;
import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.FontFactory;
import com.itextpdf.text.Image;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.BaseFont;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPRow;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;
import com.itextpdf.text.pdf.draw.LineSeparator;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.journeyapps.barcodescanner.DefaultDecoderFactory;
import es.dmoral.toasty.Toasty;
import invoice.pdf.InvoicePdfBuilder;
import invoice.pdf.ShareRequest;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Random;
import jxl.Workbook;
import jxl.WorkbookSettings;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;
import logo.LogoLoader;
import model.Account;
import model.AccountBalance;
import model.Bell;
import model.Currency;
import model.Material;
import kotlin.Unit;
import model.SettingDao;
import model.UnitRecord;
import offerdata.OfferData;
import org.apache.commons.lang3.ArrayUtils;
import pdf.invoice.InvoicePdfWriter;
import pdf.invoice.PrintDataBuilder;
import pdf.invoice.ReceiptBuilder;
import filepicker.FilePicker;
import pickedfile.PickedFile;
import qr.QrEncoder;
import qr.QrTag;
import qr.TlvQrEncoder;
import feedback.ScanFeedback;

/**
 * Invoice screen that checks role access per bill type, prints over Bluetooth and builds a PDF of
 * the bill with totals, discount and account balances.
 * Screen for viewing and editing one bill. It builds the bill's PDF report, prints it over WiFi,
 * and saves it after checking its items.
 * Screen for building and editing one bill: its items, discount, prepayment, VAT choice and
 * printing. Any edit to a bill whose status is "EXE" moves it to "EDIT", so the bill is known to
 * differ from what was saved.
 * Activity for building and editing one bill. Rows live in bellItems, and totals in subtotal,
 * taxAmount and grandTotal.
 * Bill editing screen: sums the bill's items, lays out a receipt-sized PDF, prints through
 * ReceiptBuilder and takes barcode scanner input ending in Enter.
 * Screen for creating or editing one bill. It keeps its lines, discount and tax totals, and tracks
 * every background task it starts.
 */
public class BillMain extends AppCompatActivity implements View.OnClickListener, UserCompleteCallback, CompletionListener,
        ActivityCompat.OnRequestPermissionsResultCallback, PermissionHelper.PermissionCallback {
    /**
     * Holds the DbAsyncTask objects started by saveBill, onCreate, loadMaterials and the
     * new-material flow in onClick. onBackPressed walks this list and cancels any task that is
     * neither cancelled nor finished before leaving. Tasks started elsewhere, such as the row
     * reload in loadBellItems or the gain tasks after a conversion, are not added here, so
     * onBackPressed does not cancel them.
     */
    private final List history = new ArrayList();
    /**
     * Speech recognition results copied from the result intent in onActivityResult. extractNumber
     * scans them for a quantity and replaces the list with an empty one as soon as it finds
     * digits, so a spoken quantity is used for one added row only.
     */
    ArrayList extraItems;
    /**
     * Material helper created in onCreate. mergeItems calls getFirstMaterial on it to fetch the
     * record it has just inserted for an imported name that had no match.
     */
    Material billHelper;
    Material currentMaterial;
    RecyclerView itemsRecycler;
    AutoCompleteTextView itemNameInput;
    TextView balanceText, paidText, countText, dateText, balanceLabel, discountLabel, clickableLabel, grandTotalLabel, offerLabel;
    CompanyInfo companyInfo;
    ImageButton actionButton, scanButton, menuButton;
    BellItem currentItem;
    /**
     * selectedItems queues rows handed in through addPendingItem; onStart appends them to
     * bellItems and clears the queue. bellItems is the live row list shared with the adapter, and
     * each row's rowIndex is its position in it. removedItems collects rows deleted on screen so
     * saveChanges can delete their stored ids; it is cleared once that delete statement is built.
     */
    public List selectedItems = new ArrayList<>(),
            bellItems = new ArrayList<>(),
            removedItems = new ArrayList<>();
    ProductSearchAdapter itemAdapter;
    EditText barcodeInput, barcodeInput2;
    TextView loadedView, headerTitle;
    LinearLayout searchLayout, customerLayout, offerLayout, discountLayout, detailLayout, itemsLayout;
    FrameLayout bottomPanel, footerPanel, emptyPanel, emptyFrame, alertPanel, bannerPanel, frameContainer, cashPanel, actionPanel;
    LinearLayout actionsLayout, buttonsLayout, detailsPanel, rootLayout;
    CardView detailsCard, leftCard;
    /**
     * allItems is the material list used by the name search and the barcode lookup. The
     * GetAllMatShort result fills it, and addScannedItem extends it. pendingItems2 gathers,
     * without duplicates, the material ids of rows inserted, edited or deleted during saveChanges;
     * runFixBill passes them to the gain calculation after a successful save.
     */
    List allItems,
            pendingItems2 = new ArrayList<>();
    ImageView calcButtonIcon2, logoView;
    /**
     * insertSql holds the multi-row INSERT for new rows while saveChanges builds it, and is
     * emptied once it is appended to the script.
     */
    String discountMode = "none",
            insertSql;
    public ABellMain adapter;
    /**
     * Running sums filled by accumulateTotals on taxed bills: subtotal is the amount before tax
     * and taxAmount the tax on it. resetTotals zeroes these three at the start of each
     * calculateTotal pass. The field discountAmount is separate from the method
     * discountAmount(double), which returns the discount factor.
     */
    double subtotal = 0.0,
            discountAmount = 0.0,
            taxAmount = 0.0;
    /**
     * The bill being edited. The GetBell result, BellAccountDialog (through onBillLoaded) and the
     * VAT chooser each replace it with a new object, so a reference kept across those calls can
     * become stale.
     */
    Bell bell;
    /**
     * Copy of the bill taken by showInfoDialog before the info dialog opens. updateEditState
     * compares the dialog's result with it to decide whether the header changed.
     */
    private Bell billDraft;
    ProgressDialog progressDialog;
    boolean isEditable = true;
    /**
     * Read by showCustomerEditHint. While it is true, a new sale bill opened by a POS user goes
     * straight to the POS item screen.
     */
    Boolean isDefaultCustomer = Boolean.TRUE;
    boolean isSearchEnabled = true;
    Boolean isSaved = Boolean.FALSE, isLocked = Boolean.FALSE;
    /**
     * The most recent DbAsyncTask started here; earlier ones are reached through history.
     */
    DbAsyncTask billTask;
    // Swiping an item left or right asks to delete it
    ItemTouchHelper.SimpleCallback swipeDeleteCallback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT) {
        // Returning false turns off drag reordering, so swiping is the only gesture this helper
        // acts on.
        @Override
        public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
            return false;
        }

        @Override
        public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
            // A failure while opening the delete prompt is logged instead of crashing the swipe
            // handler.
            try {

                confirmDeleteItem(viewHolder);

            } catch (Exception ex) {
                PV.logError(ex.toString());
            }
        }


    };
    /**
     * Account of the bill. showBillDialog, buildPrintData and createPdfReport load it on demand
     * when it is null, and onBillLoaded replaces it when the account dialog returns.
     */
    private Account account;
    /**
     * Tax rate given to materials created here. onCreate reads it from the TaxValue preference
     * with 15 as the default, and a material-list change in the account dialog replaces it with
     * bell.extend.taxValue. mergeItems and onClick write it into prop2 of new materials, so it
     * must be set before either runs.
     */
    private Integer taxRate;
    /**
     * closeAfterSave, set by confirmExit, makes finishLoad and ShowProgress close the screen after
     * saving. isReadOnly, set by showNewBillConfirm, makes ShowProgress open a fresh bill. isDirty
     * marks a locked bill, which blocks the discount and info dialogs. createPdfReport refreshes
     * hasTax, and confirmPrintThenSave reads it. bypassPermissions skips the role locks in
     * getPerm. hasChanges stops a later GetBell from loading materials again. editable means offer
     * mode, set by setupViews. hasUnavailableItems comes from loadSettings.
     */
    private boolean hasChanges2 = true, closeAfterSave = false, dataReady = true, isReadOnly = false, isDirty = false, hasTax = false, bypassPermissions = false, isEditing = false,
            canEdit = true,
            isClickable = true,
            hasChanges = false,
            editable = false,
            hasUnavailableItems = true;
    /**
     * Sum of curPrice times qty over all rows, rebuilt from zero by calculateTotal. Discounts,
     * printed totals and the header text start from it; the tax-aware totals are kept on
     * bell.extend instead.
     */
    private double subtotal2 = 0.0;
    private boolean isRoundingEnabled = true;
    /**
     * Print language, Arabic until onCreate reads the saved preference. onStart replaces it when
     * another screen has left a language in TempStore.
     */
    Language printLanguage = Language.Arabic.INSTANCE;
    /**
     * Quantity taken from a voice result by extractNumber; "0" means none is pending. addBillItem
     * consumes it, either adding it to an existing row or using it as a new row's quantity, and
     * then resets it to "0".
     */
    private String currentBarcodeId = "0";
    /**
     * Set by the camera callback before each lookup, so addBillItem treats a repeated scan as one
     * more unit of the existing row even when the matRepeat preference is off. searchMaterial
     * clears it after the lookup.
     */
    private boolean barcodeScanned = false;
    private String scannedCode;
    /**
     * True for three seconds after the first back press; a second press within that window leaves
     * the screen.
     */
    private Boolean exitPending = Boolean.FALSE;
    /**
     * Permissions the camera scanner needs. onCreate adds the camera permission, and onClick
     * checks and requests this list before the camera view opens.
     */
    private final ArrayList requiredPermissions = new ArrayList<>();
    private DecoratedBarcodeView barcodeView;
    private ScanFeedback scanFeedback;
    /**
     * Scan mode: true reads an external scanner that types into barcodeInput and ends with Enter,
     * false uses the camera view. onBarcodeSwitchChanged saves the value, and loadBarcodeSetting
     * restores it.
     */
    private boolean barcodeEnabled = false;
    private SwitchMaterial barcodeSwitch;
    /**
     * Bill type as a string code. onCreate takes it from the "Bell_type" extra; when it is null,
     * an existing bill is opened by "bell_ID" and the GetBell result then sets this from the
     * loaded bill.
     */
    private String bellType;
    /**
     * Settings store, read once in loadSettings.
     */
    private SettingDao billState;
    private PermissionHelper permissionManager;
    /**
     * Path and base name of the last .xls written by exportToExcel(). The print paths pass them to
     * the next screen through TempStore.
     */
    private String excelFilePath = "";
    private String excelFileName = "";
    private ImageButton backButton;
    private final BarcodeCallback barcodeCallback = new BarcodeCallback() {
        // Time of the last accepted scan; only this callback reads or writes it.
        private long lastScanTime = 0L;

        @Override
        public void possibleResultPoints(List list) {
        }

        @Override
        public void barcodeResult(BarcodeResult result) {
            String code = result.getText();
            // A result with no text is dropped before any state changes.
            if (result.getText() == null)
                return;
            // Ignore repeated scans within 1.5 seconds
            if (System.currentTimeMillis() - lastScanTime < 1500L)
                return;

            barcodeScanned = true;
            scannedCode = code;

            // Only accepted scans move the timestamp, so the 1.5 second window counts from the
            // last code actually looked up.
            lastScanTime = System.currentTimeMillis();

            // The lookup runs with barcodeScanned set, so addBillItem adds one to a matching row
            // instead of creating a new row.
            searchMaterial(scannedCode);
        }
    };
    /**
     * True when the bill has tax data whose type is not none. bell must be loaded before this
     * runs.
     */
    private boolean hasTaxInfo() {
        BellTaxInfo extend = bell.extend;
        return extend != null && extend.taxType != TaxType.none;
    }

    /**
     * Shows or hides the active scan input. With an external scanner, it toggles the text field
     * and the mode switch and keeps the camera paused. Otherwise it toggles the camera view and
     * resumes or pauses it along with its visibility, so the camera decodes only while it is
     * shown. The scan button switches between two background resources to match the state.
     */
    private void toggleScanInput() {
        if (barcodeEnabled) {
            // Focus moves to the text field so that the scanner's typed characters land there.
            barcodeInput.requestFocus();
            barcodeView.setVisibility(View.GONE);
            barcodeView.pause();
            if (barcodeInput.getVisibility() == View.GONE) {
                barcodeInput.setVisibility(View.VISIBLE);
                barcodeSwitch.setVisibility(View.VISIBLE);
                scanButton.setBackgroundResource(2131755075);
            } else {
                barcodeInput.setVisibility(View.GONE);
                barcodeSwitch.setVisibility(View.GONE);
                barcodeSwitch.setVisibility(View.GONE);
                scanButton.setBackgroundResource(2131755025);
            }
        } else {
            barcodeInput.setVisibility(View.GONE);
            if (barcodeView.getVisibility() == View.GONE) {
                barcodeView.setVisibility(View.VISIBLE);
                // resume starts camera decoding again; pause in the other branch stops it.
                barcodeView.resume();
                barcodeSwitch.setVisibility(View.VISIBLE);
                scanButton.setBackgroundResource(2131755075);
            } else {
                barcodeView.setVisibility(View.GONE);
                barcodeView.pause();
                scanButton.setBackgroundResource(2131755025);
                barcodeSwitch.setVisibility(View.GONE);
            }
        }
    }

    private boolean hasBillInfoChanged(Bell first, Bell second) {
        // Reports a change when the currency id or the document number differs. Both bills need a
        // non-null curId and extend, and the first needs a non-null docBillNum, or this throws
        // NullPointerException.
        return !first.curId.equals(second.curId) || !first.extend.docBillNum.equals(second.extend.docBillNum);
    }

    /**
     * Shows a long snackbar over the content view with a yellow action button that runs listener.
     */
    private void showSnackbar(String text, String actionText, View.OnClickListener listener) {
        Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), text, Snackbar.LENGTH_LONG);
        snackbar.setAction(actionText, listener);
        snackbar.setActionTextColor(Color.YELLOW);
        snackbar.setTextColor(getResources().getColor(2131100633));
        snackbar.show();
    }

    /**
     * Finds the header views and decides offer mode: editable becomes true when bellType is one of
     * "19" to "22" or when TempStore holds an "offerTypeId". onCreate calls this before initViews,
     * which attaches listeners to views found here.
     */
    private void setupViews() {
        countText = findViewById(2131362240);
        grandTotalLabel = findViewById(2131362268);
        offerLayout = findViewById(2131363108);
        offerLabel = findViewById(2131362255);
        String[] bills = {"19", "20", "21", "22"};
        if (bellType != null) {
            if (ArrayUtils.contains(bills, bellType)) editable = true;

            // bellType must be numeric here, or parseInt throws. The type name is set for any type
            // but is shown only in offer mode.
            countText.setText(new OfferTypeNames().getName(Integer.parseInt(bellType)));
        }

        // take removes the entry, so an offer type passed by the previous screen applies to this
        // opening only.
        Object typeIdObj = TempStore.take("offerTypeId");
        if (typeIdObj != null) {
            editable = true;
            countText.setText(new OfferTypeNames().getName((int) typeIdObj));
        }

        // Offer mode shows the count, total and offer labels and hides offerLayout; a bill shows
        // offerLayout instead.
        if (editable) {
            countText.setVisibility(View.VISIBLE);
            grandTotalLabel.setVisibility(View.VISIBLE);
            offerLabel.setVisibility(View.VISIBLE);
            offerLayout.setVisibility(View.GONE);

        } else {
            countText.setVisibility(View.GONE);
            grandTotalLabel.setVisibility(View.GONE);
            offerLayout.setVisibility(View.VISIBLE);
            offerLabel.setVisibility(View.GONE);
        }

        // Runs last, so it decides grandTotalLabel's final visibility: shown for type "19" and
        // hidden for every other non-null type, including offer types "20" to "22".
        updateTaxVisibility();
    }

    /**
     * Saves the switch state so loadBarcodeSetting restores it at the next start, then switches
     * the active input.
     */
    private void onBarcodeSwitchChanged() {
        boolean checked = barcodeEnabled = barcodeSwitch.isChecked();
        PM.putBooleanNoContext(PM.names.READ_FROM_EXTERNAL_BARCODE, checked);
        toggleScanInput();
    }

    /**
     * Adds one to the first row with the same material id and unit id and returns true; returns
     * false when no row matches. A row with qty "2" becomes "3.0", because the sum is written back
     * through String.valueOf on a double. A matched row that was already saved is marked "EDIT",
     * and the totals and that adapter row are refreshed.
     */
    private boolean incrementItemQty(Material foundMat, String unit_name) {

        Boolean found = Boolean.FALSE;

        for (int m = 0; m < bellItems.size(); m++) {
            if (((BellItem) bellItems.get(m)).matId.equals(String.valueOf(foundMat.id)) && ((BellItem) bellItems.get(m)).unit.equals(unit_name)) {

                ((BellItem) bellItems.get(m)).qty = String.valueOf(Double.valueOf(((BellItem) bellItems.get(m)).qty)
                        + 1.0);

                found = Boolean.TRUE;
            }

            // found is set only by a match above, so this returns on the first matching row and
            // later rows are not checked.
            if (found) {
                ((BellItem) bellItems.get(m)).sourceTag = ((BellItem) bellItems.get(m)).sourceTag.equals("NEW") ? "NEW" : "EDIT";

                calculateTotal();

                adapter.notifyItemChanged(m);

                return true;
            }
        }
        return false;
    }

    private void showLoading() {
        progressDialog.show();
    }

    /**
     * Dismisses only while the dialog is showing, so it can run after the dialog has already
     * closed.
     */
    private void hideLoading() {

        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Shows the progress dialog with the save message; ShowProgress runs this on the UI thread.
     */
    private void showLoadingMessage() {
        progressDialog.setMessage(getString(2131951674));
        progressDialog.show();

    }

    /**
     * Shows the success toast after a save, then closes the progress dialog if it is still up.
     */
    private void showSavedAndHide() {
        Toasty.success(this, 2131951638, Toast.LENGTH_SHORT, true).show();
        if (progressDialog.isShowing()) {

            progressDialog.dismiss();
        }
    }

    /**
     * Replaces the entry at item.rowIndex. The position argument only sets the bounds check and
     * the row passed to the adapter, and with a single item that index is forced to 0. Nothing
     * happens when the list is empty or the index is past the end.
     */
    private void updateItem(BellItem item, Integer position, Boolean notify) {
        int index;
        if (bellItems.size() == 1) {
            index = 0;
        } else {
            index = position;
        }
        if (bellItems.size() > 0 && index < bellItems.size()) {
            // Marks the row as changed from the bill screen before it is stored.
            item.qtyChangeSource = BellItem.QtyChangeSource.Bill;
            // Keep the stored id of the item being replaced
            Integer id = ((BellItem) bellItems.get(item.rowIndex)).id;
            if (id != null) {
                item.id = id;
            }
            // rowIndex must equal the row's list position; renumberItems keeps that true after
            // each add or removal.
            bellItems.set(item.rowIndex, item);
            // Totals are recomputed before the adapter is notified, so the redrawn row sees the
            // new sums.
            calculateTotal();
            if (notify) {
                adapter.notifyItemChanged(index);
            }
        }
    }

    /**
     * Handles the convert prompt opened by confirmDiscard. On yes it converts the bill to the side
     * that PV.getBillSide returns for bellType. A returned id of "0" means nothing was created,
     * and the screen stays as it is. On success the new bill's gains are recomputed in the
     * background and the screen reopens on the new bill.
     */
    private void onConvertBillConfirmed(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            String newBillId = new Bell(this).convertBell(PV.getBillSide(bellType), bell.id);
            if (!newBillId.equals("0")) {
                // The new bill's rows are read so their gains can be calculated; a null list skips
                // that step.
                List items = new Bell(this).getMaterials(Integer.valueOf(newBillId), Boolean.FALSE);
                if (items != null) {
                    new DbAsyncTask(this, items, PV.METHODS.CalcGain).execute(newBillId);
                }

                Toasty.success(this, "تمت العملية بنجاح - يمكنك تعديل الفاتورة الجديدة", Toast.LENGTH_SHORT).show();

                PV.noValue = 1;
                PV.isLicensed = true;

                // restartWithBellId starts the screen for the new bill and finishes this one.
                restartWithBellId(newBillId);
            }
        }
    }

    /**
     * Snackbar action used when an action needs a save first.
     */
    private void onSaveClick(View v) {
        saveBill2();
    }

    /**
     * Empty callback passed to the calculator dialog.
     */
    private static void logTrace(String tag) {
    }

    /**
     * Stores the chosen offer options and returns the id from OfferOptionDao.save.
     * showOfferOptions treats a positive id as success.
     */
    private int saveOfferData(OfferData offerData) {
        OfferOptionDao db = new OfferOptionDao(this);
        return db.save(offerData);
    }

    /**
     * Routes through handleAfterSave2, so the bill is saved first and the share runs from the
     * stored after-save action.
     */
    private void onShareClick(View v) {
        handleAfterSave2(AfterSaveAction.Share);
    }

    /**
     * Renders the text as a QR bitmap, encodes it as PNG bytes at quality 100, and wraps those
     * bytes in an iText Image scaled to fit a size-by-size square and centred. Exceptions from the
     * image library go up to the report builders that call this.
     */
    private Image createQrImage(String text, Integer size) throws BadElementException, IOException {
        Bitmap bitmap = new QrCodeGenerator().generateQrCode(text);
        new BitmapFactory.Options().inPreferredConfig = Bitmap.Config.ARGB_8888;
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        Image image = Image.getInstance(stream.toByteArray());
        image.scaleToFit(size.intValue(), size.intValue());
        image.setAlignment(Image.ALIGN_CENTER);
        return image;
    }

    /**
     * Checks for null first, so it can run before the dialog exists. onDestroy and the save error
     * path call it.
     */
    private void cancelProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.cancel();
        }

    }

    /**
     * The assignment inside the condition also stores the MatEdit permission in canEdit. Without
     * that permission the search watcher is never attached, and the result panel does not open
     * while typing.
     */
    private void attachSearchWatcher() {
        if (canEdit = RolePermissions.isAllowed(RoleNames.MatEdit)) {
            itemNameInput.addTextChangedListener(createSearchWatcher());
        }
    }

    /**
     * Completes a successful save. With refresh true and the screen staying open, the bill is read
     * again through GetBell, whose result reloads the role checks and the rows. The saved toast
     * runs on the UI thread, and dataReady is set back to true.
     */
    private void finishLoad(boolean refresh) {
        if (refresh && !closeAfterSave) {
            new DbAsyncTask(this, bell.id, PV.METHODS.GetBell).execute(bellType, editable);
        }
        BillMain context = this;
        runOnUiThread(() -> context.showSavedAndHide());
        dataReady = true;

        // confirmExit sets closeAfterSave, so a save started from the exit prompt closes the
        // screen here.
        if (closeAfterSave) {
            finish();
        }
    }

    /**
     * Runs the action picked in the bill info dialog. BILL_EDIT only compares the returned header
     * with billDraft; the other cases open the matching dialog or flow.
     */
    private void handleBillAction(Bell b, BillInfoFunType act) {
        switch (act) {
            case BILL_EDIT:
                updateEditState(b);
                break;
            case MAININFO:
                showBillDialog(false);
                break;
            case IMPORT_EXCEL:
                importFromExcel();
                break;
            case DELETE_BILL:
                deleteBill();
                break;
            case DISCCOUNT:
                showDiscountDialog();
                break;
            case MAKE_TASKED:
                confirmMakeTasked();
                break;
            case PREPAYMENT:
                showPrePayDialog();
                break;
            case BILL_GAIN:
                openGainActivity();
                break;
            case BILL_VAT_INFO:
                showVatChooser();
                break;
            case MAKE_BILL_BACK:
                makeReturnBill();
                break;
            default:
                break;
        }
    }

    /**
     * Marks a saved bill as taxed. A bill whose status is not "EXE" gets an error toast and a save
     * attempt instead. On confirm, the tax status becomes taxed, PV.noValue gets the bill id and
     * the screen closes. When a bill with taxed status is loaded, GetComplete locks it through
     * isBillTaxed.
     */
    private void confirmMakeTasked() {
        if (!bell.status.equals("EXE")) {
            Toasty.error(this, getString(2131951842), Toast.LENGTH_SHORT).show();
            saveBill2();
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(2131952041) + "\n" + getString(2131952362));

        builder.setPositiveButton(2131952986, (dialog, which) -> {
            BellTaxInfo bellTaxInfo = new BellTaxInfo(BillMain.this);
            bellTaxInfo.updateStatus(bell, BellTaxStatus.taxed, editable);

            Toasty.success(BillMain.this, getString(2131951638), Toast.LENGTH_SHORT).show();

            PV.noValue = bell.id;

            finish();
        });

        builder.setNegativeButton(2131952984, (dialog, which) -> {
        });

        builder.show();
    }

    private void onSaveButtonClick(View v) {
        saveBill2();
    }

    /**
     * Lets the user pick offer options for a saved bill. The chosen data is stored first; only a
     * positive id fills in the id and bill id, and with openShare true the offer file is then
     * built and shared.
     */
    private void showOfferOptions(Boolean openShare) {
        if (!bell.status.equals("EXE")) Toasty.error(this, 2131951842, Toast.LENGTH_SHORT).show();
        else {

            DialogOfferOption.Companion.create(bell, new OfferSelectListener() {
                @Override
                public void onOfferSelected(OfferData data) {

                    int id = saveOfferData(data);
                    if (id > 0) {
                        data.setId(id);
                        data.setBillId(bell.id);
                        if (openShare) shareBillFile(data);
                    }
                }
            }).show(getSupportFragmentManager(), null);
        }
    }

    /**
     * Returns null as the Kotlin Unit value so it can serve as a Kotlin callback.
     */
    private Unit onItemsLoaded(List list) {
        setItemsAndAdapter(list, Boolean.TRUE);
        return null;
    }

    /**
     * True when the bill is in "EDIT" with at least one row, when any row is "NEW" or "EDIT", or
     * when rows were deleted. Unlike hasPendingItems, a bill in "NEW" status with no rows counts
     * as unchanged. A failure, such as a row without a sourceTag, is logged and treated as no
     * change. onBackPressed and onSaveClicked use this to decide whether to prompt.
     */
    private Boolean hasUnsavedChanges() {
        try {
            if (bell.status.equals("EDIT") && bellItems.size() > 0) return Boolean.TRUE;

            for (BellItem item : (List<BellItem>) bellItems) {
                if (item.sourceTag.equals("NEW")) return Boolean.TRUE;

                if (item.sourceTag.equals("EDIT")) return Boolean.TRUE;
            }

            return removedItems.size() > 0;

        } catch (Exception ex) {
            PV.logError(ex.toString());
            return Boolean.FALSE;
        }
    }

    /**
     * Save-then-print entry for Bluetooth: the action is stored and runs after the save.
     */
    private void onPrintBluetoothClick(View v) {
        handleAfterSave2(AfterSaveAction.PrintBluetooth);
    }

    /**
     * Only types "2", "14" and "15" are checked. Any row whose active flag is false makes this
     * true, and saveBill2 then either asks before saving or refuses, depending on
     * hasUnavailableItems.
     */
    private boolean hasUnconfirmedItems() {
        if (bell.type.equals("2") || bell.type.equals("14") || bell.type.equals("15")) {

            for (BellItem item : (List<BellItem>) bellItems) {
                if (!item.active) return true;
            }
        }
        return false;

    }

    /**
     * Save-then-print entry for WiFi.
     */
    private void onPrintWifiClick(View v) {
        handleAfterSave2(AfterSaveAction.PrintWif);
    }

    /**
     * Deletes the whole bill after the license check, the BellDeleteAllowed role and a
     * confirmation, then closes the screen. checkPromptAndReturnLicensed returning true stops here
     * before any prompt.
     */
    private void deleteBill() {

        if (PV.checkPromptAndReturnLicensed(this)) return;

        if (!RolePermissions.requireAllowed(RoleNames.BellDeleteAllowed))
            return;

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(2131952983);
        builder.setPositiveButton(2131952986, (dialog, which) -> {
            bell.deleteBell(bell.id, editable);
            PV.isLicensed = true;
            PV.noValue = 1;

            finish();
        });
        builder.setNegativeButton(2131952984, (dialog, which) -> {
        });

        builder.show();
    }

    /**
     * Callback from BellAccountDialog: takes the edited bill and account and redraws the header.
     */
    private void onBillLoaded(Bell loadedBill, Account loadedAccount) {
        bell = loadedBill;
        account = loadedAccount;
        updateTotalsView();
    }

    /**
     * Starts writing a validated bill. A bill still on account "0", or on "-2" for any type except
     * "17", reopens the account dialog with a warning instead of saving.
     */
    private void saveBill() {

        if ((bell.accountId.equals("0")) || (bell.accountId.equals("-2") && !bell.type.equals("17"))) {
            showBillDialog(false);
            Toasty.warning(this, 2131952387, Toast.LENGTH_LONG).show();
            return;
        }


        // The progress dialog appears before the write starts; finishLoad or the error paths close
        // it.
        ShowProgress(this);
        // A bill with id 0 has no stored header yet. The header is inserted in the background, and
        // GetComplete's CreateNewBell case continues with saveChanges once the new id is known,
        // since new rows take that id as their bellId.
        if (bell.id.intValue() == 0) {
            billTask = (DbAsyncTask) new DbAsyncTask(this, bell, PV.METHODS.CreateNewBell).execute(editable);

            history.add(billTask);
        } else {

            saveChanges();
        }
    }

    /**
     * hasUnavailableItems comes from the low-quantity setting. When it is true, saveBill2 lets the
     * user save a bill with unconfirmed rows after a prompt; otherwise it refuses.
     */
    private void loadSettings() {
        billState = new SettingDao(this);
        hasUnavailableItems = billState.isLowQty();
    }

    /**
     * Shows the search panel once the typed name has two or more characters and hides it
     * otherwise; the autocomplete adapter does the filtering itself.
     */
    private TextWatcher createSearchWatcher() {
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    if (s.length() > 1) searchLayout.setVisibility(View.VISIBLE);
                    else searchLayout.setVisibility(View.GONE);

                } catch (Exception ex) {
                    PV.logError(ex.toString());
                }

            }
        };
    }

    /**
     * False when the bill or its tax data is missing.
     */
    private Boolean isBillTaxed() {
        if (bell != null && bell.extend != null) return bell.extend.taxStatus == BellTaxStatus.taxed;
        else return Boolean.FALSE;
    }

    /**
     * Creates a return bill from a saved bill: type "1" is copied as "14" and every other type as
     * "13". An id of "0" from copyBell means the copy failed, and nothing else happens. Otherwise
     * the copy's gains are recomputed and the screen reopens on it.
     */
    private void makeReturnBill() {
        if (!bell.status.equals("EXE")) {
            Toasty.warning(this, getString(2131951842), Toast.LENGTH_SHORT).show();
        } else {
            String type = bell.type.equals("1") ? "14" : "13";

            if (bell.id != null && bell.id > 0) {
                String newBillId = new Bell(this).copyBell(bell.id, type);
                if (!newBillId.equals("0")) {
                    List items = new Bell(this).getMaterials(Integer.valueOf(newBillId), Boolean.FALSE);
                    if (items != null) {
                        new DbAsyncTask(this, items, PV.METHODS.CalcGain).execute(newBillId);
                    }

                    Toasty.success(this, "تمت العملية بنجاح - يمكنك تعديل الفاتورة الجديدة", Toast.LENGTH_SHORT).show();

                    PV.noValue = 1;
                    PV.isLicensed = true;

                    finish();
                    restartWithBellId(newBillId);
                }
            }
        }
    }
    /**
     * Currency of the bill, loaded from bell.curId when first needed. The print and share paths
     * stop with a toast while it is null.
     */
    Currency currencyInfo;
    FrameLayout scannerPanel;
    FrameLayout notesPanel;
    FrameLayout extraPanel;
    LinearLayout headerLayout;
    TextView titleLabel;
    LinearLayout footerLayout;
    LinearLayout totalsLayout;
    TextView taxLabel;
    TextView accountLabel;
    TextView readOnlyLabel;
    private ImageButton btnClear;
    public List sourceItems = new ArrayList<>();
    private boolean isLoaded;
    private boolean isPrinted;
    ItemTouchHelper.SimpleCallback swipeCallback;
    private boolean isBusy;
    FrameLayout footerFrame;
    private final ArrayList itemsList = new ArrayList<>();
    ArrayList rowsList;
    EditText searchEdit;
    FrameLayout contentFrame;
    private SettingDao settingDao;
    FrameLayout overlayFrame;
    private PermissionHelper permissionHelper;
    LinearLayout optionsLayout;
    TextView totalText;
    TextView titleText;
    public List originalItems = new ArrayList<>();
    double totalAmount = 0.0;
    private final List usedTaxes = new ArrayList<>();
    private boolean isPrinting;
    private boolean isModified;
    private final ArrayList pendingDeletes = new ArrayList<>();
    ImageButton refreshButton;
    ImageView calcButtonIcon;
    ProductSearchAdapter itemAdapter2;
    LinearLayout bottomLayout;
    TextView scrollLabel;
    /**
     * Total including tax, added up by accumulateTotals.
     */
    double grandTotal = 0.0;
    FrameLayout overlayPanel;
    /**
     * When true, updateTotals leaves both totals texts at "0" while subtotal2 formats to "0".
     */
    boolean discountEnabled = true;

    /**
     * Returns true, after warning the user, when a new sale row is priced below the lowest price
     * stored for its unit; saveBill2 then stops. The check is skipped when both the
     * isPriceLowAllowed preference and the BellLessCost role allow low prices, when the price is
     * not numeric, and for unit factors other than 1 to 3. With unitFactor 2, prop4Value 10 and
     * price "8", the warning names the item, its price and the limit 10.
     */
    private boolean isSellPriceTooLow(BellItem bellItem) {
        // قراءة الحالة
        boolean isAllowed = PM.getBooleanWithDefault(PM.names.isPriceLowAllowed, this, Boolean.FALSE);
        boolean hasRole = RolePermissions.isAllowed(RoleNames.BellLessCost);
        if (isAllowed && hasRole) {
            return false;
        }

        if (!PV.isDouble(bellItem.price)) {
            return false;
        }

        double price = PV.parseDoubleSafe(bellItem.price);

        // Lowest allowed price for the selected unit
        double limit;
        // prop3Value to prop5Value are copied from the material's prop3 to prop5 by
        // copyDiscountFields, one for each unit level.
        switch (bellItem.unitFactor) {
            case 1:
                limit = bellItem.prop3Value;
                break;
            case 2:
                limit = bellItem.prop4Value;
                break;
            case 3:
                limit = bellItem.prop5Value;
                break;
            default:
                return false;
        }

        if (price < limit) {
            Toasty.warning(this,
                    "\u0633\u0639\u0631 \u0627\u0644\u0645\u0628\u064a\u0639 \u0645\u0627\u062f\u0629 " + bellItem.matName
                            + " : " + bellItem.price
                            + " \u0627\u0642\u0644 \u0645\u0646 \u0633\u0639\u0631 \u0627\u0644\u0634\u0631\u0627\u0621 \u0627\u0644\u0645\u062d\u062f\u062f \u0641\u064a \u0642\u0627\u0626\u0645\u0629 \u0627\u0633\u0639\u0627\u0631 \u0627\u0644\u0645\u0648\u0627\u062f "
                            + limit, 0).show();
            return true;
        }
        return false;
    }

    // Locks the bill so that it can only be viewed
    private void showEmptyView() {
        // isDirty blocks the discount and info dialogs and is passed to the adapter the next time
        // it is built.
        isDirty = true;
        emptyPanel.setVisibility(View.GONE);
        actionsLayout.setVisibility(View.GONE);
        bottomPanel.setVisibility(View.GONE);
        footerPanel.setVisibility(View.GONE);
        readOnlyLabel.setVisibility(View.VISIBLE);
        btnClear.setVisibility(View.GONE);
        clickableLabel.setClickable(false);
        accountLabel.setClickable(false);
        // The header labels stop responding to taps.
        isClickable = false;
    }

    /**
     * Makes Res the live row list, recomputes the totals and builds a new adapter over that list.
     * The list object is kept as given, so the caller's list and bellItems are the same object
     * afterwards.
     */
    private void setItemsAndAdapter(List Res, Boolean disabled) {
        bellItems = Res;
        calculateTotal();

        updateTotalsView();
        // The adapter takes the current offer mode, lock flag and bill, so it must be rebuilt
        // after any of them changes. Row edits come back through createItemCallback, and deletions
        // through the "delete_item" tag.
        adapter = new ABellMain(hasUnavailableItems, editable, bellItems, this, bell, Boolean.FALSE, isDirty, createItemCallback(),
                new IFDataChange() {
                    @Override
                    public void GetValueObject(List<Object> value) {

                    }

                    @Override
                    public void GetValueObject(Object value, String source) {
                        switch (source) {

                            case "delete_item":
                                removeItem((BellItem) value);
                                break;

                        }
                    }
                });
        itemsRecycler.setAdapter(adapter);
        LinearLayoutManager lm = new LinearLayoutManager(this);
        itemsRecycler.setLayoutManager(lm);
        // Reverse layout with stacking from the end, the same setup onCreate uses for the first
        // adapter.
        lm.setReverseLayout(true);
        lm.setStackFromEnd(true);

        discountLayout.setVerticalGravity(Gravity.NO_GRAVITY);


        // A locked bill keeps the empty panel hidden.
        if (!isDirty) {

            emptyPanel.setVisibility(View.VISIBLE);

        }

    }

    /**
     * Chooses header and button backgrounds for bill types "1", "2" and "13" to "16"; any other
     * type gets the neutral holder drawable.
     */
    private void setTypeBackground(String type){
        switch (type){
            case "1":
                buttonsLayout.setBackground(getDrawable(R.drawable.salebellback));
                headerTitle.setBackground(getDrawable(R.drawable.bell_title_holder));
                break;
            case "2":
                buttonsLayout.setBackground(getDrawable(R.drawable.buybellback));
                headerTitle.setBackground(getDrawable(R.drawable.bell_title_holderbuy));
                break;
            case "13":
                buttonsLayout.setBackground(getDrawable(R.drawable.salerbell));
                headerTitle.setBackground(getDrawable(R.drawable.bell_title_holdersaler));
                break;
            case "14":
                buttonsLayout.setBackground(getDrawable(R.drawable.buyerbell));
                headerTitle.setBackground(getDrawable(R.drawable.bell_title_holderbuyer));
                break;
            case "15":
                buttonsLayout.setBackground(getDrawable(R.drawable.returnbell));
                headerTitle.setBackground(getDrawable(R.drawable.bell_title_holderreturn));
                break;
            case "16":
                buttonsLayout.setBackground(getDrawable(R.drawable.returnbuyerbell));
                headerTitle.setBackground(getDrawable(R.drawable.bell_title_holderreturnbuyer));
                break;
            default:
                buttonsLayout.setBackground(getDrawable(R.drawable.bell_holder));
                headerTitle.setBackground(getDrawable(R.drawable.bell_holder));
        }

    }

    /**
     * Opens a new bill of the same type and closes this screen; "1" is left in TempStore under
     * "defualtAccount" for the new screen.
     */
    private void restartActivity() {
        Intent intent = new Intent(BillMain.this, BillMain.class);
        intent.putExtra("Bell_type", bellType);
        TempStore.put("1", "defualtAccount");
        startActivity(intent);
        finish();
    }

    /**
     * Deletes the row whose rowIndex equals bellItem's. A null item, or a rowIndex of null or -1,
     * removes nothing. The row moves to removedItems so saveChanges deletes it from storage; the
     * remaining rows are renumbered, the adapter is rebuilt and the search view is reset.
     */
    private void removeItem(BellItem bellItem) {

        BellItem del = null;
        for (BellItem i : (List<BellItem>) bellItems) {

            // Matching by rowIndex rather than by object lets a copy returned by a dialog remove
            // the live row.
            if (bellItem != null && bellItem.rowIndex != null && bellItem.rowIndex != -1 && i.rowIndex.equals(bellItem.rowIndex)) {
                del = i;
                break;
            }
        }
        if (del != null) {

            removedItems.add(del);
            bellItems.remove(del);
            renumberItems();
            setItemsAndAdapter(bellItems, false);
            if (hasChanges2) {
                hasChanges2 = false;
            }
            calculateTotal();
            resetSearchView();
        }

    }

    /**
     * Reopens the screen on an existing bill. saveChanges takes the "isCall" entry and then copies
     * the bill id into PV.noValue after the next save.
     */
    private void restartWithBellId(String bellId) {
        Intent intent = new Intent(BillMain.this, BillMain.class);
        intent.putExtra("bell_ID", bellId);
        TempStore.put(1, "isCall");
        TempStore.put("1", "defualtAccount");
        startActivity(intent);
        finish();
    }

    /**
     * Adds a row returned by the GetBellItemToBell task. The price is multiplied by unitType, so
     * price "5" with unitType "12" gives curPrice and price "60.0". Quantity starts at 1, the unit
     * defaults to "1" and the row is tagged "NEW".
     */
    private void addItem(BellItem RowItem) {
        try {

            double reultDouble = PV.parseDoubleSafe(PV.normalizeNumberString(RowItem.price)) * PV.parseDoubleSafe(PV.normalizeNumberString(RowItem.unitType));
            RowItem.curPrice = Double.toString(reultDouble);
            RowItem.qty = "1";
            RowItem.qtyText = "1";
            RowItem.unit = RowItem.unit != null ? RowItem.unit : "1";
            RowItem.note = "";
            RowItem.discount = "";
            RowItem.price = Double.toString(reultDouble);
            RowItem.sourceTag = "NEW";

            bellItems.add(RowItem);
            renumberItems();
            calculateTotal();
            adapter.notifyItemInserted(bellItems.size() - 1);
            itemNameInput.requestFocus();
            isRoundingEnabled = true;
            searchLayout.setVisibility(View.GONE);
            menuButton.setVisibility(View.VISIBLE);
        } catch (Exception ex) {
            PV.reportError(ex.toString());
        }
    }

    /**
     * Asks before deleting a swiped row. Yes removes it through removeItem. No takes the row out
     * of the adapter and inserts it again at the same position, which redraws it in place after
     * the swipe moved it off screen.
     */
    private void confirmDeleteItem(RecyclerView.ViewHolder viewHolder) {
        int position = viewHolder.getAdapterPosition();
        // The row is read from the adapter's own items list, not from bellItems.
        BellItem item = (BellItem) adapter.items.get(position);
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int choice) {
                switch (choice) {
                    case DialogInterface.BUTTON_POSITIVE:
                        removeItem(item);
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        adapter.removeItem(position);
                        adapter.insertItem(item, position);
                        itemsRecycler.scrollToPosition(position);
                        break;
                }
            }
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.confirm_delete)).setPositiveButton(getString(R.string.yes),
                dialogClickListener).setNegativeButton(getString(R.string.no), dialogClickListener).show();
    }

    /**
     * Opens the bill info dialog after making sure the bill carries its currency. The copy taken
     * here is what updateEditState compares against when the dialog reports BILL_EDIT.
     */
    private void showInfoDialog() {
        if (currencyInfo == null)
            currencyInfo = PV.loadItemById(this, bell.curId);

        bell.currency = currencyInfo;

        // Keeps a copy to detect later edits
        billDraft = new Bell(bell);
        DialogBillInfo dialog = DialogBillInfo.Factory.create(editable, false, 0, bell, (data, type) -> handleBillAction(data, type));

        dialog.show(getSupportFragmentManager(), null);
    }

    // Loads the bill's items in the background when asked to.
    private void loadBellItems(Boolean pullToRefresh) {
        try {
            hideKeyboard();
            if (pullToRefresh) {
                // The GetAllBellItemsToBell result comes back through GetComplete, which installs
                // it with setItemsAndAdapter. Nothing loads when pullToRefresh is false.
                billTask = (com.dalvifen.fadi.easyaccounting.DbAsyncTask) new com.dalvifen.fadi.easyaccounting.DbAsyncTask(this, bell,
                        PV.METHODS.GetAllBellItemsToBell)
                        .execute(Boolean.valueOf(editable));
            }

        } catch (Exception ex) {
            PV.reportError(ex.toString());
        }
    }

    /**
     * Opens the Excel import dialog for bill rows; the rows it returns go to importItems.
     */
    private void importFromExcel() {
        excelimport.newInstance(ExcelImportType.BELL, new IFDataChange() {
            @Override
            public void GetValueObject(List<Object> value) {

            }

            @Override
            public void GetValueObject(Object value, String src) {
                importItems((List) value);
            }

        }).show(getSupportFragmentManager(), null);
    }

    /**
     * Passes the bill to the POS screen through TempStore and waits for request code 2.
     * onActivityResult then takes the picked materials from "selecteditem" and adds them.
     */
    private void openPosScreen() {
        TempStore.put("", "where");
        TempStore.put(bell, "thebell");
        TempStore.put("bell", "askType");
        TempStore.put("bell", "src");
        Intent intent = new Intent(BillMain.this, pos.class);
        startActivityForResult(intent, 2);
    }

    /**
     * Adds imported materials. Each incoming name, trimmed and with inner spaces collapsed, is
     * compared exactly with the names in allItems. A match takes the incoming quantity and price
     * and is added through addRepeatItem. Totals and the adapter are refreshed once at the end,
     * because addRepeatItem does neither.
     */
    private void mergeItems(List selectedItems) {

        for (Iterator iterator = selectedItems.iterator(); iterator.hasNext(); ) {
            Material r = (Material) iterator.next();
            boolean found = false;
            for (Iterator iterator2 = allItems.iterator(); iterator2.hasNext(); ) {
                Material r2 = (Material) iterator2.next();
                if (r2.name.equals(PV.trimCollapseSpaces(r.name))) {
                    // The material object in allItems is changed in place, so it keeps this
                    // quantity and price for later searches.
                    r2.quantity = r.quantity;
                    r2.unit1Price = r.unit1Price;
                    addRepeatItem(r2);
                    found = true;
                    break;
                }
            }
            //add item
            if (!found) {

                // An unmatched name is inserted as a new material. The record returned by
                // getFirstMaterial then gets the incoming price and quantity, with taxRate as
                // prop2, so taxRate must be set before this runs.
                r.parentId = "1";
                r.insertWithDefaults();
                Material mat = billHelper.getFirstMaterial();
                mat.unit1Price = r.unit1Price;
                mat.quantity = r.quantity;
                mat.prop2 = taxRate.toString();
                mat.parentId = "1";
                if (r.barcode1 != null)
                    mat.barcode1 = r.barcode1;
                addRepeatItem(mat);
            }

        }
        calculateTotal();
        adapter.notifyDataSetChanged();
    }

    // show note list

    private void showNotes() {
        // Notes need a saved bill; with pending changes, the snackbar offers to save first.
        if (hasPendingItems()) {
            showSnackbar(getString(R.string.warning),
                    getString(R.string.confirm_discard_message),
                    view -> onSaveButtonClick(view)
            );
        } else {
            String title;
            RelatedTable table = RelatedTable.INVOICE;
            title = getString(R.string.item_bell) + " " + bell.reserved + " [" + bell.num1 + "] "
                    + bell.accountName;
            // Offers keep their notes under the OFFER table, bills under INVOICE.
            if (editable)
                table = RelatedTable.OFFER;


            new NoteListLauncher(this, table, bell.reserved + " [" + bell.num1 + "] ", bell.id, title).launch();
        }
    }

    // extract number from extraItems array

    private String extractNumber() {
        // Looks in the voice results for an entry containing the addCuss text and keeps only its
        // digits and dots, so a phrase holding "2.5" yields "2.5". The list is then emptied so the
        // same phrase is not used again. "0" means no quantity was found.
        if (extraItems != null) {
            if (extraItems.size() > 0) {
                for (Iterator iterator = extraItems.iterator(); iterator.hasNext(); ) {
                    String item = (String) iterator.next();
                    if (item.contains(getString(R.string.addCuss))) {
                        item = item.replaceAll("[^\\d.]", "");
                        if (!item.equals("")) {
                            extraItems = new ArrayList<>();
                            return item;
                        }
                    }
                }
            }
        }
        return "0";
    }

    /**
     * Moves a saved bill to "EDIT" when the info dialog changed its currency or document number,
     * so the next save rewrites the header. A bill not yet saved keeps its status.
     */
    private void updateEditState(Bell b) {
        if (b != null && bell.status.equals("EXE")) {
            if (hasBillInfoChanged(b, billDraft)) {
                bell.status = "EDIT";
            }

        }

    }

    /**
     * For a POS user starting a new sale bill with the default customer, opens the POS item screen
     * at once and shows a hint that the customer can be changed below.
     */
    private void showCustomerEditHint() {
        if (PV.currentUser != null) {
            if (bell != null && bell.type != null && bell.id != null) {
                if (PV.currentUser.isPos() && bell.type.equals("2") && isDefaultCustomer && bell.id == 0) {
                    openPosScreen();
                    Toasty.info(this, "يمكنك تعديل اسم الزبون من الأسفل ", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Chooses the print output. Taxed bills first need PV.checkAccessOrPrompt. Type "19" opens the
     * offer options and shares. The A4 template "a4_2" builds the taxed report or the plain PDF
     * report. Any other template, including the default "a4_1", goes to exportToExcel with no
     * custom fields.
     */
    private void printBell() {
        String printer = PM.getStringWithDefault(PM.names.A4BellTemplate, this, "a4_1");

        if (hasTaxInfo()) {
            if (!PV.checkAccessOrPrompt(this, Boolean.TRUE)) {
                return;
            }
        }
        if (bellType.equals("19")) {
            showOfferOptions(Boolean.TRUE);
        } else if (printer.equals("a4_2")) {
            if (hasTaxInfo()) {
                exportReport();

            } else {

                buildPdfReport();

            }

        } else {
            exportToExcel(new ArrayList<>());
        }
    }

    /**
     * Sets up the camera scanner with five formats and continuous decoding; barcodeCallback
     * filters repeated reads.
     */
    private void initBarcodeScanner() {
        barcodeView = findViewById(R.id.barcode_scanner);

        // Configure the barcode reader
        List<BarcodeFormat> formats = Arrays.asList(BarcodeFormat.QR_CODE, BarcodeFormat.CODE_39,
                BarcodeFormat.EAN_8, BarcodeFormat.CODE_93, BarcodeFormat.CODE_128);
        barcodeView.getBarcodeView().setDecoderFactory(new DefaultDecoderFactory(formats));

        // Set status text
        barcodeView.setStatusText(getString(R.string.scan));

        barcodeView.initializeFromIntent(getIntent());
        barcodeView.decodeContinuous(barcodeCallback);


        // ScanFeedback is set to beep and vibrate; searchMaterial signals success or error through
        // it.
        scanFeedback = new ScanFeedback(this);

        scanFeedback.setBeepEnabled(true);
        scanFeedback.setVibrateEnabled(true);
    }

    /**
     * Runs the after-save action. A value stored by handleAfterSave2 under "AFTER_SAVE_TAG" takes
     * precedence over the argument, and take removes it, so it runs once. Errors are logged.
     */
    private void handleAfterSaveAction(AfterSaveAction afterSaveActionHelper) {
        try {
            Object actionObject = TempStore.take("AFTER_SAVE_TAG");
            afterSaveActionHelper = actionObject != null ? (AfterSaveAction) actionObject : afterSaveActionHelper;
            handleAfterSave(afterSaveActionHelper);
        } catch (Exception e) {
            Log.e("my_tag", "Error in getAfterSaveActionFromIntentHelper");
        }

    }

    /**
     * Adds a material just created from the name search (the InserMat result). Nothing happens
     * while PV.isSyncEnabled is true. The material joins allItems, a new search adapter is built,
     * and on price-included bills both prices are raised by the bill tax, so unit1Price 100 at 15
     * becomes 115. Prices of "0" stay unchanged.
     */
    private void addScannedItem(Material item) {
        if (!PV.isSyncEnabled) {
            emptyPanel.setVisibility(View.VISIBLE);
            try {
                itemNameInput.setText("");
                allItems.add(item);
                itemAdapter = new ProductSearchAdapter(this, R.layout.item_lesit_search, allItems);
                itemNameInput.setAdapter(itemAdapter);
                itemAdapter.notifyDataSetChanged();
                int taxPercent;
                float b4tax, aftertax, curAftertax;
                if (bell.extend != null && bell.extend.taxType == TaxType.price_included) {
                    b4tax = PV.parseFloatSafe(item.unit1Price);
                    curAftertax = PV.parseFloatSafe(item.prop3);
                    taxPercent = bell.extend.taxValue;
                    // The integer rate is divided as a float, so 15 becomes 0.15 and the factor
                    // 1.15.
                    aftertax = b4tax * ((taxPercent / (float) 100) + 1);
                    curAftertax = curAftertax * ((taxPercent / (float) 100) + 1);

                    if (!item.unit1Price.equals("0"))
                        item.unit1Price = PV.formatMoney(aftertax);
                    if (!item.prop3.equals("0"))
                        item.prop3 = PV.formatMoney(curAftertax);
                }
                addBillItem(item);

            } catch (Exception ex) {
                PV.reportError(ex.toString());
            }

        }
    }

    /**
     * Lets the user choose report fields; the choice goes to exportToExcel(List), which passes it
     * to InvoicePdfWriter.
     */
    private void showCustomReportDialog() {
        new ReportFieldDialog(
                CustomReport.INVOICE,
                selected -> { exportToExcel((List) selected); return null; }
        ).show(getSupportFragmentManager(), null);
    }

    /**
     * Builds the A4 report used for untaxed bills: a customer line, the item table, totals, the
     * remaining amount in words and, optionally, the account balances. After the document closes,
     * an .xls copy is written, the receipt template runs, and the pdf screen opens with the .xls
     * path and name in TempStore. A DocumentException is printed, and in that case the pdf screen
     * does not open.
     */
    private void buildPdfReport() {
        try {
            // accountId must parse as an integer here.
            Account acc = new Account(this).loadById(Integer.parseInt(bell.accountId));
            Toasty.normal(this, R.string.pdf_will_active, Toast.LENGTH_SHORT).show();

            PdfReportGenerator pdfGen = new PdfReportGenerator(this);

            String customerTitle = LocalizedStrings.getString2(R.string.customer, this) + " : " + bell.accountName + "   " +
                    LocalizedStrings.getString2(R.string.cash, this) + " : " + (bell.isCash.equals("y") ? getString(R.string.yes) : getString(R.string.no));
            // A second line is started when either address or mobile may be shown, even if both
            // turn out to be empty.
            if (companyInfo.showAccountAddress.equals("1") || companyInfo.showAccountMobile.equals("1")) {
                customerTitle += "\n";
            }
            if (companyInfo.showAccountAddress.equals("1") && !acc.address.isEmpty()) {
                customerTitle += LocalizedStrings.getString2(R.string.address, this) + " : " + acc.address;
            }
            if (companyInfo.showAccountMobile.equals("1") && !acc.nickname.isEmpty()) {
                customerTitle += "  " + LocalizedStrings.getString2(R.string.recipient, this) + "  " + acc.nickname.replace("+", "");
            }
            // An empty reserved label is filled from the type label and kept on the bill, so later
            // prints reuse it.
            if (bell.reserved.isEmpty()) {
                bell.reserved = PV.getTypeLabel(bell.type, this).replace(LocalizedStrings.getString2(R.string.sales_invoice, this), "فاتورة");
            }


            String sideText1 = LocalizedStrings.getString2(R.string.sales_invoice, this) + " ";
            String sideText2 = bell.reserved.replace(LocalizedStrings.getString2(R.string.sales_invoice, this), "")
                    + "( " + bell.num1 + " ) ";

            Document document = pdfGen.buildPortraitDocument(
                    sideText1, sideText2,
                    bell.date, bell.time,
                    currencyInfo.symbol,
                    customerTitle
            );


            document.add(PdfReportGenerator.createTitleTable(" ", 8f, Element.ALIGN_LEFT));//empty space

            BaseColor headerColor = PdfStyles.primaryColor;
            BaseColor footerColor = PV.rowColor;

            // Table
            PdfPTable table = new PdfPTable(7); // 7 columns.
            table = pdfGen.createHeaderTable(headerColor, new String[]{
                    LocalizedStrings.getString2(R.string.item_no, this),
                    LocalizedStrings.getString2(R.string.product, this),
                    LocalizedStrings.getString2(R.string.unit, this),
                    LocalizedStrings.getString2(R.string.qty, this),
                    LocalizedStrings.getString2(R.string.price, this),
                    LocalizedStrings.getString2(R.string.value, this),
                    LocalizedStrings.getString2(R.string.brief, this),

            });
            // Seven locked column widths that total 525 points.
            table.setTotalWidth(new float[]{80f, 80f, 70f, 40f, 55f, 160f, 40f});
            table.setLockedWidth(true);

            double W_qty = 0;
            for (int i = 0; i < bellItems.size(); i++) {
                PdfPCell cell;
                BellItem item = (BellItem) bellItems.get(i);

                // Line numbers start at 1 and take the header colour.
                cell = PdfReportGenerator.createTextCell(String.valueOf(i + 1));
                cell.setBackgroundColor(headerColor);
                table.addCell(cell);

                String itemName = item.matName;
                if (item.matNameEng != null) {
                    // The English name is shown before the Arabic one only when it is not empty
                    // and showSecondPrice is on.
                    boolean showSecondPrice = PM.getBooleanWithDefault(PM.names.showSecondPrice, this, true);
                    if (!item.matNameEng.isEmpty() && showSecondPrice) {
                        itemName = item.matNameEng + " - " + item.matName;
                    }
                }
                table.addCell(PdfReportGenerator.createTextCell(itemName));
                table.addCell(PdfReportGenerator.createTextCell(PV.formatMoneyParsed(item.qty)));
                table.addCell(PdfReportGenerator.createTextCell(item.unitName));
                table.addCell(PdfReportGenerator.createTextCell(PV.formatMoneyParsed(item.curPrice)));
                // Line value is qty times curPrice at two decimals, computed here rather than read
                // from the row's stored total.
                table.addCell(PdfReportGenerator.createTextCell(PV.formatGroupedDecimal(
                        PV.parseDoubleSafe(PV.normalizeNumberString(item.qty))
                                * PV.parseDoubleSafe(PV.normalizeNumberString(item.curPrice)), 2)));
                table.addCell(PdfReportGenerator.createTextCell(item.note));

                // Total quantity, printed as the weight in the footer.
                W_qty += PV.parseDoubleSafe(PV.normalizeNumberString(item.qty));
            }
            document.add(table);


            // Discount and total
            Double f_total = subtotal2;

            // Discount amount: "v" is a fixed value and "p" a percentage of subtotal2. Then "d"
            // makes it negative, "a" keeps it positive and "n" zeroes it. For subtotal2 200 with
            // "p" 10 and "d", the result is -20, the total 180, and with 50 paid the remaining is
            // 130.
            double discountValue = 0;
            String discountString = bell.addDiscountValue.isEmpty() ? "0" : bell.addDiscountValue;
            if (bell.addDiscountType.equals("v")) {
                discountValue = PV.parseDoubleSafe(PV.normalizeNumberString(discountString));
            } else if (bell.addDiscountType.equals("p")) {
                discountValue = (PV.parseDoubleSafe(PV.normalizeNumberString(discountString)) / 100.0) * subtotal2;
            }

            String discountValueString = "";

            if (bell.addDiscount.equals("d")) {//discount
                discountValue = discountValue * -1;
                discountValueString = PV.formatDecimal(discountValue, PV.decimalPlaces);
            } else if (bell.addDiscount.equals("a")) {//addition
                discountValueString = PV.formatDecimal(discountValue, PV.decimalPlaces);
            } else if (bell.addDiscount.equals("n")) {//none
                discountValue = 0;
                discountValueString = "0";
            }
            f_total = f_total + discountValue;
            // A null cashValue counts as 0.
            Double remain = f_total - PV.parseDoubleSafe(bell.cashValue == null ? "0" : bell.cashValue);
            // Footer table with 3 columns.
            PdfPTable footerTable = new PdfPTable(3);
            footerTable.setWidthPercentage(90);
            footerTable.setTotalWidth(new float[]{175, 150, 200});
            footerTable.setLockedWidth(true);
            PdfReportGenerator.bodyFont.setSize(PV.printFontSize);
            // Right-to-left direction keeps the Arabic cells in reading order.
            footerTable.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
            footerTable.getDefaultCell().setHorizontalAlignment(Element.ALIGN_CENTER);
            footerTable.getDefaultCell().setVerticalAlignment(Element.ALIGN_MIDDLE);

            // First row of footer.
            footerTable.addCell(PdfReportGenerator.createColoredCell(LocalizedStrings.getString2(R.string.weight, this) + " " + PV.formatGroupedDecimal(W_qty, PV.decimalPlaces), headerColor));
            footerTable.addCell(PdfReportGenerator.createColoredCell(getString(R.string.paid) + " " + PV.formatGroupedString(bell.cashValue != null ? bell.cashValue : "0", PV.decimalPlaces), headerColor));
            footerTable.addCell(PdfReportGenerator.createColoredCell(getString(R.string.total) + " " + PV.formatGroupedDecimal(subtotal2, PV.decimalPlaces), headerColor));

            // Add footer table to the document.
            document.add(footerTable);


            PdfPTable footerTable2 = new PdfPTable(2);
            footerTable2.setWidthPercentage(90);
            footerTable2.setTotalWidth(new float[]{325, 200});
            footerTable2.setLockedWidth(true);
            PdfReportGenerator.bodyFont.setSize(PV.printFontSize);
            footerTable2.setRunDirection(PdfWriter.RUN_DIRECTION_RTL); // set the RTL run direction
            footerTable2.getDefaultCell().setHorizontalAlignment(Element.ALIGN_CENTER);
            footerTable2.getDefaultCell().setVerticalAlignment(Element.ALIGN_MIDDLE);

            footerTable2.addCell(PdfReportGenerator.createColoredCell(getString(R.string.the_remaining) + " " + PV.formatGroupedDecimal(remain, PV.decimalPlaces) + " " + currencyInfo.symbol, headerColor));
            // The remaining amount is rounded to whole units and converted to Latin digits before
            // it is spelled out in words with the currency name.
            footerTable2.addCell(PdfReportGenerator.createColoredCell(NumberToArabicWords.toArabicWords(Double.valueOf(PV.arabicDigitsToLatin(PV.formatDecimal(remain, 0)))) + " " + currencyInfo.name, headerColor));

            AccountBalance ac = new AccountBalance(this);

            // Balance queries use the bill's date and time joined as a stamp: before covers
            // entries strictly earlier, after includes this bill, and total has no filter.
            String stamp = PV.concatStripped(bell.date, bell.time);
            String balance_last = ac.queryFormattedSum(bell.accountId, bell.curId, String.format(" Where stamp < '%s'", stamp));
            String balance_now = ac.queryFormattedSum(bell.accountId, bell.curId, String.format(" Where stamp <= '%s'", stamp));
            String balance_all = ac.queryFormattedSum(bell.accountId, bell.curId, "");

            document.add(footerTable2);
            document.add(PdfReportGenerator.createTitleTable(" ", 8f, Element.ALIGN_LEFT));//empty space

            if (!bell.note.isEmpty()) {
                document.add(PdfReportGenerator.createTitleTable(bell.note, 8f, Element.ALIGN_CENTER));
                document.add(PdfReportGenerator.createTitleTable(" ", 8f, Element.ALIGN_LEFT));//empty space
            }
            // Balance row
            footerTable = new PdfPTable(4);
            String b_title = getString(R.string.balance_value);
            // The first column's title follows the discount's sign: negative gives the discount
            // title, positive the addition title, otherwise the balance title.
            if (PV.isDouble(discountValueString)) {
                if (PV.parseDoubleSafe(PV.normalizeNumberString(discountValueString)) < 0) {
                    b_title = LocalizedStrings.getString2(R.string.discount_add, this);
                } else if (PV.parseDoubleSafe(PV.normalizeNumberString(discountValueString)) > 0) {
                    b_title = LocalizedStrings.getString2(R.string.additional, this);
                }
            }

            footerTable = pdfGen.createHeaderTable(footerColor, new String[]{b_title, getString(R.string.balance_before), getString(R.string.balance_2), getString(R.string.balance_total)});
            footerTable.setWidthPercentage(90);
            footerTable.setWidths(new float[]{1, 1, 1, 1});


            footerTable.addCell(PdfReportGenerator.createTextCell(PV.formatMoneyParsed(discountValueString)));
            footerTable.addCell(PdfReportGenerator.createTextCell(balance_last));
            footerTable.addCell(PdfReportGenerator.createTextCell(balance_now));
            footerTable.addCell(PdfReportGenerator.createTextCell(balance_all));

            boolean isShownInBluetooth = PM.getBooleanWithDefault(PM.names.showAccountDetailBluetooth, this, false);

            // The balance table prints only when showAccountDetailBluetooth is on; it is off by
            // default.
            if (isShownInBluetooth) {
                document.add(footerTable);
            }
            document.add(new Phrase("\r\n"));
            document.add(new LineSeparator());
            document.add(PdfReportGenerator.createTitleTable(companyInfo.prop2, PV.printFontSize, Element.ALIGN_CENTER));

            document.close();

            // After the PDF closes, an .xls copy is written and the receipt template runs; the pdf
            // screen then reads the .xls location from TempStore.
            exportToExcel();
            openBellTemplate();
            TempStore.put(excelFilePath, "excle_filePath");
            TempStore.put(excelFileName, "excel_fileName");
            Intent intent = new Intent(this, pdf.class);
            startActivity(intent);
        } catch (DocumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * With everything saved, prints at once with the directBluetooth flag in TempStore. Otherwise
     * the snackbar's action saves first and prints through the stored after-save action.
     */
    private void printBluetooth() {
        if (!hasPendingItems()) {
            TempStore.put("1", "directBluetooth");
            confirmPrintThenSave();
        } else {
            BillMain host = this;
            showSnackbar(host.getString(R.string.items_not_saved), host.getString(R.string.save_printing), v -> host.onPrintBluetoothClick(v));
        }
    }

    /**
     * Open the DialogCalculator as a fragment.
     */
    private void getCalc() {
        DialogCalculator dialog = DialogCalculator.Companion.newInstance(
                true,
                false,

                BillMain::logTrace);
        dialog.show(getSupportFragmentManager(), null);
    }

    /**
     * Applies role rights. Types "2", "1", "13", "14" and "15" each need their own role, and a
     * missing BellChangeAfterPrint role also locks the bill; bypassPermissions skips these locks.
     * Without BellPrint the print panels are hidden.
     */
    private void getPerm() {
        if (bell.type.equals("2") && (!RolePermissions.findRole(RoleNames.BellSale).isAllowed()) && !bypassPermissions) {
            showEmptyView();
        } else if (bell.type.equals("1") && (!RolePermissions.findRole(RoleNames.BellPurch).isAllowed()) && !bypassPermissions) {
            showEmptyView();
        } else if (bell.type.equals("13") && (!RolePermissions.findRole(RoleNames.BellSaleBack).isAllowed()) && !bypassPermissions) {
            showEmptyView();
        } else if (bell.type.equals("14") && (!RolePermissions.findRole(RoleNames.BellPurchBack).isAllowed()) && !bypassPermissions) {
            showEmptyView();
        } else if (bell.type.equals("15") && (!RolePermissions.findRole(RoleNames.BellDamage).isAllowed()) && !bypassPermissions) {
            showEmptyView();
        }
        if (!bypassPermissions && !RolePermissions.isAllowed(RoleNames.BellChangeAfterPrint)) {
            showEmptyView();
        }
        if (!RolePermissions.findRole(RoleNames.BellPrint).isAllowed()) {
            cashPanel.setVisibility(View.GONE);
            footerFrame.setVisibility(View.GONE);
            emptyFrame.setVisibility(View.GONE);
            bottomPanel.setVisibility(View.GONE);
        }
        RolePermissions.isAllowed(RoleNames.BellExceImport);
    }

    /**
     * Builds the A4 report for taxed bills: the account's VAT number, the item table, a QR code
     * and the tax breakdown. bell.extend must be set, because the QR code and the totals read it
     * directly. Like buildPdfReport, it then writes the .xls copy, runs the receipt template and
     * opens the pdf screen.
     */
    private void exportReport() {
        try {
            Boolean isPriceInclude = false;
            if (bell.extend != null) {
                isPriceInclude = bell.extend.taxType == TaxType.price_included;
            }
            Account account = new Account(this).loadById(Integer.parseInt(bell.accountId));
            Toasty.normal(this, R.string.preparing_report, Toast.LENGTH_SHORT).show();


            PdfReportGenerator generator = new PdfReportGenerator(this);
            String titleTableString = LocalizedStrings.getString2(R.string.page_statement_account, this) + " : " + bell.accountName +
                    "   " + LocalizedStrings.getString2(R.string.currency_info, this) + " : " + (bell.isCash.equals("y") ? getString(R.string.cash_word) : getString(R.string.post_word));

            if (companyInfo.showAccountAddress.equals("1") || companyInfo.showAccountMobile.equals("1")) {
                titleTableString += '\n';
            }

            if (companyInfo.showAccountAddress.equals("1"))
                if (!account.address.isEmpty())
                    titleTableString += LocalizedStrings.getString2(R.string.address, this) + " : " + account.address;

            if (companyInfo.showAccountMobile.equals("1"))
                if (!account.nickname.isEmpty())
                    titleTableString += "  " + LocalizedStrings.getString2(R.string.mobile, this) + "  " + account.nickname.replace("+", "");

            // The account's VAT number gets its own line when present.
            if (account.accountVat != null) {
                if (!account.accountVat.isEmpty()) {
                    titleTableString += '\n' + getString(R.string.vat_no) + " " + account.accountVat;
                }
            }
            if (bell.reserved.isEmpty()) {
                bell.reserved = PV.getTypeLabel(bell.type, this).replace(LocalizedStrings.getString2(R.string.bell_word, this), "فاتورة");
            }
            Document doc = generator.buildPortraitDocument(
                    LocalizedStrings.getString2(R.string.bell_word, this) + " ",
                    bell.reserved.replace(LocalizedStrings.getString2(R.string.bell_word, this), "") + "( " + bell.num1 + " ) ",
                    bell.date,
                    bell.time,
                    currencyInfo.symbol,
                    titleTableString
            );
            doc.add(PdfReportGenerator.createTitleTable(" ", 8f, Element.ALIGN_LEFT));

            BaseColor headerBg = PdfStyles.primaryColor;
            String[] hd = {
                    LocalizedStrings.getString2(R.string.line_no, this),
                    LocalizedStrings.getString2(R.string.item_name, this),
                    LocalizedStrings.getString2(R.string.quantity, this),
                    LocalizedStrings.getString2(R.string.unit, this),
                    LocalizedStrings.getString2(R.string.unit_price, this),
                    LocalizedStrings.getString2(R.string.value, this),
                    LocalizedStrings.getString2(R.string.note, this)

            };

            PdfPTable table = generator.createHeaderTable(
                    headerBg,
                    hd);
            float[] columnWidths = {80f, 80f, 70f, 40f, 55f, 160f, 40f};
            table.setTotalWidth(columnWidths);
            table.setLockedWidth(true);


            double sumQty = 0;

            for (int j = 0; j < bellItems.size(); j++) {
                PdfPCell cell;

                cell = PdfReportGenerator.createTextCell((j + 1) + "");
                cell.setBackgroundColor(headerBg);
                table.addCell(cell);

                String rowc = ((BellItem) bellItems.get(j)).matName;
                if (((BellItem) bellItems.get(j)).matNameEng != null) {
                    boolean showSecondPrice = PM.getBooleanWithDefault(PM.names.showSecondPrice, this, true);
                    if (!((BellItem) bellItems.get(j)).matNameEng.isEmpty() && showSecondPrice) {
                        rowc = ((BellItem) bellItems.get(j)).matNameEng + " - " + ((BellItem) bellItems.get(j)).matName;
                    }
                }
                table.addCell(PdfReportGenerator.createTextCell(rowc));

                rowc = PV.formatMoneyParsed(((BellItem) bellItems.get(j)).qty);
                table.addCell(PdfReportGenerator.createTextCell(rowc));

                rowc = ((BellItem) bellItems.get(j)).unitName;
                table.addCell(PdfReportGenerator.createTextCell(rowc));

                rowc = PV.formatMoneyParsed(((BellItem) bellItems.get(j)).curPrice);
                table.addCell(PdfReportGenerator.createTextCell(rowc));

                rowc = PV.formatGroupedDecimal(
                        Double.parseDouble(PV.normalizeNumberString(((BellItem) bellItems.get(j)).qty)) * Double.parseDouble(PV.normalizeNumberString(((BellItem) bellItems.get(j)).curPrice)), 2);
                table.addCell(PdfReportGenerator.createTextCell(rowc));

                rowc = ((BellItem) bellItems.get(j)).note;
                table.addCell(PdfReportGenerator.createTextCell(rowc));

                double qtyy = Double.parseDouble(PV.normalizeNumberString(((BellItem) bellItems.get(j)).qty));

                sumQty += qtyy;
            }
            doc.add(table);

            // Same discount rule as buildPdfReport: fixed, or a percentage of subtotal2, made
            // negative for "d" and zero for "n".
            String disValue = bell.addDiscountValue.isEmpty() ? "0" : bell.addDiscountValue;
            double sumDiscount = 0.0;
            if (bell.addDiscountType.equals("v")) {
                sumDiscount = Double.parseDouble(PV.normalizeNumberString(disValue));
            }
            if (bell.addDiscountType.equals("p")) {
                double percentageValue = PV.parseDoubleSafe(PV.normalizeNumberString(disValue));
                sumDiscount = (percentageValue / 100.0) * subtotal2;

            }
            String sumDiscount2 = "";
            if (bell.addDiscount.equals("d")) {
                sumDiscount = -1 * sumDiscount;
                sumDiscount2 = PV.formatDecimal(sumDiscount, PV.decimalPlaces);
            } else if (bell.addDiscount.equals("a")) {
                sumDiscount2 = PV.formatDecimal(sumDiscount, PV.decimalPlaces);
            } else if (bell.addDiscount.equals("n")) {
                sumDiscount = 0.0;
                sumDiscount2 = "0";

            }

            PdfPTable tableTot2 = new PdfPTable(2);
            tableTot2.setWidthPercentage(90);
            tableTot2.setTotalWidth(new float[]{160f, 160f});
            tableTot2.setLockedWidth(true);

            PdfReportGenerator.bodyFont.setSize(PV.printFontSize);
            tableTot2.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
            tableTot2.getDefaultCell().setHorizontalAlignment(Element.ALIGN_LEFT);
            tableTot2.getDefaultCell().setVerticalAlignment(Element.ALIGN_LEFT);

            tableTot2.addCell(PdfReportGenerator.createColoredCell(PV.formatAmount(sumQty), headerBg));
            tableTot2.addCell(PdfReportGenerator.createBorderedColoredCell(LocalizedStrings.getString2(R.string.total, this), headerBg, Element.ALIGN_LEFT));

            PdfPTable table22 = new PdfPTable(3);
            table22.setWidthPercentage(90);

            String cashValueStr = bell.cashValue;
            double cashValue = PV.parseDoubleSafe(cashValueStr != null ? cashValueStr : "0");
            // Generate barcode content
            String qrPayload = buildQrPayload(bell.extend.saleTaxValue, companyInfo, bell, bell.extend.totalWithTax);
            Image barcodeImage = createQrImage(qrPayload, 150);

            PdfPCell barcodeCell = new PdfPCell(barcodeImage);
            // The QR cell spans all total rows beside it. Four rows are present in every case, one
            // more each for a discount and for a paid amount, and one for the net total when
            // either exists; a discount with no cash gives 6.
            int rowspan = 1; // Quantity total row
            rowspan += 3; // Two totals and the tax row
            if (sumDiscount != 0.0) {
                rowspan += 1; // Discount row
            }
            if (cashValue != 0.0) {
                rowspan += 1; // Paid cash row
            }
            if (cashValue != 0.0 || sumDiscount != 0.0) {
                rowspan += 1; // Net total row
            }

            barcodeCell.setRowspan(rowspan);
            barcodeCell.setColspan(1);
            barcodeCell.setBorder(Rectangle.NO_BORDER);
            barcodeCell.setPaddingTop(2f);
            barcodeCell.setHorizontalAlignment(Element.ALIGN_CENTER);
            barcodeCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
            table22.addCell(barcodeCell);

            table22.addCell(PdfReportGenerator.createSpanCell(PV.formatAmount(sumQty), 1, Element.ALIGN_CENTER, 15));
            table22.addCell(PdfReportGenerator.createSpanCell(LocalizedStrings.getString2(R.string.total, this), 1, Element.ALIGN_CENTER, 15));

            String typeAr = "";
            if (!isPriceInclude) {
                typeAr = LocalizedStrings.getString2(R.string.net_total, this);
            }
            // Price-included bills list the inclusive total first, then the tax and the amount
            // without tax; other bills start from the amount without tax. The net total is that
            // first total plus the discount minus the cash, so 115 with a -15 discount and 50 paid
            // gives 50.
            if (bell.extend.taxType == TaxType.price_included) {

                double totalPrice = bell.extend.totalWithTax;

                table22.addCell(PdfReportGenerator.createSpanCell(PV.formatAmount(totalPrice), 1, Element.ALIGN_CENTER, 15));
                table22.addCell(PdfReportGenerator.createSpanCell(getString(R.string.IncludeTax), 1, Element.ALIGN_CENTER, 15));

                table22.addCell(PdfReportGenerator.createSpanCell(PV.formatAmount(bell.extend.saleTaxValue), 1, Element.ALIGN_CENTER, 15));
                table22.addCell(PdfReportGenerator.createSpanCell(LocalizedStrings.getString2(R.string.temp_VatAmount, this) + " " + bell.extend.taxValue + " %", 1, Element.ALIGN_CENTER, 15));

                table22.addCell(PdfReportGenerator.createSpanCell(PV.formatAmount(bell.extend.totalWithoutTax), 1, Element.ALIGN_CENTER, 15));
                table22.addCell(PdfReportGenerator.createSpanCell(getString(R.string.withoutTax), 1, Element.ALIGN_CENTER, 15));

                if (sumDiscount != 0.0) {
                    totalPrice += sumDiscount;
                    table22.addCell(PdfReportGenerator.createSpanCell(PV.formatAmount(sumDiscount), 1, Element.ALIGN_CENTER, 15));
                    table22.addCell(PdfReportGenerator.createSpanCell(LocalizedStrings.getString2(sumDiscount > 0 ? R.string.addition : R.string.discount, this), 1, Element.ALIGN_CENTER, 15));
                }
                if (cashValue != 0.0) {
                    totalPrice -= cashValue;
                    table22.addCell(PdfReportGenerator.createSpanCell(PV.formatAmount(cashValue), 1, Element.ALIGN_CENTER, 15));
                    table22.addCell(PdfReportGenerator.createSpanCell(LocalizedStrings.getString2(R.string.paid_cash, this), 1, Element.ALIGN_CENTER, 15));
                }
                if (cashValue != 0.0 || sumDiscount != 0.0) {
                    table22.addCell(PdfReportGenerator.createSpanCell(PV.formatAmount(totalPrice), 1, Element.ALIGN_CENTER, 15));
                    table22.addCell(PdfReportGenerator.createSpanCell(LocalizedStrings.getString2(R.string.net_total, this), 1, Element.ALIGN_CENTER, 15));
                }

            } else {

                double totalPrice = bell.extend.totalWithoutTax;

                table22.addCell(PdfReportGenerator.createSpanCell(PV.formatAmount(totalPrice), 1, Element.ALIGN_CENTER, 15));
                table22.addCell(PdfReportGenerator.createSpanCell(LocalizedStrings.getString2(R.string.withoutTax, this), 1, Element.ALIGN_CENTER, 15));

                table22.addCell(PdfReportGenerator.createSpanCell(PV.formatAmount(bell.extend.saleTaxValue), 1, Element.ALIGN_CENTER, 15));
                table22.addCell(PdfReportGenerator.createSpanCell(LocalizedStrings.getString2(R.string.temp_VatAmount, this) + " " + bell.extend.taxValue + " %", 1, Element.ALIGN_CENTER, 15));

                table22.addCell(PdfReportGenerator.createSpanCell(PV.formatAmount(bell.extend.totalWithTax), 1, Element.ALIGN_CENTER, 15));
                table22.addCell(PdfReportGenerator.createSpanCell(getString(R.string.IncludeTax), 1, Element.ALIGN_CENTER, 15));

                if (sumDiscount != 0.0) {
                    totalPrice += sumDiscount;
                    table22.addCell(PdfReportGenerator.createSpanCell(PV.formatAmount(sumDiscount), 1, Element.ALIGN_CENTER, 15));
                    table22.addCell(PdfReportGenerator.createSpanCell(LocalizedStrings.getString2(sumDiscount > 0 ? R.string.addition : R.string.discount, this), 1, Element.ALIGN_CENTER, 15));
                }
                if (cashValue != 0.0) {
                    totalPrice -= cashValue;
                    table22.addCell(PdfReportGenerator.createSpanCell(PV.formatAmount(cashValue), 1, Element.ALIGN_CENTER, 15));
                    table22.addCell(PdfReportGenerator.createSpanCell(getString(R.string.paid_cash), 1, Element.ALIGN_CENTER, 15));
                }
                if (cashValue != 0.0 || sumDiscount != 0.0) {
                    table22.addCell(PdfReportGenerator.createSpanCell(PV.formatAmount(totalPrice), 1, Element.ALIGN_CENTER, 15));
                    table22.addCell(PdfReportGenerator.createSpanCell(LocalizedStrings.getString2(R.string.net_total, this), 1, Element.ALIGN_CENTER, 15));
                }

            }
            doc.add(table22);

            if (!bell.note.isEmpty()) {

                doc.add(PdfReportGenerator.createTitleTable(bell.note, 8f, Element.ALIGN_CENTER));
                doc.add(PdfReportGenerator.createTitleTable(" ", 8f, Element.ALIGN_LEFT));
            }
            Phrase ph2 = new Phrase("\r\n");
            doc.add(ph2);

            LineSeparator line = new LineSeparator();
            doc.add(line);
            doc.add(PdfReportGenerator.createTitleTable(companyInfo.prop2, PV.printFontSize, Element.ALIGN_CENTER));

            AccountBalance ab = new AccountBalance(this);
            String stamy = PV.concatStripped(bell.date, bell.time);
            ab.queryFormattedSum(bell.accountId, bell.curId, String.format(" Where stamp < '%s'", stamy));
            ab.queryFormattedSum(bell.accountId, bell.curId, String.format(" Where stamp <= '%s'", stamy));
            ab.queryFormattedSum(bell.accountId, bell.curId, "");

            doc.add(PdfReportGenerator.createTitleTable(" ", 8f, Element.ALIGN_LEFT));

            PdfPTable table2 = new PdfPTable(3);

            String keyTxt = getString(R.string.balance);
            if (PV.isDouble(sumDiscount2)) {
                if (Double.parseDouble(PV.normalizeNumberString(sumDiscount2)) < 0) {
                    keyTxt = LocalizedStrings.getString2(R.string.discount, this);

                } else if (Double.parseDouble(PV.normalizeNumberString(sumDiscount2)) > 0) {
                    keyTxt = LocalizedStrings.getString2(R.string.addition, this);
                }
            }

            doc.close();
            exportToExcel();
            openBellTemplate();

            String finalExcel_fileName = excelFileName;
            String finalPdf_full_uri = excelFilePath;

            TempStore.put(finalPdf_full_uri, "excle_filePath");
            TempStore.put(finalExcel_fileName, "excel_fileName");

            Intent ip = new Intent(this, pdf.class);
            startActivity(ip);

        } catch (DocumentException | IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes row edits from the adapter and the unit dialog into updateItem.
     */
    private OnBellItemSelected createItemCallback() {
        return (item, index, notify) -> updateItem(item, index, notify);
    }

    /**
     * Prints over WiFi, asking to save first when there are unsaved changes
     */
    private void checkWifiAndPrint() {
        if (hasPendingItems()) {
            showSnackbar(getString(R.string.not_saved_yet_ask), getString(R.string.save_first), this::onPrintWifiClick);
        } else {
            // directWifi tells the print path to use WiFi before confirmPrintThenSave runs.
            TempStore.put("1", "directWifi");
            confirmPrintThenSave();
        }
    }

    /**
     * Validates the bill's items and saves the bill
     */
    private void saveBill2() {
        // Past the usage limit the buy prompt opens and nothing is saved.
        if (!PV.canUseWithinLimit()) {
            PV.showBuyPromptActivity(this);
            return;
        }

        // Validate items
        for (BellItem item : (List<BellItem>) bellItems) {
            // Any row whose quantity is "0", empty or not above zero stops the save with a toast.
            if (item.qty.equals("0") || item.qty.isEmpty() || PV.parseDoubleSafe(item.qty) <= 0) {
                Toasty.normal(this, item.matName + " " + getString(R.string.not_have_qty_in_storehouse)
                        + " " + item.matName + " 0 ", Toast.LENGTH_LONG).show();
                return;
            }

            // Only new rows on sale bills (type "2") are checked for a price below the allowed
            // minimum.
            if (bell.type.equals("2") && item.sourceTag.equals("NEW")) {
                if (isSellPriceTooLow(item)) return;
            }
        }

        try {
            // Hide the edit markers of saved sale bills
            if (isSaved && bell.type.equals("2")) {
                for (int i = 0; i < bellItems.size(); i++) {
                    RecyclerView.ViewHolder holder = itemsRecycler.findViewHolderForAdapterPosition(i);
                    // A row not laid out on screen has no holder; requireNonNull then throws, and
                    // the catch below logs it and ends the save.
                    Objects.requireNonNull(holder);
                    ((TextView) holder.itemView.findViewById(R.id.txt_Edit)).setVisibility(View.GONE);
                }
                isSaved = false;
            }

            // Check for duplicates
            Bell duplicateBell = new Bell(this).findDuplicateBell(bell, editable);
            if (duplicateBell.id != null) {
                Toasty.normal(this, getString(R.string.duplicate_bell)
                        + duplicateBell.accountName + getString(R.string.duplicate_bell2)
                        + duplicateBell.date + getString(R.string.duplicate_bell3)).show();
                showBillDialog(false);
                return;
            }

            // Prepare data
            tools2.prepareData(this);

            // An empty bill is not saved; a red snackbar asks for items.
            if (bellItems.size() == 0) {
                Snackbar snackbar = Snackbar.make(getWindow().getDecorView().getRootView(),
                        getString(R.string.add_items) + getString(R.string.in_graed), Snackbar.LENGTH_LONG);
                View snackbarView = snackbar.getView();
                snackbarView.setBackgroundColor(Color.RED);
                snackbarView.setTextAlignment(View.TEXT_ALIGNMENT_GRAVITY);
                snackbar.show();
                return;
            }

            // Inactive rows either need confirmation (when hasUnavailableItems is true) or block
            // the save.
            if (hasUnconfirmedItems()) {
                if (hasUnavailableItems) {
                    new AlertDialog.Builder(BillMain.this)
                            .setMessage(R.string.bell_confirmaminit2xl)
                            .setPositiveButton(R.string.save_words, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    saveBill();
                                }
                            }).setNegativeButton(R.string.cancel_word, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            }).show();

                } else {
                    Toasty.normal(this, "هناك مواد غير موجودة في المستودع - لا يمكن الحفظ", Toast.LENGTH_LONG).show();
                }
            } else {
                saveBill();
            }
        } catch (Exception ex) {
            PV.logError(ex.toString());
        }
    }

    /**
     * Gathers what the receipt and invoice writers need: bill, rows, account, currency, title,
     * paid and remaining amounts, the account balances before and after this bill, the discount
     * and the QR text. An empty BellTaxInfo is attached when the bill has none, so the QR text and
     * tax flag can be read.
     */
    private PrintDataBuilder buildPrintData() {
        PrintDataBuilder data = new PrintDataBuilder();


        if (bell.extend==null) bell.extend = new BellTaxInfo();
        data.setBell(bell);
        data.setItems(bellItems);

        // The account is loaded when missing, and its name falls back to the bill's account name.
        if (account == null)
            account = new Account(this).findById(bell.accountId);
        if (PV.nullToEmpty(account.name).isEmpty())
            account.name = bell.accountName;

        data.setAccount(account);
        data.setCurrency(currencyInfo);

        String statut = bell.isCash.equals("y") ? "نقدي" : "آجل";
        // Offers print no payment type.
        data.setPaymentType(editable ? "" : statut);

        if (bell.reserved.isEmpty())
            bell.reserved = PV.getBillTypeName(bell.type, this).replace(LocalizedStrings.getString2(R.string.bill, this), "فاتورة");
        data.setTitle(bell.reserved);

        String paidAmount = PV.formatDecimalString(bell.cashValue == null ? "0" : bell.cashValue, PV.decimalPlaces);
        String grandTotal = PV.formatGroupedDecimal(subtotal2, PV.decimalPlaces);
        data.setPaidAmount(paidAmount);
        data.setSubtotal(grandTotal);
        data.setOfferMode(editable);

        AccountBalance accountBalance = new AccountBalance(this);
        String time = PV.buildDateTimeKey(bell.date, bell.time);

        String balBefore = accountBalance.queryFormattedSum(bell.accountId, bell.curId, String.format(" Where stamp < '%s'", time));
        String balAfter = accountBalance.queryFormattedSum(bell.accountId, bell.curId, String.format(" Where stamp <= '%s'", time));
        String balTotal = accountBalance.queryFormattedSum(bell.accountId, bell.curId, "");

        data.setBalanceBefore(balBefore);
        data.setBalanceAfter(balAfter);
        data.setBalanceTotal(balTotal);

        String discountAmount = bell.addDiscountValue.isEmpty() ? "0" : bell.addDiscountValue;
        // Same discount rule as the reports. For subtotal2 200 with "p" 10 and "d",
        // discountPercent is -20; with 50 paid, remaining is 200 - 20 - 50 = 130.
        double discountPercent = bell.addDiscountType.equals("v") ? PV.parseDoubleSafe(PV.normalizeNumberString(discountAmount)) :
                (bell.addDiscountType.equals("p") ? (PV.parseDoubleSafe(PV.normalizeNumberString(discountAmount))) / 100*subtotal2 : 0);

        String discountLabel = "";
        if (bell.addDiscount.equals("d")) {
            discountPercent = discountPercent * -1;
            discountLabel = PV.formatDecimal(discountPercent,PV.decimalPlaces);
        } else if (bell.addDiscount.equals("a")) {
            discountLabel = PV.formatDecimal(discountPercent,PV.decimalPlaces);
        } else if (bell.addDiscount.equals("n")) {
            discountPercent = 0;
            discountLabel = "0";
        }

        double remaining= subtotal2 + discountPercent - PV.parseDoubleSafe(bell.cashValue != null ? bell.cashValue : "0");
        data.setRemaining(PV.formatGroupedDecimal(remaining, PV.decimalPlaces));

        // Label for the discount line: a negative amount uses lang_exchange, a positive one
        // lang_profit, and zero or non-numeric text lang_forloos.
        int discountTextId = PV.isDouble(discountLabel) ?
                (PV.parseDoubleSafe(PV.normalizeNumberString(discountLabel)) < 0 ? R.string.lang_exchange : (PV.parseDoubleSafe(PV.normalizeNumberString(discountLabel)) > 0 ? R.string.lang_profit : R.string.lang_forloos)) : R.string.lang_forloos;

        data.setDiscountAmount(PV.formatGroupedDecimal(discountPercent, PV.decimalPlaces));
        data.setDiscountLabel(discountTextId);
        data.setTaxFlag(hasTaxInfo());
        data.setBillNumber(bell.num1);
         data.setFooterText( buildQrPayload(bell.extend.saleTaxValue, companyInfo,bell,bell.extend.totalWithTax));


        return data;
    }

    /**
     * When the user may not change a bill after printing and hasTax is set, the user must confirm
     * first; confirming prints, locks the view and closes the screen. Otherwise it prints at once.
     * Only createPdfReport refreshes hasTax.
     */
    private void confirmPrintThenSave() {
        if (!RolePermissions.isAllowed(RoleNames.BellChangeAfterPrint) && hasTax) {

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("يرجى التاكد من محتويات الفاتورة لانه لن يكون بالإمكان تعديلها بعد الطباعة");

            builder.setPositiveButton("متاكد", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    printBell( );
                    isEditing = true;
                    showEmptyView();
                    finish();
                }
            });

            builder.setNegativeButton("إلغاء", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            builder.show();
        }else
        {
            printBell( );
        }
    }

    /**
     * Finds the views and registers this activity as their click listener. It needs offerLabel,
     * countText and grandTotalLabel from setupViews, which is why onCreate calls setupViews first.
     * A failure is logged, and the views after it stay unset.
     */
    private void initViews() {

        try {
            backButton = findViewById(R.id.imageButtonBack);
            headerTitle = findViewById(R.id.textViewTitle);
            headerTitle.setSelected(true);
            loadedView = findViewById(R.id.id_main_loadedView);
            headerTitle.setOnClickListener(this);
            refreshButton = findViewById(R.id.btn_refresh);
            refreshButton.setOnClickListener(this);
            detailsPanel = findViewById(R.id.details);
            discountLayout = findViewById(R.id.discountLayout);
            emptyPanel = findViewById(R.id.empty_layout);
            detailLayout = findViewById(R.id.detailLayout);
            buttonsLayout = findViewById(R.id.detailLayout_buttons);
            itemNameInput = findViewById(R.id.autoCompleteTextView_name);
            // The shared length filter caps how long a typed name can be.
            itemNameInput.setFilters(new InputFilter[]{PV.lengthFilter});
            itemNameInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
            clickableLabel = findViewById(R.id.textViewItemClicable);
            dateText = findViewById(R.id.textView_date);
            frameContainer = findViewById(R.id.frame_container);
            leftCard = findViewById(R.id.cardView_left);
            detailsCard = findViewById(R.id.cardView_details);
            alertPanel = findViewById(R.id.alert);
            calcButtonIcon =  findViewById(R.id.btnCalc);
            footerPanel = findViewById(2131362226);
            actionPanel = findViewById(2131362254);
            footerPanel.setOnClickListener(this);
            actionPanel.setOnClickListener(this);
            offerLabel.setOnClickListener(this);
            alertPanel.setOnClickListener(this);
            calcButtonIcon.setOnClickListener(this);
            dateText.setOnClickListener(this);
            searchLayout = findViewById(R.id.search);
            searchLayout.setVisibility(View.GONE);
            actionButton = findViewById(R.id.imageButtonAction);
            barcodeSwitch = findViewById(R.id.switchCompat_barcode);
            barcodeSwitch.setOnClickListener(this);
            barcodeInput2 = findViewById(R.id.editText_barcode);
            // Attaches the watcher that filters the rows on screen by barcodeInput2's text.
            addSearchWatcher();
            actionsLayout = findViewById(R.id.textButtonaction);
            actionsLayout = findViewById(R.id.textButtonaction);
            actionButton.setOnClickListener(this);
            menuButton = findViewById(R.id.imageButtonMenu);
            itemsRecycler = findViewById(R.id.recyclerView_items);
            itemsRecycler.setOnClickListener(this);
            frameContainer.setOnClickListener(this);
            detailsCard.setOnClickListener(this);
            leftCard.setOnClickListener(this);
            menuButton.setOnClickListener(this);
            clickableLabel.setOnClickListener(this);
            dateText.setOnClickListener(this);
            logoView = findViewById(R.id.header_logo);
            footerFrame = findViewById(R.id.header_title);
            discountLabel = findViewById(R.id.discountLabel);
            itemsLayout = findViewById(R.id.layoutItems);
            barcodeInput = findViewById(R.id.editText_code);
            barcodeInput.setOnClickListener(this);
            balanceLabel = findViewById(R.id.textViewBalanceLabel);
            paidText = findViewById(R.id.textViewPaid);
            balanceText = findViewById(R.id.textViewBalance);
            cashPanel = findViewById(R.id.cash);
            bottomPanel = findViewById(2131362348);
            bannerPanel = findViewById(R.id.billView);
            emptyFrame = findViewById(2131362216);
            customerLayout = findViewById(R.id.customerLayout);
            customerLayout.setVisibility(View.GONE);
            readOnlyLabel = findViewById(R.id.bill_read_only_label);
            btnClear = findViewById(R.id.bill_clear_button);
            accountLabel = findViewById(R.id.bill_header_info);
            logoView.setOnClickListener(this);
            footerFrame.setOnClickListener(this);
            cashPanel.setOnClickListener(this);
            bottomPanel.setOnClickListener(this);
            bannerPanel.setOnClickListener(this);
            emptyFrame.setOnClickListener(this);
            searchLayout.setOnClickListener(this);
            backButton.setOnClickListener(this);
            itemsLayout.setOnClickListener(this);
            balanceLabel.setOnClickListener(this);
            paidText.setOnClickListener(this);
            balanceText.setOnClickListener(this);
            countText.setOnClickListener(this);
            grandTotalLabel.setOnClickListener(this);
            // The calculator button shows unless btnShowCalc is turned off.
            calcButtonIcon.setVisibility(PM.getBooleanWithDefault(PM.names.btnShowCalc, this, Boolean.TRUE) ? View.VISIBLE : View.GONE);




        } catch (Exception ex) {
            PV.logError(ex.toString());
        }
    }

    /**
     * Writes all row and header changes as one SQL script run in a single call: deletes for
     * removed rows, one UPDATE for edited rows, one multi-row INSERT for new rows, then the header
     * update and the tax SQL. Each row's sourceTag picks its statement, and written rows become
     * "EXE". In offer mode PV.toOfferQuery rewrites the script. On "done" the gains are
     * recalculated, the bill may reload and the stored after-save action runs.
     */
    private void saveChanges() {
        try {


            // Totals are recomputed first, so the header and tax values written below are current.
            calculateTotal();

            insertSql = "";
            String delQ = "delete from tbl_bellitem where  id in (";
            if (editable){
                // In offer mode, removed rows are deleted from the offer items table.
                delQ = "delete from tbl_offer_items where  id in (";

            }

            // Each removed id joins the delete list, and its material is queued for gain
            // recalculation.
            for (BellItem r : (List<BellItem>) removedItems) {

                delQ = delQ + r.id + ",";
                if (!pendingItems2.contains(r.matId))

                pendingItems2.add(r.matId);

            }
            // drops the trailing comma and closes the id list
            delQ = (delQ + "#)").replace(",#", "") ;

            // editing and neew record whether an UPDATE or an INSERT belongs in the script.
            boolean editing = false, neew = false;
            // If any row was stored before ("EXE" or "EDIT"), the header is marked for rewriting
            // so its totals match the rows.
            for (BellItem r : (List<BellItem>) bellItems) {
                if (r.sourceTag.equals("EXE") || r.sourceTag.equals("EDIT")) {
                    bell.status = "EDIT";
                    break;
                }
            }

                    // oneBill collects the VALUES tuples of edited rows.
                    String oneBill="";
                    for (BellItem r : (List<BellItem>) bellItems) {
                        // Clears the change source on every row before writing.
                        r.qtyChangeSource = BellItem.QtyChangeSource.None;
                        // A zero or empty quantity aborts the whole save before any SQL runs.
                        if (r.qty.equals("0") || r.qty.isEmpty() ) {
                            Toasty.normal(this,r.matName +" "+getString(R.string.not_zero),Toast.LENGTH_LONG).show();
                            return;
                        }
                        if (r.sourceTag.equals("NEW")) {
                            // The INSERT prefix is added once, before the first new row.
                            if (!neew) {
                                insertSql =insertSql+ BellItem.buildInsertPrefix(editable);
                            }
                            // New rows take the bill id, which is why a new bill's header has to
                            // be inserted first.
                            r.bellId = bell.id.toString();
                            insertSql =insertSql+ r.toInsertTuple(editable) ;
                            insertSql = insertSql +",";
                            if(r.qty==null || r.qty.isEmpty()){
                                r.qty ="0";
                            }else{
                                // U+066C, the Arabic thousands separator, is stripped from the
                                // quantity and price kept on the row.
                                r.qty=r.qty.replace("\u066c","");
                            }
                            if(r.curPrice==null || r.curPrice.isEmpty()){
                                r.price ="0";
                            }else{
                                r.price=r.curPrice.replace("\u066c","");
                            }
                                    // The row is tagged "EXE" here, so the edit check below skips
                                    // it.
                                    r.sourceTag="EXE";
                                    if (!pendingItems2.contains(r.matId))

                                    pendingItems2.add(r.matId);
                            neew = true;
                        }



                        // applyItemTax fills priceWithoutTax and taxOper, which toValuesTuple
                        // writes for edited rows.
                        BellItem r2=applyItemTax(r);
                        if (r2.sourceTag.equals("EDIT")) {

                            oneBill = oneBill + r2.toValuesTuple(editable) + ",";
                            if(r2.qty==null || r2.qty.isEmpty()){
                                r2.qty ="0";
                            }
                            if(r2.price==null || r2.price.isEmpty()){
                                r2.price ="0";
                            }
                            r2.sourceTag="EXE";
                            if (!pendingItems2.contains(r2.matId))
                                pendingItems2.add(r2.matId);

                            editing = true;
                        }

                        // Stores the line total as qty times price when both are numeric.
                        if (PV.isDouble(r2.qty) && PV.isDouble(r2.price)) {
                            r2.total = PV.parseDoubleSafe(r2.qty) * PV.parseDoubleSafe(r2.price);
                        }

                        PV.parseDoubleSafe(r2.qty);

                    }
                    // A trailing "#" lets the later replace of ",#" drop the last comma.
                    insertSql=insertSql+"#";
                    // Joins the edited rows' tuples and removes the trailing comma in the same
                    // way.
                    String sqlUpdate = (oneBill + "#").replace(",#", "") ;

            // Edited rows are updated from a VALUES list named Tmp. Its column order (id, Qty,
            // Unit, Price, Note, Disc, tax, price_without_tax, tax_oper) must match what
            // toValuesTuple produces. Each column is set from the Tmp row with the same id, and
            // only ids present in Tmp are touched.
            sqlUpdate = String.format("WITH Tmp(id, Qty,Unit,Price,Note,Disc,tax,price_without_tax,tax_oper)AS(VALUES \n" +
                            "%s" +
                            " ) \n" +

                            "UPDATE tbl_bellItem SET qty =(SELECT qty FROM Tmp WHERE tbl_bellItem.ID=Tmp.id)\n" +
                            ",Unit=(SELECT Unit FROM Tmp WHERE tbl_bellItem.ID=Tmp.id)\n" +
                            ",Price=(SELECT price FROM Tmp WHERE tbl_bellItem.ID=Tmp.id)\n" +
                            ",Note=(SELECT Note FROM Tmp WHERE tbl_bellItem.ID=Tmp.id)\n" +
                            ",Disc=(SELECT Disc FROM Tmp WHERE tbl_bellItem.ID=Tmp.id)\n" +

                            ",tax =(SELECT tax  FROM Tmp WHERE tbl_bellItem.ID=Tmp.id)\n" +
                            ",price_without_tax =(SELECT price_without_tax  FROM Tmp WHERE tbl_bellItem.ID=Tmp.id)\n" +
                            ",tax_oper =(SELECT tax_oper  FROM Tmp WHERE tbl_bellItem.ID=Tmp.id)\n" +

                            "WHERE tbl_bellItem.ID IN(SELECT id FROM Tmp); "

                    ,sqlUpdate);
            // The delete is kept only when rows were removed; with none, the unfinished "in (#)"
            // text is dropped here.
            if (removedItems.size() > 0) {
                delQ =delQ  +";\n";
                removedItems.clear();
            }else{
                delQ ="";
            }
            // The script runs in this order: delete, update, insert, header, tax.
            if (editing) {
                delQ = delQ+sqlUpdate + ";";
            }

            if (neew) {
                insertSql =insertSql.replace(",#","");
                delQ = delQ+insertSql + ";\n";
                insertSql = "";
            }
            // The header is written when an earlier step or a dialog has set the status to "EDIT",
            // and the bill goes back to "EXE".
            if(bell.status.equals("EDIT")){
                delQ = delQ+bell.updateSql(editable) +";\n";
                bell.status="EXE";
            }
        // When nothing changed the script is empty and no SQL runs, so the tax SQL is appended
        // only to a real change.
        if (!delQ.isEmpty()) {
            if (bell.extend != null && bell.extend.taxType != TaxType.none) {

                delQ = delQ + bell.taxSql(editable) ;
            }
            if(editable){
                // PV.toOfferQuery adapts the whole script for the offer tables.
                delQ= PV.toOfferQuery(delQ);
            }
            ServerMessage msg = DatabaseHelper.getInstance(this).getDatabase().executeSqlResult(
                    delQ + "\n"
            );

            // take removes "isCall", so only the first save after restartWithBellId copies the
            // bill id to PV.noValue.
            if (TempStore.take("isCall") != null)
                PV.noValue = bell.id;
            PV.isLicensed = true;


            // "done" is the success reply. finishLoad reloads the bill only when new rows were
            // inserted.
            if (msg.serverMessage.equals("done")) {
                boolean bellAdded = neew;   // هل تم الإضافة الآن؟
                runFixBill(bellAdded);
                finishLoad( bellAdded );


                AfterSaveAction action = AfterSaveAction.None;
                Log.e("my_tag", "Saved Done");
                // None is only a fallback; a stored AFTER_SAVE_TAG action replaces it.
                handleAfterSaveAction(action);

            } else {
                // On failure the user is told, AccountDetailActivity.restartAfterCompanyChange
                // runs with 6, and the progress dialog closes.
                Toasty.error(this, R.string.eror_try, Toast.LENGTH_SHORT, true).show();
                AccountDetailActivity.restartAfterCompanyChange(this,6);
                if(progressDialog.isShowing())
                    progressDialog.dismiss();
            }


        }   // نهاية if (!delQ.isEmpty())




} catch (Exception ex) {
        // Any exception is logged, then the progress dialog is closed and an error shown on the UI
        // thread.
        PV.logError(ex.toString());
        runOnUiThread(() -> {
            cancelProgress();
            Toasty.error(this, R.string.eror_try, Toast.LENGTH_SHORT, true).show();
        });
    }

}

    /**
     * Fills the totals on bell.extend from the current pass; calculateTotal passes subtotal2 as
     * taxOnly, plus the total quantity. The discount factor is taken over subtotal for normal tax,
     * subtotal plus tax for price-included and taxOnly otherwise. With normal 15% tax, subtotal
     * 200 and a 10% discount the factor is -0.1: totalWithTax 230 becomes 207, the tax 30 becomes
     * 27, totalWithoutTax is 180 and disAddValue -20.
     */
    private void updateTaxTotals(double taxOnly, double effectiveQty) {
        if (bell!=null &&  bell.extend != null) {

            double discountedTotal = bell.extend.taxType == TaxType.normal
                    ? discountAmount(subtotal)
                    : (bell.extend.taxType == TaxType.price_included ? discountAmount(taxAmount + subtotal)
                    : discountAmount(taxOnly));

            // With tax type none, subtotal and taxAmount were never accumulated, so the with-tax
            // and without-tax totals come out 0 and only totalMatPrice carries the bill amount.
            bell.extend.totalMatPrice = taxOnly;
            double taxAfterDiscount = taxOnly-addPercent(taxOnly, discountedTotal);

            bell.extend.disAddValue = taxAfterDiscount;
            if (bell.addDiscount.equals("d")) {
                bell.extend.disAddValue = taxAfterDiscount * -1;
            }
            else if (bell.addDiscount.equals("n")) {
                bell.extend.disAddValue = 0;
            }
            bell.extend.totalWithTax = addPercent(taxAmount + subtotal, discountedTotal);
            bell.extend.purchTaxValue = addPercent(taxAmount, discountedTotal);
            bell.extend.saleTaxValue = addPercent(taxAmount , discountedTotal);
            bell.extend.totalWithoutTax = addPercent(subtotal , discountedTotal);

            // A quantity sum of 0 keeps the stored qtySum.
            bell.extend.qtySum = effectiveQty == 0 ? bell.extend.qtySum : effectiveQty;
            bell.extend.itemsCount = bellItems.size();
        }
    }

    /**
     * Builds the offer PDF with the chosen options and passes it on for sharing; buildTitle
     * supplies the file name through TempStore.
     */
    private void shareBillFile(OfferData offer) {
        if (currencyInfo==null){
            Toasty.normal(this,"يرجى اعادة فتح الفاتورة ",Toast.LENGTH_SHORT).show();
            return;
        }
        PrintDataBuilder data = buildPrintData();

        ShareRequest req = new ShareRequest(data);
        req.reportParams = offer;

        InvoicePdfBuilder writer = new InvoicePdfBuilder(this, req, companyInfo, printLanguage);
        TempStore.put(buildTitle(), "share_fileName");
        writer.generate();


    }

    /**
     * Bound to the close button. With pending changes it offers to save; otherwise it asks whether
     * to convert the bill, handled by onConvertBillConfirmed.
     */
    private void confirmDiscard() {
        if (hasPendingItems()) {
            showSnackbar(getString(R.string.done) , getString(R.string.edit), view ->   this.onSaveButtonClick(view));

        } else {
            DialogInterface.OnClickListener confirmOptionListener = (dialog, which) ->   this.onConvertBillConfirmed(dialog, which);

            new AlertDialog.Builder(this)
                    .setMessage(getString(R.string.confirm_edit))
                    .setPositiveButton(getString(R.string.yes), confirmOptionListener)
                    .setNegativeButton(getString(R.string.no), confirmOptionListener)
                    .show();

        }

    }

    /**
     * Print path for the default A4 template. InvoicePdfWriter renders the invoice, with the
     * fields from the custom report dialog when given. An .xls copy is written and its location
     * stored, and then the receipt template runs. Errors are logged and shown through
     * showPrintFailure.
     */
    private void exportToExcel(List offers) {
        try {

        if (currencyInfo==null){
            Toasty.normal(this,"يرجى اعادة فتح الفاتورة ",Toast.LENGTH_SHORT).show();
            return;
        }
        PrintDataBuilder data = buildPrintData();

        InvoicePdfWriter pdf = new InvoicePdfWriter(this, data, companyInfo, printLanguage, offers);
            exportToExcel();
            TempStore.put(excelFilePath, "excle_filePath");
            TempStore.put(excelFileName, "excel_fileName");
            TempStore.put(buildTitle(), "share_fileName");


        pdf.generate();
            openBellTemplate();
        } catch (Exception ex) {
            showPrintFailure(ex);
        }


    }

    /**
     * Yes saves and then closes, because closeAfterSave makes finishLoad and ShowProgress finish
     * the screen. No closes without saving.
     */
    private void confirmExit() {
        DialogInterface.OnClickListener confirmExitListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        PV.noValue = 1;
                        PV.isLicensed = true;
                        closeAfterSave = true;
                        handleAfterSave2(AfterSaveAction.Close);
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        finish();
                        break;
                }
            }
        };

        new AlertDialog.Builder(this)
                .setMessage(getString(R.string.confirm_exit))
                .setPositiveButton(getString(R.string.yes), confirmExitListener)
                .setNegativeButton(getString(R.string.no), confirmExitListener)
                .show();
    }

    /**
     * Returns the company logo as a centred iText image fitted into a widthPx square, or null when
     * no logo is stored.
     */
    private Image createLogoImage(Integer widthPx) throws BadElementException, IOException {

        Bitmap logoBitmap = new LogoLoader(this).load();
        Image logo = null;
        if (logoBitmap != null) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            logoBitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            byte[] byteArray = stream.toByteArray();
            logo = Image.getInstance(byteArray);
            logo.scaleToFit(widthPx, widthPx);
            logo.setAlignment(Image.ALIGN_CENTER);
        }
        return logo;
    }

    /**
     * Keeps rowIndex equal to list position. removeItem, updateItem and the item dialog find rows
     * by it, so this runs after each insert or removal.
     */
    private void renumberItems() {
        for (int i = 0; i < bellItems.size(); i++) {
            BellItem item = (BellItem) bellItems.get(i);
            item.rowIndex = i;
        }
    }

    /**
     * Yes saves first; isReadOnly then makes the delayed step in ShowProgress open a new bill. No
     * opens a new bill without saving.
     */
    private void showNewBillConfirm() {
        DialogInterface.OnClickListener l = (dialog, which) -> {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    PV.noValue = 1;
                    PV.isLicensed = true;
                    isReadOnly = true;
                    handleAfterSave2(AfterSaveAction.NewBill);
                    break;

                case DialogInterface.BUTTON_NEGATIVE:
                    restartActivity();
                    break;
            }
        };
        new AlertDialog.Builder(this)
                .setMessage(getString(2131952985))
                .setPositiveButton(getString(2131952986), l)
                .setNegativeButton(getString(2131952984), l)
                .show();
    }

    private void openBellTemplate() {
        // The preference defaults to "b_1". Only "b_2" selects the PDF report. A failure is logged
        // and shown.
        try {
            if (PM.getStringWithDefault(PM.names.BluethoothBellTemplate, this, "b_1").equals("b_2"))
                createPdfReport();
            else
                printInvoice();
        } catch (Exception ex) {
            showPrintFailure(ex);
        }
    }

    /** Logs a failed print or export, hides the loading view and tells the user. */
    private void showPrintFailure(Exception ex) {
        PV.logError(ex.toString());
        runOnUiThread(() -> {
            hideLoading();
            Toasty.error(this, R.string.eror_try, Toast.LENGTH_SHORT, true).show();
        });
    }

    /**
     * Zeroes the tax sums before calculateTotal accumulates them again.
     */
    private void resetTotals() { subtotal = discountAmount = taxAmount = 0; }

    /**
     * Starts Arabic dictation with one result and request code 1; onActivityResult reads the text.
     * A failure to start, such as when no recognizer app is installed, is ignored.
     */
    private void startVoiceInput() {
        try {
            Intent i = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            i.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, getClass().getPackage().getName());
            i.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
            i.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "ar-EG");
            i.putExtra("android.speech.extra.DICTATION_MODE", true);
            i.putExtra(RecognizerIntent.EXTRA_SPEECH_INPUT_COMPLETE_SILENCE_LENGTH_MILLIS, 1500);
            i.putExtra(RecognizerIntent.EXTRA_SPEECH_INPUT_POSSIBLY_COMPLETE_SILENCE_LENGTH_MILLIS, 1500);
            i.putExtra(RecognizerIntent.EXTRA_SPEECH_INPUT_MINIMUM_LENGTH_MILLIS, 15000);
            i.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 1);
            startActivityForResult(i, 1);

        } catch (Exception e) {
        }
    }

    /**
     * The dialog gets computeTotal(0): the inclusive total for taxed bills and subtotal2
     * otherwise. The chosen discount comes back through applyDiscount.
     */
    private void showDiscountDialog() {
        double total = computeTotal(0);

        DialogDiscount.Factory.create(
                bell,
                total,
                PV.nullToEmpty(currencyInfo.symbol),
                this::applyDiscount
        ).show(getSupportFragmentManager(), null);
    }

    // Title builder, shortened when the resulting path would be too long
    private String buildTitle() {
        String title = String.format("%1$s %2$s [%3$s] %4$s",
                getString(2131952623),
                bell.reserved,
                bell.num1,
                bell.accountName);
        // The length check adds the external root path without its "/storage/emulated/0/" prefix;
        // over 254 characters, the account name is dropped.
        if (title.length() + startup.externalRoot.replace("/storage/emulated/0/", "").length() > 254)
            title = String.format("%1$s %2$s [%3$s]",
                    getString(2131952623),
                    bell.reserved,
                    bell.num1);
        return PV.sanitizeFileName(title);
    }

    // Total calc
    private double computeTotal(double discount) {
        double total = subtotal2 + discount;


        BellTaxInfo tax = bell.extend;
        if (tax != null) {
            if (tax.taxType==TaxType.normal) {
                total = tax.totalWithTax;
            } else if (tax.taxType==TaxType.price_included) {
                total = tax.totalWithTax;
            }
        }
        return total;
    }

    // Apply the “OK” from the dialog
    private void applyDiscount(double value, DiscountType type, boolean isPercentage) {
        if(value == PV.parseDoubleSafe(bell.addDiscountValue))return;
        if (type == DiscountType.NONE) {
            bell.addDiscount = "n";
            bell.addDiscountValue = "0";
            bell.addDiscountType = "v";
            discountLabel.setText(getString(2131953347));
            dateText.setText("0");
        } else if (type == DiscountType.DIS) {
            bell.addDiscount = "d";
            bell.addDiscountType = isPercentage ? "p" : "v";

            if (!isPercentage) {
                bell.addDiscountValue = PV.formatMoney(value);
                String formatted = PV.formatAmount(value);
                dateText.setText(formatted);
            } else {
                double total = subtotal2;
                bell.addDiscountValue = PV.formatMoney(value);
                String formatted = PV.formatAmount(total - (value / 100d) * total);
                dateText.setText(formatted);
            }
            discountLabel.setText(getString(2131953347));
        } else if (type == DiscountType.ADD) {
            bell.addDiscount = "a";
            bell.addDiscountType = isPercentage ? "p" : "v";
            bell.addDiscountValue = PV.formatMoney(value);
            if (!isPercentage) {
                bell.addDiscountValue = PV.formatMoney(value);
                String formatted = PV.formatAmount(value);
                dateText.setText(formatted);
            } else {
                double total = subtotal2;
                bell.addDiscountValue = PV.formatMoney(value);
                String ff = PV.formatAmount(total + (value / 100d) * total);
                String string = ff + " " + PV.nullToEmpty(currencyInfo.symbol);
                dateText.setText(string);
            }
            discountLabel.setText(getString(2131952719));
        }
        if (bell.status.equals("EXE")) bell.status = "EDIT";
        calculateTotal();
        hideKeyboard();
    }

    /**
     * Builds the invoice QR text as five tag-length-value fields: seller name, VAT number,
     * timestamp, total with VAT and VAT amount. Amounts use two decimals, and ".00" is appended
     * when the formatted text has no point, so "115" becomes "115.00". Tag 4 is read from
     * bell.extend.totalWithTax. Line breaks from the encoder are removed; any error returns an
     * empty string.
     */
    private String buildQrPayload(double tax, CompanyInfo companyInfo, Bell bell, double netTotal) {
        String qrTLV = "";
        try {


            QrEncoder encoder = new TlvQrEncoder();

            List<QrTag> tags = new ArrayList<>();

            // Tag 1: Company name
            tags.add(new QrTag(1, "sellerName", companyInfo.companyName));

            // Tag 2: VAT number
            tags.add(new QrTag(2, "vatRegistrationNumber",  companyInfo.taxNumber));

            // Tag 3: Timestamp
            tags.add(new QrTag(3, "timeStamp",  bell.date + "T" + bell.time + "Z"));

            // Tag 4: Invoice total (with VAT)
            String labelTaxStr = PV.formatDecimal(bell.extend.totalWithTax, 2);
            String labelTaxStr2 = labelTaxStr.contains(".") ? labelTaxStr : labelTaxStr + ".00";
            tags.add(new QrTag(4, "invoiceTotal", labelTaxStr2));

            // Tag 5: VAT total
            String totalTaxStr = PV.formatDecimal(tax, 2);
            String totalTaxStr2 = totalTaxStr.contains(".") ? totalTaxStr : totalTaxStr + ".00";
            tags.add(new QrTag(5, "vatTotal", totalTaxStr2));


            qrTLV = encoder.encode(tags);

            qrTLV = qrTLV.replace("\n", "");
        } catch (Exception e) {

            try {
                e.printStackTrace();
            } catch (Exception ee) {

            }
        }
        return qrTLV;
    }

    /**
     * After a save, recalculates gains for the touched materials; when the items callback arrives,
     * FixBill processes this bill's id. Nothing runs when no material ids were collected.
     */
    private void runFixBill(boolean show) {
        if (pendingItems2.size() > 0) {

            com.dalvifen.fadi.easyaccounting.gain.GainCalcFactory.Companion.create(startup.getInstance().getApplicationContext()).calculateGains(pendingItems2,
                    new ResultCallback() {
                        @Override
                        public void onResult(String error, int count) {

                        }

                        @Override
                        public void onItems(ArrayList items) {
                            new FixBill(null, BillMain.this, null).fix(false, BillMain.this.bell.id);
                        }
                    });
        }
    }

    /**
     * Finds a material for scanned or typed text after converting digits to Latin and trimming
     * trailing spaces. Barcode matches need more than five characters and hit when the stored code
     * contains the text, checking barcode1, then barcode2 with the second unit, then barcode3 with
     * the third. A name containing the text matches at any length. Only materials with barcode1
     * set are examined, and the first match is added.
     */
    private void searchMaterial(String barcode) {
        final String normalizedBarcode =
                PV.trimTrailingWhitespace(PV.arabicDigitsToLatin(barcode));
        boolean found = false;
        for (Material material : (List<Material>) allItems) {
            if (material.barcode1 != null) {
                if (normalizedBarcode.length() > 5 && material.barcode1.contains(normalizedBarcode)) {
                    scanFeedback.success();
                    material.hasFactor3 = material.hasFactor2 = false;
                    addBillItem(material);
                    found = true;
                } else if (normalizedBarcode.length() > 5 && material.barcode2.contains(normalizedBarcode)) {
                    // The short list may lack the second unit's id, so the full material is
                    // loaded.
                    if (material.unit2Id == null) material = material.loadMaterial(material.id);
                    material.hasFactor2 = true;
                    material.hasFactor3 = false;
                    // Level 1 pairs with the second unit here, and level 2 with the third.
                    applyPriceLevel(material, 1);
                    addBillItem(material);
                    scanFeedback.success();
                    found = true;
                } else if (normalizedBarcode.length() > 5 && material.barcode3.contains(normalizedBarcode)) {
                    if (material.unit3Id == null) material = material.loadMaterial(material.id);
                    material.hasFactor3 = true;
                    material.hasFactor2 = false;
                    applyPriceLevel(material, 2);
                    addBillItem(material);
                    scanFeedback.success();
                    found = true;
                } else if (material.name.toLowerCase().contains(normalizedBarcode.toLowerCase())) {
                    material.hasFactor3 = material.hasFactor2 = false;
                    addBillItem(material);
                    found = true;
                }
            }
            if (found) break;
        }
        // Cleared after each lookup, so later additions merge into rows only when matRepeat is on.
        barcodeScanned = false;
        if (!found) {
            scanFeedback.error();
            Toasty.normal(this, normalizedBarcode + "\n" + getString(2131951677), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Stores the prepaid amount from the dialog and marks a saved bill as edited; totals are not
     * recomputed here.
     */
    private void setPrePaid(double amount) {
        bell.cashValue = PV.formatDecimal(amount, -1);


        if (bell.status.equals("EXE")) bell.status = "EDIT";
    }

    /**
     * Typing in barcodeInput2 filters the bill's rows through the adapter's filter.
     */
    private void addSearchWatcher() {
        if (barcodeInput2 != null)
            barcodeInput2.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (adapter != null) {
                        adapter.getFilter().filter(s.toString());
                    }
                }
            });
    }

    /**
     * Finds the price of the material's unit at this level. It asks getPriceInCurrency with the
     * material, bill type, unit, currency and account, falls back to PV.getPriceByType when that
     * returns "0", then applies Material.applyTax. The result goes into unit1Price, because
     * addBillItem reads that field for any unit. With no unit record, the price stays as it was.
     */
    private void applyPriceLevel(Material material, int level) {
        UnitRecord unitInfo = new UnitRecord(this).findByMaterialAndOrder(material.id, level);
        if (unitInfo != null) {
            Material mModel = new Material(this);
            String price = mModel.getPriceInCurrency(String.valueOf(material.id), bell.type, unitInfo.id, bell.curId, bell.accountId);
            // fall back to the material's own price for this unit level
            if (price.equals("0"))
                price = PV.getPriceByType(material, level, bell.type);
            price = Material.applyTax(price,material,bell);
            material.unit1Price = price;
        }
    }

    /**
     * Stores the action under "AFTER_SAVE_TAG" and starts a save; saveChanges takes the action
     * afterwards. None does nothing, so no save starts.
     */
    private void handleAfterSave2(AfterSaveAction action) {
        if (action == AfterSaveAction.None)
        {
            return;
        }

        TempStore.put(action, "AFTER_SAVE_TAG");
        saveBill2();

    }

    /**
     * The prepayment dialog writes its amount back through setPrePaid.
     */
    private void showPrePayDialog() {
        DialogPrePay.Factory.create(
                bell,
                this::setPrePaid
        ).show(getSupportFragmentManager(), null);
    }

/**
 * Copies prop3 to prop5 into the row as numbers, 0 when empty; a null prop leaves the row's value
 * as it was. isSellPriceTooLow uses them as the lowest price for each unit.
 */
private BellItem copyDiscountFields(Material material, BellItem item) {
    if (material.prop3 != null) item.prop3Value = material.prop3.isEmpty() ? 0 : PV.parseDoubleSafe(material.prop3);
    if (material.prop4 != null) item.prop4Value = material.prop4.isEmpty() ? 0 : PV.parseDoubleSafe(material.prop4);
    if (material.prop5 != null) item.prop5Value = material.prop5.isEmpty() ? 0 : PV.parseDoubleSafe(material.prop5);
    return item;
}

/**
 * grandTotalLabel shows only for type "19"; with no type, the label keeps its current state.
 */
private void updateTaxVisibility() {
    if (bellType != null) {
        if (bellType.equals("19")) {
            grandTotalLabel.setVisibility(View.VISIBLE);
        } else {
            grandTotalLabel.setVisibility(View.GONE);
        }
    }
}

/**
 * Sets both totals texts to "0", but only once the currency is known.
 */
private void clearTotalsView() {
    if (currencyInfo != null) {
        clickableLabel.setText("0");
        dateText.setText("0");
    }
}

    /**
     * The gain screen needs saved data; the bill and subtotal go to it through TempStore.
     */
    private void openGainActivity() {
        if (hasPendingItems()) {
            Toasty.normal(this, 2131951842, Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(this, bell_gain.class);
        // The bill and its subtotal are passed through TempStore under the keys "bell" and
        // "total", not as intent extras.
        TempStore.put(bell, "bell");
        TempStore.put(subtotal2, "total");
        startActivity(intent);
    }

    /**
     * Returns from search to the details view: clears the row filter and its text, then hides the
     * keyboard.
     */
    private void resetSearchView() {
        actionsLayout.setVisibility(View.GONE);
        detailsPanel.setVisibility(View.VISIBLE);
        logoView.setVisibility(View.VISIBLE);
        adapter.getFilter().filter("");
        barcodeInput2.setText("");
        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(itemNameInput.getWindowToken(), 0);
    }

    /**
     * Opens the item dialog for the row at PV.noValue, then sets PV.noValue to -1 so onStart does
     * not open it again. The dialog's result replaces the row at its rowIndex and keeps its stored
     * id; totals are not recomputed there.
     */
    private void showItemDialog() {

        dailog_BillItem.newInstance(editable, PV.noValue,
                        (BellItem) bellItems.get(PV.noValue), bell, new OnBellItemSelected() {
                            @Override
                            public void onItemSelected(BellItem itm, Integer pos, Boolean dd) {
                                Integer iid = ((BellItem) bellItems.get(itm.rowIndex)).id;
                                if (iid != null) {
                                    itm.id = iid;
                                }
                                bellItems.set(itm.rowIndex, itm);
                            }
                        },
                        new IFDataChange() {
                            @Override
                            public void GetValueObject(List<Object> items) {
                            }

                            @Override
                            public void GetValueObject(Object object, String tag) {
                                if (tag.equals("delete_item")) {
                                    removeItem((BellItem) object);
                                }
                            }
                        })
                .show(getSupportFragmentManager(), "a");
        PV.noValue = -1;
    }

    /**
     * setChecked only updates the switch and does not fire its click listener, so the scan input
     * is not toggled at startup.
     */
    private void loadBarcodeSetting() {
        barcodeEnabled = PM.getBooleanWithDefault(PM.names.READ_FROM_EXTERNAL_BARCODE, this, Boolean.FALSE);
        barcodeSwitch.setChecked(barcodeEnabled);
    }

    /**
     * Applies the VAT choice by replacing the bill and marking a saved bill as edited.
     */
    private void showVatChooser() {
        DialogBillVatChoose.Factory.create(bell,updated -> {
            bell = updated;
            if (bell.status.equals("EXE")) {
                bell.status = "EDIT";
            }
        }).show(getSupportFragmentManager(), null);
    }

    // Hides the details panel while the soft keyboard shrinks the window
    private void setupKeyboardListener() {
        // Compares the visible height with the previous layout's. A drop of more than 150 pixels
        // counts as the keyboard opening and hides the details panel; a rise of more than 150
        // shows it again, so 1800 then 1100 hides it. The first layout only records the height.
        final View rootView = getWindow().getDecorView();
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            private final Rect visibleFrame = new Rect();
            private int previousHeight;

            @Override
            public void onGlobalLayout() {
                rootView.getWindowVisibleDisplayFrame(visibleFrame);
                int visibleHeight = visibleFrame.height();

                if (previousHeight != 0) {
                    if (previousHeight > visibleHeight + 150) {
                        detailsPanel.setVisibility(View.GONE);
                    } else if (previousHeight + 150 < visibleHeight) {
                        detailsPanel.setVisibility(View.VISIBLE);
                    }
                }
                previousHeight = visibleHeight;
            }
        });
        // swipeDeleteCallback must be set before this runs, or the touch helper has no callback.
        new ItemTouchHelper(swipeDeleteCallback).attachToRecyclerView(itemsRecycler);
    }

    /**
     * Opens the account and header dialog. Account ids "1", "6" and "-1" get built-in accounts
     * when none is loaded; otherwise the account is read by id whenever accountId is set. Header
     * changes come back through onBillLoaded, and "excel" rows go to importItems.
     */
    private void showBillDialog(boolean appearIsShown) {
        if (account == null && bell.accountId.equals("1")) {
            account = new Account(this);
            account.initAccountOne();
        } else if (account == null && bell.accountId.equals("6")) {
            account = new Account(this);
            account.initAccountSix();
        } else if (account == null && bell.accountId.equals("-1")) {
            account = new Account(this);
            account.initAccountNegOne();
        } else if (bell.accountId != null) {
            account = new Account(this);
            account = account.findById(bell.accountId);
        }

        BellAccountDialog.newInstance(
                        editable,
                        1,
                        bell,
                        appearIsShown,
                        subtotal2,
                        account,
                        new IFDataChange() {
                            @Override
                            public void GetValueObject(List<Object> items) {
                            }

                            @Override
                            public void GetValueObject(Object object, String tag) {
                                switch (tag) {
                                    // Changing materials or currency reloads the material list and
                                    // copies the bill's taxValue into taxRate.
                                    case "matlist":
                                    case "matlistChangeCur":
                                        loadMaterials();
                                        taxRate = bell.extend.taxValue;
                                        break;
                                    case "excel":
                                        importItems((List) object);
                                        break;
                                }
                            }
                        },(d,a)->{
                            onBillLoaded(d,a);
                        })
                .show(getSupportFragmentManager(), "dailog");
    }

    /**
     * Receives DbAsyncTask results, told apart by method. InserMat adds a new material;
     * GetBellItemToBell and GetAllBellItemsToBell add or replace rows; GetAllMatShort installs the
     * search list; GetBell installs a loaded bill; CreateNewBell continues a save once the header
     * has an id.
     */
    @Override
    public void GetComplete(Object object, PV.METHODS method) {
        if (method == PV.METHODS.InserMat) {
            Material material = (Material) object;
            // Non-sale bills price a new material from prop3 instead of unit1Price.
            if (!bell.type.equals("2")) material.unit1Price = material.prop3;
            addScannedItem(material);
        } else if (method == PV.METHODS.GetBellItemToBell) {
            addItem((BellItem) object);
        } else if (method == PV.METHODS.GetAllBellItemsToBell) {
            setItemsAndAdapter((List) object, Boolean.TRUE);
        } else if (method == PV.METHODS.GetAllMatShort) {
            try {
                allItems = (List) object;
                itemAdapter = new ProductSearchAdapter(this, 2131558784, allItems);
                itemNameInput.setAdapter(itemAdapter);
                hasChanges = true;
            } catch (Exception ex) {
                ex.printStackTrace();
                PV.logError(ex.toString());
            }
        } else if (method == PV.METHODS.GetBell) {
            try {
                // A loaded bill sets bellType and the currency, is locked when taxed, loads
                // materials once, applies role rights and loads its rows.
                bell = (Bell) object;
                bellType=bell.type;
                updateTaxVisibility();
                currencyInfo = PV.loadItemById(this, bell.curId);
                if (isBillTaxed()) showEmptyView();
                if (!hasChanges) loadMaterials();
                getPerm();
                loadBellItems(Boolean.TRUE);
                if (bell.addDiscount.equals("a")) discountLabel.setText(getString(2131952719));
            } catch (Exception ex) {
                ex.printStackTrace();
                PV.logError(ex.toString());
            }
        } else if (method == PV.METHODS.GetMaxBell) {
            // A positive id continues the save through saveChanges.
            bell = (Bell) object;
            if (bell.id > 0) {
                saveChanges();
                discountMode = "none";
            }
        } else if (method == PV.METHODS.CreateNewBell) {
            Integer itemId = (Integer) object;
            // The new header's id becomes the bill id, and the bill is marked saved before its
            // rows are written.
            if (itemId != null && itemId > 0) {
                bell.status = "EXE";
                bell.accountCashName = getString(2131951624);
                bell.id = itemId;
                bell.curName = currencyInfo.name;
                if (itemId > 0) saveChanges();
            } else {
                // An invalid id ends the save with a message and a restart through
                // AccountDetailActivity with 6.
                dataReady = false;
                Toasty.normal(BillMain.this, 2131953157, Toast.LENGTH_LONG).show();
                AccountDetailActivity.restartAfterCompanyChange(BillMain.this, 6);
            }
        }
    }

    /**
     * Adds a material as a bill row. One-time hints are shown and recorded in preferences; the
     * unit hint appears only after Bell_deleteItem is set. The unit is the first unit unless the
     * material is flagged for unit 2 or 3 and has that unit's id; unit 3 wins when both flags are
     * set. A repeat or a pending voice quantity may instead raise an existing row. New rows are
     * tagged "NEW".
     */
    public void addBillItem(Material material) {

        if (!PM.getBoolean(PM.names.Bell_threePoint, BillMain.this)) {
            PV.showAlertDialog(getString(R.string.Bill_ShowMessageItemThreeDotsAlert), 865, BillMain.this);

            PM.putBoolean(PM.names.Bell_threePoint, true, BillMain.this);
        }
        if (PM.getBoolean(PM.names.Bell_deleteItem, BillMain.this)) {
            if (!PM.getBoolean(PM.names.Bell_Unit, BillMain.this)) {
                PV.showAlertDialog(getString(R.string.Bill_Unit), 865, BillMain.this);

                PM.putBoolean(PM.names.Bell_Unit, true, BillMain.this);
            }
        }
        BellItem item = new BellItem(BillMain.this);

        if (material.unit1Price == null) material.unit1Price = "0";
        if (material.prop3 == null) material.prop3 = "0";
        if (material.unit1Id == null) material.unit1Id = 1;
        item.unit = String.valueOf(material.unit1Id);
        item.unitFactor = 1;
        if (material.hasFactor2) {
            if (material.unit2Id != null) {
                item.unitFactor = 2;
                item.unit = String.valueOf(material.unit2Id);
            }
        }
        if (material.hasFactor3) {
            if (material.unit3Id != null) {
                item.unitFactor = 3;
                item.unit = String.valueOf(material.unit3Id);
            }
        }

        // Camera scans, and all additions when matRepeat is on, first try to add one to a row with
        // the same unit.
        if (barcodeScanned || PM.getBoolean(PM.names.matRepeat, this)) {
            if (incrementItemQty(material, item.unit)) {
                return;
            } else {
                barcodeScanned = false;
            }
        }

        currentBarcodeId = extractNumber();

        // A pending quantity is added to an existing row of the same material and unit
        if (!currentBarcodeId.equals("0")) {
            for (int i = 0; i < bellItems.size(); i++) {

                // This check compares against the material's first unit, not the unit picked
                // above. A pending "3" on a row holding "2" gives 5, formatted by PV.formatMoney.
                if (((BellItem) bellItems.get(i)).matId.equals(String.valueOf(material.id)) && ((BellItem) bellItems.get(i)).unit.equals(String.valueOf(material.unit1Id))) {

                    ((BellItem) bellItems.get(i)).qty = PV.formatMoney(Double.parseDouble(PV.normalizeNumberString(currentBarcodeId)) + Double.parseDouble(PV.normalizeNumberString(((BellItem) bellItems.get(i)).qty)));
                    calculateTotal();
                    barcodeScanned = false;
                    adapter.notifyItemChanged(i);
                    currentBarcodeId = "0";

                    return;
                }
            }
        }

        copyDiscountFields(material, item);
        // unit1Price holds the price for the picked unit, since applyPriceLevel writes scanned
        // second and third unit prices there.
        double unitPrice = Double.parseDouble(PV.normalizeNumberString(material.unit1Price));
        item.matName = material.name;
        item.matId = String.valueOf(material.id);
        item.curPrice = Double.toString(unitPrice);
        item.price = Double.toString(unitPrice);
        item.qtyText = "0";
        item.qty = currentBarcodeId;
        currentBarcodeId = "0";
        // Without a pending voice quantity the row starts at 1.
        if (item.qty.equals("0")) {
            item.qty = "1";
        }

        // The unit id must exist; requireNonNull throws otherwise and the row is not added.
        UnitRecord unit = PV.findItemById(BillMain.this, item.unit);
        Objects.requireNonNull(unit);
        item.unitName = unit.name;
        item.extra = material;
        item.countAsk = material.countAsk;
        item.countLow = material.countLow;
        item.matNameEng = material.nameEng;

        item.note = "";
        item.discount = "";

        item.sourceTag = "NEW";
        item.currentQty = material.quantity;
        item.currentQtyText = item.currentQty;
        item = applyTaxToItem(item, material);
        bellItems.add(item);
        renumberItems();
        // A zero price skips the recalculation.
        if (unitPrice != 0) {
            calculateTotal();
        }
        adapter.notifyItemInserted(bellItems.size() - 1);
        // Scrolls to the last adapter position so the new row is visible.
        itemsRecycler.smoothScrollToPosition(adapter.getItemCount() - 1);

    }

    /**
     * Queues a row for onStart, which appends it when this screen returns to the front.
     */
    public void addPendingItem(BellItem item) {
        selectedItems.add(item);
    }

    /**
     * Adds an imported material with its own quantity; with matRepeat on, an existing row with the
     * same first unit gets one more instead. Unlike addBillItem, it neither recalculates nor
     * notifies the adapter; mergeItems does both after its loop.
     */
    public void addRepeatItem(Material material) {
        if (PM.getBoolean(PM.names.matRepeat, this))
            if (incrementItemQty(material, String.valueOf(material.unit1Id))) {
                return;
            }
        BellItem item = new BellItem(this);
        if (material.unit1Id == null) material.unit1Id = 1;
        double unitPrice = Double.parseDouble(PV.normalizeNumberString(material.unit1Price));
        item.matName = material.name;
        item.matId = String.valueOf(material.id);
        item.curPrice = Double.toString(unitPrice);
        item.price = Double.toString(unitPrice);
        // Arabic digits in the imported quantity become Latin.
        item.qty = PV.arabicDigitsToLatin(material.quantity);
        item.qtyText = PV.arabicDigitsToLatin(material.quantity);
        item.unit = String.valueOf(material.unit1Id);
        if (material.hasFactor2) {
            if (material.unit2Id != null) item.unit = String.valueOf(material.unit2Id);
        }
        if (material.hasFactor3) {
            if (material.unit3Id != null) item.unit = String.valueOf(material.unit3Id);
        }
        UnitRecord unit = PV.findItemById(this, item.unit);
        Objects.requireNonNull(unit);
        item.unitName = unit.name;
        item.extra = material;
        item.countAsk = material.countAsk;
        item.countLow = material.countLow;
        item.currentQty = material.quantity;
        item.currentQtyText = item.currentQty;
        item.matNameEng = material.nameEng;
        item.note = "";
        item.discount = "";
        item.price = Double.toString(unitPrice);
        item.sourceTag = "NEW";

        item = applyTaxToItem(item, material);
        bellItems.add(item);
        renumberItems();


    }

    /**
     * Camera denied: the scanner stays closed and a warning appears.
     */
    @Override
    public void PermissionDenied(int ID) {
        Toasty.warning(this, R.string.camera_permission_denied, Toast.LENGTH_LONG).show();
    }

    /**
     * Camera granted: the scan input opens.
     */
    @Override
    public void PermissionGranted(int ID) {
        toggleScanInput();
    }

    /**
     * Adds materials picked on the POS screen, each new row on the material's first unit. With
     * matRepeat on, an existing row of that unit gets one more instead. New rows start at quantity
     * 1, or empty when isStartQtyWithOne is off, and totals and the adapter update after each row.
     * A null list adds nothing.
     */
    public void addItems(List items) {
        if (items == null) return;

        for (Material material : (List<Material>) items) {

            if (PM.getBoolean(PM.names.matRepeat, this))

                if (incrementItemQty(material, String.valueOf(material.unit1Id))) {
                    continue;
                }


            BellItem item = new BellItem(this);


            double unitPrice = Double.parseDouble(PV.normalizeNumberString(material.unit1Price));

            item.matName = material.name;
            item.matId = String.valueOf(material.id);
            item.extra = material;
            item.countAsk = material.countAsk;
            item.countLow = material.countLow;
            item.currentQty = material.quantity;
            item.currentQtyText = item.currentQty;
            item.matNameEng = material.nameEng;

            item.curPrice = Double.toString(unitPrice);
            if (PM.getBooleanWithDefaultNoContext(PM.names.isStartQtyWithOne, true)) {
                item.qty = "1";
                item.qtyText = "1";
            } else {
                item.qty = "";
                item.qtyText = "";
            }
            item.unit = String.valueOf(material.unit1Id);
            item.note = "";
            item.discount = "";
            item.price = Double.toString(unitPrice);
            copyDiscountFields(material, item);

            item.curPrice = Double.toString(unitPrice);
            UnitRecord unit = PV.findItemById(this, item.unit);
            Objects.requireNonNull(unit);
            item.unitName = unit.name;

            item = applyTaxToItem(item, material);
            item.sourceTag = "NEW";
            bellItems.add(item);
            renumberItems();

            calculateTotal();

            adapter.notifyItemInserted(bellItems.size() - 1);
        }
    }

    /**
     * Returns the bill's discount or addition as a factor: a fixed value divided by the given total,
     * or a percentage divided by 100; negative for a discount and 0 when there is none.
     */
    public double discountAmount(double total) {
        double discountValue = 0.0;
        try {
            if (bell != null) {
                if (bell.addDiscount.equals("n")) return 0;

                double value = PV.parseDoubleSafe(bell.addDiscountValue);

                // A fixed value of 20 on a total of 200 gives 0.1, and a percentage of 10 gives
                // 0.1; "d" turns either into -0.1. A fixed value on a total of 0 gives an infinite
                // or NaN factor, since double division does not throw.
                if (bell.addDiscountType.equals("v")) discountValue = value / total;
                else if (bell.addDiscountType.equals("p")) discountValue = value / 100;

                if (bell.addDiscount.equals("d")) discountValue = discountValue * -1;
            }
        } catch (Exception ignored) {
        }

        return discountValue;
    }

    /**
     * Applies a factor from discountAmount as total times (1 + factor), so 230 with -0.1 gives
     * 207. With "n" or no bill the total comes back unchanged.
     */
    public double addPercent(double total, double factor) {
        double retVal = total;
        try {
            if (bell != null) {
                if (bell.addDiscount.equals("n")) return total;
                retVal = total + factor * total;
            }
        } catch (Exception ignored) {
        }
        return retVal;
    }

    /**
     * Shows the saving message and schedules a check: after 3.5 seconds when closing, otherwise
     * after PV.millisPerSecond. The check opens a new bill when isReadOnly is set, or closes the
     * screen when closeAfterSave is set. The delay is fixed when scheduled, so a flag set later
     * changes the action but not the wait.
     */
    public void ShowProgress(Context context) {
        try {

            runOnUiThread(() -> showLoadingMessage());
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isReadOnly) {
                        restartActivity();


                    } else {
                        if (closeAfterSave)
                            finish();

                    }
                }
            }, closeAfterSave ? 3500L : PV.millisPerSecond);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Adds one item's figures to subtotal, taxAmount and grandTotal and never resets them, so a
     * full pass must start from zeroed fields. Nothing is added when bill or bill.extend is null.
     */
    public void accumulateTotals(BellItem item) {
        // New rows are normalised first: U+066C separators are stripped, empty text becomes "0"
        // and price is copied from curPrice.
        if (item.sourceTag.equals("NEW")) {

            item.qty = item.qty != null && !item.qty.isEmpty() ? item.qty.replace("\u066c", "") : "0";
            item.price = item.curPrice;
            item.price = item.price != null && !item.price.isEmpty() ? item.price.replace("\u066c", "") : "0";
        }
        item = applyItemTax(item);
        if (item.sourceTag.equals("EDIT")) {
            item.qty = item.qty != null && !item.qty.isEmpty() ? item.qty : "0";
            item.price = item.price != null && !item.price.isEmpty() ? item.price : "0";
        }

        // The line total is qty times price in float precision, computed only when both are
        // numeric.
        if (!(!PV.isDouble(item.qty) || !PV.isDouble(item.price)))
            item.total = (PV.parseFloatSafe(item.qty) * PV.parseFloatSafe(item.price));

        if (bell != null && bell.extend != null) {
            double itemTax = item.tax;
            // Price-included tax splits the line total, so 115 at 15% adds about 100 to subtotal,
            // 15 to taxAmount and 115 to grandTotal. Normal tax adds the tax on top, so 100 at 15%
            // adds 100, 15 and 115. Rows without tax add the total to subtotal and grandTotal.
            if (itemTax != 0 && bell.extend.taxType == TaxType.price_included) {
                subtotal = subtotal + ((float) item.total) / ((float) (1 + (itemTax / 100)));
                taxAmount = taxAmount + (item.total - ((float) item.total) / ((float) (1 + (itemTax / 100))));
                grandTotal = grandTotal + item.total;

            } else if (itemTax != 0 && bell.extend.taxType == TaxType.normal) {
                grandTotal = grandTotal + (item.total * itemTax / 100 + item.total);
                taxAmount = taxAmount + itemTax / 100 * item.total;
                subtotal = subtotal + item.total;

            } else {
                grandTotal = grandTotal + item.total;
                subtotal = subtotal + item.total;

            }
        }

    }

    /**
     * True while the bill is not "EXE" or any row is not "EXE". Printing, notes, gains and the
     * convert prompt all check this first and first ask to save when it is true.
     */
    public boolean hasPendingItems() {

        // a bill that is not executed, or that holds an item that is not, still has pending work
        if (!bell.status.equals("EXE")) {
            return true;
        }
        for (Object object : bellItems) {
            BellItem item = (BellItem) object;

            if (!item.sourceTag.equals("EXE")) {
                return true;
            }
        }

        return false;
    }

    /**
     * Writes the bill as an .xls sheet in the export folder: header cells, a header row at row 5,
     * items from row 6, then paid and total, remaining, and a final header and value row for the
     * discount and the three account balances. The file name joins the bill number, account,
     * today's date and a random number. Write and IO errors are printed.
     */
    public void exportToExcel() {
        try {

            runOnUiThread(() -> showLoading());
            File exportDir = new File(startup.externalRoot + "/export/");

            // mkdir creates only the last folder, so externalRoot must already exist.
            if (!exportDir.exists()) {
                exportDir.mkdir();
            }
            // random number between 600 and 9000 (inclusive)
            int workingBookId = new Random().nextInt(8401) + 600;
            String fName = bell.num1 + "-" + bell.accountName + " " + PV.todayDate() + "_" + workingBookId;

            File outputFile = new File(startup.externalRoot + "/export/" + PV.sanitizeFileName(fName) + ".xls");

            new jxl.write.WritableCellFormat().setBorder(jxl.format.Border.ALL, jxl.format.BorderLineStyle.THIN);

            WorkbookSettings workbookSettings = new WorkbookSettings();
            workbookSettings.setLocale(new Locale("ar", "SY"));
            WritableWorkbook workbook = Workbook.createWorkbook(outputFile,
                    workbookSettings);


            // Create a sheet
            WritableSheet sheet = workbook.createSheet("sheet1", 0);

            if (bell.reserved.isEmpty())
                bell.reserved = PV.getTypeLabel(bell.type, this).replace(LocalizedStrings.getString2(R.string.in, this), "فاتورة");
            // Column 0 holds labels and column 1 values; the cash state goes into column 2 of row
            // 3.
            sheet.addCell(PV.createStyledCell(0, 0, bell.reserved));

            sheet.addCell(PV.createLabelCell(1, 0, bell.num1));

            sheet.addCell(PV.createStyledCell(0, 1, getString(R.string.date)));

            sheet.addCell(PV.createLabelCell(1, 1, bell.date));

            sheet.addCell(PV.createStyledCell(0, 2, getString(R.string.customers)));

            sheet.addCell(PV.createLabelCell(1, 2, bell.accountName));


            sheet.addCell(PV.createStyledCell(0, 3, LocalizedStrings.getString2(R.string.status, this)));

            sheet.addCell(PV.createLabelCell(1, 3, bell.accountName));

            sheet.addCell(PV.createLabelCell(2, 3, bell.isCash.equals("y") ? getString(R.string.Undercalculation) : getString(R.string.calculated)));

            // Add header row
            String[] headers = {
                    LocalizedStrings.getString2(2131953248, this),
                    LocalizedStrings.getString2(2131952952, this),
                    LocalizedStrings.getString2(2131953186, this),
                    LocalizedStrings.getString2(2131952950, this),
                    LocalizedStrings.getString2(2131953166, this),
                    LocalizedStrings.getString2(2131952364, this),
                    LocalizedStrings.getString2(2131953431, this)
            };
            // Headers go to row 5, leaving row 4 empty.
            PV.addRowCells(sheet, headers, 5);


            // Add items
            int row = 6;
            for (int i = 0; i < bellItems.size(); i++) {


                // Serial number (column 0)
                sheet.addCell(PV.createLabelCell(0, row, String.valueOf(i + 1)));

                // Item name (column 1)
                sheet.addCell(PV.createLabelCell(1, row, ((BellItem) bellItems.get(i)).matName));

                // Quantity (column 2)
                sheet.addCell(PV.createLabelCell(2, row, PV.formatMoneyParsed(((BellItem) bellItems.get(i)).qty)));

                // Unit (column 3)
                sheet.addCell(PV.createLabelCell(3, row, ((BellItem) bellItems.get(i)).unitName));

                // Price (column 4)
                sheet.addCell(PV.createLabelCell(4, row, PV.formatMoneyParsed(((BellItem) bellItems.get(i)).curPrice)));

                // Total (column 5)
                sheet.addCell(PV.createLabelCell(5, row, PV.formatGroupedDecimal(PV.parseDoubleSafe(PV.normalizeNumberString(((BellItem) bellItems.get(i)).qty)) * PV.parseDoubleSafe(PV.normalizeNumberString(((BellItem) bellItems.get(i)).curPrice)), 2)));

                // Description (column 6)
                sheet.addCell(PV.createLabelCell(6, row, ((BellItem) bellItems.get(i)).note));
                PV.parseDoubleSafe(PV.normalizeNumberString(((BellItem) bellItems.get(i)).qty));

                row++;
            }
            // Leaves one empty row after the items.
            row++;

            // Same discount rule as the PDF reports. Remaining is subtotal2 plus the discount
            // minus the cash, so 200, -20 and 50 give 130.
            String discount = bell.addDiscountValue.isEmpty() ? "0" : bell.addDiscountValue;

            double magnValue = 0;
            if (bell.addDiscountType.equals("v")) {
                magnValue = PV.parseDoubleSafe(PV.normalizeNumberString(discount));
            } else if (bell.addDiscountType.equals("p")) {
                double percentage = PV.parseDoubleSafe(PV.normalizeNumberString(discount)) / 100;
                magnValue = percentage * subtotal2;
            }
            String sMagn = "";
            if (bell.addDiscount.equals("d")) {
                magnValue = magnValue * -1;
                sMagn = PV.formatDecimal(magnValue, PV.decimalPlaces);
            } else if (bell.addDiscount.equals("a")) {
                sMagn = PV.formatDecimal(magnValue, PV.decimalPlaces);
            } else if (bell.addDiscount.equals("n")) {
                sMagn = "0";
                magnValue = 0;
            }

            double total = magnValue + subtotal2;
            double remaing = total - PV.parseDoubleSafe(bell.cashValue == null ? "0" : bell.cashValue);

            sheet.addCell(PV.createStyledCell(0, row, getString(R.string.all_any_in_dialog)));

            sheet.addCell(PV.createLabelCell(1, row, PV.formatGroupedString(bell.cashValue == null ? "0" : bell.cashValue, PV.decimalPlaces)));
            sheet.addCell(PV.createLabelCell(2, row, getString(R.string.total)));
            sheet.addCell(PV.createLabelCell(3, row, PV.formatGroupedDecimal(subtotal2, PV.decimalPlaces)));
            row++;

            sheet.addCell(PV.createStyledCell(0, row, getString(R.string.remaing)));
            sheet.addCell(PV.createLabelCell(1, row, PV.formatGroupedDecimal(remaing, PV.decimalPlaces)));
            row++;
            row++;

            AccountBalance acb = new AccountBalance(this);
            String stamp = PV.concatStripped(bell.date, bell.time);

            String balanceBefore = acb.queryFormattedSum(bell.accountId, bell.curId, String.format(" Where stamp < '%s'", stamp));
            String balanceAfter = acb.queryFormattedSum(bell.accountId, bell.curId, String.format(" Where stamp <= '%s'", stamp));
            String balanceTotal = acb.queryFormattedSum(bell.accountId, bell.curId, "");
            // The first column's title follows the discount's sign.
            String sTYPE = getString(R.string.Type);
            if (PV.isDouble(sMagn)) {
                if (PV.parseDoubleSafe(PV.normalizeNumberString(sMagn)) < 0)
                    sTYPE = LocalizedStrings.getString2(R.string.discount, this);
                else if (PV.parseDoubleSafe(PV.normalizeNumberString(sMagn)) > 0)
                    sTYPE = LocalizedStrings.getString2(R.string.addition, this);
            }
            String[] headersx = {
                    sTYPE, getString(R.string.total_currency),
                    getString(R.string.befor_this_currency),
                    getString(R.string.with_this_currency)
            };


            PV.addRowCells(sheet, headersx, row);

            row++;

            sheet.addCell(PV.createLabelCell(0, row, PV.formatMoneyParsed(sMagn)));
            sheet.addCell(PV.createLabelCell(1, row, balanceBefore));
            sheet.addCell(PV.createLabelCell(2, row, balanceAfter));
            sheet.addCell(PV.createLabelCell(3, row, balanceTotal));
            PV.autoFitColumnWidths(sheet);

            // Recorded before the workbook is written, so callers can pass the path on.
            excelFilePath = outputFile.getPath();
            excelFileName = fName;

            workbook.write();
            workbook.close();
            runOnUiThread(() -> hideLoading());
        } catch (WriteException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Redraws the header line: tax title, subtotal2 in brackets, bill label, cash state (blank in
     * offer mode) and account name. For taxed bills it also shows the tax rate with its amount and
     * the relevant total; bills with tax type none hide that row. The type background is set last.
     */
    public void updateTotalsView() {
        if (bell != null) {
            String accName = bell.accountName;
            if (accName == null) accName = getString(R.string.inv);
            if (bell.reserved.isEmpty())
                bell.reserved = PV.getTypeLabel(bell.type, this).replace(LocalizedStrings.getString2(R.string.in, this), "فاتورة");

            String cashStatus = getString(bell.isCash.equals("y") ? R.string.Undercalculation : R.string.calculated);
            String left_value = "";
            if (editable) cashStatus = "";

            String tax_title = getString(R.string.Tax);
            String left_value2 = getString(R.string.Tax_additional);
            BellTaxInfo tax = bell.extend;
            if (tax == null) {
                left_value = left_value2;
            } else {
                if (tax.taxType == TaxType.normal) {
                    tax_title = getString(R.string.sum_of_additional_taxes);
                    left_value = getString(R.string.with_additional_taxes);
                    paidText.setVisibility(View.GONE);
                } else if (tax.taxType == TaxType.price_included) {
                    left_value = getString(R.string.with_including_taxes);
                } else {
                    tax_title = getString(R.string.Tax);
                }
            }


            String txt = String.format("%1$s [ %2$s ] %3$s %4$s - %5$s", tax_title, PV.formatAmount(subtotal2), PV.nullToEmpty(bell.reserved), cashStatus, accName);

            headerTitle.setText(txt);
            // Tax rows are shown or hidden only when bill.extend is set. With no tax object, their
            // visibility is left as it was.
            if (bell.extend != null) {
                if (bell.extend.taxType != TaxType.none) {
                    itemsLayout.setVisibility(View.VISIBLE);


                    String taxRatioText = getString(R.string.Tax_ratio) + " [ " + bell.extend.taxValue + "% ] " + PV.formatGroupedDecimal(bell.extend.saleTaxValue, 2) + " "
                            + PV.nullToEmpty(currencyInfo.symbol);
                    // Price-included bills show the inclusive total, other taxed bills the total
                    // before tax.
                    String formattedTotal = bell.extend.taxType == TaxType.price_included ? PV.formatGroupedDecimal(bell.extend.totalWithTax, 2) : PV.formatGroupedDecimal(bell.extend.totalWithoutTax, 2);
                    String totalLine = String.format("%1$s [%2$s]", left_value, formattedTotal);


                    balanceLabel.setText(taxRatioText);
                    paidText.setText(totalLine);

                } else {
                    itemsLayout.setVisibility(View.GONE);

                }
            }

            setTypeBackground(bell.type);
        }
    }

    /**
     * Runs the action stored for after a save. Close finishes the screen. WiFi and Bluetooth each
     * set their flag and go through confirmPrintThenSave, and Share takes the same path without a
     * flag. NewBill opens a fresh bill.
     */
    public void handleAfterSave(AfterSaveAction action) {
        switch (action) {
            case Close:
                finish();
                break;

            case PrintWif:
                TempStore.put("1", "directWifi");
                confirmPrintThenSave();

                break;
            case PrintBluetooth:
                TempStore.put("1", "directBluetooth");
                confirmPrintThenSave();
                break;
            case Share:

                confirmPrintThenSave();

                break;

            case NewBill:
                restartActivity();
                break;
            default:
                break;
        }
    }

    /**
     * Recomputes all totals. The first pass sets subtotal2 to the sum of curPrice times qty and
     * counts quantity, so rows 2 x 50 and 1 x 30 give 130 and 3. For normal or price-included tax
     * a second pass rebuilds the tax sums through accumulateTotals. Then the bill's tax totals,
     * the totals view and the header are updated; errors are logged and the header still redraws.
     * Returns subtotal2 as text.
     */
    public String calculateTotal() {
        subtotal2 = 0;
        try {
            double totalQty = 0;
            for (BellItem item : (List<BellItem>) bellItems) {
                double qty = PV.parseDoubleSafe(item.qty);
                double lineTotal = PV.parseDoubleSafe(item.curPrice) * qty;
                totalQty += PV.parseDoubleSafe(item.qty);
                subtotal2 += lineTotal;
            }
            if (currencyInfo == null) {
                // The currency is loaded here when missing, since its symbol is read below.
                currencyInfo = PV.loadItemById(this, bell.curId);
            }


            PV.formatAmount(subtotal2);

            String currencySymbol = currencyInfo.symbol;

            resetTotals();
            if (this.bell.extend != null) {
                if (this.bell.extend.taxType == TaxType.normal) {

                    for (BellItem item : (List<BellItem>) bellItems) {
                        accumulateTotals(item);
                    }

                } else if (this.bell.extend.taxType == TaxType.price_included) {
                    for (BellItem item : (List<BellItem>) bellItems) {
                        accumulateTotals(item);
                    }
                }
            }

            updateTaxTotals(subtotal2, totalQty);
            updateTotals();


        } catch (Exception ex) {

            PV.logError(ex.toString());
        }

        updateTotalsView();
        return String.valueOf(subtotal2);
    }

    /**
     * Builds a receipt-sized PDF at cacheFolder/Report2.pdf: company header with optional logo and
     * VAT number, date and time, the item table, discount or tax lines, totals with a QR code for
     * taxed bills, the note and footer texts. The page height is estimated from the content,
     * because the page is a single tall strip. Document and file errors are printed.
     */
    public  void createPdfReport() {

        try {
            hasTax = hasTaxInfo();

            // The header font comes from the assets fonts folder named in printer_font_new, with
            // Identity-H encoding so Unicode text can be drawn.
            PdfReportGenerator.headerFont = FontFactory.getFont("assets/fonts/" + PM.getStringWithDefault(PM.names.printer_font_new, this, FontName.STANDER.get()), BaseFont.IDENTITY_H);

            int fontSize = PdfStyles.getFontSizeSetting(this);
            PdfReportGenerator.headerFont.setSize(fontSize);


            Integer defaultImageSIZE = 120;  // Set default image size

            Integer ImageSIZE = PM.getIntWithDefault(PM.names.LogoImageSize, defaultImageSIZE, this);

            Image logoImage = createLogoImage(ImageSIZE);

            boolean showLogoImage = PM.getBooleanWithDefault(PM.names.ShowLogoImage, this, Boolean.TRUE);


            int paddingTop = fontSize * 2;

            PdfPTable dateTimeTable = new PdfPTable(2);
            dateTimeTable.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
            PM.names name = PM.names.width_page;
            // Page width in points from width_page, default 375; a stored "0" falls back to 375
            // for the tables.
            int desired48mm = Integer.parseInt(PM.getStringWithDefault(name, this, "375"));
            if (desired48mm == 0) {
                String size = PM.getStringWithDefault(name, this, "375");
                desired48mm = 375;
            }

            float pageWidth = desired48mm;

            dateTimeTable.setTotalWidth(new float[]{
                    Math.round(desired48mm * 0.5),
                    Math.round(desired48mm * 0.5)
            });


            dateTimeTable.setLockedWidth(true);
            dateTimeTable.addCell(PdfReportGenerator.createBoldBorderCell(getString(R.string.bill_date) + " " + bell.date, PdfPCell.ALIGN_LEFT, false));
            dateTimeTable.addCell(PdfReportGenerator.createBoldBorderCell(getString(R.string.bill_time) + " " + PV.currentTime(), PdfPCell.ALIGN_RIGHT, false));


            PdfPTable itemsTable = new PdfPTable(4);
            itemsTable.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);

            // 58 mm printers widen the total column and narrow the name column; on width 375 the
            // 58 mm widths are 75, 56, 150 and 94.
            boolean is58mm = PM.getStringWithDefault(PM.names.printer_width, this, "58").equals("58");

            itemsTable.setTotalWidth(new float[]{
                    Math.round(desired48mm * (is58mm ? 0.20 : 0.18)),
                    Math.round(desired48mm * 0.15),
                    Math.round(desired48mm * (is58mm ? 0.40 : 0.45)),
                    Math.round(desired48mm * (is58mm ? 0.25 : 0.22))
            });
            itemsTable.setLockedWidth(true);
            itemsTable.addCell(PdfReportGenerator.createBoldCell(getString(R.string.comn_total), PdfPCell.ALIGN_CENTER));
            itemsTable.addCell(PdfReportGenerator.createBoldCell(getString(R.string.menu_prices), PdfPCell.ALIGN_CENTER));
            itemsTable.addCell(PdfReportGenerator.createBoldCell(getString(R.string.quantity), PdfPCell.ALIGN_CENTER));
            itemsTable.addCell(PdfReportGenerator.createBoldCell(getString(R.string.items), PdfPCell.ALIGN_CENTER));

            double qtyCount = 0;
            for (Iterator<BellItem> it = bellItems.iterator(); it.hasNext(); ) {
                BellItem item = it.next();
                // Rows with an empty quantity or price are left out of the table and out of the
                // quantity count.
                if (!item.qty.isEmpty() && !item.price.isEmpty()) {
                    double quantity = Double.parseDouble(PV.normalizeNumberString(item.qty));
                    double totalPrice = quantity * Double.parseDouble(PV.normalizeNumberString(item.price));
                    itemsTable.addCell(PdfReportGenerator.createBoldCell(String.valueOf(totalPrice), PdfPCell.ALIGN_CENTER));
                    itemsTable.addCell(PdfReportGenerator.createBoldCell(String.valueOf(item.price), PdfPCell.ALIGN_CENTER));
                    itemsTable.addCell(PdfReportGenerator.createBoldCell(String.valueOf(item.qty), PdfPCell.ALIGN_CENTER));
                    itemsTable.addCell(PdfReportGenerator.createBoldCell(item.matName, PdfPCell.ALIGN_CENTER));
                    qtyCount += Double.parseDouble(PV.normalizeNumberString(item.qty));
                }
            }
            // Compute total height of itemsTable
            float itemsTableHeight = 0;
            List<PdfPRow> rows = itemsTable.getRows();
            for (PdfPRow row : rows) {
                itemsTableHeight += row.getMaxHeights();
            }
            // Fixed allowance for the header and totals, fontSize * 30 + 100, which is 400 at font
            // size 10.
            int calculatedH = fontSize * 30 + 100;

            // Count how many footer lines will be printed
            int footerLines = 0;
            if (companyInfo.subName != null && !companyInfo.subName.isEmpty()) footerLines++;
            if (companyInfo.footer != null && !companyInfo.footer.isEmpty()) footerLines++;
            if (companyInfo.prop2 != null && !companyInfo.prop2.isEmpty()) footerLines++;
            if (companyInfo.logo != null && !companyInfo.logo.isEmpty()) footerLines++;
            if (companyInfo.subInfo != null && !companyInfo.subInfo.isEmpty()) footerLines++;

            // Add header and footer height
            float totalPageHeight = itemsTableHeight + (calculatedH + footerLines * paddingTop);


            // Extra height for tax lines, then the logo, the account VAT number, a paid amount and
            // the balance lines. With font size 10, item rows 100 high and two footer lines, the
            // base before these is 100 + 400 + 40 = 540.
            if (hasTax) {
                totalPageHeight += fontSize * 10;

            }
            if (logoImage != null && showLogoImage) {
                totalPageHeight += paddingTop + ImageSIZE;
            }

            if (account == null) {
                account = new Account(this).findById(bell.accountId);
            }

            if (account != null && account.accountVat != null && !account.accountVat.isEmpty()) {
                totalPageHeight += 200;
            }

            if (bell.cashValue == null) {
                bell.cashValue = "0";
            }
            if (!bell.cashValue.equals("0")) {
                totalPageHeight += paddingTop;
            }

            if (PM.getBoolean(PM.names.showAccountDetailBluetooth, this)){
                totalPageHeight+=fontSize*6;
            }


            final Rectangle pageSize = new Rectangle(
                    Integer.parseInt(PM.getStringWithDefault(PM.names.width_page, this, "375")), totalPageHeight);
            pageSize.setBackgroundColor(BaseColor.WHITE);
            Document document = new Document(pageSize, 0, 0, 0, 0);

            // Each run overwrites the same cache file.
            PdfWriter.getInstance(document, new FileOutputStream(new File(startup.cacheFolder + "/Report2.pdf")));
            document.open();
            document.addCreationDate();
            document.addAuthor("Easy Accounting");
            document.addCreator("Easy Accounting");


            PdfPTable topRecipihnet = new PdfPTable(1);
            topRecipihnet.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);

            topRecipihnet.setTotalWidth(new float[]{Math.round(pageWidth)});


            topRecipihnet.setLockedWidth(true);

            // Two blank rows give the receipt a top margin.
            topRecipihnet.addCell(PdfReportGenerator.createBoldBorderCell(" ", PdfPCell.ALIGN_CENTER, false));
            topRecipihnet.addCell(PdfReportGenerator.createBoldBorderCell(" ", PdfPCell.ALIGN_CENTER, false));

            if (logoImage != null && showLogoImage) {
                topRecipihnet.addCell(PdfReportGenerator.createImageCell(logoImage, PdfPCell.ALIGN_CENTER, false));
            }

            topRecipihnet.addCell(PdfReportGenerator.createBoldBorderCell(companyInfo.companyName, PdfPCell.ALIGN_CENTER, false));
            // The company VAT number prints only on taxed bills.
            if (!companyInfo.taxNumber.isEmpty() && hasTax) {
                topRecipihnet.addCell(PdfReportGenerator.createBoldBorderCell(getString(R.string.vat_num), PdfPCell.ALIGN_CENTER, true));
                topRecipihnet.addCell(PdfReportGenerator.createBoldBorderCell(companyInfo.taxNumber, PdfPCell.ALIGN_CENTER, true));
            }

            topRecipihnet.addCell(PdfReportGenerator.createBoldBorderCell(" ", PdfPCell.ALIGN_CENTER, false));


            if (companyInfo.subName != null && !companyInfo.subName.isEmpty()) {
                topRecipihnet.addCell(PdfReportGenerator.createBoldBorderCell(companyInfo.subName, PdfPCell.ALIGN_CENTER, false));
            }
            if (companyInfo.logo != null && !companyInfo.logo.isEmpty()) {
                topRecipihnet.addCell(PdfReportGenerator.createBoldBorderCell(companyInfo.logo, PdfPCell.ALIGN_CENTER, false));
            }
            if (companyInfo.subInfo != null && !companyInfo.subInfo.isEmpty()) {
                topRecipihnet.addCell(PdfReportGenerator.createBoldBorderCell(companyInfo.subInfo, PdfPCell.ALIGN_CENTER, false));
            }


            if (bell.reserved.isEmpty()) {
                bell.reserved = PV.getTypeLabel(bell.type, this).replace(LocalizedStrings.getString2(Integer.valueOf(R.string.Bill), this), "فاتورة");
            }

            topRecipihnet.addCell(PdfReportGenerator.createBoldBorderCell(bell.reserved.replace(LocalizedStrings.getString2(Integer.valueOf(R.string.Bill), this), "") + " "
                    + 
                    (bell.isCash.equals("y") ? getString(R.string.cash) : getString(R.string.transfareable)) + "(" + bell.num1 + ")", PdfPCell.ALIGN_CENTER, false));



            topRecipihnet.addCell(PdfReportGenerator.createBoldBorderCell(getString(R.string.client) + bell.accountName, PdfPCell.ALIGN_CENTER, false));

            if (account != null && account.accountVat != null && !account.accountVat.isEmpty()) {

                topRecipihnet.addCell(PdfReportGenerator.createBoldBorderCell(
                        getString(R.string.r_code) + " ", PdfPCell.ALIGN_CENTER, false));
                topRecipihnet.addCell(PdfReportGenerator.createBoldBorderCell(account.accountVat, PdfPCell.ALIGN_CENTER, false));

            }
            document.add(topRecipihnet);


            document.add(dateTimeTable);

            document.add(itemsTable);

            // Same discount rule as the other outputs.
            String addedV = "0";
            if (!bell.addDiscountValue.isEmpty())
                addedV = bell.addDiscountValue;

            double extraValues = 0;

            if (bell.addDiscountType.equals("v")) {
                extraValues = Double.parseDouble(PV.normalizeNumberString(addedV));
            } else if (bell.addDiscountType.equals("p")) {
                double percentage = Double.parseDouble(PV.normalizeNumberString(addedV)) / 100;
                extraValues = percentage * subtotal2;
            }

            String disc = "";
            if (bell.addDiscount.equals("d")) {
                extraValues = extraValues * -1;
                disc = PV.formatDecimal(extraValues, PV.decimalPlaces);
            } else if (bell.addDiscount.equals("a")) {

                disc = PV.formatDecimal(extraValues, PV.decimalPlaces);
            } else if (bell.addDiscount.equals("n")) {
                extraValues = 0;
                disc = "0";
            }
            double totalWithExtras = subtotal2 + extraValues;
            StringBuilder discountText = new StringBuilder();
            // Untaxed receipts print a gain or discount line. Taxed ones print a line with the tax
            // label, the TaxValue percentage (default 15) and the discount amount when that amount
            // is not negative, and a discount line otherwise.
            if (!hasTax) {
                discountText.append(LocalizedStrings.getString2(
                        Double.parseDouble(PV.normalizeNumberString(disc)) > 0 ? Integer.valueOf(R.string.gain) : Integer.valueOf(R.string.discount), this
                )).append(" ").append(disc).append("\n");
            } else {
                Integer taxPercent = PM.getIntWithDefault(PM.names.TaxValue, 15, this);
                if (Double.parseDouble(PV.normalizeNumberString(disc)) >= 0) {
                    discountText.append(LocalizedStrings.getString2(Integer.valueOf(R.string.tax), this))
                            .append(" ").append(taxPercent.toString()).append(" %").append("  ").append(disc)
                            .append("\n");
                } else {
                    discountText.append(LocalizedStrings.getString2(Integer.valueOf(R.string.discount), this)).append(" ")
                            .append(disc).append("\n");
                }
            }


            // Create a 1-column table for the total bel
            PdfPTable totalTable = new PdfPTable(1);
            totalTable.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
            totalTable.setTotalWidth(new float[]{Math.round(pageWidth)});


            totalTable.setLockedWidth(true);
            String chashValue = bell.cashValue == null ? "0" : bell.cashValue;
            double chashValue2 = PV.parseDoubleSafe(chashValue);
            // Untaxed: the total with the amount in words, the subtotal and discount lines above
            // the table, the paid amount when it is not "0", and the quantity sum and balances
            // when showAccountDetailBluetooth is on.
            if (hasTax == false) {


                String totText =
                        (LocalizedStrings.getString2(R.string.total, this) + " " + PV.formatDecimal(totalWithExtras, PV.decimalPlaces));
                totalTable.addCell(PdfReportGenerator.createBoldBorderCell(totText + "\n\n" + NumberToArabicWords.toArabicWords(Double.valueOf(PV.arabicDigitsToLatin(PV.formatDecimal(totalWithExtras, PV.decimalPlaces)))) + " " + currencyInfo.name, PdfPCell.ALIGN_CENTER, true));

                String subTotText =
                        (LocalizedStrings.getString2(R.string.subtotal, this) + " " + PV.formatDecimal(subtotal2, PV.decimalPlaces));
                document.add(PdfReportGenerator.createPaddedTitleTable(subTotText, paddingTop, Paragraph.ALIGN_LEFT));

                document.add(PdfReportGenerator.createPaddedTitleTable(discountText.toString(), paddingTop, Paragraph.ALIGN_LEFT));


                if (bell.cashValue == null) {
                    bell.cashValue = "0";
                }
                if (!bell.cashValue.equals("0")) {
                    totalTable.addCell(PdfReportGenerator.createBoldBorderCell(LocalizedStrings.getString2(Integer.valueOf(R.string.bell_cash), this) + " " + PV.formatDecimalString(bell.cashValue, PV.decimalPlaces), PdfPCell.ALIGN_LEFT, false));
                }

                if (PM.getBooleanWithDefault(PM.names.showAccountDetailBluetooth, this, Boolean.FALSE)) {
                    AccountBalance balance = new AccountBalance(this);
                    String stamp = PV.concatStripped(bell.date, bell.time);


                    String balanceBefore = balance.queryFormattedSum(
                            bell.accountId, bell.curId,
                            String.format(" Where stamp < '%s'", stamp)
                    );

                    String balanceAfter = balance.queryFormattedSum(
                            bell.accountId, bell.curId,
                            String.format(" Where stamp <= '%s'", stamp)
                    );

                    String balanceTotal = balance.queryFormattedSum(
                            bell.accountId, bell.curId,
                            ""
                    );

                    totalTable.addCell(PdfReportGenerator.createBoldBorderCell(LocalizedStrings.getString2(Integer.valueOf(R.string.quantity_sum), this) + " " + PV.formatDecimal(qtyCount, PV.decimalPlaces), PdfPCell.ALIGN_LEFT, false));
                    totalTable.addCell(PdfReportGenerator.createBoldBorderCell(getString(R.string.prevBalance) + " " + balanceBefore, PdfPCell.ALIGN_LEFT, false));
                    totalTable.addCell(PdfReportGenerator.createBoldBorderCell(getString(R.string.balanceAfter) + " " + balanceAfter, PdfPCell.ALIGN_LEFT, false));
                    totalTable.addCell(PdfReportGenerator.createBoldBorderCell(getString(R.string.totalBalance) + " " + balanceTotal, PdfPCell.ALIGN_LEFT, false));

                }
            } else {
                double finalTotal;
                // Taxed: the three tax totals in the order set by the tax type, then the discount,
                // the cash and the final total when either exists, then a 275-point QR code.
                if (bell.extend.taxType == TaxType.price_included) {

                    totalTable.addCell(PdfReportGenerator.createBoldBorderCell(
                            getString(R.string.total_included) + " " + PV.formatDecimal(bell.extend.totalWithTax, PV.decimalPlaces), PdfPCell.ALIGN_CENTER, false));
                    finalTotal = bell.extend.totalWithTax;

                    String taxText = LocalizedStrings.getString2(Integer.valueOf(R.string.tax), this) + " (" + bell.extend.taxValue + " %)  " + PV.formatDecimal(bell.extend.saleTaxValue, PV.decimalPlaces);
                    totalTable.addCell(PdfReportGenerator.createBoldBorderCell(taxText, PdfPCell.ALIGN_CENTER, false));


                    totalTable.addCell(PdfReportGenerator.createBoldBorderCell(getString(R.string.after_taxt) + " " + PV.formatDecimal(bell.extend.totalWithoutTax, PV.decimalPlaces), PdfPCell.ALIGN_CENTER, false));


                } else {
                    String withoutTax = getString(R.string.after_taxt) + " " + PV.formatDecimal(bell.extend.totalWithoutTax, PV.decimalPlaces);
                    totalTable.addCell(PdfReportGenerator.createBoldBorderCell(withoutTax, PdfPCell.ALIGN_CENTER, false));

                    finalTotal = bell.extend.totalWithoutTax;

                    String taxText = LocalizedStrings.getString2(Integer.valueOf(R.string.tax), this) + " " + PV.formatDecimal(bell.extend.saleTaxValue, PV.decimalPlaces);
                    totalTable.addCell(PdfReportGenerator.createBoldBorderCell(taxText, PdfPCell.ALIGN_CENTER, false));


                    String totalIncluded = getString(R.string.total_included) + " " + PV.formatDecimal(bell.extend.totalWithTax, PV.decimalPlaces);
                    totalTable.addCell(PdfReportGenerator.createBoldBorderCell(totalIncluded, PdfPCell.ALIGN_CENTER, false));

                }
                if (extraValues != 0) {
                    finalTotal = finalTotal + extraValues;
                    String totalIncluded = LocalizedStrings.getString2(extraValues > 0 ? Integer.valueOf(R.string.gain) : Integer.valueOf(R.string.discount), this) + " " + PV.formatDecimal(extraValues, PV.decimalPlaces);

                    totalTable.addCell(PdfReportGenerator.createBoldBorderCell(totalIncluded, PdfPCell.ALIGN_CENTER, false));
                }
                if (chashValue2 != 0) {

                    finalTotal = finalTotal - chashValue2;
                    totalTable.addCell(PdfReportGenerator.createBoldBorderCell(getString(R.string.bell_cash) + " " + PV.formatDecimal(chashValue2, PV.decimalPlaces), PdfPCell.ALIGN_CENTER, false));
                }

                if (hasTax) {
                    if (!(chashValue2 == 0 && extraValues == 0))
                        totalTable.addCell(PdfReportGenerator.createBoldBorderCell(getString(R.string.final_total) + " " + PV.formatDecimal(finalTotal, PV.decimalPlaces), PdfPCell.ALIGN_CENTER, false));
                }

                // The QR text reads its totals from bell.extend.
                String qrPayload = buildQrPayload(
                        bell.extend.saleTaxValue,
                        companyInfo,
                        bell,
                        bell.extend.totalWithoutTax
                );

                totalTable.addCell(PdfReportGenerator.createImageCell(createQrImage(qrPayload, 275), PdfPCell.ALIGN_CENTER, false));

            }
            document.add(totalTable);

            if (!bell.note.isEmpty()) {
                PdfPTable notetable = new PdfPTable(1);
                notetable.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                notetable.setTotalWidth(new float[]{
                        Math.round(desired48mm * 0.9)
                });
                notetable.setLockedWidth(true);
                notetable.addCell(PdfReportGenerator.createBoldBorderCell(bell.note, PdfPCell.ALIGN_CENTER, false));
                document.add(notetable);
            }

            if (!companyInfo.prop2.isEmpty()) {
                PdfPTable deconsettable = new PdfPTable(1);
                deconsettable.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                deconsettable.setTotalWidth(new float[]{
                        Math.round(desired48mm * 0.9)
                });
                deconsettable.setLockedWidth(true);
                deconsettable.addCell(PdfReportGenerator.createBoldBorderCell(companyInfo.prop2, PdfPCell.ALIGN_CENTER, false));
                document.add(deconsettable);
            }

            if (!companyInfo.footer.isEmpty()) {
                PdfPTable deconsettable = new PdfPTable(1);
                deconsettable.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                deconsettable.setTotalWidth(new float[]{
                        Math.round(desired48mm * 0.9)
                });
                deconsettable.setLockedWidth(true);
                deconsettable.addCell(PdfReportGenerator.createBoldBorderCell(companyInfo.footer, PdfPCell.ALIGN_CENTER, false));
                document.add(deconsettable);
            }
            // Marks the receipt PDF as coming from a bill for the screen that shows it.
            TempStore.put("bell", "pdf_src");
            document.close();

        } catch (DocumentException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Enter from an external scanner ends a code. Text in barcodeInput longer than five characters
     * is looked up and cleared, and the key still goes on to normal handling.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        Integer keyCode = event.getKeyCode();

        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            String code = barcodeInput.getText().toString();
            if (code.length() > 5) {
                searchMaterial(code);
                barcodeInput.setText("");
            }
        }

        return super.dispatchKeyEvent(event);
    }

    /**
     * Prints the receipt through ReceiptBuilder; stops with a toast while the currency is not
     * loaded.
     */
    public void printInvoice() {
        if (currencyInfo == null) {
            Toasty.normal(this, "يرجى اعادة فتح الفاتورة ", Toast.LENGTH_SHORT).show();
            return;
        }
        PrintDataBuilder builder = buildPrintData();

        ReceiptBuilder printer = new ReceiptBuilder(this, builder, companyInfo, printLanguage);
        printer.print();
        TempStore.put("bell", "pdf_src");
    }

    /**
     * Sets the row's net price and tax factor from item.tax. Price-included: price 115 at 15 gives
     * priceWithoutTax 100 and taxOper 0. Normal: priceWithoutTax is the price and taxOper 0.15.
     * Without tax, tax is set to zero. A bill without tax data returns the row unchanged.
     */
    public BellItem applyItemTax(BellItem item) {
        if (bell.extend == null) return item;

        if (item.tax != 0 && bell.extend.taxType == TaxType.price_included) {
            float priceAfterTax = (float) PV.parseDoubleSafe(item.price); // treat `price` as final price including tax

            item.priceWithoutTax = (priceAfterTax / (float) (1 + (item.tax / 100.0))); // القيمة بدون الضريبة
            item.taxOper = 0;
        } else if (item.tax != 0 && bell.extend.taxType == TaxType.normal) {
            item.priceWithoutTax = ((PV.parseDoubleSafe(item.price)));
            item.taxOper = ((item.tax / 100));
        } else {
            item.priceWithoutTax = ((PV.parseDoubleSafe(item.price)));
            item.tax = 0;
        }
        return item;
    }

    /**
     * Takes a new row's tax rate from the material's prop2. When the bill has a pendingId other
     * than -1 and a tax type other than none, that value sets the rate used for the net price,
     * while item.tax still records prop2. Price 115 at 15 on a price-included bill gives
     * priceWithoutTax 100. A non-numeric prop2 leaves the row untouched.
     */
    public BellItem applyTaxToItem(BellItem item, Material p) {
        if (bell.extend == null) {
            return item;
        }
        if (PV.isDouble(p.prop2)) {
            double effectiveTaxRate = PV.parseDoubleSafe(p.prop2);
            Bell curBellInfo = bell;
            if (curBellInfo != null) {
                BellTaxInfo extend = curBellInfo.extend;
                if (extend != null && extend.pendingId != -1 && extend.taxType != TaxType.none) {
                    effectiveTaxRate = extend.pendingId;
                }
            }

            if (effectiveTaxRate != 0 && curBellInfo.extend.taxType == TaxType.price_included) {
                item.tax = PV.parseDoubleSafe(p.prop2);
                item.priceWithoutTax = PV.parseDoubleSafe(item.price) / ((effectiveTaxRate / 100) + 1);
                item.taxOper = 0d;

            } else if (effectiveTaxRate != 0 && curBellInfo.extend.taxType == TaxType.normal) {
                item.tax = PV.parseDoubleSafe(p.prop2);

                item.priceWithoutTax = PV.parseDoubleSafe(item.price);
                item.taxOper = item.tax / 100;

            } else {
                item.tax = 0d;
                item.taxOper = 0d;
            }
        }
        return item;
    }

    // Shifts a resource id by the app's id offset
    public Integer getViewId(Integer newVersionId) {


        // onCreate shifts the layout id by the same PV.bufferSize, and onClick compares view ids
        // after this shift.
        return newVersionId + PV.bufferSize;
    }

    /**
     * Fills the discount and total texts, reloading the currency each time. With discountEnabled
     * and a subtotal that formats to "0", both texts stay "0". The discount text shows the
     * absolute amount and the total text shows computeTotal of the signed amount with the currency
     * symbol, so 200 with a fixed discount of 30 shows 30 and 170 on an untaxed bill.
     */
    public void updateTotals() {

        currencyInfo = PV.loadItemById(this, bell.curId);

        clearTotalsView();

        if (discountEnabled && PV.formatMoney(subtotal2).equals("0")) {
            clearTotalsView();
            return;
        }

        String addditionalval = bell.addDiscountValue.isEmpty() ? "0" : bell.addDiscountValue;
        double addVal = 0d;
        String addVal_String = "";
        if (bell.addDiscountType.equals("v"))
            addVal = Double.parseDouble(PV.normalizeNumberString(addditionalval));
        else if (bell.addDiscountType.equals("p")) {
            addVal = ((Double.parseDouble(PV.normalizeNumberString(addditionalval))) / 100) * subtotal2;
        }

        if (bell.addDiscount.equals("d")) {

            addVal_String = PV.formatAmount(Math.abs((addVal) * -1));
            addVal = (addVal * -1);
        } else if (bell.addDiscount.equals("a")) {

            addVal_String = PV.formatAmount(Math.abs((addVal)));

        } else if (bell.addDiscount.equals("n")) {

            addVal_String = "";
            addVal = 0d;

        }

        double totalDiscountBill = computeTotal(addVal);
        if (addVal_String.isEmpty()) {
            dateText.setText("0");
            clickableLabel.setText(PV.formatAmount(totalDiscountBill) + " " + PV.nullToEmpty(currencyInfo.symbol));

        } else {
            dateText.setText(addVal_String);
            clickableLabel.setText(PV.formatAmount(totalDiscountBill) + " " + PV.nullToEmpty(currencyInfo.symbol));
        }
    }

    /**
     * Adds imported rows, capped at 150 per bill. With more than 150 existing rows, nothing is
     * added. When the import would pass 150, a dialog picks ranges and merges each one, so 120
     * rows plus 50 imported leave 30 places.
     */
    public void importItems(List imported) {
        final List items = imported;
        if (bellItems.size() > 150) {
            PV.showAlertDialog("عدد المواد الأقصى في الفاتورة هو 150 صنف \n يمكنك انشاء فاتورة ثانية بنفس اسم الحساب", 865, this);
            return;
        }
        if (items.size() + bellItems.size() > 150) {

            final int leftItemsCount = (150 - bellItems.size());

            DialogImportExcelBigFile.Companion.newInstance(items.size(), leftItemsCount, new ExcelRowListener() {
                @Override
                public void onRowImported(int start, int end) {
                    int endX = end;
                    // The end index is clamped to the list size; subList is a view over the
                    // imported list.
                    if (end > items.size()) {
                        endX = items.size();
                    }
                    List temp = items.subList(start, endX);
                    mergeItems(temp);
                }
            }).show(getSupportFragmentManager(), null);
        } else {

            mergeItems(items);
        }

    }

    /**
     * Bound to the next button: with unsaved changes it asks whether to save before starting a new
     * bill, otherwise it opens a new bill.
     */
    public void onSaveClicked() {
        if (hasUnsavedChanges()) {
            showNewBillConfirm();
        } else {
            restartActivity();
        }
    }

    /**
     * Handles picked files, POS selections and voice text. Picked files go with a destination in
     * the report folder, named user_timestamp.ext, to PV.runBackgroundTask, only when a user name
     * is known. Request 2 brings POS selections from TempStore. Every result is then read for
     * voice text; a missing intent throws inside the try and is ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        if (FilePicker.isPickerResult(requestCode, resultCode, data)) {

            List<PickedFile> imageFiles = FilePicker.getPickedFiles(data);

            FilePicker.getFirstOrNull(data);

            if (PV.currentUserName != null) {


                for (PickedFile image : imageFiles) {

                    Uri uri = Uri.fromFile(new File(image.getPath()));

                    String des = startup.reportFolder + File.separator + PV.currentUserName + "_" + PV.timestampNow() + "." + MimeTypeMap.getFileExtensionFromUrl(uri.toString());

                    PV.runBackgroundTask(image.getPath(), des, BillMain.this);

                }
            }
        }
        if (requestCode == 2) {
            super.onActivityResult(requestCode, resultCode, data);

            List pickedList = (List) TempStore.take("selecteditem");

            addItems(pickedList);

        }
        try {
            itemAdapter.filteredItems = new ArrayList<>();
            extraItems = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            if (extraItems != null || extraItems.size() != 0) {

                if (extraItems.size() > 0) {
                    String text = (String) extraItems.get(0);
                    // The text is cut just before the marker word, dropping the character before
                    // it as well.
                    if (text.contains("عدد")) {
                        int indexToDelete = text.indexOf("عدد");
                        indexToDelete -= 1;
                        text = text.substring(0, indexToDelete);
                    }
                    itemNameInput.setText(text);
                    itemNameInput.requestFocus();
                    itemNameInput.setSelection(itemNameInput.getText().length());
                    // With no match, a word-final letter before a space is swapped for its
                    // alternative form; a trailing one is swapped too unless exactly one match
                    // exists.
                    if (itemAdapter.filteredItems.size() == 0) {
                        text = text.replace("ه ", "ة ");
                        itemNameInput.setText(text);
                        itemNameInput.requestFocus();
                        itemNameInput.setSelection(itemNameInput.getText().length());

                    }
                    if (text.lastIndexOf('ه') == text.length() - 1 && (itemAdapter.filteredItems.size() != 1)) {
                        text = text.substring(0, text.length() - 1); // Remove last character
                        text += 'ة';
                        itemNameInput.setText(text);
                        itemNameInput.requestFocus();
                        itemNameInput.setSelection(itemNameInput.getText().length());
                    }
                    // A single match is added at once and the field is cleared.
                    if (itemAdapter.filteredItems.size() == 1) {

                        addBillItem((Material) itemAdapter.filteredItems.get(0));
                        itemNameInput.setText(null);
                    }

                }
            }
        } catch (Exception e) {

        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * With unsaved changes the user is asked to save; otherwise leaving takes a second press,
     * which first cancels running tasks in history.
     */
    @Override
    public void onBackPressed() {


        try {
            if (hasUnsavedChanges()) {
                confirmExit();


            } else {
                // Leaving takes a second back press within 3 seconds. The first press only shows a
                // hint and arms exitPending.
                if (exitPending) {
                    if (history != null)
                        for (Object item : history) {
                            DbAsyncTask task = (DbAsyncTask) item;
                            if (task != null) {
                                if (!task.isCancelled() && task.getStatus() != AsyncTask.Status.FINISHED)
                                    task.cancel(true);
                            }
                        }
                    finish();
                } else {
                    Toasty.info(this, R.string.press_back_again, Toast.LENGTH_SHORT).show();
                    exitPending = true;
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            exitPending = false;
                        }
                    }, 3000); // 3 seconds

                }
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        try {
            // Add by name: an exact match among the filtered results is added. Otherwise the name
            // becomes a new material offered in LineItemDialogFragment; the InserMat task stores
            // it, and GetComplete adds it.
            if (v.getId() == getViewId(R.id.add_mat_local)) {
                boolean canAdd = false;

                List<Material> mats = itemAdapter.filteredItems;


                String matName = PV.trimCollapseSpaces(itemNameInput.getText().toString());
                for (Material n : mats) {
                    if (n.name.equals(matName)) {
                        canAdd = true;

                        addBillItem(n);
                        itemNameInput.setText("");
                        break;
                    } else {
                        canAdd = false;
                    }
                }
                if (!canAdd) {
                    searchLayout.setVisibility(View.GONE);
                    menuButton.setVisibility(View.VISIBLE);
                    Material m = new Material(this);
                    m.name = matName;
                    m.parentId = "1";
                    // taxRate holds the TaxValue preference (default 15) loaded in onCreate, so
                    // a new material gets that value as prop2, which applyTaxToItem reads as its
                    // tax rate.
                    m.prop2 = taxRate.toString();
                    itemNameInput.setText("");
                    LineItemDialogFragment.newInstance(bell, m, new SelectionListener() {
                        @Override
                        public void onSelected(Material mat) {
                            billTask = (DbAsyncTask) new DbAsyncTask(BillMain.this, mat, PV.METHODS.InserMat).execute();

                            history.add(billTask);


                        }
                    }).show(getSupportFragmentManager(), null);


                }

            } else if (v.getId() == getViewId(R.id.add_item).intValue()) {

                // Opens the POS screen only while the bill has no rows.
                if (bellItems.size() == 0) {
                    openPosScreen();
                }

            } else if (v == actionButton) {


                resetSearchView();

            } else if (v == calcButtonIcon) {
                getCalc();
            } else if (v == barcodeSwitch) {
                onBarcodeSwitchChanged();
            } else if (v == logoView) {
                // Tapping the logo swaps the details panel for the action panel.
                detailsPanel.setVisibility(View.GONE);
                actionsLayout.setVisibility(View.VISIBLE);
                logoView.setVisibility(View.GONE);
            } else if (v.getId() == getViewId(R.id.add_screen_items).intValue()) {
                openPosScreen();

            } else if (v.getId() == getViewId(R.id.btn_bluetooth_print).intValue()) {

                printBluetooth();

            } else if (v.getId() == getViewId(R.id.btn_wifi_print).intValue()) {
                checkWifiAndPrint();

            } else if (v.getId() == getViewId(R.id.button_report).intValue()) {


                showCustomReportDialog();
            } else if (v.getId() == getViewId(R.id.showedittext).intValue()) {
                if (customerLayout.getVisibility() == View.VISIBLE) {
                    customerLayout.setVisibility(View.GONE);
                } else {
                    customerLayout.setVisibility(View.VISIBLE);
                }
            } else if (v.getId() == getViewId(R.id.summery).intValue() || v == footerFrame) {
                // Tapping the summary or header prints, but only once everything is saved.
                if (hasPendingItems()) {
                    showSnackbar(getString(R.string.must_save_before_print), getString(R.string.save), v1 -> onSaveClick(v1));


                } else {
                    confirmPrintThenSave();

                }

            } else if (v.getId() == getViewId(R.id.delete).intValue()) {
                deleteBill();

            } else if (v.getId() == getViewId(R.id.discountLabel).intValue() || v.getId() == getViewId(R.id.updateCalc).intValue()) {
                // Locked bills ignore the discount tap.
                if (!isDirty)
                    showDiscountDialog();
            } else if (v.getId() == getViewId(2131362156).intValue()) {
                if (!isDirty)
                    showBillDialog(false);
            } else if (v.getId() == getViewId(R.id.hintButton).intValue()) {
                // The hint button shows a warning and then starts voice input.
                Toasty.warning(this, R.string.select_account_first, Toast.LENGTH_SHORT).show();
                startVoiceInput();
            } else if (v.getId() == getViewId(R.id.saveButton).intValue()) {
                saveBill2();
            } else if (v.getId() == getViewId(R.id.closeButton).intValue()) {
                confirmDiscard();

            } else if (v.getId() == getViewId(R.id.showoffers).intValue()) {

                showOfferOptions(false);
            } else if (v.getId() == getViewId(R.id.nextButton).intValue()) {
                onSaveClicked();
                customerLayout.setVisibility(View.GONE);


            } else if (v.getId() == getViewId(R.id.hideedittext).intValue() || v.getId() == getViewId(R.id.billNotesButton).intValue()) {
                showNotes();
                customerLayout.setVisibility(View.GONE);
            } else if (v.getId() == getViewId(R.id.printerButton).intValue() || v.getId() == getViewId(R.id.updateCalc2).intValue() || v.getId() == getViewId(R.id.viewInEditButton).intValue() || v.getId() == getViewId(R.id.note_section).intValue() || v.getId() == getViewId(R.id.rowEdit).intValue() || v.getId() == getViewId(R.id.ifTax).intValue() || v.getId() == getViewId(R.id.toggle_discount_section).intValue()) {
                if (!isDirty)
                    showInfoDialog();

                customerLayout.setVisibility(View.GONE);
            } else if (v.getId() == getViewId(R.id.openScanner).intValue()) {
                // requiredPermissions holds the camera permission added in onCreate. Scanner mode starts
                // only once it is granted, and the request uses code 1.
                if (!permissionManager.hasMissingPermissions(requiredPermissions)) {
                    toggleScanInput();

                } else {
                    permissionManager.requestPermissions(requiredPermissions, this.getString(R.string.need_camera_permission_to_capture_barcode), 1);

                }


            }

        } catch (Exception e) {
            PV.logError(e.toString());

        }

    }

    /**
     * Sets up the screen in a fixed order: settings and language, setupViews (offer mode), then
     * initViews, permissions and the keyboard listener. It then either loads an existing bill by
     * "bell_ID" or creates a new one of bellType and opens the account dialog, and finally sets up
     * the adapter and scanner. A NullPointerException or missing resource while applying the
     * locale or setting the layout shows the trial-ended screen.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            PV.applyLocale(this);
            // The layout id is shifted by PV.bufferSize, as getViewId does for view ids.
            setContentView(R.layout.bell_main_layout + PV.bufferSize);

            try {
                companyInfo = new CompanyInfo(this);
                companyInfo = companyInfo.loadSettings();
                SD.loadPriceType(this);
                loadSettings();
                printLanguage = LanguagePreferences.Companion.getInstance(this)
                        .getLanguage();
                progressDialog = new ProgressDialog(this);
                currentItem = new BellItem(this);
                removedItems = new ArrayList<>();
                Intent intent = getIntent();

                bellType = intent.getStringExtra("Bell_type");


                setupViews();
                final String currentBillId = intent.getStringExtra("bell_ID");
                // Default tax rate for new materials, 15 unless the preference is set.
                taxRate = PM.getIntWithDefault(PM.names.TaxValue, 15, this);
                Object isCalledFromCreateObj = TempStore.take("isCalledFromCreate");
                if (isCalledFromCreateObj != null) {
                    if (PV.isInteger(isCalledFromCreateObj.toString())) {
                        int value = Integer.parseInt(isCalledFromCreateObj.toString());
                        // Only the value 1 skips the role locks in getPerm.
                        bypassPermissions = 1 == value;
                    }
                }
                initViews();
                permissionManager = new PermissionHelper(this, this);

                requiredPermissions.add(Manifest.permission.CAMERA);


                setupKeyboardListener();
                hideKeyboard();

                billHelper = new Material(this);
                allItems = new ArrayList<>();

                // No type means an existing bill; the GetBell result installs it and then loads
                // its rows.
                if (bellType == null) {


                    discountLayout.setVerticalGravity(View.GONE);
                    emptyPanel.setVisibility(View.GONE);
                    billTask = (DbAsyncTask) new DbAsyncTask(this, currentBillId, PV.METHODS.GetBell).execute(bellType, editable);
                    history.add(billTask);

                } else {
                    bell = new Bell(this);
                    bell = bell.newBell(bellType);
                    // A new bill starts as "NEW", so hasPendingItems stays true until it is saved.
                    bell.status = "NEW";
                    updateTotalsView();
                    showBillDialog(true);
                }
                // This first adapter wraps the initial empty list; setItemsAndAdapter replaces it
                // when rows load.
                adapter = new ABellMain(hasUnavailableItems, editable, bellItems, this, bell, false, isDirty, createItemCallback(), new IFDataChange() {
                    @Override
                    public void GetValueObject(List<Object> listObject) {

                    }

                    @Override
                    public void GetValueObject(Object o, String type) {
                        if (type.equals("delete_item")) {

                            removeItem((BellItem) o);
                        }
                    }
                });

                itemsRecycler.setAdapter(adapter);
                LinearLayoutManager layoutManager = new LinearLayoutManager(this);
                itemsRecycler.setLayoutManager(layoutManager);
                layoutManager.setReverseLayout(true);
                layoutManager.setStackFromEnd(true);


                // Picking a suggestion adds that material and clears the field.
                itemNameInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Get selected item
                        Material p = (Material) parent.getItemAtPosition(position);
                        addBillItem(p);
                        itemNameInput.setText("");
                    }
                });

                attachSearchWatcher();
                initBarcodeScanner();


            } catch (Exception ex) {
                PV.logError(ex.toString());

            }
        } catch (NullPointerException npe) {
            PV.showTrialEndedAndExit(this);

            npe.printStackTrace();
        } catch (Resources.NotFoundException nfe) {
            PV.showTrialEndedAndExit(this);
            nfe.printStackTrace();
        }
        showCustomerEditHint();

        // Past the usage limit the buy prompt opens and isDirty locks the bill.
        if (!PV.canUseWithinLimit()) {
            PV.showBuyPromptActivity(this);
            isDirty = true;
        }
        loadBarcodeSetting();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        runOnUiThread(this::cancelProgress);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results are forwarded so permissionManager can complete the camera request.
        permissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults);

    }

    /**
     * Reopens dialogs that other screens requested through PV: the item dialog for PV.noValue
     * outside sale mode, or the unit dialog for PV.lastSelection in sale mode. Queued rows are
     * then appended, materials reload when PV.emptyCount is above 0, and a print language left in
     * TempStore is applied.
     */
    @Override
    public void onStart() {
        super.onStart();

        try {
            if (PV.noValue >= 0 && !PV.isSaleMode) {
                showItemDialog();

            } else if (
                    PV.noValue >= 0 && PV.isSaleMode) {

                if (PV.lastSelection >= 0) {

                    BellItem item = (BellItem) bellItems.get(PV.lastSelection);

                    BellUnitDialog unitDialog = BellUnitDialog.newInstance(
                            PV.lastSelection,
                            item,
                            bell,
                            createItemCallback()
                    );

                    unitDialog.show(getSupportFragmentManager(), "a");
                    PV.lastSelection = -1;

                }

            }
            boolean shouldRefreshAdapter = false;
            // Rows queued by addPendingItem are appended; the adapter is rebuilt only when some
            // were added.
            for (Object o : selectedItems) {

                bellItems.add((BellItem) o);
                shouldRefreshAdapter = true;

            }

            renumberItems();
            if (shouldRefreshAdapter) {

                selectedItems.clear();
                setItemsAndAdapter(bellItems, false);

            }
            if (PV.emptyCount > 0) {

                loadMaterials();

                PV.emptyCount = 0;
            }
            Object languageObj = TempStore.take(ObjectKey.printingLanguage.name());
            if (languageObj != null) {
                printLanguage = (Language) languageObj;

            }

        } catch (Exception e) {
            PV.logError(e.getMessage());
        }
    }

    /**
     * Loads the short material list in the background for the name search and barcode lookup.
     * Unless SHOW_FROOZEN_MATS is on, the query adds a ShowPOS = 'n' filter. The result arrives in
     * GetComplete as GetAllMatShort.
     */
    public void loadMaterials() {

        try {


            Material aHelper = new Material(this);
            boolean showFromPos = PM.getBooleanWithDefault(PM.names.SHOW_FROOZEN_MATS, this, false);

            String where = "";
            if (!showFromPos) {
                where = " and ShowPOS = 'n' ";
            }

            billTask = (DbAsyncTask) new DbAsyncTask(this, aHelper, PV.METHODS.GetAllMatShort).execute(bell, where);
            history.add(billTask);


        } catch (Exception ex) {
            PV.logError(ex.toString());

        }
    }

    /**
     * Moves focus to clickableLabel before hiding the keyboard, so the name field gives up the
     * keyboard.
     */
    public void hideKeyboard() {

        clickableLabel.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(itemNameInput.getWindowToken(), 0);

    }

    @Override
    public void GetUserComplete(Integer result) {

    }

    @Override
    public void PartialPermissionGranted(int requestCode, ArrayList granted) {

    }

    @Override
    public void NeverAskAgain(int requestCode) {

    }
}
