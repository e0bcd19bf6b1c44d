/*
 * Supplies the SecretProvider base with fixed two-byte command sequences plus a default image
 * encoder and key cipher, which printables such as ImagePrintable then read. Each buildKey method
 * builds a new two-byte array on every call, so a caller can change what it gets without affecting
 * later results. The class is open, so a subclass can replace one sequence or the encoder and keep
 * the rest. The companion holds alignment, style, spacing and code-page byte values, and only
 * DEFAULT_ALIGNMENT is visible outside it.
 */
package app.crypto

import bluetooth.BitmapEncoder
import bluetooth.DefaultBitmapEncoder
import cipher.KeyCipher
import cipher.DefaultKeyCipher

open class PrinterCommands : SecretProvider() {

    override fun buildSigner(): BitmapEncoder = DefaultBitmapEncoder()

    override fun buildCipher(): KeyCipher = DefaultKeyCipher()
    override fun buildKeyF(): ByteArray {
        return byteArrayOf(27.toByte(), 116.toByte())
    }

    override fun buildKeyD(): ByteArray {
        // 0x1B equals 27, so this sequence starts with the same byte as every other key here
        // except buildKeyC, which starts with 29.
        return byteArrayOf(0x1B, 0x45)
    }

    override fun buildKeyG(): ByteArray {
        return byteArrayOf(27.toByte(), 100.toByte())
    }

    override fun buildKeyC(): ByteArray {
        return byteArrayOf(29.toByte(), 33.toByte())
    }

    override fun buildKeyA(): ByteArray {
        return byteArrayOf(27.toByte(), 64.toByte())
    }

    override fun buildKeyB(): ByteArray {
        return byteArrayOf(27.toByte(), 97.toByte())
    }

    override fun buildKeyH(): ByteArray {
        return byteArrayOf(27.toByte(), 51.toByte())
    }

    override fun buildKeyE(): ByteArray {
        return byteArrayOf(27.toByte(), 45.toByte())
    }

    companion object Companion {
        /**
         * Public so that ImagePrintable.Builder can use it as the alignment byte when no other is
         * given; its value is 0.
         */
        val DEFAULT_ALIGNMENT: Byte = 0
        private val ALIGN_RIGHT = 2.toByte()
        private val ALIGN_CENTER = 1.toByte()
        private val BOLD_ON = 1.toByte()
        private val UNDERLINE_ON = 1.toByte()
        private val LINE_SPACING_60 = 60.toByte()
        private val LINE_SPACING_30 = 30.toByte()
        private val DOUBLE_WIDTH = 16.toByte()
        private val CODE_PAGE_1 = 1.toByte()
        private val CODE_PAGE_2 = 2.toByte()
        private val CODE_PAGE_3 = 3.toByte()
        private val CODE_PAGE_4 = 4.toByte()
        private val CODE_PAGE_5 = 5.toByte()
        private val CODE_PAGE_6 = 6.toByte()
        private val CODE_PAGE_7 = 7.toByte()
        private val CODE_PAGE_8 = 8.toByte()
        private val CODE_PAGE_14 = 14.toByte()
        private val CODE_PAGE_16 = 16.toByte()
        private val CODE_PAGE_18 = 18.toByte()
        private val CODE_PAGE_19 = 19.toByte()
        private val CODE_PAGE_20 = 20.toByte()
        private val CODE_PAGE_21 = 21.toByte()
        private val CODE_PAGE_22 = 22.toByte()
        private val CODE_PAGE_23 = 23.toByte()
        private val CODE_PAGE_24 = 24.toByte()
        private val CODE_PAGE_25 = 25.toByte()
        private val CODE_PAGE_26 = 26.toByte()
        private val CODE_PAGE_27 = 27.toByte()
        private val CODE_PAGE_40 = 40.toByte()
        private val CODE_PAGE_41 = 41.toByte()
        private val CODE_PAGE_42 = 42.toByte()
    }
}
