package app.permissions

import android.view.View
import com.dalvifen.fadi.easyaccounting.usermangment.data.RoleCat
import com.dalvifen.fadi.easyaccounting.usermangment.data.RoleNames

/**
 * Every show flag defaults to View.VISIBLE except showA, which defaults to View.GONE.
 */
data class Role(
    val id:Int=0,
    val name : RoleNames,
    val nameAr: String,
    val cat: RoleCat,
    val showC: Int=View.VISIBLE,
    val showR: Int=View.VISIBLE,
    val showU: Int=View.VISIBLE,
    val showD: Int=View.VISIBLE,
    val showA: Int= View.GONE
)
