/*
 * One daily wake-up alarm as a parcelable value: id, on/off flag, hour, minutes and an optional
 * label. The parcel constructor reads the fields in the same order writeToParcel writes them, so
 * the two must change together.
 */
package com.evbedor.category.alarmManager;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * 闹钟: one wake-up alarm, due every day at hour:minutes while enabled.
 */
public class Alarm implements Parcelable {
    public int id;
    public boolean enabled;
    public int hour;
    public int minutes;
    public String label;

    /**
     * A new alarm starts off, with no label.
     */
    public Alarm(int id, int hour, int minutes) {
        this.id = id;
        this.hour = hour;
        this.minutes = minutes;
    }

    Alarm(Parcel in) {
        id = in.readInt();
        // The flag travels as an int, 1 for on and 0 for off.
        enabled = in.readInt() == 1;
        hour = in.readInt();
        minutes = in.readInt();
        label = in.readString();
    }

    /** The label, or "闹钟" when it has none. */
    public String getLabel(Context context) {
        // The context argument is not used.
        return TextUtils.isEmpty(label) ? "闹钟" : label;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        // Order here must stay id, enabled, hour, minutes, label to match the parcel constructor.
        dest.writeInt(enabled ? 1 : 0);
        dest.writeInt(hour);
        dest.writeInt(minutes);
        dest.writeString(label);
    }

    public static final Creator<Alarm> CREATOR = new Creator<Alarm>() {
        @Override
        public Alarm createFromParcel(Parcel in) {
            return new Alarm(in);
        }

        @Override
        public Alarm[] newArray(int size) {
            return new Alarm[size];
        }
    };
}
