/*
 * Gson model of one teaching-text line: its cn text and the De style ranges applied to it.
 */
package com.evbedor.category.entity;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Teach {

    private static final String FIELD_CN = "cn";
    private static final String FIELD_DES = "des";
    @SerializedName(value = FIELD_CN)
    public String cn;
    @SerializedName(value = FIELD_DES)
    public ArrayList<De> des;
}
