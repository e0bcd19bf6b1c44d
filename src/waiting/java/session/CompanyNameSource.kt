package session

import com.dalvifen.fadi.easyaccounting.PV

/**
 * Names of the signed-in user, as the screens show them and the PDFs print them ("printed by").
 * Every name is "" while no user is signed in.
 */
object CompanyNameSource {
    /** The signed-in user's login name. */
    @JvmStatic
    fun getName(): String = PV.currentUser?.username ?: ""

    /** The name the user chose to have printed on documents. */
    @JvmStatic
    fun getPrimaryName(): String = PV.currentUser?.printedName ?: ""

    /** Printed when the user has no printed name: the login name. */
    @JvmStatic
    fun getFallbackName(): String = getName()
}
