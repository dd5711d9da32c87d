/*
 * Registers a customer with PIN 1234 against a bank server started for each test, opens home's
 * cards tile, and waits until both card pages exist. The tests then drive the lock switch and the
 * lost and replace tiles, checking the outcome both in the UI and by reading the server's card
 * list directly with the app's session token. Pages are found by the masked number their card view
 * shows, so each lookup returns whichever fragment currently shows that card. The server starts in
 * @Before and is stopped in @After once the app's background loads have idled.
 */
package com.drabevex.bancapp.android.ui.cards;

import static com.drabevex.bancapp.android.testing.BankingSession.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.drabevex.bancapp.android.AppHost;
import com.drabevex.bancapp.android.R;
import com.drabevex.bancapp.android.accounts.UserAccountMgr;
import com.drabevex.bancapp.android.testing.ShadowAppAccountManager;
import com.drabevex.bancapp.android.ui.HomeActivity;
import com.drabevex.bancapp.android.ui.tiles.FeatureBaseTile;
import com.drabevex.bancapp.android.ui.views.BaseTile;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import bankserver.BankServer;

/**
 * The cards jobs from home's cards tile, for a logged-in customer of the bank stand-in (cards
 * C9001 XXXX 1234, active, and C9002 XXXX 5678, new and not yet active; addresses 1 residential
 * and 2 mailing).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAppAccountManager.class)
public class CardsJobsTest {

    /**
     * The masked numbers the card views show for C9001 and C9002; page lookups match on these.
     */
    private static final String ACTIVE = "XXXX XXXX XXXX 1234";
    private static final String NEW = "XXXX XXXX XXXX 5678";

    private BankServer myServer;
    private CardsHomeActivity myCards;

    @Before
    public void openCards() throws Exception {
        // The bank must be running before registration, which talks to it; cardsAtTheBank later
        // sends whatever session token the app holds.
        myServer = startBank();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        register(host, "1234");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        AppHost.run(300);
        ((FeatureBaseTile) home.getSupportFragmentManager().findFragmentById(R.id.tile_cards)).performClick();
        // Lets the tile's animation run before its Intent is read; the cards screen is then
        // started through AppHost from that Intent.
        AppHost.run(600);
        Intent cards = shadowOf(home).getNextStartedActivity();
        assertNotNull(cards);
        myCards = (CardsHomeActivity) AppHost.start(cards);
        // Both pages must exist with bound card views before any test looks them up.
        waitFor("the cards", () -> page(ACTIVE) != null && page(NEW) != null);
    }

    @After
    public void stopTheBank() throws Exception {
        stopBank(myServer);
    }

    @Test
    public void theListShowsTheBanksCards() throws Exception {
        CardsHomePageFragment active = page(ACTIVE);
        // The active card is enabled and unlocked, with its lock row shown; as the first page it
        // has a forward arrow but no back arrow.
        assertTrue(active.myCardView.isEnabled());
        assertFalse(active.mySwitchLockCard.isChecked());
        assertEquals(View.VISIBLE, active.myVgLockCard.getVisibility());
        assertEquals(View.INVISIBLE, active.myBackArrow.getVisibility());
        assertEquals(View.VISIBLE, active.myForwardArrow.getVisibility());

        // Moving forward shows the new card's page, which hides the lock row and shows a back
        // arrow.
        myCards.myCardsHomeFragment.onForwardClick();
        settle();
        CardsHomePageFragment inactive = page(NEW);
        assertEquals(View.GONE, inactive.myVgLockCard.getVisibility());
        assertEquals(View.VISIBLE, inactive.myBackArrow.getVisibility());
    }

    @Test
    public void lockThenUnlockChangesTheCardAtTheBank() throws Exception {
        CardsHomePageFragment page = page(ACTIVE);
        page.mySwitchLockCard.performClick();
        // Waits on the bank first, then on the switch; each check looks the page up again so it
        // reads whichever fragment currently shows the card.
        waitFor("the lock", () -> "RESTRICTED".equals(statusAtTheBank("C9001")));
        waitFor("the locked card", () -> page(ACTIVE).mySwitchLockCard.isChecked());
        assertEquals(myCards.getString(R.string.card_locked), page(ACTIVE).myLblLock.getText().toString());
        assertTrue(page(ACTIVE).myCardView.isMyCardIsLock());

        page(ACTIVE).mySwitchLockCard.performClick();
        waitFor("the unlock", () -> "ACTIVE".equals(statusAtTheBank("C9001")));
        waitFor("the unlocked card", () -> !page(ACTIVE).mySwitchLockCard.isChecked());
    }

    @Test
    public void lostCardIsStoppedAndANewOneOrdered() throws Exception {
        CardsHomePageFragment page = page(ACTIVE);
        // Lost or stolen: choose the lost reason and confirm the dialog; the bank then marks C9001
        // LOST and the app offers to order a new card.
        tile(page, R.string.card_option_lost_stolen).performClick();
        waitFor("the reasons", () -> find(R.id.cardLost_lblLost) != null);
        find(R.id.cardLost_lblLost).performClick();
        settle();
        confirm();
        waitFor("the stop", () -> "LOST".equals(statusAtTheBank("C9001")));

        waitFor("the new card offer", () -> find(R.id.cardLost_order) != null);
        find(R.id.cardLost_order).performClick();
        chooseAddressAndConfirm();

        // The bank held two cards before, so a third card at index 2 is the new one, issued but
        // not active.
        assertEquals(3, cardsAtTheBank().size());
        assertEquals("ISSUED_INACTIVE", cardsAtTheBank().get(2).get("status").getAsString());
    }

    @Test
    public void damagedCardIsReplaced() throws Exception {
        tile(page(ACTIVE), R.string.card_option_replace).performClick();
        chooseAddressAndConfirm();

        // Replacing a damaged card closes the old one at the bank and adds a new inactive card.
        assertEquals("CLOSED_CANCELLED", statusAtTheBank("C9001"));
        assertEquals(3, cardsAtTheBank().size());
        assertEquals("ISSUED_INACTIVE", cardsAtTheBank().get(2).get("status").getAsString());
    }

    /** "Yes, this address", the confirmation, then the success page's Done. */
    private void chooseAddressAndConfirm() throws Exception {
        // Waits for all four list rows; row 0 must show the residential address, and row 2 is
        // passed as both position and id when chosen.
        waitFor("the addresses", () -> find(R.id.addresses_lsvAddress) != null
                && ((ListView) find(R.id.addresses_lsvAddress)).getCount() == 4);
        ListView addresses = (ListView) find(R.id.addresses_lsvAddress);
        assertTrue(((android.widget.TextView) addresses.getChildAt(0).findViewById(R.id.address_lblAddress)).getText().toString()
                .contains("14 Wattle Street"));
        addresses.performItemClick(addresses.getChildAt(2), 2, 2);
        settle();
        confirm();
        waitFor("the new card", () -> find(R.id.cardsuccess_done) != null);
        find(R.id.cardsuccess_done).performClick();
        settle();
    }

    private static void confirm() throws Exception {
        // Accepts the latest dialog, which is the confirmation raised by the last step, then lets
        // the resulting request settle.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
    }

    private CardsHomePageFragment page(String number) {
        // Searches the pager's child fragments, skipping pages whose card view is not bound yet;
        // returns null when none shows that number, which the waitFor conditions rely on.
        for (Fragment fragment : myCards.myCardsHomeFragment.getChildFragmentManager().getFragments()) {
            if (fragment instanceof CardsHomePageFragment && ((CardsHomePageFragment) fragment).myCardView != null
                    && number.equals(((CardsHomePageFragment) fragment).myCardView.getCardNumber())) {
                return (CardsHomePageFragment) fragment;
            }
        }
        return null;
    }

    private View find(int id) {
        return myCards.findViewById(id);
    }

    /**
     * Fails the test at once if the page has no tile with that title.
     */
    private BaseTile tile(CardsHomePageFragment page, int title) {
        BaseTile tile = findTile(page.myTilesFragmentHolder, myCards.getString(title));
        assertNotNull(tile);
        return tile;
    }

    /**
     * Depth-first search through the views for a BaseTile whose text equals the title; the first
     * match wins, and null means none was found.
     */
    private static BaseTile findTile(View view, String text) {
        if (view instanceof BaseTile && text.contentEquals(((BaseTile) view).getText())) {
            return (BaseTile) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            BaseTile tile = findTile(((ViewGroup) view).getChildAt(i), text);
            if (tile != null) {
                return tile;
            }
        }
        return null;
    }

    /**
     * Returns null when the card id is not in the bank's list.
     */
    private static String statusAtTheBank(String cardId) {
        for (JsonObject card : cardsAtTheBank()) {
            if (card.get("cardId").getAsString().equals(cardId)) {
                return card.get("status").getAsString();
            }
        }
        return null;
    }

    /** The cards as the bank lists them to the app's session. */
    private static List<JsonObject> cardsAtTheBank() {
        // Calls the card list endpoint with the API version, key and session token headers, so the
        // result is what the app's current session can see.
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(AppHost.app().getString(R.string.base_url) + "/card/").openConnection();
            connection.setRequestProperty("X-API-Version", "1");
            connection.setRequestProperty("X-API-key", AppHost.app().getString(R.string.X_API_key));
            connection.setRequestProperty("X-API-SessionToken", UserAccountMgr.getInstance().getAuthToken());
            try (InputStream in = connection.getInputStream()) {
                List<JsonObject> cards = new ArrayList<>();
                for (JsonElement card : JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8))
                        .getAsJsonObject().getAsJsonArray("cards")) {
                    cards.add(card.getAsJsonObject());
                }
                return cards;
            } finally {
                // Disconnects even when reading or parsing fails.
                connection.disconnect();
            }
        } catch (java.io.IOException e) {
            // IO failures become unchecked so this helper can be called inside a waitFor
            // BooleanSupplier, which cannot throw checked exceptions.
            throw new IllegalStateException(e);
        }
    }
}
