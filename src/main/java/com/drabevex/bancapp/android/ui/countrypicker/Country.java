package com.drabevex.bancapp.android.ui.countrypicker;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A country as the phone country picker lists it: its name, its region code (such as "AU", the
 * form the phone number parser takes) and its international dialling code (such as "+61").
 */
public class Country implements Parcelable {

    private final String name;
    private final String code;
    private final String dialCode;

    public Country(String name, String code, String dialCode) {
        this.name = name;
        this.code = code;
        this.dialCode = dialCode;
    }

    private Country(Parcel in) {
        name = in.readString();
        code = in.readString();
        dialCode = in.readString();
    }

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }

    public String getDialCode() {
        return dialCode;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(code);
        dest.writeString(dialCode);
    }

    public static final Creator<Country> CREATOR = new Creator<Country>() {
        @Override
        public Country createFromParcel(Parcel source) {
            return new Country(source);
        }

        @Override
        public Country[] newArray(int size) {
            return new Country[size];
        }
    };
}
