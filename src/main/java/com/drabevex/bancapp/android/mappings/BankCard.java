/*
 * Holds one bank card mapped by Gson from JSON keys and passes it between Android components as a
 * Parcelable. Status is kept as the raw string and turned into the Status enum on read, falling
 * back to NOT_ISSUED. The three replacement fees are kept raw and go through
 * StringUtils.formatToCurrency only when they parse as a whole number. updateCard refreshes the
 * changeable state of an existing card from a newer copy and keeps its identity fields.
 * writeToParcel and readParcel must handle the same fields in the same order, because a Parcel is
 * read back one value after another.
 */
package com.drabevex.bancapp.android.mappings;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.google.gson.annotations.SerializedName;
import com.drabevex.bancapp.android.core.util.StringUtils;
import com.drabevex.bancapp.android.core.util.Utils;

public class BankCard implements Parcelable
{
    @SerializedName("accountNumber")
    private String myAccountNumber;
    @SerializedName("nameOnCard")
    private String myNameOnCard;
    /**
     * Raw fee string as received. The lost, damaged and stolen fees are each formatted by their
     * getter only when the string parses as a long.
     */
    @SerializedName("feeLostReplacement")
    private String myFeeLostReplacement;
    @SerializedName("canStop")
    private boolean myCanStop;
    @SerializedName("cardType")
    private String myCardType;
    @SerializedName("canLock")
    private boolean myCanLock;
    /**
     * Raw status name as received. Read it through getStatus, which maps null or unrecognised
     * names to NOT_ISSUED.
     */
    @SerializedName("status")
    private String myStatus;
    @SerializedName("imageName")
    private String myImageName;
    @SerializedName("cardId")
    private String myCardId;
    @SerializedName("imageUrl")
    private String myImageUrl;
    @SerializedName("expiry")
    private String myExpiry;
    @SerializedName("isPending")
    private boolean myIsPending;
    @SerializedName("providerType")
    private String myProviderType;
    @SerializedName("imageTextColor")
    private String myImageTextColor;
    @SerializedName("numberLength")
    private int myNumberLength;
    @SerializedName("feeDamagedReplacement")
    private String myFeeDamagedReplacement;
    @SerializedName("canUnlock")
    private boolean myCanUnlock;
    @SerializedName("feeStolenReplacement")
    private String myFeeStolenReplacement;
    @SerializedName("canActivate")
    private boolean myCanActivate;
    @SerializedName("canChangePin")
    private boolean myCanChangePin;
    @SerializedName("isExpired")
    private boolean myIsExpired;
    @SerializedName("number")
    private String myNumber;
    @SerializedName("canReplace")
    private boolean myCanReplace;

    public enum CardOrderType {
        NEWCARD,
        REPLACEMENT
    }

    /**
     * The display text of each reason equals its constant name, and getFee maps each reason to the
     * matching replacement fee.
     */
    public enum CardOrderReason {
        LOST ("LOST"),
        STOLEN ("STOLEN"),
        DAMAGED ("DAMAGED");

        private String myDisplayText;
        CardOrderReason(String displayString) { myDisplayText = displayString; }
        public String getDisplayText() { return myDisplayText; }
    }

    public enum CollectionMethod {
        MAIL,
        BRANCH
    }

    /**
     * The status values a card can have.
     */
    public enum Status {
        /** Card not issued */
        NOT_ISSUED,
        /** The issued inactive    Card issued but not active */
        ISSUED_INACTIVE,
        /** The not active    Card not active */
        NOT_ACTIVE,
        /** The active    Card active */
        ACTIVE,
        /** The lost    Card lost */
        LOST,
        /** The stolen    Card stolen */
        STOLEN,
        /** The restricted    Card restricted */
        RESTRICTED,
        /** The pickup    Hold card and notify */
        PICKUP,
        /** The fraud    Card fraud */
        FRAUD,
        /** The closed cancelled    Account closed - cancelled */
        CLOSED_CANCELLED}

    public BankCard() {}

    /**
     * Rebuilds a card from a Parcel that writeToParcel wrote. CREATOR uses this constructor.
     */
    public BankCard(Parcel in) {
        readParcel(in);
    }

    /**
     * Gets the status.
     *
     * @return the status
     */
    public Status getStatus() {
        // A null status means NOT_ISSUED. A name that matches no constant makes valueOf throw
        // IllegalArgumentException, which is logged and also mapped to NOT_ISSUED. For example,
        // "ACTIVE" gives ACTIVE, but "active" gives NOT_ISSUED because valueOf is case-sensitive.
        try
        {
            Status toReturn = myStatus == null ? Status.NOT_ISSUED : Status.valueOf(myStatus);
            return toReturn;
        }
        catch (IllegalArgumentException e)
        {
            Log.e("BankCard", "Encountered unknown card status [ +" + e + "]");
            return Status.NOT_ISSUED;
        }
    }

    public void setStatus(Status status)
    {
        // Stores the constant's name so getStatus can map it back with valueOf. A null status
        // throws NullPointerException here.
        myStatus = status.name();
    }

    public String getAccountNumber()
    {
        return myAccountNumber;
    }

    public boolean canActivate()
    {
        return myCanActivate;
    }

    public boolean canChangePin()
    {
        return myCanChangePin;
    }

    public void setMyCanLock(boolean lock)
    {
        myCanLock = lock;
    }

    public void setMyCanUnlock(boolean unlock) { myCanUnlock = unlock; }

    public boolean canLock()
    {
        return myCanLock;
    }

    public boolean canReplace()
    {
        return myCanReplace;
    }

    public boolean canStop()
    {
        return myCanStop;
    }

    public void setCanStop(boolean canStop)
    {
        myCanStop = canStop;
    }

    public boolean canUnlock()
    {
        return myCanUnlock;
    }

    public String getId()
    {
        return myCardId;
    }

    public String getCardType()
    {
        return myCardType;
    }

    public String getExpiry()
    {
        return myExpiry;
    }

    /**
     * Returns the fee formatted as currency when the raw string parses as a long, and the raw
     * string unchanged otherwise. Null is also returned unchanged, since Long.parseLong throws
     * NumberFormatException for null. For example, "2500" goes to formatToCurrency as 2500, while
     * "2.50" comes back as stored.
     */
    public String getFeeDamagedReplacement()
    {
        String s = myFeeDamagedReplacement;
        long l;
        try
        {
            l = Long.parseLong(s);
        }
        catch (NumberFormatException numberformatexception)
        {
            return myFeeDamagedReplacement;
        }
        return StringUtils.formatToCurrency(l);
    }

    /**
     * Same parse-or-return-raw rule as getFeeDamagedReplacement, applied to the lost-card fee.
     */
    public String getFeeLostReplacement()
    {
        String s = myFeeLostReplacement;
        long l;
        try
        {
            l = Long.parseLong(s);
        }
        catch (NumberFormatException numberformatexception)
        {
            return myFeeLostReplacement;
        }
        return StringUtils.formatToCurrency(l);
    }

    /**
     * Same parse-or-return-raw rule as getFeeDamagedReplacement, applied to the stolen-card fee.
     */
    public String getFeeStolenReplacement()
    {
        String s = myFeeStolenReplacement;
        long l;
        try
        {
            l = Long.parseLong(s);
        }
        catch (NumberFormatException numberformatexception)
        {
            return myFeeStolenReplacement;
        }
        return StringUtils.formatToCurrency(l);
    }

    /**
     * Picks the fee getter that matches the reason, so the result is formatted or raw by that
     * getter's rule. A null reason throws NullPointerException at the switch.
     */
    public String getFee(CardOrderReason reason)
    {
        String returnString = "0";
        switch (reason)
        {
            case LOST:
                returnString = getFeeLostReplacement();
                break;
            case STOLEN:
                returnString = getFeeStolenReplacement();
                break;
            case DAMAGED:
                returnString = getFeeDamagedReplacement();
                break;
        }

        return returnString;
    }

    public String getImageName()
    {
        return myImageName;
    }

    public String getImageTextColor()
    {
        return myImageTextColor;
    }

    public String getImageUrl()
    {
        return myImageUrl;
    }

    public boolean isExpired()
    {
        return myIsExpired;
    }

    public boolean isPending()
    {
        return myIsPending;
    }

    public String getNameOnCard()
    {
        return myNameOnCard;
    }

    public String getNumber()
    {
        return myNumber;
    }

    public int getNumberLength()
    {
        return myNumberLength;
    }

    public String getProviderType()
    {
        return myProviderType;
    }

    /**
     * Copies status, expiry, the eight flags, image details and fees from newCard. Id, type,
     * provider, number, number length, name on card and account number stay as they are. Status
     * goes through getStatus, so a null or unknown status in newCard is stored as NOT_ISSUED.
     */
    public void updateCard(BankCard newCard)
    {
        myStatus = newCard.getStatus().name();
        myExpiry = newCard.getExpiry();

        myIsPending = newCard.isPending();
        myIsExpired = newCard.isExpired();
        myCanActivate = newCard.canActivate();
        myCanLock = newCard.canLock();
        myCanUnlock = newCard.canUnlock();
        myCanStop = newCard.canStop();
        myCanReplace = newCard.canReplace();
        myCanChangePin = newCard.canChangePin();

        myImageUrl = newCard.getImageUrl();
        myImageName = newCard.getImageName();
        myImageTextColor = newCard.getImageTextColor();
        // Fees are copied through their getters, so a fee that parsed as a number is stored in the
        // form formatToCurrency returned, not as the original digits.
        myFeeDamagedReplacement = newCard.getFeeDamagedReplacement();

        myFeeStolenReplacement = newCard.getFeeStolenReplacement();
        myFeeLostReplacement = newCard.getFeeLostReplacement();
    }

    @Override
    public int describeContents()
    {
        // No file descriptors or other special objects are written, so no content flags are
        // reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // The write order is a contract with readParcel: identity and status strings first, then
        // the eight flags, then image details and fees.
        dest.writeString(myCardId);
        dest.writeString(myCardType);
        dest.writeString(myProviderType);
        dest.writeInt(myNumberLength);
        dest.writeString(myNumber);
        dest.writeString(myNameOnCard);
        dest.writeString(myStatus);
        dest.writeString(myExpiry);
        dest.writeString(myAccountNumber);

        // Booleans are written as ints through Utils and decoded by Utils.getBooleanForInt in
        // readParcel, in this same flag order.
        dest.writeInt(Utils.getIntForBoolean(myIsPending));
        dest.writeInt(Utils.getIntForBoolean(myIsExpired));
        dest.writeInt(Utils.getIntForBoolean(myCanActivate));
        dest.writeInt(Utils.getIntForBoolean(myCanLock));
        dest.writeInt(Utils.getIntForBoolean(myCanUnlock));
        dest.writeInt(Utils.getIntForBoolean(myCanStop));
        dest.writeInt(Utils.getIntForBoolean(myCanReplace));
        dest.writeInt(Utils.getIntForBoolean(myCanChangePin));

        dest.writeString(myImageUrl);
        dest.writeString(myImageName);
        dest.writeString(myImageTextColor);
        dest.writeString(myFeeDamagedReplacement);
        dest.writeString(myFeeStolenReplacement);
        dest.writeString(myFeeLostReplacement);
    }

    /**
     * Lets the Android framework rebuild single cards and card arrays from a Parcel.
     */
    public static final Creator<BankCard> CREATOR = new Creator<BankCard>()
    {
        @Override
        public BankCard createFromParcel(Parcel source)
        {
            return new BankCard(source);
        }

        @Override
        public BankCard[] newArray(int size)
        {
            return new BankCard[size];
        }
    };

    /**
     * Reads fields back in exactly the order writeToParcel wrote them. Adding or moving a field on
     * only one side shifts every later value.
     */
    private void readParcel(Parcel in)
    {
        myCardId = in.readString();
        myCardType = in.readString();
        myProviderType = in.readString();
        myNumberLength = in.readInt();
        myNumber = in.readString();
        myNameOnCard = in.readString();
        myStatus = in.readString();
        myExpiry = in.readString();
        myAccountNumber = in.readString();

        myIsPending = Utils.getBooleanForInt(in.readInt());
        myIsExpired = Utils.getBooleanForInt(in.readInt());
        myCanActivate = Utils.getBooleanForInt(in.readInt());
        myCanLock = Utils.getBooleanForInt(in.readInt());
        myCanUnlock = Utils.getBooleanForInt(in.readInt());
        myCanStop = Utils.getBooleanForInt(in.readInt());
        myCanReplace = Utils.getBooleanForInt(in.readInt());
        myCanChangePin = Utils.getBooleanForInt(in.readInt());

        myImageUrl = in.readString();
        myImageName = in.readString();
        myImageTextColor = in.readString();
        myFeeDamagedReplacement = in.readString();
        myFeeStolenReplacement= in.readString();
        myFeeLostReplacement= in.readString();
    }
}
