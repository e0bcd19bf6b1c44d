package com.dalvifen.fadi.easyaccounting.bells;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.RecyclerView;
import app.labels.LocalizedStrings;
import media.LogoLoader;
import offer.OfferData;
import es.dmoral.toasty.Toasty;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.itextpdf.text.BadElementException;
import com.itextpdf.text.Image;
import com.dalvifen.fadi.easyaccounting.AccountDetailActivity;
import com.dalvifen.fadi.easyaccounting.CompletionListener;
import com.dalvifen.fadi.easyaccounting.DatabaseHelper;
import com.dalvifen.fadi.easyaccounting.DbClass.BellItem;
import com.dalvifen.fadi.easyaccounting.PM;
import com.dalvifen.fadi.easyaccounting.PV;
import com.dalvifen.fadi.easyaccounting.PermissionHelper;
import com.dalvifen.fadi.easyaccounting.R;
import com.dalvifen.fadi.easyaccounting.ServerMessage;
import com.dalvifen.fadi.easyaccounting.TempStore;
import com.dalvifen.fadi.easyaccounting.UserCompleteCallback;
import com.dalvifen.fadi.easyaccounting.pdfhelper.print_language.Language;
import com.dalvifen.fadi.easyaccounting.reports.CompanyInfo;
import com.dalvifen.fadi.easyaccounting.usermangment.controllers.RolePermissions;
import com.dalvifen.fadi.easyaccounting.usermangment.data.RoleNames;
import com.dalvifen.fadi.easyaccounting.utilities.AfterSaveAction;
import invoice.pdf.InvoicePdfBuilder;
import invoice.pdf.ShareRequest;
import model.Account;
import model.AccountBalance;
import model.Bell;
import model.Currency;
import pdf.invoice.InvoicePdfWriter;
import pdf.invoice.PrintDataBuilder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class BillMain extends AppCompatActivity implements View.OnClickListener, UserCompleteCallback, CompletionListener, ActivityCompat.OnRequestPermissionsResultCallback, PermissionHelper.PermissionCallback {

    TextView headerTitle;
    ImageButton refreshButton;
    private ImageButton backButton;
    TextView loadedView;
    LinearLayout detailsPanel, emptyPanel, detailLayout,itemsLayout, searchLayout,discountLayout, buttonsLayout,actionsLayout;
    ImageButton actionButton;
    CardView detailsCard, leftCard;
    ImageButton menuButton;
    RecyclerView itemsRecycler;
    ImageView logoView,calcButtonIcon;
    private SwitchMaterial barcodeSwitch;
    EditText barcodeInput,barcodeInput2;
    TextView discountLabel, balanceLabel, paidText, balanceText,grandTotalLabel,countText;
    FrameLayout alertPanel, cashPanel, frameContainer, bottomPanel, bannerPanel, footerPanel, actionPanel, footerFrame, emptyFrame;
    Currency currencyInfo;
    CompanyInfo companyInfo;
    LinearLayout customerLayout;
    AutoCompleteTextView itemNameInput;
    TextView dateText,offerLabel,clickableLabel;
    private boolean editable;
    private Integer billNumber;
    private Account account;
    private boolean isClickable;
    String billType ;
    ProgressDialog progressDialog;
    public List bellItems=new ArrayList<BellItem>();
    public List removedItems=new ArrayList<BellItem>();
    Bell bell;
    List pendingItems2=new ArrayList<>();
    private final ArrayList pendingItems;
    Language printLanguage;
    private boolean closeAfterSave;
    private boolean isEditing;
    private boolean canEdit;
    private boolean hasChanges;
    private double subtotal2;
    double subtotal=0,taxAmount=0;
    private boolean bypassPermissions;
    private String excelFilePath;
    private String excelFileName;
    private boolean barcodeEnabled;
    private PermissionHelper bellPicker;
    private boolean hasTax;

    private PrintDataBuilder buildPrintData() {
        PrintDataBuilder data = new PrintDataBuilder();


        if (bell.taxInfo==null) bell.taxInfo = new BellTaxInfo();
        data.setBell(bell);
        data.setItems(bellItems);

        if (account == null)
            account = new Account(this).findById(bell.accountId);
        if (PV.nullToEmpty(account.name).isEmpty())
            account.name = bell.accountName;

        data.setAccount(account);
        data.setCurrency(currencyInfo);

        String statut = bell.cashFlag.equals("y") ? "نقدي" : "آجل";
        data.setPaymentType(editable ? "" : statut);

        if (bell.title.isEmpty())
            bell.title = PV.getBillTypeName(bell.type, this).replace(LocalizedStrings.get(R.string.bill, this), "فاتورة");
        data.setTitle(bell.title);

        String totalQuantity = PV.formatDecimalString(bell.paid == null ? "0" : bell.paid, PV.decimalPlaces);
        String grandTotal = PV.formatGroupedDecimal(subtotal2, PV.decimalPlaces);
        data.setQuantityTotal(totalQuantity);
        data.setSubtotal(grandTotal);
        data.setOfferMode(editable);

        AccountBalance accountBalance = new AccountBalance(this);
        String time = PV.buildDateTimeKey(bell.date, bell.time);

        String balBefore = accountBalance.getBalance(bell.accountId, bell.currencyId, String.format(" Where stamp < '%s'", time));
        String balAfter = accountBalance.getBalance(bell.accountId, bell.currencyId, String.format(" Where stamp <= '%s'", time));
        String balTotal = accountBalance.getBalance(bell.accountId, bell.currencyId, "");

        data.setBalanceBefore(balBefore);
        data.setBalanceAfter(balAfter);
        data.setBalanceTotal(balTotal);

        String discountAmount = bell.discountValue.isEmpty() ? "0" : bell.discountValue;
        double discountPercent = bell.discountKind.equals("v") ? PV.parseDoubleSafe(PV.normalizeNumberString(discountAmount)) :
                (bell.discountKind.equals("p") ? (PV.parseDoubleSafe(PV.normalizeNumberString(discountAmount))) / 100*subtotal2 : 0);

        String discountLabel = "";
        if (bell.discountMode.equals("d")) {
            discountPercent = discountPercent * -1;
            discountLabel = PV.formatDecimal(discountPercent,PV.decimalPlaces);
        } else if (bell.discountMode.equals("a")) {
            discountLabel = PV.formatDecimal(discountPercent,PV.decimalPlaces);
        } else if (bell.discountMode.equals("n")) {
            discountPercent = 0;
            discountLabel = "0";
        }

        double remaining= subtotal2 + discountPercent - PV.parseDoubleSafe(bell.paid != null ? bell.paid : "0");
        data.setRemaining(PV.formatGroupedDecimal(remaining, PV.decimalPlaces));

        int discountTextId = PV.isDouble(discountLabel) ?
                (PV.parseDoubleSafe(PV.normalizeNumberString(discountLabel)) < 0 ? R.string.lang_exchange : (PV.parseDoubleSafe(PV.normalizeNumberString(discountLabel)) > 0 ? R.string.lang_profit : R.string.lang_forloos)) : R.string.lang_forloos;

        data.setDiscountAmount(PV.formatGroupedDecimal(discountPercent, PV.decimalPlaces));
        data.setDiscountLabel(discountTextId);
        data.setTaxFlag(hasTaxInfo());
        data.setBillNumber(billNumber.toString());
         data.setFooterText( buildTitle2(bell.taxInfo.taxValue, companyInfo,bell,bell.taxInfo.totalWithTax));


        return data;
    }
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
    private void ini() {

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
            itemNameInput.setFilters(new InputFilter[]{PV.lengthFilter});
            itemNameInput.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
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
            calcButtonIcon.setVisibility(PM.getBooleanWithDefault(PM.names.btnShowCalc, this, Boolean.TRUE) ? View.VISIBLE : View.GONE);




        } catch (Exception ex) {
            PV.logError(ex.toString());
        }
    }

    private void saveChanges() {
        try {


            prepareSave();

            billType = "";
            String delQ = "delete from tbl_bellitem where  id in (";
            if (editable){
                delQ = "delete from tbl_offer_items where  id in (";

            }

            for (BellItem r : (List<BellItem>) removedItems) {

                delQ = delQ + r.id + ",";
                if (!pendingItems2.contains(r.itemId))

                pendingItems2.add(r.itemId);

            }
            // drops the trailing comma and closes the id list
            delQ = (delQ + "#)").replace(",#", "") ;

            boolean editing = false, neew = false;
            for (BellItem r : (List<BellItem>) bellItems) {
                if (r.state.equals("EXE") || r.state.equals("EDIT")) {
                    bell.state = "EDIT";
                    break;
                }
            }

                    String oneBill="";
                    for (BellItem r : (List<BellItem>) bellItems) {
                        r.qtyChangeSource = BellItem.QtyChangeSource.None;
                        if (r.qty.equals("0") || r.qty.isEmpty() ) {
                            Toasty.normal(this,r.name +" "+getString(R.string.not_zero),Toast.LENGTH_LONG).show();
                            return;
                        }
                        if (r.state.equals("NEW")) {
                            if (!neew) {
                                billType =billType+ BellItem.insertHeader(editable);
                            }
                            r.bellId = bell.id.toString();
                            billType =billType+ r.insertValues(editable) ;
                            billType = billType +",";
                            if(r.qty==null || r.qty.isEmpty()){
                                r.qty ="0";
                            }else{
                                r.qty=r.qty.replace("\u066c","");
                            }
                            if(r.enteredPrice==null || r.enteredPrice.isEmpty()){
                                r.price ="0";
                            }else{
                                r.price=r.enteredPrice.replace("\u066c","");
                            }
                                    r.state="EXE";
                                    if (!pendingItems2.contains(r.itemId))

                                    pendingItems2.add(r.itemId);
                            neew = true;
                        }



                        BellItem r2=applyItemTax(r);
                        if (r2.state.equals("EDIT")) {

                            oneBill = oneBill + r2.updateValues(editable) + ",";
                            if(r2.qty==null || r2.qty.isEmpty()){
                                r2.qty ="0";
                            }
                            if(r2.price==null || r2.price.isEmpty()){
                                r2.price ="0";
                            }
                            r2.state="EXE";
                            if (!pendingItems2.contains(r2.itemId))
                                pendingItems2.add(r2.itemId);

                            editing = true;
                        }

                        if (PV.isDouble(r2.qty) && PV.isDouble(r2.price)) {
                            r2.total = PV.parseDoubleSafe(r2.qty) * PV.parseDoubleSafe(r2.price);
                        }

                        PV.parseDoubleSafe(r2.qty);

                    }
                    billType=billType+"#";
                    String sqlUpdate = (oneBill + "#").replace(",#", "") ;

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
            if (removedItems.size() > 0) {
                delQ =delQ  +";\n";
                removedItems.clear();
            }else{
                delQ ="";
            }
            if (editing) {
                delQ = delQ+sqlUpdate + ";";
            }

            if (neew) {
                billType =billType.replace(",#","");
                delQ = delQ+billType + ";\n";
                billType = "";
            }
            if(bell.state.equals("EDIT")){
                delQ = delQ+bell.updateSql(editable) +";\n";
                bell.state="EXE";
            }
        if (!delQ.isEmpty()) {
            if (bell.taxInfo != null && bell.taxInfo.taxType != TaxType.none) {

                delQ = delQ + bell.taxSql(editable) ;
            }
            if(editable){
                delQ= PV.toOfferQuery(delQ);
            }
            ServerMessage msg = DatabaseHelper.getInstance(this).getExecutor().execute(
                    delQ + "\n"
            );

            if (TempStore.take("isCall") != null)
                PV.noValue = bell.id;
            PV.isLicensed = true;


            if (msg.status.equals("done")) {
                boolean bellAdded = neew;   // هل تم الإضافة الآن؟
                runFixBill(bellAdded);
                finishLoad( bellAdded );


                AfterSaveAction action = AfterSaveAction.None;
                Log.e("my_tag", "Saved Done");
                handleAfterSaveAction(action);

            } else {
                Toasty.error(this, R.string.eror_try, Toast.LENGTH_SHORT, true).show();
                AccountDetailActivity.restartAfterCompanyChange(this,6);
                if(progressDialog.isShowing())
                    progressDialog.dismiss();
            }


        }   // نهاية if (!delQ.isEmpty())




} catch (Exception ex) {
    }

}





    private void updateTaxTotals(double taxOnly, double effectiveQty) {
        if (bell!=null &&  bell.taxInfo != null) {

            double discountedTotal = bell.taxInfo.taxType == TaxType.normal
                    ? discountAmount(subtotal)
                    : (bell.taxInfo.taxType == TaxType.price_included ? discountAmount(taxAmount + subtotal)
                    : discountAmount(taxOnly));

            bell.taxInfo.taxableAmount = taxOnly;
            double taxAfterDiscount = taxOnly-addPercent(taxOnly, discountedTotal);

            bell.taxInfo.taxDiscount = taxAfterDiscount;
            if (bell.discountMode.equals("d")) {
                bell.taxInfo.taxDiscount = taxAfterDiscount * -1;
            }
            else if (bell.discountMode.equals("n")) {
                bell.taxInfo.taxDiscount = 0;
            }
            bell.taxInfo.totalWithTax = addPercent(taxAmount + subtotal, discountedTotal);
            bell.taxInfo.taxTotal = addPercent(taxAmount, discountedTotal);
            bell.taxInfo.taxValue = addPercent(taxAmount , discountedTotal);
            bell.taxInfo.netTotal = addPercent(subtotal , discountedTotal);

            bell.taxInfo.quantity = effectiveQty == 0 ? bell.taxInfo.quantity : effectiveQty;
            bell.taxInfo.itemCount = bellItems.size();
        }
    }

    private void shareBillFile(OfferData offer) {
        if (currencyInfo==null){
            Toasty.normal(this,"يرجى اعادة فتح الفاتورة ",Toast.LENGTH_SHORT).show();
            return;
        }
        PrintDataBuilder data = buildPrintData();

        ShareRequest req = new ShareRequest(data);
        req.offer = offer;

        InvoicePdfBuilder writer = new InvoicePdfBuilder(this, req, companyInfo, printLanguage);
        TempStore.put(buildTitle(), "share_fileName");
        writer.generate();


    }

    private void confirmDiscard() {
        if (canEditOrHas()) {
            showSnackbar(getString(R.string.done) , getString(R.string.edit), view ->   this.onRefreshClick(view));

        } else {
            DialogInterface.OnClickListener confirmOptionListener = (dialog, which) ->   this.onBillOptionConfirmed(dialog, which);

            new AlertDialog.Builder(this)
                    .setMessage(getString(R.string.confirm_edit))
                    .setPositiveButton(getString(R.string.yes), confirmOptionListener)
                    .setNegativeButton(getString(R.string.no), confirmOptionListener)
                    .show();

        }

    }

    private void exportToExcel(List offers) {
        try {

        if (currencyInfo==null){
            Toasty.normal(this,"يرجى اعادة فتح الفاتورة ",Toast.LENGTH_SHORT).show();
            return;
        }
        PrintDataBuilder data = buildPrintData();

        InvoicePdfWriter pdf = new InvoicePdfWriter(this, data, companyInfo, printLanguage, offers);
            prepareExport();
            TempStore.put(excelFilePath, "excle_filePath");
            TempStore.put(excelFileName, "excel_fileName");
            TempStore.put(buildTitle(), "share_fileName");


        pdf.generate();
            openBellTemplate();
        } catch (Exception ex) {

        }


    }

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

    private void renumberItems() {
        for (int i = 0; i < bellItems.size(); i++) {
            BellItem item = (BellItem) bellItems.get(i);
            item.position = i;
        }
    }

}
