/*
 * Builds an iText document for a company report and writes it to Report2.pdf in the cache folder.
 * The page width comes from a stored preference, and the height comes from the caller. The
 * constructor loads the company settings and then creates and opens the document. Callers add
 * content through getDocument() and finish with close(), which also records "bell" with "pdf_src"
 * in TempStore.
 */
package com.dalvifen.fadi.easyaccounting.pdfhelper;

import android.content.Context;

import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfWriter;
import com.dalvifen.fadi.easyaccounting.TempStore;
import com.dalvifen.fadi.easyaccounting.PM;
import com.dalvifen.fadi.easyaccounting.reports.CompanyInfo;
import com.dalvifen.fadi.easyaccounting.startup;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

public class CompanyPdfReport {

    Document document;
    Context context;
    int pageWidth = 0;
    CompanyInfo companyInfo;

    /**
     * pageHeight is unboxed when the page rectangle is built, so it must not be null.
     */
    public CompanyPdfReport(Context context, Float pageHeight) {
        this.context = context;
        this.companyInfo = new CompanyInfo(context);
        // The object returned by loadSettings() replaces the freshly constructed instance.
        this.companyInfo = companyInfo.loadSettings();

        this.document = this.createDocument(pageHeight);
    }

    private Document createDocument(Float pageHeight) {

        try {
            File cacheFolderF = new File(startup.cacheFolder);
            if (!cacheFolderF.exists()) cacheFolderF.mkdir();
            File file = new File(startup.cacheFolder + "/Report2.pdf");

            // The default of "375" applies when no width is stored. A stored value that is not a
            // number throws NumberFormatException, which the catch below does not handle.
            pageWidth = Integer.parseInt(PM.getStringWithDefault(PM.names.width_page, this.context, "375"));
            Rectangle PAGE_SIZE = new Rectangle(pageWidth, pageHeight);
            PAGE_SIZE.setBackgroundColor(BaseColor.WHITE);
            // The margins are 5 on the left and right, 60 at the top and 0 at the bottom.
            this.document = new Document(PAGE_SIZE, 5, 5, 60, 0);


            PdfWriter.getInstance(document, new FileOutputStream(file));

            // Open the document for writing
            document.open();


            document.addCreationDate();
            document.addAuthor("Example Publisher");
            document.addCreator("Example Publisher");

        } catch (DocumentException | FileNotFoundException e) {
            // If writer setup fails, the document is returned without being opened.
            e.printStackTrace();
        }

        return document;
    }

    public Document getDocument() {
        return document;
    }

    public void close() {
        // The guard means that calling close() again, or after a failed open, does nothing to the
        // document.
        if (document.isOpen()) {
            document.close();
        }

        TempStore.put("bell", "pdf_src");
    }
}
