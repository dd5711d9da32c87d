package com.drabevex.bancapp.android.core.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;

import com.drabevex.bancapp.android.R;
import com.drabevex.bancapp.android.managers.ConfigMgr;

import java.util.ArrayList;

/**
 * Places each child in the currently shortest column. Each child spans cellWidth columns and
 * cellHeight rows. rowMatrix keeps one SparseIntArray per column, and only its size (rows used)
 * matters.
 */
public class HomeGridLayout extends ViewGroup {
    private ArrayList<SparseIntArray> rowMatrix;

    private int columns = 2;
    private int width = 0;
    private int myBaseCellDimension = 0;
    private int margin = 0;
    // Constructor used when instantiating views in code
    public HomeGridLayout(Context c) {
        super(c, null);

        rowMatrix = new ArrayList<>();
        for(int i = 0; i < columns; i++){
            rowMatrix.add(new SparseIntArray(0));
        }
    }

    public HomeGridLayout(Context context, AttributeSet attrs) {
        super(context,attrs,0);

        // Index 0 gives the column count and index 1 the margin in pixels. rowMatrix is built
        // after columns is read so its size matches.
        TypedArray a = context.obtainStyledAttributes(attrs,R.styleable.BAGridLayout);
        columns = a.getInt(0, columns);
        margin = a.getDimensionPixelSize(1, margin);

        rowMatrix = new ArrayList<>();
        for(int i = 0; i < columns; i++){
            rowMatrix.add(new SparseIntArray(0));
        }


        //recycle typed array for performance boost
        a.recycle();

    }

    public HomeGridLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray a = context.obtainStyledAttributes(attrs,R.styleable.BAGridLayout);
        columns = a.getInt(0, columns);
        margin = a.getDimensionPixelSize(1, margin);

        rowMatrix = new ArrayList<>();
        for(int i = 0; i < columns; i++){
            rowMatrix.add(new SparseIntArray(0));
        }

        //recycle typed array for performance boost
        a.recycle();
    }

    /**
     * Replays the same placement onLayout uses, to count rows per column. The two loops must stay
     * in step or the height won't fit the laid-out children.
     */
    private int getHeightMeasureSpec() {
        //reset matrix
        for(int i = 0; i < columns; i++){
            rowMatrix.get(i).clear();
        }

        //get a new matrix map of children
        int count = getChildCount();
        int currentCol = 0;
        for(int i = 0; i < count; i++) {
            View child = getChildAt(i);

            LayoutParams lp = ((LayoutParams) child.getLayoutParams());

            //add each view height to the column height
            int itemColumns = lp.cellWidth;
            int itemRows = lp.cellHeight;
            // The outer loop walks the columns a child spans, and the inner loop adds one row per
            // spanned row to each.
            int scanX,scanY,maxX,maxY,row_col = 0;
            // The child's top row is the tallest of the columns it spans.
            int top = rowMatrix.get(currentCol).size();
            for(scanX=1;scanX<itemColumns && currentCol+scanX<columns;scanX++){
                top = Math.max(top, rowMatrix.get(currentCol + scanX).size());
            }

            //fill the row_col matrix and for view width (cellHeight by cellWidth)
            for(scanX=0,maxX=itemColumns;scanX<maxX;scanX++){
                for(scanY=0,maxY=itemRows;scanY<maxY;scanY++){
                    //add to each element in the row_col matrix unless off the edge
                    if(currentCol+scanX < columns) {
                        // Keys of size+1 stay ascending, so append is cheap and size grows by
                        // exactly one.
                        while(rowMatrix.get(currentCol + scanX).size() < top + itemRows) {
                            row_col = rowMatrix.get(currentCol + scanX).size();
                            rowMatrix.get(currentCol + scanX).append(row_col+1, 1);
                        }
                    }
                }
            }

            //get the next column
            currentCol = getNextColumn();
        }


        //find the maximum row count (ie column height)
        int maxRows = 0;
        // The tallest column sets the height, e.g. cell 300 with aspect ratio 1.5 gives rows of
        // 200, so 3 rows give 600.
        for(int column = 0; column < columns; column++){
            if(rowMatrix.get(column).size() > maxRows){
                maxRows = rowMatrix.get(column).size();
            }
        }
        //height is dependent on the "baseCellDimension" of width divided by the tile aspect ratio
        return MeasureSpec.makeMeasureSpec(maxRows * (int)(myBaseCellDimension / ConfigMgr.getFloatProperty("tiles.aspectratio", 1f)), MeasureSpec.UNSPECIFIED);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        width = MeasureSpec.getSize(widthMeasureSpec);

        // The parent must supply MarginLayoutParams. With no left or right margin the grid margin
        // is subtracted once, e.g. width 1080, margin 20, 2 columns gives cells of 530.
        MarginLayoutParams margins = (MarginLayoutParams)getLayoutParams();
        if(margins.leftMargin <= 0 && margins.rightMargin <= 0){
            myBaseCellDimension = (width - margin) / columns;
        } else {
            myBaseCellDimension = (width - margins.leftMargin - margins.rightMargin) /columns;
        }

        // This must follow the cell size calculation, since child sizes derive from it.
        measureChildren();

        setMeasuredDimension(widthMeasureSpec, getHeightMeasureSpec());
    }

    private void measureChildren() {
        int count = getChildCount();

        // Iterate through all children, measuring them and computing our dimensions
        // from their size.
        int childWidth = 0;
        int childHeight = 0;
        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            // Measure the child.

            LayoutParams templp = ((LayoutParams) child.getLayoutParams());
            // cellWidth and cellHeight are span counts. Size is span times cell minus margins,
            // e.g. span 2, cell 530, margin 20 gives 1040 wide.
            MarginLayoutParams margins = new MarginLayoutParams(templp.cellWidth,templp.cellHeight);
            // With no child margins the grid margin is used. Otherwise the child's own margins are
            // used, as in onLayout.
            if(templp.leftMargin <= 0 && templp.rightMargin <= 0 && templp.topMargin <=0 && templp.bottomMargin <= 0){
                //we're being positioned relative to our container, so use the entire container space minus margin
                childWidth = margins.width * myBaseCellDimension - margin;
                childHeight = margins.height * (int)(myBaseCellDimension/ConfigMgr.getFloatProperty("tiles.aspectratio", 1f)) - margin;
            } else {
                //we're being positioned relative to our container, so use our space
                childWidth = margins.width * myBaseCellDimension - templp.leftMargin - templp.rightMargin;
                childHeight = margins.height * (int)(myBaseCellDimension/ConfigMgr.getFloatProperty("tiles.aspectratio", 1f)) - templp.bottomMargin - templp.topMargin;
            }

            //attach specific width to child
            child.measure(MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.EXACTLY));
        }
    }

    /**
     * Returns the lowest-index column with the fewest rows, so ties go left. With one column it
     * always returns 0.
     */
    private int getNextColumn() {
        int bestColumn = 0;
        if(columns > 1) {
            int smallestColumn = rowMatrix.get(0).size();
            for (int col = 1; col < columns; col++) {
                if (rowMatrix.get(col).size() < smallestColumn) {
                    bestColumn = col;
                    smallestColumn = rowMatrix.get(col).size();
                }
            }
        }
        return bestColumn;
    }


    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int childCount = getChildCount();

        // reset the global row position arrays
        for(int column = 0; column < columns; column++){
            rowMatrix.get(column).clear();
        }

        // at the start of a layout, we start with column 0
        // row position is an append to the rowMatrix array of a specific value = height of cell at end of position array for that column
        int column = 0;
        int row = 0;
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);

            LayoutParams lp = ((LayoutParams) child.getLayoutParams());
            int childWidthSpan = lp.cellWidth;
            int childHeightSpan = lp.cellHeight;

            int maxX,maxY,scanX,scanY;
            // This is read before the child's own cells are added, so it is the child's top row:
            // the tallest of the columns it spans.
            row = rowMatrix.get(column).size();
            for(scanX=1;scanX<childWidthSpan && column+scanX<columns;scanX++){
                row = Math.max(row, rowMatrix.get(column+scanX).size());
            }

            //loop in 2D to add to the height of the row_col matrix for each row of view
            for(scanX=0,maxX=childWidthSpan;scanX<maxX;scanX++){
                for(scanY=0,maxY=childHeightSpan;scanY<maxY;scanY++){
                    //add to each element in the row_col matrix unless off the edge
                    if(column+scanX < columns){
                        while(rowMatrix.get(column+scanX).size() < row + childHeightSpan){
                            int r_c = rowMatrix.get(column+scanX).size();
                            rowMatrix.get(column+scanX).append(r_c+1,1);
                        }
                    }
                }
            }

            LayoutParams templp = ((LayoutParams) child.getLayoutParams());
            int childLeft = 0;
            int childTop = 0;
            int childright =0;
            int childbottom=0;
            if(templp.leftMargin <= 0 && templp.rightMargin <= 0 && templp.topMargin <=0 && templp.bottomMargin <= 0){
                //we're being positioned relative to our container, so use the entire container space minus margin
                childLeft = column * myBaseCellDimension + margin;
                childright = childLeft + (childWidthSpan * myBaseCellDimension) - margin;
                childTop = row * (int)(myBaseCellDimension / ConfigMgr.getFloatProperty("tiles.aspectratio", 1f)) + margin;
                childbottom = childTop + (childHeightSpan * (int)(myBaseCellDimension / ConfigMgr.getFloatProperty("tiles.aspectratio", 1f)));
                childbottom = childbottom - margin;
            } else {
                //we're being positioned relative to our container, so use our space
                childLeft = column * myBaseCellDimension + templp.leftMargin;
                childright = childLeft + (childWidthSpan * myBaseCellDimension) - templp.leftMargin - templp.rightMargin;
                childTop = row * (int)(myBaseCellDimension / ConfigMgr.getFloatProperty("tiles.aspectratio", 1f))+ templp.topMargin;
                childbottom = childTop + (childHeightSpan * (int)(myBaseCellDimension / ConfigMgr.getFloatProperty("tiles.aspectratio", 1f)));
                // childTop already includes topMargin, so height ends up as span times row height
                // minus both margins, matching measureChildren.
                childbottom = childbottom - templp.bottomMargin - templp.topMargin;
            }

            //invoke layout on the child with all we now know about our padding and parents layout also
            child.layout(childLeft,childTop,childright,childbottom);

            //calculate the next column
            column = getNextColumn();
        }
    }

    @Override
    public HomeGridLayout.LayoutParams generateLayoutParams(AttributeSet attrs) {
        // Children must carry these LayoutParams, because measure and layout cast to them.
        return new HomeGridLayout.LayoutParams( getContext( ), attrs );
    }

    public static class LayoutParams extends MarginLayoutParams {

        /** The width of the view param. */
        public int cellWidth = 1;

        /** The height of the view param. */
        public int cellHeight = 1;

        public LayoutParams(int width, int height ){
            super(width,height);
        }

        public LayoutParams(int width, int height, float weight){
            super(width, height);
        }

        public LayoutParams(Context c, AttributeSet attrs ) {
            super(c, attrs);

            TypedArray a = c.obtainStyledAttributes(attrs,R.styleable.BAGridLayout_Layout);
            // Index 1 gives cellWidth and index 0 gives cellHeight. Both default to 1.
            cellWidth = a.getInt(1, cellWidth);
            cellHeight = a.getInt(0, cellHeight);

            a.recycle();
        }

        public LayoutParams(ViewGroup.LayoutParams params) {
            super(params);
        }

        public LayoutParams(MarginLayoutParams params) {
            super(params);
        }

        //Debug method to put in log files or error tracing
        public String debug(String output){
            return output + "HomeGridLayout.LayoutParams={" +
                    "cell_width=" + cellWidth +
                    ", cell_height=" + cellHeight +
                    "}";
        }
    }
}
