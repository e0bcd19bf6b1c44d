package qr;

/**
 * One field of the tax-invoice QR payload: its tag number, a name for readers and its text value.
 */
public class QrTag {
    public final int tag;
    public final String name;
    public final String value;

    public QrTag(int tag, String name, String value) {
        this.tag = tag;
        this.name = name;
        this.value = value;
    }
}
