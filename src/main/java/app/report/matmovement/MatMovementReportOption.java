/*
 * Holds six flags that choose which summary columns the material-movement PDF shows. The fields
 * are private and set only in the constructor, with no setters. equals, hashCode and toString each
 * cover all six flags.
 */
package app.report.matmovement;

public final class MatMovementReportOption {
    private boolean showQtyIn;
    private boolean showQtyOut;
    private boolean showBalance;
    private boolean showGain;
    private boolean showInValue;
    private boolean showOutValue;

    /**
     * Arguments are taken in the order qty in, qty out, balance, gain, in value, out value. The
     * PDF shows them in a different order: gain, balance, qty out, qty in, out value, in value.
     */
    public MatMovementReportOption(boolean showQtyIn, boolean showQtyOut, boolean showBalance, boolean showGain, boolean showInValue, boolean showOutValue) {
        this.showQtyIn = showQtyIn;
        this.showQtyOut = showQtyOut;
        this.showBalance = showBalance;
        this.showGain = showGain;
        this.showInValue = showInValue;
        this.showOutValue = showOutValue;
    }

    public final boolean getShowBalance() {
        return this.showBalance;
    }

    public final boolean getShowGain() {
        return this.showGain;
    }

    public final boolean getShowInValue() {
        return this.showInValue;
    }

    public final boolean getShowOutValue() {
        return this.showOutValue;
    }

    public final boolean getShowQtyIn() {
        return this.showQtyIn;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof MatMovementReportOption)) {
            return false;
        }
        MatMovementReportOption matMovementReportOption = (MatMovementReportOption) other;
        // Two options are equal only when all six flags match.
        if (this.showQtyIn != matMovementReportOption.showQtyIn || this.showQtyOut != matMovementReportOption.showQtyOut || this.showBalance != matMovementReportOption.showBalance || this.showGain != matMovementReportOption.showGain || this.showInValue != matMovementReportOption.showInValue || this.showOutValue != matMovementReportOption.showOutValue) {
            return false;
        }
        return true;
    }

    public final boolean getShowQtyOut() {
        return this.showQtyOut;
    }

    @Override
    public int hashCode() {
        // Folds the flags in constructor order with a multiplier of 31. If only showQtyIn is true,
        // the hash is 31^5 = 28629151; if only showOutValue is true, it is 1; if all six are true,
        // it is 29583456.
        int result = this.showQtyIn ? 1 : 0;
        result = result * 31 + (this.showQtyOut ? 1 : 0);
        result = result * 31 + (this.showBalance ? 1 : 0);
        result = result * 31 + (this.showGain ? 1 : 0);
        result = result * 31 + (this.showInValue ? 1 : 0);
        result = result * 31 + (this.showOutValue ? 1 : 0);
        return result;
    }

    @Override
    public String toString() {
        // Lists the flags in constructor order, for example
        // "MatMovementReportOption(showQtyIn=true, showQtyOut=false, ...)".
        StringBuilder sb = new StringBuilder();
        sb.append("MatMovementReportOption(showQtyIn=");
        sb.append(this.showQtyIn);
        sb.append(", showQtyOut=");
        sb.append(this.showQtyOut);
        sb.append(", showBalance=");
        sb.append(this.showBalance);
        sb.append(", showGain=");
        sb.append(this.showGain);
        sb.append(", showInValue=");
        sb.append(this.showInValue);
        sb.append(", showOutValue=");
        sb.append(this.showOutValue);
        sb.append(')');
        return sb.toString();
    }
}
