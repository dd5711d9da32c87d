package com.drabevex.bancapp.android.locaitor.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

/**
 * ImageView whose height is always two fifths of its measured width.
 */
public class LocaitorBannerImageView extends ImageView {
    public LocaitorBannerImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only the width is used; the measure modes and the height spec are ignored. Integer
        // division rounds down: width 500 gives 200, and 501 also gives 200.
        int widthSize = View.MeasureSpec.getSize(widthMeasureSpec);

        // Banner with a 5:2 aspect ratio
        int imageHeight = (widthSize * 2 / 5);

        setMeasuredDimension(widthSize, imageHeight);
    }
}
