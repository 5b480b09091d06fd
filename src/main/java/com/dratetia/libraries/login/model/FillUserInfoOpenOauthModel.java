/*
 * Travels between screens as a Parcelable intent extra. writeToParcel writes platform, openId and
 * phone in that order, and the Parcel constructor reads them back in the same order when CREATOR
 * rebuilds the object. phone stays null until setPhone is called.
 */
package com.dratetia.libraries.login.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A sign-in through another platform's account (open oauth) that still needs the user's phone:
 * the platform, the user's id there and, once entered, the phone.
 */
public class FillUserInfoOpenOauthModel implements Parcelable {

    private String platform;
    private String openId;
    private String phone;

    public FillUserInfoOpenOauthModel(String platform, String openId) {
        this.platform = platform;
        this.openId = openId;
    }

    protected FillUserInfoOpenOauthModel(Parcel in) {
        platform = in.readString();
        openId = in.readString();
        // The read order must match writeToParcel exactly, or restored fields get each other's
        // values.
        phone = in.readString();
    }

    public String getPlatform() {
        return platform;
    }

    public String getOpenId() {
        return openId;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(platform);
        dest.writeString(openId);
        // Parcel writes a null string and reads it back as null, so an unset phone survives the
        // trip.
        dest.writeString(phone);
    }

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written.
        return 0;
    }

    public static final Creator<FillUserInfoOpenOauthModel> CREATOR = new Creator<FillUserInfoOpenOauthModel>() {
        @Override
        public FillUserInfoOpenOauthModel createFromParcel(Parcel in) {
            return new FillUserInfoOpenOauthModel(in);
        }

        @Override
        public FillUserInfoOpenOauthModel[] newArray(int size) {
            return new FillUserInfoOpenOauthModel[size];
        }
    };
}
