/*
 * Runs the app from launch through the splash screen to HomeActivity, then exercises home's
 * toolbar logout and its tiles, checking the Intents they start. AppHost runs the looper for a
 * given span so delayed work, such as the splash timer and tile animations, completes. Tests that
 * use tiles first install the content providers and seed the data the tiles read. The logout test
 * first sets up an active account and a session token so the padlock item is visible.
 */
package com.drabevex.bancapp.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;

import androidx.appcompat.widget.Toolbar;

import com.drabevex.bancapp.android.AppHost;
import com.drabevex.bancapp.android.R;
import com.drabevex.bancapp.android.accounts.UserAccountMgr;
import com.drabevex.bancapp.android.core.ui.AppTourActivity;
import com.drabevex.bancapp.android.core.ui.BancappWebViewActivity;
import com.drabevex.bancapp.android.core.widget.HomeGridLayout;
import com.drabevex.bancapp.android.locaitor.ui.LocaitorMainActivity;
import com.drabevex.bancapp.android.providers.LocaitorFeedProvider;
import com.drabevex.bancapp.android.ui.cards.CardsHomeActivity;
import com.drabevex.bancapp.android.ui.tiles.FeatureBaseTile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The app's start: splash to home, the padlock logout, and the home tiles that open one screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void splashOpensHomeWithEveryTile() throws Exception {
        Activity splash = AppHost.launch();
        assertTrue(splash instanceof SplashActivity);

        // At 2.5 seconds of looper time the splash has started nothing yet; home only appears in
        // the following step.
        AppHost.run(2500);
        assertEquals(null, shadowOf(splash).peekNextStartedActivity());

        Activity home = AppHost.follow(splash, 1000);
        assertTrue(home instanceof HomeActivity);
        assertTrue(splash.isFinishing());
        HomeGridLayout grid = home.findViewById(R.id.home_grid);
        // Home's grid is expected to hold 21 child views.
        assertEquals(21, grid.getChildCount());
    }

    @Test
    public void padlockLogsOut() throws Exception {
        AppHost.installProviders();
        // An account of the app's type, marked ACCOUNT_ACTIVE, together with a session token is
        // the state under which the first assertion expects the logout item to be visible.
        Account account = new Account("customer", AppHost.app().getString(R.string.account_type));
        AccountManager.get(AppHost.app()).addAccountExplicitly(account, null, null);
        // A registered device: the account registration leaves marked active.
        AccountManager.get(AppHost.app()).setUserData(account, "ACCOUNT_ACTIVE", "true");
        UserAccountMgr.getInstance().setAuthToken("session-token");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        AppHost.run(100);
        Toolbar toolbar = home.findViewById(R.id.bancapp_toolbar);
        assertTrue(toolbar.getMenu().findItem(R.id.menuitem_logout).isVisible());

        toolbar.getMenu().performIdentifierAction(R.id.menuitem_logout, 0);
        // Logout asks for confirmation first; only the dialog's positive button carries it out.
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.run(100);

        // After logout, both the manager's authorisation and the toolbar's logout item are
        // cleared.
        assertFalse(UserAccountMgr.getInstance().isAuthorised());
        assertFalse(toolbar.getMenu().findItem(R.id.menuitem_logout).isVisible());
    }

    @Test
    public void simpleTilesOpenTheirScreens() throws Exception {
        AppHost.installProviders();
        // One head-office location row with social handles; the social tiles build their links
        // from it, and the connect tile passes its id, 7.
        ContentValues office = new ContentValues();
        office.put("id", 7);
        office.put("name", "Head office");
        office.put("headOffice", 1);
        office.put("facebookId", "https://www.facebook.com/bank.example");
        office.put("twitterName", "bank_example");
        AppHost.app().getContentResolver().insert(Uri.withAppendedPath(LocaitorFeedProvider.LOC_CONTENT_URI, "7"), office);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        AppHost.run(500);

        Intent email = tap(home, R.id.tile_email);
        assertEquals(Intent.ACTION_CHOOSER, email.getAction());
        Intent send = email.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, send.getAction());
        assertEquals(home.getString(R.string.email_tile), send.getData().getSchemeSpecificPart());

        // Link tiles start Intents whose data is either a configured URL or a link built from the
        // office row; the video tile points to an app store details page.
        assertEquals(home.getString(R.string.external_Url), tap(home, R.id.tile_website).getDataString());
        assertEquals("https://www.facebook.com/bank.example", tap(home, R.id.tile_facebook).getDataString());
        assertEquals("twitter://user?screen_name=bank_example", tap(home, R.id.tile_twitter).getDataString());
        assertEquals("market://details?id=com.google.android.youtube", tap(home, R.id.tile_video).getDataString());

        // Feedback opens the in-app web view, with the feedback URL passed in the "URL" extra.
        Intent feedback = tap(home, R.id.tile_feedback);
        assertEquals(BancappWebViewActivity.class.getName(), feedback.getComponent().getClassName());
        assertEquals(home.getString(R.string.feedback_url), feedback.getStringExtra("URL"));

        Intent connect = tap(home, R.id.tile_connect_with_us);
        assertEquals(LocaitorMainActivity.class.getName(), connect.getComponent().getClassName());
        // Connect-with-us opens the location screen for the head-office row inserted above.
        assertEquals(7L, connect.getLongExtra("id", 0));

        assertEquals(AppTourActivity.class.getName(), tap(home, R.id.tile_app_tour).getComponent().getClassName());
        assertEquals(CardsHomeActivity.class.getName(), tap(home, R.id.tile_cards).getComponent().getClassName());
    }

    /** Taps the tile (its shrink animation runs first) and returns what it started. */
    private static Intent tap(HomeActivity home, int tileId) throws InterruptedException {
        // Clears earlier starts so the Intent read afterwards belongs to this tap alone.
        shadowOf(home).clearNextStartedActivities();
        FeatureBaseTile tile = (FeatureBaseTile) home.getSupportFragmentManager().findFragmentById(tileId);
        tile.performClick();
        // 600 ms of looper time lets the shrink animation finish before the tile starts its
        // screen.
        AppHost.run(600);
        Intent started = shadowOf(home).getNextStartedActivity();
        // On failure, the message names the tile by its resource entry name.
        assertNotNull(home.getResources().getResourceEntryName(tileId) + " started nothing", started);
        return started;
    }
}
