package qr;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * Tax-invoice QR payload: each field is written as tag (one byte), length of the UTF-8 value in
 * bytes (one byte) and the value itself; the fields follow each other in order and the whole is
 * Base64 encoded (with line breaks every 76 characters, which callers remove). A null value is
 * written as empty.
 */
public class TlvQrEncoder implements QrEncoder {
    @Override
    public String encode(List<QrTag> tags) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (QrTag tag : tags) {
            byte[] value = (tag.value == null ? "" : tag.value).getBytes(StandardCharsets.UTF_8);
            if (value.length > 255)
                throw new IllegalArgumentException("QR field " + tag.name + " is longer than 255 bytes");
            out.write(tag.tag);
            out.write(value.length);
            out.write(value, 0, value.length);
        }
        return Base64.encodeToString(out.toByteArray(), Base64.DEFAULT);
    }
}
