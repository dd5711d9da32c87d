/*
 * Runs the lost-or-stolen card wizard: getNextStep builds one step fragment per index, onResultSet
 * reacts to each step's result, and sendRequest issues the stop-card or new-card API call. Step 0
 * records whether the card was lost or stolen, and step 1 stops the card if it is not already lost
 * or stolen. Steps 2 to 5 offer, address, confirm and report a replacement order. The address list
 * is fetched by a loader that is started once the user is authorised; if step 2 is reached before
 * it finishes, onLoadFinished advances the wizard instead. After either call succeeds, listeners
 * on the activity and on the target fragment are told that the card status changed.
 */
package com.drabevex.bancapp.android.ui.cards;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.android.volley.Response;
import com.drabevex.bancapp.android.R;
import com.drabevex.bancapp.android.core.util.BancappApplication;
import com.drabevex.bancapp.android.managers.CardsApiMgr;
import com.drabevex.bancapp.android.mappings.Address;
import com.drabevex.bancapp.android.mappings.BankCard;
import com.drabevex.bancapp.android.pojo.CardsResponse;
import com.drabevex.bancapp.android.ui.helpers.FormWizardFragment;
import com.drabevex.bancapp.android.ui.helpers.SingleStepFragment;
import com.drabevex.bancapp.android.utils.ErrorHandler;
import com.drabevex.bancapp.android.utils.HomeWatcher;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CardsLostStolenFragment extends FormWizardFragment<BankCard, CardsResponse> implements LoaderManager.LoaderCallbacks<List<Address>> {

    /**
     * Step indexes in wizard order; getNextStep and onResultSet both switch on them, so
     * renumbering changes which fragment each step shows.
     */
    private static final int STEP_IS_LOST_OR_STOLEN = 0;
    private static final int STEP_STOP_CARD = 1;
    private static final int STEP_ORDER_NEW_CARD = 2;
    private static final int STEP_SELECT_ADDRESS = 3;
    private static final int STEP_CONFIRM_ADDRESS = 4;
    private static final int STEP_CONFIRM_SUCCESSFUL = 5;

    /**
     * Ids for the two API calls; sendRequest maps each one to a CardsApiMgr method, and
     * onRequestSuccess uses them to pick the follow-up.
     */
    private static final int CALL_STOP_CARD = 0;
    private static final int CALL_REQUEST_NEW_CARD = 1;

    /**
     * Set when step 2 is requested before the address loader finishes, so onLoadFinished knows to
     * advance the wizard itself; it is cleared there after one use.
     */
    private boolean myIsWaitingForAddresses;

    private BankCard.CollectionMethod myOrderMethod;

    /**
     * Fragment for the current step; the auth, timeout and dialog callbacks forward to it, so at
     * least one step must have been built before they run.
     */
    private SingleStepFragment singleStepFragment = null;
    /**
     * Created only in onCreateLoader, so it stays null until onUserAuthorised has started the
     * loader.
     */
    private AddressesLoader myAddressesLoader;
    /**
     * LOST or STOLEN as chosen in step 0; reused for the stop request, the fee lookup and the
     * new-card order.
     */
    private BankCard.CardOrderReason myOrderReason;

    /**
     * Id of the last call passed to notifyRequestRequired.
     */
    private int requestId;


    private Address mySelectedAddress;

    private static final String SCREEN_TITLE_STOP = "Stop Card";
    private static final String SCREEN_TITLE_ORDER = "Order Card";

    /**
     * Replaced on each finished address load and stopped in onDestroy, so at most one watcher
     * listens at a time.
     */
    private HomeWatcher mHomeWatcher;

    public static CardsLostStolenFragment newInstance(BankCard activity){
        CardsLostStolenFragment fragment = new CardsLostStolenFragment();
        // needToIncrement is a shared static flag; it is reset to true for each new wizard and
        // cleared by the home-button listener in onLoadFinished.
        needToIncrement = true;
        fragment.setArguments(fragment.getArgs(activity));
        return fragment;
    }

    @Override
    public String getRequestedScreenTitle() {
        // Always the stop title; step 3 switches the action bar to the order title directly.
        return SCREEN_TITLE_STOP;
    }

    @Override
    public void onDestroy() {
        // Unregisters the home-button watcher, if one was started, before the fragment goes away.
        if (mHomeWatcher != null) {
            mHomeWatcher.stopWatch();
        }
        super.onDestroy();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The activity is an optional listener; when it does not implement LostStolenCallback,
        // myListener stays null and only the target fragment can be notified.
        if (activity instanceof LostStolenCallback) {
            myListener = (LostStolenCallback) activity;
        }
        ((BancappApplication)getActivity().getApplication()).logFirebaseScreen(getActivity(), "Banking > card lost stolen");
    }

    @Override
    public void onResume() {
        super.onResume();

        // Hides both wizard buttons each time the fragment resumes; the steps drive navigation
        // through their own controls.
        setNextButtonVisibility(false);
        setBackButtonVisibility(false);
    }

    @Override
    protected SingleStepFragment getNextStep(int step) {

        switch(step){
            case STEP_IS_LOST_OR_STOLEN:
                singleStepFragment = LostStolenStep1Fragment.newInstance(this, 0);
                setNextButtonVisibility(false);
                setBackButtonVisibility(false);
                break;

            case STEP_STOP_CARD:
                singleStepFragment = LostStolenStep2Fragment.newInstance(this, myOrderReason);
                setNextButtonVisibility(false);
                break;
            case STEP_ORDER_NEW_CARD:

                // The new-card step needs the address list; if the list is not ready, a progress
                // dialog is shown and onLoadFinished advances the wizard later.
                if (myAddressesLoader.isLoadingComplete()) {

                    setBackButtonVisibility(false);

                    singleStepFragment = LostStolenNewCardFragment.newInstance(this, STEP_ORDER_NEW_CARD);
                    setNextButtonVisibility(false);
                } else {
                    showProgressDialog("Processing your request...");
                    myIsWaitingForAddresses = true;
                }

                break;
            case STEP_SELECT_ADDRESS:
                ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle(SCREEN_TITLE_ORDER);
                setNextButtonVisibility(false);
                setBackButtonVisibility(false);
                // The cast requires getAddresses to return an ArrayList, and the fee shown depends
                // on myOrderReason, so step 0 must have set it.
                singleStepFragment = SelectAddressFragment.newInstance(
                        (ArrayList<Address>) myAddressesLoader.getAddresses(), R.string.card_order_card_price_notification, getBaseItem().getFee(myOrderReason), 0, 1);

                break;
            case STEP_CONFIRM_ADDRESS:
                setBackButtonVisibility(false);
                setNextButtonVisibility(false);
                singleStepFragment = CardsConfirmAddressFragment.newInstance(mySelectedAddress);
                break;
            case STEP_CONFIRM_SUCCESSFUL:
                setBackButtonVisibility(false);
                setNextButtonVisibility(false);
                setNextButtonText(getString(R.string.done));
                singleStepFragment = CardsSuccessfulFragment.newInstance(R.string.card_replace_reorder_success_primary, R.string.card_replace_reorder_success_secondary);

                break;
        }
        return singleStepFragment;
    }

    /**
     * Forwards to the current step, which must already have been built by getNextStep.
     */
    @Override
    public void onAuthChanged(int authMode) {
        singleStepFragment.onAuthChanged(authMode);
    }

    @Override
    protected void onResultSet(int step, Object param) {
        switch (step) {
            case STEP_IS_LOST_OR_STOLEN:
                // Step 0 yields the reason enum, which is kept for the later requests and the fee
                // lookup.
                myOrderReason = (BankCard.CardOrderReason)param;

                incrementStep();

                break;
            case STEP_STOP_CARD:

                // A card already LOST or STOLEN is not stopped again: with status STOLEN,
                // isCardActive returns false, so no request is made and the wizard stays on this
                // step.
                if (isCardActive(getBaseItem())) {
                    requestId = CALL_STOP_CARD;

                    notifyRequestRequired(requestId);
                }
                break;
            case STEP_ORDER_NEW_CARD:

                //returns back a boolean
                Boolean orderNewCard = (Boolean) param;
                // TRUE comes from the order control of LostStolenNewCardFragment and FALSE from
                // its onIncrement; a null here would fail on unboxing.
                if (orderNewCard) {
                    setNoBackPoint(true);
                } else {
                    showOrderCardDialog(true);
                }
                break;
            case STEP_SELECT_ADDRESS:
                // A null result means no address was chosen, so the dialog is shown without the
                // no-back option; its positive button then only dismisses it.
                if (null != param) {

                    mySelectedAddress = (Address) param;
                    incrementStep();

                } else {
                    showOrderCardDialog(false);
                }

                break;
            case STEP_CONFIRM_ADDRESS:

                // Only a true confirmation sends the order; false leaves the wizard on this step.
                if((boolean) param) {
                    requestId = CALL_REQUEST_NEW_CARD;

                    notifyRequestRequired(requestId);
                }

                break;
            case STEP_CONFIRM_SUCCESSFUL:

                boolean returnResultSuccessful = (boolean) param;
                break;
        }
    }

    @Override
    public void onUserAuthorised() {

        // Loader id 0 is shared with the retry path; initLoader reuses an existing loader with
        // that id instead of creating a new one.
        getLoaderManager().initLoader(0,null, this);
    }

    @Override
    public void onRequestSuccess(int requestId, CardsResponse response) {

        // A successful stop bars going back, and a successful order moves on to the success step.
        if (requestId == CALL_STOP_CARD) {

            //If we successfully stopped the card then do not allow the user to go back in the wizard
            setNoBackPoint();
        }
        else if (requestId == CALL_REQUEST_NEW_CARD) {
            incrementStep(false);
        }


        // Whichever call succeeded, the returned card is marked NOT_ACTIVE locally and becomes the
        // wizard's base item.
        BankCard stoppedCard = response.getBankCard();
        if (stoppedCard != null) {
            stoppedCard.setStatus(BankCard.Status.NOT_ACTIVE);
            updateBaseItem(stoppedCard);

            if(!isCardActive(stoppedCard))
            {
                setNoBackPoint();
            }

        }

        // Runs for both calls, even when the response carries no card.
        notifyCardStatusChange();


    }

    @Override
    public void onTimeOutClick() {

        // Each of these dialog outcomes ends the wizard through the current step's closeWizard.
        singleStepFragment.closeWizard();
    }

    @Override
    public void onDoNothingDialogClick() {

        singleStepFragment.closeWizard();
    }

    @Override
    public void onTryAgainNegativeClick() {
        singleStepFragment.closeWizard();
    }

    @Override
    public void sendRequest(int requestId, BankCard activeCard, String secondFactor, Response.Listener<CardsResponse> listener, ErrorHandler errorHandler, Map<String, String> securityParams) {
        // requestId here is the parameter, which shadows the field of the same name; any other id
        // sends nothing.
        switch (requestId){
            case CALL_STOP_CARD:
                CardsApiMgr.updateCardStop(activeCard.getId(), myOrderReason, secondFactor, securityParams, listener, errorHandler);

                break;

            case CALL_REQUEST_NEW_CARD:
                //New card orders are marked as mailed
                myOrderMethod = BankCard.CollectionMethod.MAIL;
                // Orders a NEWCARD against the same card id, using the reason from step 0.
                CardsApiMgr.createCard(activeCard.getId(), BankCard.CardOrderType.NEWCARD, myOrderReason, myOrderMethod, secondFactor, securityParams, listener, errorHandler);

                break;
        }
    }

    @Override
    public Loader<List<Address>> onCreateLoader(int id, Bundle args) {

        // Handles address-load errors, routing retry, dismissal and activity lookup back to this
        // fragment.
        ErrorHandler errorHandler = new ErrorHandler("getAddress") {

            @Override
            public String convertErrorCode(String errorCode) {

                // Code 4406 gets the suffix _reg appended; every other code passes through
                // unchanged.
                if (errorCode.equals("4406")) {
                    return errorCode + "_reg";
                }

                return errorCode;

            }

            @Override
            public void onTimeOutClick() {

                // Timeout and declining a retry both end the pending request and remove the
                // progress dialog shown while waiting.
                CardsLostStolenFragment.this.notifyRequestComplete();
                CardsLostStolenFragment.this.dismissProgressDialog();
            }

            @Override
            public void onTryAgainPositiveClick() {
                // Retries with the same loader id 0 used in onUserAuthorised, so the new load
                // replaces the previous one.
                CardsLostStolenFragment.this.getLoaderManager().restartLoader(0,null, CardsLostStolenFragment.this);
            }

            @Override
            public void onTryAgainNegativeClick() {
                CardsLostStolenFragment.this.notifyRequestComplete();
                CardsLostStolenFragment.this.dismissProgressDialog();
            }

            @Override
            protected void onDoNothingDialogClick() {
                // Unlike the timeout path, this leaves any progress dialog showing.
                CardsLostStolenFragment.this.notifyRequestComplete();
            }

            @Override
            public Activity getActivity() {
                return CardsLostStolenFragment.this.getActivity();
            }


        };

        // Stored so getNextStep can check isLoadingComplete and read the addresses.
        myAddressesLoader = new AddressesLoader(errorHandler);

        return myAddressesLoader;
    }

    @Override
    public void onLoadFinished(Loader<List<Address>> loader, List<Address> data) {

        // Stops any earlier watcher so that repeated loads do not leave several of them
        // registered.
        if (mHomeWatcher != null) {
            mHomeWatcher.stopWatch();
        }

        mHomeWatcher = new HomeWatcher(getActivity());
        mHomeWatcher.setOnHomePressedListener(new HomeWatcher.OnHomePressedListener() {
            @Override
            public void onHomePressed() {
                // Either kind of home press clears the shared needToIncrement flag.
                needToIncrement = false;
            }

            @Override
            public void onHomeLongPressed() {

                needToIncrement = false;
            }
        });
        mHomeWatcher.startWatch();

        // The loaded list is not read here; getNextStep takes it from myAddressesLoader when it
        // builds the address step.
        if (myIsWaitingForAddresses) {

            myIsWaitingForAddresses = false;
            incrementStep();

        }
    }

    @Override
    public void onLoaderReset(Loader<List<Address>> loader) {

    }

    public interface LostStolenCallback {
        void onCardStatusChanged();
    }

    /**
     * The activity listener and the target fragment are each notified when present, so either,
     * both or neither may receive the call.
     */
    private void notifyCardStatusChange() {

        if(myListener != null) {
            myListener.onCardStatusChanged();
        }


        Fragment targetFragment = getTargetFragment();
        if (targetFragment != null && targetFragment instanceof LostStolenCallback) {
            ((LostStolenCallback)targetFragment).onCardStatusChanged();
        }
    }

    private LostStolenCallback myListener;

    /**
     * Only LOST and STOLEN count as inactive; NOT_ACTIVE and every other status count as active.
     */
    private boolean isCardActive(BankCard card) {
        return (BankCard.Status.LOST != card.getStatus() && BankCard.Status.STOLEN != card.getStatus());
    }

    /**
     * incrementStepCallback decides whether the positive button sets a no-back point; the negative
     * button always closes the wizard.
     */
    private void showOrderCardDialog(boolean incrementStepCallback) {
        //Inflate new view
        final boolean setNoBackPoint = incrementStepCallback;
        View myView = View.inflate(getActivity(), R.layout.dialog_order_new_card, null);

        TextView myLblTitle = (TextView)myView.findViewById(R.id.dialogNewCard_lbldesc);

        // The description template is filled with the local phone number string.
        myLblTitle.setText(String.format(getString(R.string.card_dialog_new_card_desc),getString(R.string.card_lost_local_phone_number)));

        AlertDialog.Builder builder;
        // Picks the dialog theme by platform level: LOLLIPOP (API 21) and above get one style,
        // older versions the other.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(getActivity(), R.style.MyDialogThemePostLollipop);
        } else {
            builder = new AlertDialog.Builder(getActivity(), R.style.MyDialogThemePreLollipop);
        }

        builder.setView(myView);

        builder.setPositiveButton(R.string.card_lost_order_new_card, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(setNoBackPoint) {
                    setNoBackPoint();
                }
            }
        });

        builder.setNegativeButton(R.string.card_dialog_no_card, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {


                closeWizard();

            }
        });


        builder.create().show();
    }
}
