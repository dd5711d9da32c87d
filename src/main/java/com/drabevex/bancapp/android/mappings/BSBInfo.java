/*
 * Holds a BSB number with its name, a list of service strings and a status, filled by Gson and
 * passed as a Parcelable. status is the only field with a setter; the others are read-only after
 * creation.
 */
package com.drabevex.bancapp.android.mappings;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Data model for BSBInfo
 */
public class BSBInfo implements Parcelable {

  @SerializedName("bsb")
  private String bsb;

  @SerializedName("name")
  private String name;

  @SerializedName("status")
  private int status;

  @SerializedName("boServices")
  private List<String> boServices;

  public BSBInfo() {
    // -1 marks an unset status and remains when the JSON has no "status" key.
    status = -1;
  }

  public BSBInfo(Parcel parcel) {
    readFormParcel(parcel);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(bsb);
    dest.writeString(name);
    // The list is written before status, so readFormParcel must read them in that order; swapping
    // them on only one side would misread both.
    dest.writeList(boServices);
    dest.writeInt(status);
  }

  private void readFormParcel(Parcel parcel) {
    bsb = parcel.readString();
    name = parcel.readString();
    // A new list is needed because readList adds to the list it receives; a null loader is enough
    // for String elements.
    boServices = new ArrayList<String>();
    parcel.readList(boServices, null);
    status = parcel.readInt();
  }

  public String getBSB() {
    return bsb;
  }

  public String getName() {
    return name;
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

  public static final Creator<BSBInfo> CREATOR = new Creator<BSBInfo>() {
    @Override
    public BSBInfo createFromParcel(Parcel parcel) {
      return new BSBInfo(parcel);
    }

    @Override
    public BSBInfo[] newArray(int size) {
      return new BSBInfo[size];
    }
  };
}
