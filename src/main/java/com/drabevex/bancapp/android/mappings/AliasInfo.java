/*
 * Describes an alias entry (type, name, value, a list of service strings and a status) that Gson
 * reads from JSON and that can be passed as a Parcelable. The int type is exposed only as a
 * PayeeType through PayeeType.getPayeeType, and status is the only field that can change after
 * creation.
 */
package com.drabevex.bancapp.android.mappings;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.drabevex.bancapp.android.pojo.PayeeType;

import java.util.ArrayList;
import java.util.List;

public class AliasInfo implements Parcelable {

  @SerializedName("aliasType")
  private int aliasType;

  @SerializedName("aliasName")
  private String aliasName;

  @SerializedName("aliasValue")
  private String aliasValue;

  @SerializedName("boServices")
  private List<String> boServices;

  @SerializedName("status")
  private int status;

  public AliasInfo(Parcel parcel) {
    readFormParcel(parcel);
  }

  public AliasInfo() {
    // -1 marks a status that is not yet set; Gson uses this constructor, so the value stays -1
    // when the JSON has no "status" key.
    status = -1;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // The write order (int, string, string, list, int) must match readFormParcel exactly.
    dest.writeInt(aliasType);
    dest.writeString(aliasName);
    dest.writeString(aliasValue);
    dest.writeList(boServices);
    dest.writeInt(status);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  private void readFormParcel(Parcel parcel) {
    aliasType = parcel.readInt();
    aliasName = parcel.readString();
    aliasValue = parcel.readString();
    // A fresh list is needed because readList appends into the list it is given; a null class
    // loader means the default loader, which is enough for String elements.
    boServices = new ArrayList<String>();
    parcel.readList(boServices, null);
    status = parcel.readInt();
  }

  public PayeeType getAliasType() {
    return PayeeType.getPayeeType(aliasType);
  }

  public String getAliasName() {
    return aliasName;
  }

  public String getAliasValue() {
    return aliasValue;
  }

  public int getStatus() {
    return status;
  }

  public void setStatus(int status) {
    this.status = status;
  }

  public List<String> getBoServices() {
    return boServices;
  }

  public static final Creator<AliasInfo> CREATOR = new Creator<AliasInfo>() {
    @Override
    public AliasInfo createFromParcel(Parcel parcel) {
      return new AliasInfo(parcel);
    }

    @Override
    public AliasInfo[] newArray(int size) {
      return new AliasInfo[size];
    }
  };
}
