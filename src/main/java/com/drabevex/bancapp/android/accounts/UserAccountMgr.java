/*
 * Manages the app's single account in Android's AccountManager and the in-memory session token
 * that goes with it. Account details such as device id, auth type, PIN length, the active flag and
 * the username are stored as string key-value pairs on the first account of the app's type, and
 * every getter and setter here reads or writes that first account. The session token lives in a
 * singleton field: setAuthToken and the invalidate methods change it and pass one of the
 * AUTH_STATE codes to every registered AccountAuthoriser. Being authorised needs both an account
 * marked active and a non-empty token. Session refresh and end go through APIMgr, and static
 * helpers build a device label and SHA-512 hex device ids.
 */
package com.drabevex.bancapp.android.accounts;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AccountsException;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.drabevex.bancapp.android.R;
import com.drabevex.bancapp.android.bat.util.CannotCompleteException;
import com.drabevex.bancapp.android.core.util.BancappApplication;
import com.drabevex.bancapp.android.core.util.StringUtils;
import com.drabevex.bancapp.android.managers.APIMgr;
import com.drabevex.bancapp.android.managers.BankAccountsMgr;
import com.drabevex.bancapp.android.managers.ConfigMgr;
import com.drabevex.bancapp.android.managers.SharedprefsMgr;
import com.drabevex.bancapp.android.mappings.NewSession;
import com.drabevex.bancapp.android.pojo.AuthType;
import com.drabevex.bancapp.android.utils.AccountBuilder;
import com.drabevex.bancapp.android.utils.ErrorHandler;
import com.drabevex.bancapp.android.utils.FileUtils;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Helper class to perform user account management functions.
 * 
 * **************** NOTE *****************
 * Please use AccountManager key value pairs when dealing with any data that
 * needs to be persisted across sessions (available outside of a single app
 * session) and also across multiple apps.
 * 
 */

public class UserAccountMgr {
	/**
	 * Keys for values stored as strings in the account's AccountManager user data. Numbers,
	 * booleans and times are kept as their string forms and parsed back by getIntUserData and
	 * getCalendarUserData.
	 */
	public static final String USER_DATA_DEVICE_ID = "DEVICE_ID";
	public static final String USER_DATA_DEVICE_LABEL = "DEVICE_LABEL";
	public static final String USER_DATA_DEVICE_HARDWARE_ID = "DEVICE_HARDWARE_ID";
	public static final String USER_DATA_DEVICE_PIN_LENGTH = "DEVICE_PIN_LENGTH";
	public static final String USER_DATA_AUTH_TYPE = "AUTH_TYPE";
	public static final String USER_DATA_REGISTERED_DEVICE_HASH = "REGISTERED_DEVICE_HASH";
	public static final String USER_DATA_QUICK_BALANCE_TOKEN = "QUICK_BALANCE_TOKEN";
	public static final String USER_DATA_QUICK_BALANCE_ACCOUNT = "QUICK_BALANCE_ACCOUNT";
	public static final String USER_DATA_SAVINGS_GOAL_TOKEN = "SAVINGS_GOAL_TOKEN";
	public static final String USER_DATA_SECURE_MESSAGE_TOKEN = "SECURE_MESSAGE_TOKEN";
	public static final String USER_DATA_PUSH_NOTIFICATION_TOKEN = "PUSH_NOTIFICATION_TOKEN";
	public static final String USER_DATA_ACCOUNT_ORDER = "ACCOUNT_ORDER";
	public static final String USER_DATA_LAST_LOGIN_DATE = "LAST_LOGIN_DATE";

	/**
	 * Holds the username that createAccount compares to decide whether to update the existing
	 * account or replace it.
	 */
	private static final String USER_DATA_IB_USERNAME = "IB_USERNAME"; // DO NOT ACCESS FROM OUTSIDE THIS CLASS

	/**
	 * Stored as "true" or "false". hasRegisteredAccount, and so isAuthorised and setupNewAccount,
	 * depend on it, so deactivateAccount can switch the account off without removing it.
	 */
	private static final String USER_DATA_ACCOUNT_ACTIVE = "ACCOUNT_ACTIVE"; // DO NOT ACCESS FROM OUTSIDE THIS CLASS

	/**
	 * Result flag that createAccount puts in its result Intent and setupNewAccount reads back from
	 * its result bundle, with false as the default.
	 */
	public static final String KEY_CREATION_SUCCESSFUL = "CREATION_SUCCESSFUL";

	/**
	 * Counts removals that succeeded in removeAccount, plus changes made through the
	 * package-private increment and decrement methods. wasAppDeleted only checks whether it is
	 * above zero.
	 */
	private int myAppDeletedAccountsCount = 0;

	/**
	 * Stored and returned as given, with no check against AccountManager.
	 */
	private static Account mySyncAccount;

	private UserAccountMgr() {
		myAuthListeners = new ArrayList<>();
	}

	/**
	 * Created lazily on the first getInstance call and then shared, so the token and listener list
	 * are the same for every caller.
	 */
	private static UserAccountMgr theInstance;

	/**
	 * Session token for the current run. It is held only in memory and never written to
	 * AccountManager here, so a new process starts unauthorised.
	 */
	private String myAuthToken;

	private List<AccountAuthoriser> myAuthListeners;

	/**
	 * Codes passed to AccountAuthoriser.onAccountAuthChange to say why the auth state changed.
	 */
	public static final int AUTH_STATE_AUTHORISED = 0;
	public static final int AUTH_STATE_INVALID = 1;
	public static final int AUTH_STATE_TIME_OUT = 2;
	public static final int AUTH_STATE_ACCOUNT_REMOVED = 3;

	public static UserAccountMgr getInstance() {
		if (theInstance == null) {
			theInstance = new UserAccountMgr();
		}
		return theInstance;
	}

	/**
	 * The contains check keeps duplicates out, so each listener is notified once per change.
	 */
	public void addAuthListener(AccountAuthoriser authListener) {
		if (myAuthListeners.contains(authListener) == false) {
			myAuthListeners.add(authListener);
		}
	}

	public void removeAuthListener(AccountAuthoriser authListener) {
		myAuthListeners.remove(authListener);
	}

	public boolean isAuthorised() {
		// Both conditions are needed. With a token but a deactivated account, this returns false,
		// and invalidateAuthToken(int) then does nothing.
		return hasRegisteredAccount(BancappApplication.getInstance()) && !TextUtils.isEmpty(myAuthToken);
	}

	public static void setSyncAccount(Account account) {
		mySyncAccount = account;
	}

	public static Account getSyncAccount() {
		return mySyncAccount;
	}

	public String getAuthToken() {
		return myAuthToken;
	}

	/**
	 * Reauthorise the app if there is already a created account but the
	 * authToken hasn't been set yet.
	 */
	public void reAuthoriseLogin(final Activity context, final AuthTokenListener listener) {

		final AccountManager accountManager = AccountManager.get(context);
		final Account[] accounts = accountManager.getAccountsByType(context.getString(R.string.account_type));

		// Only asks for a token when an account exists and the app is not already authorised.
		// Otherwise neither AccountManager nor the listener is called.
		if (accounts.length > 0 && !isAuthorised()) {

			accountManager.getAuthToken(accounts[0], // Account retrieved using
														// getAccountsByType()
					"Banking AuthToken", // Auth scope
					null, // Authenticator-specific options
					context, // Your activity
					new AccountManagerCallback<Bundle>() {
						@Override
						public void run(AccountManagerFuture<Bundle> future) {
							// The future is not read. The listener gets whatever myAuthToken holds
							// when the callback runs, and that field is set only through
							// setAuthToken.
							if (listener != null) {
								listener.authTokenReceived(myAuthToken);
							}
						}
					}, null);
		}
	}

	public interface CreateAccountListener {
		public void onAccountCreated(boolean successful);
	}

	public interface AuthTokenListener {
		public void authTokenReceived(String authToken);
	}

	/**
	 * Check if there is an account that is marked as active.
	 */
	public boolean hasRegisteredAccount(Context context) {

		AccountManager accountManager = AccountManager.get(context);
		String type = context.getString(R.string.account_type);

		// getAccountsByType is called a second time below. The catch covers the account being
		// removed between the two calls, and that case returns false like having no account at
		// all.
		if (accountManager.getAccountsByType(type).length > 0) {

			String active;
			try {
				active = accountManager.getUserData(accountManager.getAccountsByType(type)[0], USER_DATA_ACCOUNT_ACTIVE);
				// Only the exact string "true" counts as active. A missing value (null) or "false"
				// gives false.
				return Boolean.TRUE.toString().equals(active);
			} catch (ArrayIndexOutOfBoundsException e) {
				ErrorHandler.saveExceptionToHockey(new CannotCompleteException("Account was deleted by another thread " +
																					   "after this method checked if account exists. see BAANDROID-2372",
						e), null);
				return false;
			}
		}

		return false;
	}

	/**
	 * Check if a user account has been created yet.
	 * 
	 */
	public boolean hasAccount(final Context context) {
		final AccountManager accountManager = AccountManager.get(context);
		final Account[] accounts = accountManager.getAccountsByType(context.getString(R.string.account_type));

		// Unlike hasRegisteredAccount, this ignores the active flag, so a deactivated account
		// still counts.
		return (accounts.length > 0);
	}

	public void updateAuthToken(final Context context, final NewSession session) {
		final AccountManager accountManager = AccountManager.get(context);
		// Precondition for this and the other single-account helpers: an account of the app's type
		// must exist. With none, indexing [0] throws ArrayIndexOutOfBoundsException.
		final Account account = accountManager.getAccountsByType(context.getString(R.string.account_type))[0];

		accountManager.setUserData(account, USER_DATA_DEVICE_LABEL, session.getDeviceLabel());
		accountManager.setUserData(account, USER_DATA_REGISTERED_DEVICE_HASH, session.getRegisteredDevicesHash());

		// Storing the new token also notifies listeners with AUTH_STATE_AUTHORISED, after the
		// label and hash are saved.
		setAuthToken(session.getSessionToken());
	}

	public String getUserData(final Context context, final String dataKey) {
		final AccountManager accountManager = AccountManager.get(context);
		final Account account = accountManager.getAccountsByType(context.getString(R.string.account_type))[0];

		return accountManager.getUserData(account, dataKey);

	}

	public Calendar getCalendarUserData(final Context context, final String dataKey) {
		final AccountManager accountManager = AccountManager.get(context);
		final Account account = accountManager.getAccountsByType(context.getString(R.string.account_type))[0];

		String value = accountManager.getUserData(account, dataKey);
		if (!TextUtils.isEmpty(value)) {
			Calendar calendar = Calendar.getInstance();
			// The stored value is epoch milliseconds as a string. For example, "0" gives a
			// Calendar at the epoch start, and a non-numeric value throws NumberFormatException.
			calendar.setTimeInMillis(Long.parseLong(value));
			return calendar;
		}

		return null;
	}

	public int getIntUserData(final Context context, final String dataKey, int defaultValue) {
		final AccountManager accountManager = AccountManager.get(context);
		final Account account = accountManager.getAccountsByType(context.getString(R.string.account_type))[0];

		String value = accountManager.getUserData(account, dataKey);
		// A null or empty value gives defaultValue. Otherwise the string must parse as an int; for
		// example, "6" gives 6.
		if (!TextUtils.isEmpty(value)) {
			return Integer.parseInt(value);
		}

		return defaultValue;
	}

	public void invalidateAuthToken(Context context) {
		// The context is not used. This is the same as an invalidation with AUTH_STATE_INVALID.
		invalidateAuthToken(AUTH_STATE_INVALID);
	}

	public void setupNewAccount(final Activity context, final CreateAccountListener listener) throws AccountsException {
		final AccountManager accountManager = AccountManager.get(context);
		final String type = context.getString(R.string.account_type);

		// only allow one account to be created on a device
		if (hasRegisteredAccount(context)) {
			throw new AccountsException(
					"An account has already been created. Only one account can be created on one device");
		}

		accountManager.addAccount(type, // Account type.
				"Banking AuthToken", // Auth scope
				null, // Authenticator-specific options (multi-factor
				// authentication)
				null, // Authenticator-specific options
				context, // Your activity
				new AccountManagerCallback<Bundle>() {
					public void run(AccountManagerFuture<Bundle> future) {
						if (listener != null) {
							try {
								Bundle bundle = future.getResult();
								// Success is read from the KEY_CREATION_SUCCESSFUL entry, which
								// createAccount puts in its result. A missing entry counts as
								// failure.
								boolean accountCreationSuccessful = bundle.getBoolean(KEY_CREATION_SUCCESSFUL, false);
								listener.onAccountCreated(accountCreationSuccessful);
							} catch (Exception e) {
								// If reading the result throws, the creation is reported as failed.
								Log.e(UserAccountMgr.class.getSimpleName(), "Failed to create an account ["+e+"]");
								listener.onAccountCreated(false);
							}
						}
					}
				}, // Callback called on completion.
				null // Mandatory Handler for invoking the callback or null.
				);
	}

	public void removeAccount(final Context context, final AccountManagerCallback<Boolean> listener) {

		final AccountManager accountManager = AccountManager.get(context);
		final Account[] accounts = accountManager.getAccountsByType(context.getString(R.string.account_type));

		// With no account, neither the removal nor the listener is called.
		if (accounts.length > 0) {
			accountManager.removeAccount(accounts[0], new AccountManagerCallback<Boolean>() {

				@Override
				public void run(AccountManagerFuture<Boolean> future) {

					// notify of log out as soon as removed from system
					invalidateAuthTokenByForce(AUTH_STATE_ACCOUNT_REMOVED);

					// run callback after notifying removal (to post any Snackbars etc)
					if (listener != null) {
						listener.run(future);
					}

					try {
						// The count only goes up when the result is true. Any exception while
						// reading the result, including a null result, leaves it unchanged.
						Boolean isRemoved = future.getResult();
						if (isRemoved) {
							myAppDeletedAccountsCount++;
						}
					} catch (Exception e) {
						// do nothing
					}
				}

			}, null);
		}
	}

	/*
	 * Sets the auth token for the current session and notifies the auth listeners
	 */
	public void setAuthToken(String DeviceID) {
		// Callers pass session tokens here, from updateAuthToken and createAccount. Listeners are
		// notified even when the new value is null or empty.
		this.myAuthToken = DeviceID;

		notifyAuthListeners(AUTH_STATE_AUTHORISED);
	}

	/**
	 * Minimum gap between session refreshes, which is 120000 ms.
	 */
	public static final int SESSION_MIN_UPDATE_TIME = 2 * 60 * 1000; // 2min in milliseconds

	private Calendar myLastSessionUpdate;

	public void updateSessionWithBat(Context context,
	                                 final Response.Listener<Boolean> listener,
	                                 final ErrorHandler errorListener) {

		Calendar now = Calendar.getInstance();
		// Worked example: after a refresh at time T, a call at T+90s is skipped because 90000 is
		// not above 120000, and a call at T+150s goes ahead. Nothing happens while not authorised.
		if (isAuthorised() && (myLastSessionUpdate == null ||
				now.getTimeInMillis() - myLastSessionUpdate.getTimeInMillis() > SESSION_MIN_UPDATE_TIME)) {

			// Wraps the caller's handler so the ErrorHandler base handles the error. Conversion,
			// dialog-button and activity lookups are forwarded to the caller's handler when it
			// exists, and return null when it does not. On an error, the success listener is not
			// called.
			ErrorHandler internalErrorListener = new ErrorHandler("updateSession") {

				private Exception myException;

				@Override
				public void onErrorResponse(VolleyError error) {
					myException = error;

					super.onErrorResponse(error);
				}

				@Override
				public String convertErrorCode(String errorCode) {
					if (errorListener != null) {
						return errorListener.convertErrorCode(errorCode);
					}

					return null;
				}

				@Override
				public void onTimeOutClick() {
					if (errorListener != null) {
						errorListener.onTimeOutClick();
					}
				}

				@Override
				public void onTryAgainPositiveClick() {
					if (errorListener != null) {
						errorListener.onTryAgainPositiveClick();
					}
				}

				@Override
				public void onTryAgainNegativeClick() {
					if (errorListener != null) {
						errorListener.onTryAgainNegativeClick();
					}
				}

				@Override
				public Activity getActivity() {
					if (errorListener != null) {
						return errorListener.getActivity();
					}
					return null;
				}
			};

			APIMgr.updateSession(new Response.Listener<Boolean>() {

				@Override
				public void onResponse(Boolean response) {
					// restart the session timer only when the update succeeded
					if (response) {
						SessionTimer.getInstance().resetTimer();
					}

					if (listener != null) {
						listener.onResponse(response);
					}

					// Set only when a response arrives, after the listener runs. An error response
					// does not start the two-minute wait, so the next call tries again.
					myLastSessionUpdate = Calendar.getInstance();
				}
			}, internalErrorListener);

		}
	}

	public void endSessionWithBat(final Response.Listener<Boolean> listener,
	                              final ErrorHandler errorHandler) {

		// Only delegates the request. The local token and listeners are not touched here.
		APIMgr.endSession(listener, errorHandler);
	}


	/**
	 * Creates an account in the Android Account Manager, or updates the existing account Android Account Manager.
	 *
	 * @param context               App context
	 * @param accountCreationParams List of information to be saved
	 * @param listener              AccountCreated listener to be notified of any changes
	 */
	public void createAccount(Context context, AccountBuilder accountCreationParams, AccountCreated listener) {
		AccountManager accountManager = AccountManager.get(context);
		String type = context.getString(R.string.account_type);
		boolean didCreateSuccessfully = true;

		// If an account exists with the same username, update it instead of creating a new one
		if (accountManager.getAccountsByType(type).length > 0) {

			// The username has changed, so delete the old account and create a new one
			String existingUsername = StringUtils.getStringNotNull(getUserData(context, USER_DATA_IB_USERNAME));
			String creationUsername = accountCreationParams.getIbUsername();

			if (!existingUsername.equals(creationUsername)) {

				// Delete the old account, and then create the new one
				removeAccount(context, new AccountManagerCallback<Boolean>() {
					@Override
					public void run(AccountManagerFuture<Boolean> future) {
						// Recursively call the createAccount function again once deleted,
						// to add the new account to the Account Manager
						createAccount(context, accountCreationParams, listener);
					}
				});

				// createAccount will be called again once the removal has completed
				return;

			} else {

				Account acc = accountManager.getAccountsByType(type)[0];

				// The update path sets active back to true, so a deactivated account with the same
				// username is reused. The label, hardware id and username entries are left as they
				// were. This path always reports success.
				accountManager.setUserData(acc, USER_DATA_ACCOUNT_ACTIVE, Boolean.TRUE.toString());
				accountManager.setUserData(acc, USER_DATA_DEVICE_ID, accountCreationParams.getDeviceId());
				accountManager.setUserData(acc, USER_DATA_AUTH_TYPE, accountCreationParams.getAuthType().toString());
				accountManager.setUserData(acc, USER_DATA_DEVICE_PIN_LENGTH, String.valueOf(
						accountCreationParams.getPinLength()));
			}
		} else {

			// Create account in the account manager
			try {
				createNewAccount(context, accountCreationParams);
			} catch (RuntimeException e) {
				// A RuntimeException from adding the account is reported through the result flag
				// rather than thrown. In that case no token is set and listeners are not notified.
				didCreateSuccessfully = false;
			}
		}

		if (didCreateSuccessfully) {
			setAuthToken(accountCreationParams.getSessionToken());
		}

		// Setup result bundle to return account creation result
		Intent intent = new Intent();
		intent.putExtra(AccountManager.KEY_ACCOUNT_NAME, accountCreationParams.getAccountName());
		intent.putExtra(AccountManager.KEY_ACCOUNT_TYPE, accountCreationParams.getAccountType());
		intent.putExtra(KEY_CREATION_SUCCESSFUL, didCreateSuccessfully);

		// The listener always receives the Intent, on success and on failure, on every path except
		// the replace path. That path returns early and reports through the second call.
		listener.onAccountCreated(intent);
	}

	/**
	 * Clears quick-balance, balance-type and savings-goal session data, unregisters bank accounts
	 * and deletes cached account images. The account and token are left as they are.
	 */
	void cleanUpUserData(Context context) {
		SharedprefsMgr.setQuickBalanceSet(false);
		BankAccountsMgr.getInstance().unregister();
		SharedprefsMgr.removeFromSessionSets("balanceType");
		deleteSavingsGoal(context);
		deleteAccountImages(context);
	}

	public void sessionTimedOut() {
		invalidateAuthToken(AUTH_STATE_TIME_OUT);
	}

	private void invalidateAuthToken(int authState) {

		// Only acts while authorised, so repeated calls notify listeners once. Clearing the token
		// makes later calls skip.
		if (getInstance().isAuthorised()) {
			this.myAuthToken = null;

			BankAccountsMgr.getInstance().processLogout();

			notifyAuthListeners(authState);
		}

	}

	// skips check for null value for auth token
	private void invalidateAuthTokenByForce(int authState) {
		// Always clears the token, logs out bank accounts and notifies, even when already
		// unauthorised. Used where the account has been removed or deactivated.
		this.myAuthToken = null;

		BankAccountsMgr.getInstance().processLogout();

		notifyAuthListeners(authState);
	}

	private void deleteSavingsGoal(Context context) {
		SharedprefsMgr.removeFromSessionSets("savingsAmount");
		SharedprefsMgr.removeFromSessionSets("savingFor");
		SharedprefsMgr.removeFromSessionSets("savingsAccount");
		FileUtils.deleteCachedImage(context, "savingsPic");
	}

	private void deleteAccountImages(Context context) {
		File externalFilesDirectory = context.getExternalCacheDir();

		// getExternalCacheDir returns null when shared storage is not available, and then nothing
		// is deleted.
		if (externalFilesDirectory != null) {
			for (File cacheFile : externalFilesDirectory.listFiles()) {
				// Only files whose names start with ACC_ are deleted. Other cached files, such as
				// the savings picture, are handled by deleteSavingsGoal.
				if (cacheFile.getName().startsWith("ACC_")) {
					cacheFile.delete();
				}
			}
		}
	}

	public interface AccountCreated {
		void onAccountCreated(Intent result);
	}

	private void createNewAccount(Context context, AccountBuilder accountCreationParams) {

		Account activeAccount = new Account(accountCreationParams.getAccountName(), accountCreationParams.getAccountType());
		// Adds the account with no password and all user data in one call, and marks it active.
		// This is the only place the username entry is written.
		AccountManager am = (AccountManager) context.getSystemService(Context.ACCOUNT_SERVICE);

		Bundle userData = new Bundle();
		userData.putString(USER_DATA_DEVICE_ID, accountCreationParams.getDeviceId());
		userData.putString(USER_DATA_DEVICE_LABEL, accountCreationParams.getDeviceLabel());
		userData.putString(USER_DATA_DEVICE_HARDWARE_ID, accountCreationParams.getDeviceHardwareId());
		userData.putString(USER_DATA_DEVICE_PIN_LENGTH, String.valueOf(accountCreationParams.getPinLength()));
		userData.putString(USER_DATA_AUTH_TYPE, accountCreationParams.getAuthType().toString());
		userData.putString(USER_DATA_ACCOUNT_ACTIVE, Boolean.TRUE.toString());
		userData.putString(USER_DATA_IB_USERNAME, accountCreationParams.getIbUsername());

		am.addAccountExplicitly(activeAccount, null, userData);
	}

	public void deactivateAccount(Context context) {
		// Requires an account to exist, because setUserData indexes [0]. The account stays in
		// AccountManager, so hasAccount stays true while hasRegisteredAccount becomes false.
		setUserData(context, USER_DATA_ACCOUNT_ACTIVE, Boolean.FALSE.toString());
		invalidateAuthTokenByForce(AUTH_STATE_ACCOUNT_REMOVED);
	}

	public void setAuthType(Context context, AuthType authType) {
		setUserData(context, USER_DATA_AUTH_TYPE, authType.toString());
	}

	public void setAuthType(Context context, AuthType authType, int pinLength) {
		final AccountManager accountManager = AccountManager.get(context);
		// Updates both values on the first account. The two-argument version changes only the auth
		// type and leaves the stored PIN length alone.
		final Account account = accountManager.getAccountsByType(context.getString(R.string.account_type))[0];

		accountManager.setUserData(account, USER_DATA_AUTH_TYPE, authType.toString());
		accountManager.setUserData(account, USER_DATA_DEVICE_PIN_LENGTH, String.valueOf(pinLength));
	}

	public static String getNewDeviceLabel(final Context context) {
		// The result has the form MANUFACTURER-PRODUCT (RELEASE) MODEL, built from the Build
		// fields, with a space after the closing bracket. The context is not used.
		final StringBuilder deviceLabel = new StringBuilder();
		deviceLabel.append(android.os.Build.MANUFACTURER).append("-");
		deviceLabel.append(android.os.Build.PRODUCT)
				.append(" (").append(android.os.Build.VERSION.RELEASE).append(") ");
		deviceLabel.append(android.os.Build.MODEL);

		return deviceLabel.toString();
	}

	public static String getNewDeviceId(final Context context) {

		final StringBuilder deviceId = new StringBuilder();
		// The id depends only on Settings.Secure.ANDROID_ID, so the same device and ANDROID_ID
		// always give the same result.
		final String android_id = Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);

		MessageDigest digest = null;
		try {
			digest = MessageDigest.getInstance("SHA-512");
		} catch (NoSuchAlgorithmException e1) {
			e1.printStackTrace();
		}

		digest.update(android_id.getBytes());
		byte[] hash = digest.digest();

		StringBuffer hexString = new StringBuffer();
		for (int i = 0; i < hash.length; i++) {
			String hex = Integer.toString((hash[i] & 0xff) + 0x100, 16).substring(1);
			hexString.append(hex);
		}

		StringBuffer buf = new StringBuffer();
		// Turns each of SHA-512's 64 bytes into two lowercase hex digits, giving 128 characters.
		// For example, byte 10 gives "a" and is padded to "0a", and byte -1 is masked to 255 and
		// gives "ff".
		for (int i = 0; i < hash.length; i++) {
			String hex = Integer.toHexString(0xFF & hash[i]);
			if (hex.length() == 1) {
				buf.append('0');
			}
			buf.append(hex);
		}
		deviceId.append(buf.toString());

		return deviceId.toString();
	}

	@Deprecated
	public static String getNewDeviceHardwareId(final Context context) {

		final StringBuilder deviceId = new StringBuilder();
		final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		final String tmDevice, androidId;
		// Each Build field adds one digit, its length mod 10. For example, a 23-character field
		// adds "3". The digits follow a fixed "35" prefix.
		String combined = "35" + (Build.BOARD.length() % 10) + (Build.BRAND.length() % 10) +
				(Build.CPU_ABI.length() % 10) + (Build.DEVICE.length() % 10) +
				(Build.DISPLAY.length() % 10) + (Build.HOST.length() % 10) +
				(Build.ID.length() % 10) + (Build.MANUFACTURER.length() % 10) +
				(Build.MODEL.length() % 10) + (Build.PRODUCT.length() % 10) +
				(Build.TAGS.length() % 10) + (Build.TYPE.length() % 10) +
				(Build.USER.length() % 10);

		if (context.getResources().getBoolean(R.bool.requires_brand_id)) {
			combined += context.getString(R.string.brand_name);
		}

		// Joining with "" turns a null result into the text "null", so the concatenation below
		// always gets a string.
		tmDevice = "" + tm.getDeviceId();
		androidId = "" + Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);

		WifiManager wfMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wInfo = wfMgr.getConnectionInfo();

		String macAddress = wInfo.getMacAddress();

		String bluetoothAddress = "";
		// The Bluetooth address is used only when the device has Bluetooth LE and the config
		// property needs.BLUETOOTH_ADMIN is true. Otherwise it stays empty.
		if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
			if (ConfigMgr.getBooleanProperty("needs.BLUETOOTH_ADMIN", false)) {
				BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
				bluetoothAddress = bluetoothAdapter.getAddress();
			}
		}

		// Order matters: telephony id, Build digits (plus the brand name when that flag is set),
		// ANDROID_ID, Wi-Fi MAC string, then the Bluetooth address. Any change to these inputs
		// changes the hash.
		final String fullIdentifier = tmDevice + combined + androidId + macAddress + bluetoothAddress;

		MessageDigest digest = null;
		try {
			digest = MessageDigest.getInstance("SHA-512");
		} catch (NoSuchAlgorithmException e1) {
			e1.printStackTrace();
		}

		digest.update(fullIdentifier.getBytes());
		byte[] hash = digest.digest();

		StringBuffer hexString = new StringBuffer();
		for (int i = 0; i < hash.length; i++) {
			String hex = Integer.toString((hash[i] & 0xff) + 0x100, 16).substring(1);
			hexString.append(hex);
		}

		StringBuffer buf = new StringBuffer();
		// Same encoding as getNewDeviceId: 128 lowercase hex characters from the 64 SHA-512 bytes.
		for (int i = 0; i < hash.length; i++) {
			String hex = Integer.toHexString(0xFF & hash[i]);
			if (hex.length() == 1) {
				buf.append('0');
			}
			buf.append(hex);
		}
		deviceId.append(buf.toString());

		return deviceId.toString();
	}

	/**
	 * <strong>NOTE: Please use AccountManager key value pairs when dealing with
	 * {@link UserAccountMgr#USER_DATA_DEVICE_ID} any data
	 * that needs to be persisted across sessions (available outside of a single app
	 * session) and also across multiple apps.</strong><br><br>Saves a value to
	 * the User Data
	 * 
	 * @param context   the application's context
	 * @param dataKey   the key of the value to set
	 * @param dataValue the value to set
	 */
	public void setUserData(final Context context, final String dataKey, final String dataValue) {
		final AccountManager accountManager = AccountManager.get(context);
		final Account account = accountManager.getAccountsByType(context.getString(R.string.account_type))[0];

		// Always writes to the first account of the app's type, which must exist.
		accountManager.setUserData(account, dataKey, dataValue);
	}

	boolean wasAppDeleted() {
		return (myAppDeletedAccountsCount > 0);
	}

	void incrementAccountDeletedCount() {
		myAppDeletedAccountsCount++;
	}

	void decrementAccountDeletedCount() {
		// The count never drops below zero, so extra decrements leave it at 0.
		if (myAppDeletedAccountsCount > 0) {
			myAppDeletedAccountsCount--;
		}
	}

	/**
	 * Synchronized, so two notifications cannot run at the same time. An exception from one
	 * listener ends the loop, so any listeners after it miss that change.
	 */
	private synchronized void notifyAuthListeners(int authState) {
		// exceptions thrown while notifying (e.g. concurrent modification of
		// the listener list) are ignored
		try {
			for (AccountAuthoriser authListener : myAuthListeners) {
				authListener.onAccountAuthChange(authState);
			}
		} catch (Exception e) {}
	}

	/**
	 * Implemented by anything that reacts to login, timeout, invalidation or removal. It receives
	 * one of the AUTH_STATE codes.
	 */
	public interface AccountAuthoriser {
		public void onAccountAuthChange(int authState);
	}
}
