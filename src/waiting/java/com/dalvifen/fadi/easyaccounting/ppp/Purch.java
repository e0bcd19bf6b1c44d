package com.dalvifen.fadi.easyaccounting.ppp;

import androidx.annotation.Keep;

import e3.a_2;
import e3.c_2;

/**
 * Kept from shrinking and renaming, so this class and its public field names survive release
 * builds.
 */
@Keep
public class Purch {
    @c_2("ni")
    @a_2
    public String ni;

    @a_2
    @c_2("note1")
    public String note1;

    @a_2
    @c_2("orderId") public String orderId;
    @a_2
    @c_2("packageName") public String packageName;
    @a_2
    @c_2("sku") public String sku;
    @a_2
    @c_2("purchDate") public String purchDate;
    @c_2("packageID")
    @a_2
    public String packageID;
    @a_2
    @c_2("purchaseToken")
    public String purchaseToken;
    @a_2
    @c_2("si")
    public String si;

}
