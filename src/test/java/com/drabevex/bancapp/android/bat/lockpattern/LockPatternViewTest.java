/*
 * Drives a LockPatternView through synthetic touch events and records its listener callbacks. The
 * view is laid out as a 300-pixel square, and the touch helper maps a (row, column) pair to the
 * centre of that cell in a 3x3 grid. The test checks that a drag reports every cell it passes
 * over, in order and with one callback per cell. It then checks that a single tap after
 * clearPattern yields a one-cell pattern.
 */
package com.drabevex.bancapp.android.bat.lockpattern;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LockPatternViewTest {

    /**
     * Side of the square view in pixels; touch divides it by 3, so each cell is 100 pixels across.
     */
    private static final int SIZE = 300;

    @Test
    public void dragAcrossTheGridReportsTheCellsInOrderIncludingThoseCrossed() {
        LockPatternView view = new LockPatternView(RuntimeEnvironment.getApplication());
        // The exact measure and layout give the view its 300x300 size before any touch arrives, so
        // touch coordinates fall on the intended cells.
        view.measure(View.MeasureSpec.makeMeasureSpec(SIZE, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(SIZE, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, SIZE, SIZE);

        // Callbacks are logged in the order they fire; "addedN" carries the pattern size at that
        // moment, so the log shows one addition per cell.
        final List<String> events = new ArrayList<>();
        // The list is never emptied between gestures, so it holds the five drag cells plus the
        // tapped one, which is why the end of the test expects six.
        final List<LockPatternView.Cell> detected = new ArrayList<>();
        view.setOnPatternListener(new LockPatternView.OnPatternListener() {
            @Override
            public void onPatternStart() {
                events.add("start");
            }

            @Override
            public void onPatternCleared() {
                events.add("cleared");
            }

            @Override
            public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {
                events.add("added" + pattern.size());
            }

            @Override
            public void onPatternDetected(List<LockPatternView.Cell> pattern) {
                events.add("detected");
                detected.addAll(pattern);
            }
        });

        // top-left dot, then straight to the top-right dot (over the top-middle one), then down
        // to the bottom-right dot (over the middle-right one)
        touch(view, MotionEvent.ACTION_DOWN, 0, 0);
        // Moving straight from (0,0) to (0,2) never touches (0,1), yet the expected result lists
        // it, so the view must add the crossed middle cell itself.
        touch(view, MotionEvent.ACTION_MOVE, 0, 2);
        touch(view, MotionEvent.ACTION_MOVE, 2, 2);
        touch(view, MotionEvent.ACTION_UP, 2, 2);

        assertEquals("[(row=0,column=0), (row=0,column=1), (row=0,column=2), (row=1,column=2), (row=2,column=2)]",
                detected.toString());
        // Seven entries for five cells: one start, one added per cell with sizes 1 to 5, and one
        // detected.
        assertEquals("[start, added1, added2, added3, added4, added5, detected]", events.toString());

        // The pattern is cleared before the second gesture; the tap is then expected to append
        // only (1,1) to detected.
        view.clearPattern();
        touch(view, MotionEvent.ACTION_DOWN, 1, 1);
        touch(view, MotionEvent.ACTION_UP, 1, 1);
        assertEquals("(row=1,column=1)", detected.get(detected.size() - 1).toString());
        assertEquals(6, detected.size());
    }

    private static void touch(View view, int action, int row, int column) {
        // 300 / 3 gives 100f per cell.
        float cell = SIZE / 3f;
        long now = SystemClock.uptimeMillis();
        // x comes from the column and y from the row, each at the cell centre: row 1, column 2
        // gives x = 250, y = 150; down time and event time are both the current uptime.
        MotionEvent event = MotionEvent.obtain(now, now, action, column * cell + cell / 2, row * cell + cell / 2, 0);
        view.onTouchEvent(event);
        // The event goes back to the MotionEvent pool only after onTouchEvent has returned.
        event.recycle();
    }
}
