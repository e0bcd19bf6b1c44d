/*
 * Keeps one static, process-wide list of UserRole entries and answers permission questions from
 * it. setPermissions replaces the whole list. Every query goes through findRole, which returns the
 * first entry whose role name matches, or a fresh default UserRole when nothing matches. The
 * require methods also show an error toast through the application instance when the check fails,
 * so callers only need to branch on the returned boolean.
 */
package com.dalvifen.fadi.easyaccounting.usermangment.controllers;


import es.dmoral.toasty.Toasty;
import android.view.View;
import android.widget.Toast;

import com.dalvifen.fadi.easyaccounting.R;
import com.dalvifen.fadi.easyaccounting.startup;
import com.dalvifen.fadi.easyaccounting.usermangment.data.RoleNames;
import com.dalvifen.fadi.easyaccounting.usermangment.data.UserType;

import java.util.ArrayList;
import java.util.List;

import app.permissions.UserRole;

public abstract class RolePermissions {
    /**
     * Shared by all callers and not synchronized; its contents change only through clear and
     * setPermissions.
     */
    private static final List<UserRole> permissions = new ArrayList<>();

    // Admins get the default role; otherwise the stored role for the name, if any
    public static UserRole findRole(RoleNames role) {
        var defaultRole=new UserRole();

        // Entries with a null role are skipped; when several entries share a role name, the first
        // one in list order wins.
        for (UserRole device : RolePermissions.permissions) {
            if (device.getRole() != null && device.getRole().getName()== role) {
                // An entry whose user is null counts as non-admin and is returned as it is.
                if (device.getUser() != null && device.getUser().getType()== UserType.Admin) return defaultRole;
                return device;
            }
        }

        return defaultRole;
    }

    public static void clear() {
        RolePermissions.permissions.clear();
    }

    public static boolean isAllowed(RoleNames role) {
        return findRole(role).isAllowed();
    }

    /**
     * Maps the visible flag to View.VISIBLE or View.GONE, so a hidden item also takes no layout
     * space.
     */
    public static int visibilityFor(RoleNames role) {
        return findRole(role).isVisible() ? View.VISIBLE : View.GONE;
    }

    public static boolean requireAllowed(RoleNames role) {
        var allowed = findRole(role).isAllowed();
        if (!allowed) {
            Toasty.error(startup.getInstance(), R.string.you_dont_have_permissions, Toast.LENGTH_SHORT).show();
        }
        return allowed;
    }

    public static boolean requireEnabled(RoleNames role) {
        // Unlike requireAllowed, this gates on the role's visible flag rather than its allowed
        // flag.
        var allowed = findRole(role).isVisible();
        if (!allowed) {
            Toasty.error(startup.getInstance(), R.string.you_dont_have_permissions, Toast.LENGTH_SHORT).show();
        }
        return allowed;
    }

    public static void setPermissions(List<UserRole> permissions){
        // Clears before adding, so repeated calls replace the list rather than accumulate; an
        // empty list leaves every query on the default role.
        RolePermissions.clear();
        RolePermissions.permissions.addAll(permissions);
    }
}
