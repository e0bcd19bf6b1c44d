/*
 * Holds the mutable settings for a barcode sheet: six display flags, a row width and a row count.
 * BarcodePdfReport multiplies the row width by its millimetre-to-point factor and builds one table
 * per row. equals and hashCode both cover all eight fields in the same order, so options with
 * identical settings are equal and hash alike. Because every field has a setter, changing an
 * instance that is used as a hash key changes its hash.
 */
package app.barcode.report;

public final class BarcodeReportOption {
    private boolean showCompanyName;
    private boolean showMatName;
    private boolean showMatUnitName;
    private boolean showPrice;
    private boolean showBarcodeNumber;
    private boolean showBorder;

    /**
     * rowWidth is the width of one label in millimetres; rowCount is the number of label rows on
     * the sheet.
     */
    private int rowWidth, rowCount;

    /**
     * The six flags are positional booleans, so callers must pass them in exactly this order,
     * followed by width and then count.
     */
    public BarcodeReportOption(boolean showCompanyName,
                         boolean showMatName,
                         boolean showMatUnitName,
                         boolean showPrice,
                         boolean showBarcodeNumber,
                         boolean showBorder,
                         int rowWdith,
                         int rowCount
                         ) {

        this.showCompanyName = showCompanyName;
        this.showMatName = showMatName;
        this.showMatUnitName = showMatUnitName;
        this.showPrice = showPrice;
        this.showBarcodeNumber = showBarcodeNumber;
        this.showBorder = showBorder;

        this.rowWidth = rowWdith;
        this.rowCount = rowCount;
    }

    public final int getRowCount() {
        return this.rowCount;
    }

    public final int getRowWidth() {
        return this.rowWidth;
    }

    public final boolean isShowBarcodeNumber() {
        return this.showBarcodeNumber;
    }

    public final boolean isShowBorder() {
        return this.showBorder;
    }

    public final boolean isShowCompanyName() {
        return this.showCompanyName;
    }

    public final boolean isShowMatName() {
        return this.showMatName;
    }

    public final boolean isShowMatUnitName() {
        return this.showMatUnitName;
    }

    public final boolean isShowPrice() {
        return this.showPrice;
    }

    /**
     * Returns true at once for the same reference and false for any other type. Otherwise it
     * compares fields in declaration order and stops at the first mismatch.
     */
    @Override
    public boolean equals(Object other) {
        if (this != other) {
            if (!(other instanceof app.barcode.report.BarcodeReportOption)) {
                return false;
            } else {
                app.barcode.report.BarcodeReportOption barcodeReportOption = (app.barcode.report.BarcodeReportOption) other;
                if (this.showCompanyName != barcodeReportOption.showCompanyName) {
                    return false;
                } else if (this.showMatName != barcodeReportOption.showMatName) {
                    return false;
                } else if (this.showMatUnitName != barcodeReportOption.showMatUnitName) {
                    return false;
                } else if (this.showPrice != barcodeReportOption.showPrice) {
                    return false;
                } else if (this.showBarcodeNumber != barcodeReportOption.showBarcodeNumber) {
                    return false;
                } else if (this.showBorder != barcodeReportOption.showBorder) {
                    return false;
                } else if (this.rowWidth != barcodeReportOption.rowWidth) {
                    return false;
                } else {
                    return this.rowCount == barcodeReportOption.rowCount;
                }
            }
        } else {
            return true;
        }
    }

    /**
     * Maps each flag to 1 or 0 and folds it in with multiplier 31, followed by rowWidth and
     * rowCount. For example, all flags false with width 40 and count 3 gives (40*31)+3 = 1243;
     * with only showBorder true it gives ((1*31)+40)*31+3 = 2204.
     */
    @Override
    public int hashCode() {
        int lastHash;
        boolean flag = this.showCompanyName;
        int bit;
        if (flag) {
            bit = 1;
        } else {
            bit = 0;
        }

        int hash = bit * 31;
        flag = this.showMatName;
        if (flag) {
            bit = 1;
        } else {
            bit = 0;
        }

        bit += hash;
        hash = bit * 31;
        flag = this.showMatUnitName;
        if (flag) {
            bit = 1;
        } else {
            bit = 0;
        }

        bit += hash;
        hash = bit * 31;
        flag = this.showPrice;
        if (flag) {
            bit = 1;
        } else {
            bit = 0;
        }

        bit += hash;
        hash = bit * 31;
        flag = this.showBarcodeNumber;
        if (flag) {
            bit = 1;
        } else {
            bit = 0;
        }

        bit += hash;
        lastHash = bit * 31;
        flag = this.showBorder;
        // Starts from 1 and clears it for false, which is the same 1/0 mapping the other flags
        // use.
        bit = 1;
        if (!flag) {
            bit = 0;
        }

        return ((bit + lastHash) * 31 + this.rowWidth) * 31 + this.rowCount;
    }

    public final void setRowCount(int rowCount) {
        this.rowCount = rowCount;
    }

    public final void setRowWidth(int rowWidth) {
        this.rowWidth = rowWidth;
    }

    public final void setShowBarcodeNumber(boolean showBarcodeNumber) {
        this.showBarcodeNumber = showBarcodeNumber;
    }

    public final void setShowBorder(boolean showBorder) {
        this.showBorder = showBorder;
    }

    public final void setShowCompanyName(boolean showCompanyName) {
        this.showCompanyName = showCompanyName;
    }

    public final void setShowMatName(boolean showMatName) {
        this.showMatName = showMatName;
    }

    public final void setShowMatUnitName(boolean showMatUnitName) {
        this.showMatUnitName = showMatUnitName;
    }

    public final void setShowPrice(boolean showPrice) {
        this.showPrice = showPrice;
    }

    @Override
    public String toString() {
        // The output labels read showBoarder and rowWdith, so any code that matches this text must
        // use those spellings.
        return "BarcodeReportOption(showCompanyName=" + this.showCompanyName + ", showMatName=" + this.showMatName + ", showMatUnitName=" + this.showMatUnitName + ", showPrice=" + this.showPrice + ", showBarcodeNumber=" + this.showBarcodeNumber + ", showBoarder=" + this.showBorder + ", rowWdith=" + this.rowWidth + ", rowCount=" + this.rowCount + ")";
    }
}
