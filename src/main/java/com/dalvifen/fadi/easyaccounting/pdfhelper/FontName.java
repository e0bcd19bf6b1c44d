/*
 * Maps each font choice to its TTF file name; PdfStyles prefixes it with "assets/fonts/" to build
 * a path.
 */
package com.dalvifen.fadi.easyaccounting.pdfhelper;

public enum FontName {
    MODERN("dinfont.ttf"),
    STANDER("arial.ttf"),
    MODERN_JAZEERA("aljazera_regular.ttf");

    private final String fileName;

    FontName(String fileName) {
        this.fileName = fileName;
    }

    public String get() {
        return this.fileName;
    }
}
