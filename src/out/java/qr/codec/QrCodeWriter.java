/*
 * Encodes text as a QR code and scales it into a BitMatrix of at least the requested size. encode
 * validates its arguments, reads the error-correction and margin hints, and builds the symbol with
 * the library Encoder. renderResult then draws each dark module as a square block centered in the
 * output.
 */
package qr.codec;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.Writer;
import com.google.zxing.WriterException;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.google.zxing.qrcode.encoder.ByteMatrix;
import com.google.zxing.qrcode.encoder.Encoder;
import com.google.zxing.qrcode.encoder.QRCode;

import java.util.Map;

import common.BitMatrix;

public final class QrCodeWriter implements Writer {

  /**
   * The scale is the largest whole multiple that fits both sides including the quiet zone, and
   * leftover space becomes padding. Example: 21 modules, quiet zone 4 and a 200x200 request give
   * qrWidth 29, multiple 6 and leftPadding (200-126)/2 = 37. A request smaller than the symbol is
   * raised to its size, giving multiple 1.
   */
  private static BitMatrix renderResult(QRCode code, int width, int height, int quietZone) {
    ByteMatrix input = code.getMatrix();
    if (input == null) {
      throw new IllegalStateException();
    }
    int inputWidth = input.getWidth();
    int inputHeight = input.getHeight();
    int qrWidth = inputWidth + (quietZone << 1);
    int qrHeight = inputHeight + (quietZone << 1);
    int outputWidth = Math.max(width, qrWidth);
    int outputHeight = Math.max(height, qrHeight);

    int multiple = Math.min(outputWidth / qrWidth, outputHeight / qrHeight);
    // Padding is computed from the bare module count, so the quiet zone lies inside the padding
    // rather than being drawn separately.
    int leftPadding = (outputWidth - (inputWidth * multiple)) / 2;
    int topPadding = (outputHeight - (inputHeight * multiple)) / 2;

    BitMatrix output = new BitMatrix(outputWidth, outputHeight);

    for (int inputY = 0, outputY = topPadding; inputY < inputHeight; inputY++, outputY += multiple) {
      for (int inputX = 0, outputX = leftPadding; inputX < inputWidth; inputX++, outputX += multiple) {
        if (input.get(inputX, inputY) == 1) {
          output.setRegion(outputX, outputY, multiple, multiple);
        }
      }
    }

    return output;
  }


  @Override
  public BitMatrix encode(String contents, BarcodeFormat format, int width, int height)
      throws WriterException {
    return encode(contents, format, width, height, null);
  }

  @Override
  public BitMatrix encode(String contents,
                                BarcodeFormat format,
                                int width,
                                int height,
                                Map map) throws WriterException {

    if (contents.isEmpty()) {
      throw new IllegalArgumentException("Found empty contents");
    }

    if (format != BarcodeFormat.QR_CODE) {
      throw new IllegalArgumentException("Can only encode QR_CODE, but got " + format);
    }

    // Zero is allowed; the output then takes the symbol's own size plus the quiet zone.
    if (width < 0 || height < 0) {
      throw new IllegalArgumentException("Requested dimensions are too small: " + width + 'x' +
          height);
    }

    // The defaults are level L and a 4-module quiet zone. Hint values are read through toString,
    // so either the typed value or its string form works. An unknown level name or a non-numeric
    // margin throws an exception.
    ErrorCorrectionLevel errorCorrectionLevel = ErrorCorrectionLevel.L;
    int quietZone = 4;
    if (map != null) {
      if (map.containsKey(EncodeHintType.ERROR_CORRECTION)) {
        errorCorrectionLevel = ErrorCorrectionLevel.valueOf(map.get(EncodeHintType.ERROR_CORRECTION).toString());
      }
      if (map.containsKey(EncodeHintType.MARGIN)) {
        quietZone = Integer.parseInt(map.get(EncodeHintType.MARGIN).toString());
      }
    }

    return renderResult(Encoder.encode(contents, errorCorrectionLevel, map), width, height, quietZone);
  }
}
