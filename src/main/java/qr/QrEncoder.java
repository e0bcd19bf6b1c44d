package qr;

import java.util.List;

/**
 * Turns the fields of a tax invoice into the text held by its QR code.
 */
public interface QrEncoder {
    String encode(List<QrTag> tags);
}
