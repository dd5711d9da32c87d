/*
 * Checks BankCardView's measuring and drawing, with the default card art and lock drawables set up
 * fresh for each test. Tests lay the view out at 340 by 214 and draw it into a bitmap. They then
 * read the state the drawing left on the drawables: the lock's bounds and the card image's colour
 * filter.
 */
package com.drabevex.bancapp.android.ui.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import com.drabevex.bancapp.android.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The card face the cards page shows: the placeholder card art, the lock icon and the grey face of
 * a card not in use.
 */
@RunWith(RobolectricTestRunner.class)
public class BankCardViewTest {

    private BankCardView myView;
    private Drawable myCardImage;
    private Drawable myLock;

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        myView = new BankCardView(context);
        // The same drawable objects are set on the view, so the tests can read back the bounds and
        // filters the view gives them.
        myCardImage = context.getResources().getDrawable(R.drawable.card_default);
        myLock = context.getResources().getDrawable(R.drawable.card_lock);
        myView.setImageDrawable(myCardImage);
        myView.setLockIcon(myLock);
        myView.setCardNumber("4000 **** **** 1234");
    }

    @Test
    public void theCardKeepsTheShapeOfItsImage() {
        myView.measure(View.MeasureSpec.makeMeasureSpec(myCardImage.getIntrinsicWidth() / 2, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // At half the image's width the height must be half its height, within 1 pixel for
        // rounding: an image 680 wide and 428 high, measured at 340, gives 214.
        assertEquals(myCardImage.getIntrinsicHeight() / 2, myView.getMeasuredHeight(), 1);
    }

    @Test
    public void aLockedCardShowsTheLockInTheMiddle() {
        draw();
        // Unlocked, the lock was never placed, so its bounds are still empty.
        assertTrue(myLock.getBounds().isEmpty());

        myView.setMyCardIsLock(true);
        draw();
        Rect lock = myLock.getBounds();
        // Centred in the 340 by 214 view, that is at 170 and 107, within 1 pixel.
        assertEquals(myView.getWidth() / 2, lock.centerX(), 1);
        assertEquals(myView.getHeight() / 2, lock.centerY(), 1);
    }

    @Test
    public void aCardNotInUseIsGrey() {
        myView.setEnabled(false);
        draw();
        // Disabled, the card art gets a colour matrix filter; enabled again, the filter is removed
        // entirely.
        assertTrue(myCardImage.getColorFilter() instanceof ColorMatrixColorFilter);

        myView.setEnabled(true);
        draw();
        assertNull(myCardImage.getColorFilter());
    }

    private void draw() {
        myView.measure(View.MeasureSpec.makeMeasureSpec(340, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(214, View.MeasureSpec.EXACTLY));
        myView.layout(0, 0, 340, 214);
        // Drawing onto a real bitmap canvas runs the view's draw code, which sets the bounds and
        // filters the tests read.
        myView.draw(new Canvas(Bitmap.createBitmap(340, 214, Bitmap.Config.ARGB_8888)));
    }
}
