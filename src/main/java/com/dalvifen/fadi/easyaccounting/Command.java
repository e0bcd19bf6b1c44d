/*
 * Gson model of one entry in the "commands" list of Content. Each field is filled from the JSON
 * key named in its @SerializedName, and @Keep stops code shrinking from removing or renaming the
 * class. Both timestamps are typed Object, so Gson keeps whatever JSON shape arrives.
 */
package com.dalvifen.fadi.easyaccounting;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import androidx.annotation.Keep;

@Keep
public class Command {

    @Expose
    @SerializedName("id")
    public Integer id;
    @Expose
    @SerializedName("name")
    public String name;
    @Expose
    @SerializedName("value")
    public String value;
    @Expose
    @SerializedName("order")
    public Integer order;
    @Expose
    @SerializedName("hashcode")
    public String hashcode;
    @Expose
    @SerializedName("created_at")
    public Object createdAt;
    @Expose
    @SerializedName("updated_at")
    public Object updatedAt;

}
