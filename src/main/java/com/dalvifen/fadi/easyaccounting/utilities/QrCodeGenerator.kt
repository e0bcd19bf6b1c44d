/*
 * Encodes text as a 500 by 500 pixel QR code bitmap and returns null instead of throwing when
 * encoding fails.
 */
package com.dalvifen.fadi.easyaccounting.utilities

import android.graphics.Bitmap
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.MultiFormatWriter
import com.google.zxing.common.BitMatrix
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel
import com.journeyapps.barcodescanner.BarcodeEncoder
import java.util.EnumMap

class QrCodeGenerator {
    fun generateQrCode(text: String): Bitmap? {
        val width = 500
        val height = 500
        return try {
            val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)

            val writer = MultiFormatWriter()

            val hints: MutableMap<EncodeHintType, Any> = EnumMap(EncodeHintType::class.java)
            hints[EncodeHintType.CHARACTER_SET] = "UTF-8"
            hints[EncodeHintType.MARGIN] = 1 // Set the margin to 1
            // Level L recovers the least damage but fits the most data per symbol.
            hints[EncodeHintType.ERROR_CORRECTION] = ErrorCorrectionLevel.L

            // The writer scales the matrix to the requested size, and text beyond QR capacity
            // throws here and ends in the null result.
            val bitMatrix: BitMatrix =
                writer.encode(text, BarcodeFormat.QR_CODE, width, height, hints)
            val barcodeEncoder = BarcodeEncoder()
            barcodeEncoder.createBitmap(bitMatrix)
        } catch (e: Exception) {
            null
        }
    }
}
