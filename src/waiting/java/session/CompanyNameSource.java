package session;

import com.dalvifen.fadi.easyaccounting.PV;

import app.permissions.User;

/**
 * The name shown for the signed-in user: the printed name, else the user name; empty when no user
 * is signed in.
 */
public abstract class CompanyNameSource {

    public static String getName() {
        User user = PV.currentUser;
        if (user == null)
            return "";
        if (user.getPrintedName() != null && !user.getPrintedName().isEmpty())
            return user.getPrintedName();
        return user.getUsername();
    }
}
