package company;

import com.dalvifen.fadi.easyaccounting.PV;

import app.permissions.User;

/**
 * The name of the signed-in user that printed documents show as "printed by". Every method
 * returns an empty string, never null, when no user is signed in.
 */
public abstract class CompanyNameSource {

    /**
     * The name the user chose to appear on printed documents.
     */
    public static String getPrimaryName() {
        User user = PV.currentUser;
        return user == null || user.getPrintedName() == null ? "" : user.getPrintedName();
    }

    /**
     * The user name, used when no printed name was chosen.
     */
    public static String getFallbackName() {
        User user = PV.currentUser;
        return user == null || user.getUsername() == null ? "" : user.getUsername();
    }

    /**
     * The user name of the signed-in user.
     */
    public static String getName() {
        return getFallbackName();
    }
}
