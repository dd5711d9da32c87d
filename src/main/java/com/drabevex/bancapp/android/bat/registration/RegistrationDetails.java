/*
 * Runs a multi-step account registration inside one content frame, swapping step fragments kept in
 * a SparseArray keyed by the STEP_* constants. When no account exists yet, it fetches the
 * requirements text and the Terms and Conditions together, and shows the first screen only after
 * both have arrived. It then sends registerUser requests, and each response's status codes choose
 * the next action: more challenges, PIN or pattern setup, reloading the terms, deleting a device
 * or creating the account. One AccountBuilder gathers the device, session, username and auth-type
 * data across all steps and is handed to the PIN and pattern activities, whose result is checked
 * again in onPostResume. Most exits and failures bring HomeActivity to the top with
 * FLAG_ACTIVITY_CLEAR_TOP.
 */
package com.drabevex.bancapp.android.bat.registration;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.appcompat.app.ActionBar;
import androidx.core.app.NavUtils;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.drabevex.bancapp.android.R;
import com.drabevex.bancapp.android.accounts.UserAccountMgr;
import com.drabevex.bancapp.android.core.util.BancappApplication;
import com.drabevex.bancapp.android.core.util.StringUtils;
import com.drabevex.bancapp.android.managers.APIMgr;
import com.drabevex.bancapp.android.managers.BankAccountsMgr;
import com.drabevex.bancapp.android.managers.DataCacheMgr;
import com.drabevex.bancapp.android.mappings.Challenge;
import com.drabevex.bancapp.android.mappings.RegRequirements;
import com.drabevex.bancapp.android.mappings.TermsAndConditions;
import com.drabevex.bancapp.android.pojo.AuthType;
import com.drabevex.bancapp.android.ui.BancAppAuthenticatorActivity;
import com.drabevex.bancapp.android.ui.ChoosePinPatternFragment;
import com.drabevex.bancapp.android.ui.HomeActivity;
import com.drabevex.bancapp.android.ui.InputChallengesFragment;
import com.drabevex.bancapp.android.ui.RegistrationDetailsFragment;
import com.drabevex.bancapp.android.ui.SetPatternActivity;
import com.drabevex.bancapp.android.ui.SetPinActivity;
import com.drabevex.bancapp.android.ui.dialogs.DialogFactory;
import com.drabevex.bancapp.android.ui.interfaces.ChallengesComplete;
import com.drabevex.bancapp.android.ui.interfaces.RegistrationPageLoadListener;
import com.drabevex.bancapp.android.utils.AccountBuilder;
import com.drabevex.bancapp.android.utils.ErrorHandler;
import com.drabevex.bancapp.android.utils.RegistrationErrorHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Drives the registration flow started from {@link #onCreate}. It loads the
 * requirements and the Terms and Conditions content into
 * {@link RegistrationDetailsFragment}s. <br><br>
 *
 * Then, it pushes the {@link InputChallengesFragment} to solicit input from the user,
 * and finally lets the user choose a PIN or pattern login method.
 */
public class RegistrationDetails extends BancAppAuthenticatorActivity implements InputChallengesFragment.TextChanged,
        ChallengesComplete, ChoosePinPatternFragment.AuthTypeSelector, RegistrationPageLoadListener {

    /**
     * Request code that onRequestPermissionsResult matches before it handles the phone-state
     * permission result.
     */
    private static final int PERMISSION_REQUEST_CODE = 2;
    private static final String SCREEN_TITLE_REQUIREMENTS = "Requirements";
    private static final String SCREEN_TITLE_REGISTRATION = "Registration";
    private static final String SCREEN_TITLE_PIN_CREATION = "Login Method";

    private static final String SCREEN_TITLE_TNC = "Terms and Conditions";

    /**
     * Keys into myFragmentSteps and values passed to setButtonAndTitleText; they are numbered in
     * the order the screens appear in the flow.
     */
    private static final int STEP_REQUIREMENTS = 0;
    private static final int STEP_TERMS_AND_CONDITIONS = 1;
    private static final int STEP_CHALLENGES = 2;
    private static final int STEP_PIN_CREATION = 3;
    @BindView(R.id.regDetails_llBtnGroup)
    ViewGroup myBtnGroup;
    @BindView(R.id.regDetails_btnNext)
    Button myNextButton;
    @BindView(R.id.regDetails_btnCancel)
    Button myBackButton;
    @BindView(R.id.progressBarRgistration)
    ProgressBar myProgressBar;
    /**
     * One fragment per STEP_* key. resetRegProcess fills the first three keys, and
     * setupChallengeResponse adds STEP_PIN_CREATION, so that entry is null until a pinSetup
     * challenge arrives.
     */
    private SparseArray<Fragment> myFragmentSteps;
    /**
     * Null until getTermsAndConditions succeeds. Its content id decides whether the terms screen
     * is shown, and the same id is sent with the first registerUser call and with the acceptance
     * call.
     */
    private TermsAndConditions myTNCs;
    /**
     * Raw requirements response; a non-empty value makes startRegistrationSteps open on the
     * requirements screen.
     */
    private String myRequirementData;
    /**
     * Latest registerUser response, or the one returned by the PIN or pattern activity. The retry
     * and timeout handlers reuse it to rebuild the challenge fields without a new request.
     */
    private RegRequirements myRequirements;
    /**
     * Request codes that tell onActivityResult which setup activity returned: 0 for PIN, 1 for
     * pattern.
     */
    private static final int REQUEST_CODE_SET_PIN = 0;
    private static final int REQUEST_CODE_SET_PATTERN = 1;
    /**
     * Each flag is true while its request is in flight. Each response callback reads the other
     * flag, so the first screen is chosen only by whichever of the two requests finishes second,
     * and Next stays disabled on the content screens while either flag is set.
     */
    private boolean myRequirementsLoading;
    private boolean myTncLoading;
    /**
     * Recomputed from each registerUser response. When true, Next on the terms screen accepts the
     * terms instead of moving on to the challenges, and a terms reload does not send a new initial
     * challenge.
     */
    private boolean myIsAuthenticated;
    /**
     * Set in onActivityResult and consumed in onPostResume, so the returned response is validated
     * only once this activity is resumed again.
     */
    private boolean myIsReturningResult;

    /**
     * Replaced with a new instance on each resetRegProcess; it collects the device label, hardware
     * id, device id, session token, username, auth type and PIN data for createAccount.
     */
    private AccountBuilder myAccountBuilder;

    /**
     * Branches on which step fragment is visible, checking challenges first, then terms, then
     * requirements. Challenges submit the form, the terms screen accepts or advances, and the
     * requirements screen advances to the terms or the challenges.
     */
    @OnClick(R.id.regDetails_btnNext)
    public void onNextClick(View v) {
        // The challenges entry is null-checked before isVisible. When the form is showing, its
        // answers go out via the no-argument sendChallenge.
        if (myFragmentSteps.get(STEP_CHALLENGES) != null && myFragmentSteps.get(STEP_CHALLENGES).isVisible()) {
            sendChallenge();
        } else if (myFragmentSteps.get(STEP_TERMS_AND_CONDITIONS).isVisible()) {
            if (myIsAuthenticated) {
                // the user has authenticated already, so the terms can be accepted now
                acceptTermsAndConditions();
            } else {
                // otherwise continue to the challenges
                getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(R.anim.anim_slide_in_from_right, R.anim.anim_slide_out_to_left)
                        .replace(R.id.regDetails_flContent, myFragmentSteps.get(STEP_CHALLENGES)).commitAllowingStateLoss();
                setButtonAndTitleText(STEP_CHALLENGES);
            }
        } else if (myFragmentSteps.get(STEP_REQUIREMENTS).isVisible()) {
            // now we figure out whether we show the ToCs or display challenges

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.setCustomAnimations(R.anim.anim_slide_in_from_right, R.anim.anim_slide_out_to_left);

            // A null myTNCs also leads to the terms screen; only a loaded content id equal to "0"
            // skips straight to the challenges.
            if (myTNCs == null || !"0".equals(myTNCs.getContentId())) {
                transaction.replace(R.id.regDetails_flContent, myFragmentSteps.get(STEP_TERMS_AND_CONDITIONS));
                setButtonAndTitleText(STEP_TERMS_AND_CONDITIONS);
            } else {
                // a content id of "0" means there are no ToCs to show
                transaction.replace(R.id.regDetails_flContent, myFragmentSteps.get(STEP_CHALLENGES));
                setButtonAndTitleText(STEP_CHALLENGES);
            }
            transaction.commitAllowingStateLoss();
        }
    }

    /**
     * Leaves the flow by bringing HomeActivity forward. CLEAR_TOP removes activities stacked above
     * an existing HomeActivity instance in the task.
     */
    @OnClick(R.id.regDetails_btnCancel)
    public void onCancelClick(View v) {
        Intent startMain = new Intent(this, HomeActivity.class);
        startMain.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(startMain);
    }

    /**
     * The registered-account check runs before any layout is set. The buttons start invisible and
     * are shown by onPageLoadingFinished.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        checkIfAlreadyRegistered();

        // Must exist before resetRegProcess, which both reads and fills it.
        myFragmentSteps = new SparseArray<>();

        setContentView(R.layout.registration_details);
        // Binds the @BindView fields; the button, group and progress bar fields are null before
        // this call.
        ButterKnife.bind(this);

        // Keep the registration screen out of screenshots and the recent apps screen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        setRimColor(ContextCompat.getColor(this, R.color.section_registration));

        myRequirementsLoading = false;
        myTncLoading = false;

        // Both buttons stay hidden until onPageLoadingFinished reveals them, either directly on
        // the existing-account path or from a fragment's page-load callback.
        myNextButton.setVisibility(View.INVISIBLE);
        myBackButton.setVisibility(View.INVISIBLE);

        // Starts the flow: it either shows the challenge form directly or issues the two content
        // requests.
        resetRegProcess();

        DataCacheMgr.getInstance().init(this);
    }

    /**
     * Checked on every resume, so returning here after an account has been registered sends the
     * user to HomeActivity.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (UserAccountMgr.getInstance().hasRegisteredAccount(this)) {
            Intent startMain = new Intent(this, HomeActivity.class);
            startMain.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(startMain);
        }
    }

    /**
     * If an account is already registered, reports RESULT_CANCELED to the caller and finishes.
     * HomeActivity is started first only when NavUtils says up-navigation would need a new task,
     * meaning the parent is not already in this task.
     */
    private void checkIfAlreadyRegistered() {
        if (UserAccountMgr.getInstance().hasRegisteredAccount(this)) {
            setResult(RESULT_CANCELED, null);
            if (NavUtils.shouldUpRecreateTask(this,
                    NavUtils.getParentActivityIntent(this))) {
                Intent startMain = new Intent(this, HomeActivity.class);
                startMain.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(startMain);
            }
            finish();
        }
    }

    /**
     * The toolbar up arrow behaves like Cancel and Back; any other menu item is reported as
     * unhandled by returning false.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {
            Intent startMain = new Intent(this, HomeActivity.class);
            startMain.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(startMain);
            return true;
        }

        return false;
    }

    /**
     * Back never steps through the fragments; it always brings HomeActivity to the front.
     */
    @Override
    public void onBackPressed() {
        Intent startMain = new Intent(this, HomeActivity.class);
        startMain.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(startMain);
    }

    /**
     * Ignored unless the challenge form is visible, so validity callbacks cannot change Next while
     * another step is showing.
     */
    @Override
    public void onTextChanged(boolean isInputValid) {
        if (myFragmentSteps.get(STEP_CHALLENGES).isVisible()) {
            myNextButton.setEnabled(isInputValid);
        }
    }

    /**
     * Sends the fragment's answer map to registerUser as is, without the device values that the
     * no-argument sendChallenge adds.
     */
    @Override
    public void onChallengesComplete(Map<String, String> userInputs) {
        sendChallenge(userInputs);
    }

    /**
     * Records the chosen auth type and passes the whole builder as the "ACCOUNT_BUILDER" extra to
     * the PIN or pattern activity. The request code tells onActivityResult which one returned; any
     * other AuthType does nothing.
     */
    @Override
    public void onAuthTypeSelected(AuthType authType) {
        switch (authType) {
            case PIN:
                myAccountBuilder.setAuthType(authType);
                Intent pinIntent = new Intent(this, SetPinActivity.class);
                pinIntent.putExtra("ACCOUNT_BUILDER", myAccountBuilder);
                startActivityForResult(pinIntent, REQUEST_CODE_SET_PIN);
                break;
            case PATTERN:
                myAccountBuilder.setAuthType(authType);
                Intent patternIntent = new Intent(this, SetPatternActivity.class);
                patternIntent.putExtra("ACCOUNT_BUILDER", myAccountBuilder);
                startActivityForResult(patternIntent, REQUEST_CODE_SET_PATTERN);
                break;
            default:
                break;
        }
    }

    /**
     * On RESULT_OK with data from either setup activity, fills the account name and type from
     * resources and takes the updated response from "REGISTRATION_RESPONSE". Any other outcome
     * except result code 155 goes to HomeActivity, which includes RESULT_OK with null data.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && data != null) {
            if ((requestCode == REQUEST_CODE_SET_PIN) || (requestCode == REQUEST_CODE_SET_PATTERN)) {
                myAccountBuilder.setAccountName(getString(R.string.app_name));
                myAccountBuilder.setAccountType(getString(R.string.account_type));
                myRequirements = data.getParcelableExtra("REGISTRATION_RESPONSE");
                // A missing or zero "PIN_LENGTH" extra leaves the builder's existing PIN length
                // unchanged.
                int pinLength = data.getIntExtra("PIN_LENGTH", 0);
                if (pinLength > 0) {
                    myAccountBuilder.setPinLength(pinLength);
                }
                // Validation is deferred to onPostResume rather than done here.
                myIsReturningResult = true;
            }
        } else if (resultCode != 155) {
            Intent startMain = new Intent(this, HomeActivity.class);
            startMain.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(startMain);
        }
    }

    /**
     * Resets the builder. The requirements and terms fragments are reused if they already exist,
     * but the challenge fragment is always replaced with a new one.
     */
    private void resetRegProcess() {
        myAccountBuilder = new AccountBuilder();

        RegistrationDetailsFragment fragment = (RegistrationDetailsFragment) myFragmentSteps.get(STEP_REQUIREMENTS);
        if (fragment == null) {
            fragment = RegistrationDetailsFragment.newInstance();
            myFragmentSteps.put(STEP_REQUIREMENTS, fragment);
            //Log the current screen
            BancappApplication.getInstance().logFirebaseScreen(this, "Banking > registration steps");
        }
        RegistrationDetailsFragment fragment1 = (RegistrationDetailsFragment) myFragmentSteps.get(
                STEP_TERMS_AND_CONDITIONS);
        if (fragment1 == null) {
            fragment1 = RegistrationDetailsFragment.newInstance();
            myFragmentSteps.put(STEP_TERMS_AND_CONDITIONS, fragment1);
            //Log the current screen
            BancappApplication.getInstance().logFirebaseScreen(this, "Banking > registration t&c");
        }

        InputChallengesFragment challengesFragment = InputChallengesFragment.newInstance();
        myFragmentSteps.put(STEP_CHALLENGES, challengesFragment);
        //Log the current screen
        BancappApplication.getInstance().logFirebaseScreen(this, "Banking > registration validation");

        // When UserAccountMgr reports an existing account, the content screens are skipped and the
        // challenge form is shown at once; startChallenges then marks the request with
        // registrationForgotPin.
        if (UserAccountMgr.getInstance().hasAccount(this)) {
            getSupportFragmentManager().beginTransaction()
                    .setCustomAnimations(R.anim.anim_slide_in_from_right, R.anim.anim_slide_out_to_left)
                    .replace(R.id.regDetails_flContent, challengesFragment).commitAllowingStateLoss();
            // Sends the first registerUser request straight away, because no content load has to
            // finish on this path.
            checkPermissionToReadPhoneState();
            setButtonAndTitleText(STEP_CHALLENGES);
            // no page loads on this path, so the buttons are shown now
            onPageLoadingFinished();
        } else {
            // Execute API calls for requirements and T&Cs.
            // Their callbacks decide which screen of the flow to show.
            getRequirementsDetails();
            getTermsAndConditions();
        }
    }

    /**
     * Chooses the first screen: requirements if their text arrived, otherwise the terms if a
     * content id other than "0" is loaded, otherwise the challenges. For example, an empty
     * requirements string with content id "0" gives STEP_CHALLENGES. An IllegalStateException from
     * the transaction logs the error, goes home and finishes.
     */
    @SuppressWarnings("ResourceType")
    private void startRegistrationSteps() {
        try {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.setCustomAnimations(R.anim.anim_slide_in_from_right, R.anim.anim_slide_out_to_right);
            int step;

            if (!StringUtils.isEmpty(myRequirementData)) {
                transaction.replace(R.id.regDetails_flContent, myFragmentSteps.get(STEP_REQUIREMENTS));
                step = STEP_REQUIREMENTS;
            } else if (myTNCs != null && !"0".equals(myTNCs.getContentId())) {
                transaction.replace(R.id.regDetails_flContent, myFragmentSteps.get(STEP_TERMS_AND_CONDITIONS));
                step = STEP_TERMS_AND_CONDITIONS;
            } else {
                transaction.replace(R.id.regDetails_flContent, myFragmentSteps.get(STEP_CHALLENGES));
                step = STEP_CHALLENGES;
            }
            transaction.commitAllowingStateLoss();
            setButtonAndTitleText(step);
        } catch (IllegalStateException e) {
            Log.e(RegistrationDetails.class.getSimpleName(),
                    "FragmentTransaction replace failed: [" + e + "]");

            Intent startMain = new Intent(this, HomeActivity.class);
            startMain.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(startMain);
            finish();
        }
    }

    /**
     * Marks the requirements as loading, disables Next, makes sure the fragment exists, puts it in
     * its loading state and requests the content. The error handler's tryAgain repeats this whole
     * method.
     */
    private void getRequirementsDetails() {
        myRequirementsLoading = true;
        myNextButton.setEnabled(false);
        RegistrationDetailsFragment step1Fragment = (RegistrationDetailsFragment) myFragmentSteps.get(STEP_REQUIREMENTS);
        if (step1Fragment == null) {
            step1Fragment = RegistrationDetailsFragment.newInstance();
            myFragmentSteps.put(STEP_REQUIREMENTS, step1Fragment);
            //Log the current screen
            BancappApplication.getInstance().logFirebaseScreen(this, "Banking > registration steps");
        }

        step1Fragment.setLoadingState(myRequirementsLoading);

        RegistrationErrorHandler errorHandler = new RegistrationErrorHandler("getContent") {

            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
            }

            @Override
            public void tryAgain() {
                getRequirementsDetails();
            }

            @Override
            public Activity getActivity() {
                return RegistrationDetails.this;
            }
        };

        APIMgr.getRegistrationDetails(this, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                // Stored first so that startRegistrationSteps sees the text, whichever of the two
                // callbacks ends up calling it.
                myRequirementData = response;
                RegistrationDetailsFragment detailsFragment = (RegistrationDetailsFragment) myFragmentSteps.get
                        (STEP_REQUIREMENTS);
                RegistrationDetailsFragment tncFragment = (RegistrationDetailsFragment) myFragmentSteps.get
                        (STEP_TERMS_AND_CONDITIONS);

                detailsFragment.setData(response);

                // Only the second callback to finish starts the steps. For example, if
                // requirements arrive first, myTncLoading is still true, so this block is skipped
                // and the flag below is cleared; the terms callback then sees
                // myRequirementsLoading false and starts.
                if (!myTncLoading) {
                    detailsFragment.setLoadingState(false);
                    tncFragment.setLoadingState(false);
                    startRegistrationSteps();
                    myNextButton.setEnabled(true);
                }

                // Cleared after the check, so the check above only reads the other request's flag.
                myRequirementsLoading = false;
            }
        }, errorHandler);
    }

    /**
     * Also called for status 3007 from validateRequirements; in that case, if the requirements are
     * no longer loading, its callback chooses the first screen again via startRegistrationSteps.
     */
    private void getTermsAndConditions() {
        RegistrationDetailsFragment step2Fragment = (RegistrationDetailsFragment) myFragmentSteps.get
                (STEP_TERMS_AND_CONDITIONS);

        if (step2Fragment == null) {
            step2Fragment = RegistrationDetailsFragment.newInstance();
            myFragmentSteps.put(STEP_TERMS_AND_CONDITIONS, step2Fragment);
            //Log the current screen
            BancappApplication.getInstance().logFirebaseScreen(this, "Banking > registration t&c");
        }

        myTncLoading = true;
        myNextButton.setEnabled(false);
        step2Fragment.setLoadingState(myTncLoading);

        RegistrationErrorHandler errorHandler = new RegistrationErrorHandler("getContent") {

            @Override
            public void tryAgain() {
                getTermsAndConditions();
            }

            @Override
            public Activity getActivity() {
                return RegistrationDetails.this;
            }
        };

        APIMgr.getTermsAndConditions(this, new Response.Listener<TermsAndConditions>() {

            @Override
            public void onResponse(TermsAndConditions response) {
                myTNCs = response;
                RegistrationDetailsFragment detailsFragment = (RegistrationDetailsFragment) myFragmentSteps.get
                        (STEP_REQUIREMENTS);
                RegistrationDetailsFragment tncFragment = (RegistrationDetailsFragment) myFragmentSteps.get
                        (STEP_TERMS_AND_CONDITIONS);
                // The terms fragment shows only the content body; the content id stays in myTNCs.
                tncFragment.setData(response.getContent());

                // Mirrors the requirements callback: the first screen is revealed here only if the
                // requirements request has already finished.
                if (!myRequirementsLoading) {
                    if(detailsFragment != null) {
                        detailsFragment.setLoadingState(false);
                    }
                    tncFragment.setLoadingState(false);
                    try {
                        startRegistrationSteps();
                    } catch (IllegalStateException e) {
                        Log.e(RegistrationDetails.class.getSimpleName(),
                                "Failed to handle fragments, needs investigation [" + e + "]");
                        // The early return leaves myTncLoading set and Next disabled, and no
                        // initial challenge request is sent.
                        return;
                    }
                    myNextButton.setEnabled(true);
                }

                // In an authenticated session, as after a 3007 reload, this is skipped so no new
                // initial challenge is sent. Otherwise the first registerUser request goes out as
                // soon as the terms arrive, whichever screen is showing; both SDK branches end in
                // startChallenges.
                if (!myIsAuthenticated) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // Marshmallow+ Permission APIs
                        checkPermissionToReadPhoneState();
                    } else {
                        startChallenges();
                    }
                }

                myTncLoading = false;
            }
        }, errorHandler);
    }

    // No permission is requested at the moment; the challenges start right away.
    private void checkPermissionToReadPhoneState() {
        startChallenges();
    }


    /**
     * A grant starts the challenges. A denial for which no rationale should be shown, which covers
     * "don't ask again", opens a dialog offering the app settings screen (and finishing) or a
     * return home. Any other denial goes straight home.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        if (requestCode == PERMISSION_REQUEST_CODE) {
            // If request is cancelled, the result arrays are empty.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startChallenges();
            } else if (!shouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE)) {
                String title = getString(R.string.rational_dialog_title);
                String message = getString(R.string.rational_phone_state_never_ask_again);
                String settingsMessage = getString(R.string.action_settings);
                DialogInterface.OnClickListener rationalListener = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.parse("package:example.bankapp.app"));
                        startActivity(intent);
                        finish();
                    }
                };

                DialogInterface.OnClickListener cancelRationalListener = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        Intent startMain = new Intent(RegistrationDetails.this, HomeActivity.class);
                        startMain.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(startMain);
                    }
                };

                DialogFactory.createDialogAndShow(this, title, message,
                        settingsMessage, rationalListener, getString(R.string.cancel), cancelRationalListener, false);
            } else {
                Intent startMain = new Intent(this, HomeActivity.class);
                startMain.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(startMain);
            }
        }
    }

    /**
     * Takes a fresh device label and id from UserAccountMgr, stores them on the builder and builds
     * the first request. With an existing account it sends registrationForgotPin; otherwise it
     * sends the terms content id when one is loaded. registrationInitialStep is always 1. Example:
     * no account and content id "12" gives {contentId=12, registrationInitialStep=1}.
     */
    private void startChallenges() {
        String deviceLabel = UserAccountMgr.getNewDeviceLabel(this);
        String deviceId = UserAccountMgr.getNewDeviceId(this);
        myAccountBuilder.setDeviceLabel(deviceLabel)
                .setDeviceHardwareId(deviceId);
        Map<String, String> params = new HashMap<>();
        if (UserAccountMgr.getInstance().hasAccount(this)) {
            params.put("registrationForgotPin", "1");
        } else if (myTNCs != null && !"0".equals(myTNCs.getContentId())) {
            params.put("contentId", String.valueOf(myTNCs.getContentId()));
        }
        params.put("registrationInitialStep", String.valueOf(1));
        sendChallenge(params);
    }

    /**
     * Adds two device values to the form's answers: the last 16 characters of the hardware id and
     * the server device id with hyphens removed. Example: a 20-character hardware id gives
     * substring(4). It needs a hardware id of at least 16 characters and a device id set by an
     * earlier response.
     */
    private void sendChallenge() {
        InputChallengesFragment inputFragment = (InputChallengesFragment) myFragmentSteps.get(
                STEP_CHALLENGES);
        Map<String, String> params = inputFragment.getRegistrationParams(myAccountBuilder
                .getDeviceHardwareId().substring(myAccountBuilder.getDeviceHardwareId().length() - 16),
                myAccountBuilder.getDeviceId().replace("-", ""));

        sendChallenge(params);
    }

    /**
     * Shows loading on whichever of the challenge or PIN fragment is visible and disables Next if
     * either is visible. It then calls registerUser with the builder's device label, hardware id
     * and current session token.
     */
    private void sendChallenge(final Map<String, String> params) {
        final InputChallengesFragment inputFragment = (InputChallengesFragment) myFragmentSteps
                .get(STEP_CHALLENGES);
        final ChoosePinPatternFragment pinFragment = (ChoosePinPatternFragment) myFragmentSteps
                .get(STEP_PIN_CREATION);

        if (inputFragment.isVisible()) {
            inputFragment.setLoadingState(true);
        }
        if (pinFragment != null && pinFragment.isVisible()) {
            pinFragment.setLoading(true);
        }
        if ((pinFragment != null && pinFragment.isVisible()) || inputFragment.isVisible()) {
            myNextButton.setEnabled(false);
        }

        // Retry repeats the request only if no response has ever arrived. Otherwise it restores
        // the screen from the last response: it clears the PIN fragment's loading state if that
        // fragment exists, or else rebuilds the challenge fields.
        ErrorHandler errorHandler = new ChallengesErrorHandler("createSession") {

            @Override
            public void onTryAgainPositiveClick() {
                if (myRequirements == null) {
                    sendChallenge(params);
                } else {
                    if (pinFragment != null) {
                        pinFragment.setLoading(false);
                    } else {
                        inputFragment.buildRequirementFields(myRequirements);
                    }
                }
            }
        };

        Response.Listener<RegRequirements> successListener = new Response.Listener<RegRequirements>() {

            @Override
            public void onResponse(RegRequirements response) {
                // Read before validateRequirements, which may rebuild or replace the form.
                String username = inputFragment.getChallengeValue("ibUsername");
                if (!TextUtils.isEmpty(username)) {
                    myAccountBuilder.setIbUsername(username);
                }

                validateRequirements(response);

                inputFragment.setLoadingState(false);
                if (pinFragment != null) {
                    pinFragment.setLoading(false);
                }
            }
        };

        APIMgr.registerUser(this, myAccountBuilder.getDeviceLabel(), myAccountBuilder.getDeviceHardwareId(),
                myAccountBuilder.getSessionToken(), params, successListener, errorHandler);
    }

    /**
     * Stores the response and copies the device id and session token only when they are non-null,
     * so later calls keep the earlier values. Example: status 3002 with pending [3007] sets
     * myIsAuthenticated, skips 3002 in the switch and reloads the terms; Next on that screen then
     * accepts the terms.
     */
    private void validateRequirements(RegRequirements response) {
        myRequirements = response;
        if (response.getDeviceId() != null) {
            myAccountBuilder.setDeviceId(response.getDeviceId());
        }
        if (response.getSessionToken() != null) {
            myAccountBuilder.setSessionToken(response.getSessionToken());
        }

        List<Integer> responseStatuses = new ArrayList<Integer>();
        responseStatuses.add(response.getStatus());
        if (response.getPendingStatuses() != null)
            responseStatuses.addAll(response.getPendingStatuses());

        // Computed before the loop, so the terms callback and onNextClick see the flag for this
        // response.
        myIsAuthenticated = checkIfUserAuthenticated(responseStatuses);

        // The response carries the main status plus any pending statuses;
        // each of them is handled in turn.
        for (int responseStatus : responseStatuses) {
            switch (responseStatus) {
                case 2001:
                    createAccount();
                    break;
                case 3005:
                    deleteDevice();
                    break;
                case 3006:
                    setupChallengeResponse(myRequirements);
                    break;
                case 3007:
                    getTermsAndConditions();
                    // Switches to the terms screen at once; the fragment shows its loading state
                    // until the reload's callback fills it.
                    getSupportFragmentManager().beginTransaction()
                            .setCustomAnimations(R.anim.anim_slide_in_from_right, R.anim.anim_slide_out_to_right)
                            .replace(R.id.regDetails_flContent, myFragmentSteps.get(STEP_TERMS_AND_CONDITIONS))
                            .commitAllowingStateLoss();
                    ((RegistrationDetailsFragment) myFragmentSteps.get(STEP_TERMS_AND_CONDITIONS)).setLoadingState(
                            myTncLoading);
                    setButtonAndTitleText(STEP_TERMS_AND_CONDITIONS);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Replays the response returned by the PIN or pattern activity once. The flag is cleared first
     * so a later resume does not validate it again.
     */
    @Override
    protected void onPostResume() {
        super.onPostResume();
        if (myIsReturningResult) {
            myIsReturningResult = false;
            validateRequirements(myRequirements);
        }
    }

    /**
     * True if 3002 appears anywhere among the main and pending statuses.
     */
    private boolean checkIfUserAuthenticated(List<Integer> responseStatuses) {
        for (int statusCode : responseStatuses) {
            if (statusCode == 3002) {
                return true;
            }
        }
        return false;
    }

    /**
     * UserAccountMgr builds the account from the builder. On success, this stores the
     * registered-devices hash from the last response, initializes the bank accounts, returns the
     * result extras and RESULT_OK to the caller, and finishes. On failure, it shows an error
     * dialog whose button goes home.
     */
    private void createAccount() {
        UserAccountMgr.getInstance().createAccount(this, myAccountBuilder, new UserAccountMgr.AccountCreated() {

            @Override
            public void onAccountCreated(Intent result) {
                if (result.getBooleanExtra("CREATION_SUCCESSFUL", false)) {
                    // kept so that the first login finds the devices unchanged
                    UserAccountMgr.getInstance().setUserData(RegistrationDetails.this,
                            UserAccountMgr.USER_DATA_REGISTERED_DEVICE_HASH, myRequirements.getRegisteredDevicesHash());
                    BankAccountsMgr.getInstance().initAccounts(RegistrationDetails.this);
                    setAccountAuthenticatorResult(result.getExtras());
                    setResult(RESULT_OK, result);
                    finish();
                } else {
                    ErrorHandler errorHandler = new ChallengesErrorHandler("createAccount") {

                        @Override
                        public void onTryAgainPositiveClick() {

                        }
                    };

                    errorHandler.showDialog(new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    Intent startMain = new Intent(RegistrationDetails.this,
                                                            HomeActivity.class);
                                                    startMain.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                    startActivity(startMain);
                                                }
                                            }, null,

                            "", getResources().getString(R.string.create_android_account_error));
                }
            }

        });
    }

    /**
     * Shows the activity-level loading state while the device PIN is deleted. Retry repeats the
     * call, and the response clears the loading state whatever its Boolean value.
     */
    private void deleteDevice() {
        setLoadingState(true);
        ErrorHandler errorHandler = new ChallengesErrorHandler("deleteDevicePin") {

            @Override
            public void onTryAgainPositiveClick() {
                deleteDevice();
            }
        };

        APIMgr.deleteDevicePin(this, new Response.Listener<Boolean>() {

            @Override
            public void onResponse(Boolean response) {
                RegistrationDetails.this.setLoadingState(false);
            }
        }, errorHandler);
    }

    /**
     * A "pinSetup" challenge hides the keyboard, saves the first matrix entry's name as the PIN
     * challenge name and shows a new ChoosePinPatternFragment under STEP_PIN_CREATION. Any other
     * type rebuilds the challenge form from the response. It needs a non-null challenge, and for
     * pinSetup a non-empty matrix.
     */
    private void setupChallengeResponse(RegRequirements response) {
        Challenge challenge = response.getChallenge();
        if (challenge.getChallengeType().equals("pinSetup")) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
            myAccountBuilder.setPinChallengeName(
                    ((Challenge.ChallengeMatrix) challenge.getChallengeMatrix().get(0)).getName());
            ChoosePinPatternFragment fragment = ChoosePinPatternFragment.newInstance();
            myFragmentSteps.put(STEP_PIN_CREATION, fragment);
            getSupportFragmentManager().beginTransaction()
                    .setCustomAnimations(R.anim.anim_slide_in_from_right, R.anim.anim_slide_out_to_left)
                    .replace(R.id.regDetails_flContent, fragment).commitAllowingStateLoss();
            setButtonAndTitleText(STEP_PIN_CREATION);
        } else {
            InputChallengesFragment inputFragment = (InputChallengesFragment) myFragmentSteps
                    .get(STEP_CHALLENGES);
            inputFragment.buildRequirementFields(response);
            inputFragment.setLoadingState(false);
        }
    }

    /**
     * Sets the title, button labels and Next state for a step. On the content screens, Next is
     * enabled only after both loads finish, and on the challenge screen it follows the form's
     * validity. The PIN step hides the button group, since the choice comes back through
     * onAuthTypeSelected.
     */
    private void setButtonAndTitleText(int step) {
        InputChallengesFragment inputFragment;
        switch (step) {
            case STEP_CHALLENGES:
                inputFragment = (InputChallengesFragment) myFragmentSteps.get(STEP_CHALLENGES);
                myNextButton.setText(R.string.next);
                myBackButton.setText(R.string.cancel);
                getSupportActionBar().setTitle(SCREEN_TITLE_REGISTRATION);
                myNextButton.setEnabled(inputFragment.isInputValid());
                myBtnGroup.setVisibility(View.VISIBLE);
                break;
            case STEP_PIN_CREATION:
                myBtnGroup.setVisibility(View.GONE);
                getSupportActionBar().setTitle(SCREEN_TITLE_PIN_CREATION);
                break;
            case STEP_REQUIREMENTS:
                myNextButton.setText(R.string.next);
                myBackButton.setText(R.string.cancel);

                getSupportActionBar().setTitle(SCREEN_TITLE_REQUIREMENTS);
                myNextButton.setEnabled(!myRequirementsLoading && !myTncLoading);
                myBtnGroup.setVisibility(View.VISIBLE);
                break;
            case STEP_TERMS_AND_CONDITIONS:
                myNextButton.setText(R.string.accept);
                myBackButton.setText(R.string.cancel);

                getSupportActionBar().setTitle(SCREEN_TITLE_TNC);
                myNextButton.setEnabled(!myRequirementsLoading && !myTncLoading);
                myBtnGroup.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Puts the terms fragment into its loading state and sends the content id with the current
     * session token, so myTNCs must already be loaded. Only a true response proceeds to
     * createAccount.
     */
    private void acceptTermsAndConditions() {
        ((RegistrationDetailsFragment) myFragmentSteps.get(STEP_TERMS_AND_CONDITIONS))
                .setLoadingState(true);
        ErrorHandler errorHandler = new ChallengesErrorHandler("createContentAcceptance") {

            @Override
            public void onTryAgainPositiveClick() {
                acceptTermsAndConditions();
            }
        };

        APIMgr.acceptTermsAndConditions(this, myTNCs.getContentId(), myAccountBuilder.getSessionToken(),
                new Response.Listener<Boolean>() {

                    @Override
                    public void onResponse(Boolean response) {
                        if (response) {
                            createAccount();
                        }
                    }
                }, errorHandler);
    }

    /**
     * Error behaviour shared by the registration calls; each subclass supplies only
     * onTryAgainPositiveClick. Timeouts rebuild the challenge fields from the last response, while
     * the negative choice and the do-nothing dialog both go home.
     */
    private abstract class ChallengesErrorHandler extends ErrorHandler {

        public ChallengesErrorHandler(String tag) {
            super(tag);
        }

        @Override
        public String convertErrorCode(String errorCode) {
            // Example: "4406" becomes "4406_reg", while any other code, such as "4405", is
            // returned unchanged.
            return errorCode.equals("4406") ? errorCode + "_reg" : errorCode;
        }

        @Override
        public void onTimeOutClick() {
            InputChallengesFragment fragment = (InputChallengesFragment) myFragmentSteps
                    .get(STEP_CHALLENGES);
            fragment.buildRequirementFields(myRequirements);
        }

        @Override
        public void onTryAgainNegativeClick() {
            Intent startMain = new Intent(getActivity(), HomeActivity.class);
            startMain.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            RegistrationDetails.this.startActivity(startMain);
        }

        @Override
        protected void registerAgainDialog(String title, String message) {
            showDialog(new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Restarts from the first step: startChallenges takes a fresh device label and
                    // id and sends registrationInitialStep again with the current session token.
                    checkPermissionToReadPhoneState();
                }
            }, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent startMain = new Intent(getActivity(), HomeActivity.class);
                    startMain.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    RegistrationDetails.this.startActivity(startMain);
                }
            }, title, message);
        }

        @Override
        protected void onDoNothingDialogClick() {
            Intent startMain = new Intent(getActivity(), HomeActivity.class);
            startMain.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            RegistrationDetails.this.startActivity(startMain);
        }

        @Override
        public Activity getActivity() {
            return RegistrationDetails.this;
        }
    }

    /**
     * Fragments report page loads through RegistrationPageLoadListener. Next is disabled only once
     * the challenge fragment is added to this activity.
     */
    @Override
    public void onPageLoadingStarted() {
        myProgressBar.setVisibility(View.VISIBLE);
        if(myFragmentSteps.get(STEP_CHALLENGES).isAdded()){
            myNextButton.setEnabled(false);
        }
    }

    /**
     * Also called directly from resetRegProcess on the existing-account path. It reveals the
     * buttons hidden in onCreate but never enables Next; setButtonAndTitleText and onTextChanged
     * do that.
     */
    @Override
    public void onPageLoadingFinished() {
        myProgressBar.setVisibility(View.GONE);
        myNextButton.setVisibility(View.VISIBLE);
        myBackButton.setVisibility(View.VISIBLE);
    }
}
