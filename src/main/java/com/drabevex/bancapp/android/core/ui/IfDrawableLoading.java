/*
 * Callback receiving a loaded bitmap, its target ImageView and URL.
 */
package com.drabevex.bancapp.android.core.ui;

public interface IfDrawableLoading {
    void onDrawableLoaded(android.graphics.Bitmap bitmap, android.widget.ImageView imageView, String url);
}
