/*
 * Builds an ArticleDetails from a JSON object by hand with the org.json opt* getters, so absent
 * keys become empty strings or 0 instead of failures. The content array becomes ADC_Type entries
 * with their des ranges and optional img, and the teach array becomes two parallel lists of text
 * and TeachStyle lists. Malformed array entries are skipped or given defaults rather than making
 * the method throw.
 */
package com.evbedor.category.entity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析文字和样式
 */
public class ArticleDetailsJson {

    public static ArticleDetails jsonShop(JSONObject jsonObject) {
        ArticleDetails type = new ArticleDetails();
        type.title = jsonObject.optString("title");
        type.type = jsonObject.optString("type");
        type.m_switch = jsonObject.optString("switch");
        type.catid = jsonObject.optString("catid");
        type.catname = jsonObject.optString("catname");
        type.lmpic = jsonObject.optString("lmpic");
        type.shareurl = jsonObject.optString("shareurl");
        type.page = jsonObject.optString("page");
        List<ArticleDetails.ADC_Type> content = new ArrayList<>();
        type.mp3 = jsonObject.optString("mp3");
        type.lrc = jsonObject.optString("lrc");
        // optJSONArray returns null when "content" is absent; the content list then stays empty.
        JSONArray jsonContent = jsonObject.optJSONArray("content");
        for (int i = 0; jsonContent != null && i < jsonContent.length(); i++) {
            // ADC_Type is a non-static inner class, so a throwaway ArticleDetails is created only
            // to act as its enclosing instance; ADC_Type_Des and ADC_Type_Img below use the same
            // pattern.
            ArticleDetails.ADC_Type adc_type = new ArticleDetails().new ADC_Type();
            JSONObject o;
            try {
                // getJSONObject throws when entry i is not an object; the catch below then skips
                // that entry, so content can end up shorter than the JSON array.
                o = jsonContent.getJSONObject(i);
                if (o != null) {
                    adc_type.cn = o.optString("cn");
                    adc_type.en = o.optString("en");
                    adc_type.time = o.optString("time");
                    adc_type.youku = o.optString("youku");
                    JSONArray jsonDes = o.optJSONArray("des");
                    if (jsonDes != null) {
                        List<ArticleDetails.ADC_Type.ADC_Type_Des> adc_type_des = new ArrayList<>();
                        for (int j = 0; j < jsonDes.length(); j++) {
                            ArticleDetails.ADC_Type.ADC_Type_Des des = new ArticleDetails().new ADC_Type().new ADC_Type_Des();
                            // A non-object des element throws here too, and because content.add
                            // comes later, the whole content entry is dropped, not just that one
                            // range.
                            JSONObject jsondes = jsonDes.getJSONObject(j);
                            des.start = jsondes.optInt("start");
                            des.len = jsondes.optInt("len");
                            des.bold = jsondes.optInt("bold");
                            // color is read as an int here, while TeachStyle and De keep color as
                            // a hex string.
                            des.color = jsondes.optInt("color");
                            adc_type_des.add(des);
                        }
                        adc_type.des = adc_type_des;
                    }
                    JSONObject imgData = o.optJSONObject("img");
                    if (imgData != null) {
                        ArticleDetails.ADC_Type.ADC_Type_Img img = new ArticleDetails().new ADC_Type().new ADC_Type_Img();
                        img.url = imgData.optString("url");
                        img.width = imgData.optString("width");
                        img.height = imgData.optString("height");

                        adc_type.img = img;
                    }

                    content.add(adc_type);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        type.content = content;


        // teachs and teachStyles are created only when a teach array exists; otherwise both stay
        // null rather than empty.
        JSONArray jsonArray = jsonObject.optJSONArray("teach");
        if (jsonArray != null) {
            type.teachs = new ArrayList<>();
            type.teachStyles = new ArrayList<>();
            ArticleDetails.TeachStyle o;
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject teach = jsonArray.optJSONObject(i);
                // Non-object teach entries are skipped in both lists at once, which keeps the two
                // lists the same length.
                if (teach != null) {
                    String tcn = teach.optString("cn");
                    type.teachs.add(tcn);
                    JSONArray des = teach.optJSONArray("des");
                    // An empty or missing des adds a null placeholder in the else branch, so
                    // teachStyles.get(i) still lines up with teachs.get(i).
                    if (des != null && des.length() != 0) {
                        ArrayList<ArticleDetails.TeachStyle> styles = new ArrayList<>();
                        for (int j = 0; j < des.length(); j++) {
                            // type.new TeachStyle() binds each style to the article being built
                            // rather than to a throwaway instance.
                            o = type.new TeachStyle();
                            try {
                                o.start = des.getJSONObject(j).optInt("start");
                                o.len = des.getJSONObject(j).optInt("len");
                                // optString gives "" for a missing bold or color; TeachStyle's
                                // getters then turn these into 0 and the fallback color.
                                o.bold = des.getJSONObject(j).optString("bold");
                                o.color = des.getJSONObject(j).optString("color");
                            } catch (JSONException e) {
                                // Unlike the content loop, a bad style element is not skipped: it
                                // becomes a zero-length range with default bold and color, so the
                                // style count still matches the des array.
                                o.start = 0;
                                o.len = 0;
                                o.bold = "0";
                                o.color = "FF017F00";
                            }
                            styles.add(o);
                        }
                        type.teachStyles.add(styles);
                    } else {
                        type.teachStyles.add(null);
                    }
                }
            }
        }
        return type;
    }
}
