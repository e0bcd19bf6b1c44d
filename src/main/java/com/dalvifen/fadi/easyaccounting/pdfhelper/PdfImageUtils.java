/*
 * Converts Android bitmaps into iText images and builds gray horizontal separators for PDF
 * layouts. A bitmap is compressed to PNG bytes in memory, loaded by Image.getInstance and scaled
 * to fit a width and height box.
 */
package com.dalvifen.fadi.easyaccounting.pdfhelper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.itextpdf.text.BadElementException;
import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Image;
import com.itextpdf.text.pdf.draw.LineSeparator;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public abstract class PdfImageUtils {
    public static Image toImage(Bitmap bitmap, float width, float height) throws IOException, BadElementException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 has no effect on the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        Image image = Image.getInstance(stream.toByteArray());
        // scaleToFit keeps the aspect ratio: a 400 by 200 bitmap in a 100 by 100 box becomes 100
        // by 50.
        image.scaleToFit(width, height);
        return image;
    }

    /**
     * Same as toImage, but a null width or height throws NullPointerException when unboxed.
     */
    public static Image toScaledImage(Bitmap bitmap, Integer width, Integer height) throws IOException, BadElementException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        Image image = Image.getInstance(stream.toByteArray());
        image.scaleToFit(width, height);
        return image;
    }

    public static LineSeparator createSeparator() {
        LineSeparator separator = new LineSeparator();
        // Spans 92 percent of the available width.
        separator.setPercentage(92f);
        separator.setLineColor(BaseColor.GRAY);
        return separator;
    }

    /**
     * The argument is the line thickness; the line always spans the full width.
     */
    public static LineSeparator createSeparatorWithWidth(Float width) {
        LineSeparator separator = new LineSeparator();
        separator.setPercentage(100f);
        separator.setLineWidth(width);
        separator.setLineColor(BaseColor.GRAY);
        return separator;
    }

}
