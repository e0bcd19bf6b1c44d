/*
 * Collects text or bitmap content plus styling for a single iText table cell, then build turns it
 * into a PdfPCell using a font file path. Constructors set centered alignment and all four
 * borders, and setters adjust the rest before build. Text goes into a Paragraph, or into a Chunk
 * with custom line height; a bitmap becomes a scaled Image. Both kinds get right-to-left direction
 * and middle vertical alignment.
 */
package com.dalvifen.fadi.easyaccounting.pdfhelper;

import android.graphics.Bitmap;

import com.itextpdf.text.BadElementException;
import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Chunk;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.FontFactory;
import com.itextpdf.text.Image;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.pdf.BaseFont;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.IOException;

public class CellBuilder {
    String text;
    Float width;
    Boarder border;
    Integer horizontalAlignment;
    Float borderWidth = 1f;
    BaseColor backgroundColor;
    Boolean scaleImage = false;
    BaseColor textColor = BaseColor.BLACK;
    BaseColor borderColor;
    /**
     * Zero in rowspan, colspan or fontSize means unset: build then skips the span or falls back to
     * defaultFontSize, which is read from PdfStyles.fontSize when the builder is created.
     */
    Integer rowspan = 0, colspan = 0
            , fontSize = 0, defaultFontSize = PdfStyles.fontSize;
    Boolean chunkMode = false;
    Boolean bold = false;
    Float lineHeightExtra = 0f;
    /** Null keeps iText's own bottom padding. */
    Float paddingBottom;

    Bitmap bitmap;
    Integer imageWidth, imageHeight;


    public CellBuilder(String text, Float width) {
        this.text = text == null ? "" : text;
        this.width = width;
        horizontalAlignment = Element.ALIGN_CENTER;
        border = Boarder.ALL;
    }

    public CellBuilder(String text, Float width, Integer rowspan, Integer colspan) {
        this.text = text == null ? "" : text;
        this.width = width;
        horizontalAlignment = Element.ALIGN_CENTER;
        border = Boarder.ALL;
        this.rowspan = rowspan;
        this.colspan = colspan;
    }

    /**
     * Image cells leave text null; build takes the image path because bitmap is non-null.
     */
    public CellBuilder(Bitmap bitmap, Float width, Integer rowspan, Integer colspan, Integer imageWidth, Integer imageHeight) {
        this.bitmap = bitmap;
        this.width = width;
        horizontalAlignment = Element.ALIGN_CENTER;
        border = Boarder.ALL;
        this.rowspan = rowspan;
        this.colspan = colspan;
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
    }


    public void setBackgroundColor(BaseColor backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public void setChunkMode(Boolean chunkMode) {
        this.chunkMode = chunkMode;
    }

    public void setBorder(Boarder border) {
        this.border = border;
    }

    /**
     * Also replaces the border sides, not just the width.
     */
    public void setBorderWidth(Boarder border, Float borderWidth) {
        this.border = border;
        this.borderWidth = borderWidth;
    }

    public void setBorderStyle(Boarder border, Float borderWidth, BaseColor color) {
        this.border = border;
        this.borderWidth = borderWidth;
        this.borderColor = color;
    }

    public void setTextColor(BaseColor textColor) {
        this.textColor = textColor;
    }

    public void setFontSize(Integer fontSize) {
        this.fontSize = fontSize;
    }

    public void setHorizontalAlignment(Integer horizontalAlignment) {
        this.horizontalAlignment = horizontalAlignment;
    }

    /**
     * Same as setHorizontalAlignment.
     */
    public void setAlignment(Integer horizontalAlignment) {
        this.horizontalAlignment = horizontalAlignment;
    }

    public void setBold(Boolean bold) {
        this.bold = bold;
    }

    public void setLineHeight(Float lineHeight) {
        this.lineHeightExtra = lineHeight;
    }

    public void setPaddingBottom(Float paddingBottom) {
        this.paddingBottom = paddingBottom;
    }

    public PdfPCell build(String fontPath) {
        int size = fontSize != 0 ? fontSize : defaultFontSize;
        // IDENTITY_H is iText's horizontal Unicode encoding, which the Arabic glyphs need; e.g.
        // fontSize 0 with defaultFontSize 12 gives a 12-point font.
        Font font = FontFactory.getFont(fontPath, BaseFont.IDENTITY_H, (float) size);
        if (textColor != null) {
            font.setColor(textColor);
        }
        if (bold) font.setStyle(Font.BOLD);

        PdfPCell cell;
        if (bitmap == null) {
            // The text field is rewritten in place, so it keeps the replaced form after build.
            if (this.text == null) this.text = " ";
            // Arabic thousands separator becomes a plain comma; ">>@>>" marks a line break
            this.text = this.text.replace("\u066c", ",");
            if (this.text.contains(">>@>>"))
                this.text = this.text.replace(">>@>>", "\n\r");

            // Chunk mode sets the line height to size plus lineHeightExtra, e.g. 12 + 4 = 16; the
            // plain Paragraph keeps iText's default leading.
            if (chunkMode) {
                Paragraph paragraph = new Paragraph("", font);
                Chunk chunk = new Chunk(this.text, font);
                chunk.setLineHeight(size + lineHeightExtra);
                paragraph.add(chunk);
                cell = new PdfPCell(paragraph);

            } else {
                Paragraph paragraph = new Paragraph(this.text, font);
                cell = new PdfPCell(paragraph);

            }


        } else {
            try {
                // If encoding fails with an I/O or image error, an empty cell is used so the table
                // still gets a cell in this position.
                Image image = PdfImageUtils.toScaledImage(bitmap, imageWidth, imageHeight);
                if (scaleImage) image.setWidthPercentage(100);
                // false keeps the image at its scaled size instead of fitting it to the cell.
                cell = new PdfPCell(image, false);
            } catch (IOException | BadElementException e) {
                cell = new PdfPCell();
                e.printStackTrace();
            }
        }

        // Right-to-left direction applies to every cell, text or image.
        cell.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        cell.setHorizontalAlignment(horizontalAlignment);
        cell.setBorder(border.getValue());
        // borderColor stays null unless setBorderStyle was called.
        cell.setBorderColor(borderColor);
        cell.setBorderWidth(borderWidth);
        if (backgroundColor != null) cell.setBackgroundColor(backgroundColor);
        // Spans and bottom padding are applied only when set, leaving iText's defaults otherwise.
        if (rowspan > 0) cell.setRowspan(rowspan);
        if (colspan > 0) cell.setColspan(colspan);
        if (paddingBottom != null) cell.setPaddingBottom(paddingBottom);
        return cell;
    }


}
