/*
 * Static accessors over several private SharedPreferences files taken from the application
 * context. main_prefs holds the indexed account list and the wallet id. Session_Sets holds the
 * generic typed session values, the balance type, quick balance, image URIs and push token state.
 * manifest_prefs holds saved manifest items, a separate prefs file holds manifest download status,
 * and sm_prefs holds the unread secure message count. Each method opens its file on every call, so
 * the class keeps no state of its own, and several keys are built by appending an index or a
 * manifest name to a base key, so readers and writers must build them the same way.
 */
package com.drabevex.bancapp.android.managers;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;

import com.drabevex.bancapp.android.core.util.BancappApplication;
import com.drabevex.bancapp.android.pojo.BalanceType;
import com.drabevex.bancapp.android.pojo.Manifest;

import java.util.ArrayList;
import java.util.List;

/**
 * SharedprefsMgr Manages the application's getters and setters for shared preferences
 * Contains key variables to store and retrieve data within the application life cycle
 */
public class SharedprefsMgr {
    /**
     * Preference file names; Session_Sets is the store behind the generic session helpers, the
     * balance type, quick balance, push token and user image URIs.
     */
    private static final String SHARED_PREFS_MAIN = "main_prefs";
    public static final String SHARED_PREFS_MAIN_SESSION_SETS = "Session_Sets";
    public static final String SHARED_PREFS_ACCOUNT_IMAGES = "AccountImages";
    private static final String SHARED_PREFS_MANIFEST = "manifest_prefs";
    private static final String SHARED_PREFS_SECURE_MESSAGES = "sm_prefs";


    /**
     * Public keys into Session_Sets, used through the generic session helpers; SAVINGS_GOAL_FOR
     * alone decides isSavingsGoalSet, and BALANCE_TYPE is read and written by the default balance
     * type methods.
     */
    public static final String SAVINGS_GOAL_ACCOUNT = "savingsAccount";
    public static final String SAVINGS_GOAL_AMOUNT = "savingsAmount";
    public static final String SAVINGS_GOAL_FOR = "savingFor";
    public static final String IMAGE_SAVINGS_PIC = "savingsPic";
    public static final String BALANCE_TYPE = "balanceType";

    /**
     * Empty-string default used here for missing subcategory codes, labels, image URIs and null
     * manifest versions, not only for accounts.
     */
    public static final String NO_ACCOUNT = "";

    public static final String ACCOUNT_MANUALLY_DELETED = "manuallyDeleted";


    /**
     * Base keys for the account list: each account's values live under the base key with its index
     * appended, such as accountLabel0 and accountLabel1, while accountCount says how many indices
     * to read.
     */
    private static final String ACCOUNT_COUNT = "accountCount";
    private static final String ACCOUNT_NUMBER = "accountNumber";
    private static final String ACCOUNT_BSB = "accountBsb";
    private static final String ACCOUNT_CATEGORY_CODE = "accountCategoryCode";
    private static final String ACCOUNT_SUBCATEGORY_CODE = "accountSubCategoryCode";
    private static final String ACCOUNT_LABEL = "accountLabel";
    private static final String ACCOUNT_LABEL_EDITABLE = "accountLabelEditable";
    private static final String ACCOUNT_CURRENT_BALANCE = "accountCurrentBalance";
    private static final String ACCOUNT_AVAILABLE_BALANCE = "accountAvailableBalance";


    private static final String WALLET_ID = "WALLET_ID";


    /**
     * Suffixes appended to a manifest item's name to form its keys in manifest_prefs, so name
     * content.json with MANIFEST_URL gives the key content.jsonMANIFEST_URL.
     */
    private static final String MANIFEST_CREATED = "MANIFEST_CREATED";
    private static final String MANIFEST_URL = "MANIFEST_URL";
    private static final String MANIFEST_FILE_SIZE = "MANIFEST_FILE_SIZE";
    private static final String MANIFEST_HASH = "MANIFEST_HASH";
    private static final String MANIFEST_NAME = "MANIFEST_NAME";
    private static final String MANIFEST_VERSION = "MANIFEST_VERSION";

    /**
     * The token and its updated flag are separate keys in Session_Sets; writing one does not
     * change the other.
     */
    private static final String PN_REGO_TOKEN = "pn_registration_token";
    private static final String PN_REGO_TOKEN_UPDATED = "pn_registration_token_updated";

    private static final String SM_UNREAD_COUNT = "sm_unread_count";

    /**
     * recoverQuickBalanceSet reads the account key, while isQuickBalanceSet and setQuickBalanceSet
     * use the flag key.
     */
    private static final String USER_QUICK_BALANCE_ACCOUNT = "quickBalanceAccount";
    private static final String USER_QUICK_BALANCE_SET = "quickBalanceSet";


    /**
     * Rebuilds the account list from the indexed keys in main_prefs. A missing or zero count gives
     * an empty list. An index with no stored keys yields an account with null number and BSB,
     * category 0, an empty label that is not editable and zero balances.
     */
    public static List<BankAccount> getAccounts() {
        SharedPreferences prefs = BancappApplication.getInstance().getApplicationContext().getSharedPreferences(SHARED_PREFS_MAIN, Context.MODE_PRIVATE);
        // The stored count bounds the loop, so keys for indices at or beyond it are ignored even
        // if they are still stored.
        int count = prefs.getInt(ACCOUNT_COUNT, 0);
        List<BankAccount> result = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            BankAccount account = new BankAccount();
            // Each key is the base name plus the index, so with a count of 2 this reads
            // accountNumber0 and then accountNumber1.
            account.setNumber(prefs.getString(ACCOUNT_NUMBER + i, null));
            account.setBSB(prefs.getString(ACCOUNT_BSB + i, null));

            account.setCategoryCode(prefs.getInt(ACCOUNT_CATEGORY_CODE + i, 0));
            account.setSubCategoryCode(prefs.getString(ACCOUNT_SUBCATEGORY_CODE + i, NO_ACCOUNT));
            account.setLabel(prefs.getString(ACCOUNT_LABEL + i, NO_ACCOUNT));
            account.setLabelEditable(prefs.getBoolean(ACCOUNT_LABEL_EDITABLE + i, false));

            // Balances are read with getInt, so they must have been stored as ints; a value stored
            // under another type makes SharedPreferences throw ClassCastException.
            account.setCurrentBalance(prefs.getInt(ACCOUNT_CURRENT_BALANCE + i, 0));
            account.setAvailableBalance(prefs.getInt(ACCOUNT_AVAILABLE_BALANCE+i, 0));

            result.add(account);
        }

        return result;
    }

    public static BalanceType getDefaultBalanceType() {
        SharedPreferences prefs = BancappApplication.getInstance().getApplicationContext().getSharedPreferences(SHARED_PREFS_MAIN_SESSION_SETS, Context.MODE_PRIVATE);
        // The balance type is stored as its short display string, not an enum name; with nothing
        // stored, AVAILABLE's string is used and turned back into a BalanceType by getBalanceType.
        String balanceAsString = prefs.getString(BALANCE_TYPE,BalanceType.AVAILABLE.getShortDisplayString());
        return BalanceType.getBalanceType(balanceAsString);
    }

    public static void setDefaultBalanceType(BalanceType balanceType) {
        SharedPreferences prefs = BancappApplication.getInstance().getApplicationContext().getSharedPreferences(SHARED_PREFS_MAIN_SESSION_SETS, Context.MODE_PRIVATE);
        // Writes the same short display string that getDefaultBalanceType parses, so the two
        // methods must stay symmetric.
        prefs.edit().putString(BALANCE_TYPE, balanceType.getShortDisplayString()).apply();
    }

    /**
     * The generic helpers read and write any key in Session_Sets; a key must be read with the same
     * getter type used to store it, or SharedPreferences throws ClassCastException.
     */
    public static String getStringFromSessionSets(String key, String defaultValue) {
        SharedPreferences prefs = BancappApplication.getInstance().getApplicationContext().getSharedPreferences(SHARED_PREFS_MAIN_SESSION_SETS, Context.MODE_PRIVATE);
        return prefs.getString(key, defaultValue);
    }

    public static void setStringOnSessionSets(String key, String value) {
        SharedPreferences prefs = BancappApplication.getInstance().getApplicationContext().getSharedPreferences(SHARED_PREFS_MAIN_SESSION_SETS, Context.MODE_PRIVATE);
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // read straight after this call already sees the new value.
        prefs.edit().putString(key, value).apply();
    }

    public static void removeFromSessionSets(String key) {
        SharedPreferences prefs = BancappApplication.getInstance().getApplicationContext().getSharedPreferences(SHARED_PREFS_MAIN_SESSION_SETS, Context.MODE_PRIVATE);
        // After removal, later reads of this key return whatever default the caller passes.
        prefs.edit().remove(key).apply();
    }

    public static int getIntFromSessionSets(String key, int defaultValue) {
        SharedPreferences prefs = BancappApplication.getInstance().getApplicationContext().getSharedPreferences(SHARED_PREFS_MAIN_SESSION_SETS, Context.MODE_PRIVATE);
        return prefs.getInt(key, defaultValue);
    }

    public static void setIntOnSessionSets(String key, int value) {
        SharedPreferences prefs = BancappApplication.getInstance().getApplicationContext().getSharedPreferences(SHARED_PREFS_MAIN_SESSION_SETS, Context.MODE_PRIVATE);
        prefs.edit().putInt(key, value).apply();
    }

    public static boolean getBooleanFromSessionSets(String key, boolean defaultValue) {
        SharedPreferences prefs = BancappApplication.getInstance().getApplicationContext().getSharedPreferences(SHARED_PREFS_MAIN_SESSION_SETS, Context.MODE_PRIVATE);
        return prefs.getBoolean(key, defaultValue);
    }

    public static void setBooleanOnSessionSets(String key, boolean value) {
        SharedPreferences prefs = BancappApplication.getInstance().getApplicationContext().getSharedPreferences(SHARED_PREFS_MAIN_SESSION_SETS, Context.MODE_PRIVATE);
        prefs.edit().putBoolean(key, value).apply();
    }

    public static long getLongFromSessionSets(String key, long defaultValue) {
        SharedPreferences prefs = BancappApplication.getInstance().getApplicationContext().getSharedPreferences(SHARED_PREFS_MAIN_SESSION_SETS, Context.MODE_PRIVATE);
        return prefs.getLong(key, defaultValue);
    }

    public static void setLongOnSessionSets(String key, long value) {
        SharedPreferences prefs = BancappApplication.getInstance().getApplicationContext().getSharedPreferences(SHARED_PREFS_MAIN_SESSION_SETS, Context.MODE_PRIVATE);
        prefs.edit().putLong(key, value).apply();
    }


    public static void saveWalletId(String walletId) {
        SharedPreferences prefs = BancappApplication.getInstance().getApplicationContext().getSharedPreferences(SHARED_PREFS_MAIN, Context.MODE_PRIVATE);
        prefs.edit().putString(WALLET_ID,walletId).apply();
    }

    public static String getWalletId(){
        SharedPreferences prefs = BancappApplication.getInstance().getApplicationContext().getSharedPreferences(SHARED_PREFS_MAIN, Context.MODE_PRIVATE);
        // When no id has been saved, the fixed fallback literal is returned instead of null.
        return prefs.getString(WALLET_ID, "1000000000000330");
    }


    /**
     * The user reference itself is the key, so it shares Session_Sets with every other session
     * key.
     */
    public static Uri getUserImageURI(String userReference) {
        SharedPreferences prefs = BancappApplication.getInstance().getApplicationContext().getSharedPreferences(SHARED_PREFS_MAIN_SESSION_SETS, Context.MODE_PRIVATE);
        String uriString = prefs.getString(userReference, NO_ACCOUNT);
        // A missing or empty stored value yields null rather than an empty Uri.
        if(!TextUtils.isEmpty(uriString)) {
            return Uri.parse(uriString);
        }
        return null;
    }

    public static void setUserImageURI(String reference, String imageUri) {
        SharedPreferences prefs = BancappApplication.getInstance().getApplicationContext().getSharedPreferences(SHARED_PREFS_MAIN_SESSION_SETS, Context.MODE_PRIVATE);
        prefs.edit().putString(reference, imageUri).apply();
    }


    /**
     * All six fields go through one editor and a single apply, so they are stored together.
     */
    public static void saveManifestItem(Manifest.ManifestItem manifestItem) {
        SharedPreferences prefs =
                BancappApplication.getInstance().getApplicationContext().getSharedPreferences(SHARED_PREFS_MANIFEST, Context.MODE_PRIVATE);

        // The item name prefixes every key, e.g. name content.json gives
        // content.jsonMANIFEST_HASH; saving an item with the same name again overwrites the
        // earlier values.
        String key = manifestItem.getName();
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key + MANIFEST_NAME, manifestItem.getName());
        editor.putString(key + MANIFEST_URL, manifestItem.getUrl());
        editor.putLong(key + MANIFEST_CREATED, manifestItem.getCreatedDate());
        editor.putLong(key + MANIFEST_FILE_SIZE, manifestItem.getFileSize());
        editor.putString(key + MANIFEST_HASH, manifestItem.getHash());

        // A null version is stored as NO_ACCOUNT so the version key is always written, and
        // getManifestItem then returns that empty string rather than null.
        editor.putString(key + MANIFEST_VERSION, (null == manifestItem.getVersion()) ? NO_ACCOUNT : manifestItem.getVersion());
        editor.apply();
    }

    public static boolean isManifestUpToDate(String manifestName) {

        // Maps each of seven known manifest file names to its status key; manifestName must not be
        // null because equals is called on it.
        String fileStatus =
                manifestName.equals("content.json") ? "contentStatus" :
                manifestName.equals("product.json") ? "productStatus" :
                manifestName.equals("campaign.json") ? "campaignStatus" :
                manifestName.equals("news.json") ? "newsStatus" :
                manifestName.equals("forms.json") ? "formStatus" :
                manifestName.equals("calculator.json") ? "toolsCalculatorsStatus" :
                manifestName.equals("map.json") ? "mapStatus" : null;

        // Status is read from the file named prefs, not manifest_prefs; a missing status gives -1
        // and so false.
        SharedPreferences mySharedPrefs =
                BancappApplication.getInstance().getApplicationContext().getSharedPreferences("prefs",
                        Context.MODE_PRIVATE);

        // A status of 7 marks the file as downloaded
        return mySharedPrefs.getInt(fileStatus, -1) == 7;
    }

    public static Manifest.ManifestItem getManifestItem(String manifestName) {

        SharedPreferences prefs =
                BancappApplication.getInstance().getApplicationContext().getSharedPreferences(SHARED_PREFS_MANIFEST, Context.MODE_PRIVATE);
        // The presence of the name key decides whether an item exists, so an item can be rebuilt
        // only after saveManifestItem has run for that name; otherwise null is returned.
        if (prefs.contains(manifestName + MANIFEST_NAME)) {
            Manifest.ManifestItem item = new Manifest.ManifestItem();
            item.setName(manifestName);
            item.setUrl(prefs.getString(manifestName + MANIFEST_URL, null));
            // Numeric fields that are absent come back as 0, and absent string fields come back as
            // null.
            item.setCreatedDate(prefs.getLong(manifestName + MANIFEST_CREATED, 0));
            item.setFileSize(prefs.getLong(manifestName + MANIFEST_FILE_SIZE, 0));
            item.setHash(prefs.getString(manifestName + MANIFEST_HASH, null));
            item.setVersion(prefs.getString(manifestName + MANIFEST_VERSION, null));
            return item;
        }

        return null;
    }
    public static boolean isSavingsGoalSet(){
        // True only when the savingFor value is non-empty; the null default means an unset goal
        // counts as not set.
        return !TextUtils.isEmpty(getStringFromSessionSets(SAVINGS_GOAL_FOR, null));
    }

    /**
     * Returns session settings for whether quick balance is set or not
     * @return boolean value for whether quick balance is set or not
     */
    public static boolean isQuickBalanceSet(){
        SharedPreferences prefs = BancappApplication.getInstance().getSharedPreferences(SHARED_PREFS_MAIN_SESSION_SETS, Context.MODE_PRIVATE);
        return prefs.getBoolean(USER_QUICK_BALANCE_SET,false);
    }

    /**
     * Sets key-value pair for whether quick balance is set
     * @param value boolean value for whether quick balance is set
     */
    public static void setQuickBalanceSet(boolean value) {
        SharedPreferences prefs = BancappApplication.getInstance().getSharedPreferences(SHARED_PREFS_MAIN_SESSION_SETS, Context.MODE_PRIVATE);
        // commit writes synchronously and blocks until the file is saved, unlike the apply used
        // elsewhere; false removes the key instead of storing false, which isQuickBalanceSet reads
        // the same way through its false default.
        if (value){
            prefs.edit().putBoolean(USER_QUICK_BALANCE_SET, value).commit();
        }else {
            prefs.edit().remove(USER_QUICK_BALANCE_SET).commit();
        }
    }

    /**
     * Returns the stored quick balance account id
     * @return String of quick balance account id
     */
    public static String recoverQuickBalanceSet(){
        SharedPreferences prefs = BancappApplication.getInstance().getSharedPreferences(SHARED_PREFS_MAIN_SESSION_SETS, Context.MODE_PRIVATE);
        // Returns "0" when no quick balance account has been stored.
        return prefs.getString(USER_QUICK_BALANCE_ACCOUNT, "0");
    }

    public static int getSecureMessageUnreadCount() {
        // The unread count lives in its own sm_prefs file and reads as 0 until it is set.
        SharedPreferences prefs = BancappApplication.getInstance().getSharedPreferences(SHARED_PREFS_SECURE_MESSAGES, Context.MODE_PRIVATE);
        return prefs.getInt(SM_UNREAD_COUNT, 0);
    }

    public static void setSecureMessageUnreadCount( int val) {
        SharedPreferences prefs = BancappApplication.getInstance().getSharedPreferences(SHARED_PREFS_SECURE_MESSAGES, Context.MODE_PRIVATE);
        prefs.edit().putInt(SM_UNREAD_COUNT, val).apply();
    }

    public static boolean isPushNotificationTokenUpdated() {
        SharedPreferences prefs = BancappApplication.getInstance().getSharedPreferences(SHARED_PREFS_MAIN_SESSION_SETS, Context.MODE_PRIVATE);
        // A missing flag reads as false; setPushNotificationToken does not change this flag.
        return prefs.getBoolean(PN_REGO_TOKEN_UPDATED, false);
    }

    public static void setPushNotificationTokenUpdated( boolean val) {
        SharedPreferences prefs = BancappApplication.getInstance().getSharedPreferences(SHARED_PREFS_MAIN_SESSION_SETS, Context.MODE_PRIVATE);
        prefs.edit().putBoolean(PN_REGO_TOKEN_UPDATED, val).apply();
    }

    public static String getPushNotificationToken() {
        SharedPreferences prefs = BancappApplication.getInstance().getSharedPreferences(SHARED_PREFS_MAIN_SESSION_SETS, Context.MODE_PRIVATE);
        // Null when no token has been stored.
        return prefs.getString(PN_REGO_TOKEN, null);
    }

    public static void setPushNotificationToken(String val) {
        SharedPreferences prefs =
                BancappApplication.getInstance().getSharedPreferences(SHARED_PREFS_MAIN_SESSION_SETS, Context.MODE_PRIVATE);
        prefs.edit().putString(PN_REGO_TOKEN, val).apply();
    }
}
