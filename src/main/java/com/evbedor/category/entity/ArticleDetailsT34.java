/*
 * Gson model for an article with the same header keys as ArticleDetails, but type, catid, switch
 * and ting bound as int, plus mp3, lrc, content and a teach list of Teach entries. Each JSON key
 * sits in a private constant mapped by @SerializedName, which also lets the keyword switch map to
 * mSwitch.
 */
package com.evbedor.category.entity;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ArticleDetailsT34 {

    private static final String FIELD_TITLE = "title";
    private static final String FIELD_TYPE = "type";
    private static final String FIELD_CATID = "catid";
    private static final String FIELD_CATNAME = "catname";
    private static final String FIELD_LMPIC = "lmpic";
    private static final String FIELD_SWITCH = "switch";
    private static final String FIELD_TING = "ting";
    private static final String FIELD_MP3 = "mp3";
    private static final String FIELD_LRC = "lrc";
    private static final String FIELD_SHAREURL = "shareurl";
    private static final String FIELD_CONTENT = "content";
    private static final String FIELD_TEACH = "teach";
    @SerializedName(value = FIELD_TITLE)
    public String title;
    /**
     * Gson reads a number or a numeric string such as "3" into this int; a non-numeric value makes
     * the whole parse throw rather than default to 0.
     */
    @SerializedName(value = FIELD_TYPE)
    public int type;
    @SerializedName(value = FIELD_CATNAME)
    public String catname;
    @SerializedName(value = FIELD_CATID)
    public int catid;
    @SerializedName(value = FIELD_LMPIC)
    public String lmpic;
    @SerializedName(value = FIELD_SWITCH)
    public int mSwitch;
    @SerializedName(value = FIELD_TING)
    public int ting;
    @SerializedName(value = FIELD_MP3)
    public String mp3;
    @SerializedName(value = FIELD_SHAREURL)
    public String shareurl;
    @SerializedName(value = FIELD_LRC)
    public String lrc;
    @SerializedName(value = FIELD_CONTENT)
    public ArrayList<Content> contents;
    /**
     * teaches holds each teach line with its own De style list, the typed counterpart of teachs
     * and teachStyles in ArticleDetails.
     */
    @SerializedName(value = FIELD_TEACH)
    public ArrayList<Teach> teaches;
	
}
