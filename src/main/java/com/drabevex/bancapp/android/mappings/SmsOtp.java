/*
 * Gson-mapped reply carrying the smsOtpDevice and smsOtpExpiry strings, an int status and the
 * __DEBUG__smsOtp string, each returned exactly as parsed with no conversion or checks.
 */
package com.drabevex.bancapp.android.mappings;

import com.google.gson.annotations.SerializedName;

public class SmsOtp {

    @SerializedName("smsOtpDevice")
    private String mySmsOtpDevice;

    @SerializedName("smsOtpExpiry")
    private String mySmsOtpExpiry;

    @SerializedName("__DEBUG__smsOtp")
    private String myDebugSmsOtp;

    @SerializedName("status")
    private int myStatus;

    public int getStatus() {
        return myStatus;
    }

    public String getSmsOtpDevice() {
        return mySmsOtpDevice;
    }

    public String getSmsOtpExpiry() {
        return mySmsOtpExpiry;
    }

    public String getDebugSmsOtp() {
        return myDebugSmsOtp;
    }

}
