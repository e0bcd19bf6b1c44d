package offerdata

/**
 * Print options of one price offer, kept in tbl_offer_option by its bill id: the validity date,
 * the salutation, intro, note and footer texts, and whether the tax details are shown.
 */
data class OfferData(
    var id: Int = 0,
    var billId: Int = 0,
    var date: String = "",
    var salutation: String = "",
    var intro: String = "",
    var note: String = "",
    var footer: String = "",
    var showInPrefs: Boolean = false,
    var isChecked: Boolean = false
)
