/*
 * Runs a three-step wizard that reorders a damaged card as a replacement sent by mail. Once the
 * user is authorised, a loader fetches the user's addresses, and their arrival moves the wizard to
 * address selection, then to a confirmation dialog. After confirmation, request id 0 is queued,
 * and sendRequest turns that id into a createCard call. The FormWizardFragment base drives the
 * flow: getNextStep builds the fragment for each step, onResultSet takes each step's result and
 * advances, closes or sends, and onRequestSuccess pushes the returned card back into the wizard.
 */
package com.drabevex.bancapp.android.ui.cards;

import android.app.Activity;
import android.os.Bundle;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.android.volley.Response;
import com.drabevex.bancapp.android.R;
import com.drabevex.bancapp.android.accounts.UserAccountMgr;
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

public class CardReplaceFragment extends FormWizardFragment<BankCard, CardsResponse> implements LoaderManager.LoaderCallbacks<List<Address>> {

    private static final String SCREEN_TITLE_REPLACE = "Replace Card";
    private boolean needToPause = true;
    /**
     * Request id passed to notifyRequestRequired and matched again in sendRequest; the two must
     * agree or sendRequest throws.
     */
    private static final int CALL_REQUEST_NEW_CARD = 0;
    /**
     * Step indexes shared by getNextStep and onResultSet; they count up from 0 in the order the
     * wizard shows the steps.
     */
    private static final int STEP_SELECT_ADDRESS = 0;
    private static final int STEP_CONFIRM_ADDRESS = 1;
    private static final int STEP_CONFIRM_SUCCESSFUL = 2;
    /**
     * Null until onLoadFinished stores the loaded addresses; while it is null, getNextStep shows
     * the loading state instead of a step.
     */
    private List<Address> myAddresses;
    /**
     * Set from the address step's result and handed to the confirm step.
     */
    private Address mySelectedAddress;
    /**
     * Started once addresses have loaded, and stopped before being replaced and in onDestroy, so
     * no watcher is left running.
     */
    private HomeWatcher mHomeWatcher;

    public CardReplaceFragment() {
        // Required empty public constructor
    }

    public static CardReplaceFragment newInstance(BankCard card) {
        CardReplaceFragment fragment = new CardReplaceFragment();
        // getArgs comes from the base class and packs the card so that getBaseItem can return it
        // later.
        fragment.setArguments(fragment.getArgs(card));
        return fragment;
    }

    @Override
    public void onUserAuthorised() {
        // Addresses are loaded only after authorisation; the result arrives in onLoadFinished,
        // which starts the first step.
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    protected SingleStepFragment getNextStep(int step) {
        SingleStepFragment singleStepFragment = null;
        // Before the addresses arrive, no step fragment is built, null is returned and the wizard
        // is put into its loading state.
        if (myAddresses == null) {
            setLoading(true);
        } else {
            switch (step) {
                case STEP_SELECT_ADDRESS:
                    setNextButtonVisibility(false);
                    setBackButtonVisibility(false);
                    // The list is cast to ArrayList, so myAddresses must hold that implementation.
                    // The fee shown is the one for the DAMAGED reason, the same reason sendRequest
                    // orders with.
                    singleStepFragment = SelectAddressFragment.newInstance(
                            (ArrayList<Address>) myAddresses,
                            R.string.card_replace_card_price_notification,
                            getBaseItem().getFee(BankCard.CardOrderReason.DAMAGED),
                            R.string.card_replace_card_title_message, 0);
                    break;
                case STEP_CONFIRM_ADDRESS:
                    setBackButtonVisibility(false);
                    setNextButtonVisibility(false);
                    setNextButtonText(getString(R.string.confirm));
                    singleStepFragment = CardsConfirmAddressFragment.newInstance(mySelectedAddress);
                    break;
                case STEP_CONFIRM_SUCCESSFUL:
                    setBackButtonVisibility(false);
                    setNextButtonVisibility(false);
                    setNextButtonText(getString(R.string.done));
                    singleStepFragment = CardsSuccessfulFragment.newInstance(R.string.card_replace_reorder_success_primary, R.string.card_replace_reorder_success_secondary);
                    break;
            }
        }

        return singleStepFragment;
    }

    @Override
    protected void onResultSet(int step, Object result) {
        switch (step) {
            case STEP_SELECT_ADDRESS:
                // NULL means close option
                if (result != null) {
                    // A non-null result is the chosen address; it is stored before incrementStep
                    // so that getNextStep can pass it to the confirm step.
                    mySelectedAddress = (Address) result;
                    incrementStep();
                } else {
                    closeWizard();
                }
                break;
            case STEP_CONFIRM_ADDRESS:
                Boolean isConfirmed = (Boolean) result;
                // Only a true result queues CALL_REQUEST_NEW_CARD; a false result does nothing
                // here and leaves the wizard on this step.
                if (isConfirmed) {
                    notifyRequestRequired(CALL_REQUEST_NEW_CARD);
                    setNoBackPoint();
                }
                break;
            case STEP_CONFIRM_SUCCESSFUL:
                boolean isDone = (Boolean) result;
                break;
            default:
                break;
        }
    }

    @Override
    public void onRequestSuccess(int callQueueId, CardsResponse item) {
        // When the response carries a card, it is marked NOT_ACTIVE and becomes the wizard's base
        // item; a response without a card changes nothing.
        BankCard cardRequest = item.getBankCard();

        if (cardRequest != null){
            cardRequest.setStatus(BankCard.Status.NOT_ACTIVE);
            updateBaseItem(cardRequest);

            if (!isCardActive(cardRequest)) {
                setNoBackPoint();
            }
        }
    }

    private boolean isCardActive(BankCard cardRequest) {
        // LOST or STOLEN counts as inactive; every other status, NOT_ACTIVE included, counts as
        // active.
        return !(BankCard.Status.LOST == cardRequest.getStatus()
                || BankCard.Status.STOLEN == cardRequest.getStatus());
    }

    @Override
    public void sendRequest(int callQueueId, BankCard baseItem, String pin, Response.Listener<CardsResponse> listener, ErrorHandler errorHandler, Map<String, String> httpHeaders) {
        switch (callQueueId) {
            // very important for this to match the value sent from notifyRequestRequired()
            case CALL_REQUEST_NEW_CARD:
                // Orders a REPLACEMENT with reason DAMAGED and collection by MAIL for the base
                // card's id; the pin and headers come from the wizard, and the outcome goes to the
                // given listener or error handler.
                CardsApiMgr.createCard(baseItem.getId(), BankCard.CardOrderType.REPLACEMENT,
                        BankCard.CardOrderReason.DAMAGED, BankCard.CollectionMethod.MAIL, pin, httpHeaders, listener, errorHandler);
                break;
            default:
                // Any id other than CALL_REQUEST_NEW_CARD means a request was queued that this
                // method cannot send, so it fails at once.
                throw new IllegalArgumentException("The request id '" + callQueueId + "' in " +
                        CardReplaceFragment.class.getSimpleName() + " is not a known id. Have you set the request in sendRequest()");
        }
    }

    @Override
    public String getRequestedScreenTitle() {
        return SCREEN_TITLE_REPLACE;
    }


    /**
     * Loader Manager method to load the user's addresses
     */
    @Override
    public Loader<List<Address>> onCreateLoader(int id, Bundle args) {
        // Error code "4406" is rewritten to "4406_reg" before the handler uses it; every other
        // code passes through unchanged.
        ErrorHandler errorHandler = new ErrorHandler("getAddress") {
            @Override
            public String convertErrorCode(String code) {
                return (code.equals("4406")) ? code + "_reg" : code;
            }

            @Override
            public void onTimeOutClick() {
                // A timeout and a "no" on the retry prompt both end the pending request and hide
                // the progress dialog.
                notifyRequestComplete();
                dismissProgressDialog();
            }

            @Override
            public void onTryAgainPositiveClick() {
                // Retry restarts loader 0, the same id initLoader used, so the fresh result
                // reaches onLoadFinished again.
                getLoaderManager().restartLoader(0, null, CardReplaceFragment.this);
            }

            @Override
            public void onTryAgainNegativeClick() {
                notifyRequestComplete();
                dismissProgressDialog();
            }

            @Override
            protected void onDoNothingDialogClick() {
                // This path ends the request but leaves the progress dialog as it is.
                notifyRequestComplete();
            }

            @Override
            public Activity getActivity() {
                // Resolves against the fragment's activity at the moment of the call.
                return CardReplaceFragment.this.getActivity();
            }
        };
        return new AddressesLoader(errorHandler);
    }

    @Override
    public void onLoadFinished(Loader<List<Address>> loader, List<Address> data) {
        // A loader can deliver more than once, for example after restartLoader, so any earlier
        // watcher is stopped before a new one replaces it.
        if (mHomeWatcher != null) {
            mHomeWatcher.stopWatch();
        }
        mHomeWatcher = new HomeWatcher(getActivity());
        mHomeWatcher.setOnHomePressedListener(new HomeWatcher.OnHomePressedListener() {
            @Override
            public void onHomePressed() {
                // Both a short and a long home press clear the inherited needToIncrement flag.
                needToIncrement = false;
            }

            @Override
            public void onHomeLongPressed() {
                needToIncrement = false;
            }
        });
        mHomeWatcher.startWatch();
        // The addresses must be stored before incrementStep, because getNextStep returns no step
        // while myAddresses is null.
        myAddresses = data;
        incrementStep();
        setLoading(false);
        ((BancappApplication) getActivity().getApplication()).logFirebaseScreen(getActivity(), "Banking > card replace damaged");
    }

    @Override
    public void onLoaderReset(Loader<List<Address>> loader) {

    }

    @Override
    public void onPause() {
        // When the session is no longer authorised at pause time, the wizard is closed before the
        // pause continues.
        if (!UserAccountMgr.getInstance().isAuthorised())
            closeWizard();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (mHomeWatcher != null) {
            mHomeWatcher.stopWatch();
        }
        super.onDestroy();
    }
}
