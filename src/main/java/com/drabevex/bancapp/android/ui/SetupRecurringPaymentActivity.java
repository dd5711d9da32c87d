/*
 * Lets the user edit the recurring part of a scheduled payment passed in as an intent extra: start
 * date, end date, frequency and number of payments. Three hidden picker fragments are shown on tap
 * through back-stack transactions and report back through onDateSelected and onFrequencyClick.
 * Each handler writes into the one shared SchedulePayment and then re-runs validateInput to enable
 * or disable OK. Frequencies arrive from a background loader. On OK, a payment with an end date or
 * a count first has its last payment date computed by a server call, which may raise a warning,
 * before the updated payment is returned with RESULT_OK.
 */
package com.drabevex.bancapp.android.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.Loader;

import butterknife.BindView;
import butterknife.OnClick;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.drabevex.bancapp.android.R;
import com.drabevex.bancapp.android.core.util.BancappApplication;
import com.drabevex.bancapp.android.core.util.DateUtils;
import com.drabevex.bancapp.android.managers.DataCacheMgr;
import com.drabevex.bancapp.android.managers.TransfersAPIMgr;
import com.drabevex.bancapp.android.mappings.Frequency;
import com.drabevex.bancapp.android.mappings.LastPayDateInfo;
import com.drabevex.bancapp.android.pojo.SchedulePayment;
import com.drabevex.bancapp.android.ui.views.ItemTitleDesc;
import com.drabevex.bancapp.android.ui.views.TitleEditText;
import com.drabevex.bancapp.android.utils.ErrorHandler;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.List;

/**
 * Acts as the callback target for both date pickers, the frequency picker and the frequency
 * loader, so every selection path ends back in this activity's model.
 */
public class SetupRecurringPaymentActivity extends AuthCheckerActivity implements DateSelectorFragment.OnDateSelectListener, FrequencyFragment.OnFrequencyClickListener, LoaderManager.LoaderCallbacks<List<Frequency>> {

    @BindView(R.id.schedulePayment_startDate)
    ItemTitleDesc myStartDate;

    @BindView(R.id.schedulePayment_endDate)
    ItemTitleDesc myEndDate;

    @BindView(R.id.schedulePayment_freq)
    ItemTitleDesc myFreq;

    @BindView(R.id.schedulePayment_noOfPayments)
    TitleEditText myNoOfPayments;

    @BindView(R.id.btmBtns_btnOk)
    Button myBtnOk;

    /**
     * Created only in onOkClick. Both the success listener and the error handler of the
     * last-payment-date request dismiss it.
     */
    private ProgressDialog myProgressDialog;

    /**
     * Looked up in setupScreen. onCreate must call setupScreen before it reads or configures these
     * fragments.
     */
    private DateSelectorFragment myStartDateSelector;
    private DateSelectorFragment myEndDateSelector;
    private FrequencyFragment myFrequencyFragment;

    /**
     * The single model that every handler mutates and that confirmed() returns. It starts empty
     * and is replaced by the intent extra when one is supplied.
     */
    private SchedulePayment mySchedulePayment;

    // Keeps the frequency loader's weakly held error handler reachable while this screen lives.
    private ErrorHandler myFrequencyErrorHandler;

    /**
     * The same key reads the incoming payment and carries the edited payment back in the result
     * intent.
     */
    public static final String INTENT_EXTRA_SCHEDULE_PAYMENT = "SCHEDULE_PAYMENT";

    private static final String PROGRESS_DIALOG_TEXT = "Validating last payment date ...";
    /**
     * Display format for the date rows. Requests to the server use the ISO format below instead.
     */
    private static final String DATE_FORMAT = "dd MMMM yyyy";
    private static final String DATE_FORMAT_ISO_8601 = "yyyy-MM-dd";
    /**
     * Both date pickers push their back-stack entries under this one tag. Hiding either one pops
     * back to the entry with this name, inclusive.
     */
    private static final String TAG_DATE_SELECTOR = "DATE_SELECTOR";
    private static final String TAG_FREQ_SELECTOR = "FREQ_SELECTOR";

    /**
     * Does nothing unless the payment is RECURRING. A schedule with neither an end date nor a
     * payment count has no last date to compute, so it is confirmed at once with its last-pay-date
     * info cleared.
     */
    @OnClick(R.id.btmBtns_btnOk)
    void onOkClick() {
        if (mySchedulePayment.getPaymentType() == SchedulePayment.PaymentType.RECURRING) {
            if (mySchedulePayment.getEndDate() != null || mySchedulePayment.getNoOfPayments() != 0) {
                // The indeterminate dialog stays up until the request either succeeds or fails.
                myProgressDialog = ProgressDialog.show(SetupRecurringPaymentActivity.this, "", PROGRESS_DIALOG_TEXT, true);
                myProgressDialog.setIndeterminate(true);
                myProgressDialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.progressbar));
                calculateLastPaymentDate(mySchedulePayment);
            } else {
                mySchedulePayment.setLastPayDateInfo(null);
                confirmed();
            }
        }
    }

    /**
     * Hides the keyboard first so it does not linger over the previous screen, then finishes with
     * no result data.
     */
    @OnClick(R.id.btmBtns_btnCancel)
    void onCancelClick() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(this.getWindow().getDecorView().getWindowToken(), 0);
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * Opening is ignored while the end-date picker is showing, so the two pickers never stack. The
     * keyboard is hidden because the count field may hold focus.
     */
    @OnClick(R.id.schedulePayment_startDate)
    void onStartClick() {
        if (!myEndDateSelector.isVisible()) {
            showStartDateFrag();
            InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(myNoOfPayments.getWindowToken(), 0);
        }
    }

    /**
     * Clears any "end before start" error that validateInput left before the user picks again.
     */
    @OnClick(R.id.schedulePayment_endDate)
    void onEndClick() {
        showEndDateFrag();
        myEndDate.setError(null);
        InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(myNoOfPayments.getWindowToken(), 0);
    }

    @OnClick(R.id.schedulePayment_freq)
    void onFreqClick() {
        showFrequencyFrag();
        InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(myNoOfPayments.getWindowToken(), 0);
    }

    /**
     * The order matters. The layout is set before initLeftMargin and setupScreen touch the bound
     * views, and setupScreen assigns the picker fields that the start-date block below configures.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setDrawerShown(false);
        setSettingsRequired(false);

        setContentView(R.layout.activity_setup_recurring_payment);

        initLeftMargin(30);
        setupScreen();

        myStartDate.setRightDrawable(R.drawable.icon_arrowmore);
        myEndDate.setRightDrawable(R.drawable.icon_arrowmore);
        myFreq.setRightDrawable(R.drawable.icon_arrowmore);

        BancappApplication application = (BancappApplication) getApplication();

        mySchedulePayment = new SchedulePayment();
        Bundle extras = getIntent().getExtras();

        // A supplied extra replaces the empty default, so every later check reads the caller's
        // payment.
        if (extras != null && extras.containsKey(INTENT_EXTRA_SCHEDULE_PAYMENT)) {
            mySchedulePayment = (SchedulePayment) extras.getSerializable(INTENT_EXTRA_SCHEDULE_PAYMENT);
        }

        // A start date is required. Without one, an error dialog is shown and onCreate returns
        // early, so validation and the frequency loader never start.
        if (mySchedulePayment.getStartDate() != null) {
            myStartDate.setDesc(DateUtils.formatDate(mySchedulePayment.getStartDate(), DATE_FORMAT));
            myStartDate.setDescColor(getResources().getColor(R.color.black));
            myStartDate.setDescGravity(Gravity.RIGHT);
            // Resets the start picker's lower bound from the "tomorrow" that setupScreen set to
            // the current moment.
            Calendar startFrom = Calendar.getInstance();
            myStartDateSelector.setStartDate(startFrom);
            myStartDateSelector.setSelectedDate(mySchedulePayment.getStartDate());

            // End date can be picked from the day after the start date
            Calendar endDateStartFrom = (Calendar) mySchedulePayment.getStartDate().clone();
            // Adding to DAY_OF_MONTH rolls over month ends, so a start on the last day of a month
            // makes the end picker begin on the first of the next month.
            endDateStartFrom.add(Calendar.DAY_OF_MONTH, 1);
            myEndDateSelector.setStartDate(endDateStartFrom);

            // An end date of zero milliseconds is treated the same as no end date. It is
            // normalised to null so the later checks and the OK path see "none".
            if (mySchedulePayment.getEndDate() == null || (mySchedulePayment.getEndDate() != null && 0 == mySchedulePayment.getEndDate().getTimeInMillis())) {
                mySchedulePayment.setEndDate(null);
                myEndDate.setDesc(getString(R.string.none));
                myEndDate.setDescColor(getResources().getColor(R.color.black));
                myEndDate.setDescGravity(Gravity.RIGHT);
            }
        } else {
            Log.e(SetupRecurringPaymentActivity.class.getSimpleName(), "A start date must be passed into " + SetupRecurringPaymentActivity.class.getSimpleName());
            showErrorDialog();
            return;
        }

        // A frequency is required as well. The same error dialog and early return apply when it is
        // missing.
        if (mySchedulePayment.getFrequency() != null) {
            Frequency frequency = mySchedulePayment.getFrequency();
            mySchedulePayment.setFrequency(frequency);
            myFreq.setDesc(frequency.getDescription());
            myFreq.setDescColor(getResources().getColor(R.color.black));
            myFreq.setDescGravity(Gravity.RIGHT);
        } else {
            Log.e(SetupRecurringPaymentActivity.class.getSimpleName(), "A frequency must be passed into " + SetupRecurringPaymentActivity.class.getSimpleName());
            showErrorDialog();
            return;
        }

        // A count above one expects a non-null LastPayDateInfo. If that info holds a real end
        // date, the date is shown instead of the count. Otherwise the count is typed into the
        // field, and the TextWatcher then clears the end date and last-pay-date info.
        if (mySchedulePayment.getNoOfPayments() != 0 && mySchedulePayment.getNoOfPayments() != 1) {
            LastPayDateInfo lastPayDateInfo = mySchedulePayment.getLastPayDateInfo();

            if (lastPayDateInfo.getEndDate() != null && 0 != lastPayDateInfo.getEndDate().getTimeInMillis()) {
                myEndDate.setDesc(DateUtils.formatDate(lastPayDateInfo.getEndDate(), DATE_FORMAT));
                myEndDate.setDescColor(getResources().getColor(R.color.black));
                myEndDate.setDescGravity(Gravity.RIGHT);
                myEndDateSelector.setSelectedDate(lastPayDateInfo.getEndDate());
            } else {
                myNoOfPayments.setText(String.valueOf(mySchedulePayment.getNoOfPayments()));
            }
        } else if (mySchedulePayment.getEndDate() != null) {
            myEndDate.setDesc(DateUtils.formatDate(mySchedulePayment.getEndDate(), DATE_FORMAT));
            myEndDate.setDescColor(getResources().getColor(R.color.black));
            myEndDate.setDescGravity(Gravity.RIGHT);
            myEndDateSelector.setSelectedDate(mySchedulePayment.getEndDate());
        }

        // Sets OK's enabled state for the values loaded above before the user touches anything.
        validateInput();

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The loading state stays on until onLoadFinished, or until the loader's error handler
        // clears it on a timeout or a declined retry.
        getSupportLoaderManager().initLoader(0, null, this);
        setLoadingState(true);
    }

    public boolean isSameDay(Calendar cal1, Calendar cal2) {
        if (cal1 == null || cal2 == null) {
            return false;
        }
        return (cal1.get(Calendar.ERA) == cal2.get(Calendar.ERA) &&
                cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) &&
                cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR));
    }

    /**
     * Both date pickers share this callback. Whichever picker is visible decides which field the
     * selected date updates.
     */
    @Override
    public void onDateSelected(Calendar selected) {
        if (myStartDateSelector.isVisible()) {
            BancappApplication bancappApplication = BancappApplication.getInstance();
            bancappApplication.logFirebaseScreen(SetupRecurringPaymentActivity.this, "Banking > schedule choose start date");
            mySchedulePayment.setStartDate(selected);
            myStartDate.setDesc(selected != null ? DateUtils.formatDate(selected, DATE_FORMAT) : "");
            myStartDate.setDescColor(getResources().getColor(R.color.black));
            myStartDate.setDescGravity(Gravity.RIGHT);

            // Copies the millis into a fresh Calendar so that adding a day does not move the
            // stored start date. The end picker then starts the day after the new start.
            Calendar endDateStartFrom = Calendar.getInstance();
            endDateStartFrom.setTimeInMillis(selected.getTimeInMillis());
            endDateStartFrom.add(Calendar.DAY_OF_MONTH, 1);
            myEndDateSelector.setStartDate(endDateStartFrom);

            hideStartDateFrag();
        } else if (myEndDateSelector.isVisible()) {
            BancappApplication bancappApplication = BancappApplication.getInstance();
            bancappApplication.logFirebaseScreen(SetupRecurringPaymentActivity.this, "Banking > schedule choose end date");
            // A null selection is the picker's no-end-date choice and shows "none". The count text
            // is emptied, which drives the TextWatcher to set the count to 0, so an end date and a
            // count never coexist.
            mySchedulePayment.setEndDate(selected);
            myEndDate.setDesc(selected == null ? getString(R.string.none) : DateUtils.formatDate(selected, DATE_FORMAT));
            myEndDate.setDescColor(getResources().getColor(R.color.black));
            myEndDate.setDescGravity(Gravity.RIGHT);
            myNoOfPayments.setText("");
            hideEndDateFrag();
        }
        // Runs for both pickers, so a start moved after an existing end date immediately disables
        // OK and flags the end field.
        validateInput();
    }

    /**
     * Stores the choice, shows its description, pops the picker off the back stack and
     * revalidates.
     */
    @Override
    public void onFrequencyClick(Frequency frequency) {
        mySchedulePayment.setFrequency(frequency);
        myFreq.setDesc(frequency.getDescription());
        myFreq.setDescColor(getResources().getColor(R.color.black));
        myFreq.setDescGravity(Gravity.RIGHT);
        hideFrequencyFrag();
        validateInput();
    }

    /**
     * Back first pops any open picker, or finishes the screen. Validation runs afterwards so the
     * OK button reflects the current model.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        validateInput();
    }

    @Override
    protected void onUserInit() {

    }

    /**
     * Each creation builds a new error handler bound to this activity. A retry restarts loader 0,
     * which comes back here and replaces the handler.
     */
    @Override
    public Loader<List<Frequency>> onCreateLoader(int id, Bundle args) {
        ErrorHandler errorHandler = new ErrorHandler("getScheduledPaymentFrequencies") {
            @Override
            protected void onDoNothingDialogClick() {
                SetupRecurringPaymentActivity.this.finish();
            }

            @Override
            public String convertErrorCode(String errorCode) {
                // Error code 4406 is mapped to the same code with "_log" appended, and every other
                // code passes through unchanged.
                if (errorCode.equals("4406")) {
                    return errorCode + "_log";
                }
                return errorCode;
            }

            @Override
            public void onTimeOutClick() {
                setLoadingState(false);
            }

            @Override
            public void onTryAgainPositiveClick() {
                getSupportLoaderManager().restartLoader(0, null, SetupRecurringPaymentActivity.this);
            }

            @Override
            public void onTryAgainNegativeClick() {
                setLoadingState(false);
            }

            @Override
            public Activity getActivity() {
                return SetupRecurringPaymentActivity.this;
            }
        };

        // Each new handler overwrites the previous one, so only the handler of the current loader
        // stays strongly reachable.
        myFrequencyErrorHandler = errorHandler;
        return new FrequencyLoader(errorHandler);
    }

    /**
     * Hands the list to the frequency picker and ends the loading state that onCreate turned on.
     */
    @Override
    public void onLoadFinished(Loader<List<Frequency>> loader, List<Frequency> data) {
        myFrequencyFragment.setFrequencies(data);
        setLoadingState(false);
    }

    @Override
    public void onLoaderReset(Loader<List<Frequency>> loader) {
    }

    /**
     * Applied to the three tappable rows only. The payment-count field keeps its own layout.
     */
    private void initLeftMargin(int leftMargin) {
        myStartDate.setTitleLeftMargin(leftMargin);
        myFreq.setTitleLeftMargin(leftMargin);
        myEndDate.setTitleLeftMargin(leftMargin);
    }

    /**
     * Builds the request from the model. Dates go out as year-month-day strings, a missing end
     * date goes out as an empty string, and the count goes out as is, where 0 means none.
     */
    private void calculateLastPaymentDate(final SchedulePayment schedulePayment) {
        int freqID = schedulePayment.getFrequency().getFrequencyID();
        String startDate = DateUtils.formatDate(schedulePayment.getStartDate(), DATE_FORMAT_ISO_8601);
        String endDate = schedulePayment.getEndDate() != null ? DateUtils.formatDate(schedulePayment.getEndDate(), DATE_FORMAT_ISO_8601) : "";
        int noOfPayments = schedulePayment.getNoOfPayments();

        // On failure the progress dialog is dismissed before the default error handling shows its
        // dialog. A retry sends the same request again for the same payment object.
        ErrorHandler errorHandler = new ErrorHandler("getLastScheduledPaymentDate") {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                myProgressDialog.dismiss();
                super.onErrorResponse(volleyError);
            }

            @Override
            public String convertErrorCode(String errorCode) {
                if (errorCode.equals("4406")) {
                    return errorCode + "_log";
                }
                return errorCode;
            }

            // Timeout and declined retry deliberately do nothing, which leaves the user on the
            // screen to change their input.
            @Override
            public void onTimeOutClick() {

            }

            @Override
            public void onTryAgainPositiveClick() {
                calculateLastPaymentDate(schedulePayment);
            }

            @Override
            public void onTryAgainNegativeClick() {

            }

            @Override
            public Activity getActivity() {
                return SetupRecurringPaymentActivity.this;
            }
        };

        // On success the progress dialog is dismissed before the result is checked, so a warning
        // dialog does not appear under it.
        TransfersAPIMgr.calculateScheduledPaymentLastPaymentDate(freqID, startDate, endDate, noOfPayments, new Response.Listener<LastPayDateInfo>() {
            @Override
            public void onResponse(LastPayDateInfo lastPayDateInfo) {
                myProgressDialog.dismiss();
                validateLastPaymentDate(lastPayDateInfo);
            }
        }, errorHandler);
    }

    /**
     * A null response leaves the screen open with nothing stored. An empty message means the
     * server had nothing to warn about, so the info is stored and the screen confirms. Otherwise
     * the user must decide through the warning dialog.
     */
    private void validateLastPaymentDate(LastPayDateInfo lastPayDateInfo) {
        if (lastPayDateInfo != null) {
            if (TextUtils.isEmpty(lastPayDateInfo.getMessage())) {
                mySchedulePayment.setLastPayDateInfo(lastPayDateInfo);
                confirmed();
            } else {
                showLastPaymentWarning(lastPayDateInfo);
            }
        }
    }

    /**
     * Hides the keyboard, puts the whole model in the result under the shared key, and finishes
     * with RESULT_OK.
     */
    private void confirmed() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(this.getWindow().getDecorView().getWindowToken(), 0);
        Intent output = new Intent();
        output.putExtra(INTENT_EXTRA_SCHEDULE_PAYMENT, mySchedulePayment);
        setResult(RESULT_OK, output);
        finish();
    }

    /**
     * The server's message is shown in a dialog that cannot be dismissed by tapping outside.
     * Continue stores the info and confirms, while Change only closes the dialog so the user can
     * edit. The info is stored only on Continue.
     */
    private void showLastPaymentWarning(final LastPayDateInfo lastPaymentDateInfo) {
        AlertDialog.Builder builder;
        // Chooses the dialog theme by API level.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(this, R.style.MyDialogThemePostLollipop);
        } else {
            builder = new AlertDialog.Builder(this, R.style.MyDialogThemePreLollipop);
        }

        builder.setCancelable(false);

        String message = lastPaymentDateInfo.getMessage();

        builder.setMessage(message);

        builder.setPositiveButton(getResources().getString(R.string.warning_continue), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                mySchedulePayment.setLastPayDateInfo(lastPaymentDateInfo);
                dialog.dismiss();
                confirmed();
            }
        });

        builder.setNegativeButton(getResources().getString(R.string.warning_change), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        AlertDialog dialog = builder.show();
        // The message view exists only after show(), so centring it has to happen after the dialog
        // is built and shown.
        TextView messageText = (TextView) dialog.findViewById(android.R.id.message);
        messageText.setGravity(Gravity.CENTER);
    }

    /**
     * Wires the payment-count field and prepares the three picker fragments hidden.
     */
    private void setupScreen() {
        myNoOfPayments.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
                // Empty text sets the count to 0. A valid number such as "12" sets the count to 12
                // and clears the end date and last-pay-date info, showing "none". Non-numeric text
                // is only logged and leaves the model unchanged.
                if (TextUtils.isEmpty(text)) {
                    mySchedulePayment.setNoOfPayments(0);
                } else {
                    try {
                        mySchedulePayment.setNoOfPayments(Integer.parseInt(text.toString()));
                        mySchedulePayment.setEndDate(null);
                        mySchedulePayment.setLastPayDateInfo(null);

                        myEndDate.setDesc(getString(R.string.none));
                        myEndDate.setDescColor(getResources().getColor(R.color.black));
                        myEndDate.setDescGravity(Gravity.RIGHT);
                    } catch (NumberFormatException e) {
                        Log.w(SetupRecurringPaymentActivity.class.getSimpleName(), "Invalid No. of payments");
                    }
                }

                // Revalidates after every edit, whether the text parsed or not.
                validateInput();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Both pickers start from tomorrow here. onCreate later narrows these bounds from the
        // incoming start date.
        Calendar startFrom = Calendar.getInstance();
        startFrom.add(Calendar.DAY_OF_YEAR, 1);
        myStartDateSelector = (DateSelectorFragment) getSupportFragmentManager().findFragmentById(R.id.schedulePayment_startDatePicker);
        myStartDateSelector.setStartDate(startFrom);
        myStartDateSelector.setHeaderText(getString(R.string.select_start_Date));

        myEndDateSelector = (DateSelectorFragment) getSupportFragmentManager().findFragmentById(R.id.schedulePayment_endDatePicker);
        myEndDateSelector.setStartDate(startFrom);
        myEndDateSelector.setHeaderText(getString(R.string.select_end_Date));
        myEndDateSelector.setNoDateLabel(getString(R.string.no_end_date));

        myFrequencyFragment = (FrequencyFragment) getSupportFragmentManager().findFragmentById(R.id.schedulePayment_FrequencyPicker);

        // All three fragments are hidden in a single transaction that is not added to the back
        // stack, so Back never brings them back into view.
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.hide(myStartDateSelector);
        fragmentTransaction.hide(myEndDateSelector);
        fragmentTransaction.hide(myFrequencyFragment);

        fragmentTransaction.commit();
    }

    /**
     * Valid means a start date and a frequency are set and the start is not after the end. Equal
     * instants pass because only a positive compareTo fails. The comparison uses full
     * milliseconds, so the time of day counts.
     */
    private boolean validateInput() {
        boolean validated = mySchedulePayment.getStartDate() != null && mySchedulePayment.getFrequency() != null;

        if (mySchedulePayment.getStartDate() != null && mySchedulePayment.getEndDate() != null) {
            if (mySchedulePayment.getStartDate().compareTo(mySchedulePayment.getEndDate()) > 0) {
                validated = false;
                // The error stays on the end row until a later call finds the input valid, or
                // until onEndClick clears it.
                myEndDate.setError("End date can't be less than start date");
                myEndDate.requestFocus();
            }
        }

        myBtnOk.setEnabled(validated);

        if (validated) {
            myEndDate.setError(null);
        }

        return validated;
    }

    /**
     * The picker is shown with slide animations and recorded on the back stack. Popping the entry
     * then reverses the show, which hides the picker again with the matching animation.
     */
    private void showStartDateFrag() {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.anim_slide_in_from_right, R.anim.anim_slide_out_to_right, R.anim.anim_slide_in_from_right, R.anim.anim_slide_out_to_right);
        fragmentTransaction.show(myStartDateSelector);
        fragmentTransaction.addToBackStack(TAG_DATE_SELECTOR);
        fragmentTransaction.commit();
    }

    /**
     * Pops only while the picker is visible, so a second call does not pop the shared date tag a
     * second time.
     */
    private void hideStartDateFrag() {
        if (myStartDateSelector.isVisible()) {
            getSupportFragmentManager().popBackStack(TAG_DATE_SELECTOR, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    /**
     * Preselects the current frequency before the picker appears.
     */
    private void showFrequencyFrag() {
        if (mySchedulePayment != null) {
            myFrequencyFragment.setSelectedFrequency(mySchedulePayment.getFrequency());
        }
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.anim_slide_in_from_right, R.anim.anim_slide_out_to_right, R.anim.anim_slide_in_from_right, R.anim.anim_slide_out_to_right);
        fragmentTransaction.show(myFrequencyFragment);
        fragmentTransaction.addToBackStack(TAG_FREQ_SELECTOR);
        fragmentTransaction.commit();
    }

    private void hideFrequencyFrag() {
        if (myFrequencyFragment.isVisible()) {
            getSupportFragmentManager().popBackStack(TAG_FREQ_SELECTOR, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    private void showEndDateFrag() {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.anim_slide_in_from_right, R.anim.anim_slide_out_to_right, R.anim.anim_slide_in_from_right, R.anim.anim_slide_out_to_right);
        fragmentTransaction.show(myEndDateSelector);
        fragmentTransaction.addToBackStack(TAG_DATE_SELECTOR);
        fragmentTransaction.commit();
    }

    private void hideEndDateFrag() {
        if (myEndDateSelector.isVisible()) {
            getSupportFragmentManager().popBackStack(TAG_DATE_SELECTOR, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    /**
     * A dialog that cannot be cancelled and whose only button finishes the screen. It is used when
     * the incoming payment lacks a start date or frequency.
     */
    private void showErrorDialog() {
        AlertDialog.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(this, R.style.MyDialogThemePostLollipop);
        } else {
            builder = new AlertDialog.Builder(this, R.style.MyDialogThemePreLollipop);
        }

        builder.setCancelable(false);

        builder.setMessage(R.string.error_code_5000);

        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                finish();
                dialog.dismiss();
            }
        });

        AlertDialog dialog = builder.show();
        TextView messageText = (TextView) dialog.findViewById(android.R.id.message);
        messageText.setGravity(Gravity.CENTER);
    }

    /**
     * A static nested loader, so it holds no implicit reference to the activity. It keeps the
     * error handler only weakly and caches the last list it delivered.
     */
    private static class FrequencyLoader extends AsyncTaskLoader<List<Frequency>> {

        private WeakReference<ErrorHandler> myErrorHandler;
        private List<Frequency> myFrequencies;

        public FrequencyLoader(ErrorHandler errorHandler) {
            super(errorHandler.getActivity());

            myErrorHandler = new WeakReference<>(errorHandler);
        }

        /**
         * Runs off the main thread. If the handler has already been collected, the cache manager
         * receives null.
         */
        @Override
        public List<Frequency> loadInBackground() {
            return DataCacheMgr.getInstance().getFrequencies(myErrorHandler.get());
        }

        /**
         * A cached list is delivered straight away without fetching. Only when nothing is cached
         * does it force a background load.
         */
        @Override
        protected void onStartLoading() {
            if (myFrequencies != null) {
                deliverResult(myFrequencies);
            }

            if (myFrequencies == null) {
                forceLoad();
            }
        }

        /**
         * The list is cached even while the loader is stopped, but it reaches the callbacks only
         * when the loader is started. The next onStartLoading then delivers the cached copy.
         */
        @Override
        public void deliverResult(List<Frequency> data) {
            myFrequencies = data;

            if (isStarted()) {
                super.deliverResult(data);
            }
        }

        /**
         * Cancels any load in progress. The cached list is kept, so the next start either delivers
         * it or loads again if nothing was cached.
         */
        @Override
        protected void onStopLoading() {
            cancelLoad();
        }
    }
}
