package com.drabevex.bancapp.android.accounts;

import android.content.Context;
import android.text.TextUtils;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.drabevex.bancapp.android.managers.SharedprefsMgr;

/**
 * Receives Firebase token refreshes and keeps the locally stored push token in step.
 */
public class SMFirebaseInstanceIDService extends FirebaseInstanceIdService{

    public static final String TAG = "SM_FB_ID_SVC";

    @Override
    public void onTokenRefresh() {
        String currentToken = FirebaseInstanceId.getInstance().getToken();
        sendRegistrationToServer(this, currentToken);
    }

    /**
     * Stores the new token in the account user data (if an account is registered) and in shared
     * preferences, and marks the token as updated. Also called from
     * SMFirebaseMessagingService.onNewToken, which is what the messaging library calls.
     *
     * @param token The new token.
     */
    static void sendRegistrationToServer(Context context, String token) {
        UserAccountMgr accountMgr = UserAccountMgr.getInstance();
        String storedToken;
        // The stored token to compare against comes from account user data when an account is
        // registered, otherwise from shared preferences.
        if(accountMgr.hasRegisteredAccount(context)){
            storedToken = accountMgr.getUserData(context,"PUSH_NOTIFICATION_TOKEN");
        }else{
            storedToken = SharedprefsMgr.getPushNotificationToken();
        }
        //update token only when the current token is not null or empty and current token not equals the stored token.
        if(!TextUtils.isEmpty(token) && !token.equals(storedToken)){
            // The account copy is only written when an account exists.
            if(accountMgr.hasRegisteredAccount(context)){
                accountMgr.setUserData(context,"PUSH_NOTIFICATION_TOKEN",token);
            }

            // Shared preferences are written in both cases. The updated flag is set only when the
            // token actually changed.
            SharedprefsMgr.setPushNotificationToken(token);
            SharedprefsMgr.setPushNotificationTokenUpdated(true);
        }
    }
}
