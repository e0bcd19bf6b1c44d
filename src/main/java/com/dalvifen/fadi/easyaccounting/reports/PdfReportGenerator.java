/*
 * Builds the PDF reports: the two build methods open an iText Document that writes to a single
 * cache file, add an optional logo, a four-column company and report info table, a separator and a
 * footer title, then return the still-open Document for the caller to fill and close. The many
 * static cell and table factories style text with the shared static fonts, mostly right-to-left,
 * with vertical padding from PV.lineSpacing. bodyFont is one shared Font object whose size several
 * methods change in place, so the order of calls decides the size later cells get. openPdf hands
 * the finished file to an external viewer.
 */
package com.dalvifen.fadi.easyaccounting.reports;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;

import androidx.core.content.FileProvider;

import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.FontFactory;
import com.itextpdf.text.Image;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.RectangleReadOnly;
import com.itextpdf.text.pdf.BaseFont;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;
import com.itextpdf.text.pdf.draw.LineSeparator;
import com.dalvifen.fadi.easyaccounting.PM;
import com.dalvifen.fadi.easyaccounting.PV;
import com.dalvifen.fadi.easyaccounting.pdfhelper.FontName;
import com.dalvifen.fadi.easyaccounting.startup;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Objects;

import logo.LogoLoader;

public class PdfReportGenerator {
    /**
     * Each instance writes to the same path, Report.pdf in startup.cacheFolder, so a later build
     * on any instance overwrites the earlier file.
     */
    public File reportFile;
    private final Context context;
    /**
     * Only buildPortraitDocument sets this to true, and nothing resets it, so it stays true on
     * this instance after any portrait build that found a logo; both info tables read it to choose
     * where the company name goes.
     */
    private boolean hasLogo = false;

    /**
     * Used by the padded title and the bold cell factories; it is not assigned in this class.
     */
    public static Font headerFont;
    /**
     * One Font shared by every instance and every static factory that uses it; a size change made
     * for one cell carries over to all cells created later until it is changed again.
     */
    public static Font bodyFont;
    BaseColor color;

    /**
     * Reads the theme colour from startup as four ints in red, green, blue, alpha order, fixes the
     * report path, makes sure the cache folder exists and then reloads bodyFont.
     */
    public PdfReportGenerator(Context context) {
        this.context = context;
        Environment.getExternalStorageDirectory().getAbsolutePath();
        int[] rgba = startup.getInstance().getColors();
        color = new BaseColor(rgba[0], rgba[1], rgba[2], rgba[3]);
        reportFile = new File(startup.cacheFolder +"/Report.pdf");

        File cacheDir = new File(startup.cacheFolder);
        // mkdir creates only the last folder, so the parent of startup.cacheFolder must already
        // exist; its result is not checked.
        if (!cacheDir.exists()) {
            cacheDir.mkdir();
        }
        // IDENTITY_H encoding lets the embedded font draw Unicode text, including the
        // right-to-left script in the reports.
        bodyFont = FontFactory.getFont("assets/fonts/" + FontName.STANDER.get(), BaseFont.IDENTITY_H, PV.printFontSize);
    }

    /**
     * Resizes the shared bodyFont to FontSize before making the paragraph, and leaves it at that
     * size, so later cells keep FontSize until a caller sets it back.
     */
    public static PdfPTable createTitleTable(String headerTitle, float FontSize, int textAlignement) {
        PdfPTable table = new PdfPTable(1);

        bodyFont.setSize(FontSize);
        // RTL run direction lets the cell lay out right-to-left text; the paragraph alignment
        // passed in still decides where the line sits.
        table.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
        PdfPCell cell = new PdfPCell();
        Paragraph numberPhrase = new Paragraph(headerTitle, bodyFont);
        numberPhrase.setAlignment(textAlignement);
        cell.addElement(numberPhrase);
        cell.setHorizontalAlignment(Element.ALIGN_CENTER);
        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        cell.setBorder(PdfPCell.NO_BORDER);
        table.addCell(cell);
        return table;
    }
    /**
     * Same single borderless cell as createTitleTable, but in headerFont without changing any
     * size, and with PV.lineSpacing above and below.
     */
    public static PdfPTable createPaddedTitleTable(String headerTitle, float FontSize, int textAlignement) {
        PdfPTable table = new PdfPTable(1);

        table.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
        PdfPCell cell = new PdfPCell();
        Paragraph numberPhrase = new Paragraph(headerTitle, headerFont);
        numberPhrase.setAlignment(textAlignement);
        cell.addElement(numberPhrase);
        cell.setHorizontalAlignment(Element.ALIGN_CENTER);
        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        cell.setBorder(PdfPCell.NO_BORDER);
        cell.setPaddingBottom(PV.lineSpacing);
        cell.setPaddingTop(PV.lineSpacing);
        table.addCell(cell);
        return table;
    }

    /**
     * The fixed 2.5 point height keeps the newline phrase from adding a full line of space; the
     * span of 4 matches the four columns of both info tables.
     */
    private PdfPCell createSpacerCell() {
        PdfPCell cell = new PdfPCell(new Phrase("\n"));
        cell.setFixedHeight(2.5f);
        cell.setColspan(4); // Span across all columns
        cell.setBorder(PdfPCell.NO_BORDER);

        return cell;
    }


    /**
     * Bordered cell, centred both ways, with PV.lineSpacing padding above and below.
     */
    public static PdfPCell createTextCell(String text) {
        Paragraph numberPhrase = new Paragraph(text, bodyFont);

        PdfPCell cell = new PdfPCell(numberPhrase);
        cell.setPaddingBottom(PV.lineSpacing);

        cell.setPaddingTop(PV.lineSpacing);
        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        cell.setHorizontalAlignment(Element.ALIGN_CENTER);
        return cell;
    }

    private PdfPCell createBorderlessCell(String text, int alignment) {
        PdfPCell cell = new PdfPCell(new Phrase(text, bodyFont));
        cell.setBorder(PdfPCell.NO_BORDER);
        cell.setHorizontalAlignment(alignment);

        return cell;
    }

    /**
     * Text cell filled with colour c; text colour and size come from bodyFont as it stands when
     * called.
     */
    public static PdfPCell createColoredCell(String numberText, BaseColor c) {
        PdfPCell cell = new PdfPCell(new Paragraph(numberText, bodyFont));

        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        cell.setHorizontalAlignment(Element.ALIGN_CENTER);
        cell.setBackgroundColor(c);
        cell.setPaddingBottom(PV.lineSpacing);

        cell.setPaddingTop(PV.lineSpacing);
        return cell;
    }
    public static PdfPCell createColoredPaddedCell(String numberText, BaseColor c,float FontSize) {


        PdfPCell cell = new PdfPCell(new Paragraph(numberText, bodyFont));

        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        cell.setHorizontalAlignment(Element.ALIGN_CENTER);
        cell.setBackgroundColor(c);
        cell.setPaddingBottom(PV.lineSpacing);

        cell.setPaddingTop(PV.lineSpacing);
        return cell;
    }


    /**
     * border takes the PdfPCell border bit flags, for example PdfPCell.BOTTOM alone draws only the
     * lower edge.
     */
    public static PdfPCell createBorderedColoredCell(String numberText, BaseColor c,int border) {
        PdfPCell cell = new PdfPCell(new Paragraph(numberText, bodyFont));

        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        cell.setHorizontalAlignment(Element.ALIGN_CENTER);
        cell.setBackgroundColor(c);
        cell.setBorder(border);
        cell.setPaddingBottom(PV.lineSpacing);

        cell.setPaddingTop(PV.lineSpacing);
        return cell;
    }
    /**
     * Uses its own Font loaded fresh at PV.printFontSize so the text colour tc does not leak into
     * the shared bodyFont.
     */
    public static PdfPCell createColoredTextCell(String numberText, BaseColor c,BaseColor tc) {
        Font cellFont = FontFactory.getFont("assets/fonts/" + FontName.STANDER.get(), BaseFont.IDENTITY_H,  PV.printFontSize);

        PdfPCell cell = new PdfPCell(new Paragraph(numberText, cellFont));
        cellFont.setColor(tc);
        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        cell.setHorizontalAlignment(Element.ALIGN_CENTER);
        cell.setBackgroundColor(c);
        cell.setPaddingBottom(PV.lineSpacing);

        cell.setPaddingTop(PV.lineSpacing);
        return cell;
    }
    /**
     * Own Font so colour tc stays local; the later setBorder call replaces the NO_BORDER set just
     * before it, so only the border flags passed in remain.
     */
    public static PdfPCell createStyledCell(String numberText, BaseColor c,BaseColor tc, int border) {
        Font cellFont = FontFactory.getFont("assets/fonts/" + FontName.STANDER.get(), BaseFont.IDENTITY_H,  PV.printFontSize);
        cellFont.setColor(tc);
        PdfPCell cell = new PdfPCell(new Paragraph(numberText, cellFont));

        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        cell.setHorizontalAlignment(Element.ALIGN_CENTER);
        cell.setBackgroundColor(c);
        cell.setBorder(PdfPCell.NO_BORDER);
        cell.setBorder(border);

        cell.setPaddingBottom(PV.lineSpacing);

        cell.setPaddingTop(PV.lineSpacing);
        return cell;
    }
    public static PdfPCell createStyledPaddedCell(String numberText, BaseColor c, BaseColor tc, int border,float FontSize) {
        Font cellFont = FontFactory.getFont("assets/fonts/" + FontName.STANDER.get(), BaseFont.IDENTITY_H,  PV.printFontSize);
        cellFont.setColor(tc);
        PdfPCell cell = new PdfPCell(new Paragraph(numberText, cellFont));

        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        cell.setHorizontalAlignment(Element.ALIGN_CENTER);
        cell.setBackgroundColor(c);
        cell.setBorder(PdfPCell.NO_BORDER);
        cell.setBorder(border);

        cell.setPaddingBottom(PV.lineSpacing);

        cell.setPaddingTop(PV.lineSpacing);
        return cell;
    }


    /**
     * Wraps an iText image; the 2 point top and 15 point bottom padding leave room below it, and
     * the border is removed only when withBorder is false.
     */
    public static PdfPCell createImageCell(com.itextpdf.text.Image image, int alignment, boolean withBorder) {
        PdfPCell cell = new PdfPCell(image);
        cell.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
        cell.setHorizontalAlignment(alignment);
        cell.setPaddingTop(2f);
        cell.setPaddingBottom(15f);
        if (!withBorder)
            cell.setBorder(PdfPCell.NO_BORDER);
        return cell;
    }

    /**
     * headerFont cell with the same 2 and 15 point paddings as the image cell, so text and images
     * in one row line up.
     */
    public static PdfPCell createBoldCell(String text, int alignment) {
        PdfPCell cell = new PdfPCell(new Paragraph(text, headerFont));
        cell.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
        cell.setHorizontalAlignment(alignment);
        cell.setPaddingTop(2f);
        cell.setPaddingBottom(15f);
        return cell;
    }

    public static PdfPCell createBoldBorderCell(String text, int alignment, boolean withBorder) {
        PdfPCell cell = new PdfPCell(new Paragraph(text, headerFont));
        cell.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
        cell.setHorizontalAlignment(alignment);
        cell.setPaddingTop(2f);
        cell.setPaddingBottom(15f);
        if (!withBorder)
            cell.setBorder(PdfPCell.NO_BORDER);
        return cell;
    }

    /**
     * Plain bordered cell in bodyFont, centred both ways with no extra padding.
     */
    public static PdfPCell createCenteredCell(String text) {
        PdfPCell cell = new PdfPCell(new Paragraph(text, bodyFont));
        cell.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
        cell.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);

        return cell;
    }
    public static PdfPCell createBackgroundCell(String text, BaseColor c) {
        PdfPCell cell = new PdfPCell(new Paragraph(text, bodyFont));
        cell.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
        cell.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);

        cell.setBackgroundColor(c);
        return cell;
    }
    /**
     * Like createStyledCell, but with no extra padding, so the cell keeps iText's default padding.
     */
    public static PdfPCell createStyledNoPaddingCell(String numberText, BaseColor c,BaseColor tc, int border) {
        Font cellFont = FontFactory.getFont("assets/fonts/" + FontName.STANDER.get(), BaseFont.IDENTITY_H,  PV.printFontSize);
        cellFont.setColor(tc);
        PdfPCell cell = new PdfPCell(new Paragraph(numberText, cellFont));

        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        cell.setHorizontalAlignment(Element.ALIGN_CENTER);
        cell.setBackgroundColor(c);
        cell.setBorder(PdfPCell.NO_BORDER);
        cell.setBorder(border);



        return cell;
    }





    /**
     * The trailing space keeps right-aligned text off the cell edge; the cell is borderless and
     * padded by PV.lineSpacing.
     */
    private PdfPCell createRightAlignedCell(String text) {
        PdfPCell cell = new PdfPCell(new Phrase(text + " ", bodyFont));
        cell.setHorizontalAlignment(PdfPCell.ALIGN_RIGHT);
        cell.setPaddingBottom(PV.lineSpacing);

        cell.setPaddingTop(PV.lineSpacing);
        cell.setBorder(PdfPCell.NO_BORDER);
        return cell;
    }

    /**
     * Loads its own Font at PV.printFontSize so resizing bodyFont elsewhere does not affect it;
     * colspan and rowspan let one cell cover several columns or rows.
     */
    public static PdfPCell createSpanCell(String text, int colspan, int rowspan, int border) {
        Font cellFont = FontFactory.getFont("assets/fonts/" + FontName.STANDER.get(), BaseFont.IDENTITY_H,  PV.printFontSize);
        PdfPCell cell = new PdfPCell(new Paragraph(text, cellFont));
        cell.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
        cell.setPaddingBottom(PV.lineSpacing);

        cell.setPaddingTop(PV.lineSpacing);
        cell.setColspan(colspan);
        cell.setRowspan(rowspan);
        cell.setBorder(border);
        cell.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        return cell;
    }

    /**
     * Wraps the file in a FileProvider content URI, then asks for any app that can view PDFs,
     * granting it read access for that URI only.
     */
    public static void openPdf(Activity activity, String filePath) {
        File file = new File(filePath);
        Uri uri = FileProvider.getUriForFile(Objects.requireNonNull(activity), "com.example.easyaccounting.provider", file);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/pdf");
        // NO_HISTORY keeps the viewer out of the back stack once the user leaves it.
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NO_HISTORY);
        PackageManager pm = activity.getPackageManager();
        // Both branches start the viewer; only the branch where no handler is found guards the
        // call, so a missing viewer ends silently instead of throwing.
        if (intent.resolveActivity(pm) == null) {
            try {
                activity.startActivity(intent);
            } catch (Exception e) {
            }
        } else {
            activity.startActivity(intent);
        }
    }


    /**
     * One column per entry of itemsTexts, for example three texts make a three-column table with
     * one row, spanning 97 percent of the page width.
     */
    public PdfPTable createHeaderTable(BaseColor background, String[] itemsTexts) {

        PdfPTable table = new PdfPTable(itemsTexts.length);
        table.setWidthPercentage(97);
        try {
            // Resets the shared bodyFont, which earlier calls may have resized, so header text
            // uses the standard print size.
            bodyFont.setSize(PV.printFontSize);
            table.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
            table.getDefaultCell().setHorizontalAlignment(Element.ALIGN_CENTER);
            table.getDefaultCell().setVerticalAlignment(Element.ALIGN_MIDDLE);


            for (int i = 0; i < itemsTexts.length; i++) {
                // Adding a Paragraph copies the default cell, so the centring set above applies to
                // each header cell.
                table.addCell(new Paragraph(itemsTexts[i], bodyFont));
            }
            // Marks the first row as a header, which iText repeats at the top of each page when
            // the table splits.
            table.setHeaderRows(1);
            // The added cells are styled after the fact through the row, because background and
            // padding were not set on the default cell.
            PdfPCell[] cells = table.getRow(0).getCells();
            for (int j = 0; j < itemsTexts.length; j++) {
                cells[j].setBackgroundColor(background);
                cells[j].setPaddingBottom(PV.lineSpacing);
                cells[j].setPaddingTop(PV.lineSpacing);
                cells[j].setHorizontalAlignment(Element.ALIGN_CENTER);
                cells[j].setVerticalAlignment(Element.ALIGN_MIDDLE);
            }

        } catch (Exception e) {
            e.printStackTrace();

        }
        return table;
    }

    /**
     * Opens an A4 portrait Document writing to reportFile and adds the header block; it is
     * returned open, and on success the caller must add the body and close it so PdfWriter
     * finishes the file.
     */
    public Document buildPortraitDocument(String title, String subtitle, String date,
                                          String time, String currency, String textFooter) {

        String footerText = new CompanyInfo(context).loadSettings().footer;
        // Adds the print date and time to the footer unless that preference is off; the preference
        // defaults to on.
        if (PM.getBooleanWithDefault(PM.names.Print_Time_Date_Doc, context, Boolean.TRUE))
            footerText += ("\n" + String.format("تاريخ الطباعة:  %s التوقيت: %s",
                    PV.todayDate(),
                    PV.currentTime()));
        // The bottom margin grows with the footer text: a 60 character footer gives 30 points;
        // margins are 10 left, 10 right and 35 top.
        float footerLen = footerText.length() / 2f;
        Document document = new Document(PageSize.A4, 10f, 10f, 35f, footerLen);


        try {
            PdfWriter writer;
            // The writer must be bound before document.open(), otherwise the opened document has
            // no output.
            writer = PdfWriter.getInstance(document, new FileOutputStream(reportFile));

            document.open();
            document.addCreationDate();
            document.addAuthor("Sample Publisher");
            document.addCreator("Sample Publisher");
            // The page event gets the context so it can draw per-page content while the document
            // is written.
            ReportPageEvents event = new ReportPageEvents();
            event.context = context;
            writer.setPageEvent(event);
            LogoLoader logoLoader = new LogoLoader(context);
            Bitmap bm = logoLoader.load();

            // Records the logo here because createPortraitInfoTable, called below, reads hasLogo
            // to decide where the company name goes.
            if (bm != null) {
                hasLogo = true;
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;

                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                // PNG is lossless, so the quality value has no effect; the bytes are read back
                // into an iText Image.
                bm.compress(Bitmap.CompressFormat.PNG, 100, stream);

                Image image = Image.getInstance(stream.toByteArray());
                int logoSize = 55;
                // scaleToFit keeps the aspect ratio, so the logo fits inside a 55 by 55 point box.
                image.scaleToFit(logoSize, logoSize);
                // Absolute coordinates on the 595 by 842 point A4 page with origin at the lower
                // left: the lower left corner sits 277 points from the left and 768 from the
                // bottom, so the top is at most 823.
                image.setAbsolutePosition(277, 768);
                document.add(image);

            }


            // Create a PdfPTable with 4 columns
            document.add(createPortraitInfoTable(title,subtitle,date,time,currency));

            // Blank line before the rule, so the separator does not touch the info table.
            document.add(new Phrase("\r\n"));
            document.add(new LineSeparator());
            // PV.printColumns is passed as the font size, and createTitleTable leaves bodyFont at
            // that size afterwards.
            document.add(createTitleTable(textFooter, PV.printColumns, Element.ALIGN_CENTER));


        } catch (DocumentException e) {
            // Errors are only printed; the document is still returned, possibly unopened or partly
            // filled.
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return document;

    }

    /**
     * Landscape version of buildPortraitDocument with fixed margins and no time row; it does not
     * set hasLogo, so the info table uses the value left from an earlier portrait build on this
     * instance.
     */
    public Document buildLandscapeDocument(String title, String subtitle, String date,
                                           String currency, String textFooter) {
        // Width and height swapped from A4 so the long edge runs horizontally.
        RectangleReadOnly rotatedSize = new RectangleReadOnly(842f, 595f); // A4 rotated
        Document document = new Document(rotatedSize, 30f, 30f, 30f, 50f);


        try {
            PdfWriter writer;
            writer = PdfWriter.getInstance(document, new FileOutputStream(reportFile));

            document.open();
            document.addCreationDate();
            document.addAuthor("Sample Publisher");
            document.addCreator("Sample Publisher");
            ReportPageEvents event = new ReportPageEvents();
            event.context = context;
            writer.setPageEvent(event);
            LogoLoader logoLoader = new LogoLoader(context);
            Bitmap bm = logoLoader.load();

            if (bm != null) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;

                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                bm.compress(Bitmap.CompressFormat.PNG, 100, stream);

                Image image = Image.getInstance(stream.toByteArray());
                int logoSize = 60;
                image.scaleToFit(logoSize, logoSize);
                // Anchors the logo's top edge on the top margin: document.top() is 595 minus 30,
                // that is 565, so a 60 point high logo gets y = 505.
                image.setAbsolutePosition(260, document.top() - image.getScaledHeight());
                document.add(image);

            }


            // Create a PdfPTable with 4 columns
            document.add(createLandscapeInfoTable(title, subtitle, date, currency));

            document.add(new Phrase("\r\n"));
            document.add(new LineSeparator());
            // Uses PV.defaultFontSize for the footer title, which also leaves bodyFont at that
            // size.
            document.add(createTitleTable(textFooter, PV.defaultFontSize, Element.ALIGN_CENTER));


        } catch (DocumentException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return document;

    }


    /**
     * Four locked columns of 160, 170, 140 and 53 points, left aligned; with RTL the first cell of
     * each row appears on the right, so each row reads label, value, company text, extra.
     */
    public PdfPTable createPortraitInfoTable(String title, String subtitle, String date, String time, String currency) {
        PdfPTable table = new PdfPTable(4);
        try {

            CompanyInfo companyInfo = new CompanyInfo(context);
            companyInfo = companyInfo.loadSettings();
            float[] columnWidths = {160f, 170f, 140f, 53f};
            table.setTotalWidth(columnWidths);

            // Locking the width makes iText use the absolute widths above rather than a percentage
            // of the page.
            table.setLockedWidth(true);

            table.setHorizontalAlignment(Element.ALIGN_LEFT);
            table.getDefaultCell().setBorderWidth(0);

            bodyFont.setSize(PV.printFontSize);
            table.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
            table.getDefaultCell().setHorizontalAlignment(Element.ALIGN_CENTER);
            table.getDefaultCell().setVerticalAlignment(Element.ALIGN_MIDDLE);


            // The spacer spans all four columns and fills a row by itself, so the rows below stay
            // aligned to four cells.
            table.addCell(createSpacerCell());

            // Each group of four addCell calls is one row; a row that is short of four cells would
            // shift every later cell.
            table.addCell(createRightAlignedCell(title + " \uD83D\uDCF1"));
            table.addCell(createBorderlessCell(subtitle + " ", Element.ALIGN_LEFT));
            table.addCell(createBorderlessCell(" ", Element.ALIGN_LEFT));
            table.addCell(createBorderlessCell(" ", Element.ALIGN_CENTER));

            table.addCell(createRightAlignedCell(context.getString(2131953450) + " "));
            table.addCell(createBorderlessCell(date + " ", Element.ALIGN_LEFT));
            table.addCell(createBorderlessCell(" ", Element.ALIGN_LEFT));
            table.addCell(createBorderlessCell(companyInfo.subName, Element.ALIGN_CENTER));

            String companyText = companyInfo.companyName + "\n";
            // The tax line is added only when a tax number is set; for a name N and number 123 the
            // text is N, a blank line, then the label and 123.
            if (!(companyInfo.taxNumber == null || companyInfo.taxNumber.isEmpty())) {
                companyText += "\n" + context.getString(2131952383) + "   " + companyInfo.taxNumber;
            }

            table.addCell(createRightAlignedCell(context.getString(2131953453)));
            table.addCell(createBorderlessCell(time, Element.ALIGN_LEFT));
            // The company text goes into exactly one of two cells: here in row three when no logo
            // was found, otherwise in row four below.
            table.addCell(createBorderlessCell(hasLogo ? "" : companyText, Element.ALIGN_CENTER));
            table.addCell(createBorderlessCell(companyInfo.logo, Element.ALIGN_CENTER));

            table.addCell(createRightAlignedCell(context.getString(2131953449)));
            table.addCell(createBorderlessCell(currency, Element.ALIGN_LEFT));
            // Shrinks the shared font for the company text cell only, then restores
            // PV.printFontSize for the remaining cell.
            bodyFont.setSize(PV.printColumns);
            table.addCell(createBorderlessCell(!hasLogo ? "" : companyText, Element.ALIGN_CENTER));

            bodyFont.setSize(PV.printFontSize);
            table.addCell(createBorderlessCell(companyInfo.subInfo, Element.ALIGN_CENTER));


        } catch (DocumentException e) {
            e.printStackTrace();
        }
        return table;
    }

    /**
     * Same layout as the portrait table but with widths 160, 480, 100 and 53 points, no time row,
     * and the plain company name without the tax line.
     */
    public PdfPTable createLandscapeInfoTable(String title, String subtitle, String date, String currency) {
        PdfPTable table = new PdfPTable(4);
        try {

            CompanyInfo companyInfo = new CompanyInfo(context);
            companyInfo = companyInfo.loadSettings();
            float[] columnWidths = {160f, 480f, 100f, 53f};
            table.setTotalWidth(columnWidths);

            table.setLockedWidth(true);

            table.setHorizontalAlignment(Element.ALIGN_LEFT);
            table.getDefaultCell().setBorderWidth(0);

            bodyFont.setSize(PV.printFontSize);
            table.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
            table.getDefaultCell().setHorizontalAlignment(Element.ALIGN_CENTER);
            table.getDefaultCell().setVerticalAlignment(Element.ALIGN_MIDDLE);


            table.addCell(createSpacerCell());

            table.addCell(createRightAlignedCell(title));
            table.addCell(createBorderlessCell(subtitle, Element.ALIGN_LEFT));
            table.addCell(createBorderlessCell("", Element.ALIGN_LEFT));
            table.addCell(createBorderlessCell(companyInfo.subName, Element.ALIGN_CENTER));

            table.addCell(createRightAlignedCell(context.getString(2131953450)));
            table.addCell(createBorderlessCell(date, Element.ALIGN_LEFT));
            // Company name appears here without a logo, otherwise in the next row at
            // PV.printColumns size; exactly one of the two cells holds it.
            table.addCell(createBorderlessCell(hasLogo ? "" : companyInfo.companyName, Element.ALIGN_CENTER));
            table.addCell(createBorderlessCell(companyInfo.logo, Element.ALIGN_CENTER));


            table.addCell(createRightAlignedCell(context.getString(2131953449)));
            table.addCell(createBorderlessCell(currency, Element.ALIGN_LEFT));
            bodyFont.setSize(PV.printColumns);
            table.addCell(createBorderlessCell(!hasLogo ? "" : companyInfo.companyName, Element.ALIGN_CENTER));

            // Restores the standard print size so the last cell and any later cells built on
            // bodyFont are not left at the smaller size.
            bodyFont.setSize(PV.printFontSize);
            table.addCell(createBorderlessCell(companyInfo.subInfo, Element.ALIGN_CENTER));


        } catch (DocumentException e) {
            e.printStackTrace();
        }
        return table;
    }
}
