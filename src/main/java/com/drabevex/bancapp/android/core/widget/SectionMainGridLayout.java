package com.drabevex.bancapp.android.core.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.drabevex.bancapp.android.R;

/**
 * Fixed-column grid of square cells, with a 2 * mMargin gap around each cell. A partly filled last
 * row is shifted toward the centre.
 */
public class SectionMainGridLayout extends ViewGroup {

    public int mNumColumns = 1;
    public int mNumRows = 1;
    public int mMargin = 0;

    private int mColumnWidth = 0;
    private int mRowHeight = 0;

    public SectionMainGridLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Retrieve styles attributes
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BAGridLayout);
        mNumColumns = a.getInt(0, mNumColumns);
        mMargin = a.getDimensionPixelSize(1, mMargin);
        a.recycle();
    }

    public SectionMainGridLayout(Context context) {
        this(context, null);
    }

    public SectionMainGridLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Sets the number of columns. Calling {@link ViewGroup#requestLayout()} is required
     * for this to take effect.
     *
     * @param numColumns
     */
    public void setNumColumns(int numColumns) {
        mNumColumns = numColumns;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(heightMeasureSpec);

        // Width for each column
        int columnWidth = (widthSize - getPaddingLeft() - getPaddingRight()
                - (mMargin * 2 * mNumColumns + mMargin * 2)) / mNumColumns;
        mColumnWidth = columnWidth;

        // All the columns in a row are of the same height
        int rowHeight = columnWidth;
        mRowHeight = rowHeight;

        // Maximum height of this custom grid
        int maxHeight = rowHeight * getRowCount() + mMargin * getRowCount() * 2
                + mMargin * 2;

        // Measure each of the children
        for (int i = 0, count = getChildCount(); i < count; i++) {
            View child = getChildAt(i);
            int childWidthSpec = MeasureSpec.makeMeasureSpec(columnWidth, MeasureSpec.EXACTLY);
            int childHeightSpec = MeasureSpec.makeMeasureSpec(rowHeight, MeasureSpec.EXACTLY);
            child.measure(childWidthSpec, childHeightSpec);
        }

        // Measured height only has the height of however many rows are needed.
        int heightSpec = MeasureSpec.makeMeasureSpec(maxHeight, widthMode);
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
        // Number of children in the trailing partial row; 0 when every row is full.
        final int offsetIncrement = childCount % numColumns;

        for (int i = 0; i < childCount; ++i) {
            final View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                float xpos = i % numColumns;
                // With 3 columns the partial last row is centred. A single leftover child moves to
                // column 1. Two leftovers move half a column right, to positions 0.5 and 1.5.
                if (numColumns == 3 && childCount - i <= offsetIncrement) {
                    switch (offsetIncrement) {
                        case 1:
                            xpos += 1;
                            break;
                        case 2:
                            xpos += 0.5f;
                            break;
                    }
                } else {
                    // For any other column count, only a lone last child is moved, one column
                    // right.
                    if (i == childCount - 1 && offsetIncrement == 1) {
                        xpos += 1;
                    }
                }
                int row = i / numColumns;

                // Layout the children from the left, to the right and top to bottom
                int left = mMargin * 2 + contentOffsetX + (int) (xpos * (columnWidth + mMargin * 2));
                int top = mMargin * 2 + contentOffsetY + (row * (rowHeight + mMargin * 2));
                child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            }
        }
    }

    /**
     * Number of rows in this, determined by number of columns and children
     *
     * @return Number of rows
     */
    private int getRowCount() {
        // More children than columns gives totalViews / mNumColumns rows rounded up, e.g. 7 children
        // in 3 columns gives 3. Otherwise the result is 1, including when there are no children.
        int totalViews = getChildCount();
        boolean hasRemainingViews = totalViews > 0 && totalViews > mNumColumns;
        return hasRemainingViews ? (totalViews + mNumColumns - 1) / mNumColumns : 1;
    }
}
