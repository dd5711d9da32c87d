package com.drabevex.bancapp.android.news.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;

import com.drabevex.bancapp.android.R;

/**
 * Holds the notifications list and, while a row is swiped aside, paints a background strip
 * behind that row so the gap it leaves is not empty.
 */
public class BackgroundContainer extends FrameLayout {

    private boolean mShowing = false;
    private Drawable mShadowedBackground;
    private int mOpenAreaTop, mOpenAreaHeight;
    private boolean mUpdateBounds = false;

    public BackgroundContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        mShadowedBackground = new ColorDrawable(
                ContextCompat.getColor(context, R.color.notification_swipe_background));
    }

    /**
     * Shows the strip from top (in this container's coordinates) over the given height.
     */
    public void showBackground(int top, int height) {
        setWillNotDraw(false);
        mOpenAreaTop = top;
        mOpenAreaHeight = height;
        mShowing = true;
        mUpdateBounds = true;
        invalidate();
    }

    public void hideBackground() {
        setWillNotDraw(true);
        mShowing = false;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mShowing) {
            if (mUpdateBounds) {
                mShadowedBackground.setBounds(0, 0, getWidth(), mOpenAreaHeight);
                mUpdateBounds = false;
            }
            canvas.save();
            canvas.translate(0, mOpenAreaTop);
            mShadowedBackground.draw(canvas);
            canvas.restore();
        }
    }
}
