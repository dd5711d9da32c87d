/*
 * Inflates the layout named in the tile's styleable attributes as this frame's own child, then
 * sends every touch through a GestureDetector. Single taps and long presses go to the view's
 * standard click and long-click handling, and double taps go to an optional listener. Every
 * constructor reaches init, so building a tile without a layout fails with
 * IllegalArgumentException.
 */
package com.drabevex.bancapp.android.ui.tiles;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.drabevex.bancapp.android.R;

/**
 * Feature Tile is a view group that inflates the layout given in its tile_layout attribute
 * and forwards taps, double taps and long presses.
 */
public class FeatureTile extends FrameLayout {

    private static final int LAYOUT_NOT_SPECIFIED = -1;
    private GestureDetector myGestureDetector;
    private OnDoubleTapListener myDoubleClickListener;

    public FeatureTile(Context context) {
        super(context);
        init(context, null);
    }

    public FeatureTile(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);

    }

    public FeatureTile(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public void setOnDoubleClickListener(OnDoubleTapListener doubleClickListener) {
        myDoubleClickListener = doubleClickListener;
    }

    private void init(Context context, AttributeSet attrs) {

        myGestureDetector = new GestureDetector(context, new SimpleGestureDetector());
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs,
                    R.styleable.FeatureTile,
                    0, 0);

        // Index 7 is the same styleable entry that FeatureBaseTile.onInflate reads as its layout,
        // so both tile kinds take their layout from one attribute.
        final int layout_id = typedArray.getResourceId(7, LAYOUT_NOT_SPECIFIED);

        if (layout_id == LAYOUT_NOT_SPECIFIED) {
            throw new IllegalArgumentException("A layout has not been specified on the feature tile");
        }

        typedArray.recycle();

        // Passing this as the root attaches the inflated layout directly under the frame.
        View.inflate(context, layout_id, this);

    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Always returning true claims the whole gesture from its down event, so the detector
        // keeps getting the later move and up events it needs to spot taps, double taps and long
        // presses.
        myGestureDetector.onTouchEvent(event);
        return true;
    }

    /**
     * Used to handle when a user clicks on the tile
     */
    private class SimpleGestureDetector extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDoubleTap(MotionEvent event) {

            if (myDoubleClickListener != null) {

                myDoubleClickListener.onDoubleTap();
            }

            return super.onDoubleTap(event);

        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {

            // There is no delay that waits for a second tap here. The first tap of a double tap
            // already fires a click, and the double-tap callback follows it.
            performClick();
            return super.onSingleTapUp(e);
        }

        @Override
        public void onLongPress(MotionEvent event) {

            performLongClick();
            super.onLongPress(event);
        }
    }

    /**
     * The callback carries no event or tile, so a listener that serves several tiles must keep its
     * own reference to each one.
     */
    public interface OnDoubleTapListener {

        void onDoubleTap();
    }
}
