/*
 * A parcelable emoji holding an icon int, a char value and its text. Instances are rebuilt from a
 * Parcel in the same field order writeToParcel uses, and equality and hashing depend only on the
 * text.
 */
package com.dratetia.libraries.clui.text.emoji;

import android.os.Parcel;
import android.os.Parcelable;

public class Emojicon implements Parcelable {
    private int icon;
    private char value;
    private String text;

    private Emojicon() {
    }

    public static final Parcelable.Creator<Emojicon> CREATOR =
            new Parcelable.Creator<Emojicon>() {
                public Emojicon createFromParcel(Parcel source) {
                    return new Emojicon(source);
                }

                public Emojicon[] newArray(int size) {
                    return new Emojicon[size];
                }
            };

    /**
     * Reads icon, value, text in the order writeToParcel writes them; changing either order
     * corrupts the unparceled fields.
     */
    public Emojicon(Parcel source) {
        icon = source.readInt();
        // The char is written as an int and narrowed back here.
        value = (char) source.readInt();
        text = source.readString();
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(icon);
        dest.writeInt(value);
        dest.writeString(text);
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof Emojicon) {
            Emojicon e = (Emojicon) o;
            // Icon and value are ignored, so two emojis with equal text are equal, which matches
            // hashCode.
            return text.equals(e.text);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return this.text.hashCode();
    }
}
