/*
 * Robolectric tests for information pages and for the call-to-action router. The first test stores
 * a content manifest in InfoFeedProvider, then checks the information grid tiles, the screen each
 * tile opens, and the page's calls to action. The second test opens CallToActionActivity with one
 * URL at a time. Some routes host a fragment in call_to_action_frame, found through routeOf.
 * Others start another activity and finish the router, checked through startedBy.
 */
package com.drabevex.bancapp.android.info;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.drabevex.bancapp.android.R;
import com.drabevex.bancapp.android.content.Feeds;
import com.drabevex.bancapp.android.core.ui.AppTourActivity;
import com.drabevex.bancapp.android.core.ui.AppTourFragment;
import com.drabevex.bancapp.android.core.ui.BancAppTourFragment;
import com.drabevex.bancapp.android.info.ui.InformationDetailsActivity;
import com.drabevex.bancapp.android.info.ui.InformationDetailsFragment;
import com.drabevex.bancapp.android.info.ui.InformationMainActivity;
import com.drabevex.bancapp.android.locaitor.ui.LocaitorMainFragment;
import com.drabevex.bancapp.android.managers.APIParser;
import com.drabevex.bancapp.android.product.ui.RatesFeesMainActivity;
import com.drabevex.bancapp.android.product.ui.WhatWeOfferDetailsFragment;
import com.drabevex.bancapp.android.providers.InfoFeedProvider;
import com.drabevex.bancapp.android.toolscalculators.ui.ToolsCalculatorsMainActivity;
import com.drabevex.bancapp.android.ui.CallToActionActivity;
import com.drabevex.bancapp.android.ui.CallToActionNotSupportedFragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InformationTest {

    /** A page with text and two calls to action, and a page that is only an app action. */
    static final String CONTENT = "{\"status\":true,\"data\":{\"serial\":1,\"pageList\":["
            + "{\"apiContentId\":\"info-1\",\"label\":\"About us\",\"ordering\":\"1\",\"imageUrl\":\"http://127.0.0.1:18765/img/info.png\","
            + "\"url\":\"\",\"modified\":1767225600000,\"content\":{\"contentId\":101,"
            + "\"title\":\"About the bank\",\"intro\":\"Since 1962\",\"text\":\"<p>Customer owned.</p>\","
            + "\"date\":\"2026-01-01\"},\"ctaList\":[{\"label\":\"Contact us\","
            + "\"url\":\"localAction:showConnectWithUs:\"},{\"label\":\"Rates and fees\","
            + "\"url\":\"localAction:showRatesFees:\"}]},"
            + "{\"apiContentId\":\"info-2\",\"label\":\"Calculators\",\"ordering\":\"2\",\"imageUrl\":\"http://127.0.0.1:18765/img/info.png\","
            + "\"url\":\"localAction:showToolsCalculators:\",\"modified\":1767225600000}]}}";

    @Test
    public void anInformationPageShowsItsCallsToAction() throws Exception {
        InfoFeedProvider info = Feeds.provider(InfoFeedProvider.INFO_CONTENT_URI);
        // Stores the two pages before any screen is built. The second page has no content block,
        // only a localAction url.
        info.updateContent(APIParser.parseContentManifest(new JSONObject(CONTENT)));

        InformationMainActivity main = Robolectric.buildActivity(InformationMainActivity.class,
                new Intent().putExtra("pagelist", "pageList0")).setup().get();
        ViewGroup grid = main.findViewById(R.id.grid);
        // Four tiles are expected: the two stored pages in ordering order, then "App Tour" and
        // "Banking Tour" after them.
        Feeds.idleUntil("the tiles", () -> grid.getChildCount() == 4);
        assertEquals(List.of("About us", "Calculators", "App Tour", "Banking Tour"), texts(grid));

        // The "Calculators" page's url is a localAction, so its tile goes through
        // CallToActionActivity rather than a details screen.
        grid.getChildAt(1).performClick();
        assertEquals(CallToActionActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        grid.getChildAt(2).performClick();
        assertEquals(AppTourActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // A page with content opens with its contentId (101) as a long "id" extra, and that intent
        // builds the details activity.
        grid.getChildAt(0).performClick();
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals(101, page.getLongExtra("id", 0));

        InformationDetailsActivity details =
                Robolectric.buildActivity(InformationDetailsActivity.class, page).setup().get();
        ViewGroup ctas = details.findViewById(R.id.cta_layout);
        // The CTA layout is filled asynchronously. It must reach two children and be visible.
        Feeds.idleUntil("the calls to action", () -> ctas.getChildCount() == 2);
        assertEquals(View.VISIBLE, ctas.getVisibility());
        assertEquals(List.of("Contact us", "Rates and fees"), texts(ctas));
        // A CTA click hands its raw url, unparsed, to the next activity as the "url" extra.
        ctas.getChildAt(1).performClick();
        assertEquals("localAction:showRatesFees:",
                shadowOf(details).getNextStartedActivity().getStringExtra("url"));
    }

    @Test
    public void callToActionRoutesOpenTheirScreens() {
        // A plain http URL leaves the app. The started intent's data is the URL itself.
        assertEquals(Uri.parse("http://127.0.0.1/help"),
                startedBy("http://127.0.0.1/help").getData());
        assertTrue(routeOf("localAction:showInfopage:101") instanceof InformationDetailsFragment);
        // Both tour routes must host exactly their tour fragment class, each with a three-page
        // pager.
        assertEquals(3, tourPages(routeOf("localAction:showAppTour:"), AppTourFragment.class));
        assertEquals(3, tourPages(routeOf("localAction:showBankAppTour:"), BancAppTourFragment.class));
        assertTrue(routeOf("localAction:showConnectWithUs:") instanceof LocaitorMainFragment);
        assertTrue(routeOf("localAction:showProduct:1_11") instanceof WhatWeOfferDetailsFragment);
        assertEquals(RatesFeesMainActivity.class.getName(),
                startedBy("localAction:showRatesFees:").getComponent().getClassName());
        assertEquals(ToolsCalculatorsMainActivity.class.getName(),
                startedBy("localAction:showToolsCalculators:").getComponent().getClassName());
        // For mailto, the started intent wraps another intent under EXTRA_INTENT, and that inner
        // intent carries the address in EXTRA_EMAIL.
        Intent email = startedBy("mailto:help@bank.example").getParcelableExtra(Intent.EXTRA_INTENT);
        assertArrayEquals(new String[]{"help@bank.example"},
                email.getStringArrayExtra(Intent.EXTRA_EMAIL));
        // A scheme the router does not handle shows CallToActionNotSupportedFragment instead of
        // failing.
        assertTrue(routeOf("ftp://127.0.0.1/x") instanceof CallToActionNotSupportedFragment);
    }

    /**
     * Builds and fully sets up the router with the given url and a fixed "Go" label.
     */
    private static CallToActionActivity open(String url) {
        return Robolectric.buildActivity(CallToActionActivity.class,
                new Intent().putExtra("url", url).putExtra("label", "Go")).setup().get();
    }

    /**
     * Routes that stay inside the router show a fragment in call_to_action_frame.
     */
    private static Fragment routeOf(String url) {
        CallToActionActivity cta = open(url);
        // With a condition that is always true, this runs the main looper exactly once, so pending
        // fragment transactions commit before the lookup.
        Feeds.idleUntil("the screen", () -> true);
        return cta.getSupportFragmentManager().findFragmentById(R.id.call_to_action_frame);
    }

    /** The screen an app action leaves for; the router itself finishes. */
    private static Intent startedBy(String url) {
        // Routes that start another screen must leave the router finishing.
        Activity cta = open(url);
        assertTrue(cta.isFinishing());
        return shadowOf(cta).getNextStartedActivity();
    }

    /**
     * Requires the exact fragment class, not a subclass, then counts the pages in its ViewPager
     * adapter.
     */
    private static int tourPages(Fragment tour, Class<?> type) {
        assertEquals(type, tour.getClass());
        return ((ViewPager) tour.getView().findViewById(R.id.pager)).getAdapter().getCount();
    }

    private static List<String> texts(ViewGroup group) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            // CTA layouts hold TextViews directly, while grid tiles keep their label in tile_text,
            // so both kinds of child are read the same way.
            TextView text = child instanceof TextView ? (TextView) child
                    : child.findViewById(R.id.tile_text);
            texts.add(text.getText().toString());
        }
        return texts;
    }
}
