/*
 * Models a word-lookup response parsed from JSON by Gson. It holds status fields (message, ret),
 * four lists of related entries (tongyi, fanyi, analyse, example), a bianxi string, and English
 * and web meanings. Each list item is one of the nested classes.
 */
package com.evbedor.category.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class WordSearchEntity {
    @Expose
    public String message;
    @Expose
    public int ret;

    /**
     * These four lists start out empty, so they stay non-null when their keys are absent from the
     * response. en_meaning and web_meaning have no initializer and stay null in that case.
     */
    @Expose
    public ArrayList<Tongyi> tongyi = new ArrayList<>();
    @Expose
    public ArrayList<Fanyi> fanyi = new ArrayList<>();
    @Expose
    public ArrayList<Analyse> analyse = new ArrayList<>();
    @Expose
    public ArrayList<Example> example = new ArrayList<>();

    @SerializedName("bianxi")
    public String bianxi;
    @SerializedName("en_meaning")
    public ArrayList<EnMeaning> en_meaning;  //英文释义
    @SerializedName("web_meaning")
    public ArrayList<WebMeaning> web_meaning;

    public NewWordEntity word;

    /**
     * One part of speech with its English definitions, read from the titlelist key into titles.
     */
    public class EnMeaning{
        @SerializedName("type")
        public String type; //词性
        @SerializedName("titlelist")
        public ArrayList<String> titles;
    }

    public class WebMeaning{
        @SerializedName("cn")
        public String cn;
        @SerializedName("en")
        public String en;

    }

    public class Example {
        @Expose
        public String en;
        @Expose
        public String voice;
        @Expose
        public String cn;
    }

    public class Word {
        @Expose
        public String word;
        @Expose
        public String spell;
        @Expose
        public String pronunciation;
        @Expose
        public String meaning;
    }

    public class Analyse {
        @Expose
        public String bianxi;
        @Expose
        public String analyse;
    }

    public class Fanyi {
        @Expose
        public String danci;
        @Expose
        public String cixing;
    }

    public class Tongyi {

        @Expose
        public String danci;
        @Expose
        public String cixing;
    }

    public class Bianxi {
        @Expose
        public String bianxi;
    }
}
