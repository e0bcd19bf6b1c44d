/*
 * Forwards each permission change reported by the role list to a new UserRoleController bound to
 * the role list screen, through its update call.
 */
package com.dalvifen.fadi.easyaccounting.usermangment.ui

import app.listeners.UserRoleListener
import com.dalvifen.fadi.easyaccounting.usermangment.controllers.UserRoleController
import app.permissions.UserRole

class RoleChangeListener (private val activity:RoleListActivity ) :
    UserRoleListener {

    override fun onUserRoleChanged( userRole: UserRole) {
        val userRoleController = UserRoleController(activity)
        userRoleController.update(userRole)
    }
}
