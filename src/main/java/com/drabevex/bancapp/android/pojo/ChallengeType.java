package com.drabevex.bancapp.android.pojo;

/**
 * An enum listing the different challenge types used by the app
 */
public enum ChallengeType {

    /****
     * Prompt for sms
     */
    SMS,
    /****
     * Prompt for input box.
     */
    INPUT_BOX,
    /***
     * Prompt for sms token
     */
    SMS_TOKEN,
    /**
     * Unregistered for sms
     */
    UNREGISTERED_SMS,
    /**
     * Prompt Email verification
     */
    EMAIL_VERIFICATION,
    /***
     * for phone verification
     */
    PHONE_VERIFICATION;
}
