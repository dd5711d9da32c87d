package com.drabevex.bancapp.android.core.util;

/**
 * SQLite keeps booleans as 0 and 1.
 */
public class DatabaseUtils {

    public static int convertToSqliteBoolean(boolean value) {
        return value ? 1 : 0;
    }
}
