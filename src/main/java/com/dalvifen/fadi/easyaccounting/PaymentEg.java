/*
 * Gson model mapping the JSON keys fawrey and amount to public strings; @Keep stops R8 from
 * stripping them.
 */
package com.dalvifen.fadi.easyaccounting;

import androidx.annotation.Keep;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

@Keep
public class PaymentEg {
    @SerializedName("fawrey") @Expose public String fawrey;
    @SerializedName("amount") @Expose public String amount;
}
