package com.drabevex.bancapp.android.bat.settings;

import android.content.Intent;
import android.graphics.drawable.Drawable;

/**
 * 
 *         Class helper for holding information about apps on the phone
 * 
 */
public class CropOption {
  public CharSequence title;
  public Drawable icon;
  public Intent appIntent;
}
