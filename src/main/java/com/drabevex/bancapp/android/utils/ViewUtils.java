package com.drabevex.bancapp.android.utils;

import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;

import java.util.concurrent.atomic.AtomicInteger;

public class ViewUtils
{

    private static final AtomicInteger theNextGeneratedId = new AtomicInteger(1);

    /**
     * tint is a colour resource id, not a colour value. SRC_IN keeps the drawable's shape and
     * alpha and replaces its colour.
     */
    public static Drawable getTintedDrawable(Resources resources, int drawable, int tint)
    {
        Drawable mutableDrawable = resources.getDrawable(drawable).mutate();
        mutableDrawable.setColorFilter(resources.getColor(tint), PorterDuff.Mode.SRC_IN);
        return mutableDrawable;
    }

    /**
     * Generate a value suitable for use in {@link View#setId(int)}.
     * Uses {@link View#generateViewId()} on API 17 and above, a local counter below that.
     *
     * @return a generated ID value
     */
    public static int getNewViewId()
    {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1)
        {
            return ViewUtils.generateViewId();
        }
        else
        {
            return View.generateViewId();
        }
    }

    /**
     * used on phones with API < 17
     * @return a generated view id
     */
    private static int generateViewId()
    {
        for (;;)
        {
            final int result = theNextGeneratedId.get();
            // aapt-generated IDs have the high byte nonzero; clamp to the range under that.
            int newValue = result + 1;
            // Example: once 0x00FFFFFF is handed out, the stored next value becomes 1.
            if (newValue > 0x00FFFFFF)
            {
                newValue = 1; // Roll over to 1, not 0.
            }
            // Retries when another thread changed the counter between get and compareAndSet, so
            // each caller gets a distinct id.
            if (theNextGeneratedId.compareAndSet(result, newValue))
            {
                return result;
            }
        }
    }
}
