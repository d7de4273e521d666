/*
 * Holds a theme's id, display label, effect name, frame name and level, and parcels them so a
 * theme can be passed between Android components. Effect and frame default to "none" and level to
 * 0, and the three-argument constructor keeps the frame and level defaults.
 */
package com.qualezo.fotome.obj;

import android.os.Parcel;
import android.os.Parcelable;

public class Thema implements Parcelable {
    public String id;
    public String label;
    public String effect = "none";
    public String frame = "none";
    public Integer level = 0;

    public Thema() {
    }

    public Thema(String themeid, String themelabel, String themeeffect) {
        id = themeid;
        label = themelabel;
        effect = themeeffect;
    }

    public Thema(String themeid, String themelabel, String themeeffect, String themeframe, Integer themelevel) {
        id = themeid;
        label = themelabel;
        effect = themeeffect;
        frame = themeframe;
        level = themelevel;
    }

    protected Thema(Parcel in) {
        id = in.readString();
        label = in.readString();
        effect = in.readString();
        frame = in.readString();
        // level comes after a presence byte, 0x00 for null with no int following; the read order
        // must mirror writeToParcel, four strings and then the flagged int.
        level = in.readByte() == 0x00 ? null : in.readInt();
    }

    public static final Creator<Thema> CREATOR = new Creator<Thema>() {
        @Override
        public Thema createFromParcel(Parcel in) {
            return new Thema(in);
        }

        @Override
        public Thema[] newArray(int size) {
            return new Thema[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(label);
        dest.writeString(effect);
        dest.writeString(frame);
        if (level == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeInt(level);
        }
    }
}
