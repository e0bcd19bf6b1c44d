/*
 * Gson model of the "ContactInfo" block inside a Content response. Each field holds the string
 * found under the JSON key given in its @SerializedName, and a key that is absent leaves its field
 * null. @Keep stops code shrinking from removing or renaming the class, so reflection-based
 * parsing can still find the fields.
 */
package com.dalvifen.fadi.easyaccounting;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import androidx.annotation.Keep;

@Keep
public class ContactInfo {

    @Expose
    @SerializedName("eg500")
    public String eg500;
    @Expose
    @SerializedName("eg1000")
    public String eg1000;
    @Expose
    @SerializedName("rajhi")
    public String rajhi;
    @Expose
    @SerializedName("rajhi_sn")
    public String rajhi_sn;
    @Expose
    @SerializedName("rajhi_iban")
    public String rajhi_iban;
    @Expose
    @SerializedName("gulf")
    public String gulf;
    @Expose
    @SerializedName("product")
    public String product;
    @Expose
    @SerializedName("sup1")
    public String sup1;
    @Expose
    @SerializedName("sup2")
    public String sup2;
    @Expose
    @SerializedName("purch1")
    public String purch1;
    @Expose
    @SerializedName("purch2")
    public String purch2;
    @Expose
    @SerializedName("version")
    public String version;
    /**
     * This field is a String rather than a Boolean, so callers have to compare its text instead of
     * reading a true or false value.
     */
    @Expose
    @SerializedName("isShowCallUs")
    public String isShowCallUs;

}
