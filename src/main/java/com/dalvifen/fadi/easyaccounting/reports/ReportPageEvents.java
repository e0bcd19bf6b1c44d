/*
 * Acts as an iText page-event handler that stamps a footer on each finished PDF page. onEndPage
 * reads the company settings and print preferences through the public context, builds the footer
 * text, and puts it in a one-cell right-to-left table. It then writes that table at a fixed spot
 * below the page content.
 */
package com.dalvifen.fadi.easyaccounting.reports;

import android.content.Context;

import com.itextpdf.text.Document;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.FontFactory;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.pdf.BaseFont;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfPageEventHelper;
import com.itextpdf.text.pdf.PdfWriter;
import com.dalvifen.fadi.easyaccounting.PM;
import com.dalvifen.fadi.easyaccounting.PV;
import com.dalvifen.fadi.easyaccounting.pdfhelper.FontName;

public class ReportPageEvents extends PdfPageEventHelper {
    /**
     * Must be set before the writer fires page events, since onEndPage hands it to CompanyInfo and
     * PM.
     */
    public Context context;
    /**
     * Created in onEndPage before createTextTable uses it, and resized in place on every call.
     */
    Font font;

    /**
     * Builds one borderless right-to-left cell holding the text as a Paragraph with the given
     * alignment.
     */
    private PdfPTable createTextTable(String content, float fontSize, int alignment) {
        PdfPTable table = new PdfPTable(1);
        font.setSize(fontSize);

        Paragraph paragraph = null;

        table.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
        PdfPCell cell = new PdfPCell();
        paragraph = new Paragraph(content, font);
        paragraph.setAlignment(alignment);
        cell.addElement(paragraph);
        cell.setBorder(PdfPCell.NO_BORDER);
        table.addCell(cell);
        return table;
    }

    /**
     * The footer's top sits at the bottom margin, or higher if the table is taller than the margin.
     */
    private void writeTable(PdfWriter writer, Document document, PdfPTable table, int length) {

        // A zero width means none was set. Fixing it at 550 points lets iText lay out rows before
        // getTotalHeight is read.
        if (table.getTotalWidth() == 0) {
            //mark whole space

            float totalWidth = 550;
            table.setTotalWidth(totalWidth);
        }
        // the table height and bottom margin give the vertical position of the footer
        float y = Math.max(document.bottom(), table.getTotalHeight());
        // Rows 0 to -1 select every row. Writing to the direct content places the table at an
        // absolute position, outside the document's flow.
        table.writeSelectedRows(0, -1, document.left(), y, writer.getDirectContent());

    }

    @Override
    public void onEndPage(PdfWriter writer, Document document) {
        // Settings are reloaded at every page end, so changes show on later pages.
        CompanyInfo company = new CompanyInfo(this.context).loadSettings();
        // IDENTITY_H encoding lets the font show Unicode text such as Arabic.
        font = FontFactory.getFont("assets/fonts/" + FontName.STANDER.get(), BaseFont.IDENTITY_H);

        String text = company.footer;
        int h = text.length();
        // Adds the print date and time line unless the preference has been turned off.
        boolean printTime = PM.getBooleanWithDefault(PM.names.Print_Time_Date_Doc, this.context, true);
        if (printTime) {
            String template21 = "تاريخ الطباعة:  %s التوقيت: %s";
            text += "\n";
            text += String.format(template21, PV.todayDate(), PV.currentTime());
            // Recomputed to include the appended date line.
            h = text.length();
        }

        PdfPTable thanksTable = createTextTable(text, PV.defaultFontSize.intValue(), Element.ALIGN_CENTER);
        writeTable(writer, document, thanksTable, h);


    }


    /**
     * Left empty, so pages need no setup before their content.
     */
    @Override
    public void onStartPage(PdfWriter writer, Document document) {
    }

}
