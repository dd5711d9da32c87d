package com.drabevex.bancapp.android.ui;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.Loader;

import butterknife.BindView;
import butterknife.OnClick;

import com.drabevex.bancapp.android.R;
import com.drabevex.bancapp.android.core.util.BancappApplication;
import com.drabevex.bancapp.android.core.util.StringUtils;
import com.drabevex.bancapp.android.managers.DataCacheMgr;
import com.drabevex.bancapp.android.mappings.Frequency;
import com.drabevex.bancapp.android.pojo.SchedulePayment;
import com.drabevex.bancapp.android.ui.views.ItemTitleDesc;
import com.drabevex.bancapp.android.utils.ErrorHandler;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.List;

/**
 * Designed to show the user the different options available to scheduling a payment,
 * And handles the different states between.
 *
 * We expect to get passed an intent with the {@link #INTENT_EXTRA_SCHEDULE_PAYMENT} extra as a serializable.
 * This will allow users to update existing payment details. If the user selects Pay Now then we will return a blank
 * Schedule Payment. If a user selects Pay Once then we will return a new Schedule Payment keeping the payment id
 * received in {@link #INTENT_EXTRA_SCHEDULE_PAYMENT}, with the selected payment date set through
 * {@link SchedulePayment#setStartDate(Calendar)} and the associated frequency set
 * to {@link DataCacheMgr#getOneOffFrequency()}. For SetupRecurring we send back the {@link SchedulePayment} that was
 * returned to us from {@link SetupRecurringPaymentActivity}.
 */
public class SchedulePaymentActivity extends AuthCheckerActivity implements
        DateSelectorFragment.OnDateSelectListener,
        FrequencyFragment.OnFrequencyClickListener,
        FragmentManager.OnBackStackChangedListener,
        LoaderManager.LoaderCallbacks<List<Frequency>>{

    /**
     * The only request code this screen starts with. Other results go straight to super.
     */
    private static final int REQUEST_CODE_RECURRING = 0;
    private static final String DATE_FORMAT = "dd MMMM yyyy";
    private static final String TAG_DATE_SELECTOR = "DATE_SELECTOR";
    private static final String TAG_FREQUENCY_PAYMENT = "FREQUENCY_PAYMENT";

    public static final String INTENT_EXTRA_SCHEDULE_PAYMENT = "SCHEDULE_PAYMENT";
    public static final String INTENT_EXTRA_CAN_PAY_NOW = "CAN_PAY_ONCE";
    public static final String INTENT_EXTRA_CAN_OVER_WRITE_CRN = "CAN_OVER_WRITE_CRN";

    private ActionBar actionBar;
    private List<Frequency> myFrequencies;

    private boolean myIsRecurring;
    private DateSelectorFragment myStartDateSelector;
    private FrequencyFragment myFrequencyFragment;

    private SchedulePayment mySchedulePayment;

    // Keeps the frequency loader's weakly held error handler reachable while this screen lives.
    private ErrorHandler myFrequencyErrorHandler;

    // Views
    @BindView(R.id.schedulePayment_lblnow) ItemTitleDesc myPayNow;
    @BindView(R.id.schedulePayment_lblPayOnce) ItemTitleDesc myPayOnce;
    @BindView(R.id.schedulePayment_setupRecurring) ItemTitleDesc mylblRecurring;

    @OnClick(R.id.schedulePayment_lblnow)
    void onNowClick(){
        BancappApplication.getInstance().logFirebaseScreen(this, "Banking >  schedule reset");

        Intent intent = new Intent();

        //If the user selects to pay now, then we return a new schedule payment which leaves things blank.
        intent.putExtra(INTENT_EXTRA_SCHEDULE_PAYMENT, new SchedulePayment());
        // The empty payment leaves every schedule field unset, which stands for paying now.
        setResult(RESULT_OK, intent);
        finish();
    }

    @OnClick(R.id.schedulePayment_lblPayOnce)
    void onPayOnceClick(){
        // Marks the coming date pick as one-off, so onDateSelected returns a result instead of
        // moving on to the frequency picker.
        myIsRecurring = false;
        showStartDateFrag();
    }

    @OnClick(R.id.schedulePayment_setupRecurring)
    void onSetupRecurringClick(){

        //Go straight to the recurring setup if we already have the required information
        //and the payment is not a once off payment
        if(mySchedulePayment != null
                && mySchedulePayment.getStartDate() != null
                && mySchedulePayment.getFrequency() != null
                && !mySchedulePayment.getPaymentType().equals(SchedulePayment.PaymentType.ONCE_OFF)) {

            // An existing recurring schedule that already has a date and frequency goes straight
            // to the setup screen, skipping both pickers.
            Intent intent = new Intent(this, SetupRecurringPaymentActivity.class);
            intent.putExtra(INTENT_EXTRA_SCHEDULE_PAYMENT, mySchedulePayment);
            startActivityForResult(intent, REQUEST_CODE_RECURRING);
        }
        else{
            //Set action bar
            getSupportActionBar().setTitle("Setup Recurring Payment");

            //Set date header string
            myStartDateSelector.setHeaderText("Select Payment Date");

            // Tells onDateSelected to continue to the frequency picker rather than finish.
            myIsRecurring = true;
            //Follow firebase screen tracking
            BancappApplication.getInstance().logFirebaseScreen(this, "Banking >  schedule add recurring");

            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            // Enter and pop-enter slide in from the right, and exit and pop-exit slide out to the
            // right, so back reverses the transition.
            fragmentTransaction.setCustomAnimations(R.anim.anim_slide_in_from_right,
                    R.anim.anim_slide_out_to_right,
                    R.anim.anim_slide_in_from_right,
                    R.anim.anim_slide_out_to_right);
            fragmentTransaction.show(myStartDateSelector);
            // Tagged so onFrequencyClick can pop everything from the date picker upward in one
            // call.
            fragmentTransaction.addToBackStack(TAG_DATE_SELECTOR);
            fragmentTransaction.commit();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setSettingsRequired(false);
        setDrawerShown(false);

        //Initialise the schedule payment object
        mySchedulePayment = new SchedulePayment();

        //Inflate the content view
        setContentView(R.layout.activity_schedule_payment);

        // Set all custom views to requested margin
        initLeftMargin(30);
        mylblRecurring.setDescInLine(false);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        //Add backstack listener
        getSupportFragmentManager().addOnBackStackChangedListener(this);

        myStartDateSelector = (DateSelectorFragment) getSupportFragmentManager().findFragmentById(R.id.schedulePayment_startDatePicker);
        //Start the start calendar with tomorrow
        Calendar startCal = Calendar.getInstance();
        // The earliest offered date is tomorrow. Calendar rolls the month, so opening on 31
        // January starts the picker at 1 February.
        startCal.add(Calendar.DAY_OF_MONTH, 1);
        myStartDateSelector.setStartDate(startCal);

        myFrequencyFragment = (FrequencyFragment) getSupportFragmentManager().findFragmentById(R.id.schedulePayment_FrequencyPicker);

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // Both pickers come from the layout but start hidden. They appear only through back-stack
        // transactions, so back hides them again.
        fragmentTransaction.hide(myStartDateSelector);
        fragmentTransaction.hide(myFrequencyFragment);
        fragmentTransaction.commit();

        //Determine if we can overwrite crn details and disabled setup recurring banner
        if (getIntent().getBooleanExtra(INTENT_EXTRA_CAN_OVER_WRITE_CRN, true)) {
            // Both this extra and the pay now extra default to true. Without them, the recurring
            // section and the pay now row are shown.
            findViewById(R.id.recurringVG).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.recurringVG).setVisibility(View.GONE);
        }
        //Determine if we can show the pay now button
        if (getIntent().getBooleanExtra(INTENT_EXTRA_CAN_PAY_NOW, true)) {
            myPayNow.setVisibility(View.VISIBLE);
        } else {
            myPayNow.setVisibility(View.GONE);
        }
        //Set the payment if there is one passed in
        mySchedulePayment = (SchedulePayment) getIntent().getSerializableExtra(INTENT_EXTRA_SCHEDULE_PAYMENT);
        // An existing payment preselects its own date. Otherwise the tomorrow default stays.
        if (mySchedulePayment.getStartDate() != null) {
            myStartDateSelector.setSelectedDate(mySchedulePayment.getStartDate());
        }

        // Must run after the payment is read from the intent, since the ticks and descriptions
        // come from its type.
        setPaymentType();

        //Load the frequencies
        getSupportLoaderManager().initLoader(0, null, this);
        // The spinner stays until onLoadFinished or an error dialog choice clears it.
        setLoadingState(true);
    }

    @Override
    public void onDestroy() {
        //Remove backstack listener
        getSupportFragmentManager().removeOnBackStackChangedListener(this);
        // Pairs with the listener added in onCreate.
        super.onDestroy();
    }

    // Set all left side margins
    private void initLeftMargin(int leftMargin) {
        myPayNow.setTitleLeftMargin(leftMargin);
        myPayOnce.setTitleLeftMargin(leftMargin);
        mylblRecurring.setTitleLeftMargin(leftMargin);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The up arrow acts as back, popping a shown picker before leaving the screen.
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onUserInit() {

    }

    @Override
    public void onBackStackChanged() {
        //Set the actionbar title back to payment when we come back to pay once
        if(getSupportFragmentManager().getBackStackEntryCount() == 0 && getSupportActionBar() != null)
            getSupportActionBar().setTitle(getResources().getString(R.string.title_schedule_payment));
    }

    @Override
    public void onDateSelected(Calendar selectedDate) {
        //Create a new schedulePayment
        mySchedulePayment = new SchedulePayment();
        mySchedulePayment.setStartDate(selectedDate);

        if(myIsRecurring){
            //Set up or update crn
            int crn = ((SchedulePayment)getIntent().getSerializableExtra(INTENT_EXTRA_SCHEDULE_PAYMENT)).getPaymentId();
            // A payment id of 0 counts as no id, so the new payment keeps its default.
            if (crn != 0) {
                mySchedulePayment.setPaymentId(crn);
            }

            BancappApplication.getInstance().logFirebaseScreen(this, "Banking > schedule choose start date");
            //Launch frequencypicker fragment
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.setCustomAnimations(R.anim.anim_slide_in_from_right,
                    R.anim.anim_slide_out_to_right,
                    R.anim.anim_slide_in_from_right,
                    R.anim.anim_slide_out_to_right);
            // The frequency picker stacks on the date picker, and back returns to the date.
            fragmentTransaction.show(myFrequencyFragment);
            fragmentTransaction.addToBackStack(TAG_FREQUENCY_PAYMENT);
            fragmentTransaction.commit();
        }
        else{
            //Selecting just pay once
            mySchedulePayment.setFrequency(DataCacheMgr.getInstance().getOneOffFrequency());

            //Set up or update crn
            int crn = ((SchedulePayment)getIntent().getSerializableExtra(INTENT_EXTRA_SCHEDULE_PAYMENT)).getPaymentId();
            if (crn != 0) {
                mySchedulePayment.setPaymentId(crn);
            }

            //Go back to Payment activity with schedule payment
            BancappApplication.getInstance().logFirebaseScreen(this, "Banking > schedule once on");

            Intent intent = new Intent();

            //Return the schedule payment item
            intent.putExtra(INTENT_EXTRA_SCHEDULE_PAYMENT, mySchedulePayment);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    /**
     * Select the frequency and launch the {@link SetupRecurringPaymentActivity} to complete
     * the rest of the operations.
     * @param frequency {@link Frequency} that the user selected
     */
    @Override
    public void onFrequencyClick(Frequency frequency) {
        //Clean up back stack
        getSupportFragmentManager().popBackStack(TAG_DATE_SELECTOR, FragmentManager.POP_BACK_STACK_INCLUSIVE);

        //Set up the payment
        mySchedulePayment.setFrequency(frequency);

        //Launch the setup recurring activity
        Intent intent = new Intent(this, SetupRecurringPaymentActivity.class);
        // The payment already carries the date and any id set in onDateSelected. The frequency is
        // added before handing it on.
        intent.putExtra(INTENT_EXTRA_SCHEDULE_PAYMENT, mySchedulePayment);
        startActivityForResult(intent, REQUEST_CODE_RECURRING);
    }

    @Override
    public Loader<List<Frequency>> onCreateLoader(int id, Bundle args) {
        // The loader reports errors through this handler, and its dialog callbacks drive the
        // spinner and retries.
        ErrorHandler errorHandler = new ErrorHandler("getScheduledPaymentFrequencies") {

            @Override
            public void onTimeOutClick() {
                // A timeout only clears the spinner, leaving the screen open without frequencies.
                SchedulePaymentActivity.this.setLoadingState(false);
            }

            @Override
            protected void onDoNothingDialogClick() {
                SchedulePaymentActivity.this.finish();
            }

            @Override
            public String convertErrorCode(String errorCode) {
                // This one code gets a "_log" suffix. Every other code passes through unchanged.
                if (errorCode.equals("4406")) {
                    return errorCode + "_log";
                }
                return errorCode;
            }

            @Override
            public void onTryAgainPositiveClick() {
               //Restart the loader if they go for try again
                SchedulePaymentActivity.this.getSupportLoaderManager().restartLoader(0, null, SchedulePaymentActivity.this);
            }

            @Override
            public void onTryAgainNegativeClick() {
                SchedulePaymentActivity.this.setLoadingState(false);
            }

            @Override
            public Activity getActivity() {
                return SchedulePaymentActivity.this;
            }
        };

        myFrequencyErrorHandler = errorHandler;
        return new FrequencyLoader(errorHandler);
    }

    @Override
    public void onLoadFinished(Loader<List<Frequency>> loader, List<Frequency> data) {
        // Also called with the loader's cached list when the activity is recreated, so the picker
        // is refilled without a new fetch.
        myFrequencies = data;
        //Set the frequencies from the loaded data
        myFrequencyFragment.setFrequencies(data);

        //Remove the spinner
        setLoadingState(false);
    }

    @Override
    public void onLoaderReset(Loader<List<Frequency>> loader) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        //Deal with result
        if(requestCode == REQUEST_CODE_RECURRING && resultCode == RESULT_OK){
            // A completed recurring setup also ends this screen, passing that screen's payment
            // straight back to the caller. A cancelled setup instead resets the pending payment to
            // the one passed in.
            Intent resultIntent = new Intent();

            //Return the schedule payment item
            resultIntent.putExtra(INTENT_EXTRA_SCHEDULE_PAYMENT, data.getSerializableExtra(INTENT_EXTRA_SCHEDULE_PAYMENT));
            setResult(RESULT_OK, resultIntent);
            finish();
            return;
        }
        else if(requestCode == REQUEST_CODE_RECURRING){
            //If the user cancels recurring, restore their previous schedule payment
            mySchedulePayment = (SchedulePayment) getIntent().getSerializableExtra(INTENT_EXTRA_SCHEDULE_PAYMENT);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void setPaymentType() {

        //Set tick to right
        Drawable tick = getResources().getDrawable(R.drawable.ic_tick);
        // MULTIPLY tints the tick with the banking colour while keeping its transparent areas.
        tick.setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.section_banking), PorterDuff.Mode.MULTIPLY));

        // Without a payment, only pay now gets the tick and the other rows keep their layout
        // defaults.
        if(mySchedulePayment == null){
            myPayNow.setRightDrawable(tick);
        }else {
            // Exactly one row gets the tick, and only that row shows a schedule description.
            switch (mySchedulePayment.getPaymentType()) {
                case PAY_NOW:
                    myPayNow.setRightDrawable(tick);
                    myPayOnce.setRightDrawable(R.drawable.icon_arrowmore);
                    myPayOnce.setDesc(null);
                    mylblRecurring.setRightDrawable(R.drawable.icon_arrowmore);
                    mylblRecurring.setDesc(null);
                    break;
                case ONCE_OFF:
                    myPayNow.setRightDrawable(R.drawable.icon_arrowmore);
                    myPayOnce.setRightDrawable(tick);
                    myPayOnce.setDesc(StringUtils.getSchedulePaymentString(mySchedulePayment));
                    mylblRecurring.setRightDrawable(R.drawable.icon_arrowmore);
                    mylblRecurring.setDesc(null);
                    break;
                case RECURRING:
                    myPayNow.setRightDrawable(R.drawable.icon_arrowmore);
                    myPayOnce.setRightDrawable(R.drawable.icon_arrowmore);
                    myPayOnce.setDesc(null);
                    mylblRecurring.setRightDrawable(tick);
                    mylblRecurring.setDesc(StringUtils.getSchedulePaymentString(mySchedulePayment));
                    // Preselects the saved frequency so the picker shows the current choice.
                    myFrequencyFragment.setSelectedFrequency(mySchedulePayment.getFrequency());
                    break;
            }
        }
    }

    // Method to display the payment start date selection fragment
    private void showStartDateFrag() {
        //Set action bar
        getSupportActionBar().setTitle("Pay Once On");

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.anim_slide_in_from_right,
                R.anim.anim_slide_out_to_right,
                R.anim.anim_slide_in_from_right,
                R.anim.anim_slide_out_to_right);
        fragmentTransaction.show(myStartDateSelector);
        // Same tag as the recurring path, so back and a frequency pick pop it the same way.
        fragmentTransaction.addToBackStack(TAG_DATE_SELECTOR);
        fragmentTransaction.commit();
    }

    /**
     * Loader of payment frequencies
     */
    private static class FrequencyLoader extends AsyncTaskLoader<List<Frequency>> {

        // Cache of frequencies
        private List<Frequency> myFrequencies;
        /**
         * Held weakly so a loader outliving the activity does not keep the handler, and through it
         * the activity, in memory. get() returns null once the handler is collected.
         */
        private WeakReference<ErrorHandler> myErrorHandler;

        public FrequencyLoader(ErrorHandler errorHandler){
            super(errorHandler.getActivity());
            myErrorHandler = new WeakReference<>(errorHandler);
        }

        @Override
        public List<Frequency> loadInBackground() {
            return DataCacheMgr.getInstance().getFrequencies(myErrorHandler.get());
        }

        @Override
        protected void onStartLoading() {
            //If we have data, deliver it so the loader can save it
            if(myFrequencies != null){
                // A cached list is delivered at once when loading restarts, without a new fetch.
                deliverResult(myFrequencies);
            }

            //Load data if no data is available already
            if(myFrequencies == null){
                forceLoad();
            }
        }

        @Override
        public void deliverResult(List<Frequency> data) {
            // Cached even while stopped, so the next onStartLoading delivers it without loading
            // again.
            myFrequencies = data;

            //Finish load if loader is started
            if (isStarted()) {
                super.deliverResult(data);
            }
        }

        @Override
        protected void onStopLoading() {
            // Stopping cancels a running load. onStartLoading then forces a new one if nothing was
            // cached.
            cancelLoad();
        }
    }
}
