/*
 * Drives the settings screens reached from the banking options menu against a local bank server,
 * then checks both what the app shows and what the bank or the app's stored settings now hold.
 * Each test starts from the login in logIn, which registers with PIN 1234 and waits for the
 * four-account summary. It then opens a screen through menu and returns through back, which pause
 * and resume the one MainActivity controller in that order. Camera, gallery and crop results are
 * handed back to the screens by hand through Robolectric's shadow result calls. Bank state is read
 * over HTTP with bank.
 */
package com.drabevex.bancapp.android.bat.settings;

import static com.drabevex.bancapp.android.testing.BankingSession.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewAnimator;

import androidx.appcompat.widget.Toolbar;

import com.drabevex.bancapp.android.AppHost;
import com.drabevex.bancapp.android.R;
import com.drabevex.bancapp.android.accounts.UserAccountMgr;
import com.drabevex.bancapp.android.bat.main.MainActivity;
import com.drabevex.bancapp.android.bat.transfers.BetweenAccounts;
import com.drabevex.bancapp.android.managers.BankAccount;
import com.drabevex.bancapp.android.managers.SharedprefsMgr;
import com.drabevex.bancapp.android.pojo.BalanceType;
import com.drabevex.bancapp.android.testing.ShadowAppAccountManager;
import com.drabevex.bancapp.android.ui.HomeActivity;
import com.drabevex.bancapp.android.ui.tiles.MobileBankingTile;
import com.drabevex.bancapp.android.ui.views.DollarTitleEditText;

import eu.janmuller.android.simplecropimage.CropImage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import bankserver.BankServer;

/**
 * The banking options menu's settings jobs, from a registered, logged-in customer of the bank
 * stand-in (accounts 10234567 Everyday, 10234575 Bonus Saver, 10234583 Holiday Fund, 20987654
 * Home Loan). The camera and the gallery are the OS's apps: the test hands back a made-up picture
 * as they would.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAppAccountManager.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsJobsTest {

    /**
     * Started before each test and stopped after it, so every test sees the bank's starting data.
     */
    private BankServer myServer;
    /**
     * A bare activity that serves as host for registering and, later, for the login a test opens
     * again.
     */
    private Activity myHost;
    private ActivityController<MainActivity> myBanking;

    @Before
    public void logIn() throws Exception {
        myServer = startBank();
        // A plain Activity is enough here because the host only needs a context that can start
        // screens.
        myHost = Robolectric.buildActivity(Activity.class).setup().get();
        register(myHost, "1234");
        // The storage permission is granted before banking starts, so picking a picture from the
        // gallery needs no permission prompt.
        shadowOf(AppHost.app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // The controller is kept rather than just the activity, because menu and back pause and
        // resume it around each screen.
        myBanking = Robolectric.buildActivity(MainActivity.class).setup();
        // The summary list is filled asynchronously, so the test waits for all four account rows
        // before any test relies on them.
        waitFor("the summary", () -> summaryLabels().size() == 4);
    }

    @After
    public void stopTheBank() throws Exception {
        // Runs after each test, even a failed one.
        stopBank(myServer);
    }

    @Test
    public void reorderedAccountsShowInTheNewOrder() throws Exception {
        // Opens Customise Accounts through the menu, and the list then loads its rows
        // asynchronously.
        CustomiseAccounts screen = (CustomiseAccounts) menu(R.id.menuitem_customise_accounts);
        ListView list = screen.findViewById(R.id.customiseAccts_lsvAccounts);
        waitFor("the accounts", () -> list.getChildCount() == 4);

        // Dragging the third row onto the first turns 10234567, 10234575, 10234583, 20987654 into
        // 10234583, 10234567, 10234575, 20987654, as the stored order below expects.
        drag(list, 2, 0);
        screen.findViewById(R.id.customiseAccts_btnSave).performClick();
        // Banking is resumed only after Save, so the summary it redraws reflects the saved order.
        back(screen);

        List<String> shown = summaryLabels();
        assertEquals(4, shown.size());
        assertEquals(Arrays.asList("Holiday Fund", "Everyday Account"), shown.subList(0, 2));
        // The order is stored under ACCOUNT_ORDER as the account numbers joined by commas, with no
        // spaces.
        assertEquals("10234583,10234567,10234575,20987654",
                UserAccountMgr.getInstance().getUserData(AppHost.app(), "ACCOUNT_ORDER"));
    }

    @Test
    public void renamedAccountShowsTheBanksLabel() throws Exception {
        // Bonus Saver starts with its bank label as the nickname, which the first assertion
        // confirms.
        CustomiseOneAccount one = openAccount("10234575");
        EditText name = one.findViewById(R.id.customiseAccount_txbNickname);
        assertEquals("Bonus Saver", name.getText().toString());

        name.setText("Rainy Day");
        one.findViewById(R.id.customiseAccount_btnSave).performClick();
        // Save finishes the screen once the bank has taken the new label, so finishing marks the
        // end of the rename.
        waitFor("the label", one::isFinishing);
        back(one);

        // The bank's own account summary must carry the new label, not just the app's screen.
        assertTrue(bank("GET", "/account-summary/").contains("\"accountLabel\":\"Rainy Day\""));
        assertTrue(summaryLabels().contains("Rainy Day"));
    }

    @Test
    public void accountPictureIsCroppedAndShown() throws Exception {
        CustomiseOneAccount one = openAccount("10234567");
        ImageView picture = one.findViewById(R.id.customiseAccount_imgImage);

        // Tapping the picture opens the add-photo dialog; option 0 leads to an ACTION_PICK start,
        // which the test treats as the gallery.
        picture.performClick();
        choose(0);
        Intent pick = shadowOf(one).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The test writes the 300 by 100 picture into the app's cache directory and returns its
        // file URI as the gallery would.
        File picked = new File(one.getCacheDir(), "gallery.png");
        try (OutputStream out = new FileOutputStream(picked)) {
            madeUpPicture().compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(one).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        crop(one);

        // Cropped to the shape of the screen's picture, which is less wide than the made-up one.
        int[] size = size(new File(one.getFilesDir(), "ACC_10234567"));
        // The crop keeps the picture's height of 100, and the width follows the ImageView's aspect
        // ratio within one pixel. For example, a 240 by 160 view gives 100 * 240 / 160 = 150.
        assertEquals(100, size[1]);
        assertEquals(100 * picture.getWidth() / picture.getHeight(), size[0], 1);
        // Being under 300 shows that the picture was cropped, not just copied.
        assertTrue(size[0] < 300);
        // Matching the drawable's width to the saved file shows that the screen displays the
        // cropped image. The clock runs because the image loads with a delay.
        untilShown(() -> picture.getDrawable() != null && picture.getDrawable().getIntrinsicWidth() == size[0]);
    }

    @Test
    public void switchedBalanceTypeIsKept() throws Exception {
        // The default balance type must be AVAILABLE before the change for the check to mean
        // anything.
        assertEquals(BalanceType.AVAILABLE, SharedprefsMgr.getDefaultBalanceType());
        SetBalance screen = (SetBalance) menu(R.id.menuitem_set_balance);
        assertTrue(((RadioButton) screen.findViewById(R.id.balType_rdoAvailable)).isChecked());

        screen.findViewById(R.id.balType_rdoCurrent).performClick();
        screen.findViewById(R.id.balType_btnSave).performClick();

        // Save stores the choice and finishes at once, with no bank call to wait for.
        assertTrue(screen.isFinishing());
        assertEquals(BalanceType.CURRENT, SharedprefsMgr.getDefaultBalanceType());
        back(screen);
        // A new SetBalance instance must read the stored value back to check the Current radio
        // button.
        SetBalance again = (SetBalance) menu(R.id.menuitem_set_balance);
        assertTrue(((RadioButton) again.findViewById(R.id.balType_rdoCurrent)).isChecked());
    }

    @Test
    public void quickBalanceShowsOnHomeWithoutASessionUntilRemoved() throws Exception {
        SetQuickBalance screen = (SetQuickBalance) menu(R.id.menuitem_set_quick_balance);
        RadioGroup options = screen.findViewById(R.id.quickBal_rdogOptions);
        waitFor("the accounts", () -> options.getChildCount() > 0);
        // The quick-balance radio buttons are tagged with their account numbers, so the Everyday
        // button is found by its number.
        options.findViewWithTag("10234567").performClick();
        screen.findViewById(R.id.quickBal_rdoSave).performClick();
        waitFor("the token", screen::isFinishing);
        // Saving stores a device token under QUICK_BALANCE_TOKEN, and the bank answers status 2000
        // for that token.
        String token = UserAccountMgr.getInstance().getUserData(AppHost.app(), "QUICK_BALANCE_TOKEN");
        assertTrue(bank("GET", "/account-quick-balance/" + token + "/").contains("\"status\":2000"));

        // No session: home's banking tile asks the bank with the device's token when it shows.
        UserAccountMgr.getInstance().setAuthToken(null);
        // HomeActivity is built without a session, so the tile can only get the balance through
        // the stored token.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        MobileBankingTile tile = (MobileBankingTile) home.getSupportFragmentManager().findFragmentById(R.id.tile_mobile_banking);
        TextView balance = tile.getView().findViewById(R.id.bankingTile_lblQuickBalance);
        // 2,435.67 is the Everyday balance, fetched through the token.
        waitFor("the quick balance", () -> balance.getText().toString().contains("2,435.67"));

        // A double tap shows it again, fresh from the bank.
        tile.performDoubleClick();
        // The double tap is followed by running the app for 600, so the tile's switch between
        // views has time to finish.
        AppHost.run(600);
        // Walks up from the balance label to its nearest ViewAnimator ancestor, which must now
        // show its second child.
        View animator = balance;
        while (!(animator instanceof ViewAnimator)) {
            animator = (View) animator.getParent();
        }
        assertEquals(1, ((ViewAnimator) animator).getDisplayedChild());
        waitFor("the balance view", () -> balance.getText().toString().contains("2,435.67"));

        // Removed after logging in again.
        List<String> tokens = new ArrayList<>();
        // Logging in again with the same PIN records a session token in tokens. The test waits for
        // it because removing the quick balance needs a session.
        press(openLogin(myHost, tokens), "1234");
        waitFor("the session", () -> !tokens.isEmpty());
        SetQuickBalance again = (SetQuickBalance) menu(R.id.menuitem_set_quick_balance);
        waitFor("the accounts", () -> ((RadioGroup) again.findViewById(R.id.quickBal_rdogOptions)).getChildCount() > 0);
        // Reset removes the token at the bank, which then answers "not set up" for it, and clears
        // the app's quick-balance flag.
        again.findViewById(R.id.quickBal_rdoReset).performClick();
        waitFor("the removal", again::isFinishing);
        assertTrue(bank("GET", "/account-quick-balance/" + token + "/").contains("not set up"));
        assertFalse(SharedprefsMgr.isQuickBalanceSet());
    }

    @Test
    public void savingsGoalIsSetFundedAndReset() throws Exception {
        SetSavingsGoal set = (SetSavingsGoal) menu(R.id.menuitem_set_savings_goal);
        Spinner accounts = set.findViewById(R.id.savingsGoal_cmbAccounts);
        waitFor("the accounts", () -> accounts.getCount() > 0);
        ((EditText) set.findViewById(R.id.savingsGoal_lblAmount)).setText("15000");
        ((EditText) set.findViewById(R.id.savingsGoal_lblsavingFor)).setText("A new car");
        // Selects the spinner item whose account is Bonus Saver, matched by number rather than by
        // position.
        for (int i = 0; i < accounts.getCount(); i++) {
            if (((BankAccount) accounts.getItemAtPosition(i)).getAccountNum().equals("10234575")) {
                accounts.setSelection(i);
            }
        }

        // The camera writes its photo where it is asked to.
        set.findViewById(R.id.savingsGoal_imgImage).performClick();
        // Option 1 of the add-photo dialog leads to an ACTION_IMAGE_CAPTURE start, which the test
        // treats as the camera.
        choose(1);
        Intent capture = shadowOf(set).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The JPEG goes to the EXTRA_OUTPUT URI through the content resolver, so the result intent
        // can stay empty.
        try (OutputStream out = set.getContentResolver().openOutputStream(output)) {
            madeUpPicture().compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(set).receiveResult(capture, Activity.RESULT_OK, new Intent());
        crop(set);
        // Save becomes enabled only after the screen has the cropped picture. The clock runs while
        // the test waits.
        untilShown(() -> set.findViewById(R.id.savingsGoal_btnSave).isEnabled());

        set.findViewById(R.id.savingsGoal_btnSave).performClick();
        // Save starts SavingsGoal after a bank call. The test then builds that screen itself from
        // the started intent.
        waitFor("the goal", () -> shadowOf(set).peekNextStartedActivity() != null);
        Intent goalIntent = shadowOf(set).getNextStartedActivity();
        ActivityController<SavingsGoal> goalScreen = Robolectric.buildActivity(SavingsGoal.class, goalIntent).setup();
        SavingsGoal goal = goalScreen.get();
        // A savings goal has its own token under SAVINGS_GOAL_TOKEN, and the bank answers it on
        // the same quick-balance endpoint.
        String token = UserAccountMgr.getInstance().getUserData(AppHost.app(), "SAVINGS_GOAL_TOKEN");
        assertTrue(bank("GET", "/account-quick-balance/" + token + "/").contains("\"status\":2000"));
        ProgressBar progress = goal.findViewById(R.id.goal_prgProgress);
        // The progress of 85 goes with the amount shown after the transfer less the 100 moved in:
        // 12,875.50 of 15,000 is a little under 86 percent.
        waitFor("the progress", () -> progress.getProgress() == 85);
        GridView grid = goal.findViewById(R.id.goal_gridImage);
        // The grid is complete only when it has one child for every row and column cell of the
        // picture.
        waitFor("the whole picture", () -> grid.getChildCount() == SavingsGoal.IMAGE_GRID_ROW_COUNT * SavingsGoal.IMAGE_GRID_COL_COUNT);
        assertEquals("A new car", ((TextView) goal.findViewById(R.id.goal_lblSavingFor)).getText().toString());

        // Add funds: a transfer to the goal's account, which is fixed.
        goal.findViewById(R.id.goal_btnAddFunds).performClick();
        Intent fundsIntent = shadowOf(goal).getNextStartedActivity();
        // Add funds opens the between-accounts transfer with Bonus Saver fixed as the destination.
        assertEquals(BetweenAccounts.class.getName(), fundsIntent.getComponent().getClassName());
        assertEquals("10234575", fundsIntent.getStringExtra("TO_ACCOUNT"));
        assertTrue(fundsIntent.getBooleanExtra("TO_ACCOUNT_LOCKED", false));
        // The goal screen is paused while the transfer runs and resumed afterwards, so its resume
        // refreshes the saved amount.
        goalScreen.pause();
        BetweenAccounts funds = (BetweenAccounts) AppHost.start(fundsIntent);
        waitFor("the transfer form", () -> funds.findViewById(R.id.betweenAccounts_dtetAmount) != null);
        settle();
        ((DollarTitleEditText) funds.findViewById(R.id.betweenAccounts_dtetAmount)).getText().append("100");
        // OK is pressed three times: the form leads to the confirmation, the confirmation to the
        // receipt, and the receipt closes the transfer.
        funds.findViewById(R.id.btmBtns_btnOk).performClick();
        waitFor("the confirmation", () -> shown(funds, "CONFIRM_FRAGMENT"));
        funds.findViewById(R.id.btmBtns_btnOk).performClick();
        waitFor("the receipt", () -> shown(funds, "RECEIPT_FRAGMENT"));
        funds.findViewById(R.id.btmBtns_btnOk).performClick();
        // The transfer's result code is passed to the goal screen as if the transfer had returned.
        shadowOf(goal).receiveResult(fundsIntent, shadowOf(funds).getResultCode(), null);
        goalScreen.resume();
        TextView saved = goal.findViewById(R.id.goal_prgAmount);
        // 12,975.50 is the goal account's balance after the 100 transfer.
        waitFor("the new balance", () -> saved.getText().toString().contains("12,975.50"));

        // Reset clears it at the bank and sends the form back empty.
        settle();
        goal.findViewById(R.id.goal_btnReset).performClick();
        // Reset asks for confirmation in an AlertDialog, and its positive button carries out the
        // reset.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor("the reset", goal::isFinishing);
        assertTrue(bank("GET", "/account-quick-balance/" + token + "/").contains("not set up"));
        assertFalse(SharedprefsMgr.isSavingsGoalSet());
        // Passing the goal's result back to the set screen makes it clear the form, so the
        // saving-for text is empty.
        shadowOf(set).receiveResult(goalIntent, shadowOf(goal).getResultCode(), null);
        assertEquals("", ((EditText) set.findViewById(R.id.savingsGoal_lblsavingFor)).getText().toString());
    }

    // --- the screens the user goes through

    /** Picks the banking options menu item and opens the screen it starts. */
    private Activity menu(int item) throws Exception {
        // The toolbar menu is filled asynchronously, so the helper waits until the item exists and
        // is visible.
        Toolbar toolbar = myBanking.get().findViewById(R.id.bancapp_toolbar);
        waitFor("the menu", () -> toolbar.getMenu().findItem(item) != null && toolbar.getMenu().findItem(item).isVisible());
        // Earlier starts are cleared, so the next started activity is the one this menu item
        // starts.
        shadowOf(myBanking.get()).clearNextStartedActivities();
        toolbar.getMenu().performIdentifierAction(item, 0);
        // Banking is paused before the new screen starts, matching the lifecycle of going to
        // another screen.
        myBanking.pause();
        Activity screen = AppHost.start(shadowOf(myBanking.get()).getNextStartedActivity());
        settle();
        return screen;
    }

    /** Closes the screen and goes back to banking, which shows the summary again. */
    private void back(Activity screen) throws Exception {
        // Banking is resumed only after the screen finishes, and resuming makes it reload the
        // summary.
        screen.finish();
        myBanking.resume();
        settle();
    }

    /**
     * Opens Customise Accounts and taps the row whose number label matches, then returns that
     * account's edit screen once its nickname field exists.
     */
    private CustomiseOneAccount openAccount(String number) throws Exception {
        CustomiseAccounts screen = (CustomiseAccounts) menu(R.id.menuitem_customise_accounts);
        ListView list = screen.findViewById(R.id.customiseAccts_lsvAccounts);
        waitFor("the accounts", () -> list.getChildCount() == 4);
        int row = 0;
        while (!number.equals(((TextView) list.getChildAt(row).findViewById(R.id.customiseAccountItem_lblNumber)).getText().toString())) {
            row++;
        }
        // The row index is passed as both the position and the id of the tapped row.
        list.performItemClick(list.getChildAt(row), row, row);
        CustomiseOneAccount one = (CustomiseOneAccount) AppHost.start(shadowOf(screen).getNextStartedActivity());
        waitFor("the account", () -> one.findViewById(R.id.customiseAccount_txbNickname) != null);
        settle();
        return one;
    }

    /**
     * Reads the account labels from the summary rows laid out at the moment of the call.
     */
    private List<String> summaryLabels() {
        List<String> labels = new ArrayList<>();
        // The list is empty when the banking controller is not yet built or the summary list is
        // not found.
        ListView list = myBanking == null ? null : myBanking.get().findViewById(R.id.summaryListView);
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            labels.add(((TextView) list.getChildAt(i).findViewById(R.id.accSummaryLabel)).getText().toString());
        }
        return labels;
    }

    /** What the bank answers the app's session (or its API key alone). */
    static String bank(String method, String path) throws Exception {
        // The URL is the app's base_url resource followed by the path, so the test reaches the
        // same bank as the app does.
        HttpURLConnection connection = (HttpURLConnection) new URL(AppHost.app().getString(R.string.base_url) + path).openConnection();
        connection.setRequestMethod(method);
        connection.setRequestProperty("X-API-Version", "1");
        connection.setRequestProperty("X-API-key", AppHost.app().getString(R.string.X_API_key));
        // The session header is sent only while the app holds a token; without it the bank sees
        // only the API key.
        if (UserAccountMgr.getInstance().getAuthToken() != null) {
            connection.setRequestProperty("X-API-SessionToken", UserAccountMgr.getInstance().getAuthToken());
        }
        // For status 400 and above the error stream is read instead of the input stream, so error
        // bodies come back as text.
        try (InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream()) {
            return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Tells whether the transfer screen's fragment with this tag is attached and visible.
     */
    private static boolean shown(BetweenAccounts screen, String tag) {
        androidx.fragment.app.Fragment fragment = screen.getSupportFragmentManager().findFragmentByTag(tag);
        return fragment != null && fragment.isVisible();
    }

    /** Runs the app's clock too: Picasso hands its pictures over with a delay. */
    private static void untilShown(java.util.function.BooleanSupplier shown) throws Exception {
        // Checks the condition up to 200 times, running the app for 50 between checks, then
        // asserts once more so a timeout fails with a message.
        for (int i = 0; i < 200 && !shown.getAsBoolean(); i++) {
            AppHost.run(50);
        }
        assertTrue("the picture is not shown", shown.getAsBoolean());
    }

    /** Picks an option in the add-photo dialog. */
    private static void choose(int option) {
        // Clicks the item at this index in the latest dialog.
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(option);
    }

    /** The crop screen the app starts, saved as it opens. */
    private static void crop(Activity from) throws Exception {
        // Asserts that the screen started CropImage, runs it, presses its Save button, and passes
        // the crop's result code and intent back to the screen that asked for it.
        Intent request = shadowOf(from).getNextStartedActivity();
        assertEquals(CropImage.class.getName(), request.getComponent().getClassName());
        ActivityController<CropImage> crop = Robolectric.buildActivity(CropImage.class, request).setup();
        // The Save button is found by its text in the crop screen's view tree, because no id is
        // used for it.
        findButton(crop.get().getWindow().getDecorView(), "Save").performClick();
        shadowOf(from).receiveResult(request, shadowOf(crop.get()).getResultCode(), shadowOf(crop.get()).getResultIntent());
        settle();
    }

    private static Bitmap madeUpPicture() {
        // A 300 by 100 solid blue bitmap, three times wider than tall, so a crop to a narrower
        // shape shows in the saved width.
        Bitmap wide = Bitmap.createBitmap(300, 100, Bitmap.Config.ARGB_8888);
        wide.eraseColor(Color.BLUE);
        return wide;
    }

    private static int[] size(File file) throws Exception {
        BitmapFactory.Options size = new BitmapFactory.Options();
        // With inJustDecodeBounds set, BitmapFactory reads only the image's dimensions and builds
        // no bitmap.
        size.inJustDecodeBounds = true;
        try (InputStream in = new FileInputStream(file)) {
            BitmapFactory.decodeStream(in, null, size);
        }
        return new int[] {size.outWidth, size.outHeight};
    }

    private static Button findButton(View view, String text) {
        // Searches the view tree depth first and returns the first Button whose text equals the
        // given text, or null if there is none.
        if (view instanceof Button && text.contentEquals(((Button) view).getText())) {
            return (Button) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            Button found = findButton(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Drags a row by its grabber onto another row. */
    private static void drag(ListView list, int from, int to) {
        View row = list.getChildAt(from);
        View grabber = row.findViewById(R.id.customiseAccountItem_imgGrabber);
        // The grabber's centre in list coordinates is the row's offset plus the grabber's offset
        // within the row plus half its size.
        float x = row.getLeft() + grabber.getLeft() + grabber.getWidth() / 2f;
        float y = row.getTop() + grabber.getTop() + grabber.getHeight() / 2f;
        float toY = list.getChildAt(to).getTop() + list.getChildAt(to).getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        touch(list, down, MotionEvent.ACTION_DOWN, x, y);
        // Four moves split the way into even steps. For example, from y 250 to 50 they fall at
        // 200, 150, 100 and 50, and the up event is sent at the target.
        for (int i = 1; i <= 4; i++) {
            touch(list, down, MotionEvent.ACTION_MOVE, x, y + (toY - y) * i / 4);
        }
        touch(list, down, MotionEvent.ACTION_UP, x, toY);
    }

    private static void touch(ListView list, long down, int action, float x, float y) {
        // Every event in one gesture shares the down time, and each event is recycled after it is
        // dispatched.
        MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        list.dispatchTouchEvent(event);
        event.recycle();
    }
}
