/*
 * Lays children out row by row in square cells, each as wide as the content width less two margins
 * divided by the column count. onMeasure stores the cell size in fields that onLayout reads, so
 * layout depends on a prior measure pass. The measured height comes from mNumRows rather than from
 * the number of children.
 */
package com.drabevex.bancapp.android.core.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.drabevex.bancapp.android.R;

public class SectionMainGridLayoutOrig extends ViewGroup {

    public int mNumColumns = 1;
    /**
     * Read only in onMeasure, as the number of rows in the measured height.
     */
    public int mNumRows = 1;
    public int mMargin = 0;

    private int mColumnWidth = 0;
    private int mRowHeight = 0;

    public SectionMainGridLayoutOrig(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Retrieve styles attributes
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BAGridLayout);
        mNumColumns = a.getInt(0, mNumColumns);
        mMargin = a.getDimensionPixelSize(1, mMargin);
        a.recycle();
    }

    public SectionMainGridLayoutOrig(Context context) {
        this(context, null);
    }

    public SectionMainGridLayoutOrig(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        // Despite its name, this holds the height spec's mode, which is reused for the measured
        // height.
        int widthMode = MeasureSpec.getMode(heightMeasureSpec);

        // Width for each column
        int columnWidth = (widthSize - getPaddingLeft() - getPaddingRight() - mMargin * 2) / mNumColumns;
        // For example, width 1000, no padding, margin 10 and 3 columns give (1000-20)/3 = 326.
        mColumnWidth = columnWidth;

        // All the columns in a row are of the same height
        int rowHeight = columnWidth;
        mRowHeight = rowHeight;

        // Measure each of the children
        for (int i = 0, count = getChildCount(); i < count; i++) {
            View child = getChildAt(i);
            int childWidthSpec = MeasureSpec.makeMeasureSpec(columnWidth, MeasureSpec.EXACTLY);
            int childHeightSpec = MeasureSpec.makeMeasureSpec(rowHeight, MeasureSpec.EXACTLY);
            child.measure(childWidthSpec, childHeightSpec);
        }

        int heightSpec = MeasureSpec.makeMeasureSpec(mNumRows * rowHeight, widthMode);
        setMeasuredDimension(widthSize, heightSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int numColumns = mNumColumns;

        // Use padding from this container
        int contentOffsetX = getPaddingLeft();
        int contentOffsetY = getPaddingTop();

        final int columnWidth = mColumnWidth;
        final int rowHeight = mRowHeight;
        final int childCount = getChildCount();
        // Children left over in the last, partly filled row; for example, 4 children in 3 columns
        // leave 1.
        final int offsetIncrement = childCount % numColumns;

        for (int i = 0; i < childCount; ++i) {
            final View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                int colOffset = i % numColumns;
                // A lone child in the last row moves one column right, which centres it when there
                // are 3 columns.
                if (i == childCount - 1 && offsetIncrement == 1) {
                    colOffset += 1;
                }
                int row = i / numColumns;

                // Layout the children from the left, to the right and top to bottom
                int left = contentOffsetX + (colOffset * columnWidth) + mMargin;
                int top = contentOffsetY + (row * rowHeight) + mMargin;
                // With column width 326 and margin 10, a child in column 1 spans 336 to 652.
                child.layout(left, top, left + child.getMeasuredWidth() - mMargin, top + child.getMeasuredHeight() - mMargin);
            }
        }
    }
}
