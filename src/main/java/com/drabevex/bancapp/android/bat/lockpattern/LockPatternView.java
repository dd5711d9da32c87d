/*
 * Keeps one pattern in two matching structures: the ordered list of chosen cells and a 3x3
 * selected grid. onTouchEvent fills them through handleMove and addCell, and onDraw reads them to
 * paint the dots and the lines between them. A pattern begins on the first cell hit, not on the
 * touch-down. It stays on screen after the finger lifts, until the next touch-down or
 * clearPattern. Geometry is worked out again from the current size and padding on each draw and
 * each hit test.
 */
package com.drabevex.bancapp.android.bat.lockpattern;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

import com.drabevex.bancapp.android.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A 3x3 grid of dots on which the user draws a pattern by dragging a finger from dot to dot.
 * Each dot can be used once; moving straight over a dot that lies between two selected dots
 * selects it too. The listener hears when a pattern starts, when each dot is added and, when the
 * finger is lifted, the whole pattern.
 */
public class LockPatternView extends View {

    /**
     * Rows and columns both run from 0 to GRID_SIZE - 1; the Cell pool, the selected grid and the
     * pattern's initial capacity all depend on this value.
     */
    private static final int GRID_SIZE = 3;

    /**
     * Part of a cell's size, around its centre, in which a touch selects the cell.
     */
    private static final float HIT_FACTOR = 0.7f;

    /**
     * Radius of an unselected dot, as a part of the cell's size.
     */
    private static final float DOT_FACTOR = 0.08f;

    /**
     * Radius of a selected dot, as a part of the cell's size.
     */
    private static final float SELECTED_DOT_FACTOR = 0.16f;

    private static final int COLOUR_DOT_LIGHT = 0xFFFFFFFF;
    private static final int COLOUR_DOT_DARK = 0xFF555555;
    private static final int COLOUR_PATH_LIGHT = 0xFFFFFFFF;
    private static final int COLOUR_PATH_DARK = 0xFF2E7D32;
    private static final int COLOUR_PATH_WRONG = 0xFFD32F2F;

    /**
     * One dot of the grid, by row and column (0 to 2 each).
     */
    public static class Cell {
        /**
         * Every possible cell is made once here, and the constructor is private, so of always
         * returns these shared instances. Two Cells for the same spot are therefore the same
         * object.
         */
        private static final Cell[][] CELLS = new Cell[GRID_SIZE][GRID_SIZE];

        static {
            for (int row = 0; row < GRID_SIZE; row++) {
                for (int column = 0; column < GRID_SIZE; column++) {
                    CELLS[row][column] = new Cell(row, column);
                }
            }
        }

        private final int myRow;
        private final int myColumn;

        private Cell(final int row, final int column) {
            myRow = row;
            myColumn = column;
        }

        /**
         * Row and column must each be 0 to 2; anything else throws ArrayIndexOutOfBoundsException
         * from the array lookup.
         */
        static Cell of(final int row, final int column) {
            return CELLS[row][column];
        }

        public int getRow() {
            return myRow;
        }

        public int getColumn() {
            return myColumn;
        }

        @Override
        public String toString() {
            return "(row=" + myRow + ",column=" + myColumn + ")";
        }
    }

    /**
     * How the drawn pattern is shown.
     */
    public enum DisplayMode {
        /**
         * The pattern is drawn in the normal colour.
         */
        Correct,
        /**
         * The pattern is drawn in the error colour.
         */
        Wrong
    }

    /**
     * Hears the progress of the pattern being drawn.
     */
    public interface OnPatternListener {
        void onPatternStart();

        void onPatternCleared();

        /**
         * Receives a fresh copy of the pattern after each added cell, so keeping or changing that
         * list does not touch the view's own.
         */
        void onPatternCellAdded(List<Cell> pattern);

        /**
         * Called on finger lift with a copy of the finished pattern; it is not called for a touch
         * that hit no cell.
         */
        void onPatternDetected(List<Cell> pattern);
    }

    /**
     * Cells in the order drawn; there can be at most 9, because a cell already marked in
     * mySelected is never hit again.
     */
    private final ArrayList<Cell> myPattern = new ArrayList<>(GRID_SIZE * GRID_SIZE);
    /**
     * Mirrors myPattern by [row][column], so hit tests and the middle-cell check need no list
     * search.
     */
    private final boolean[][] mySelected = new boolean[GRID_SIZE][GRID_SIZE];
    private final Paint myDotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint myPathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path myPath = new Path();

    private OnPatternListener myListener;
    private DisplayMode myDisplayMode = DisplayMode.Correct;
    private boolean myIsLightTheme;
    private boolean myIsTactileFeedbackEnabled = true;
    /**
     * True from the first hit cell until finger lift, cancel or reset. While it is true, the path
     * runs on to the finger and each move redraws.
     */
    private boolean myIsInProgress;
    private float myTouchX;
    private float myTouchY;

    public LockPatternView(final Context context) {
        this(context, null);
    }

    public LockPatternView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        myDotPaint.setStyle(Paint.Style.FILL);
        myPathPaint.setStyle(Paint.Style.STROKE);
        myPathPaint.setStrokeJoin(Paint.Join.ROUND);
        myPathPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setOnPatternListener(final OnPatternListener listener) {
        myListener = listener;
    }

    /**
     * A light theme draws light dots and lines, for a dark background.
     */
    public void setLightTheme(final boolean isLightTheme) {
        myIsLightTheme = isLightTheme;
        invalidate();
    }

    public void setTactileFeedbackEnabled(final boolean enabled) {
        myIsTactileFeedbackEnabled = enabled;
    }

    public void setDisplayMode(final DisplayMode displayMode) {
        myDisplayMode = displayMode;
        invalidate();
    }

    /**
     * Removes the pattern from the grid and tells the listener.
     */
    public void clearPattern() {
        resetPattern();
        if (myListener != null) {
            myListener.onPatternCleared();
        }
    }

    /**
     * Clears the state without telling the listener, so a new drag on touch-down gives
     * onPatternStart rather than onPatternCleared.
     */
    private void resetPattern() {
        myPattern.clear();
        for (boolean[] row : mySelected) {
            java.util.Arrays.fill(row, false);
        }
        // A Wrong display left from the last attempt is dropped, so a new pattern draws in the
        // normal colour.
        myDisplayMode = DisplayMode.Correct;
        myIsInProgress = false;
        invalidate();
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        // Example: width EXACTLY 600 and height UNSPECIFIED give 600 and the default size, and the
        // smaller of the two becomes both sides.
        final int defaultSize = getResources().getDimensionPixelSize(R.dimen.alp_lockpatternview_size);
        int width = sizeFor(widthMeasureSpec, defaultSize);
        int height = sizeFor(heightMeasureSpec, defaultSize);
        // the grid is square
        int size = Math.min(width, height);
        setMeasuredDimension(size, size);
    }

    private static int sizeFor(final int measureSpec, final int defaultSize) {
        final int specSize = MeasureSpec.getSize(measureSpec);
        switch (MeasureSpec.getMode(measureSpec)) {
            case MeasureSpec.EXACTLY:
                return specSize;
            case MeasureSpec.AT_MOST:
                return Math.min(specSize, defaultSize);
            default:
                return defaultSize;
        }
    }

    private float cellWidth() {
        // Padding is removed before dividing: a width of 330 with 15 padding on each side gives
        // cells 100 wide.
        return (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) GRID_SIZE;
    }

    private float cellHeight() {
        return (getHeight() - getPaddingTop() - getPaddingBottom()) / (float) GRID_SIZE;
    }

    private float centreX(final int column) {
        return getPaddingLeft() + column * cellWidth() + cellWidth() / 2f;
    }

    private float centreY(final int row) {
        return getPaddingTop() + row * cellHeight() + cellHeight() / 2f;
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        // Dot and line sizes come from the smaller cell side, so they stay round and equal if the
        // width and height differ.
        final float cellSize = Math.min(cellWidth(), cellHeight());
        final int pathColour = myDisplayMode == DisplayMode.Wrong ? COLOUR_PATH_WRONG
                : (myIsLightTheme ? COLOUR_PATH_LIGHT : COLOUR_PATH_DARK);

        // the lines between the selected dots, and on to the finger while drawing
        if (!myPattern.isEmpty()) {
            myPath.rewind();
            Cell first = myPattern.get(0);
            myPath.moveTo(centreX(first.getColumn()), centreY(first.getRow()));
            for (int i = 1; i < myPattern.size(); i++) {
                Cell cell = myPattern.get(i);
                myPath.lineTo(centreX(cell.getColumn()), centreY(cell.getRow()));
            }
            if (myIsInProgress) {
                myPath.lineTo(myTouchX, myTouchY);
            }
            myPathPaint.setColor(pathColour);
            // Must come after setColor, which takes the alpha from the colour's top byte and would
            // undo a lower value set before it.
            myPathPaint.setAlpha(160);
            // The line is as thick as an unselected dot's radius, 0.08 of the cell size.
            myPathPaint.setStrokeWidth(cellSize * DOT_FACTOR);
            canvas.drawPath(myPath, myPathPaint);
        }

        // the dots
        for (int row = 0; row < GRID_SIZE; row++) {
            for (int column = 0; column < GRID_SIZE; column++) {
                if (mySelected[row][column]) {
                    myDotPaint.setColor(pathColour);
                    canvas.drawCircle(centreX(column), centreY(row), cellSize * SELECTED_DOT_FACTOR, myDotPaint);
                } else {
                    myDotPaint.setColor(myIsLightTheme ? COLOUR_DOT_LIGHT : COLOUR_DOT_DARK);
                    canvas.drawCircle(centreX(column), centreY(row), cellSize * DOT_FACTOR, myDotPaint);
                }
            }
        }
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A new touch always starts from an empty grid, even while the last pattern is
                // still shown.
                resetPattern();
                handleMove(event.getX(), event.getY());
                return true;
            case MotionEvent.ACTION_MOVE:
                // Historical points are replayed in order, so a fast swipe that passed over a cell
                // between two events still hits it.
                for (int i = 0; i < event.getHistorySize(); i++) {
                    handleMove(event.getHistoricalX(i), event.getHistoricalY(i));
                }
                handleMove(event.getX(), event.getY());
                return true;
            case MotionEvent.ACTION_UP:
                if (!myPattern.isEmpty()) {
                    myIsInProgress = false;
                    invalidate();
                    if (myListener != null) {
                        myListener.onPatternDetected(new ArrayList<>(myPattern));
                    }
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                // Only a pattern still being drawn is cleared; a finished one stays on screen.
                if (myIsInProgress) {
                    clearPattern();
                }
                return true;
            default:
                return false;
        }
    }

    private void handleMove(final float x, final float y) {
        myTouchX = x;
        myTouchY = y;
        // hit is null outside the hit zones and on cells already chosen.
        Cell hit = detectHit(x, y);
        if (hit != null) {
            if (myPattern.isEmpty()) {
                myIsInProgress = true;
                myDisplayMode = DisplayMode.Correct;
                if (myListener != null) {
                    myListener.onPatternStart();
                }
            } else {
                // a dot passed over on a straight line between two dots is selected as well
                Cell last = myPattern.get(myPattern.size() - 1);
                int rowDistance = hit.getRow() - last.getRow();
                int columnDistance = hit.getColumn() - last.getColumn();
                // Only a jump of two, in a direction with no step of one, has a cell midway. From
                // (0,0) to (0,2) the distances are 0 and 2, so (0,1) is added first; to (2,2) the
                // middle is (1,1). To (2,1) the column distance is 1, so nothing is added.
                if (Math.abs(rowDistance) != 1 && Math.abs(columnDistance) != 1) {
                    int middleRow = last.getRow() + rowDistance / 2;
                    int middleColumn = last.getColumn() + columnDistance / 2;
                    if (!mySelected[middleRow][middleColumn]) {
                        addCell(Cell.of(middleRow, middleColumn));
                    }
                }
            }
            addCell(hit);
        }
        if (myIsInProgress) {
            invalidate();
        }
    }

    private void addCell(final Cell cell) {
        mySelected[cell.getRow()][cell.getColumn()] = true;
        myPattern.add(cell);
        if (myIsTactileFeedbackEnabled) {
            // The flags ask the system to ignore the view's and the global haptic settings, so
            // only myIsTactileFeedbackEnabled decides here.
            performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY,
                    HapticFeedbackConstants.FLAG_IGNORE_VIEW_SETTING
                            | HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
        }
        ViewCompat_v16.announceForAccessibility(this, getContext().getString(R.string.alp_cell_added));
        if (myListener != null) {
            myListener.onPatternCellAdded(new ArrayList<>(myPattern));
        }
    }

    /**
     * The not yet selected cell under the given point, or null.
     */
    private Cell detectHit(final float x, final float y) {
        int row = hitIndex(y, getPaddingTop(), cellHeight());
        int column = hitIndex(x, getPaddingLeft(), cellWidth());
        // Both indices must hit: a point level with a row centre but between two columns gives -1
        // for the column, so no cell.
        if (row < 0 || column < 0 || mySelected[row][column]) {
            return null;
        }
        return Cell.of(row, column);
    }

    private static int hitIndex(final float position, final float start, final float cellSize) {
        // Only the middle 70% of a cell counts. With cells 100 wide starting at 0, the centres are
        // 50, 150 and 250 and the half-width is 35, so 80 gives cell 0 while 95 gives -1.
        final float hitHalf = cellSize * HIT_FACTOR / 2f;
        for (int i = 0; i < GRID_SIZE; i++) {
            float centre = start + i * cellSize + cellSize / 2f;
            if (Math.abs(position - centre) <= hitHalf) {
                return i;
            }
        }
        return -1;
    }
}
