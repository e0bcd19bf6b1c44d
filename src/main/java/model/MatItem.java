package model;

/**
 * One row of the bill totals report (BellItem2): stock in and out, as quantities and as values
 * in the default currency, the number of bill lines (total) and the gain, per material, account
 * or group (matId, name), or for the whole period.
 */
public class MatItem {
    public Integer matId;
    public String name;
    public String total;
    public String sumIn;
    public String sumOut;
    public String sumInValue;
    public String sumOutValue;
    public String gain;
}
