/*
 * Carries one tag's data, a name and text plus image text, font, size, position and rotation, and
 * flattens it into an Android Parcel so it can travel between components. writeToParcel and the
 * Parcel constructor must handle the same fields in the same order, and the platform rebuilds
 * instances through CREATOR.
 */
package com.qualezo.fotome.obj;

import android.os.Parcel;
import android.os.Parcelable;

public class Tags implements Parcelable {
    public String name;
    /**
     * Strings default to empty and numbers to 0, so only name starts null when the no-argument
     * constructor is used.
     */
    public String imgtext = "";
    public String text= "";
    public String font = "";
    public Integer size = 0;
    public Integer Posx = 0;
    public Integer Posy = 0;
    public Integer rot = 0;

    public Tags(){
    }

    public Tags(String tagname, String tagtext){
        name = tagname;
        text = tagtext;
    }

    protected Tags(Parcel in) {
        name = in.readString();
        imgtext = in.readString();
        text = in.readString();
        font = in.readString();
        // Each Integer is preceded by a presence byte: 0x00 means it was null and no int follows,
        // any other value means an int follows. For example size 12 is written as byte 1 then int
        // 12 and is read back as 12.
        size = in.readByte() == 0x00 ? null : in.readInt();
        Posx = in.readByte() == 0x00 ? null : in.readInt();
        Posy = in.readByte() == 0x00 ? null : in.readInt();
        rot = in.readByte() == 0x00 ? null : in.readInt();
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(imgtext);
        dest.writeString(text);
        dest.writeString(font);
        if (size == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeInt(size);
        }
        if (Posx == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeInt(Posx);
        }
        if (Posy == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeInt(Posy);
        }
        if (rot == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeInt(rot);
        }
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<Tags> CREATOR = new Parcelable.Creator<Tags>() {
        @Override
        public Tags createFromParcel(Parcel in) {
            return new Tags(in);
        }

        @Override
        public Tags[] newArray(int size) {
            return new Tags[size];
        }
    };
}
