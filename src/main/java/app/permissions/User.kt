/*
 * Holds a user account whose fields can all be reassigned except type. Unless given, password is
 * empty, type is UserType.User, isActive is false and restoreCode is "0".
 */
package app.permissions

import com.dalvifen.fadi.easyaccounting.usermangment.data.UserType

data class User(
    var id: Int,
    var username: String,
    var password: String="",
    val type: UserType=UserType.User,
    var isActive: Boolean=false,
    var restoreCode: String="0",
    var isPos:Boolean,
    var printedName: String
)
