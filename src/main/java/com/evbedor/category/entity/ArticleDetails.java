/*
 * Holds one article as parsed by ArticleDetailsJson: header strings, a content list of
 * two-language lines with styled ranges and optional images, and the teaching-text lines with
 * their styles. The inner classes are non-static, so each one needs an enclosing ArticleDetails
 * (or ADC_Type) instance to be created.
 */
package com.evbedor.category.entity;

import android.graphics.Color;

import com.evbedor.category.utils.Spannable;

import java.util.ArrayList;
import java.util.List;

public class ArticleDetails {

    public String title;
    public String type;
    public String m_switch;
    public String catid;   //String
    public String catname; //String
    public String lmpic;//String
    public String lrc;
    public String shareurl;//String
    public List<ADC_Type> content;
    public String page;
    public String mp3;


    /**
     * teachs and teachStyles are index-aligned: entry i of teachStyles styles the text at entry i
     * of teachs, or is null when that line has no styles.
     */
    public ArrayList<String> teachs;//教材中的文字
    public ArrayList<ArrayList<TeachStyle>> teachStyles;//教材中的样式

    public class ADC_Type {
        public String cn;
        public String en;
        public String time;
        public String youku;
        public List<ADC_Type_Des> des;
        public ADC_Type_Img img;


        public ADC_Type(String cn, String en) {
            this.cn = cn;
            this.en = en;
        }


        public ADC_Type() {
        }

        public class ADC_Type_Des {
            public int start;
            public int len;
            public int bold;
            public int color;
        }

        public class ADC_Type_Img {
            public String url;
            public String width;
            public String height;
        }

    }


    public class TeachStyle implements Spannable {
        public int start;
        public int len;
        public String bold = "0";
        public String color = "000000";

        @Override
        public int getStart() {
            return start;
        }

        /**
         * Returns start + len, so start 3 and len 4 give an end offset of 7.
         */
        @Override
        public int getEnd() {
            return start + len;
        }

        /**
         * Parses bold as an integer; a missing or non-numeric value, such as the empty string
         * optString gives for an absent key, yields 0.
         */
        @Override
        public int getTypeface() {
            int bold = 0;
            try {
                bold = Integer.valueOf(this.bold);
            } catch (NumberFormatException e) {
                bold = 0;
            }
            return bold;
        }

        /**
         * Prefixes '#' and lets Color.parseColor read the hex value, so the default "000000" gives
         * opaque black; any parse failure falls back to 0xff017f00.
         */
        @Override
        public int getColor() {
            int color = 0xff017f00;
            try {
                color = Color.parseColor("#" + this.color);
            } catch (Exception e) {
                color = 0xff017f00;
            }
            return color;
        }
    }


}
