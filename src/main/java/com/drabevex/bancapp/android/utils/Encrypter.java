package com.drabevex.bancapp.android.utils;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import com.drabevex.bancapp.android.accounts.UserAccountMgr;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Helper class for encrypting data
 */
public class Encrypter
{
	/**
	 * Encrypt the given pin and return the URL encoded String of the pin
	 * 
	 * @param accountContextForUser the context within which to search for accounts
	 * @param pin the pin number to encrypt
	 * @return Encrypted pin String value
	 */
	public static String encryptPin(Context accountContextForUser,String pin)
	{
		return encryptPin(accountContextForUser, pin, true);
	}

	/**
	 * Encrypt the given pin and return the String of the pin, optionally URL encoded
	 * 
	 * @param accountContextForUser the context within which to search for accounts
	 * @param pin the pin number to encrypt
	 * @param toUrlEncode whether to url encode
	 * @return Encrypted pin String value
	 */
	public static String encryptPin(Context accountContextForUser,String pin,boolean toUrlEncode)
	{
		String retVal = null;

		//Get the user data from the account manager
		UserAccountMgr accountMgr = UserAccountMgr.getInstance();
		//The unique ID of the device
		String deviceId = accountMgr.getUserData(accountContextForUser,"DEVICE_HARDWARE_ID");
		//The customers device id
		String customerDeviceId = accountMgr.getUserData(accountContextForUser,"DEVICE_ID");

		//Strip out the '-' character if there is one
		customerDeviceId = customerDeviceId.replace( "-" ,"" );
		//Encrypt the pin using the last 16 characters of the hardware id as the IV and the customer device id as the key
		retVal = encrypt( deviceId.substring(deviceId.length()-16), customerDeviceId, pin,toUrlEncode);

		return retVal;
	}

	/**
	 * Encrypts the data, returns the URL encoded encrypted result
	 * 
	 * @param iv the initial vector to use
	 * @param key the key to use
	 * @param data the data to encrypt
	 * @return the url encoded encrypted data as a String
	 */
	public static String encrypt(String iv,String key,String data)
	{
		return encrypt( iv, key, data, true );
	}

	/**
	 * Encrypts the data
	 * 
	 * @param iv the initial vector to use
	 * @param key the key to use
	 * @param data the data to encrypt
	 * @param toUrlEncode whether the encrypted data should be url encoded.
	 * @return the Base64 encoded encrypted data as a String, url encoded if requested, or null on failure
	 */
	public static String encrypt(String iv,String key,String data, boolean toUrlEncode)
	{
		String retVal = null;
		
		try
		{
			byte[] vectorBytes = iv.getBytes();
	        byte[] keyBytes = key.getBytes();
	        byte[] encryptedData = encrypt(vectorBytes, keyBytes, data.getBytes("UTF-8") );
	        retVal = Base64.encodeToString( encryptedData, Base64.NO_WRAP );
	        if (toUrlEncode)
	        {
	        	retVal = URLEncoder.encode(retVal, "UTF-8");
	        }
		}
		catch (Exception ex)
		{
			retVal = null;
			Log.e(Encrypter.class.getSimpleName(),	"Failed to encrypt data during  [" + ex +"]");
		}
		
		return retVal;
	}

    /**
     * Encrypt the data given the byte inputs
     * 
     * @param initialVectorBytes the bytes for the initial vector
     * @param keyBytes the bytes that fill the key
     * @param data the data to encrypt
     * @return The encrypted data as a byte array
     * 
     * @throws UnsupportedEncodingException
     * @throws NoSuchAlgorithmException
     * @throws NoSuchPaddingException
     * @throws InvalidKeyException
     * @throws InvalidAlgorithmParameterException
     * @throws IllegalBlockSizeException
     * @throws BadPaddingException
     */
    public static byte[] encrypt( byte[] initialVectorBytes, byte[] keyBytes,byte[] data) 
    throws 
    UnsupportedEncodingException, 
    NoSuchAlgorithmException, 
    NoSuchPaddingException, 
    InvalidKeyException, 
    InvalidAlgorithmParameterException, 
    IllegalBlockSizeException, 
    BadPaddingException
    {
        IvParameterSpec iv = new IvParameterSpec( initialVectorBytes );
        SecretKeySpec keySpec = new SecretKeySpec( keyBytes, "AES");

        Cipher cipher = Cipher.getInstance( "AES/CBC/PKCS5Padding" );
        cipher.init( Cipher.ENCRYPT_MODE, keySpec, iv );

        byte[] encrypted = cipher.doFinal( data );

        return encrypted;
    }	
}
