/*
 * Drives a home-screen banking tile that opens banking on a single click and, on a double click,
 * can flip to a quick balance view for a short time. onInflate reads the banking type from xml,
 * and onCreateView binds the views and, when the tile view is a ViewAnimator, sets up the balance
 * label. The click handlers then branch on that banking type and on the demo flag from ConfigMgr.
 * When no token is stored, setupQuickBalance first fetches one, saves it and calls itself again to
 * get the balance, which setQuickBalanceValue formats. A delayed runnable and the double-click
 * handler share the animator to switch between its child views.
 */
package com.drabevex.bancapp.android.ui.tiles;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewAnimator;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.drabevex.bancapp.android.R;
import com.drabevex.bancapp.android.accounts.UserAccountMgr;
import com.drabevex.bancapp.android.bat.main.BankingWebViewActivity;
import com.drabevex.bancapp.android.bat.main.MainActivity;
import com.drabevex.bancapp.android.core.util.BancappApplication;
import com.drabevex.bancapp.android.managers.APIMgr;
import com.drabevex.bancapp.android.managers.BankAccountsMgr;
import com.drabevex.bancapp.android.managers.ConfigMgr;
import com.drabevex.bancapp.android.managers.SharedprefsMgr;
import com.drabevex.bancapp.android.mappings.QuickBalance;
import com.drabevex.bancapp.android.pojo.BalanceType;
import com.drabevex.bancapp.android.utils.SilentErrorHandler;

import java.text.DecimalFormat;

/**
 * A {@link Fragment} that displays information on the Mobile Banking tile. It is a subclass of
 * {@link FeatureBaseTile} that displays the Mobile Banking tile on the home screen.
 */
public class MobileBankingTile extends FeatureBaseTile {

    /**
     * onInflate falls back to this value when the xml gives no banking type, and onTileClick then
     * throws as it does for any unknown type.
     */
    private static final int NO_BANKING_TYPE_SELECTED = -1;
    /**
     * These are child indexes in the ViewAnimator, so the layout must order its children as main
     * view, quick balance view, then the "not set" view.
     */
    private static final int TILE_VIEW_MAIN = 0;
    private static final int TILE_VIEW_QUICK_BALANCE = 1;
    private static final int TILE_VIEW_QUICK_BALANCE_NOT_SET = 2;
    /**
     * This is the delay in milliseconds before myAnimatorRunnable returns the tile to its main
     * view.
     */
    private static final int QUICK_BALANCE_DISPLAY_TIME = 8000; // 8 seconds

    /**
     * Type 0 opens web banking in BankingWebViewActivity and type 1 opens the accounts screen in
     * MainActivity; onInflate overwrites this value from xml.
     */
    private int myBankingType = 0;

    /**
     * It is set in onCreateView and released in onDestroyView.
     */
    private Unbinder unbinder;
    /**
     * It stays null when the tile view is not a ViewAnimator, and each quick balance display step
     * that checks it then does nothing.
     */
    private ViewAnimator myTileAnimator;
    /**
     * Both views are optional bindings, so they may be null when the layout lacks them, and unbind
     * sets them to null again; late network callbacks check them before use.
     */
    @BindView(R.id.bankingTile_lblQuickBalance) TextView myLblQuickBalance;
    @BindView(R.id.bankingTile_pbrProgress) ProgressBar myProgressBar;

    // Handling switching back to either icon/text view
    private Runnable myAnimatorRunnable = new Runnable() {
        @Override
        public void run() {
            // onDoubleClick posts this with QUICK_BALANCE_DISPLAY_TIME after showing the balance
            // or "not set" view, and removes it when the user toggles back by hand.
            myTileAnimator.setDisplayedChild(TILE_VIEW_MAIN);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // In demo mode the tile is marked inactive and skips its single-click animation, and
        // onTileClick shows a dialog instead of opening banking.
        boolean isDemo = ConfigMgr.getBooleanProperty("app.isDemo", false);
        setActive(!isDemo);
        setHasSingleClickAnimation(!isDemo);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // --- Use Butterknife to inject subviews for easy references
        unbinder = ButterKnife.bind(this, view);

        // The integer resource is an alpha from 0 to 255, so for example 128 gives 128 / 255f,
        // about 0.50.
        if (getResources().getBoolean(R.bool.apply_alpha_to_mobile_banking_tile)) {

            view.setAlpha(getResources().getInteger(R.integer.banking_tile_transparency) / 255f);
        }

        // Some xml layout may not require toggle between "icon" and "quick balance" views
        View contentView = getTileView();
        // Only layouts whose tile view is a ViewAnimator get the slide-in and fade-out animations
        // and a balance label set up here.
        if (contentView instanceof ViewAnimator) {
            myTileAnimator = (ViewAnimator)contentView;
            myTileAnimator.setInAnimation(AnimationUtils.loadAnimation(inflater.getContext(), R.anim.anim_slide_in_from_top));
            myTileAnimator.setOutAnimation(AnimationUtils.loadAnimation(inflater.getContext(), android.R.anim.fade_out));

            // With a registered account and a chosen quick balance account the balance is fetched
            // right away; in every other case the label is set back to its placeholder text.
            if (UserAccountMgr.getInstance().hasRegisteredAccount(inflater.getContext())) {
                if (SharedprefsMgr.isQuickBalanceSet()) {
                    setupQuickBalance();
                } else {
                    resetQuickBalanceValue();
                }
            } else {
                resetQuickBalanceValue();
            }

        }

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The generated binding sets the label and progress bar to null here, which is why later
        // network responses check them before use.
        unbinder.unbind();
    }

    @Override
    protected CharSequence getContentDescription() {
        return getString(R.string.accessibility_tile_mobile_banking);
    }

    @Override
    public void onInflate(Context context, AttributeSet attrs, Bundle savedInstanceState) {
        super.onInflate(context, attrs, savedInstanceState);
        // --- Retrieve the values from the "bankingType" that came from xml
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BankingTileFragmentArguments);
        // This reads the first attribute of the BankingTileFragmentArguments styleable, and after
        // recycle the TypedArray must not be read again.
        myBankingType = a.getInt(0, NO_BANKING_TYPE_SELECTED);
        a.recycle();
    }

    @Override
    public void onTileClick() {
        // The demo flag is read again at click time rather than kept from onCreate.
        boolean isDemo = ConfigMgr.getBooleanProperty("app.isDemo", false);
        if (isDemo) {
            AlertDialog.Builder builder;
            // The dialog theme is picked by platform level, Lollipop and later versus earlier.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                 builder = new AlertDialog.Builder(getActivity(), R.style.MyDialogThemePostLollipop);
            } else {
                 builder = new AlertDialog.Builder(getActivity(), R.style.MyDialogThemePreLollipop);
            }
            builder.setCancelable(false);
            builder.setMessage("You need to register for banking. ");
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            // show() must run before findViewById so that the dialog's message view exists, and
            // that message is then centered.
            TextView message = (TextView)builder.show().findViewById(android.R.id.message);
            message.setGravity(Gravity.CENTER);

        } else {
            Intent intentMobileBanking = null;

            // The target screen comes from the xml banking type, and the web case also passes the
            // banking url and a back-override url from ConfigMgr.
            switch (myBankingType) {
                case 0:
                    BancappApplication.getInstance().logFirebaseScreen(getActivity(), "ExternalMobileBanking");
                    intentMobileBanking = new Intent(getActivity(), BankingWebViewActivity.class);
                    intentMobileBanking.putExtra("title", getString(R.string.mobile_banking_title));
                    intentMobileBanking.putExtra("url", ConfigMgr.getStringProperty("web.banking.url"));
                    intentMobileBanking.putExtra("back_override_url", ConfigMgr.getStringProperty("web.banking.backOverride.url"));
                    break;
                case 1:
                    intentMobileBanking = new Intent(getActivity(), MainActivity.class);
                    intentMobileBanking.putExtra("activity", "accounts");
                    break;
                default:
                    // Any value other than 0 or 1 ends here, including the -1 default from
                    // onInflate.
                    throw new IllegalArgumentException("The banking type for the MobileBankingTile  specified in xml "
                            + "is not known. Please confirm it is either bat or web");
            }

            startActivity(intentMobileBanking);
        }
    }

    @Override
    public void onDoubleClick() {
        // Double clicks do nothing for the web banking type 0.
        if (myBankingType != 0) {
            // Display quick balance (if available)
            if (SharedprefsMgr.isQuickBalanceSet()) {
                if (myTileAnimator != null) {
                    // From the main view this shows the balance and schedules the revert; from
                    // either other view it returns to main at once.
                    if (myTileAnimator.getDisplayedChild() == TILE_VIEW_MAIN) {
                        myTileAnimator.setDisplayedChild(TILE_VIEW_QUICK_BALANCE);

                        // --- "start" the runnable to go back to Main display after some time
                        myTileAnimator.postDelayed(myAnimatorRunnable, QUICK_BALANCE_DISPLAY_TIME);

                        // The balance is fetched again on each display when the user has a
                        // registered account.
                        if (UserAccountMgr.getInstance().hasRegisteredAccount(getActivity())) {
                            if (SharedprefsMgr.isQuickBalanceSet()) {
                                setupQuickBalance();
                            } else {
                                myLblQuickBalance.setText(getString(R.string.tile_name_balance));
                            }
                        }
                    } else {
                        myTileAnimator.setDisplayedChild(TILE_VIEW_MAIN);
                        // Removing the pending revert stops it firing after the user has already
                        // left the view, and the label and spinner are reset for the next display.
                        myTileAnimator.removeCallbacks(myAnimatorRunnable);
                        myLblQuickBalance.setText(getString(R.string.tile_name_balance));
                        myProgressBar.setVisibility(View.GONE);
                    }
                }

            } else {
                if (myTileAnimator != null) {
                    // Without a chosen quick balance account the "not set" view is shown for the
                    // same 8 seconds.
                    myTileAnimator.setDisplayedChild(TILE_VIEW_QUICK_BALANCE_NOT_SET);
                    myTileAnimator.postDelayed(myAnimatorRunnable, QUICK_BALANCE_DISPLAY_TIME);
                }
            }
        }
    }

    /**
     * Fetches the Quick Balance and displays it on the tile
     */
    private void setupQuickBalance() {
        // getString below needs an attached fragment, so the method returns early when the
        // fragment is not added.
        if (!this.isAdded()) {// Fragment code..
            return;
        }

        // The spinner and a waiting message stay until a response or error arrives.
        myProgressBar.setVisibility(View.VISIBLE);
        myLblQuickBalance.setText(getString(R.string.waiting_for_Answer));

        // Both requests below share this handler: on any error it hides the spinner and shows the
        // network error text, skipping views that unbind has cleared, then defers to
        // SilentErrorHandler.
        SilentErrorHandler responseError = new SilentErrorHandler(getActivity()) {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (myProgressBar != null) {
                    myProgressBar.setVisibility(View.GONE);
                }
                if (myLblQuickBalance != null) {
                    myLblQuickBalance.setText(getString(R.string.network_error));
                }
                super.onErrorResponse(error);
            }

            @Override
            public String convertErrorCode(String errorCode) {
                // Marks error 4427 as coming from Quick Balance
                if (errorCode.equals("4427")) {
                    // Only this exact code gets the "_qb" suffix, and every other code is returned
                    // unchanged.
                    errorCode = errorCode + "_qb";
                }
                return errorCode;
            }
        };

        // A missing token means two steps: register the saved account to get a token, then call
        // this method again, which now takes the else branch.
        if (UserAccountMgr.getInstance().getUserData(getActivity(), "QUICK_BALANCE_TOKEN") == null) {
            // Get a new token for Quick Balance for just the configured account
            final String targetAccount = SharedprefsMgr.recoverQuickBalanceSet();
            BankAccountsMgr accountMgr = BankAccountsMgr.getInstance();

            // Edge case where account no longer exists (was closed, etc)
            if ((accountMgr.getAccounts() == null) || (accountMgr.getAccount(targetAccount) == null)) {
                // When the account list is missing or no longer holds the saved account, the quick
                // balance setting is cleared so later double clicks show the "not set" view.
                SharedprefsMgr.setQuickBalanceSet(false);
                resetQuickBalanceValue();
                return;
            }

            // This is just a hint for Google Analytics
            responseError.setGoogleAnalyticsEventLabel("updateAccountQuickBalance");

            // This requests a token for targetAccount; an empty response string leaves the spinner
            // and waiting text showing, because nothing else handles that case.
            APIMgr.updateQuickBalanceAcct(
                    targetAccount,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            // response string should be a token
                            if (!TextUtils.isEmpty(response)) {
                                // save token & retry
                                UserAccountMgr userAccountMgr = UserAccountMgr.getInstance();
                                // The token and its account are stored before the retry, so the
                                // recursive call finds a non-null token and goes on to fetch the
                                // balance.
                                userAccountMgr.setUserData(
                                        MobileBankingTile.this.getActivity(),
                                        "QUICK_BALANCE_TOKEN",
                                        response
                                );
                                userAccountMgr.setUserData(
                                        MobileBankingTile.this.getActivity(),
                                        "QUICK_BALANCE_ACCOUNT",
                                        targetAccount
                                );
                                MobileBankingTile.this.setupQuickBalance();
                            }
                        }
                    },
                    responseError
            );

        } else {
            // This is just a hint for Google Analytics
            responseError.setGoogleAnalyticsEventLabel("getAccountQuickBalance");

            // Get the Quick Balance data (using a pre-fetched token)
            APIMgr.getQuickBalance(
                    getActivity(),
                    UserAccountMgr.getInstance().getUserData(getActivity(), "QUICK_BALANCE_TOKEN"),
                    new Response.Listener<QuickBalance>() {
                        @Override
                        public void onResponse(QuickBalance response) {

                            if (MobileBankingTile.this.myProgressBar != null) {
                                MobileBankingTile.this.myProgressBar.setVisibility(View.GONE);
                            }

                            // A null body is shown as a network error, the same as a failed
                            // request.
                            if (response == null) {
                                if (MobileBankingTile.this.myLblQuickBalance != null) {
                                    MobileBankingTile.this.myLblQuickBalance.setText(getString(R.string.network_error));
                                }
                            } else {
                                // Pull the balance out and update the XML element
                                double balanceToDisplay = BalanceType.AVAILABLE == SharedprefsMgr.getDefaultBalanceType() ?
                                        response.getAvailableBalance() :
                                        response.getCurrentBalance();
                                // The chosen balance is divided by 100 before formatting, so for
                                // example 123456 becomes 1234.56 and shows as "$1,234.56".
                                MobileBankingTile.this.setQuickBalanceValue(balanceToDisplay / 100.0);

                            }
                        }
                    },
                    responseError
            );
        }
    }

    private void setQuickBalanceValue(double balance) {
        // This returns when the layout has no ViewAnimator or the fragment detached while the
        // request was running.
        if (myTileAnimator == null || !isAdded()) { // Fragment code...
            return;
        }

        // The pattern groups thousands with commas and always shows two decimals, so 0.5 formats
        // as "$0.50" and 1234567.891 as "$1,234,567.89".
        String formattedValue = new DecimalFormat("$###,###,##0.00").format(balance);
        String labelAtEnd;
        // The label tells the user if it is showing the "current" or "available" balance
        if (BalanceType.AVAILABLE == SharedprefsMgr.getDefaultBalanceType()) {
            labelAtEnd = "<br /><small>Available</small>";
        } else {
            labelAtEnd = "<br /><small>Current</small>";
        }

        SpannableString spannableString = new SpannableString(
                "" + Html.fromHtml(formattedValue) +
                Html.fromHtml(labelAtEnd)
        );

        // Bold the formatted value
        spannableString.setSpan(
                new StyleSpan(Typeface.BOLD), 0, formattedValue.length(),
                0
        );

        // Change the color of formatted value
        int color = getResources().getColor(R.color.white);
        spannableString.setSpan(
                new ForegroundColorSpan(color), 0, formattedValue.length(),
                0
        );

        // The value and the small "Available" or "Current" word are set as HTML, and the br tag
        // puts the word on a second line.
        myLblQuickBalance.setText(
                Html.fromHtml(formattedValue + labelAtEnd)
        );

        // A Firebase screen view is logged each time a balance is shown.
        BancappApplication.getInstance().logFirebaseScreen(getActivity(), "QuickBalance");

    }

    /**
     * Resets the Quick Balance XML value to an "empty" value and removes
     * any "progress bar" animation being displayed.
     */
    private void resetQuickBalanceValue() {
        // This does nothing when the layout has no ViewAnimator, so those tiles keep the label
        // text they were inflated with.
        if (myTileAnimator != null) {
            if (myLblQuickBalance != null) {
                myLblQuickBalance.setText(getString(R.string.tile_name_balance));
            }

            if (myProgressBar != null) {
                myProgressBar.setVisibility(View.GONE);
            }
        }
    }

}
