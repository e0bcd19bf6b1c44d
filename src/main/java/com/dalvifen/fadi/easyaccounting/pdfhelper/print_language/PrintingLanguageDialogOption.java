/*
 * Holds one immutable flag, showSetDefault, set once in the constructor; equality, hash and text
 * form all derive from that flag alone, so any two instances with the same flag are equal and hash
 * alike.
 */
package com.dalvifen.fadi.easyaccounting.pdfhelper.print_language;

public final class PrintingLanguageDialogOption {
    private final boolean showSetDefault;

    public PrintingLanguageDialogOption(boolean showSetDefault) {
        this.showSetDefault = showSetDefault;
    }

    public boolean getShowSetDefault() {
        return showSetDefault;
    }

    @Override
    public String toString() {
        return "PrintingLanguageDialogOption(showSetDefault=" + showSetDefault + ")";
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof PrintingLanguageDialogOption)) {
            return false;
        }
        PrintingLanguageDialogOption other = (PrintingLanguageDialogOption) o;
        return showSetDefault == other.showSetDefault;
    }

    @Override
    public int hashCode() {
        // Maps true to 1 and false to 0, matching equals, which compares only the flag.
        return showSetDefault ? 1 : 0;
    }
}
