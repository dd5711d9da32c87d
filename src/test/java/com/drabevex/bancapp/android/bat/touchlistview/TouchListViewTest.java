/*
 * Checks the drag-to-reorder behaviour of the account list, using its real layouts and a drop
 * listener that moves the item in a plain list. A drag is a down event on a point, four even
 * moves, and an up event at the target row's middle; the main looper then idles so the list lays
 * out again. The tests compare the backing list and the labels on screen, including a second drag
 * from the new order and drags that must not move anything.
 */
package com.drabevex.bancapp.android.bat.touchlistview;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.drabevex.bancapp.android.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The customise-accounts list (its real layouts) with rows reordered as CustomiseAccounts does on a
 * drop: remove the row and insert it where it was dropped.
 */
@RunWith(RobolectricTestRunner.class)
public class TouchListViewTest {

    private TouchListView myList;
    /**
     * The drop listener reorders this mutable list in place, so the tests can read the model order
     * from it directly.
     */
    private final List<String> myItems = new ArrayList<>(Arrays.asList("Cheque", "Savings", "Visa", "Loan"));

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Inflates the real customise-accounts layout, so the list under test and its row layout
        // are the ones the app uses.
        activity.setContentView(R.layout.customise_accounts);
        myList = activity.findViewById(R.id.customiseAccts_lsvAccounts);
        final ArrayAdapter<String> adapter = new ArrayAdapter<>(activity, R.layout.row,
                R.id.customiseAccountItem_lblLabel, myItems);
        myList.setAdapter(adapter);
        myList.setDropListener(new TouchListView.DropListener() {
            @Override
            public void drop(int from, int to) {
                // Removes the item at from and inserts it at to. For example, dropping 0 on 2
                // turns Cheque, Savings, Visa, Loan into Savings, Visa, Cheque, Loan.
                myItems.add(to, myItems.remove(from));
                // Setting the adapter again makes the list redraw its rows in the new order.
                myList.setAdapter(adapter);
            }
        });
        // Idling the main looper lays out the rows, so the child views and their positions exist
        // before a test reads them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void draggingARowByItsGrabberMovesItWhereItIsDropped() {
        drag(grabberOf(0), 0, middleOf(2));

        assertEquals(Arrays.asList("Savings", "Visa", "Cheque", "Loan"), myItems);
        assertEquals(Arrays.asList("Savings", "Visa", "Cheque", "Loan"), shownLabels());

        // The new order is the one a second drag starts from.
        drag(grabberOf(3), 3, middleOf(0));
        // Dragging Loan from position 3 onto row 0 puts it first, which shows the second drag used
        // the reordered rows.
        assertEquals(Arrays.asList("Loan", "Savings", "Visa", "Cheque"), shownLabels());
    }

    @Test
    public void noDragOffTheGrabberOrWhenDraggingIsOff() {
        View label = myList.getChildAt(0).findViewById(R.id.customiseAccountItem_lblLabel);
        // The press lands near the label's bottom-left corner, away from the grabber, so no drag
        // starts.
        drag(new float[] {label.getLeft() + 2, myList.getChildAt(0).getTop() + label.getBottom() - 2}, 0, middleOf(2));
        assertEquals(Arrays.asList("Cheque", "Savings", "Visa", "Loan"), myItems);

        // Once dragging is turned off, even a drag from the grabber leaves the order unchanged.
        myList.setDraggable(false);
        drag(grabberOf(0), 0, middleOf(2));
        assertEquals(Arrays.asList("Cheque", "Savings", "Visa", "Loan"), myItems);
    }

    /**
     * Returns the grabber's centre in list coordinates for the row at this position.
     */
    private float[] grabberOf(int position) {
        View row = myList.getChildAt(position);
        View grabber = row.findViewById(R.id.customiseAccountItem_imgGrabber);
        return new float[] {row.getLeft() + grabber.getLeft() + grabber.getWidth() / 2f,
                row.getTop() + grabber.getTop() + grabber.getHeight() / 2f};
    }

    private float middleOf(int position) {
        View row = myList.getChildAt(position);
        return row.getTop() + row.getHeight() / 2f;
    }

    private void drag(float[] from, int fromPosition, float toY) {
        long down = SystemClock.uptimeMillis();
        touch(down, MotionEvent.ACTION_DOWN, from[0], from[1]);
        // Each move covers a quarter of the way, so the fourth move ends at the target y.
        float step = (toY - from[1]) / 4;
        for (int i = 1; i <= 4; i++) {
            touch(down, MotionEvent.ACTION_MOVE, from[0], from[1] + step * i);
        }
        touch(down, MotionEvent.ACTION_UP, from[0], toY);
        // Idling after the up event lets the drop and the relayout finish before the test checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void touch(long downTime, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
        myList.dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * Reads the labels of the rows currently laid out, which is every row for four items.
     */
    private List<String> shownLabels() {
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < myList.getChildCount(); i++) {
            labels.add(((TextView) myList.getChildAt(i).findViewById(R.id.customiseAccountItem_lblLabel)).getText().toString());
        }
        return labels;
    }
}
