/*
 * Gson model of the common API response body. ChnagePassword reads its code and message, and the
 * other fields carry optional nested blocks such as commands, errors and contact info. A key
 * absent from the JSON leaves its field at its default: null here, including the two lists.
 */
package com.dalvifen.fadi.easyaccounting;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import androidx.annotation.Keep;

import java.util.List;

@Keep
public class Content {

    @Expose
    @SerializedName("deror")
    public String deror;
    @Expose
    @SerializedName("message")
    public String message;
    @Expose
    @SerializedName("code")
    public Integer code;
    /**
     * Starts as null, not as an empty list, so readers must check for null before iterating.
     */
    @Expose
    @SerializedName("commands")
    public List<Command> commands = null;

    @Expose
    @SerializedName("errors")
    public List<ResponseWrapper> errors = null;

    @Expose
    @SerializedName("dui")
    public Dui dui;
    @Expose
    @SerializedName("ContactInfo")
    public ContactInfo contactInfo;
    @Expose
    @SerializedName("success")
    public Boolean success;
    @Expose
    @SerializedName("PaymentEg")
    public PaymentEg  paymentEg;

    @SerializedName("subscribeOption")
    public com.dalvifen.fadi.easyaccounting.payment.models.SubscribeOption subscribeOption;


}
