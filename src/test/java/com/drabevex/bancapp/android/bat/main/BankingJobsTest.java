/*
 * Runs whole customer journeys under Robolectric against a BankServer started before each test and
 * stopped after it. Each test begins on the HomeActivity after registering a login, taps a tile,
 * fills the screens and checks receipts, balances, lists, dialogs or web pages. Screens opened for
 * a result are taken from the started-intent queue with waitForStarted, started through AppHost,
 * and their result is handed back with receiveResult, innermost screen first. Helpers locate views
 * by their shown text (find, click, texts, endOf) and read server pages over HTTP (page,
 * lastCode). settle and waitFor pace the asynchronous work between steps.
 */
package com.drabevex.bancapp.android.bat.main;

import static com.drabevex.bancapp.android.testing.BankingSession.register;
import static com.drabevex.bancapp.android.testing.BankingSession.settle;
import static com.drabevex.bancapp.android.testing.BankingSession.startBank;
import static com.drabevex.bancapp.android.testing.BankingSession.stopBank;
import static com.drabevex.bancapp.android.testing.BankingSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.ViewPager;

import com.drabevex.bancapp.android.AppHost;
import com.drabevex.bancapp.android.R;
import com.drabevex.bancapp.android.bat.settings.ChallengesActivity;
import com.drabevex.bancapp.android.bat.transfers.AbstractTransferActivity;
import com.drabevex.bancapp.android.bat.transfers.BetweenAccounts;
import com.drabevex.bancapp.android.bat.transfers.PayBillsPub;
import com.drabevex.bancapp.android.managers.BankAccountsMgr;
import com.drabevex.bancapp.android.testing.ShadowAppAccountManager;
import com.drabevex.bancapp.android.ui.HomeActivity;
import com.drabevex.bancapp.android.ui.SchedulePaymentActivity;
import com.drabevex.bancapp.android.ui.tiles.FeatureBaseTile;
import com.drabevex.bancapp.android.ui.views.DollarTitleEditText;
import com.drabevex.bancapp.android.ui.views.TitleEditText;
import com.google.android.material.tabs.TabLayout;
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
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import bankserver.BankServer;

/**
 * The banking jobs, each from home after logging in, through the screens the customer uses,
 * against the bank stand-in (Everyday 10234567 $2,435.67, Bonus Saver, Holiday Fund, Home Loan).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAppAccountManager.class)
public class BankingJobsTest {

    /**
     * Created in logIn and passed to stopBank after every test, so each test gets its own server.
     */
    private BankServer myServer;
    /**
     * Screen every journey starts from; tapTile and the background-load test click its tiles.
     */
    private HomeActivity myHome;

    @Before
    public void logIn() throws Exception {
        myServer = startBank();
        AppHost.installProviders();
        // The login is registered on a plain activity with the code "1234" before HomeActivity is
        // built.
        register(Robolectric.buildActivity(Activity.class).setup().get(), "1234");
        myHome = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Lets the home screen's pending work run before any tile is tapped.
        settle();
    }

    @After
    public void stopTheBank() throws Exception {
        // @After runs even when the test fails, so the server never outlives its test.
        stopBank(myServer);
    }

    @Test
    public void summaryShowsBalancesAndOpensAnAccountsTransactions() throws Exception {
        MainActivity main = openBanking();
        ListView summary = main.findViewById(R.id.summaryListView);
        // Four rows, one per account the bank lists.
        waitFor("the summary", () -> summary.getAdapter() != null && summary.getAdapter().getCount() == 4);
        assertTrue(texts(summary).contains("$2,435.67"));

        // Position 1 is the second summary row; the test then expects the pager on the accounts
        // tab showing Bonus transactions.
        summary.performItemClick(summary.getChildAt(1), 1, 1);
        settle();
        assertEquals(MainActivity.TAB_ACCOUNTS, ((ViewPager) main.findViewById(R.id.viewpager)).getCurrentItem());
        ListView transactions = main.findViewById(R.id.accInfo_lsvTransactions);
        waitFor("the transactions", () -> texts(transactions).contains("Bonus"));
    }

    @Test
    public void moreLoadsTheNextPageOfTransactions() throws Exception {
        MainActivity main = openBanking();
        ListView transactions = openTab(main, MainActivity.TAB_ACCOUNTS).findViewById(R.id.accInfo_lsvTransactions);
        // The first page ends with the "Show older transactions" footer, and the pharmacy entry is
        // not yet on it.
        waitFor("the first page", () -> endOf(transactions).contains("Show older transactions"));
        assertFalse(endOf(transactions).contains("Easthaven Pharmacy"));

        // click climbs from the footer's text to the list row and performs an item click.
        click(transactions, "Show older transactions");
        waitFor("the next page", () -> endOf(transactions).contains("Easthaven Pharmacy"));
        // Once the bank has no further page, the footer reads "No more transactions".
        assertTrue(endOf(transactions).contains("No more transactions"));
    }

    @Test
    public void accountDetailsShowTheBanksFields() throws Exception {
        MainActivity main = openBanking();
        ListView transactions = openTab(main, MainActivity.TAB_ACCOUNTS).findViewById(R.id.accInfo_lsvTransactions);
        // The details menu is used only once the account's transactions have loaded.
        waitFor("the transactions", () -> endOf(transactions).contains("Show older transactions"));
        shadowOf(main).clickMenuItem(R.id.menuitem_account_details);
        settle();
        DialogFragment dialog = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("fragment_list");
        waitFor("the details", () -> texts(dialog.getView()).contains("Everyday Transaction Account"));
        // texts joins every TextView with a newline, so the label and the value are adjacent
        // views.
        assertTrue(texts(dialog.getView()).contains("Available balance\n$2,435.67"));
    }

    @Test
    public void transferBetweenOwnAccountsMovesMoneyAndShowsAReceipt() throws Exception {
        BetweenAccounts transfer = (BetweenAccounts) openPayments("Between accounts");
        waitFor("the accounts", () -> transfer.findViewById(R.id.betweenAccounts_dtetAmount).isShown());
        // 12345 cents is $123.45.
        send(transfer, 12345);
        String receipt = receipt(transfer);
        assertTrue(receipt, receipt.contains("Payment successful") && receipt.contains("$123.45"));
        // Balances are in cents: the Everyday account drops from 243567 to 231222, and account
        // 10234575 rises from 1287550 to 1299895; isInitialised is checked first because the
        // manager reloads after a payment.
        waitFor("the new balances", () -> BankAccountsMgr.getInstance().isInitialised()
                && BankAccountsMgr.getInstance().getAccount("10234567").getAvailableBalance() == 243567 - 12345);
        assertEquals(1287550 + 12345, BankAccountsMgr.getInstance().getAccount("10234575").getAvailableBalance());
    }

    @Test
    public void billIsPaidToAChosenBiller() throws Exception {
        PayBillsPub pay = chooseBiller("Riverbend Water");
        send(pay, 8250);
        String receipt = receipt(pay);
        assertTrue(receipt, receipt.contains("Payment successful") && receipt.contains("$82.50"));
        // (?s) lets .* cross the newlines texts inserts; the rest requires a day, a three-letter
        // month, a four-digit year, hour:minutes and AM or PM.
        assertTrue(receipt, receipt.matches("(?s).*\\b\\d{1,2} [A-Z][a-z]{2} \\d{4} \\d{1,2}:\\d{2} [AP]M\\b.*"));
        waitFor("the new balance", () -> BankAccountsMgr.getInstance().isInitialised()
                && BankAccountsMgr.getInstance().getAccount("10234567").getAvailableBalance() == 243567 - 8250);
    }

    @Test
    public void largeBillIsPaidThroughTheSmsCode() throws Exception {
        PayBillsPub pay = chooseBiller("Sunvolt Energy");
        // $1,200.00 leads to a ChallengesActivity instead of the receipt.
        send(pay, 120000);
        Intent asked = waitForStarted(pay);
        assertEquals(ChallengesActivity.class.getName(), asked.getComponent().getClassName());
        Activity challenge = AppHost.start(asked);
        settle();
        // One phone: no get-code button; the bank has texted the code already.
        assertEquals(View.GONE, challenge.findViewById(R.id.numberToSendOTP_layout).getVisibility());
        // lastCode returns null until the server's debug page has a code, so waitFor keeps
        // polling.
        waitFor("the code", () -> lastCode() != null);
        ((EditText) challenge.findViewById(R.id.SMS_ed)).setText(lastCode());
        challenge.findViewById(R.id.challenges_btnOK).performClick();
        settle();
        // Robolectric does not pass results between activities itself, so the challenge's result
        // code and intent are handed to the payment screen.
        shadowOf(pay).receiveResult(asked, shadowOf(challenge).getResultCode(), shadowOf(challenge).getResultIntent());
        String receipt = receipt(pay);
        assertTrue(receipt, receipt.contains("Payment successful") && receipt.contains("$1,200.00"));
    }

    @Test
    public void scheduledBillIsEditedWithItsDescription() throws Exception {
        Activity future = openPayments("Future payments");
        ListView list = future.findViewById(R.id.futurePays_lsvPayments);
        waitFor("the schedules", () -> texts(list).contains("$90.00"));
        click(list, "$90.00");
        PayBillsPub edit = (PayBillsPub) AppHost.follow(future, 2000);
        // 9000 cents matches the $90.00 row that was clicked.
        waitFor("the payment", () -> ((DollarTitleEditText) edit.findViewById(R.id.bPay_txbAmount)).getAmount() == 9000);
        assertEquals("Power plan", ((TitleEditText) edit.findViewById(R.id.bPay_txbDescription)).getText().toString());
    }

    @Test
    public void amountAboveTheBalanceIsRefusedAsTheBankSays() throws Exception {
        BetweenAccounts transfer = (BetweenAccounts) openPayments("Between accounts");
        waitFor("the accounts", () -> transfer.findViewById(R.id.betweenAccounts_dtetAmount).isShown());
        // 300000 cents is $3,000.00, more than the $2,435.67 available; the bank's message is
        // expected verbatim and no receipt fragment may exist.
        send(transfer, 300000);
        waitFor("the refusal", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ("Insufficient funds: the available balance of Everyday Account is $2,435.67.")
                .equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        assertNull(transfer.getSupportFragmentManager().findFragmentByTag("RECEIPT_FRAGMENT"));
    }

    @Test
    public void billerIsValidatedAddedAndChosen() throws Exception {
        PayBillsPub pay = (PayBillsPub) tapTile(R.id.tile_pay_bills);
        waitFor("the billers", () -> find(pay.getWindow().getDecorView(), "Riverbend Water") != null);
        shadowOf(pay).clickMenuItem(R.id.transferBpay_addBiller);
        Intent asked = waitForStarted(pay);
        Activity add = AppHost.start(asked);
        settle();
        assertTrue(((CompoundButton) add.findViewById(R.id.switchBiller)).isChecked());
        ((TitleEditText) add.findViewById(R.id.addBiller_dtet_code)).setText("130112");
        settle();
        add.findViewById(R.id.btmBtns_btnOk).performClick();
        waitFor("the biller's name", () -> "City of Easthaven Rates".contentEquals(
                ((TextView) add.findViewById(R.id.addBiller_lblBillerDetails)).getText()));
        ((TitleEditText) add.findViewById(R.id.addBiller_dtet_refNo)).setText("5566778899");
        ((TitleEditText) add.findViewById(R.id.addBiller_dtet_nick_name)).setText("Rates");
        settle();
        // The second OK saves; the screen finishing marks success, and its result is handed back
        // to the bills screen.
        add.findViewById(R.id.btmBtns_btnOk).performClick();
        waitFor("the saved biller", add::isFinishing);
        shadowOf(pay).receiveResult(asked, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        settle();
        assertEquals("City of Easthaven Rates",
                ((TextView) pay.findViewById(R.id.selectedBiller_lblBillerName)).getText().toString());
    }

    @Test
    public void webBankingOpensTheBanksPage() throws Exception {
        Activity web = tapTile(R.id.tile_web_banking);
        assertTrue(web instanceof BankingWebViewActivity);
        String url = shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl();
        assertEquals(AppHost.app().getString(R.string.base_url) + "/web/internet-banking", url);
        // page fetches the same URL from the server, so the address must serve real HTML.
        assertTrue(page(url).contains("<html"));
    }

    @Test
    public void additionalServicesOpenTheBanksPages() throws Exception {
        Activity services = tapTile(R.id.tile_additional_services);
        waitFor("the services", () -> find(services.getWindow().getDecorView(), "eStatements") != null);
        click(services.getWindow().getDecorView(), "eStatements");
        Activity web = AppHost.follow(services, 2000);
        WebView view = web.findViewById(R.id.webview);
        waitFor("the page", () -> shadowOf(view).getLastLoadedUrl() != null);
        assertEquals(AppHost.app().getString(R.string.base_url) + "/web/statements", shadowOf(view).getLastLoadedUrl());
        assertTrue(page(shadowOf(view).getLastLoadedUrl()).contains("<html"));
    }

    @Test
    public void recurringTransferIsListedEditedAndDeleted() throws Exception {
        BetweenAccounts transfer = (BetweenAccounts) openPayments("Between accounts");
        waitFor("the accounts", () -> transfer.findViewById(R.id.betweenAccounts_dtetAmount).isShown());
        // The When label starts the schedule screen, which in turn starts the recurrence screen;
        // results go back in reverse, recurrence to schedule, then schedule to transfer.
        transfer.findViewById(R.id.transfers_lblWhen).performClick();
        Intent when = waitForStarted(transfer);
        Activity schedule = AppHost.start(when);
        settle();
        schedule.findViewById(R.id.schedulePayment_setupRecurring).performClick();
        settle();
        // The start date picker's select button.
        schedule.findViewById(R.id.schedulePayment_startDatePicker).findViewById(R.id.dateSelector_btnSelect).performClick();
        settle();
        click(schedule.findViewById(R.id.selectFreq_lsvList), "Monthly");
        Intent recurringIntent = waitForStarted(schedule);
        Activity recurring = AppHost.start(recurringIntent);
        settle();
        recurring.findViewById(R.id.btmBtns_btnOk).performClick();
        waitFor("the schedule", recurring::isFinishing);
        shadowOf(schedule).receiveResult(recurringIntent, shadowOf(recurring).getResultCode(), shadowOf(recurring).getResultIntent());
        settle();
        shadowOf(transfer).receiveResult(when, shadowOf(schedule).getResultCode(), shadowOf(schedule).getResultIntent());
        settle();
        send(transfer, 2500);
        // 2500 cents; the receipt must carry the Monthly frequency.
        assertTrue(receipt(transfer).contains("Monthly"));

        Activity future = openPayments("Future payments");
        ListView list = future.findViewById(R.id.futurePays_lsvPayments);
        // The new $25.00 schedule sits beside the bank's existing $50.00 one.
        waitFor("the schedules", () -> texts(list).contains("$25.00") && texts(list).contains("$50.00"));
        click(list, "$25.00");
        BetweenAccounts edit = (BetweenAccounts) AppHost.follow(future, 2000);
        waitFor("the payment", () -> ((DollarTitleEditText) edit.findViewById(R.id.betweenAccounts_dtetAmount)).getAmount() == 2500);
        assertTrue(texts(edit.findViewById(R.id.transfers_lblWhen)).contains("Monthly"));
        // The edit changes the amount to 3000 cents, $30.00.
        send(edit, 3000);
        receipt(edit);
        // OK on the receipt closes the edit screen; its result code is handed back with no intent,
        // and the list must reload to show $30.00 without $25.00.
        edit.findViewById(R.id.btmBtns_btnOk).performClick();
        shadowOf(future).receiveResult(shadowOf(future).getNextStartedActivityForResult().intent, shadowOf(edit).getResultCode(), null);
        waitFor("the edited schedule", () -> texts(list).contains("$30.00") && !texts(list).contains("$25.00"));

        View row = find(list, "$50.00");
        // find returns the amount's TextView; climbing to the list's direct child reaches the row
        // that holds the overflow icon.
        while (row.getParent() != list) {
            row = (View) row.getParent();
        }
        row.findViewById(R.id.futurePaysOverflowIV).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // The popup's listener is called directly with the delete item, as if it had been chosen.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.futurePays_delete));
        settle();
        // The positive button confirms the deletion dialog.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the deletion", () -> !texts(list).contains("$50.00"));
        assertTrue(texts(list).contains("$30.00"));
    }

    @Test
    public void whenCanBeChosenBeforeTheBackgroundLoadsFinish() throws Exception {
        // The accounts reload, as after any payment, while the user settings load for the first time.
        BankAccountsMgr.getInstance().needsInitializing();
        shadowOf(myHome).clearNextStartedActivities();
        ((FeatureBaseTile) myHome.getSupportFragmentManager().findFragmentById(R.id.tile_pay_bills)).performClick();
        PayBillsPub pay = (PayBillsPub) AppHost.follow(myHome, 2000);
        assertFalse(pay.isUserInit());
        // With the loads pending, OK stays disabled, yet the When label must still open
        // SchedulePaymentActivity.
        assertFalse(pay.findViewById(R.id.btmBtns_btnOk).isEnabled());

        pay.findViewById(R.id.transfers_lblWhen).performClick();
        assertEquals(SchedulePaymentActivity.class.getName(), waitForStarted(pay).getComponent().getClassName());
    }

    /** Home's pay-bills tile, then the biller picked from the list. */
    private PayBillsPub chooseBiller(String name) throws Exception {
        PayBillsPub pay = (PayBillsPub) tapTile(R.id.tile_pay_bills);
        // find returns the first match in depth-first order, and the biller must also be shown,
        // not merely present.
        waitFor("the billers", () -> find(pay.getWindow().getDecorView(), name) != null
                && find(pay.getWindow().getDecorView(), name).isShown());
        click(pay.findViewById(R.id.bpaySelect_lsvBillers), name);
        waitFor("the form", () -> pay.findViewById(R.id.bPay_txbAmount).isShown());
        return pay;
    }

    /** Enters the amount, then OK on the form and OK on the confirmation. */
    private static void send(AbstractTransferActivity transfer, long cents) throws Exception {
        ((DollarTitleEditText) transfer.findViewById(transfer instanceof PayBillsPub ? R.id.bPay_txbAmount
                : R.id.betweenAccounts_dtetAmount)).setAmount(cents);
        AppHost.run(700);
        // The assertion fails here with a clear message if the amount did not enable OK.
        assertTrue(transfer.findViewById(R.id.btmBtns_btnOk).isEnabled());
        // The first OK opens the confirmation; the button is looked up again after settle for the
        // second OK, which sends.
        transfer.findViewById(R.id.btmBtns_btnOk).performClick();
        settle();
        transfer.findViewById(R.id.btmBtns_btnOk).performClick();
        settle();
    }

    private static String receipt(AbstractTransferActivity transfer) throws Exception {
        // The receipt fragment's tag marks a finished payment; the returned text is the whole main
        // layout under it.
        waitFor("the receipt", () -> transfer.getSupportFragmentManager().findFragmentByTag("RECEIPT_FRAGMENT") != null);
        settle();
        return texts(transfer.findViewById(R.id.transfers_rlMain));
    }

    private static Intent waitForStarted(Activity from) throws Exception {
        // A one-element array lets the lambda store the intent, since a captured local must be
        // effectively final; getNextStartedActivity removes the entry, so each started intent is
        // returned once.
        Intent[] next = new Intent[1];
        waitFor("a started screen", () -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return next[0];
    }

    /** The last code the bank texted, as the phone shows it. */
    private static String lastCode() {
        try {
            // A missing "code" field gives null, as does an IOException, so callers keep polling
            // instead of failing.
            JsonObject o = JsonParser.parseString(page(AppHost.app().getString(R.string.base_url) + "/debug/last-code")).getAsJsonObject();
            return o.has("code") ? o.get("code").getAsString() : null;
        } catch (IOException e) {
            return null;
        }
    }

    private static String page(String url) throws IOException {
        // getInputStream throws an IOException for an error status, and the body is decoded as
        // UTF-8.
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), "UTF-8");
        }
    }

    private MainActivity openBanking() throws Exception {
        return (MainActivity) tapTile(R.id.tile_mobile_banking);
    }

    /** The payments tab's tile with that label, and the screen it opens. */
    private Activity openPayments(String tile) throws Exception {
        MainActivity main = openBanking();
        openTab(main, MainActivity.TAB_PAYMENTS);
        // The grid is searched by the tile's exact label.
        waitFor("the tiles", () -> texts(main.findViewById(R.id.transfers_grid)).contains(tile));
        click(main.findViewById(R.id.transfers_grid), tile);
        return AppHost.follow(main, 2000);
    }

    /** Taps the tab and returns the activity. */
    private static MainActivity openTab(MainActivity main, int tab) throws Exception {
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(tab).select();
        // settle lets the selected tab's content load before the caller reads it.
        settle();
        return main;
    }

    /** Clicks the clickable view holding the text. */
    static void click(View root, String text) throws Exception {
        // The match must exist; assertNotNull reports the missing text.
        View found = find(root, text);
        assertNotNull(text, found);
        // The search climbs from the text until it reaches a clickable view or a direct child of a
        // ListView.
        while (!found.isClickable() && !(found.getParent() instanceof ListView)) {
            found = (View) found.getParent();
        }
        // A list row that is not clickable goes through performItemClick, so the list's item
        // listener runs; a clickable row or other view gets performClick.
        if (found.getParent() instanceof ListView) {
            ListView list = (ListView) found.getParent();
            int position = list.getPositionForView(found);
            if (!found.isClickable()) {
                list.performItemClick(found, position, list.getItemIdAtPosition(position));
                settle();
                return;
            }
        }
        found.performClick();
        settle();
    }

    private static View find(View view, String text) {
        // contentEquals needs the whole text to match, not a substring; children are searched in
        // order, depth first.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private Activity tapTile(int id) throws Exception {
        // Earlier started intents are cleared so follow picks up the one this tile starts.
        shadowOf(myHome).clearNextStartedActivities();
        ((FeatureBaseTile) myHome.getSupportFragmentManager().findFragmentById(id)).performClick();
        return AppHost.follow(myHome, 2000);
    }

    /** The texts at the list's end, scrolled to as the customer would. */
    private static String endOf(ListView list) {
        // Selecting the last position and laying out again at the list's current size makes the
        // list create views for the end rows; texts sees only attached children.
        list.setSelection(list.getCount() - 1);
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        return texts(list);
    }

    /** Every text shown under the view, one per line. */
    static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        // Views that are invisible or gone are skipped along with all their children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
