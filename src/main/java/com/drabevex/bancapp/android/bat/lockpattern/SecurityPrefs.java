package com.drabevex.bancapp.android.bat.lockpattern;

import android.content.Context;

import com.drabevex.bancapp.android.R;

/**
 * Security preferences utility
 * 
 * 
 */
public class SecurityPrefs extends Prefs {
    /**
     * Indicates whether the Auto Save Pattern feature is enabled
     * 
     * @param ctx
     *            the context
     * @return whether the Auto Save Pattern feature is enabled
     */
    public static boolean isAutoSavePattern(final Context ctx) {
        return p(ctx).getBoolean(ctx.getString(R.string.alp_pkey_sys_auto_save_pattern),
                ctx.getResources().getBoolean(R.bool.alp_pkey_sys_auto_save_pattern_default));
    }

    /**
     * Sets whether the Auto Save Pattern feature is enabled
     * 
     * @param ctx
     *            the context
     * @param autoSavePattern
     *            whether the Auto Save Pattern feature is enabled
     */
    public static void setAutoSavePattern(final Context ctx, final boolean autoSavePattern) {
        // commit() writes synchronously, so the flag is stored before any pattern clearing below.
        p(ctx).edit().putBoolean(ctx.getString(R.string.alp_pkey_sys_auto_save_pattern), autoSavePattern)
                .commit();
        
		// Set the pattern to null if Auto Save Pattern feature is disabled
        // This will also clear the persisting pattern in preferences
        if (!autoSavePattern) {
            // Turning auto save off also wipes the stored pattern, and turning it back on does not
            // restore it.
            SecurityPrefs.setPattern(ctx, null);
        }
    }

    /**
     * Gets the encrypted pattern stored in preferences, or NULL if not found
     * 
     * @param ctx
     *            the context
     * @return the encrypted pattern stored in preferences, or NULL if not found
     */
    public static char[] getPattern(final Context ctx) {
        final String pattern = p(ctx).getString(ctx.getString(R.string.alp_pkey_sys_pattern), null);
        // A missing key gives null, not an empty array.
        return pattern != null ? pattern.toCharArray() : null;
    }

    /**
     * Sets the encrypted pattern stored in preferences
     * 
     * @param ctx
     *            the context
     * @param encryptedPattern
     *            the encrypted pattern stored in preferences
     */
    public static void setPattern(final Context ctx, final char[] encryptedPattern) {
        // A null value makes putString remove the key, so getPattern then returns null.
        p(ctx)
                .edit()
                .putString(ctx.getString(R.string.alp_pkey_sys_pattern),
                        encryptedPattern != null ? new String(encryptedPattern) : null).commit();
    }

    /**
     * Gets the encrypter class name stored in preferences, or NULL if not found
     * 
     * @param ctx
     *            the context
     * @return the encrypter class name stored in preferences, or NULL if not
     *         found
     */
    public static char[] getEncrypterClass(final Context ctx) {
        final String encrypterClass = p(ctx).getString(ctx.getString(R.string.alp_pkey_sys_encrypter_class),
                null);
        // Returned as char[] to match the char[] setter. The result is null when nothing was
        // stored.
        return encrypterClass != null ? encrypterClass.toCharArray() : null;
    }

    /**
     * Sets the encrypter class stored in preferences
     * 
     * @param ctx
     *            the context
     * @param clazz
     *            the encrypter class stored in preferences
     */
    public static void setEncrypterClass(final Context ctx, final Class<?> clazz) {
        // Stores the fully qualified class name. A null class removes the stored name.
        SecurityPrefs.setEncrypterClass(ctx, clazz != null ? clazz.getName().toCharArray() : null);
    }

    /**
     * Sets the encrypter class name stored in preferences
     * 
     * @param ctx
     *            the context
     * @param encrypterClass
     *            the encrypter class name stored in preferences
     */
    public static void setEncrypterClass(final Context ctx, final char[] encrypterClass) {
        // As with setPattern, a null value removes the key.
        p(ctx)
                .edit()
                .putString(ctx.getString(R.string.alp_pkey_sys_encrypter_class),
                        encrypterClass != null ? new String(encrypterClass) : null).commit();
    }
}
