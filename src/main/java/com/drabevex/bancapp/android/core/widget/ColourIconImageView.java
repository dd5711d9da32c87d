package com.drabevex.bancapp.android.core.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ColourIconImageView extends ImageView {

    /**
     * 0 is fully transparent, so with SRC_IN a drawable set before this is assigned draws
     * invisible.
     */
    public int sectionColor = 0;

    /**
     * Default constructor to allow calling in layout file
     */
    public ColourIconImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Wraps the bitmap in a new BitmapDrawable
     */
    @Override
    public void setImageBitmap(Bitmap bitmap) {
        // This calls ImageView's setImageDrawable directly, so bitmaps set here skip the colour
        // filter below.
        super.setImageDrawable(new BitmapDrawable(getResources(), bitmap));
    }

    /**
     * recolours by overwriting the colour filter if an image is set
     */
    @Override
    public void setImageDrawable(Drawable drawable) {
        if (drawable != null) {
            // The filter is applied only when the image is set. Set sectionColor first.
            drawable.setColorFilter(sectionColor, PorterDuff.Mode.SRC_IN);
        }
        super.setImageDrawable(drawable);
    }
}
