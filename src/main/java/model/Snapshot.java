package model;

public class Snapshot {
    public Snapshot() {
    }

    public int rowId;
    public Double amountA;
    public Double amountB;
    public Double amountC;
    public Double amountD;
    public Double amountE;
    public Double amountF;
    public String note;

    /**
     * Copies every field. The Double fields share the same immutable boxed values as src.
     */
    public Snapshot(Snapshot src) {
        rowId = src.rowId;
        amountA = src.amountA;
        amountB = src.amountB;
        amountC = src.amountC;
        amountD = src.amountD;
        amountE = src.amountE;
        note = src.note;
        amountF = src.amountF;
    }
}
