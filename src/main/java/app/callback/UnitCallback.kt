package app.callback

import model.Bell

/**
 * Hands back a bill whose VAT choices were changed.
 */
fun interface UnitCallback {
    fun accept(bill: Bell)
}
