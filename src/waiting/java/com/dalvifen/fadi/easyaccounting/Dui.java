package com.dalvifen.fadi.easyaccounting;

import androidx.annotation.Keep;

@Keep
public class Dui {
    /**
     * Each field's key string is given separately in its annotation, so a Java name may differ
     * from it, as trailUc does from "trailuc".
     */
    @e3.a_2
    @e3.c_2("id")
    public Integer id;

    @e3.a_2
    @e3.c_2("name")
    public String name;

    @e3.a_2
    @e3.c_2("display")
    public String display;

    @e3.a_2
    @e3.c_2("email")
    public String email;

    /**
     * The numeric fields are boxed Integers rather than int, so each can hold null when no value
     * was set.
     */
    @e3.a_2
    @e3.c_2("usertype")
    public Integer usertype;

    @e3.a_2
    @e3.c_2("password")
    public String password;

    @e3.a_2
    @e3.c_2("trailuc")
    public Integer trailUc;

    @e3.a_2
    @e3.c_2("token")
    public String token;

    @e3.a_2
    @e3.c_2("mobile")
    public String mobile;

    @e3.a_2
    @e3.c_2("code_reset")
    public String codeReset;

    @e3.a_2
    @e3.c_2("country")
    public String country;

    @e3.a_2
    @e3.c_2("isa")
    public Integer isa;

    @e3.a_2
    @e3.c_2("dp")
    public String dp;

    @e3.a_2
    @e3.c_2("pi")
    public String pi;

    @e3.a_2
    @e3.c_2("si")
    public String si;

    @e3.a_2
    @e3.c_2("ni")
    public String ni;

    @e3.a_2
    @e3.c_2("ku")
    public String ku;

    @e3.a_2
    @e3.c_2("ka")
    public String ka;

    @e3.a_2
    @e3.c_2("uc")
    public String uc;

    @e3.a_2
    @e3.c_2("maincur")
    public String maincur;

    @e3.a_2
    @e3.c_2("iscountry")
    public Integer iscountry;

    @e3.a_2
    @e3.c_2("fingerprint")
    public String fingerprint;

    @e3.a_2
    @e3.c_2("device_name")
    public String deviceName;

    @e3.a_2
    @e3.c_2("imei")
    public String imei;

    @e3.a_2
    @e3.c_2("device_version")
    public String deviceVersion;

    @e3.a_2
    @e3.c_2("manufacturer")
    public String manufacturer;

    @e3.a_2
    @e3.c_2("center")
    public String center;

    @e3.a_2
    @e3.c_2("drive_emails")
    public String driveEmails;

    @e3.a_2
    @e3.c_2("signuptype")
    public String signuptype;

    @e3.a_2
    @e3.c_2("is_backup")
    public Integer isBackup;

    @e3.a_2
    @e3.c_2("version")
    public String version;

    @e3.a_2
    @e3.c_2("radioversion")
    public String radioversion;
}
