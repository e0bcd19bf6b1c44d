/*
 * Plain data holder for a purchase record that Gson maps to and from JSON keys of the same names.
 * Every field carries @Expose, so all of them are included even when Gson is set to require that
 * annotation, and @Keep stops code shrinking from removing or renaming the class.
 */
package com.dalvifen.fadi.easyaccounting.ppp;

import androidx.annotation.Keep;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

@Keep
public class Purch {
    @SerializedName("ni")
    @Expose
    public String ni;

    @Expose
    @SerializedName("note1")
    public String note1;

    @Expose
    @SerializedName("orderId") public String orderId;
    @Expose
    @SerializedName("packageName") public String packageName;
    @Expose
    @SerializedName("sku") public String sku;
    @Expose
    @SerializedName("purchDate") public String purchDate;
    @SerializedName("packageID")
    @Expose
    public String packageID;
    @Expose
    @SerializedName("purchaseToken")
    public String purchaseToken;
    @Expose
    @SerializedName("si")
    public String si;

}
