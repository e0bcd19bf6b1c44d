package accounttypes;

import com.dalvifen.fadi.easyaccounting.PM;
import com.dalvifen.fadi.easyaccounting.PV;
import com.dalvifen.fadi.easyaccounting.accounts.AccountType;

import java.util.ArrayList;
import java.util.List;

import accounttype.AccountTypeUtils;
import model.Account;

/**
 * Which accounts a bill type offers: sale-side bills show customers, purchase-side bills
 * suppliers. Accounts shown everywhere, general accounts and accounts with no tag stay in the
 * list; accounts of the other side are left out, and so are frozen accounts while the settings
 * hide them.
 */
public class BellTypeUtil {

    public static AccountType getAccountTypeFor(String billType) {
        if (billType == null || billType.isEmpty()) return AccountType._ALL;
        return PV.getBillSide(billType).equals("2") ? AccountType._CUS : AccountType._SUP;
    }

    public static List filterAccountsByType(List accounts, String billType) {
        return filterByType(accounts, getAccountTypeFor(billType));
    }

    public static List filterByType(List accounts, AccountType type) {
        if (accounts == null || type == null || type == AccountType._ALL) return accounts;
        List<Account> result = new ArrayList<>();
        for (Object item : accounts) {
            Account account = (Account) item;
            String showIn = account.showIn == null ? "" : account.showIn;
            if (AccountTypeUtils.isFrozen(showIn) && !PM.getBooleanWithDefaultNoContext(PM.names.SHOW_FROOZEN_ACCOUNT1, true))
                continue;
            if (showIn.isEmpty()
                    || showIn.contains(type.name())
                    || showIn.contains(AccountType._ALL.name())
                    || showIn.contains(AccountType._ACC.name()))
                result.add(account);
        }
        return result;
    }
}
