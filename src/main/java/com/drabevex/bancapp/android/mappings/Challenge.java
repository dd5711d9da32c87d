package com.drabevex.bancapp.android.mappings;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * A challenge returned by the API, holding its type and the list of {@link ChallengeMatrix} entries that describe
 * how it is to be satisfied.
 */
public class Challenge implements Parcelable
{
    /**
     * CHALLENGE_NAME_SMS_OTP names a matrix entry for hasChallenge and getChallengeMatrix, while
     * CHALLENGE_TYPE_SMS names a challenge type. Both hold the same string.
     */
    public static final String CHALLENGE_NAME_SMS_OTP = "smsOtp";
    public static final String CHALLENGE_TYPE_SMS_AND_INPUT = "smsOtpOrInputBox";
    public static final String CHALLENGE_TYPE_SMS = "smsOtp";
    public static final String CHALLENGE_TYPE_TOKEN = "tokenOtp";
    public static final String CHALLENGE_TYPE_PHONE_VERIFICATION = "phoneVerification";
    public static final String CHALLENGE_TYPE_EMAIL_VERIFICATION = "emailVerification";
    public static final String CHALLENGE_TYPE_UNREGISTERED_SMS = "unregisteredSmsOtp";
    public static final String CHALLENGE_TYPE_OWNERSHIP_VALIDATION = "ownershipValidationCode";
    @SerializedName("challengeType")
    private String myChallengeType;
    @SerializedName("challengeMatrix")
    private List<ChallengeMatrix> myChallengeMatrix;

    /**
     * Used by CREATOR to rebuild a challenge from a Parcel.
     */
    public Challenge(Parcel in)
    {
        readFromParcel(in);
    }

    /**
     * Gets the challenge type.
     *
     * @return the challenge type
     */
    public String getChallengeType() { return myChallengeType; }

    /**
     * Gets the challengeMatrix, Challenge information that describes how the challenge is to be satisfied.
     *
     * @return the challenge matrix
     */
    public List<ChallengeMatrix> getChallengeMatrix() { return myChallengeMatrix; }

    /**
     * Checks if has the specified {@code challengeName} among the list of available {@link ChallengeMatrix}.
     *
     * <p>Also see
     * {@link #getChallengeMatrix(String)}.
     *
     * @param challengeName The {@code challengeName} to check for.
     *
     * @return Return {@code true} if the requested {@code challengeName} is present, {@code false} otherwise.
     */
    public boolean hasChallenge(String challengeName)
    {
        // A null matrix gives false. Names are compared case-sensitively with equals. Every entry
        // before the first match must have a non-null name, since getName is called on it.
        boolean found = false;
        if (myChallengeMatrix != null)
        {
            for (ChallengeMatrix challenge : myChallengeMatrix)
            {
                if (challenge.getName().equals(challengeName))
                {
                    found = true;
                    break;
                }
            }
        }
        return found;
    }

    /**
     * Gets the {@link ChallengeMatrix} for the provided {@code challengeName}
     *
     * @param challengeName The challengeName for the matrix requested.
     *
     * @return Returns the {@link ChallengeMatrix} for the provided {@code challengeName} or {@code null}.
     */
    public ChallengeMatrix getChallengeMatrix(String challengeName)
    {
        // Returns the first entry with a matching name; a null matrix or no match gives null. The
        // same non-null name rule as hasChallenge applies.
        ChallengeMatrix cm = null;
        if (myChallengeMatrix != null)
        {
            for (ChallengeMatrix challenge : myChallengeMatrix)
            {
                if (challenge.getName().equals(challengeName))
                {
                    cm = challenge;
                    break;
                }
            }
        }
        return cm;
    }


    public static final Parcelable.Creator<Challenge> CREATOR = new Parcelable.Creator<Challenge>()
    {
        @Override
        public Challenge createFromParcel(Parcel source)
        {
            return new Challenge(source);
        }

        @Override
        public Challenge[] newArray(int size)
        {
            return new Challenge[size];
        }
    };

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // Type first, then the matrix; readFromParcel reads them in this order.
        dest.writeString(myChallengeType);
        dest.writeTypedList(myChallengeMatrix);
    }

    private void readFromParcel(Parcel in)
    {
        myChallengeType = in.readString();
        // readTypedList fills an existing list, so a fresh one is made first. It is filled with
        // entries rebuilt through ChallengeMatrix.CREATOR.
        myChallengeMatrix = new ArrayList<>();
        in.readTypedList(myChallengeMatrix, ChallengeMatrix.CREATOR);
    }

    /**
     * A single entry of the "challengeMatrix", with its name, description, type, sms otp data and validation info.
     */
    public static class ChallengeMatrix implements Parcelable
    {
        public static final String TYPE_PASSWORD = "password";
        public static final String TYPE_TEXT = "text";

        @SerializedName("smsOtpKey")
        private String mySmsOtpKey;
        @SerializedName("smsOtpDevices")
        private ArrayList<SmsOtpDevices> mySmsOtpDevice;
        @SerializedName("name")
        private String myName;
        @SerializedName("validationInfo")
        private ValidationRule.ValidationInfo myValidationInfo;
        @SerializedName("description")
        private String myDescription;
        @SerializedName("type")
        private String myType;

        /**
         * Reads in the order this class's writeToParcel writes: name, description, devices,
         * validation info, sms otp key, type.
         */
        public ChallengeMatrix(Parcel source)
        {
            myName = source.readString();
            myDescription = source.readString();
            // readTypedList needs an existing list to fill; the devices are rebuilt through
            // SmsOtpDevices.CREATOR.
            mySmsOtpDevice = new ArrayList<>();
            source.readTypedList(mySmsOtpDevice,SmsOtpDevices.CREATOR);
            // The ValidationInfo class loader lets readParcelable find its CREATOR. A null written
            // by writeParcelable reads back as null.
            myValidationInfo = source.readParcelable(ValidationRule.ValidationInfo.class.getClassLoader());
            mySmsOtpKey = source.readString();
            myType = source.readString();
        }

        public static final Parcelable.Creator<ChallengeMatrix> CREATOR = new Parcelable.Creator<ChallengeMatrix>()
        {
            @Override
            public ChallengeMatrix createFromParcel(Parcel source)
            {
                return new ChallengeMatrix(source);
            }

            @Override
            public ChallengeMatrix[] newArray(int size)
            {
                return new ChallengeMatrix[size];
            }
        };

        /**
         * Gets the sms otp devices.
         *
         * @return the sms otp devices
         */
        public ArrayList<SmsOtpDevices> getSmsOtpDevice()
        {
            return mySmsOtpDevice;
        }

        /**
         * Gets the validation info.
         *
         * @return the validation info
         */
        public ValidationRule.ValidationInfo getValidationInfo() { return myValidationInfo; }

        /**
         * Gets the name.
         *
         * @return the name
         */
        public String getName()
        {
            return myName;
        }

        /**
         * Gets the description.
         *
         * @return the description
         */
        public String getDescription()
        {
            return myDescription;
        }

        /**
         * Gets the sms otp key.
         *
         * @return the sms otp key
         */
        public String getSmsOtpKey() { return mySmsOtpKey; }

        /**
         * Gets the type.
         *
         * @return the type
         */
        public String getType()
        {
            return myType;
        }

        @Override
        public int describeContents()
        {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags)
        {
            // This order must stay in step with the Parcel constructor above.
            dest.writeString(myName);
            dest.writeString(myDescription);
            dest.writeTypedList(mySmsOtpDevice);
            dest.writeParcelable(myValidationInfo,flags);
            dest.writeString(mySmsOtpKey);
            dest.writeString(myType);
        }
    }

    /**
     * A device that can receive the sms otp, with its number and id.
     */
    public static class SmsOtpDevices implements Parcelable
    {
        @SerializedName("number")
        private String myNumber;
        @SerializedName("id")
        private int myId;
        /**
         * Set only by the Parcel constructor when it reads an id.
         */
        private boolean has_id = false;

        public SmsOtpDevices(Parcel source)
        {
            if(source.dataSize() > 1)
            {
                has_id = true;
                myId = source.readInt();
            }
            myNumber = source.readString();
        }

        public static final Creator<SmsOtpDevices> CREATOR = new Creator<SmsOtpDevices>()
        {
            @Override
            public SmsOtpDevices createFromParcel(Parcel source)
            {
                return new SmsOtpDevices(source);
            }

            @Override
            public SmsOtpDevices[] newArray(int size)
            {
                return new SmsOtpDevices[size];
            }
        };

        public int getId()
        {
            return myId;
        }

        public boolean hasId()
        {
            return has_id;
        }

        public String getNumber()
        {
            return myNumber;
        }

        @Override
        public int describeContents()
        {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags)
        {
            dest.writeInt(myId);
            dest.writeString(myNumber);
        }
    }
}
