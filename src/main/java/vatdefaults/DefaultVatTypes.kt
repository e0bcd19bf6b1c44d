package vatdefaults

import app.callback.VatType
import app.vat.VatTypeRepository
import com.dalvifen.fadi.easyaccounting.startup

/**
 * The VAT types marked as the default for sale bills and for purchase bills in tbl_vat_type. With
 * none marked, an unnamed type of rate 0 is given.
 */
class DefaultVatTypes {
    companion object {
        fun salesVatType(): VatType = find { it.isSaleDefault }

        fun purchaseVatType(): VatType = find { it.isPurchDefault }

        private fun find(isDefault: (VatType) -> Boolean): VatType =
            VatTypeRepository(startup.getInstance()).getAll().firstOrNull(isDefault)
                ?: VatType(name = "", valValue = 0)
    }
}
