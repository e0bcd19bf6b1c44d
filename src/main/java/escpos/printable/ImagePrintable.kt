/*
 * Turns a bitmap into the byte rows a printer receives: an alignment command, then the encoded
 * image, then an optional line feed. Instances come only from Builder, because the constructor is
 * private.
 */
package escpos.printable

import android.graphics.Bitmap
import app.crypto.PrinterCommands
import app.crypto.SecretProvider

data class ImagePrintable private constructor(
    val image: Bitmap,
    val alignment: Byte,
    val newLinesAfter: Int
) : RowProvider {
    override fun createRows(printer: SecretProvider): MutableList<ByteArray?> {
        val rows = mutableListOf<ByteArray?>()
        rows.add(printer.keyB + alignment)
        rows.add(printer.signer.encode(image))
        if (newLinesAfter > 0) {
            // toByte keeps only the low eight bits, so 300 lines becomes 44.
            rows.add(printer.keyG + newLinesAfter.toByte())
        }
        return rows
    }
    class Builder {
        private lateinit var image: Bitmap
        private var alignment = PrinterCommands.DEFAULT_ALIGNMENT
        private var newLinesAfter = 0

        constructor(image: Bitmap) : this() {
            this.image = image
        }

        constructor()

        fun build() = ImagePrintable(image, alignment, newLinesAfter)
    }
}
