package listmodel

import model.Bell

/**
 * The adjustment bills that share one description: the stock-in bill (type 18), the stock-out bill
 * (type 17), and the note, type name, date and time shown for the group.
 */
class BellGroup(
    var bellIn: Bell?,
    var bellOut: Bell?,
    title: String?,
    name: String?,
    date: String?,
    number: String?
) {
    val title: String = title ?: ""
    val name: String = name ?: ""
    val date: String = date ?: ""
    val number: String = number ?: ""
}
