/*
 * Builds either constructor's document into Report.pdf in the cache folder and opens it for the
 * caller to fill through getDocument(). open() or openWithLanguage() then finishes the file. If
 * TempStore holds a "directWifi" entry, the file goes straight to the print system; otherwise the
 * pdf viewer activity is started. Both constructors write to the same path, so a report created
 * before an earlier one is opened overwrites the earlier file.
 */
package com.dalvifen.fadi.easyaccounting.pdfhelper;

import android.content.Context;
import android.content.Intent;
import android.print.PrintAttributes;
import android.print.PrintManager;
import android.widget.Toast;

import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfWriter;
import com.dalvifen.fadi.easyaccounting.TempStore;
import com.dalvifen.fadi.easyaccounting.pdfhelper.print_language.Language;
import com.dalvifen.fadi.easyaccounting.premium.upgrade_class.ObjectKey;
import com.dalvifen.fadi.easyaccounting.startup;
import labels.LabelItemGroup;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

/**
 * Wraps an iText Document written to Report.pdf in the cache folder, and opens
 * or prints it once finished.
 */
public class PdfReport {
    Rectangle pageSize;
    Context context;
    Document document;


    /**
     * The events object is registered as the writer's page event, so it receives callbacks while
     * pages are produced. The margins are fixed at 30 at the top and 50 at the bottom, with none
     * on the sides.
     */
    public PdfReport(Context context, ReportPageEvents events, Rectangle pageSize) {
        this.context = context;
        this.pageSize = pageSize;
        this.document = this.createDocument(events);

    }

    /**
     * marginB is used for both the top and bottom margins, the sides have none, and no page events
     * are registered.
     */
    public PdfReport(Context context, Rectangle pageSize, float marginB) {
        this.context = context;
        this.pageSize = pageSize;
        this.document = this.createDocumentWithMargin(marginB);

    }

    private Document createDocument(ReportPageEvents event) {
        Document document = new Document(pageSize, 0, 0, 30, 50);

        try {
            File cacheFolderF = new File(startup.cacheFolder);
            // mkdir creates only the last folder level, so the parent of cacheFolder must already
            // exist.
            if (!cacheFolderF.exists()) cacheFolderF.mkdir();
            File file = new File(startup.cacheFolder + "/Report.pdf");

            // Opening a FileOutputStream truncates any earlier Report.pdf before the new content
            // is written.
            PdfWriter writer = PdfWriter.getInstance(document, new FileOutputStream(file));
            writer.setPageEvent(event);
            // Open the document for writing
            document.open();

            document.addCreationDate();
            document.addAuthor("Example Publisher");
            document.addCreator("Example Publisher");
        } catch (DocumentException e) {
            // On failure the document stays unopened, so open() and openWithLanguage() return
            // without showing anything.
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        return document;
    }


    private Document createDocumentWithMargin(float marginB) {
        Document document = new Document(pageSize, 0, 0, marginB, marginB);

        try {
            File cacheFolderF = new File(startup.cacheFolder);
            if (!cacheFolderF.exists()) cacheFolderF.mkdir();
            File file = new File(startup.cacheFolder + "/Report.pdf");

            PdfWriter.getInstance(document, new FileOutputStream(file));

            document.open();

            document.addCreationDate();
            document.addAuthor("Example Publisher");
            document.addCreator("Example Publisher");
        } catch (DocumentException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return document;
    }


    /**
     * The empty attributes leave paper and layout choices to the print dialog. The adapter reads
     * Report.pdf only when the framework asks it to write.
     */
    private void print() {
        PrintManager printManager = (PrintManager) context.getSystemService(Context.PRINT_SERVICE);

        try {
            printManager.print("Document", new PdfPrintAdapter(context, startup.cacheFolder + "/Report.pdf"), new PrintAttributes.Builder().build());
        } catch (Exception e) {
            // Failures when starting the print job are reported as a short error toast rather than
            // thrown to the caller.
            Toast.makeText(context, "لم يتمكن من طباعة الملف", Toast.LENGTH_SHORT).show();
        }

    }

    public Document getDocument() {
        return document;
    }

    public void open() {
        // A document that never opened has written nothing, so no older Report.pdf is shown.
        if (!document.isOpen()) return;
        // Closing the document finishes and flushes Report.pdf, so it has to happen before the
        // file is printed or shown.
        document.close();

        Object isDirectWifi = TempStore.take("directWifi");

        if (isDirectWifi != null) {
            print();
        } else {
            Intent intent = new Intent(context, com.dalvifen.fadi.easyaccounting.pdfhelper.pdf.class);
            context.startActivity(intent);
        }
    }

    public void openWithLanguage(Language targetLanguage, LabelItemGroup labelItemGroup) {
        // A document that never opened has written nothing, so no older Report.pdf is shown.
        if (!document.isOpen()) return;
        document.close();

        Object isDirectWifi = TempStore.take("directWifi");

        // The label group is stored before branching, so it is stored on the print path as well as
        // the viewer path.
        TempStore.put(labelItemGroup, ObjectKey.labelItemGroup.name());

        if (isDirectWifi != null) {
            print();
        } else {
            Intent intent = new Intent(context, pdf.class);
            // Only this path passes the language code, as the "language" extra, to the viewer.
            intent.putExtra("language", targetLanguage.getCode());
            context.startActivity(intent);
        }
    }
}
