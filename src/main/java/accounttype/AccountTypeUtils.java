package accounttype;

import com.dalvifen.fadi.easyaccounting.accounts.AccountType;

/**
 * An account's showin text holds the names of the lists it shows in (_SUP, _CUS, _FROZEN ...) side
 * by side; the lists match it by substring (showin like '%_SUP%').
 */
public final class AccountTypeUtils {
    private AccountTypeUtils() {
    }

    public static boolean contains(String showIn, AccountType type) {
        return showIn != null && showIn.contains(type.name());
    }

    public static boolean isFrozen(String showIn) {
        return contains(showIn, AccountType._FROZEN);
    }

    /** The names of the given types in order; null entries are left out. */
    public static String combine(AccountType... types) {
        StringBuilder showIn = new StringBuilder();
        for (AccountType type : types) if (type != null) showIn.append(type.name());
        return showIn.toString();
    }
}
