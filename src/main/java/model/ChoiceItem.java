package model;

/**
 * One entry of the fixed currency list offered when a company is set up: a name, its symbol and
 * a flag drawable.
 */
public class ChoiceItem {
    public String name;
    public String nameEng;
    public String symbol;
    public String partName;
    public int iconRes;

    public ChoiceItem(String name, String nameEng, String symbol, String partName, int iconRes) {
        this.name = name;
        this.nameEng = nameEng;
        this.symbol = symbol;
        this.partName = partName;
        this.iconRes = iconRes;
    }
}
