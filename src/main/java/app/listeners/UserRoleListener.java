package app.listeners;

import app.permissions.UserRole;

/**
 * Told of each permission row whose boxes the user changed.
 */
public interface UserRoleListener {
    void onUserRoleChanged(UserRole userRole);
}
