package com.dalvifen.fadi.easyaccounting;

import androidx.annotation.Keep;

import java.util.List;

/**
 * Shared reply envelope. Fields whose keys are absent from a reply stay at their defaults.
 */
@Keep
public class Content {

    @e3.a_2
    @e3.c_2("deror")
    public String deror;
    @e3.a_2
    @e3.c_2("message")
    public String message;
    @e3.a_2
    @e3.c_2("code")
    public Integer code;
    /**
     * commands and errors start as null, not empty, so check for null before iterating.
     */
    @e3.a_2
    @e3.c_2("commands")
    public List<Command> commands = null;

    @e3.a_2
    @e3.c_2("errors")
    public List<ResponseWrapper> errors = null;

    @e3.a_2
    @e3.c_2("dui")
    public Dui dui;
    @e3.a_2
    @e3.c_2("ContactInfo")
    public ContactInfo contactInfo;
    @e3.a_2
    @e3.c_2("success")
    public Boolean success;
    @e3.a_2
    @e3.c_2("PaymentEg")
    public PaymentEg  paymentEg;

    @e3.c_2("subscribeOption")
    public com.dalvifen.fadi.easyaccounting.payment.models.SubscribeOption subscribeOption;


}
