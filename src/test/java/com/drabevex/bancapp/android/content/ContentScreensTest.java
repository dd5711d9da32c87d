/*
 * Robolectric tests that parse JSON manifests with APIParser, store them in the app's in-process
 * feed providers, and then check what the content screens show. Each test gets a provider through
 * Feeds.provider and calls its update method. It then builds activities and waits with
 * Feeds.idleUntil, which runs the main looper, until the grids or layouts hold the expected number
 * of children. Then it clicks tiles and checks the intents that were started, or builds the next
 * activity from those intents. The product test opens its screens before the feed is stored, while
 * the campaign and forms test stores the rows first. The calculator test also runs a local
 * BankServer for the calculator config and stops it in a finally block.
 */
package com.drabevex.bancapp.android.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.drabevex.bancapp.android.R;
import com.drabevex.bancapp.android.applyonthego.ui.ApplyOnTheGoMainActivity;
import com.drabevex.bancapp.android.campaign.ui.CampaignDetailsActivity;
import com.drabevex.bancapp.android.core.ui.BancappWebViewActivity;
import com.drabevex.bancapp.android.managers.APIParser;
import com.drabevex.bancapp.android.product.ui.RatesFeesMainActivity;
import com.drabevex.bancapp.android.product.ui.WhatWeOfferDetailsActivity;
import com.drabevex.bancapp.android.product.ui.WhatWeOfferMainActivity;
import com.drabevex.bancapp.android.providers.CampaignFeedProvider;
import com.drabevex.bancapp.android.providers.FormFeedProvider;
import com.drabevex.bancapp.android.providers.ProductFeedProvider;
import com.drabevex.bancapp.android.providers.ToolsCalculatorsFeedProvider;
import com.drabevex.bancapp.android.toolscalculators.ui.ToolsCalculatorsMainActivity;
import com.drabevex.bancapp.android.toolscalculators.ui.ToolsCalculatorsWebViewActivity;
import com.drabevex.bancapp.android.ui.CallToActionActivity;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import bankserver.BankServer;

@RunWith(RobolectricTestRunner.class)
public class ContentScreensTest {

    /**
     * Two product types with one product each. The Savings product points its rate footnote at id
     * "1", which has an empty url. The home loan points its comparison footnote at id "3", whose
     * url is a localAction that opens info page 101. feeTileInfo supplies a third tile, and the
     * assertions expect it only on the rates grid.
     */
    static final String PRODUCTS = "{\"status\":true,\"data\":{\"serial\":1,\"productTypeList\":["
            + type("1", "Savings", "1", product("11", "Bonus Saver", "4.35", "1", "", ""))
            + "," + type("2", "Home loans", "2", product("21", "Variable Home Loan", "6.14", "", "6.31", "3"))
            + "],\"footnoteList\":[{\"id\":\"1\",\"title\":\"Bonus\",\"text\":\"Rates can change.\",\"url\":\"\"},"
            + "{\"id\":\"3\",\"title\":\"Comparison\",\"text\":\"On $150,000 over 25 years.\","
            + "\"url\":\"localAction:showInfopage:101\"}],"
            + "\"feeTileInfo\":{\"label\":\"Fees and charges\",\"url\":\"http://127.0.0.1/fees\"}}}";

    /**
     * One campaign with HTML body text and a single call to action. The test expects exactly one
     * CTA child, and expects the body HTML to be passed to the web view.
     */
    static final String CAMPAIGNS = "{\"status\":true,\"data\":{\"serial\":1,\"campaignList\":["
            + "{\"label\":\"Pay with PayID\",\"url\":\"\",\"imageUrl\":\"\",\"ordering\":\"1\","
            + "\"targets\":[\"bancapp\"],\"brands\":[],\"modified\":1767225600000,\"content\":"
            + "{\"contentId\":201,\"title\":\"PayID\",\"intro\":\"Pay by email\",\"text\":\"<p>Register.</p>\","
            + "\"date\":\"2026-01-01\"},\"ctaList\":[{\"label\":\"Read more\",\"url\":\"http://127.0.0.1/payid\"}]}]}}";

    /**
     * Two forms in manifest order. The test expects the grid to keep that order, and uses the
     * second form's formUrl and label to check the form screen.
     */
    static final String FORMS = "{\"status\":true,\"data\":{\"serial\":1,\"formsList\":["
            + "{\"apiFormId\":\"f-1\",\"label\":\"Open a savings account\",\"formUrl\":\"http://127.0.0.1/apply\","
            + "\"imageUrl\":\"\",\"productTypeSafeName\":\"savings\"},"
            + "{\"apiFormId\":\"f-2\",\"label\":\"Home loan enquiry\",\"formUrl\":\"http://127.0.0.1/enquire\","
            + "\"imageUrl\":\"\",\"productTypeSafeName\":\"home-loans\"}]}}";

    /**
     * Opens both product grids before any product data exists. This shows that they pick up rows
     * stored in the provider later, not only rows present when they are created.
     */
    @Test
    public void productScreensShowTheStoredProductsOnceTheyArrive() throws Exception {
        WhatWeOfferMainActivity offer =
                Robolectric.buildActivity(WhatWeOfferMainActivity.class).setup().get();
        RatesFeesMainActivity rates =
                Robolectric.buildActivity(RatesFeesMainActivity.class).setup().get();
        // Feeds.provider returns the live provider instance rather than a client, so
        // updateProducts writes directly into what the open screens observe.
        ProductFeedProvider products = Feeds.provider(ProductFeedProvider.PRODUCT_CONTENT_URI);
        products.updateProducts(APIParser.parseProductManifest(new JSONObject(PRODUCTS)));

        // Both grids were open before the feed arrived: they follow the provider's changes.
        ViewGroup offerGrid = offer.findViewById(R.id.grid);
        ViewGroup ratesGrid = rates.findViewById(R.id.grid);
        // The offer grid shows one tile per product type (2). The rates grid adds the fee tile
        // from feeTileInfo (3). Both counts must hold before the tile texts are compared.
        Feeds.idleUntil("the product types", () -> offerGrid.getChildCount() == 2
                && ratesGrid.getChildCount() == 3);
        assertEquals(List.of("Savings", "Home loans"), tileTexts(offerGrid));
        assertEquals(List.of("Savings", "Home loans", "Fees and charges"), tileTexts(ratesGrid));

        // Advances the main looper's clock by 500 ms before the first tile click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // Child 1 is the "Home loans" tile. Its started intent is reused as is to build the
        // details activity.
        offerGrid.getChildAt(1).performClick();
        Intent type = shadowOf(offer).getNextStartedActivity();
        WhatWeOfferDetailsActivity details =
                Robolectric.buildActivity(WhatWeOfferDetailsActivity.class, type).setup().get();
        TextView name = details.findViewById(R.id.product_name);
        // Polls until the home loan's name is shown and a clickable footnote exists. footnote
        // returns null while the page is not yet laid out, so the wait keeps going.
        Feeds.idleUntil("the product", () -> name != null
                && "Variable Home Loan".contentEquals(name.getText()) && footnote(details) != null);

        // Only the comparison footnote "3" is referenced by this product, and its url is a
        // localAction. Clicking it is expected to route to CallToActionActivity with a Long "id"
        // extra.
        footnote(details).performClick();
        Intent cta = shadowOf(details).getNextStartedActivity();
        assertEquals(CallToActionActivity.class.getName(), cta.getComponent().getClassName());
        assertTrue(cta.getExtras().get("id") instanceof Long);

        details.findViewById(R.id.button_apply).performClick();
        Intent apply = shadowOf(details).getNextStartedActivity();
        // The product's own applyUrl is empty, so the expected URL is the applyUrl set on the type
        // by type().
        assertEquals("http://127.0.0.1/apply", apply.getStringExtra("URL"));
    }

    @Test
    public void campaignAndFormsScreensShowTheStoredRows() throws Exception {
        // Unlike the product test, the campaign rows are stored before the details activity is
        // created.
        CampaignFeedProvider campaigns = Feeds.provider(CampaignFeedProvider.CAMPAIGN_CONTENT_URI);
        campaigns.updateCampaign(APIParser.parseCampaignManifest(new JSONObject(CAMPAIGNS)));
        CampaignDetailsActivity campaign = Robolectric.buildActivity(CampaignDetailsActivity.class,
                new Intent().putExtra("id", 0).putExtra("label", "PayID")).setup().get();
        ViewGroup ctas = campaign.findViewById(R.id.cta_layout);
        Feeds.idleUntil("the campaign", () -> ctas.getChildCount() == 1);
        // The campaign's HTML text must appear in the data handed to loadDataWithBaseURL, not in a
        // loaded URL.
        assertTrue(shadowOf((WebView) campaign.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data
                .contains("<p>Register.</p>"));
        ctas.getChildAt(0).performClick();
        Intent link = shadowOf(campaign).getNextStartedActivity();
        assertEquals(BancappWebViewActivity.class.getName(), link.getComponent().getClassName());
        // The link must carry the campaign section colour. A missing extra would read as the
        // default 0 and fail unless that colour were 0.
        assertEquals(ContextCompat.getColor(campaign, R.color.section_campaign),
                link.getIntExtra("sectionColor", 0));

        FormFeedProvider forms = Feeds.provider(FormFeedProvider.CONTENT_URI);
        forms.updateForms(APIParser.parseFormsManifest(new JSONObject(FORMS)));
        ApplyOnTheGoMainActivity apply =
                Robolectric.buildActivity(ApplyOnTheGoMainActivity.class).setup().get();
        ViewGroup grid = apply.findViewById(R.id.grid);
        Feeds.idleUntil("the forms", () -> grid.getChildCount() == 2);
        assertEquals(List.of("Open a savings account", "Home loan enquiry"), tileTexts(grid));
        // Clicking the second tile ("Home loan enquiry") must open a web view titled with the form
        // label and loading that form's formUrl.
        grid.getChildAt(1).performClick();
        BancappWebViewActivity form = Robolectric.buildActivity(BancappWebViewActivity.class,
                shadowOf(apply).getNextStartedActivity()).setup().get();
        assertEquals("Home loan enquiry", ((TextView) form.findViewById(R.id.text_toolbar_title))
                .getText().toString());
        assertEquals("http://127.0.0.1/enquire",
                shadowOf((WebView) form.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void toolsAndCalculatorsShowTheStoredCalculatorsWithTheirConfig() throws Exception {
        // Starts the local BankServer with port 0. The port actually used is read back with port()
        // to build the config URL.
        BankServer server = BankServer.start(0);
        try {
            // Both calculators share this config URL, which points at a JSON file served by the
            // local server.
            String config = "http://127.0.0.1:" + server.port() + "/web/savings-calculator-config.json";
            ToolsCalculatorsFeedProvider calculators =
                    Feeds.provider(ToolsCalculatorsFeedProvider.JSON_CONTENT_URI);
            calculators.updateCalculators(APIParser.parseCalculatorManifest(new JSONObject(
                    "{\"status\":true,\"data\":{\"serial\":1,\"calculatorList\":["
                    + calculator("savingsgoal", "Savings goal", config) + ","
                    + calculator("repayments", "Loan repayments", config) + "]}}")));
            // The calculators and tools come from the app's assets when the provider starts.
            Feeds.idleUntil("the bundled calculators and tools", () -> bundles() == 3);

            ToolsCalculatorsMainActivity tools =
                    Robolectric.buildActivity(ToolsCalculatorsMainActivity.class).setup().get();
            ViewGroup grid = tools.findViewById(R.id.grid);
            // Three tiles are expected: "Call the bank" first, then the two stored calculators in
            // manifest order.
            Feeds.idleUntil("the tiles", () -> grid.getChildCount() == 3);
            assertEquals(List.of("Call the bank", "Savings goal", "Loan repayments"), tileTexts(grid));

            grid.getChildAt(1).performClick();
            Intent open = shadowOf(tools).getNextStartedActivity();
            // The started intent must carry "gbst" as its provider extra, even though the manifest
            // gives each calculator "bank".
            assertEquals("gbst", open.getStringExtra("provider"));
            ToolsCalculatorsWebViewActivity calculator = Robolectric.buildActivity(
                    ToolsCalculatorsWebViewActivity.class, open).setup().get();
            WebView web = calculator.findViewById(R.id.webview);
            // The web view becomes visible only once the calculator page is ready. This wait also
            // covers the fetch from the local server.
            Feeds.idleUntil("the calculator", () -> web.getVisibility() == View.VISIBLE);
            String page = shadowOf(web).getLastLoadedUrl();
            assertTrue(page, page.endsWith("/calculators/gbst/savingsgoal/savingsgoal_sub.html"));
            assertTrue(new String(Files.readAllBytes(new File(page.substring("file://".length()))
                    .toPath())).contains("\"defaultRate\""));
        } finally {
            // Stops the server even when an assertion or timeout fails inside the try block.
            server.stop();
        }
    }

    /**
     * Builds one product type's JSON. name and label are both the given label, and safeName and
     * urlSafeName are "t" plus the id, so type("1", ...) gives "t1". The product string is spliced
     * raw into productList as its only entry.
     */
    private static String type(String id, String label, String ordering, String product) {
        return "{\"id\":\"" + id + "\",\"name\":\"" + label + "\",\"safeName\":\"t" + id + "\",\"label\":\""
                + label + "\",\"ordering\":\"" + ordering + "\",\"imageUrl\":\"\",\"urlSafeName\":\"t"
                + id + "\",\"applyUrl\":\"http://127.0.0.1/apply\",\"simulatorSafeName\":\"\","
                + "\"productList\":[" + product + "]}";
    }

    /**
     * Builds one product's JSON. rateNote and comparisonNote are footnote ids, and an empty string
     * means no footnote. The Java "\\n" becomes a JSON \n escape, so sellingPoints parses to two
     * lines, "One" and "Two". Each product has a single fee feature.
     */
    private static String product(String id, String name, String rate, String rateNote,
                                  String comparison, String comparisonNote) {
        return "{\"id\":\"" + id + "\",\"name\":\"" + name + "\",\"introSmall\":\"Small\","
                + "\"introNormal\":\"Intro\",\"sellingPoints\":\"One\\nTwo\",\"footnote\":\"\","
                + "\"interestRate\":\"" + rate + "\",\"interestRateFootnote\":\"" + rateNote + "\","
                + "\"interestRateLabel\":\"Variable rate\",\"comparisonRate\":\"" + comparison + "\","
                + "\"comparisonRateFootnote\":\"" + comparisonNote + "\",\"applyUrl\":\"\","
                + "\"modified\":1767225600000,\"featureList\":[{\"id\":\"1\",\"safe_name\":\"fee\","
                + "\"name\":\"Monthly fee\",\"type\":\"$\",\"value\":\"0\",\"footnote\":\"\","
                + "\"summaryTable\":\"1\"}]}";
    }

    /**
     * Builds one calculator entry. apiCalculatorId and safeName are both the given safeName,
     * scriptConfig is the config URL, and the css and script fields are empty.
     */
    private static String calculator(String safeName, String label, String config) {
        return "{\"apiCalculatorId\":\"" + safeName + "\",\"imageUrl\":\"\",\"safeName\":\"" + safeName
                + "\",\"label\":\"" + label + "\",\"provider\":\"bank\",\"config\":{\"scriptConfig\":\""
                + config + "\",\"css\":\"\",\"script1\":\"\",\"script2\":\"\",\"script3\":\"\","
                + "\"script4\":\"\"}}";
    }

    /**
     * Counts rows at BUNDLE_CONTENT_URI, projecting only "_id". Try-with-resources closes the
     * cursor after the count is read.
     */
    private static int bundles() {
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(
                ToolsCalculatorsFeedProvider.BUNDLE_CONTENT_URI, new String[]{"_id"}, null, null, null)) {
            return c.getCount();
        }
    }

    /** The product page's footnote that leads somewhere (it has a click listener). */
    private static View footnote(WhatWeOfferDetailsActivity details) {
        ViewGroup scroller = details.findViewById(R.id.scroller);
        // Returns null while the scroller is missing or empty, so idleUntil keeps polling instead
        // of failing on a cast.
        if (scroller == null || scroller.getChildCount() == 0) {
            return null;
        }
        // Treats the scroller's first child as the page and scans only its direct children,
        // returning the first one with a click listener.
        ViewGroup page = (ViewGroup) scroller.getChildAt(0);
        for (int i = 0; i < page.getChildCount(); i++) {
            if (page.getChildAt(i).hasOnClickListeners()) {
                return page.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * Reads the tile_text label of each child in child order. Each child must contain a TextView
     * with that id.
     */
    private static List<String> tileTexts(ViewGroup grid) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            texts.add(((TextView) grid.getChildAt(i).findViewById(R.id.tile_text)).getText().toString());
        }
        return texts;
    }
}
