package offermodel

/**
 * One row of the offers list: an offer bill (tbl_offer_bell) with its type and account names.
 */
data class OfferRecord(
    val bellId: Int,
    val num: Int,
    val typeId: Int,
    val typeName: String,
    val accountId: Int,
    val accountName: String,
    val note: String,
    val date: String,
    val time: String
)
