/*
 * Holds one row's quantities, prices, profit and note, and has a copy constructor.
 */
package model;

public class Snapshot {
    public Snapshot() {
    }

    public int rowId;
    public Double qtyOut;
    public Double priceOut;
    public Double qtyIn;
    public Double priceIn;
    public Double priceVoucher;
    public Double profit;
    public String note;

    /**
     * Boxed Doubles and Strings are immutable, so sharing them keeps the copy independent of src.
     */
    public Snapshot(Snapshot src) {
        rowId = src.rowId;
        qtyOut = src.qtyOut;
        priceOut = src.priceOut;
        qtyIn = src.qtyIn;
        priceIn = src.priceIn;
        priceVoucher = src.priceVoucher;
        note = src.note;
        profit = src.profit;
    }
}
