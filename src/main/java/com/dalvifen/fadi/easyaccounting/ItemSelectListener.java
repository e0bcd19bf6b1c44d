/*
 * Declares one callback receiving a Bell record together with an Account.
 */
package com.dalvifen.fadi.easyaccounting;

import model.Account;
import model.Bell;

public interface ItemSelectListener {
    public void onItemSelected(Bell record, Account clickedAccount);

}
