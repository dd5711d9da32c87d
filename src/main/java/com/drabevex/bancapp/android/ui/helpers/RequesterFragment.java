/*
 * Base for fragments that send one network request about a parcelable base item and handle its
 * typed response. notifyRequestRequired shows the progress dialog, builds a CardsErrorHandler and
 * a response listener, and hands both to the subclass's sendRequest. A Challenger response that
 * carries a challenge starts ChallengesActivity instead of reporting success. Its OK result is
 * encrypted into challenge parameters and the request is sent again with a fresh replay id. The
 * base item is read from the arguments built by getArgs, and completion is reported to the
 * activity's FragmentCompleteListener or the parent fragment.
 */
package com.drabevex.bancapp.android.ui.helpers;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;

import androidx.fragment.app.Fragment;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.drabevex.bancapp.android.bat.settings.ChallengesActivity;
import com.drabevex.bancapp.android.core.util.Utils;
import com.drabevex.bancapp.android.pojo.Challenger;
import com.drabevex.bancapp.android.utils.Encrypter;
import com.drabevex.bancapp.android.utils.ErrorHandler;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public abstract class RequesterFragment<T extends Parcelable, S> extends AuthorisedFragment {

    /**
     * Bundle key for the base item, shared by getArgs, onCreate and updateBaseItem.
     */
    private static final String AGR_BASE_ITEM = "AGR_BASE_ITEM";
    private FragmentCompleteListener myListener;
    private T myBaseItem;

    /**
     * Meant as the fragment's arguments; onCreate reads the item back from this bundle.
     */
    protected Bundle getArgs(T baseItem) {
        Bundle args = new Bundle();
        args.putParcelable(AGR_BASE_ITEM, baseItem);
        return args;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments must be set before creation, since getArguments() is dereferenced here.
        myBaseItem = getArguments().getParcelable(AGR_BASE_ITEM);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Without the interface only a warning is logged and myListener stays null, while
            // notifyRequestComplete calls it directly.
            myListener = (FragmentCompleteListener) activity;
        } catch (ClassCastException e) {
            Log.w(RequesterFragment.class.getSimpleName(),
                    "The attached activity doesn't implement " + FragmentCompleteListener.class.getSimpleName());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result while added is handled; the request code is the one used to launch the
        // challenge, so the retry targets the same request.
        if (resultCode == Activity.RESULT_OK && isAdded()) {
            final String BATresult = data.getStringExtra("RESULT");
            String matrixName = data.getStringExtra("matrixName");
            // A new replay id for the challenged retry.
            String replayId = UUID.randomUUID().toString();

            String biometricResult = Encrypter.encryptPin(getActivity(), BATresult, false);
            Map<String, String> challengeParams = new HashMap<>();
            // Keyed by the matrix name the challenge screen returns, with the encrypted result as
            // the value.
            challengeParams.put(matrixName, biometricResult);

            notifyRequestRequired(requestCode, replayId, challengeParams);
        }
    }

    public abstract String getRequestedScreenTitle();

    public abstract void onRequestSuccess(int requestCode, S response);

    public abstract void sendRequest(int requestCode, T baseItem, String replayId, Response.Listener<S> listener, ErrorHandler errorHandler, Map<String, String> challengeParams);

    protected T getBaseItem() {
        return myBaseItem;
    }

    protected void updateBaseItem(T baseItem) {
        // Keeps the arguments in step with the field, so the updated item is the one onCreate
        // reads if the fragment is recreated.
        getArguments().putParcelable(AGR_BASE_ITEM, baseItem);
        myBaseItem = baseItem;
    }

    protected void showValidationDialog(String validationMessage) {
        // Built with request code 0 and no replay data only to reuse its message dialog.
        CardsErrorHandler cardsErrorHandler = new CardsErrorHandler(0, null, null);
        cardsErrorHandler.showDoNothingDialog(validationMessage);
    }

    protected void notifyRequestComplete() {
        // Uses the fragment's tag as the commitId.
        myListener.onManageComplete(getTag(), this);
    }

    protected void notifyRequestCompleteToTargetFragment() {
        Fragment targetFrag = getParentFragment();
        // The parent is only notified if it implements the interface.
        if (targetFrag != null && targetFrag instanceof FragmentCompleteListener) {
            ((FragmentCompleteListener) targetFrag).onManageComplete(getTag(), this);
        }
    }

    protected void notifyRequestRequired(final int requestCode) {
        // First attempt: a fresh replay id and no challenge parameters.
        notifyRequestRequired(requestCode, UUID.randomUUID().toString(), null);
    }

    private void notifyRequestRequired(final int requestCode, String replayId, Map<String, String> challengeParams) {
        // The dialog is closed by either the response listener or the error handler.
        showProgressDialog("Processing your request...");

        // Keeps request code, replay id and parameters so onTryAgainPositiveClick can send the
        // same request again.
        CardsErrorHandler responseErrorListener = new CardsErrorHandler(requestCode, replayId, challengeParams);
        Response.Listener<S> responseListener = new Response.Listener<S>() {
            @Override
            public void onResponse(S response) {
                dismissProgressDialog();
                // A response after detaching is dropped once the dialog is closed.
                if (isAdded()) {
                    if (response instanceof Challenger) {
                        Challenger challenger = (Challenger) response;
                        // A Challenger with no challenge is handled as an ordinary success.
                        if (challenger.getChallenge() != null) {
                            // User is challenged
                            Intent intent = new Intent(getActivity(), ChallengesActivity.class);
                            intent.putExtra("Challenge", challenger.getChallenge());
                            // Launched from the activity with the same request code, ending this
                            // attempt without calling onRequestSuccess.
                            getActivity().startActivityForResult(intent, requestCode);
                            return;
                        }
                    }
                    onRequestSuccess(requestCode, response);
                }
            }
        };
        sendRequest(requestCode, myBaseItem, replayId, responseListener, responseErrorListener, challengeParams);

    }

    public void onDoNothingDialogClick() {
        // Allow children classes to override this method
    }

    public void onTimeOutClick() {
        // Allow children classes to override this method
    }

    public void onTryAgainNegativeClick() {
        // Allow children classes to override this method
    }

    /**
     * Error handler tied to one request: it dismisses the dialog before the base handling and
     * forwards dialog buttons to the fragment's overridable hooks.
     */
    public class CardsErrorHandler extends ErrorHandler {

        private int myRequestCode;
        private String myReplayId;
        private Map<String, String> myChallengeParams;

        public CardsErrorHandler(int requestCode, String replayId, Map<String, String> challengeParams) {
            myReplayId = replayId;
            myChallengeParams = challengeParams;
            myRequestCode = requestCode;
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            RequesterFragment.this.dismissProgressDialog();
            super.onErrorResponse(error);
        }

        @Override
        public String convertErrorCode(String errorCode) {
            return Utils.convert4406LogError(errorCode);
        }

        @Override
        public void onTimeOutClick() {
            RequesterFragment.this.onTimeOutClick();
        }

        @Override
        public void onTryAgainPositiveClick() {
            // Resends with the stored replay id and parameters, so a retry repeats the same
            // request.
            RequesterFragment.this.notifyRequestRequired(myRequestCode, myReplayId, myChallengeParams);
        }

        @Override
        public void onTryAgainNegativeClick() {
            RequesterFragment.this.onTryAgainNegativeClick();
        }

        @Override
        protected void onDoNothingDialogClick() {
            RequesterFragment.this.onDoNothingDialogClick();
        }

        @Override
        public Activity getActivity() {
            // Returns null once the fragment is detached, so no detached activity is handed to the
            // base handler.
            return RequesterFragment.this.isAdded() ? RequesterFragment.this.getActivity() : null;
        }
    }
}
