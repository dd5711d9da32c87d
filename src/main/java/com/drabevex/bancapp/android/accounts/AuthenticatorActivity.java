/*
 * Shows a PIN or pattern entry screen and, depending on the mode passed in the launching intent,
 * uses the entered value to start a session, to confirm the existing value, or to set a new one.
 * onCreate reads the device identifiers and auth type through UserAccountMgr, then waits for
 * DataCacheMgr before building the entry fragment, because the fragment's header text comes from
 * the cached "devicePin" validation rule. The fragment reports back through onPinEntered and
 * onPinConfirmed, which route the value to one of three APIMgr requests. Each request shows a
 * progress dialog, and its response listener or error handler sets the activity result and
 * finishes, retries, or clears the fragment for another try.
 */
package com.drabevex.bancapp.android.accounts;

import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;

import butterknife.ButterKnife;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.drabevex.bancapp.android.R;
import com.drabevex.bancapp.android.bat.registration.TermAndConditionUpdate;
import com.drabevex.bancapp.android.bat.settings.ManageDevices;
import com.drabevex.bancapp.android.core.util.BancappApplication;
import com.drabevex.bancapp.android.core.util.StringUtils;
import com.drabevex.bancapp.android.managers.APIMgr;
import com.drabevex.bancapp.android.managers.ConfigMgr;
import com.drabevex.bancapp.android.managers.DataCacheMgr;
import com.drabevex.bancapp.android.managers.SharedprefsMgr;
import com.drabevex.bancapp.android.mappings.NewSession;
import com.drabevex.bancapp.android.mappings.ValidationRule;
import com.drabevex.bancapp.android.pojo.AuthType;
import com.drabevex.bancapp.android.ui.BancAppAuthenticatorActivity;
import com.drabevex.bancapp.android.ui.EnterPatternFrag;
import com.drabevex.bancapp.android.ui.EnterPinFrag;
import com.drabevex.bancapp.android.ui.EnterValidationFrag;
import com.drabevex.bancapp.android.ui.HomeActivity;
import com.drabevex.bancapp.android.utils.Encrypter;
import com.drabevex.bancapp.android.utils.ErrorHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity which displays login screen to the user.
 */
public class AuthenticatorActivity extends BancAppAuthenticatorActivity implements EnterValidationFrag.OnPinEnteredListener, DataCacheMgr.DataCacheInitialiser {

    /**
     * Shared by sendPinLogin, sendPinConfirmation and changePin, each of which replaces it with a
     * new dialog before sending. onPause, the response listeners and the error handlers dismiss or
     * cancel whichever dialog is current.
     */
    ProgressDialog myProgressDialog;
    public static final String PROGRESS_DIALOG_TEXT = "Please wait, authenticating...";
    private static final String TITLE_NEW_PIN = "New PIN";
    private static final String TITLE_NEW_PATTERN = "New Pattern";
    private static final String TITLE_CONFIRM_NEW_PIN = "Confirm new PIN";
    private static final String TITLE = "Login";
    /**
     * Format pattern filled by onCreate with the auth type's display string, so a display string X
     * gives the title "Existing X".
     */
    private static final String TITLE_EXISTING_PIN = "Existing %s";
    private static final String TITLE_CONFIRM_PATTERN = "Confirm Pattern";
    private static final String TITLE_SET_PATTERN = "Set Pattern";

    public static final String ARG_IS_ADDING_NEW_ACCOUNT = "ARG_IS_ADDING_NEW_ACCOUNT";

    /**
     * Request code for the ManageDevices screen opened from showRegDeviceDialog. onActivityResult
     * treats any result for this code as a finished login.
     */
    private static final int REQUEST_CODE_MANAGER_DEVICES = 0;
    /**
     * Extra key under which the new session token is handed to TermAndConditionUpdate.
     */
    public static final String SESSION_TOKEN = "session_token";

    /**
     * Optional Intent argument - indicates whether pin entry is for new session or for confirmation
     */
    public static final String INTENT_EXTRA_PIN_MODE = "IS_PIN_CONFIRMATION";

    /**
     * Optional Intent argument - indicates the old pin
     */
    public static final String INTENT_EXTRA_OLD_PIN = "OLD_PIN";

    /**
     * Optional Intent argument - indicates which auth type we are trying to validate</br>
     * This is required when pin mode is PIN_MODE_CHANGE_PIN
     */
    public static final String INTENT_EXTRA_AUTH_TYPE = "AUTH_TYPE";


    public static final String CONTENT_ACCEPTANCE = "createContentAcceptance";

    /**
     * Resulting authenticated pin/pattern
     */
    public static final String INTENT_EXTRA_PIN = "PIN";

    /**
     * PIN entry logs in and starts a new session.
     */
    public static final int PIN_MODE_NEW_SESSION = 0;

    /**
     * PIN entry confirms the existing PIN.
     */
    public static final int PIN_MODE_PIN_CONFIRMATION = 1;

    /**
     * PIN entry sets a new PIN.
     */
    public static final int PIN_MODE_CHANGE_PIN = 2;
    /**
     * Default passed when reading DEVICE_PIN_LENGTH in setPinLength. Getting it back means no
     * length is stored, so no placeholder slots are set.
     */
    private static final int NO_PIN_LENGTH_FOUND = -1;


    /**
     * Read once in onCreate. It picks the action bar title, the fragment header, whether a second
     * confirming entry is needed, and which request onPinConfirmed sends.
     */
    private int myPinMode;
    /**
     * In change mode it is taken from the intent. Otherwise it is taken from the stored AUTH_TYPE.
     * PIN selects EnterPinFrag, and any other value selects EnterPatternFrag.
     */
    private AuthType myAuthType;

    /**
     * Null until setupFragment runs. onResume tests it for null so that a second fragment is never
     * added on top of the first.
     */
    private EnterValidationFrag myPinFragment;
    /**
     * Written by changePin's error handler each time it converts a code, so that its try-again
     * click can act on the last code seen.
     */
    private String errorCode = "";

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_authenticate);
        ButterKnife.bind(this);
        setRimColor(ContextCompat.getColor(this, R.color.login_tab_bg));

        ((BancappApplication) getApplication()).logFirebaseScreen(this, "Banking > login");

        final ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setDisplayShowTitleEnabled(true);
        UserAccountMgr acctSetup = UserAccountMgr.getInstance();
        String deviceHardwareId = acctSetup.getUserData(this, "DEVICE_HARDWARE_ID");
        String deviceId = acctSetup.getUserData(this, "DEVICE_ID");
        // Both identifiers are needed later, because onPinConfirmed builds the encryption inputs
        // from them. If either is missing, the account is removed and the exception stops the
        // activity before any entry screen is shown.
        if (TextUtils.isEmpty(deviceHardwareId) || TextUtils.isEmpty(deviceId)) {
            UserAccountMgr.getInstance().removeAccount(this, null);
            throw new IllegalStateException("To login the AuthenticatorActivity must be provided with a device id and a device hardware id the user will be deregistered");
        }

        // A missing extra means an ordinary login.
        myPinMode = getIntent().getIntExtra(INTENT_EXTRA_PIN_MODE, PIN_MODE_NEW_SESSION);
        // In change mode the type being set comes from the caller, as INTENT_EXTRA_AUTH_TYPE
        // requires. Confirmation and login use the type already stored for the account.
        if (myPinMode == PIN_MODE_CHANGE_PIN) {
            myAuthType = (AuthType) getIntent().getSerializableExtra(INTENT_EXTRA_AUTH_TYPE);
        } else {
            myAuthType = AuthType.getAuthType(acctSetup.getUserData(this, "AUTH_TYPE"));
        }

        // The fragment needs the cached validation rule. If the cache isn't ready, the screen
        // shows its loading state and setupFragment is left to onDataCacheLoaded.
        if (DataCacheMgr.getInstance().isInitialised()) {
            setupFragment();
        } else {
            DataCacheMgr.getInstance().init(this);
            setLoadingState(true);
        }
        // For example, confirmation mode with a pattern auth type gets the title from
        // TITLE_EXISTING_PIN, and change mode with a pattern type gets "Set Pattern".
        switch (myPinMode) {
            case PIN_MODE_PIN_CONFIRMATION:
                String existingTitle = String.format(TITLE_EXISTING_PIN, myAuthType.getDisplayString());
                ab.setTitle(existingTitle);
                break;
            case PIN_MODE_CHANGE_PIN:
                if (AuthType.PIN == myAuthType) {
                    ab.setTitle(TITLE_NEW_PIN);
                } else {
                    ab.setTitle(TITLE_SET_PATTERN);
                }
                break;
            default:
                ab.setTitle(TITLE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // With no account there is nothing to authenticate, so the screen reports RESULT_CANCELED
        // and closes before touching the cache or fragment.
        if (!UserAccountMgr.getInstance().hasAccount(this)) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }

        // The listener is removed in onPause, so a cache load that finishes while the activity is
        // paused never reaches onDataCacheLoaded. This check builds the fragment in that case, and
        // the null test keeps it from being added twice.
        if (DataCacheMgr.getInstance().isInitialised() && myPinFragment == null) {
            setupFragment();
        }
        // Paired with the removal in onPause, so cache callbacks only arrive while the activity is
        // resumed.
        DataCacheMgr.getInstance().addInitialisationListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Keeps no progress dialog showing over a paused activity. Request listeners still call
        // dismiss on the same object when their responses arrive later.
        if (myProgressDialog != null && myProgressDialog.isShowing()) {
            myProgressDialog.dismiss();
        }
        DataCacheMgr.getInstance().removeInitialisationListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.forgot_login, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        final int itemId = item.getItemId();
        // Up navigation. An authorised user simply leaves this screen. Anyone else is sent to
        // HomeActivity with the stack above it cleared.
        if (itemId == android.R.id.home) {
            if (UserAccountMgr.getInstance().isAuthorised()) {
                finish();
            } else {
                final Intent intent = new Intent(this, HomeActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                return true;
            }
        } else if (itemId == R.id.menuitem_forgot_login_details) {
            forgotPin();
            return true;
        }
        return false;
    }

    @Override
    public void onPinConfirmed(final int[] pinUnused) {
        // The int array is ignored, and the value is read as a string from the fragment instead.
        // The key argument is the last 16 characters of the hardware id, so the id must be at
        // least 16 long or substring throws StringIndexOutOfBoundsException. The device id has its
        // dashes stripped, so "ab-cd" becomes "abcd".
        final UserAccountMgr acctSetup = UserAccountMgr.getInstance();
        String hardwareId = acctSetup.getUserData(this, "DEVICE_HARDWARE_ID");
        String deviceId = acctSetup.getUserData(this, "DEVICE_ID");
        String deviceIdNoDashes = deviceId.replace("-", "");
        String encrytedPin = Encrypter.encrypt(hardwareId.substring(hardwareId.length() - 16), deviceIdNoDashes, myPinFragment.getPinAsString(), false);

        switch (myPinMode) {
            case PIN_MODE_PIN_CONFIRMATION:
                sendPinConfirmation(encrytedPin);
                break;
            // Change mode passes the raw new value, because changePin encrypts both the old and
            // the new value itself with Encrypter.encryptPin.
            case PIN_MODE_CHANGE_PIN:
                changePin(myPinFragment.getPinAsString());
                break;
            default:
                sendPinLogin(deviceId, encrytedPin);
                break;
        }
    }

    @Override
    public void onPinEntered(final int[] ints) {
        // In change mode this fires after the first entry and before the confirming one. The title
        // and header are switched so the user knows to repeat the value. Other modes need no
        // second entry, so nothing changes.
        if (myPinMode == PIN_MODE_CHANGE_PIN) {
            ActionBar ab = getSupportActionBar();
            ab.setTitle(AuthType.PIN == myAuthType ? TITLE_CONFIRM_NEW_PIN : TITLE_CONFIRM_PATTERN);
            ValidationRule vr = DataCacheMgr.getInstance().getValidationRule("devicePin");
            ValidationRule.ValidationInfo info = vr.getInfo();

            if (AuthType.PIN == myAuthType) {
                // The header depends on the allowed length range. A range of zero uses a fixed
                // string. Otherwise the range picks the plural form; for example, min 4 and max 6
                // give quantity 2.
                if ((info.getMaxLength() - info.getMinLength()) == 0) {
                    myPinFragment.setHeaderText(getResources().getString(R.string.set_pin_confirm_header_zero));
                } else {
                    myPinFragment.setHeaderText(getResources().getQuantityString(R.plurals.set_pin_confirm_header, (info.getMaxLength() - info.getMinLength())));
                }
            } else {
                if ((info.getMaxLength() - info.getMinLength()) == 0) {
                    myPinFragment.setHeaderText(getResources().getString(R.string.set_pattern_confirm_header_zero));
                } else {
                    myPinFragment.setHeaderText(getResources().getQuantityString(R.plurals.set_pattern_confirm_header, (info.getMaxLength() - info.getMinLength())));
                }
            }
        }
    }

    @Override
    public void onPinFailed() {
        getSupportActionBar();
    }

    @Override
    public void onDataCacheLoaded() {
        // Ends the loading state set in onCreate, then builds the entry screen now that the
        // validation rule is available.
        setLoadingState(false);
        setupFragment();
    }

    @Override
    public void onBackPressed() {
        // An unauthorised user is never returned to the previous screen. Instead they go to
        // HomeActivity with the stack above it cleared.
        if (UserAccountMgr.getInstance().isAuthorised()) {
            super.onBackPressed();
        } else {
            final Intent intent = new Intent(this, HomeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Whatever ManageDevices returns, the session was already authenticated in sendPinLogin
        // before the devices dialog appeared, so login ends with RESULT_OK.
        if (requestCode == REQUEST_CODE_MANAGER_DEVICES) {
            setResult(RESULT_OK, new Intent());
            finish();
        }
    }

    private void setupFragment() {
        // The same "devicePin" rule drives the headers for both PIN and pattern. Its max minus min
        // length decides between the fixed header and the plural header.
        ValidationRule vr = DataCacheMgr.getInstance().getValidationRule("devicePin");
        ValidationRule.ValidationInfo info = vr.getInfo();
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        if (myAuthType == AuthType.PIN) {
            // Setting a new PIN asks for it twice. The header counts the allowed length range, and
            // the fragment is told to require a confirming entry.
            if (myPinMode == PIN_MODE_CHANGE_PIN) {
                if ((info.getMaxLength() - info.getMinLength()) == 0) {
                    myPinFragment = EnterPinFrag.newInstance(getResources().getString(R.string.set_pin_header_zero), true);
                } else {
                    myPinFragment = EnterPinFrag.newInstance(getResources().getQuantityString(R.plurals.set_pin_header, (info.getMaxLength() - info.getMinLength())), true);
                }
                myPinFragment.setNeedsPinConfirmation(true);
            } else {
                // Login and confirmation take a single entry of the existing PIN.
                myPinFragment = EnterPinFrag.newInstance(getString(R.string.enter_existing_pin), false);
            }
            ((EnterPinFrag) myPinFragment).setLightTheme(true);
            ft.add(R.id.authenticate_flContent, myPinFragment);
            // Must run after myPinFragment is assigned, because setPinLength reads and configures
            // that fragment.
            setPinLength();
        } else {
            // The default header serves login mode. Confirmation and change modes replace it
            // below.
            String header = getString(R.string.pattern_text);
            switch (myPinMode) {
                case PIN_MODE_PIN_CONFIRMATION:
                    header = getString(R.string.enter_existing_pattern);
                    break;
                case PIN_MODE_CHANGE_PIN:
                    if (info.getMaxLength() == info.getMinLength()) {
                        header = getResources().getString(R.string.set_pattern_header_zero);
                    } else {
                        header = getResources().getQuantityString(R.plurals.set_pattern_header, (info.getMaxLength() - info.getMinLength()));
                    }
                    break;
            }
            myPinFragment = EnterPatternFrag.newInstance(header);
            // A pattern only needs a second, confirming entry when a new one is being set.
            myPinFragment.setNeedsPinConfirmation(myPinMode == PIN_MODE_CHANGE_PIN);
            ((EnterPatternFrag) myPinFragment).setLightTheme(true);
            ft.add(R.id.authenticate_flContent, myPinFragment);
        }
        // Guarded by the null check in onResume and the cache check in onCreate, so each activity
        // instance adds the fragment once.
        ft.commit();
    }

    private void setPinLength() {
        UserAccountMgr acctSetup = UserAccountMgr.getInstance();
        //When a new PIN is being set, don't attempt to display place holders.
        if (myPinMode != PIN_MODE_CHANGE_PIN) {
            int pinLength = acctSetup.getIntUserData(this, "DEVICE_PIN_LENGTH", NO_PIN_LENGTH_FOUND);

            // Placeholder slots appear only when a length is stored, the "login.showPlaceHolders"
            // config flag is on (its default is true), and the fragment is a PIN fragment. A
            // stored length of 5 gives five slots.
            if ((pinLength != NO_PIN_LENGTH_FOUND) && ConfigMgr.getBooleanProperty("login.showPlaceHolders", true) && (myPinFragment instanceof EnterPinFrag)) {
                ((EnterPinFrag) myPinFragment).setNumOfPinSlots(pinLength);
            }
        }
    }

    private void sendPinLogin(final String deviceId, final String encrytedPin) {
        // The dialog is shown before the request. The response listener dismisses it, and
        // AuthErrorHandler.onErrorResponse cancels it on failure.
        myProgressDialog = ProgressDialog.show(this, "", PROGRESS_DIALOG_TEXT, true);
        myProgressDialog.setIndeterminate(true);
        myProgressDialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.progressbar));

        // Code "4406" is rewritten to "4406_reg" before the shared handler uses it, and other
        // codes pass through unchanged. Try again resends the same device id and encrypted value
        // without asking the user to re-enter.
        final AuthErrorHandler authErrorHandler = new AuthErrorHandler("createSession") {
            @Override
            public String convertErrorCode(final String errorCode) {
                if (errorCode.equals("4406")) {
                    return errorCode + "_reg";
                } else {
                    return errorCode;
                }
            }

            @Override
            public void onTryAgainPositiveClick() {
                sendPinLogin(deviceId, encrytedPin);
            }
        };
        APIMgr.sendLogin(deviceId, encrytedPin, new Response.Listener<NewSession>() {
            @Override
            public void onResponse(final NewSession result) {
                myProgressDialog.dismiss();
                // On status 2000 the previously stored device hash is read, then the auth token is
                // updated from the session. The two hashes are then compared.
                if (result.getStatus() == 2000) {
                    String registeredDevicesHash = UserAccountMgr.getInstance().getUserData(AuthenticatorActivity.this, "REGISTERED_DEVICE_HASH");
                    UserAccountMgr.getInstance().updateAuthToken(AuthenticatorActivity.this, result);

                    //Now that the session is authenticated, check for the presence of a push notification token
                    if (StringUtils.isEmpty(result.getPushNotificationToken())) {
                        SharedprefsMgr.setPushNotificationTokenUpdated(true);
                    }

                    // A hash from the response that differs from the stored one keeps this screen
                    // open behind the devices dialog. A matching hash ends login at once with
                    // RESULT_OK.
                    if (!(result.getRegisteredDevicesHash().equals(registeredDevicesHash))) {
                        showRegDeviceDialog();
                    } else {
                        setResult(RESULT_OK, new Intent());
                        AuthenticatorActivity.this.finish();
                    }
                } else if (result.getStatus() == 3002) {
                    List<Integer> statuses = new ArrayList<>();

                    // if pendingStatuses array is present, parse it
                    if (result.getPendingStatuses() != null) {
                        statuses.addAll(result.getPendingStatuses());

                        // if the pendingStatuses is present, but is empty - log this and redirect user to default pending flow
                        if (statuses.isEmpty()) {
                            final String errorMessage = "SESSION_AUTHENTICATION_PENDING received after login but pendingStatuses array is empty";
                            Log.e("AUTHENTICATION_PENDING", errorMessage);
                            final Intent intent = new Intent(AuthenticatorActivity.this, HomeActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                        } else {
                            // Each status is handled in list order. 3005 is skipped. 3007 opens
                            // TermAndConditionUpdate with the new session token and finishes this
                            // screen. Any other value is logged and sends the user to
                            // HomeActivity.
                            for (Integer status : statuses) {
                                switch (status) {
                                    case 3005:
                                        // no action for this status
                                        break;

                                    case 3007:
                                        Intent intent1 = new Intent(AuthenticatorActivity.this, TermAndConditionUpdate.class);
                                        intent1.putExtra(SESSION_TOKEN, result.getSessionToken());
                                        startActivity(intent1);
                                        finish();
                                        break;

                                    default: // something is pending, we don't know what - we'll redirect to default flow to be safe
                                        final String errorMessage = "Wrong pendingStatuses status: " + status;
                                        Log.e("AUTHENTICATION_PENDING", errorMessage);
                                        final Intent intent = new Intent(AuthenticatorActivity.this, HomeActivity.class);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        startActivity(intent);
                                        break;
                                }
                            }
                        }
                    }
                }

            }
        }, authErrorHandler, this);
    }

    private void sendPinConfirmation(final String encrytedPin) {
        // Code "4406" becomes "4406_log" here, unlike the "_reg" suffix used by login. Try again
        // resends the same encrypted value, and login again simply closes this screen.
        final ErrorHandler errorHandler = new AuthErrorHandler("getDevicePinConfirmation") {
            @Override
            public String convertErrorCode(final String errorCode) {
                if (errorCode.equals("4406")) {
                    return errorCode + "_log";
                } else {
                    return errorCode;
                }
            }

            @Override
            public void onTryAgainPositiveClick() {
                sendPinConfirmation(encrytedPin);
            }

            @Override
            public void onLoginAgainPositiveClick() {
                finish();
            }
        };
        myProgressDialog = ProgressDialog.show(this, "", PROGRESS_DIALOG_TEXT, true);
        myProgressDialog.setIndeterminate(true);
        myProgressDialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.progressbar));
        APIMgr.sendLoginConfirmation(encrytedPin, new Response.Listener<Boolean>() {

            @Override
            public void onResponse(final Boolean result) {
                myProgressDialog.dismiss();
                // On success the raw entered value, not the encrypted one, goes back to the caller
                // under INTENT_EXTRA_PIN. On false the screen stays open and shows the
                // error_code_5555 message through the handler.
                if (result) {
                    Intent intent = new Intent();
                    intent.putExtra(INTENT_EXTRA_PIN, myPinFragment.getPinAsString());
                    setResult(RESULT_OK, intent);
                    AuthenticatorActivity.this.finish();
                } else {
                    // The activity stays open, so the dialog is seen.
                    errorHandler.showDoNothingDialog(getString(R.string.error_code_5555));
                }
            }
        }, errorHandler);
    }

    private void showRegDeviceDialog() {
        AlertDialog.Builder builder;
        // Devices from Lollipop onward get the post-Lollipop dialog theme, and older ones get the
        // pre-Lollipop theme.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(this, R.style.MyDialogThemePostLollipop);
        } else {
            builder = new AlertDialog.Builder(this, R.style.MyDialogThemePreLollipop);
        }
        // The dialog cannot be cancelled, so the user must choose a button. OK opens ManageDevices
        // for a result, handled by onActivityResult. Cancel ends with RESULT_OK because the
        // session is already authenticated.
        builder.setCancelable(false);
        builder.setMessage(getResources().getString(R.string.different_devices));
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int id) {
                Intent intent = new Intent(AuthenticatorActivity.this, ManageDevices.class);
                startActivityForResult(intent, REQUEST_CODE_MANAGER_DEVICES);
            }
        });

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int which) {
                setResult(RESULT_OK, new Intent());
                finish();
            }
        });
        final AlertDialog alertDialog = builder.show();

        // The message view is only available after show() has created the dialog, which is why it
        // is looked up here to center the text.
        final TextView messageText = (TextView) alertDialog.findViewById(android.R.id.message);
        messageText.setGravity(Gravity.CENTER);
    }

    private void forgotPin() {
        AlertDialog.Builder builder;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(this, R.style.MyDialogThemePostLollipop);
        } else {
            builder = new AlertDialog.Builder(this, R.style.MyDialogThemePreLollipop);
        }
        // Cannot be dismissed by tapping outside. Only Reset starts the deletion in forgotLogin;
        // Cancel just closes the dialog.
        builder.setCancelable(false);
        builder.setMessage("If you have forgotten your login details you will need to authenticate yourself and reset your login details");
        builder.setPositiveButton("Reset", new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int which) {
                dialog.dismiss();
                forgotLogin();
            }
        });

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int which) {
                dialog.dismiss();
            }
        });
        final AlertDialog alertDialog = builder.show();

        final TextView messageText = (TextView) alertDialog.findViewById(android.R.id.message);
        messageText.setGravity(Gravity.CENTER);
    }

    private void forgotLogin() {
        // Uses the activity's loading state rather than a progress dialog. The response listener
        // turns it off.
        setLoadingState(true);
        // Code "4406" becomes "4406_reg". Try again repeats the whole deletion, the timeout and
        // try-again-negative clicks do nothing, and register again closes the screen with
        // RESULT_CANCELED.
        ErrorHandler errorHandler = new ErrorHandler("deleteDevicePin") {
            @Override
            public String convertErrorCode(final String errorCode) {
                if (errorCode.equals("4406")) {
                    return errorCode + "_reg";
                } else {
                    return errorCode;
                }
            }

            @Override
            public void onTryAgainPositiveClick() {
                forgotLogin();
            }

            @Override
            protected void onRegisterAgainDialogClick() {
                setResult(RESULT_CANCELED, new Intent());
                finish();
            }

            @Override
            public Activity getActivity() {
                return AuthenticatorActivity.this;
            }

            @Override
            public void onTimeOutClick() {
                // do nothing
            }

            @Override
            public void onTryAgainNegativeClick() {
                // do nothing
            }
        };
        APIMgr.deleteDevicePin(this, new Response.Listener<Boolean>() {
            @Override
            public void onResponse(final Boolean result) {
                setLoadingState(false);

                UserAccountMgr acctSetup = UserAccountMgr.getInstance();
                // A true result deactivates the account and closes the screen. A false result
                // removes the account entirely, and closes only after AccountManager reports the
                // removal in its callback. Both paths return RESULT_CANCELED.
                if (result) {
                    UserAccountMgr.getInstance().deactivateAccount(AuthenticatorActivity.this);
                    setResult(RESULT_CANCELED, new Intent());
                    finish();
                } else {
                    acctSetup.removeAccount(AuthenticatorActivity.this, new AccountManagerCallback<Boolean>() {

                        @Override
                        public void run(final AccountManagerFuture<Boolean> future) {
                            setResult(RESULT_CANCELED, new Intent());
                            finish();
                        }
                    });
                }
            }
        }, errorHandler);
    }

    private void changePin(final String newPin) {
        // The dialog is shown before encrypting and sending. The response listener dismisses it,
        // and the handler's onErrorResponse dismisses it on failure.
        myProgressDialog = ProgressDialog.show(this, "", PROGRESS_DIALOG_TEXT, true);
        myProgressDialog.setIndeterminate(true);
        myProgressDialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.progressbar));

        // The old value comes from INTENT_EXTRA_OLD_PIN set by the caller. Both values go through
        // Encrypter.encryptPin, not the device-id based encrypt used in onPinConfirmed.
        String oldPinEncrypted = Encrypter.encryptPin(this, getIntent().getStringExtra(INTENT_EXTRA_OLD_PIN), false);
        String newPinEncrypted = Encrypter.encryptPin(this, newPin, false);

        ErrorHandler errorHandler = new ErrorHandler("updateDevicePin") {

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                super.onErrorResponse(volleyError);
                myProgressDialog.dismiss();
            }

            // Code "4406" becomes "4406_log". Every converted code is also stored in the
            // activity's errorCode field for the try-again click below.
            @Override
            public String convertErrorCode(String errorCode) {
                if (errorCode.equals("4406")) {
                    errorCode = errorCode + "_log";
                }
                AuthenticatorActivity.this.errorCode = errorCode;
                return errorCode;
            }

            @Override
            public void onTimeOutClick() {
                finish();
            }

            @Override
            public void onTryAgainPositiveClick() {
                // If the last converted code was "4475", try again ends the screen with result
                // code 155 instead of retrying. Any other code resends the same new value, which
                // is re-encrypted and gets a new progress dialog.
                if (AuthenticatorActivity.this.errorCode != null && AuthenticatorActivity.this.errorCode.equals("4475")) {
                    Intent intent1 = new Intent();
                    AuthenticatorActivity.this.setResult(155, intent1);
                    finish();
                } else {
                    changePin(newPin);
                }
            }

            @Override
            public void onTryAgainNegativeClick() {
                finish();
            }

            @Override
            public Activity getActivity() {
                return AuthenticatorActivity.this;
            }
        };
        APIMgr.sendPinChange(oldPinEncrypted, newPinEncrypted, new Response.Listener<Boolean>() {
            @Override
            public void onResponse(final Boolean result) {
                myProgressDialog.dismiss();
                if (result) {
                    // A PIN is stored together with its length, so a new PIN "12345" passes 5. A
                    // pattern stores only its type.
                    if (myAuthType == AuthType.PIN) {
                        UserAccountMgr.getInstance().setAuthType(AuthenticatorActivity.this, myAuthType, newPin.length());
                    } else {
                        UserAccountMgr.getInstance().setAuthType(AuthenticatorActivity.this, myAuthType);
                    }
                    Toast.makeText(AuthenticatorActivity.this, myAuthType.getDisplayString() + " changed successfully.", Toast.LENGTH_LONG).show();
                }
                // The screen closes either way, and the caller learns the outcome only from
                // RESULT_OK or RESULT_CANCELED.
                setResult(result ? RESULT_OK : RESULT_CANCELED);
                finish();
            }
        }, errorHandler);
    }

    /**
     * Shared failure handling for login and confirmation. Each anonymous subclass supplies its own
     * code conversion and retry.
     */
    private abstract class AuthErrorHandler extends ErrorHandler {

        public AuthErrorHandler(final String apiName) {
            super(apiName);
        }

        @Override
        public void onErrorResponse(final VolleyError volleyError) {
            super.onErrorResponse(volleyError);
            // Ends the progress dialog once the base handler has processed the error.
            myProgressDialog.cancel();
        }

        @Override
        public void onTimeOutClick() {
            // Timeout, try-again-negative and do-nothing clicks all empty the entry so the user
            // can enter the value again on the same screen.
            myPinFragment.clearPin();
        }

        @Override
        public void onTryAgainNegativeClick() {
            myPinFragment.clearPin();
        }

        @Override
        protected void onDoNothingDialogClick() {
            myPinFragment.clearPin();
        }

        @Override
        public Activity getActivity() {
            return AuthenticatorActivity.this;
        }

        @Override
        protected void onRegisterAgainDialogClick() {
            setResult(RESULT_CANCELED, new Intent());
            finish();
        }
    }

}
