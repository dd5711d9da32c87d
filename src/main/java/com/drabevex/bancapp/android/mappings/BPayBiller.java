/*
 * Models a BPAY biller that Gson fills from JSON, that is passed as a Parcelable, and that can be
 * copied with clone. Boolean flags are stored as the ints 0 and 1 to match the JSON, and the
 * boolean getters and setters convert between the two forms. updateBiller copies another biller's
 * data fields into this one but keeps this biller's id, challenge and status. The status codes and
 * the challenge also carry the result of an add-biller request.
 */
package com.drabevex.bancapp.android.mappings;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.Calendar;

/**
 * Data model for a BPAY biller
 */
public class BPayBiller implements Parcelable, Cloneable {

  /**
   * The flag getters compare only against 1, so any other stored int, for example 2, reads as
   * false.
   */
  public static final int BOOLEAN_INT_FALSE = 0;

  public static final int BOOLEAN_INT_TRUE = 1;

  /**
   * Marks a biller that has no server id yet; the no-arg constructor sets it.
   */
  public static final int ID_NOT_SET = -1;

  public final static int ADDBILLER_SUCCESSFUL = 2000;

  public final static int ADDBILLER_CHALLENGE_REQUIRED = 3008;

  @SerializedName("billerId")
  private int myBillerId;

  @SerializedName("billerName")
  private String myBillerName;

  @SerializedName("billerCode")
  private String myBillerCode;

  @SerializedName("customerReference")
  private String myCRN;

  @SerializedName("lastPaymentDate")
  private Calendar myLastPaymentDate;

  @SerializedName("canOverwriteCrn")
  private int myCanOverwriteCrn;

  /**
   * Defaults to true: Gson runs the no-arg constructor and field initializers, so a biller whose
   * JSON has no "canSaveCrn" allows saving the CRN. A biller rebuilt from a Parcel takes the value
   * written there instead.
   */
  @SerializedName("canSaveCrn")
  private int myCanSaveCrn = BOOLEAN_INT_TRUE;

  @SerializedName("billerNickname")
  private String myNickName;

  @SerializedName("description")
  private String myDescription;

  private Challenge myChallenge;

  private int myStatus;

  public BPayBiller() {
    myBillerId = ID_NOT_SET;
  }

  private BPayBiller(Parcel parcel) {
    readFromParcel(parcel);
  }

  @Override
  public Object clone() throws CloneNotSupportedException {
    // Object.clone makes a shallow copy, so the Calendar and Challenge are shared, and changing
    // the copy's date object in place changes the original's too.
    return super.clone();
  }

  @Override
  public int describeContents() {
    return 0;
  }

  public int getBillerId() {
    return myBillerId;
  }

  public void setBillerId(int id) {
    this.myBillerId = id;
  }

  public String getBillerName() {
    return myBillerName;
  }

  public void setBillerName(String mName) {
    myBillerName = mName;
  }

  public String getBillerCode() {
    return myBillerCode;
  }

  public void setBillerCode(String billerCode) {
    this.myBillerCode = billerCode;
  }

  public String getCRN() {
    return myCRN;
  }

  public void setCRN(String CRN) {
    myCRN = CRN;
  }

  public Calendar getLastPaymentDate() {
    return myLastPaymentDate;
  }

  public void setLastPaymentDate(Calendar lastPaymentDate) {
    this.myLastPaymentDate = lastPaymentDate;
  }

  public boolean isCanOverwriteCrn() {
    return myCanOverwriteCrn == BOOLEAN_INT_TRUE;
  }

  public void setCanOverwriteCrn(boolean canOverwriteCrn) {
    this.myCanOverwriteCrn = canOverwriteCrn ? BOOLEAN_INT_TRUE : BOOLEAN_INT_FALSE;
  }

  public boolean canSaveCrn() {
    return myCanSaveCrn == BOOLEAN_INT_TRUE;
  }

  public void setCanSaveCrn(boolean canSaveCrn) {
    this.myCanSaveCrn = canSaveCrn ? BOOLEAN_INT_TRUE : BOOLEAN_INT_FALSE;
  }

  public String getNickname() {
    return myNickName;
  }

  public boolean hasChallenge() {
    return this.myChallenge != null;
  }

  public Challenge getChallenge() {
    return this.myChallenge;
  }

  public String getDescription() {
    return myDescription;
  }

  public void setDescription(String description) {
    this.myDescription = description;
  }

  public void setChallenge(Challenge challenge) {
    this.myChallenge = challenge;
  }

  public void setNickName(String nickName) {
    this.myNickName = nickName;
  }

  public int getStatus() {
    return this.myStatus;
  }

  public void setStatus(int status) {
    this.myStatus = status;
  }

  public void updateBiller(BPayBiller biller) {
    myBillerName = biller.getBillerName();
    myBillerCode = biller.getBillerCode();
    myCRN = biller.getCRN();
    myLastPaymentDate = biller.getLastPaymentDate();
    // The flags pass through the boolean getters, so any non-1 int in the source becomes 0 here.
    myCanOverwriteCrn = biller.isCanOverwriteCrn() ? BOOLEAN_INT_TRUE : BOOLEAN_INT_FALSE;
    myCanSaveCrn = biller.canSaveCrn() ? BOOLEAN_INT_TRUE : BOOLEAN_INT_FALSE;
    myNickName = biller.getNickname();
    myDescription = biller.getDescription();
  }

  @Override
  public void writeToParcel(Parcel parcel, int i) {
    // Only id, name, code, CRN, date, the two flags and nickname are written; description,
    // challenge and status are not, so a biller rebuilt from the parcel has null, null and 0 for
    // them. The order must match readFromParcel.
    parcel.writeInt(myBillerId);
    parcel.writeString(myBillerName);
    parcel.writeString(myBillerCode);
    parcel.writeString(myCRN);
    // A null date is written as 0.
    parcel.writeLong(myLastPaymentDate == null ? 0L : myLastPaymentDate.getTimeInMillis());
    parcel.writeInt(myCanOverwriteCrn);
    parcel.writeInt(myCanSaveCrn);
    parcel.writeString(myNickName);
  }

  private void readFromParcel(Parcel parcel) {
    myBillerId = parcel.readInt();
    myBillerName = parcel.readString();
    myBillerCode = parcel.readString();
    myCRN = parcel.readString();
    long lastPaymentDate = parcel.readLong();
    // Only positive values become a Calendar, so 0 (a null date) reads back as null, and a date at
    // or before the epoch would also come back null.
    if (lastPaymentDate > 0) {
      Calendar lastPaymentCal = Calendar.getInstance();
      lastPaymentCal.setTimeInMillis(lastPaymentDate);
      myLastPaymentDate = lastPaymentCal;
    }
    myCanOverwriteCrn = parcel.readInt();
    myCanSaveCrn = parcel.readInt();
    myNickName = parcel.readString();
  }

  public static final Creator<BPayBiller> CREATOR = new Creator<BPayBiller>() {
    @Override
    public BPayBiller createFromParcel(Parcel parcel) {
      return new BPayBiller(parcel);
    }

    @Override
    public BPayBiller[] newArray(int size) {
      return new BPayBiller[size];
    }
  };
}
