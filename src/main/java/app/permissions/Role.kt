package app.permissions

import android.view.View
import com.dalvifen.fadi.easyaccounting.usermangment.data.RoleCat
import com.dalvifen.fadi.easyaccounting.usermangment.data.RoleNames

/**
 * Every show flag defaults to View.VISIBLE except show_a, which defaults to View.GONE.
 */
data class Role(
    val id:Int=0,
    val name : RoleNames,
    val nameAr: String,
    val cat: RoleCat,
    val show_c: Int=View.VISIBLE,
    val show_r: Int=View.VISIBLE,
    val show_u: Int=View.VISIBLE,
    val show_d: Int=View.VISIBLE,
    val show_a: Int= View.GONE
)
