/*
 * Shared PDF styling: font file paths, a default font, table width, colors and font size used by
 * the other pdfhelper classes. Static fields initialize in source order, and the static block then
 * sets primaryColor from the app instance's color array.
 */
package com.dalvifen.fadi.easyaccounting.pdfhelper;

import android.content.Context;

import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Font;
import com.itextpdf.text.FontFactory;
import com.itextpdf.text.pdf.BaseFont;
import com.dalvifen.fadi.easyaccounting.PM;
import com.dalvifen.fadi.easyaccounting.PV;
import com.dalvifen.fadi.easyaccounting.startup;

public abstract class PdfStyles {
    static String modernFontPath = "assets/fonts/" + FontName.MODERN.get();
   static String standardFontPath = "assets/fonts/" + FontName.STANDER.get();

    public static Font createFont() {
        return FontFactory.getFont(modernFontPath, BaseFont.IDENTITY_H, fontSize);
    }
    public static String getModernFontPath() {
        return modernFontPath;
    }
    public static String getStandardFontPath() {
        return standardFontPath;
    }
    public static Float tableWidth = 550f;
    public static BaseColor primaryColor, headerColor = new BaseColor(15, 27, 137)
             , accentColor = new BaseColor(136, 0, 21)
            , footerColor = new BaseColor(8, 18, 108);
    public static Integer
             fontSize = PV.defaultFontSize;

    static {
        initPrimaryColor();
    }

    /**
     * Reads the stored size string, default "20"; values above 35 fall back to 20, e.g. "40" gives
     * 20 and "18" gives 18. Non-numeric text throws NumberFormatException.
     */
    public static Integer getFontSizeSetting(Context context) {
        Integer size = Integer.parseInt(PM.getStringWithDefault(PM.names.font_size_bluetooth_small, context, "20"));
        if (size > 35) return 20;
        return size;
    }

    public static void initPrimaryColor() {
        int[] baseColors = startup.getInstance().getColors();
        // The four array values are red, green, blue and alpha, so the array needs at least four
        // elements.
        primaryColor = new BaseColor(baseColors[0], baseColors[1], baseColors[2], baseColors[3]);

    }


}
