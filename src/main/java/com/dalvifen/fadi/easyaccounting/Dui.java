/*
 * Gson data object in which each public field is bound to the JSON key in its @SerializedName, so
 * Java and JSON names can differ, as with trailUc and "trailuc" or codeReset and "code_reset".
 * @Expose includes a field when Gson is built to require that annotation. @Keep stops code
 * shrinking from removing or renaming the class and its members, which reflection-based Gson
 * mapping relies on. The numeric fields are boxed Integer, so a missing or null key leaves null
 * rather than 0. There are no methods.
 */
package com.dalvifen.fadi.easyaccounting;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import androidx.annotation.Keep;

@Keep
public class Dui {
    @Expose
    @SerializedName("id")
    public Integer id;

    @Expose
    @SerializedName("name")
    public String name;

    @Expose
    @SerializedName("display")
    public String display;

    @Expose
    @SerializedName("email")
    public String email;

    @Expose
    @SerializedName("usertype")
    public Integer usertype;

    @Expose
    @SerializedName("password")
    public String password;

    @Expose
    @SerializedName("trailuc")
    public Integer trailUc;

    @Expose
    @SerializedName("token")
    public String token;

    @Expose
    @SerializedName("mobile")
    public String mobile;

    @Expose
    @SerializedName("code_reset")
    public String codeReset;

    @Expose
    @SerializedName("country")
    public String country;

    @Expose
    @SerializedName("isa")
    public Integer isa;

    @Expose
    @SerializedName("dp")
    public String dp;

    @Expose
    @SerializedName("pi")
    public String pi;

    @Expose
    @SerializedName("si")
    public String si;

    @Expose
    @SerializedName("ni")
    public String ni;

    @Expose
    @SerializedName("ku")
    public String ku;

    @Expose
    @SerializedName("ka")
    public String ka;

    @Expose
    @SerializedName("uc")
    public String uc;

    @Expose
    @SerializedName("maincur")
    public String maincur;

    @Expose
    @SerializedName("iscountry")
    public Integer iscountry;

    @Expose
    @SerializedName("fingerprint")
    public String fingerprint;

    @Expose
    @SerializedName("device_name")
    public String deviceName;

    @Expose
    @SerializedName("imei")
    public String imei;

    @Expose
    @SerializedName("device_version")
    public String deviceVersion;

    @Expose
    @SerializedName("manufacturer")
    public String manufacturer;

    @Expose
    @SerializedName("center")
    public String center;

    @Expose
    @SerializedName("drive_emails")
    public String driveEmails;

    @Expose
    @SerializedName("signuptype")
    public String signuptype;

    @Expose
    @SerializedName("is_backup")
    public Integer isBackup;

    @Expose
    @SerializedName("version")
    public String version;

    @Expose
    @SerializedName("radioversion")
    public String radioversion;
}
