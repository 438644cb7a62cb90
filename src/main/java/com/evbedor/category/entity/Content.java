package com.evbedor.category.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * One sentence of a type 3/4 article ("content" of ArticleDetailsT34): English, Chinese and the
 * time it starts in the audio ("mm:ss.xx", see ArticleManager.parseTimeToMillis). Parcelable so
 * that the sentence list can go to SpeechActivity in an Intent.
 */
public class Content implements Parcelable {

    /**
     * Keys of the JSON sentence object that Gson maps onto the three fields below.
     */
    private static final String FIELD_EN = "en";
    private static final String FIELD_CN = "cn";
    private static final String FIELD_TIME = "time";
    @SerializedName(value = FIELD_EN)
    public String en;
    @SerializedName(value = FIELD_CN)
    public String cn;
    @SerializedName(value = FIELD_TIME)
    public String time;

    public static final Creator<Content> CREATOR = new Creator<Content>() {

        @Override
        public Content createFromParcel(Parcel source) {
            // Same order as writeToParcel.
            Content content = new Content();
            content.en = source.readString();
            content.cn = source.readString();
            content.time = source.readString();
            return content;
        }

        @Override
        public Content[] newArray(int size) {
            return new Content[size];
        }
    };

    @Override
    public int describeContents() {
        // Only strings are written and no file descriptors, so there is nothing special to report.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // createFromParcel reads the strings back in this same order. A field added here must also
        // be read there, at the same position.
        dest.writeString(en);
        dest.writeString(cn);
        dest.writeString(time);
    }
}
