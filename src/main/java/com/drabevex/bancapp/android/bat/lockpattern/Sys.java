/*
 * Constants naming a lock pattern library, with its numeric version code and its version name.
 */
package com.drabevex.bancapp.android.bat.lockpattern;

/**
 * System constants
 * 
 * 
 */
public class Sys {
    
    // General Library Information
    public static final String LIB_NAME = "android-lockpattern";
    public static final int LIB_VERSION_CODE = 31;
    public static final String LIB_VERSION_NAME = "3.0";
}
