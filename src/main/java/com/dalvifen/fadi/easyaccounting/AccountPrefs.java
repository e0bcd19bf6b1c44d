/*
 * Gets and stores one account id through PM, with both methods using the same PM.names.ac key.
 */
package com.dalvifen.fadi.easyaccounting;

import android.content.Context;

public abstract class AccountPrefs {

    public static Integer getAccount(Context context) {
        return PM.getIntOrZero(PM.names.ac, context);
    }

    public static void setAccount(Integer id, Context context) {
        PM.putInt(PM.names.ac, id, context);
    }

}
