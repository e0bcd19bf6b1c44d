package com.dalvifen.fadi.easyaccounting;

import static com.dalvifen.fadi.easyaccounting.ReportsTest.assertPrinted;
import static com.dalvifen.fadi.easyaccounting.ReportsTest.assertShows;
import static com.dalvifen.fadi.easyaccounting.ReportsTest.item;
import static com.dalvifen.fadi.easyaccounting.ReportsTest.pdfText;
import static com.dalvifen.fadi.easyaccounting.ReportsTest.print;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalvifen.fadi.easyaccounting.bells.BillMain;
import com.dalvifen.fadi.easyaccounting.pdfhelper.PdfStyles;
import com.dalvifen.fadi.easyaccounting.pdfhelper.pdf;
import com.dalvifen.fadi.easyaccounting.pdfhelper.print_language.PrintingLanguageDialog;
import com.dalvifen.fadi.easyaccounting.sotre.DialogStorePrintOption;
import com.itextpdf.text.pdf.PdfDictionary;
import com.itextpdf.text.pdf.PdfName;
import com.itextpdf.text.pdf.PdfReader;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

import backend.BackendServer;
import labels.LabelItemGroup;
import labels.LabelTypes;

/** The printing settings and what reaches the printed reports and bills: template, labels, language, the viewer. */
@RunWith(RobolectricTestRunner.class)
public class PrintTest {

    @After
    public void stopBackend() {
        BackendServer.stop();
    }

    static void purchase(MainActivity main) {
        ReportsTest.bill(main, R.id.purchaseLayout, "Sami", false, item("Tea", "15", "10", "5"), item("Sugar", "30", "20", "2"));
    }

    static BillMain sale(MainActivity main) {
        return ReportsTest.bill(main, R.id.saleLayout, "Ali", false, item("Tea", "15", "10", "2"));
    }

    /** Prints the bill on A4 (the bill screen's print entry) and opens the viewer. */
    static pdf printBill(BillMain bill) {
        // the save ran the licence check again
        Program.passLicenceCheck();
        return print(bill, () -> bill.findViewById(R.id.summery).performClick());
    }

    /** Opens the label screen from the settings and picks the print language its dialog offers (0 Arabic, 1 English). */
    static Activity labels(MainActivity main, int language) {
        AccountsTest.showTab(main, 3);
        Activity labels = AccountsTest.openEntry(main, R.id.opentocklabel);
        RecyclerView languages = HostTest.fragment(labels, PrintingLanguageDialog.class).requireView().findViewById(R.id.recyclerView);
        languages.getChildAt(language).findViewById(R.id.card).performClick();
        Program.idle();
        return labels;
    }

    /** Types a label's new text in its row and confirms it. */
    static void editLabel(Activity labels, String label, String text) {
        RecyclerView rows = labels.findViewById(R.id.rv_items);
        for (int position = 0; position < rows.getAdapter().getItemCount(); position++) {
            rows.scrollToPosition(position);
            Program.idle();
            for (int i = 0; i < rows.getChildCount(); i++) {
                View row = rows.getChildAt(i);
                if (((TextView) row.findViewById(R.id.label_title)).getText().toString().equals(label)) {
                    ((EditText) row.findViewById(R.id.editText_number)).setText(text);
                    row.findViewById(R.id.label_action).performClick();
                    return;
                }
            }
        }
        throw new AssertionError("no label " + label);
    }

    static int images() {
        try {
            PdfReader reader = new PdfReader(new File(startup.cacheFolder, "Report.pdf").getAbsolutePath());
            int images = 0;
            for (int i = 1; i < reader.getXrefSize(); i++) {
                Object object = reader.getPdfObject(i);
                if (object instanceof PdfDictionary && PdfName.IMAGE.equals(((PdfDictionary) object).get(PdfName.SUBTYPE))) images++;
            }
            reader.close();
            return images;
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void printSettingsRefuseAZeroFontSize() {
        MainActivity main = Program.signUp();
        AccountsTest.showTab(main, 3);
        Program.passLicenceCheck();
        main.findViewById(R.id.btnPrinterSettings).performClick();
        Program.idle();
        View settings = HostTest.fragment(main, PrintSettingsDialog.class).requireView();
        EditText size = settings.findViewById(R.id.size);
        assertEquals("20", size.getText().toString());

        size.setText("0");
        settings.findViewById(R.id.btnSave).performClick();
        Program.idle();
        assertEquals(main.getString(R.string.error_print_settings), ShadowToast.getTextOfLatestToast());
        assertEquals(20, (int) PdfStyles.getFontSizeSetting(main));

        size.setText("12");
        ((EditText) settings.findViewById(R.id.space)).setText("a"); // the spacing field takes any text
        settings.findViewById(R.id.btnSave).performClick();
        Program.idle();
        assertEquals(12, (int) PdfStyles.getFontSizeSetting(main));
        assertFalse(main.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof PrintSettingsDialog));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void printTemplateHeaderFooterAndLogoReachReportsAndTheInvoice() throws IOException {
        MainActivity main = Program.signUp();
        AccountsTest.showTab(main, 3);
        Activity template = AccountsTest.openEntry(main, R.id.btnOpenPrintTemplate);
        EditText name = template.findViewById(R.id.companyname);
        EditText footer = template.findViewById(R.id.footer);
        name.requestFocus();
        name.setText("Tea House");
        footer.requestFocus();
        footer.setText("Thank you for your visit");
        name.requestFocus();
        // the logo, as the image picker hands it back
        File png = new File(template.getCacheDir(), "logo.png");
        Bitmap logo = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        logo.eraseColor(Color.RED);
        logo.setHasAlpha(false);
        try (FileOutputStream out = new FileOutputStream(png)) {
            logo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        template.findViewById(R.id.company_logo_img).performClick();
        shadowOf(template).receiveResult(Program.lastStarted(template).intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        template.finish();

        Activity cash = AccountsTest.openEntry(main, R.id.cahsMain);
        assertShows(cash, "يورو", "0");
        print(cash, () -> cash.findViewById(R.id.printButton).performClick());
        assertPrinted(pdfText(), "Tea House", "Thank you for your visit");
        assertEquals("the logo on the report", 1, images());

        purchase(main);
        printBill(sale(main));
        assertPrinted(pdfText(), "Tea House", "Thank you for your visit", "Tea");
        assertEquals("the logo on the invoice", 1, images());
    }

    @Test
    public void labelsEditedOnTheLabelScreenArePrintedOnTheBill() {
        MainActivity main = Program.signUp();
        purchase(main);
        Activity labels = labels(main, 1);
        editLabel(labels, "Previous balance", "Old balance");
        editLabel(labels, "Item", "Product");
        // the customer's balance label stays off the discount row, which reads Balance with no discount
        editLabel(labels, "Customer balance before the invoice", "Owed before");
        labels.finish();
        // a printer font small enough that the receipt's column heads fit on one line
        PM.putString(PM.names.font_size_bluetooth_small, "10", main);

        printBill(sale(main));
        String bill = pdfText();
        assertPrinted(bill, "Old balance", "Product");
        assertFalse(bill, bill.contains("Previous balance") || bill.contains("Owed before"));
        // the receipt printed with it heads its unit price (15) Price and its quantity (2) Quantity
        String receipt = BillsTest.pdfText("Report2.pdf");
        assertPrinted(receipt, "Total Price Quantity Item\n30 15 2 Tea");

        // the label screen rebuilt with its language dialog open asks anew, and the pick there shows the labels
        AccountsTest.showTab(main, 3);
        Activity rebuilt = ItemsTest.rebuilt(AccountsTest.openEntry(main, R.id.opentocklabel));
        RecyclerView languages = HostTest.fragment(rebuilt, PrintingLanguageDialog.class).requireView().findViewById(R.id.recyclerView);
        languages.getChildAt(1).findViewById(R.id.card).performClick();
        Program.idle();
        assertTrue(rebuilt.findViewById(R.id.rv_items).isShown());
    }

    @Test
    public void printLanguageChosenOnTheLabelScreenReachesBillsAndStockReports() {
        MainActivity main = Program.signUp();
        purchase(main);
        Activity labels = labels(main, 1);
        // a label of the English bill, the language just chosen
        editLabel(labels, "Previous balance", "Balance before");
        labels.finish();
        pdf bill = printBill(sale(main));
        assertEquals("en", bill.getIntent().getStringExtra("language"));
        assertPrinted(pdfText(), "Balance before");

        // again, with a label of the English stock report
        Activity stockLabels = labels(main, 1);
        ((Spinner) stockLabels.findViewById(R.id.spinner)).setSelection(LabelTypes.INSTANCE.all().indexOf(LabelItemGroup.StoreReportGroup.INSTANCE));
        Program.idle();
        editLabel(stockLabels, "Amount", "Qty in stock");
        stockLabels.finish();
        AccountsTest.showTab(main, 2);
        Activity stock = ReportsTest.ledgerUpTo(main, "5");
        assertShows(stock, "Sugar");
        pdf report = print(stock, () -> {
            stock.findViewById(R.id.printButton).performClick();
            Program.idle();
            HostTest.fragment(stock, DialogStorePrintOption.class).requireView().findViewById(R.id.confirm_text).performClick();
        });
        assertEquals("en", report.getIntent().getStringExtra("language"));
        assertPrinted(pdfText(), "Qty in stock", "Tea", "Sugar");

        // a rebuilt stock screen closes its print dialog
        stock.findViewById(R.id.printButton).performClick();
        Program.idle();
        ItemsTest.rebuiltWithout(stock, DialogStorePrintOption.class);
    }

    @Test
    public void pdfViewerOpensTheFileTheReportWrote() throws IOException {
        MainActivity main = Program.signUp();
        Activity cash = AccountsTest.openEntry(main, R.id.cahsMain);
        assertShows(cash, "يورو", "0");
        pdf viewer = print(cash, () -> cash.findViewById(R.id.printButton).performClick());
        // the pages are not drawn here (see the README): an empty page list and the notice
        assertEquals(0, ((RecyclerView) viewer.findViewById(R.id.pdf_pages)).getAdapter().getItemCount());
        assertEquals(viewer.getString(R.string.pdf_not_found), ShadowToast.getTextOfLatestToast());
        assertPrinted(pdfText(), "Cash box balances");

        viewer.findViewById(R.id.pdf_share).performClick();
        Intent chooser = shadowOf(viewer).getNextStartedActivity();
        Uri shared = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        try (InputStream in = viewer.getContentResolver().openInputStream(shared)) {
            assertArrayEquals(Files.readAllBytes(new File(startup.cacheFolder, "Report.pdf").toPath()), in.readAllBytes());
        }
    }
}
