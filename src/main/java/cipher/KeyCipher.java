package cipher;

/**
 * Turns the text of a receipt line into the bytes the receipt printer prints.
 */
public interface KeyCipher {
    byte[] convert(String text);
}
