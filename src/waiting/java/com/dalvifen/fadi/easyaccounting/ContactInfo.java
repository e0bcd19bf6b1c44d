package com.dalvifen.fadi.easyaccounting;

import androidx.annotation.Keep;

/**
 * Every value, including version and isShowCallUs, is typed String. Numeric or flag-like values
 * must be parsed by whoever reads them.
 */
@Keep
public class ContactInfo {

    @e3.a_2
    @e3.c_2("eg500")
    public String eg500;
    @e3.a_2
    @e3.c_2("eg1000")
    public String eg1000;
    @e3.a_2
    @e3.c_2("rajhi")
    public String rajhi;
    @e3.a_2
    @e3.c_2("rajhi_sn")
    public String rajhi_sn;
    @e3.a_2
    @e3.c_2("rajhi_iban")
    public String rajhi_iban;
    @e3.a_2
    @e3.c_2("gulf")
    public String gulf;
    @e3.a_2
    @e3.c_2("product")
    public String product;
    @e3.a_2
    @e3.c_2("sup1")
    public String sup1;
    @e3.a_2
    @e3.c_2("sup2")
    public String sup2;
    @e3.a_2
    @e3.c_2("purch1")
    public String purch1;
    @e3.a_2
    @e3.c_2("purch2")
    public String purch2;
    @e3.a_2
    @e3.c_2("version")
    public String version;
    @e3.a_2
    @e3.c_2("isShowCallUs")
    public String isShowCallUs;

}
