package cipher;

import java.nio.charset.StandardCharsets;

/**
 * Sends text as UTF-8 bytes.
 */
public class DefaultKeyCipher implements KeyCipher {
    @Override
    public byte[] convert(String text) {
        return text == null ? new byte[0] : text.getBytes(StandardCharsets.UTF_8);
    }
}
