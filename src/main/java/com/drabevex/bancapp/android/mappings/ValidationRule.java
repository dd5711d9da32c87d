/*
 * Pairs an input name with ValidationInfo limits parsed by Gson: lengths, values, space and
 * replacement settings, a data type and a punctuation set. ValidationInfo can also be written to
 * and rebuilt from a Parcel. Its has_validationInfo flag is set only by the Parcel constructor,
 * when the parcel holds more than one byte.
 */
package com.drabevex.bancapp.android.mappings;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class ValidationRule {

    // Validation values
    public static final String INPUT_TYPE_UTF8_ALL = "UTF8_ALL";
    public static final String INPUT_TYPE_CURRENCY = "CURRENCY";
    public static final String INPUT_TYPE_DIGITS = "DIGITS";
    public static final String INPUT_TYPE_NUMBER = "INTEGER";


    @SerializedName("inputName")
    private String myInputName;

    /**
     * Public as well as returned by getInfo, so callers can replace it directly.
     */
    @SerializedName("validationInfo")
    public ValidationInfo myInfo;

    public String getInputName() {
        return myInputName;
    }

    public ValidationInfo getInfo() {
        return myInfo;
    }

    @Override
    public String toString() {
        // Gives the input name alone, which is null if the JSON had no inputName.
        return myInputName;
    }

    public static class ValidationInfo implements Parcelable {

        @SerializedName("minLength")
        private int myMinLength;

        @SerializedName("maxLength")
        private int myMaxLength;

        @SerializedName("minValue")
        private int myMinValue;

        @SerializedName("maxValue")
        private int myMaxValue;

        @SerializedName("allowSpace")
        private int myAllowSpace;

        // Derived property
        private boolean has_validationInfo = false;

        @SerializedName("dataType")
        private String myDataType;

        @SerializedName("punctuationSet")
        private String myPunctuationSet;

        @SerializedName("allowReplaceInvalid")
        private String myAllowReplaceInvalid;

        @SerializedName("replaceString")
        private String myReplaceString;

        public int getMinLength() {
            return myMinLength;
        }

        public int getMaxLength() {
            return myMaxLength;
        }

        public int getMinValue() {
            return myMinValue;
        }

        public int getMaxValue() {
            return myMaxValue;
        }

        public int getAllowSpace() {
            return myAllowSpace;
        }

        public boolean has_ValidationInfo() {
            return has_validationInfo;
        }

        public String getDataType() {
            return myDataType;
        }

        public String getPunctuationSet() {
            // Never returns null: a missing punctuation set becomes a single space. This also
            // holds after a parcel round trip, since a null is written and read back as null.
            if (myPunctuationSet == null) {
                return " ";
            }

            return myPunctuationSet;
        }

        public String getAllowReplaceInvalid() {
            return myAllowReplaceInvalid;
        }

        public String getReplaceString() {
            return myReplaceString;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Writes five ints, then four strings, the order the Parcel constructor reads in. It
            // writes the raw punctuation set, not the getter's substitute.
            dest.writeInt(myMinLength);
            dest.writeInt(myMaxLength);
            dest.writeInt(myMinValue);
            dest.writeInt(myMaxValue);
            dest.writeInt(myAllowSpace);
            dest.writeString(myDataType);
            dest.writeString(myPunctuationSet);
            dest.writeString(myAllowReplaceInvalid);
            dest.writeString(myReplaceString);
        }

        public static final Parcelable.Creator<ValidationInfo> CREATOR = new Parcelable.Creator<ValidationInfo>() {
            public ValidationInfo createFromParcel(Parcel in) {
                return new ValidationInfo(in);
            }

            public ValidationInfo[] newArray(int size) {
                return new ValidationInfo[size];
            }
        };

        public ValidationInfo(Parcel in) {
            // dataSize is the size of the whole parcel, not what remains to read. Any parcel from
            // writeToParcel holds at least the five ints, so this branch runs and sets
            // has_validationInfo. With one byte or less, the ints stay 0 and the string reads
            // start at the parcel's current position.
            if (in.dataSize() > 1) {
                has_validationInfo = true;
                myMinLength = in.readInt();
                myMaxLength = in.readInt();
                myMinValue = in.readInt();
                myMaxValue = in.readInt();
                myAllowSpace = in.readInt();
            }

            myDataType = in.readString();
            myPunctuationSet = in.readString();
            myAllowReplaceInvalid = in.readString();
            myReplaceString = in.readString();
        }

    }


}
