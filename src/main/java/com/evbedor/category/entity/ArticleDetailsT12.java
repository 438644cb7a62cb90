/*
 * Gson model for one article whose content entries carry cn and en text, an optional image and De
 * style ranges; only @Expose fields take part when Gson is built to require that annotation, and
 * the "switch" key maps to m_switch because switch is a Java keyword.
 */
package com.evbedor.category.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ArticleDetailsT12 {

    @Expose
    public String title;
    @Expose
    public String type;
    @SerializedName("switch")
    @Expose
    public String m_switch;
    @Expose
    public int catid;
    @Expose
    public String catname;
    @Expose
    public String lmpic;
    @Expose
    public String ting;
    @Expose
    public String shareurl;
    @Expose
    public String page;
    /**
     * content starts as an empty list, so it is non-null when the key is absent and the object is
     * built through its constructor.
     */
    @Expose
    public ArrayList<Content> content = new ArrayList<>();

    public class Content {

        @Expose
        public String cn;
        @Expose
        public String en;
        @Expose
        public Img img;
        @Expose public ArrayList<De> des = new ArrayList<>();



    }

    public class Img {
        @Expose public String url;
        @Expose public String width;
        @Expose public String height;
    }
}
