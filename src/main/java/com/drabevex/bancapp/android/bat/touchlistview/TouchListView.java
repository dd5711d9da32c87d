package com.drabevex.bancapp.android.bat.touchlistview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.drabevex.bancapp.android.R;

/**
 * A list whose rows can be dragged to a new place. A drag starts when a row is pressed on its
 * grabber (the view named by the {@code tlvGrabber} attribute; the whole row when none is named),
 * a picture of the row follows the finger, and on release the {@link DropListener} is told where
 * the row was and where it was dropped. The listener reorders the data itself.
 */
public class TouchListView extends ListView {

    /**
     * Told when a dragged row is released.
     */
    public interface DropListener {
        /**
         * @param from the position the row was dragged from
         * @param to   the position it was dropped on
         */
        void drop(int from, int to);
    }

    /**
     * Share of the list's height at the top and bottom that scrolls the list while dragging.
     */
    private static final float SCROLL_ZONE = 0.15f;

    private static final int DRAG_ALPHA = 0xB0;

    private DropListener myDropListener;
    private boolean myIsDraggable = true;
    private int myGrabberId;

    /** The picture of the dragged row; null while no drag is going on. */
    private Bitmap myDragBitmap;
    private int myDragFrom = AdapterView.INVALID_POSITION;
    private int myDragTo = AdapterView.INVALID_POSITION;
    /** Where the finger holds the row, measured from the row's top. */
    private int myTouchOffset;
    /** Top of the dragged picture in list coordinates. */
    private int myDragTop;
    private final Paint myDragPaint = new Paint();

    public TouchListView(Context context) {
        this(context, null);
    }

    public TouchListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public TouchListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TouchListView, defStyle, 0);
        myGrabberId = a.getResourceId(R.styleable.TouchListView_tlvGrabber, 0);
        a.recycle();
        myDragPaint.setAlpha(DRAG_ALPHA);
    }

    public void setDropListener(DropListener listener) {
        myDropListener = listener;
    }

    /**
     * Turns dragging on or off; while off the list behaves as a plain list.
     */
    public void setDraggable(boolean draggable) {
        myIsDraggable = draggable;
        if (!draggable) {
            endDrag();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && startDrag((int) ev.getX(), (int) ev.getY())) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (myDragBitmap == null) {
            return super.onTouchEvent(ev);
        }
        int y = (int) ev.getY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                moveDrag(y);
                break;
            case MotionEvent.ACTION_UP:
                moveDrag(y);
                int from = myDragFrom;
                int to = myDragTo;
                endDrag();
                if (myDropListener != null && to != AdapterView.INVALID_POSITION) {
                    myDropListener.drop(from, to);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                endDrag();
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (myDragBitmap != null) {
            canvas.drawBitmap(myDragBitmap, 0, myDragTop, myDragPaint);
        }
    }

    /**
     * Starts a drag when (x, y) falls on a row's grabber.
     */
    private boolean startDrag(int x, int y) {
        if (!myIsDraggable || myDropListener == null || getAdapter() == null) {
            return false;
        }
        int position = pointToPosition(x, y);
        if (position == AdapterView.INVALID_POSITION || position < getHeaderViewsCount()
                || position >= getCount() - getFooterViewsCount()) {
            return false;
        }
        View row = getChildAt(position - getFirstVisiblePosition());
        if (row == null || !isOnGrabber(row, x - row.getLeft(), y - row.getTop())) {
            return false;
        }

        myDragBitmap = Bitmap.createBitmap(Math.max(1, row.getWidth()), Math.max(1, row.getHeight()),
                Bitmap.Config.ARGB_8888);
        row.draw(new Canvas(myDragBitmap));
        myDragFrom = position;
        myDragTo = position;
        myTouchOffset = y - row.getTop();
        myDragTop = row.getTop();
        getParent().requestDisallowInterceptTouchEvent(true);
        invalidate();
        return true;
    }

    private boolean isOnGrabber(View row, int x, int y) {
        View grabber = myGrabberId == 0 ? row : row.findViewById(myGrabberId);
        if (grabber == null || grabber.getVisibility() != View.VISIBLE) {
            return false;
        }
        // The grabber's bounds relative to the row.
        int left = 0;
        int top = 0;
        for (View v = grabber; v != row && v != null; v = (View) v.getParent()) {
            left += v.getLeft();
            top += v.getTop();
        }
        return x >= left && x < left + grabber.getWidth() && y >= top && y < top + grabber.getHeight();
    }

    /**
     * Moves the dragged picture with the finger, works out the row under its middle and scrolls the
     * list when the finger is near the top or bottom edge.
     */
    private void moveDrag(int y) {
        int height = getHeight();
        int rowHeight = myDragBitmap.getHeight();
        myDragTop = Math.max(0, Math.min(height - rowHeight, y - myTouchOffset));

        int middle = myDragTop + rowHeight / 2;
        int position = pointToPosition(getWidth() / 2, middle);
        if (position == AdapterView.INVALID_POSITION) {
            // Above the first row or below the last one.
            position = middle < getChildAt(0).getTop() ? getFirstVisiblePosition() : getLastVisiblePosition();
        }
        position = Math.max(getHeaderViewsCount(), Math.min(getCount() - getFooterViewsCount() - 1, position));
        myDragTo = position;

        int zone = (int) (height * SCROLL_ZONE);
        if (y < zone) {
            smoothScrollBy(-rowHeight / 2, 0);
        } else if (y > height - zone) {
            smoothScrollBy(rowHeight / 2, 0);
        }
        invalidate();
    }

    private void endDrag() {
        if (myDragBitmap != null) {
            myDragBitmap.recycle();
            myDragBitmap = null;
        }
        myDragFrom = AdapterView.INVALID_POSITION;
        myDragTo = AdapterView.INVALID_POSITION;
        invalidate();
    }
}
