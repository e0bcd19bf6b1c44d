package com.dalvifen.fadi.easyaccounting;

import androidx.annotation.Keep;

@Keep
public class Command {

    @e3.a_2
    @e3.c_2("id")
    public Integer id;
    @e3.a_2
    @e3.c_2("name")
    public String name;
    @e3.a_2
    @e3.c_2("value")
    public String value;
    @e3.a_2
    @e3.c_2("order")
    public Integer order;
    @e3.a_2
    @e3.c_2("hashcode")
    public String hashcode;
    @e3.a_2
    @e3.c_2("created_at")
    public Object createdAt;
    @e3.a_2
    @e3.c_2("updated_at")
    public Object updatedAt;

}
