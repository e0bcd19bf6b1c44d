package app.offer

import com.dalvifen.fadi.easyaccounting.PV

/**
 * Display names of the offer and draft bill types (19 to 22).
 */
class OfferTypeNames {
    fun getName(type: Int): String = PV.getBillTypeName(type.toString(), null)
}
