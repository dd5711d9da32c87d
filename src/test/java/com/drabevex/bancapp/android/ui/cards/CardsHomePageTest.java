package com.drabevex.bancapp.android.ui.cards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.drabevex.bancapp.android.R;
import com.drabevex.bancapp.android.mappings.BankCard;
import com.drabevex.bancapp.android.ui.views.BaseTile;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Arrays;

/**
 * The cards screen with the cards handed straight to its list (no server): what each page shows
 * for the card's state, and a card option opening its wizard in the page.
 */
@RunWith(RobolectricTestRunner.class)
public class CardsHomePageTest {

    private CardsHomeActivity myActivity;
    private CardsHomeFragment myHome;

    private static BankCard card(String number, String status, boolean canLock, boolean canUnlock, boolean canStop) {
        return new Gson().fromJson("{\"cardId\":\"" + number + "\",\"accountNumber\":\"12345678\",\"number\":\"" + number
                + "\",\"status\":\"" + status + "\",\"canLock\":" + canLock + ",\"canUnlock\":" + canUnlock
                + ",\"canStop\":" + canStop + ",\"canReplace\":" + canStop + "}", BankCard.class);
    }

    @Before
    public void setUp() {
        myActivity = Robolectric.buildActivity(CardsHomeActivity.class).setup().get();
        idle();
        myHome = myActivity.myCardsHomeFragment;
        myHome.onCardsLoaded(Arrays.asList(card("4000 1111", "ACTIVE", true, false, true),
                card("4000 2222", "RESTRICTED", false, true, true), card("4000 3333", "LOST", false, false, false)));
        idle();
    }

    @Test
    public void eachPageShowsItsCardsState() {
        CardsHomePageFragment active = page("4000 1111");
        assertFalse(active.mySwitchLockCard.isChecked());
        assertEquals(myActivity.getString(R.string.card_lock), active.myLblLock.getText().toString());
        assertTrue(active.myCardView.isEnabled());
        assertFalse(active.myCardView.isMyCardIsLock());

        CardsHomePageFragment locked = page("4000 2222");
        assertTrue(locked.mySwitchLockCard.isChecked());
        assertEquals(myActivity.getString(R.string.card_locked), locked.myLblLock.getText().toString());
        assertTrue(locked.myCardView.isMyCardIsLock());
        assertTrue(locked.myCardView.isEnabled());

        myHome.onForwardClick();
        myHome.onForwardClick();
        idle();
        CardsHomePageFragment stopped = page("4000 3333");
        assertEquals(View.GONE, stopped.myVgLockCard.getVisibility());
        assertFalse(stopped.myCardView.isEnabled());
        assertFalse(tile(stopped, R.string.card_option_lost_stolen).isEnabled());
        assertFalse(tile(stopped, R.string.card_option_replace).isEnabled());
        assertEquals(View.INVISIBLE, stopped.myForwardArrow.getVisibility());
        assertEquals(View.VISIBLE, stopped.myBackArrow.getVisibility());
    }

    @Test
    public void anOptionOpensItsWizardInPlaceOfTheDetailsAndBackClosesIt() {
        CardsHomePageFragment page = page("4000 1111");
        tile(page, R.string.card_option_lost_stolen).performClick();
        idle();

        View wizardStep = page.getView().findViewById(R.id.cardLost_lblLost);
        assertNotNull(wizardStep);
        assertEquals(View.GONE, page.myTilesFragmentHolder.getVisibility());
        assertEquals(View.GONE, page.myVgLockCard.getVisibility());
        assertEquals(View.INVISIBLE, page.myForwardArrow.getVisibility());

        // Back on the wizard's first step closes it and brings the details back.
        page.getView().findViewById(R.id.cards_btmBtns_btnCancel).performClick();
        idle();
        assertNull(page.getView().findViewById(R.id.cardLost_lblLost));
        assertEquals(0, page.getChildFragmentManager().getFragments().size());
        assertEquals(View.VISIBLE, page.myTilesFragmentHolder.getVisibility());
        assertEquals(View.VISIBLE, page.myVgLockCard.getVisibility());
        assertEquals(View.VISIBLE, page.myForwardArrow.getVisibility());
    }

    private CardsHomePageFragment page(String number) {
        for (Fragment fragment : myHome.getChildFragmentManager().getFragments()) {
            if (fragment instanceof CardsHomePageFragment
                    && number.equals(((CardsHomePageFragment) fragment).myCardView.getCardNumber())) {
                return (CardsHomePageFragment) fragment;
            }
        }
        throw new AssertionError("no page for " + number);
    }

    private BaseTile tile(CardsHomePageFragment page, int title) {
        BaseTile tile = findTile(page.myTilesFragmentHolder, myActivity.getString(title));
        assertNotNull(tile);
        return tile;
    }

    private static BaseTile findTile(View view, String text) {
        if (view instanceof BaseTile && text.contentEquals(((BaseTile) view).getText())) {
            return (BaseTile) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                BaseTile tile = findTile(((ViewGroup) view).getChildAt(i), text);
                if (tile != null) {
                    return tile;
                }
            }
        }
        return null;
    }

    private static void idle() {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }
}
