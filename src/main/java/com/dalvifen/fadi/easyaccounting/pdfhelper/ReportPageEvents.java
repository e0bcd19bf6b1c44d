/*
 * iText page events that add a heading table at the start of every page and write two centered
 * lines under the bottom margin at the end of every page. The same table instance is added each
 * time.
 */
package com.dalvifen.fadi.easyaccounting.pdfhelper;

import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.pdf.ColumnText;
import com.itextpdf.text.pdf.PdfContentByte;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfPageEventHelper;
import com.itextpdf.text.pdf.PdfWriter;

public class ReportPageEvents extends PdfPageEventHelper {
    String headerText, footerText;
    PdfPTable table;

    public ReportPageEvents(PdfPTable table, String headerText, String footerText) {
        this.headerText = headerText;
        this.table = table;
        this.footerText = footerText;
    }

    @Override
    public void onEndPage(PdfWriter writer, Document document) {
        PdfContentByte cb = writer.getDirectContent();
        Phrase header = new Phrase(headerText, PdfStyles.createFont());

        ColumnText.showTextAligned(cb, Element.ALIGN_CENTER,
                header,
                (document.right() - document.left()) / 2 + document.leftMargin(),
                document.bottom() - 10, 0, PdfWriter.RUN_DIRECTION_RTL, 0);
        header = new Phrase(footerText, PdfStyles.createFont());

        ColumnText.showTextAligned(cb, Element.ALIGN_CENTER,
                header,
                (document.right() - document.left()) / 2 + document.leftMargin(),
                document.bottom() - 25, 0, PdfWriter.RUN_DIRECTION_RTL, 0);
    }

    @Override
    public void onStartPage(PdfWriter writer, Document document) {
        // A DocumentException is only printed, so that page goes on without the table and
        // separator.
        try {
            table.setSpacingAfter(10f);

            document.add(table);
            document.add(PdfImageUtils.createSeparator());
        } catch (DocumentException e) {
            e.printStackTrace();
        }
    }
}
