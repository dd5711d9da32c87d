/*
 * Syncs news from the local BankServer through UpdateCheckService and follows it into the home
 * tile and the news details screen. A second test checks that creating the service sets up a sync
 * account on the news provider's authority, with automatic and periodic sync and a bindable
 * ManifestUpdateSyncService. Waits go through Feeds.idleUntil, which is given a description of
 * what it awaits. The server is started with retries on its port and is stopped once the news rows
 * are stored, before the screens are checked.
 */
package com.drabevex.bancapp.android.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.drabevex.bancapp.android.R;
import com.drabevex.bancapp.android.accounts.ManifestUpdateSyncService;
import com.drabevex.bancapp.android.content.Feeds;
import com.drabevex.bancapp.android.core.service.UpdateCheckService;
import com.drabevex.bancapp.android.news.ui.NewsDetailsActivity;
import com.drabevex.bancapp.android.news.ui.NewsDetailsFragment;
import com.drabevex.bancapp.android.providers.NewsFeedProvider;

import java.net.BindException;

import org.junit.Test;
import android.widget.TextView;
import android.widget.ViewFlipper;
import com.drabevex.bancapp.android.ui.HomeActivity;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import bankserver.BankServer;

@RunWith(RobolectricTestRunner.class)
public class ContentSyncTest {

    @Test
    public void syncStoresTheNewsAndNewsDetailsShowsThem() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The server has to be up before the service starts its sync.
        BankServer server = startServer();
        // Built before the sync, so the home tile has to pick up news that arrives after it was
        // first shown.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        try {
            // Sends the forced flag in the intent; startCommand(0, 1) passes no flags and start id
            // 1.
            Robolectric.buildService(UpdateCheckService.class,
                    new Intent().putExtra("forced", true)).create().startCommand(0, 1);
            // Waits for exactly 2 news rows, the count in this server's feed.
            Feeds.idleUntil("the news to be stored", () -> newsCount(app) == 2);
        } finally {
            // Stopped in finally, so a failed wait still releases the port.
            server.stop();
        }
        // lastCheck defaults to 0 when it is absent, so a positive value shows the sync stored its
        // check time.
        assertTrue(app.getSharedPreferences("prefs", 0).getLong("lastCheck", 0) > 0);
        // the home tile shows the stored news in place of its placeholder
        ViewFlipper flipper = home.findViewById(R.id.newTile_flipper);
        // Two children means the placeholder has been replaced by the two stored articles.
        Feeds.idleUntil("the news on the tile", () -> flipper.getChildCount() == 2);
        assertTrue(((TextView) flipper.getChildAt(0)).getText().toString().startsWith("Branch hours over the holidays"));

        NewsDetailsActivity news = Robolectric.buildActivity(NewsDetailsActivity.class,
                new Intent().putExtra("id", 0)).setup().get();
        // The title is read through articleTitle, which looks at the fragment whose position
        // argument is 1.
        Feeds.idleUntil("the first article", () -> "Branch hours over the holidays"
                .equals(articleTitle(news)));
        ListView list = news.findViewById(R.id.news_list);
        // The details list holds both stored articles.
        assertEquals(2, list.getAdapter().getCount());
    }

    @Test
    public void theSyncAccountIsCreatedForTheManifestSyncAdapter() {
        Context app = RuntimeEnvironment.getApplication();
        // Only created, never started, so whatever is asserted below has to be set up when the
        // service is created.
        Robolectric.buildService(UpdateCheckService.class).create();

        Account[] accounts = AccountManager.get(app)
                .getAccountsByType(app.getString(R.string.sync_account_type));
        assertEquals(1, accounts.length);
        String authority = NewsFeedProvider.NE_CONTENT_URI.getAuthority();
        // Syncable state 1, automatic sync on, and exactly one periodic sync on the news
        // provider's authority.
        assertEquals(1, ContentResolver.getIsSyncable(accounts[0], authority));
        assertTrue(ContentResolver.getSyncAutomatically(accounts[0], authority));
        assertEquals(1, ContentResolver.getPeriodicSyncs(accounts[0], authority).size());
        // A sync adapter service has to return a binder for the SyncAdapter action; a null return
        // fails here.
        assertNotNull(Robolectric.buildService(ManifestUpdateSyncService.class).create().get()
                .onBind(new Intent("android.content.SyncAdapter")));
    }

    /** The feed root (R.array.feed_url_array) is this port; another run may hold it a moment. */
    private static BankServer startServer() throws Exception {
        // Retries every 300 ms on BindException for up to 101 attempts, counting 0 through 100,
        // and then rethrows the last one. Any other exception propagates at once.
        for (int attempt = 0; ; attempt++) {
            try {
                return BankServer.start(18765);
            } catch (BindException e) {
                if (attempt == 100) {
                    throw e;
                }
                Thread.sleep(300);
            }
        }
    }

    /**
     * Projects only _id, since only the count is needed.
     */
    private static int newsCount(Context app) {
        try (Cursor c = app.getContentResolver().query(NewsFeedProvider.NE_CONTENT_URI,
                new String[]{"_id"}, null, null, null)) {
            return c.getCount();
        }
    }

    /**
     * Returns the title shown by the NewsDetailsFragment whose view exists and whose position
     * argument is 1. It returns null while no such fragment is ready, which keeps idleUntil
     * polling.
     */
    private static String articleTitle(NewsDetailsActivity news) {
        for (Fragment f : news.getSupportFragmentManager().getFragments()) {
            if (f instanceof NewsDetailsFragment && f.getView() != null
                    && f.getArguments().getInt("position") == 1) {
                return ((TextView) f.getView().findViewById(R.id.news_title)).getText().toString();
            }
        }
        return null;
    }
}
