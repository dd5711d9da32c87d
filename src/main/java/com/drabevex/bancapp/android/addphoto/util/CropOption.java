/*
 * Plain holder pairing a title and icon with the intent that launches one crop choice.
 */
package com.drabevex.bancapp.android.addphoto.util;

import android.content.Intent;
import android.graphics.drawable.Drawable;

/**
 * Helper class for crop options
 *
 */
public class CropOption {
    public CharSequence title;
    public Drawable icon;
    public Intent appIntent;
}
