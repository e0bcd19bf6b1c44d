package vatdefaults

import app.callback.VatType
import app.vat.VatTypeRepository
import com.dalvifen.fadi.easyaccounting.startup

/**
 * The VAT types marked as the default for sale bills and for purchase bills in tbl_vat_type. The
 * program asks purchaseVatType for sale bills (types 2 and 13, whose VAT chooser lists the sale
 * defaults) and salesVatType for purchase bills (1 and 14). With none marked, an unnamed type of
 * rate 0 is given.
 */
class DefaultVatTypes {
    companion object {
        fun salesVatType(): VatType = find { it.isPurchDefault }

        fun purchaseVatType(): VatType = find { it.isSaleDefault }

        private fun find(isDefault: (VatType) -> Boolean): VatType =
            VatTypeRepository(startup.getInstance()).getAll().firstOrNull(isDefault)
                ?: VatType(name = "", valValue = 0)
    }
}
