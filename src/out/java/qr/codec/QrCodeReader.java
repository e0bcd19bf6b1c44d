/*
 * Decodes a QR code from a binarized image into a Result carrying text, raw bytes, corner points
 * and metadata. decode takes one of two paths. With the PURE_BARCODE hint, extractBits samples the
 * module grid straight from an axis-aligned image, using computeModuleSize to measure one module
 * from the top-left finder pattern. Otherwise a Detector locates the symbol and produces the grid.
 * Either grid goes to the shared Decoder, and decode then copies byte segments, error-correction
 * level, structured-append data and a symbology identifier into the result metadata.
 */
package qr.codec;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.Reader;
import com.google.zxing.Result;
import com.google.zxing.ResultMetadataType;
import com.google.zxing.ResultPoint;
import com.google.zxing.qrcode.decoder.Decoder;
import com.google.zxing.qrcode.decoder.QRCodeDecoderMetaData;
import com.google.zxing.qrcode.detector.Detector;

import java.util.List;
import java.util.Map;

import common.BitMatrix;
import common.DecoderResult;
import common.DetectorResult;

public class QrCodeReader implements Reader {

  /**
   * Shared zero-length array used as the result points on the pure path, where no corner positions
   * are located.
   */
  private static final ResultPoint[] EMPTY_POINTS = new ResultPoint[0];

  /**
   * One Decoder per reader instance, reused on every decode call.
   */
  private final Decoder decoder = new Decoder();

  /**
   * Treats the outermost on bits as the symbol's corners. Example: top-left (10,10), bottom-right
   * (93,93) and module size 4 give round(84/4) = 21 modules per side. The 2-pixel nudge then moves
   * sampling to module centers, at x = 12 + 4i.
   */
  private static BitMatrix extractBits(BitMatrix image) throws NotFoundException {
    int[] leftTopOnBits = image.getTopLeftOnBit();
    int[] rightBottomOnBits = image.getBottomRightOnBit();
    if (leftTopOnBits == null || rightBottomOnBits == null) {
      throw NotFoundException.getNotFoundInstance();
    }

    float moduleSize = computeModuleSize(leftTopOnBits, image);

    int top = leftTopOnBits[1];
    int bottom = rightBottomOnBits[1];
    int left = leftTopOnBits[0];
    int right = rightBottomOnBits[0];

    if (left >= right || top >= bottom) {
      throw NotFoundException.getNotFoundInstance();
    }
    // A non-square span is made square from the height, because the sampled grid must have equal
    // sides.
    if (bottom - top != right - left) {
      right = left + (bottom - top);
      if (right >= image.getWidth()) {
        throw NotFoundException.getNotFoundInstance();
      }
    }

    int matrixWidth = Math.round((right - left + 1) / moduleSize);
    int matrixHeight = Math.round((bottom - top + 1) / moduleSize);
    if (matrixWidth <= 0 || matrixHeight <= 0) {
      throw NotFoundException.getNotFoundInstance();
    }
    if (matrixHeight != matrixWidth) {
      throw NotFoundException.getNotFoundInstance();
    }

    int nudge = (int) (moduleSize / 2.0f);
    top += nudge;
    left += nudge;

    // After nudging, the last sample may land past the edge. A pull-back of up to nudge pixels is
    // accepted; anything more means the module size does not fit the span.
    int nudgedTooFarRight = left + (int) ((matrixWidth - 1) * moduleSize) - right;
    if (nudgedTooFarRight > 0) {
      if (nudgedTooFarRight > nudge) {
        throw NotFoundException.getNotFoundInstance();
      }
      left -= nudgedTooFarRight;
    }
    int nudgedTooFarDown = top + (int) ((matrixHeight - 1) * moduleSize) - bottom;
    if (nudgedTooFarDown > 0) {
      if (nudgedTooFarDown > nudge) {
        throw NotFoundException.getNotFoundInstance();
      }
      top -= nudgedTooFarDown;
    }

    BitMatrix bits = new BitMatrix(matrixWidth, matrixHeight);
    for (int y = 0; y < matrixHeight; y++) {
      int iOffset = top + (int) (y * moduleSize);
      for (int x = 0; x < matrixWidth; x++) {
        if (image.get(left + (int) (x * moduleSize), iOffset)) {
          bits.set(x, y);
        }
      }
    }
    return bits;
  }

  /**
   * Walks the diagonal from the top-left on bit until the fifth color change, which ends the
   * 1:1:3:1:1 finder pattern, 7 modules wide. With 4-pixel modules the walk stops 28 pixels in,
   * giving 4.0. Hitting an image edge first means no finder pattern was crossed.
   */
  private static float computeModuleSize(int[] leftTopOnBits, BitMatrix image) throws NotFoundException {
    int height = image.getHeight();
    int width = image.getWidth();
    int x = leftTopOnBits[0];
    int y = leftTopOnBits[1];
    boolean inBlack = true;
    int transitions = 0;
    while (x < width && y < height) {
      if (inBlack != image.get(x, y)) {
        if (++transitions == 5) {
          break;
        }
        inBlack = !inBlack;
      }
      x++;
      y++;
    }
    if (x == width || y == height) {
      throw NotFoundException.getNotFoundInstance();
    }
    return (x - leftTopOnBits[0]) / 7.0f;
  }

  @Override
  public final Result decode(BinaryBitmap image, Map map)
      throws FormatException, NotFoundException {
    DecoderResult decoderResult;
    ResultPoint[] points;
    // Hints may be null. Only the presence of the PURE_BARCODE key is checked, not its value.
    if (map != null && map.containsKey(DecodeHintType.PURE_BARCODE)) {
      BitMatrix bits = extractBits(image.getBlackMatrix());
      decoderResult = decoder.decode(bits, map);
      points = EMPTY_POINTS;
    } else {
      DetectorResult detectorResult = new Detector(image.getBlackMatrix()).detect(map);
      decoderResult = decoder.decode(detectorResult.getBits(), map);
      points = detectorResult.getPoints();
    }

    // When the decoder reports a mirrored symbol, the corner points are adjusted to match the
    // mirrored reading.
    if (decoderResult.getOther() instanceof QRCodeDecoderMetaData) {
      ((QRCodeDecoderMetaData) decoderResult.getOther()).applyMirroredCorrection(points);
    }

    Result result = new Result(decoderResult.getText(),
        decoderResult.getRawBytes(),
        points,
        BarcodeFormat.QR_CODE);
    List byteSegments = decoderResult.getByteSegments();
    if (byteSegments != null) {
      result.putMetadata(ResultMetadataType.BYTE_SEGMENTS, byteSegments);
    }
    String ecLevel = decoderResult.getECLevel();
    if (ecLevel != null) {
      result.putMetadata(ResultMetadataType.ERROR_CORRECTION_LEVEL, ecLevel);
    }
    if (decoderResult.hasStructuredAppend()) {
      result.putMetadata(ResultMetadataType.STRUCTURED_APPEND_SEQUENCE,
          decoderResult.getStructuredAppendSequenceNumber());
      result.putMetadata(ResultMetadataType.STRUCTURED_APPEND_PARITY,
          decoderResult.getStructuredAppendParity());
    }
    // The identifier is "]Q" followed by the decoder result's symbology modifier.
    result.putMetadata(ResultMetadataType.SYMBOLOGY_IDENTIFIER, "]Q" + decoderResult.getSymbologyModifier());
    return result;
  }

  @Override
  public Result decode(BinaryBitmap image)
      throws FormatException, NotFoundException {
    // Passing no hints means this overload always takes the Detector path.
    return decode(image, null);
  }

  @Override
  public void reset() {
    // do nothing
  }

}
