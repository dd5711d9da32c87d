/*
 * A mutable, serializable record of account, device, session and PIN values. Each setter stores
 * its argument and returns this, so calls can be chained in any order. Nothing is validated or
 * required, and every field except the PIN length may be null.
 */
package com.drabevex.bancapp.android.utils;

import androidx.annotation.Nullable;

import com.drabevex.bancapp.android.pojo.AuthType;

import java.io.Serializable;

/**
 * Java serialization writes all of these fields, so it succeeds only if a non-null AuthType is
 * itself serializable.
 */
public class AccountBuilder implements Serializable {

    private String myAccountName;
    private String myAccountType;
    private String myIbUsername;
    private AuthType myAuthType;


    private String myDeviceHardwareId;
    private String myDeviceLabel;
    private String mySessionToken;
    private String myDeviceId;
    private String myPinChallengeName;

    /**
     * Reads as 0 until setPinLength is called; no range is checked, so negative values are stored
     * as given.
     */
    private int myPinLength;

    @Nullable
    public String getSessionToken() {
        return mySessionToken;
    }

    /**
     * A null argument clears the stored token; the getter then returns null.
     */
    public AccountBuilder setSessionToken(@Nullable String mySessionToken) {
        this.mySessionToken = mySessionToken;
        return this;
    }

    @Nullable
    public String getDeviceId() {
        return myDeviceId;
    }

    public AccountBuilder setDeviceId(@Nullable String myDeviceId) {
        this.myDeviceId = myDeviceId;
        return this;
    }

    @Nullable
    public String getDeviceLabel() {
        return myDeviceLabel;
    }

    public AccountBuilder setDeviceLabel(@Nullable String myDeviceLabel) {
        this.myDeviceLabel = myDeviceLabel;
        return this;
    }

    @Nullable
    public AuthType getAuthType() {
        return myAuthType;
    }

    public AccountBuilder setAuthType(@Nullable AuthType myAuthType) {
        this.myAuthType = myAuthType;
        return this;
    }

    @Nullable
    public String getPinChallengeName() {
        return myPinChallengeName;
    }

    public AccountBuilder setPinChallengeName(@Nullable String myPinChallengeName) {
        this.myPinChallengeName = myPinChallengeName;
        return this;
    }

    @Nullable
    public String getDeviceHardwareId() {
        return myDeviceHardwareId;
    }

    public AccountBuilder setDeviceHardwareId(@Nullable String myDeviceHardwareId) {
        this.myDeviceHardwareId = myDeviceHardwareId;
        return this;
    }

    @Nullable
    public String getAccountName() {
        return myAccountName;
    }

    public AccountBuilder setAccountName(@Nullable String myAccountName) {
        this.myAccountName = myAccountName;
        return this;
    }

    @Nullable
    public String getAccountType() {
        return myAccountType;
    }

    public AccountBuilder setAccountType(@Nullable String myAccountType) {
        this.myAccountType = myAccountType;
        return this;
    }

    public int getPinLength() {
        return myPinLength;
    }

    public AccountBuilder setPinLength(int myPinLength) {
        this.myPinLength = myPinLength;
        return this;
    }

    @Nullable
    public String getIbUsername() {
        return myIbUsername;
    }

    public AccountBuilder setIbUsername(@Nullable String myIbUsername) {
        this.myIbUsername = myIbUsername;
        return this;
    }
}
