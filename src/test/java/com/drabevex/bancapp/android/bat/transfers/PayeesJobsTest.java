/*
 * Drives the payments tab against a local bank server: paying saved payees, adding payees after
 * their lookup, deleting payees, and registering or changing PayIDs. Each test opens a tile from a
 * fresh MainActivity, walks the screens the tile leads to, and passes each child screen's result
 * back by hand. Results are checked in the app's account manager or read from the server's own
 * state by reflection. Helpers find views by type, text or tag with a depth-first search instead
 * of fixed ids. Above-limit payments and new PayIDs go through an SMS challenge, whose code comes
 * from the server's debug endpoint.
 */
package com.drabevex.bancapp.android.bat.transfers;

import static com.drabevex.bancapp.android.testing.BankingSession.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.PopupMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.drabevex.bancapp.android.AppHost;
import com.drabevex.bancapp.android.R;
import com.drabevex.bancapp.android.accounts.UserAccountMgr;
import com.drabevex.bancapp.android.bat.main.MainActivity;
import com.drabevex.bancapp.android.managers.BankAccountsMgr;
import com.drabevex.bancapp.android.testing.ShadowAppAccountManager;
import com.drabevex.bancapp.android.ui.FloatingActionButton;
import com.drabevex.bancapp.android.ui.helpers.TilesFragment.Option;
import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.net.URL;
import java.time.Duration;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import bankserver.BankServer;

/**
 * Pay anyone, saved payees and PayIDs, from the payments tab against the bank stand-in
 * (customer 40012345; payees Alex Morgan, Kim Tran, Sam Ortiz; Everyday 10234567 at $2,435.67).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAppAccountManager.class)
public class PayeesJobsTest {

    /**
     * The Everyday account, debited by the payment tests.
     */
    private static final String EVERYDAY = "10234567";

    private BankServer myServer;

    @Before
    public void logIn() throws Exception {
        myServer = startBank();
        // Registers the customer with PIN 1234 from a bare host activity before each test.
        register(Robolectric.buildActivity(Activity.class).setup().get(), "1234");
    }

    @After
    public void stopTheBank() throws Exception {
        stopBank(myServer);
        // the session ends, and with it the payees and accounts the app keeps in its managers
        UserAccountMgr.getInstance().invalidateAuthToken(AppHost.app());
    }

    @Test
    public void paysASavedPayee() throws Exception {
        Activity pay = tile("To others");
        // Waits for the first visible list with rows on the To others screen, which holds the
        // saved payees.
        ListView payees = waitForList(pay);
        tapRow(payees, "Alex Morgan");
        waitFor("the payee", () -> "Alex Morgan".equals(text(pay, R.id.selectedPayee_lblName)));
        amount(pay, "50.00");
        // The first OK moves to the confirmation and the second sends the payment.
        pay.findViewById(R.id.btmBtns_btnOk).performClick();
        settle();
        pay.findViewById(R.id.btmBtns_btnOk).performClick();

        waitFor("the receipt", () -> receipt(pay));
        // Balances are kept in cents, so paying 50.00 from 2,435.67 leaves 243567 - 5000.
        waitFor("the new balance", () -> BankAccountsMgr.getInstance().getAccount(EVERYDAY).getAvailableBalance() == 243567 - 5000);
    }

    @Test
    public void paymentAboveTheLimitAsksForTheSmsCode() throws Exception {
        Activity pay = tile("To others");
        tapRow(waitForList(pay), "Kim Tran");
        waitFor("the payee", () -> "Kim Tran".equals(text(pay, R.id.selectedPayee_lblName)));
        amount(pay, "1200.00");
        pay.findViewById(R.id.btmBtns_btnOk).performClick();
        settle();
        pay.findViewById(R.id.btmBtns_btnOk).performClick();

        // A payment of 1200.00 opens the SMS challenge, and the receipt and the debit of 120000
        // cents appear only after it is answered.
        answerChallenge(pay);
        waitFor("the receipt", () -> receipt(pay));
        waitFor("the new balance", () -> BankAccountsMgr.getInstance().getAccount(EVERYDAY).getAvailableBalance() == 243567 - 120000);
    }

    @Test
    public void addsABsbPayeeAfterItsLookup() throws Exception {
        Activity pay = tile("To others");
        Activity add = addPayee(pay, "BSB and account number");
        type(add, R.id.addNppPayeeBsbTET, "972305");
        type(add, R.id.addNppPayeeAccountTET, "1234567");
        // Validate looks up the BSB and account, and the OK button shows only once the lookup has
        // answered.
        add.findViewById(R.id.validate).performClick();
        waitFor("the lookup", () -> add.findViewById(R.id.ok).isShown());
        type(add, R.id.addNppPayeeAccountNameTET, "Lee Park");
        save(pay, add);

        waitFor("the payee", () -> "Lee Park".equals(text(pay, R.id.selectedPayee_lblName)));
        // The saved payee comes last in the bank's list, after the three it started with.
        assertEquals(List.of("Alex Morgan", "Kim Tran", "Sam Ortiz", "Lee Park"), bankPayees());
    }

    @Test
    public void addsAnAliasPayee() throws Exception {
        Activity pay = tile("To others");
        Activity add = addPayee(pay, "ABN");
        type(add, R.id.addNppPayeeAliasValueTET, "51824753556");
        add.findViewById(R.id.validate).performClick();
        waitFor("the lookup", () -> add.findViewById(R.id.ok).isShown());
        // For an alias payee the lookup fills in the name itself, and that name becomes the
        // payee's name.
        assertTrue(text(add, R.id.addNppPayeeAliasNameTV).contains("GREENLEAF GARDENING PTY LTD"));
        save(pay, add);

        waitFor("the payee", () -> "GREENLEAF GARDENING PTY LTD".equals(text(pay, R.id.selectedPayee_lblName)));
        assertEquals(List.of("Alex Morgan", "Kim Tran", "Sam Ortiz", "GREENLEAF GARDENING PTY LTD"), bankPayees());
    }

    @Test
    public void deletesAPayeeWithUndoAndWithout() throws Exception {
        Activity manage = tile("Manage payees");
        ListView payees = waitForList(manage.findViewById(R.id.payeeSearch_lsvPayees));

        delete(payees, "Kim Tran");
        // The row disappears at once, before the bank is told.
        assertEquals(null, row(payees, "Kim Tran"));
        // Tapping the delete group brings the row back, which acts as the undo.
        manage.findViewById(R.id.payeeSearch_rlDeleteGroup).performClick();
        settle();
        assertNotNull(row(payees, "Kim Tran"));

        delete(payees, "Alex Morgan");
        // The main looper is advanced by 11 seconds with no undo, after which the test waits for
        // the bank's list to lose Alex Morgan.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        waitFor("the delete", () -> bankPayees().equals(List.of("Kim Tran", "Sam Ortiz")));
        assertEquals(null, row(payees, "Alex Morgan"));
    }

    @Test
    public void registersAPayIDAfterVerification() throws Exception {
        Activity payIds = tile("Manage PayID");
        waitFor("the PayIDs", () -> textView(payIds, "jordan.avery@example.com") != null);
        // The floating action button is found by its type, because the helper searches the whole
        // view tree.
        find(payIds.getWindow().getDecorView(), v -> v instanceof FloatingActionButton).performClick();
        Activity details = AppHost.follow(payIds, 5000);
        choose(details, R.id.payIDDetailsPayIDTSV, "+61412555018");
        // OK is enabled only after the chosen PayID's availability check has answered.
        waitFor("the availability", () -> details.findViewById(R.id.okBTN).isEnabled());
        details.findViewById(R.id.okBTN).performClick();

        // OK first opens the terms screen; accepting them and passing the result back leads on to
        // the SMS challenge.
        Intent terms = shadowOf(details).getNextStartedActivity();
        Activity accept = AppHost.start(terms);
        accept.findViewById(R.id.tncAcceptBTN).performClick();
        shadowOf(details).receiveResult(terms, shadowOf(accept).getResultCode(), shadowOf(accept).getResultIntent());
        answerChallenge(details);

        waitFor("the PayID", details::isFinishing);
        // The bank now holds both PayIDs, each with status 0, written as value and status.
        assertEquals("[jordan.avery@example.com 0, +61412555018 0]", bankPayIds());
    }

    @Test
    public void changesAPayIDStatus() throws Exception {
        Activity payIds = tile("Manage PayID");
        waitFor("the PayIDs", () -> textView(payIds, "jordan.avery@example.com") != null);
        click(textView(payIds, "jordan.avery@example.com"));
        Activity details = AppHost.follow(payIds, 5000);
        // Choosing Transfer out changes the PayID's status at the bank from 0 to 1.
        choose(details, R.id.payIDDetailsStatusTSV, "Transfer out");
        details.findViewById(R.id.okBTN).performClick();

        waitFor("the change", details::isFinishing);
        assertEquals("[jordan.avery@example.com 1]", bankPayIds());
    }

    // ---------------------------------------------------------------- the user's way in

    /** A selector row of the screen, then the choice with this label in the list it opens. */
    private static void choose(Activity screen, int selector, String label) throws Exception {
        // Waits for the selector to be enabled, taps it, picks the labelled choice in the list
        // screen it starts, and passes that screen's result back.
        waitFor("the selector", () -> screen.findViewById(selector).isEnabled());
        screen.findViewById(selector).performClick();
        Intent intent = shadowOf(screen).getNextStartedActivity();
        Activity choices = AppHost.start(intent);
        waitFor("the choice " + label, () -> textView(choices, label) != null);
        click(textView(choices, label));
        shadowOf(screen).receiveResult(intent, shadowOf(choices).getResultCode(), shadowOf(choices).getResultIntent());
        settle();
    }

    /**
     * Returns the first visible TextView whose text equals the given text exactly, in depth-first
     * order, or null.
     */
    private static View textView(Activity activity, String text) {
        return find(activity.getWindow().getDecorView(),
                v -> v instanceof TextView && v.isShown() && text.equals(((TextView) v).getText().toString()));
    }

    /** Taps the view, or the nearest enclosing view that handles taps. */
    private static void click(View view) throws Exception {
        // Climbs parent by parent until it reaches a view with a click listener, so a label inside
        // a clickable row can be tapped.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        settle();
    }

    /** The row's overflow menu, its delete item, and the confirmation. */
    private static void delete(ListView payees, String name) throws Exception {
        row(payees, name).findViewById(R.id.itemBiller_overflow).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // The popup's listener is called directly with the delete item, as if the user had chosen
        // it, and the confirmation's positive button is pressed next.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.payeeItem_delete));
        settle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    /**
     * Returns the first laid-out row that contains a TextView with this exact text, or null; rows
     * outside the laid-out children are not searched.
     */
    private static View row(ListView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (find(row, v -> v instanceof TextView && text.equals(((TextView) v).getText().toString())) != null) {
                return row;
            }
        }
        return null;
    }

    /** The add-payee menu item, then the payee kind with this label. */
    private static Activity addPayee(Activity pay, String kind) throws Exception {
        // The menu item is clicked again on each retry until a for-result start appears, because
        // the menu may not be ready at first.
        waitFor("the menu", () -> {
            shadowOf(pay).clickMenuItem(R.id.transferOther_addPayee);
            return shadowOf(pay).peekNextStartedActivityForResult() != null;
        });
        ShadowActivity.IntentForResult options = shadowOf(pay).getNextStartedActivityForResult();
        // Opens the payee-kind chooser, taps the kind, passes the chooser's result back to the
        // payment screen, and follows on to the add form it leads to.
        Activity chooser = AppHost.start(options.intent);
        waitFor("the option " + kind, () -> textView(chooser, kind) != null);
        click(textView(chooser, kind));
        shadowOf(pay).receiveResult(options.intent, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        return AppHost.follow(pay, 5000);
    }

    /** OK on the add-payee form with saving on; the saved payee goes back to the payment. */
    private static void save(Activity pay, Activity add) throws Exception {
        ((android.widget.CompoundButton) add.findViewById(R.id.addNppPayeeSaveSwitch)).setChecked(true);
        // The save switch is turned on before OK, so the bank stores the payee rather than using
        // it for this payment only.
        add.findViewById(R.id.ok).performClick();
        waitFor("the saved payee", add::isFinishing);
        // The add form's result code and intent are passed to the payment screen, which then shows
        // the saved payee as selected.
        shadowOf(pay).receiveResult(new Intent(pay, add.getClass()), shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        settle();
    }

    private static void type(Activity activity, int id, String value) throws Exception {
        ((EditText) find(activity.findViewById(id), v -> v instanceof EditText)).setText(value);
        settle();
    }

    /** The PayIDs the bank holds for the customer, with their status codes. */
    private String bankPayIds() {
        List<String> ids = new ArrayList<>();
        // Reads the server's state object and its payIds list by reflection. Each entry becomes
        // its value, a space, and its status, joined as a list string such as the one the PayID
        // tests assert.
        for (Object payId : (List<?>) ReflectionHelpers.getField(ReflectionHelpers.getField(myServer, "state"), "payIds")) {
            ids.add(ReflectionHelpers.getField(payId, "payIdValue") + " " + ReflectionHelpers.getField(payId, "payIdStatus"));
        }
        return ids.toString();
    }

    /** The names of the payees the bank holds for the customer. */
    private List<String> bankPayees() {
        List<String> names = new ArrayList<>();
        // Returns payee names in the order the server's list holds them.
        for (Object payee : (List<?>) ReflectionHelpers.getField(ReflectionHelpers.getField(myServer, "state"), "payees")) {
            names.add(ReflectionHelpers.getField(payee, "payeeName"));
        }
        return names;
    }

    /** The challenge screen the activity opens: asks for the code, types it as received, answers. */
    private void answerChallenge(Activity from) throws Exception {
        // Settles up to 200 times until the screen starts the challenge, failing with "no
        // challenge" if it never does.
        Intent intent = null;
        for (int i = 0; i < 200 && intent == null; i++) {
            settle();
            intent = shadowOf(from).getNextStartedActivity();
        }
        assertNotNull("no challenge", intent);
        Activity challenge = AppHost.start(intent);
        waitFor("the code button", () -> challenge.findViewById(R.id.oneTimePassword_getSMS) != null);
        // The code from before the request is kept, so the loop below waits for a new code rather
        // than reusing an old one.
        String before = lastCode();
        challenge.findViewById(R.id.oneTimePassword_getSMS).performClick();
        String code = null;
        // Polls up to 100 settles until the debug endpoint gives a code different from the earlier
        // one.
        for (int i = 0; i < 100 && (code == null || code.equals(before)); i++) {
            settle();
            code = lastCode();
        }
        ((EditText) challenge.findViewById(R.id.SMS_ed)).setText(code);
        settle();
        challenge.findViewById(R.id.challenges_btnOK).performClick();
        settle();
        // The challenge's result is passed back to the screen that opened it, which then goes on
        // with the payment or PayID.
        shadowOf(from).receiveResult(intent, shadowOf(challenge).getResultCode(), shadowOf(challenge).getResultIntent());
        settle();
    }

    /** The payments tab of the banking screen, then the tile with this title. */
    private Activity tile(String title) throws Exception {
        // A new MainActivity is built on each call, and the test waits until the account manager
        // is initialised before it touches the tabs.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor("the accounts", () -> BankAccountsMgr.getInstance().isInitialised());
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(MainActivity.TAB_PAYMENTS).select();
        // A one-element array holds the found tile, because the lambda can't assign a local
        // variable.
        View[] tile = new View[1];
        // Tiles are matched by an Option tag whose title equals the given title.
        waitFor("the tile " + title, () -> (tile[0] = find(main.getWindow().getDecorView(),
                v -> v.getTag() instanceof Option && title.equals(((Option<?>) v.getTag()).getTitle()))) != null);
        tile[0].performClick();
        return AppHost.follow(main, 5000);
    }

    private static ListView waitForList(Activity activity) throws Exception {
        return waitForList(activity.getWindow().getDecorView());
    }

    private static ListView waitForList(View root) throws Exception {
        ListView[] list = new ListView[1];
        // Matches the first visible ListView that already has a row.
        waitFor("the list", () -> (list[0] = (ListView) find(root,
                v -> v instanceof ListView && v.isShown() && ((ListView) v).getChildCount() > 0)) != null);
        return list[0];
    }

    private static void tapRow(ListView list, String text) throws Exception {
        View row = row(list, text);
        assertNotNull("no row " + text, row);
        // Tapping uses the row's adapter position and item id, as a real tap on that row would.
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        settle();
    }

    private static void amount(Activity activity, String dollars) throws Exception {
        // The amount field is the first EditText inside the amount container.
        EditText field = (EditText) find(activity.findViewById(R.id.toOthers_txbAmount), v -> v instanceof EditText);
        field.setText(dollars);
        settle();
    }

    private static boolean receipt(Activity activity) {
        View number = activity.findViewById(R.id.receiptNumber);
        // The receipt counts as shown once its number view is visible and holds text.
        return number != null && number.isShown() && ((TextView) number).length() > 0;
    }

    private static String text(Activity activity, int id) {
        TextView view = activity.findViewById(id);
        // Gives null when the screen has no view with this id.
        return view == null ? null : view.getText().toString();
    }

    /**
     * A predicate on views for find, written as a lambda at each call site.
     */
    interface ViewTest {
        boolean matches(View v);
    }

    /**
     * A pre-order depth-first search that checks the root itself first and returns the first
     * match, or null.
     */
    static View find(View root, ViewTest test) {
        if (test.matches(root)) {
            return root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), test);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The code the bank last sent, read as the phone would receive it. */
    private String lastCode() throws Exception {
        // The debug endpoint is reached on the loopback address at the server's port, with no API
        // headers.
        try (InputStream in = new URL("http://127.0.0.1:" + myServer.port() + "/debug/last-code").openStream()) {
            // Captures the digits after "code", with or without quotes around the value, and gives
            // null when none are found.
            Matcher m = Pattern.compile("\"code\"\\s*:\\s*\"?(\\d+)").matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            return m.find() ? m.group(1) : null;
        } catch (java.io.FileNotFoundException none) {
            // HttpURLConnection raises FileNotFoundException for a not-found answer, which this
            // treats as no code yet.
            return null;
        }
    }
}
