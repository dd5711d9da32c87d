/*
 * Checks that Encrypter.encryptPin yields a fixed ciphertext for the PIN "1234" once an account of
 * the app's type holds a hardware id and a device id, both as plain Base64 and percent-encoded.
 */
package com.drabevex.bancapp.android.utils;

import static org.junit.Assert.assertEquals;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.os.Bundle;
import android.provider.Settings;

import com.drabevex.bancapp.android.R;
import com.drabevex.bancapp.android.accounts.UserAccountMgr;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EncrypterTest {

    /**
     * AES-256-CBC of "1234" with the key "0f8fad5bd9cb469fa16570867728950e" and the IV
     * "51bbccbe6ad82a22" (the last 16 characters of SHA-512("a1b2c3d4e5f60718") in hex), Base64.
     */
    private static final String ENCRYPTED_1234 = "Q6IsBFcFdBZOuQNgMfEnUg==";

    @Test
    public void pinIsEncryptedWithTheDeviceIdAsKeyAndTheEndOfTheHardwareIdAsIv() {
        Application app = RuntimeEnvironment.getApplication();
        // Fixing ANDROID_ID makes the hardware id from getNewDeviceId repeatable, so the expected
        // ciphertext can be a constant.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        Bundle userData = new Bundle();
        userData.putString(UserAccountMgr.USER_DATA_DEVICE_HARDWARE_ID, UserAccountMgr.getNewDeviceId(app));
        // The device id is stored with hyphens; the key given above is the same value without
        // them.
        userData.putString(UserAccountMgr.USER_DATA_DEVICE_ID, "0f8fad5b-d9cb-469f-a165-70867728950e");
        // Registers the account under the app's own name and account type, with both ids as its
        // user data.
        AccountManager.get(app).addAccountExplicitly(
                new Account(app.getString(R.string.app_name), app.getString(R.string.account_type)), null, userData);

        // With false the result is bare Base64; the one-argument call below returns the same text
        // with each "=" encoded as %3D.
        assertEquals(ENCRYPTED_1234, Encrypter.encryptPin(app, "1234", false));
        assertEquals("Q6IsBFcFdBZOuQNgMfEnUg%3D%3D", Encrypter.encryptPin(app, "1234"));
    }
}
