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
import logo.LogoLoader;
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


        if (bell.extend==null) bell.extend = new BellTaxInfo();
        data.setBell(bell);
        data.setItems(bellItems);

        if (account == null)
            account = new Account(this).findById(bell.accountId);
        if (PV.nullToEmpty(account.name).isEmpty())
            account.name = bell.accountName;

        data.setAccount(account);
        data.setCurrency(currencyInfo);

        String statut = bell.isCash.equals("y") ? "نقدي" : "آجل";
        data.setPaymentType(editable ? "" : statut);

        if (bell.reserved.isEmpty())
            bell.reserved = PV.getBellTypeName(bell.type, this).replace(LocalizedStrings.get(R.string.bill, this), "فاتورة");
        data.setTitle(bell.reserved);

        String totalQuantity = PV.formatNumberText(bell.cashValue == null ? "0" : bell.cashValue, PV.amountFormat);
        String grandTotal = PV.formatAmount(subtotal2, PV.amountFormat);
        data.setQuantityTotal(totalQuantity);
        data.setSubtotal(grandTotal);
        data.setOfferMode(editable);

        AccountBalance accountBalance = new AccountBalance(this);
        String time = PV.toStamp(bell.date, bell.time);

        String balBefore = accountBalance.queryFormattedSum(bell.accountId, bell.curId, String.format(" Where stamp < '%s'", time));
        String balAfter = accountBalance.queryFormattedSum(bell.accountId, bell.curId, String.format(" Where stamp <= '%s'", time));
        String balTotal = accountBalance.queryFormattedSum(bell.accountId, bell.curId, "");

        data.setBalanceBefore(balBefore);
        data.setBalanceAfter(balAfter);
        data.setBalanceTotal(balTotal);

        String discountAmount = bell.addDiscountValue.isEmpty() ? "0" : bell.addDiscountValue;
        double discountPercent = bell.addDiscountType.equals("v") ? PV.toDouble(PV.cleanNumber(discountAmount)) :
                (bell.addDiscountType.equals("p") ? (PV.toDouble(PV.cleanNumber(discountAmount))) / 100*subtotal2 : 0);

        String discountLabel = "";
        if (bell.addDiscount.equals("d")) {
            discountPercent = discountPercent * -1;
            discountLabel = PV.formatNumber(discountPercent,PV.amountFormat);
        } else if (bell.addDiscount.equals("a")) {
            discountLabel = PV.formatNumber(discountPercent,PV.amountFormat);
        } else if (bell.addDiscount.equals("n")) {
            discountPercent = 0;
            discountLabel = "0";
        }

        double remaining= subtotal2 + discountPercent - PV.toDouble(bell.cashValue != null ? bell.cashValue : "0");
        data.setRemaining(PV.formatAmount(remaining, PV.amountFormat));

        int discountTextId = PV.isNumber(discountLabel) ?
                (PV.toDouble(PV.cleanNumber(discountLabel)) < 0 ? R.string.lang_exchange : (PV.toDouble(PV.cleanNumber(discountLabel)) > 0 ? R.string.lang_profit : R.string.lang_forloos)) : R.string.lang_forloos;

        data.setDiscountAmount(PV.formatAmount(discountPercent, PV.amountFormat));
        data.setDiscountLabel(discountTextId);
        data.setTaxFlag(hasTaxInfo());
        data.setBillNumber(billNumber.toString());
         data.setFooterText( buildTitle2(bell.extend.saleTaxValue, companyInfo,bell,bell.extend.totalWithTax));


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
                if (!pendingItems2.contains(r.matId))

                pendingItems2.add(r.matId);

            }
            // drops the trailing comma and closes the id list
            delQ = (delQ + "#)").replace(",#", "") ;

            boolean editing = false, neew = false;
            for (BellItem r : (List<BellItem>) bellItems) {
                if (r.sourceTag.equals("EXE") || r.sourceTag.equals("EDIT")) {
                    bell.status = "EDIT";
                    break;
                }
            }

                    String oneBill="";
                    for (BellItem r : (List<BellItem>) bellItems) {
                        r.qtyChangeSource = BellItem.QtyChangeSource.None;
                        if (r.qty.equals("0") || r.qty.isEmpty() ) {
                            Toasty.normal(this,r.matName +" "+getString(R.string.not_zero),Toast.LENGTH_LONG).show();
                            return;
                        }
                        if (r.sourceTag.equals("NEW")) {
                            if (!neew) {
                                billType =billType+ BellItem.buildInsertPrefix(editable);
                            }
                            r.bellId = bell.id.toString();
                            billType =billType+ r.toInsertTuple(editable) ;
                            billType = billType +",";
                            if(r.qty==null || r.qty.isEmpty()){
                                r.qty ="0";
                            }else{
                                r.qty=r.qty.replace("\u066c","");
                            }
                            if(r.curPrice==null || r.curPrice.isEmpty()){
                                r.price ="0";
                            }else{
                                r.price=r.curPrice.replace("\u066c","");
                            }
                                    r.sourceTag="EXE";
                                    if (!pendingItems2.contains(r.matId))

                                    pendingItems2.add(r.matId);
                            neew = true;
                        }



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

                        if (PV.isNumber(r2.qty) && PV.isNumber(r2.price)) {
                            r2.total = PV.toNumber(r2.qty) * PV.toNumber(r2.price);
                        }

                        PV.toDouble(r2.qty);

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
            if(bell.status.equals("EDIT")){
                delQ = delQ+bell.updateSql(editable) +";\n";
                bell.status="EXE";
            }
        if (!delQ.isEmpty()) {
            if (bell.extend != null && bell.extend.taxType != TaxType.none) {

                delQ = delQ + bell.taxSql(editable) ;
            }
            if(editable){
                delQ= PV.toOfferSql(delQ);
            }
            ServerMessage msg = DatabaseHelper.getInstance(this).getDatabase().executeSqlResult(
                    delQ + "\n"
            );

            if (TempStore.get("isCall") != null)
                PV.lastBellId = bell.id;
            PV.needsRefresh = true;


            if (msg.serverMessage.equals("done")) {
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
        if (bell!=null &&  bell.extend != null) {

            double discountedTotal = bell.extend.taxType == TaxType.normal
                    ? discountAmount(subtotal)
                    : (bell.extend.taxType == TaxType.price_included ? discountAmount(taxAmount + subtotal)
                    : discountAmount(taxOnly));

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

            bell.extend.qtySum = effectiveQty == 0 ? bell.extend.qtySum : effectiveQty;
            bell.extend.itemsCount = bellItems.size();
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
                        PV.lastBellId = 1;
                        PV.needsRefresh = true;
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
            item.rowIndex = i;
        }
    }

}
