package app.permissions

import android.view.View

/**
 * All five role flags default to true; user and role may be null.
 */
data class UserRole(
    val id: Int=0,
    val user : User?=null,
     val role: Role?=null,
     var roleC: Boolean=true,
     var roleR: Boolean =true,
     var roleU: Boolean=true,
     var roleD: Boolean=true,
     var roleA: Boolean=true,
) {
    /**
     * A role whose list row offers only the "all" box (showA visible) is allowed and visible by
     * that box. The others are allowed by their create box and visible by their read box.
     */
    fun isAllowed(): Boolean = if (role == null || role.showA == View.VISIBLE) roleA else roleC

    fun isVisible(): Boolean = if (role == null || role.showA == View.VISIBLE) roleA else roleR
}
