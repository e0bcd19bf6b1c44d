/*
 * Declares one callback that receives an account, its position, a value and an
 * AccountPopmenu.IDENT.
 */
package com.dalvifen.fadi.easyaccounting;

import com.dalvifen.fadi.easyaccounting.popmenu.AccountPopmenu;

import model.Account;

public interface AccountMenuListener {

    void onMenuAction(final Account account, final Integer position, final Object value, AccountPopmenu.IDENT ident);
}
