/*
 * Holds app configuration in a static string map keyed by the constants below. It is filled when
 * the class loads through ConfigParams.init(), and afterwards by the addConfigParam overloads,
 * which store numbers and booleans as their String.valueOf text. The typed getters read that text
 * back and return the supplied default when it is empty or cannot be parsed.
 */
package com.drabevex.bancapp.android.managers;

import com.drabevex.bancapp.android.config.ConfigParams;
import com.drabevex.bancapp.android.core.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

public final class ConfigMgr {

    public static final String APP_CONFIG_IS_DEMO = "app.isDemo";
    public static final String TILES_ASPECT_RATIO = "tiles.aspectratio";
    public static final String FEATURE_REORDER_ACCOUNTS
            = "feature.reorderAccounts";
    public static final String FEATURE_REMOVE_DUPLICATE_TRANSACTIONS
            = "feature.removeDuplicateTransactions";
    public static final String NEEDS_BLUETOOTH_PERMISSION
            = "needs.BLUETOOTH_ADMIN";
    public static final String SHOW_LOGIN_PLACE_HOLDERS = "login.showPlaceHolders";
    public static final String RSAPublicKey = "RSAKey.PublicKey";
    public static final String ECPublicKey = "ECKey.PublicKey";
    public static final String WEB_BANKING_URL = "web.banking.url";
    public static final String WEB_BANKING_OVERRIDE_BACK_URL = "web.banking.backOverride.url";
    /**
     * One store for every key; adding an existing key replaces its earlier value.
     */
    private static Map<String, String> myProperties;

    static {
        // The map is created before ConfigParams.init() runs, so any addConfigParam call made
        // during init has a map to write into.
        if (myProperties == null) {
            myProperties = new HashMap<String, String>();
            ConfigParams.init();
        }
    }

    private ConfigMgr() {

    }

    public static void addConfigParam(String s, String value) {

        myProperties.put(s, value);
    }

    public static void addConfigParam(String s, int i) {

        myProperties.put(s, String.valueOf(i));
    }

    public static void addConfigParam(String s, boolean b) {

        myProperties.put(s, String.valueOf(b));
    }

    public static void addConfigParam(String s, float f) {

        // A float such as 1.5f is stored as "1.5", which getFloatProperty parses back.
        myProperties.put(s, String.valueOf(f));
    }

    public static String getStringProperty(String key) {

        return myProperties.get(key);
    }

    public static int getIntProperty(String key, int deflt) {

        int result;
        try {
            String val = ConfigMgr.getStringProperty(key);
            if (StringUtils.isEmpty(val)) {
                result = deflt;
            } else {
                // "42" gives 42, while "4.5" or "abc" make parseInt throw NumberFormatException
                // and fall back to deflt.
                result = Integer.parseInt(val);
            }
        } catch (NumberFormatException e) {
            result = deflt;
        }
        return result;
    }

    public static float getFloatProperty(String key, float deflt) {

        float result;
        try {
            String val = ConfigMgr.getStringProperty(key);
            if (StringUtils.isEmpty(val)) {
                result = deflt;
            } else {
                result = Float.parseFloat(val);
            }
        } catch (NumberFormatException e) {
            result = deflt;
        }
        return result;
    }

    public static boolean getBooleanProperty(String key, boolean deflt) {

        boolean result;
        String val = ConfigMgr.getStringProperty(key);
        if (StringUtils.isEmpty(val)) {
            result = deflt;
        } else if (Boolean.TRUE.toString().equalsIgnoreCase(val) ||
                Boolean.FALSE.toString().equalsIgnoreCase(val)) {
            result = Boolean.parseBoolean(val);
        } else {
            result = deflt;
        }
        return result;
    }
}
