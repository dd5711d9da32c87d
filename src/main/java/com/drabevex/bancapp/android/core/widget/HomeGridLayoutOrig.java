/*
 * Custom ViewGroup that stacks children in columns of square cells, putting each next child in the
 * shortest column (lowest index on ties). rowMatrix holds one SparseIntArray per column, and its
 * size is the number of cells already stacked there. onMeasure derives the cell size from the
 * width, sizes the children, and then replays the placement to get the height. onLayout clears the
 * matrix and replays the same walk to position the children, so the two walks must stay identical.
 */
package com.drabevex.bancapp.android.core.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;

import com.drabevex.bancapp.android.R;

import java.util.ArrayList;

public class HomeGridLayoutOrig extends ViewGroup {
	private int columns = 2;
	private ArrayList<SparseIntArray> rowMatrix;
	private int width = 0;
	/**
	 * Side in pixels of one square cell, set in onMeasure as (width - 2*margin)/columns; for
	 * example, width 1000, margin 10 and 2 columns give 490.
	 */
	private int unit = 0;
	private int margin = 0;

	public HomeGridLayoutOrig(Context context) {
		this(context, null);
	}

	public HomeGridLayoutOrig(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BAGridLayout);
		// Index 0 of BAGridLayout is the column count and index 1 is the margin; columns must be
		// read before the loop below so the matrix gets one tracker per column.
		columns = a.getInt(0, columns);
		margin = a.getDimensionPixelSize(1, margin);

		rowMatrix = new ArrayList<SparseIntArray>();
		for (int i = 0; i < columns; i++) {
			rowMatrix.add(new SparseIntArray(0));
		}

		a.recycle();
	}

	public HomeGridLayoutOrig(Context context, AttributeSet attrs) {
		super(context, attrs, 0);

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BAGridLayout);
		columns = a.getInt(0, columns);
		margin = a.getDimensionPixelSize(1, margin);

		rowMatrix = new ArrayList<SparseIntArray>();
		for (int i = 0; i < columns; i++) {
			rowMatrix.add(new SparseIntArray(0));
		}

		a.recycle();
	}

	/**
	 * Replays the placement walk and returns an UNSPECIFIED spec of the tallest column times unit.
	 * For example, with 2 columns and children 1x2, 1x1, 1x1, the column sizes go [2,0], then
	 * [2,1], then [2,2], so the height is 2*unit.
	 */
	private int getHeightMeasureSpec() {

		// Clear out the row matrix.
		for (int i = 0; i < columns; i++) {
			rowMatrix.get(i).clear();
		}

		int col = 0;
		int n = getChildCount();
		for (int i = 0; i < n; i++) {
			View child = getChildAt(i);
			HomeGridLayoutOrig.LayoutParams params = (HomeGridLayoutOrig.LayoutParams) child.getLayoutParams();

			int cellWidth = params.cellWidth;
			int cellHeight = params.cellHeight;

			for (int x = 0; x < cellWidth; x++) {
				for (int y = 0; y < cellHeight; y++) {
					int xOffset = x + col;
					if (xOffset < columns) {
						// Each spanned column grows by cellHeight entries, and keys are size+1 so
						// every append lands past the last key; span parts beyond the last column
						// are not counted.
						rowMatrix.get(xOffset).append(rowMatrix.get(xOffset).size() + 1, 1);
					}
				}
			}
			col = this.getNextColumn();
		}

		int maxRows = 0;
		for (int i = 0; i < columns; i++) {
			if (rowMatrix.get(i).size() > maxRows) {
				maxRows = rowMatrix.get(i).size();
			}
		}

		int heightSpec = MeasureSpec.makeMeasureSpec(maxRows * unit, MeasureSpec.UNSPECIFIED);
		return heightSpec;
	}

	@Override
	protected void onMeasure(int widthSpec, int heightSpec) {
		width = MeasureSpec.getSize(widthSpec);
		// unit must be set here, before measureChildren and the height walk, because both multiply
		// by it.
		unit = (width - margin*2) / columns;

		measureChildren();

		setMeasuredDimension(widthSpec, getHeightMeasureSpec());
	}

	private void measureChildren() {
		int n = getChildCount();
		for (int i = 0; i < n; i++) {
			View child = getChildAt(i);
			HomeGridLayoutOrig.LayoutParams params = (HomeGridLayoutOrig.LayoutParams) child.getLayoutParams();

			// With unit 490 and margin 10, a 2x1 child is measured at exactly 960 by 470.
			int w = unit * params.cellWidth - (margin * 2);
			int h = unit * params.cellHeight - (margin * 2);


			int spec = MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY);
			int height = MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY);

			child.measure(
					spec, height
			);
		}
	}

	/**
	 * Strict comparison keeps the lowest index among equally short columns; with one column the
	 * result is 0 without any scan.
	 */
	private int getNextColumn() {
		int nextCol = 0;
		int minSize = 0;
		if (columns > 1) {
			minSize = rowMatrix.get(0).size();
			for (int i = 1; i < columns; i++) {
				if (rowMatrix.get(i).size() < minSize) {
					minSize = rowMatrix.get(i).size();
					nextCol = i;
				}
			}
		}
		return nextCol;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int n = getChildCount();

		// Clear out the row matrix.
		for (int i = 0; i < columns; i++) {
			rowMatrix.get(i).clear();
		}

		int col = 0;
		int row = 0;
		for (int i = 0; i < n; i++) {
			View child = getChildAt(i);
			HomeGridLayoutOrig.LayoutParams params = (HomeGridLayoutOrig.LayoutParams) child.getLayoutParams();

			int cellWidth = params.cellWidth;
			int cellHeight = params.cellHeight;
			// The child's top row is the chosen column's height before this child's cells are
			// added.
			row = rowMatrix.get(col).size();

			for (int x = 0; x < cellWidth; x++) {
				for (int y = 0; y < cellHeight; y++) {
					int xOffset = x + col;
					if (xOffset < columns) {
						rowMatrix.get(xOffset).append(rowMatrix.get(xOffset).size() + 1, 1);
					}
				}
			}

			// With unit 490 and margin 10, a child at column 1, row 2 gets left 500 and top 990.
			int left = (col * unit) + margin;
			int top = (row * unit) + margin;
			int right = left + (unit * cellWidth) - margin;
			int bottom = top + (unit * cellHeight) - margin;
			child.layout(left, top, right, bottom);

			col = this.getNextColumn();
		}
	}

	/* (non-Javadoc)
	 * @see android.view.ViewGroup#generateLayoutParams(android.util.AttributeSet)
	 */
	@Override
	public HomeGridLayoutOrig.LayoutParams generateLayoutParams(AttributeSet attrs) {
		return new HomeGridLayoutOrig.LayoutParams(getContext(), attrs);
	}

	@Override
	protected HomeGridLayoutOrig.LayoutParams generateDefaultLayoutParams() {
		return new HomeGridLayoutOrig.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	public static class LayoutParams extends ViewGroup.LayoutParams {
		public int cellWidth = 1;
		public int cellHeight = 1;

		public LayoutParams(Context c, AttributeSet attrs) {
			super(c, attrs);

			TypedArray a = c.obtainStyledAttributes(attrs, R.styleable.BAGridLayout_Layout);
			// Index 1 of BAGridLayout_Layout is the column span and index 0 is the row span, each
			// defaulting to 1.
			cellWidth = a.getInt(1, 1);
			cellHeight = a.getInt(0, 1);
			a.recycle();
		}

		public LayoutParams(int width, int height) {
			super(width, height);
		}

		public LayoutParams(int width, int height, float weight) {
			super(width, height);
		}

		public LayoutParams(ViewGroup.LayoutParams source) {
			super(source);
		}

		public LayoutParams(ViewGroup.MarginLayoutParams source) {
			super(source);
		}

		public String debug(String output) {
			return output + "HomeGridLayout.LayoutParams={" + "cell_width=" + cellWidth + ", cell_height=" +
					cellHeight + "}";
		}
	}
}
