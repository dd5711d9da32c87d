package com.drabevex.bancapp.android.accounts;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Context;
import android.os.Bundle;

import com.drabevex.bancapp.android.R;

/**
 * Creates or reuses the sync account and sets its periodic sync for CONTENT_AUTHORITY.
 */
public class SyncUtils {

    /**
     * The syncable flag, auto-sync setting and periodic schedules below are all keyed by this
     * authority.
     */
    private static final String CONTENT_AUTHORITY = "com.drabevex.bancapp.android.provider.news";

    public final static String ACCOUNT_NAME = "Sync";

    //Create Sync Account for auto sync
    public static void createSyncAccount(Context context) {
        //Create sync account instance
        AccountManager accountManager = (AccountManager) context.getSystemService(Context.ACCOUNT_SERVICE);
        String syncType = context.getString(R.string.sync_account_type);
        Account[] accounts = accountManager.getAccountsByType(syncType);

        // An existing account of this type is reused as it is. Its syncable flag and schedule are
        // not touched here.
        if(accounts.length > 0) {
        	//account of sync already exist, reuse it.
            UserAccountMgr.setSyncAccount(accounts[0]);
        } else {
        	//Account of sync doesn't exist, then create new. 
        	Account newAccount = getGenericAccount(syncType);
	
	        // Returns false if the account could not be added. Then no sync settings are applied
	        // and UserAccountMgr's sync account stays unset.
	        if(accountManager.addAccountExplicitly(newAccount, null, null)) {
	        	//After created sync account then set to turn on auto sync on Android Sync settings.
	            UserAccountMgr.setSyncAccount(newAccount);
	
	            /*
	             * Without calling setSyncAutomatically, our periodic sync will not be enabled.
	             */
	            ContentResolver.setIsSyncable(newAccount, CONTENT_AUTHORITY, 1);
	            //Turn on the auto sync to true for auto sync timer.
	            ContentResolver.setSyncAutomatically(newAccount, CONTENT_AUTHORITY, true);
	
                //Set auto sync timer intervals(preference default value)
                int syncInterval = context.getResources().getInteger(R.integer.pref_notification_intervals_default);

	            // Recommend a schedule for automatic synchronization. The system may modify this based
	            // on other scheduled syncs and network utilization.
	            ContentResolver.addPeriodicSync(newAccount, CONTENT_AUTHORITY, new Bundle(), syncInterval);
	        }
        }
    }

    //Get Generic Sync Account
    private static Account getGenericAccount(String accountType){
    	// Every sync account is named "Sync"; only the type tells them apart.
    	return new Account(ACCOUNT_NAME, accountType);
    }

    //Update save search notification timer, set timer intervals for checking result notifications
    public static void updateSaveSearchUpdateSchedule(Context context, long updateInterval) {
        // Add a periodic sync interval to the existing sync account
        Account syncAccount = UserAccountMgr.getSyncAccount();
        //In case account(sync account) is not created, safe to check null.
        if(syncAccount != null) {
            // Same account, authority and empty extras replace the existing period rather than
            // adding a second schedule. updateInterval is in seconds.
            ContentResolver.addPeriodicSync(syncAccount, CONTENT_AUTHORITY, new Bundle(), updateInterval);
        }
    }
}
