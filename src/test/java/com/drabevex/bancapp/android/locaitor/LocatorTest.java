/*
 * Runs the branch and ATM locator against a local BankServer on port 18765. Before each test the
 * content providers are installed and UpdateCheckService is run, so the location feed lands in
 * LocaitorFeedProvider. Each test then either reads that store through the content resolver or
 * drives one locator screen built with Robolectric. The private helpers count the rows behind a
 * URI with an optional where clause, start the activity that a grid tile asks for, and flatten all
 * the text in a window. The server is stopped after each test.
 */
package com.drabevex.bancapp.android.locaitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.drabevex.bancapp.android.AppHost;
import com.drabevex.bancapp.android.R;
import com.drabevex.bancapp.android.core.service.UpdateCheckService;
import com.drabevex.bancapp.android.locaitor.ui.FilterDialogActivity;
import com.drabevex.bancapp.android.locaitor.ui.LocaitorMainActivity;
import com.drabevex.bancapp.android.locaitor.ui.LocaitorMapActivity;
import com.drabevex.bancapp.android.providers.LocaitorFeedProvider;
import com.drabevex.bancapp.android.providers.LocaitorPostcodeProvider;
import com.drabevex.bancapp.android.ui.HomeActivity;
import com.drabevex.bancapp.android.ui.tiles.LocaitorTile;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import bankserver.BankServer;

/** The branch and ATM locator on the map feed the bank stand-in serves. */
@RunWith(RobolectricTestRunner.class)
public class LocatorTest {

    private BankServer myServer;

    @Before
    public void syncTheMapFeed() throws Exception {
        // Started first, so a server is listening before the service below begins its sync.
        myServer = BankServer.start(18765);
        AppHost.installProviders();
        // The service is only started here; the next call has the host run it, and that run begins
        // the feed sync.
        AppHost.app().startService(new Intent(AppHost.app(), UpdateCheckService.class));
        AppHost.runStartedServices();
        // Polls until the location table holds at least 5 rows, the count the tests expect,
        // calling AppHost.run(100) between checks. After 100 passes it gives up and leaves the
        // failure to the asserts.
        for (int i = 0; i < 100 && rows(LocaitorFeedProvider.LOC_CONTENT_URI, null) < 5; i++) {
            AppHost.run(100);
        }
    }

    @After
    public void stopServer() {
        myServer.stop();
    }

    @Test
    public void feedAndPostcodesAreStored() throws Exception {
        // The counts come from the feed this server serves: 5 locations, 1 of them a head office,
        // 3 categories, 5 rows behind VLOC_CONTENT_URI and 2 behind ADD_CONTENT_URI.
        assertEquals(5, rows(LocaitorFeedProvider.LOC_CONTENT_URI, null));
        assertEquals(1, rows(LocaitorFeedProvider.LOC_CONTENT_URI, "headOffice=1"));
        assertEquals(3, rows(LocaitorFeedProvider.CAT_CONTENT_URI, null));
        assertEquals(5, rows(LocaitorFeedProvider.VLOC_CONTENT_URI, null));
        assertEquals(2, rows(LocaitorFeedProvider.ADD_CONTENT_URI, null));
        // The postcode table fills apart from the location feed, so it gets its own wait of up to
        // 50 passes while it is still empty.
        for (int i = 0; i < 50 && rows(LocaitorPostcodeProvider.CONTENT_URI, null) == 0; i++) {
            AppHost.run(100);
        }
        // The where string goes to the provider as a selection, so the quotes are SQL literal
        // quoting.
        assertEquals(1, rows(LocaitorPostcodeProvider.CONTENT_URI, "suburb='Easthaven'"));
    }

    @Test
    public void homeTileShowsTheTwoNearest() throws Exception {
        // setup() takes the activity through create, start and resume, so the tile fragment exists
        // and can be looked up by id.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        LocaitorTile tile = (LocaitorTile) home.getSupportFragmentManager().findFragmentById(R.id.tile_locator);
        // The fused location provider is the host's: it hands the tile a fix at the mall ATM.
        Location here = new Location("fused");
        here.setLatitude(-33.8731);
        here.setLongitude(151.2060);
        // Called directly, so the test sets the fix itself and does not wait on a location
        // provider.
        tile.onLocationChanged(here);
        AppHost.run(1000);

        // The tile shows the nearest location on its first line and the next nearest on the
        // second, each as type, address and suburb. The double space after "ATM:" is part of the
        // expected text.
        String first = ((TextView) tile.getView().findViewById(R.id.tile_text)).getText().toString();
        String second = ((TextView) tile.getView().findViewById(R.id.tile_text_line2)).getText().toString();
        assertEquals("ATM:  Shop 12, Easthaven Mall Easthaven", first);
        assertEquals("ATM:  Level 2, 100 Harbour Road Easthaven", second);
    }

    @Test
    public void searchListsTheMatchingSuburbs() throws Exception {
        LocaitorMapActivity map = Robolectric.buildActivity(LocaitorMapActivity.class).setup().get();
        // Gives the map screen time to load its data before the search action is used.
        AppHost.run(2000);
        Toolbar toolbar = map.findViewById(R.id.bancapp_toolbar);
        // The search view is used only after its action view is expanded.
        toolbar.getMenu().findItem(R.id.map_search).expandActionView();
        SearchView search = (SearchView) toolbar.getMenu().findItem(R.id.map_search).getActionView();
        // false types the query without submitting it, so the list has to follow the text change
        // alone.
        search.setQuery("north", false);
        AppHost.run(1000);

        ListView postcodes = map.findViewById(R.id.postcode_list);
        assertTrue(postcodes.isShown());
        // Only Northgate matches "north" in this data, and its row shows the suburb and the state
        // with the postcode.
        assertEquals(1, postcodes.getAdapter().getCount());
        // A null convertView makes the adapter build a fresh row, so the row's text depends only
        // on the adapter's data.
        View row = postcodes.getAdapter().getView(0, null, postcodes);
        assertEquals("Northgate", ((TextView) row.findViewById(R.id.suburb)).getText().toString());
        assertEquals("NSW 2997", ((TextView) row.findViewById(R.id.postcode)).getText().toString());
    }

    @Test
    public void filterHidesACategory() throws Exception {
        Activity filter = Robolectric.buildActivity(FilterDialogActivity.class).setup().get();
        AppHost.run(500);
        ListView list = filter.findViewById(R.id.filter_list);
        // Rows are built through the adapter, not taken from the laid-out list, so the loop
        // reaches every category even without a layout pass; only the row labelled ATMs is
        // unchecked.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if ("ATMs".equals(((TextView) row.findViewById(R.id.name)).getText().toString())) {
                ((CheckBox) row.findViewById(R.id.checkbox_filter)).setChecked(false);
            }
        }
        // The change is saved asynchronously. This waits up to 50 passes until 3 selected
        // locations remain, which is the 5 locations less the 2 ATMs.
        for (int i = 0; i < 50 && rows(LocaitorFeedProvider.LOC_CONTENT_URI, "catSelected=1") != 3; i++) {
            AppHost.run(100);
        }

        // Each remaining selected location also has its category shown on the map, and none of
        // them is in the ATMs category.
        assertEquals(3, rows(LocaitorFeedProvider.LOC_CONTENT_URI, "catSelected=1 AND catShowInMap=1"));
        assertEquals(0, rows(LocaitorFeedProvider.LOC_CONTENT_URI, "catSelected=1 AND catName='ATMs'"));
    }

    @Test
    public void detailsShowNumbersAddressesAndHours() throws Exception {
        // The id extra picks location 1, whose data the tiles open; sectionColor passes the
        // locator's section colour.
        Activity details = Robolectric.buildActivity(LocaitorMainActivity.class,
                new Intent().putExtra("id", 1L).putExtra("sectionColor", R.color.section_locaitor)).setup().get();
        AppHost.run(1000);
        ViewGroup grid = details.findViewById(R.id.grid);

        // Each tap opens the screen behind one grid tile and searches all of its text, list rows
        // included, for a value from location 1's data.
        assertTrue(screenText(tap(details, grid, "Phone numbers")).contains("02 5550 1301"));
        assertTrue(screenText(tap(details, grid, "Addresses")).contains("100 Harbour Road"));
        assertTrue(screenText(tap(details, grid, "Trading hours")).contains("Mon-Fri 9am-5pm"));

        Activity info = tap(details, grid, "Additional info");
        assertTrue(screenText(info).contains("Accessibility"));
        // Back from the list returns to the location it was opened from.
        info.onBackPressed();
        // Read from the intent of the next started activity; getLongExtra returns 0 if the id is
        // missing, so a lost id fails this check.
        assertEquals(1L, shadowOf(info).getNextStartedActivity().getLongExtra("id", 0));
    }

    /**
     * Finds the grid tile whose tile_text equals label, clicks it, starts the activity the click
     * asked for, and runs the host for 1000 before returning that activity. It throws
     * AssertionError when no tile matches, so a changed label fails here and not later with a
     * null.
     */
    private Activity tap(Activity host, ViewGroup grid, String label) throws Exception {
        for (int i = 0; i < grid.getChildCount(); i++) {
            View tile = grid.getChildAt(i);
            if (label.equals(((TextView) tile.findViewById(R.id.tile_text)).getText().toString())) {
                tile.performClick();
                // Under Robolectric the click only records the intent on the host's shadow;
                // AppHost.start is what builds the next activity from that intent.
                Activity opened = AppHost.start(shadowOf(host).getNextStartedActivity());
                AppHost.run(1000);
                return opened;
            }
        }
        throw new AssertionError("no tile " + label);
    }

    /**
     * Starts from the decor view, so text from the toolbar and from the content is included. Each
     * text ends with a newline, so contains() can match inside any one view.
     */
    private static String screenText(Activity activity) {
        StringBuilder text = new StringBuilder();
        collect(activity.getWindow().getDecorView(), text);
        return text.toString();
    }

    /**
     * Depth-first walk that appends the text of each TextView. ListView is tested before ViewGroup
     * because a ListView is a ViewGroup; its rows come from the adapter, so rows that were never
     * laid out are included too. TextView subclasses such as CheckBox are also collected.
     */
    private static void collect(View view, StringBuilder text) {
        if (view instanceof ListView) {
            ListView list = (ListView) view;
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                collect(list.getAdapter().getView(i, null, list), text);
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), text);
            }
        } else if (view instanceof TextView) {
            text.append(((TextView) view).getText()).append('\n');
        }
    }

    /**
     * Counts the rows for uri; a null where counts them all. A null cursor counts as 0, so polling
     * loops keep waiting and do not throw. Try-with-resources closes the cursor on each call.
     */
    private static int rows(android.net.Uri uri, String where) {
        try (Cursor c = AppHost.app().getContentResolver().query(uri, null, where, null, null)) {
            return c == null ? 0 : c.getCount();
        }
    }
}
