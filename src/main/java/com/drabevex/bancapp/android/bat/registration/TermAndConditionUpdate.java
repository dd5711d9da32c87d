/*
 * Shows updated terms and conditions fetched from the server and lets the user accept or decline
 * them. onCreate starts loader 0, whose TermAndConditionLoader calls APIMgr.getTermsAndConditions.
 * The result lands in onLoadFinished, which keeps the content id and renders the html in the
 * WebView, enabling OK. OK posts the acceptance with that id and the session_token from the
 * launching intent, and on success installs the token as the user's auth token. Load and
 * acceptance failures go to separate error handlers whose overrides decide whether to retry,
 * finish or go home.
 */
package com.drabevex.bancapp.android.bat.registration;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.ActivityNotFoundException;
import android.content.AsyncTaskLoader;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Loader;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.drabevex.bancapp.android.R;
import com.drabevex.bancapp.android.accounts.UserAccountMgr;
import com.drabevex.bancapp.android.managers.APIMgr;
import com.drabevex.bancapp.android.mappings.TermsAndConditions;
import com.drabevex.bancapp.android.ui.BancAppAuthenticatorActivity;
import com.drabevex.bancapp.android.ui.HomeActivity;
import com.drabevex.bancapp.android.utils.ErrorHandler;

import java.lang.ref.WeakReference;

public class TermAndConditionUpdate extends BancAppAuthenticatorActivity implements LoaderManager.LoaderCallbacks<TermsAndConditions> {

    @BindView(R.id.regDetails_wvSteps)
    WebView myWebView;
    @BindView(R.id.regDetails_flProgress)
    FrameLayout myFrameLayout;
    @BindView(R.id.btmBtns_btnOk)
    Button myBtnEnter;
    /**
     * Read from the launching intent in onCreate; it becomes the auth token only after acceptance
     * succeeds.
     */
    String session_token = "";
    /**
     * Filled from the loaded terms in onLoadFinished and sent with the acceptance.
     */
    String content_id = "";
    // The loader holds its error handler only weakly, so the activity keeps it reachable.
    private ErrorHandler myLoadErrorHandler;

    @OnClick(R.id.btmBtns_btnCancel)
    void onCancelClick() {
        setResult(RESULT_CANCELED);

        // Cancel heads to HomeActivity, finishing any screens stacked above it, after reporting
        // RESULT_CANCELED to a caller that started this for a result.
        Intent startIntent = new Intent(TermAndConditionUpdate.this, HomeActivity.class);
        startIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(startIntent);

        finish();
    }

    @OnClick(R.id.btmBtns_btnOk)
    void onSaveClick() {
        // The acceptance handler maps code 4406 to 4406_reg. Its timeout and positive try-again do
        // nothing, leaving the user on the terms to press OK again.
        ChallengesErrorHandler errorHandler = new ChallengesErrorHandler("createContentAcceptance") {
            @Override
            public void onTimeOutClick() {
            }

            @Override
            public void onTryAgainPositiveClick() {

            }
        };
        APIMgr.acceptTermsAndConditions(this, content_id, session_token, new Response.Listener<Boolean>() {
            @Override
            public void onResponse(Boolean accepted) {
                // Only a true response keeps the login's session and closes the screen; false
                // leaves the user on the terms.
                if (accepted) {
                    UserAccountMgr.getInstance().setAuthToken(session_token);
                    finish();
                }
            }
        }, errorHandler);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.term_and_condition_update);
        getLoaderManager().initLoader(0, null, this);
        // OK stays off until setData runs, so acceptance cannot go out with an empty content_id.
        myBtnEnter.setEnabled(false);

        session_token = getIntent().getStringExtra("session_token");

    }

    @Override
    public Loader<TermsAndConditions> onCreateLoader(int id, Bundle args) {

        // This runs each time loader 0 is created, including after a try-again restart, so the
        // spinner returns and myLoadErrorHandler is replaced by a fresh handler.
        showProgress(true);

        ErrorHandler errorHandler = new ErrorHandler("getContent") {
            @Override
            public void onTimeOutClick() {
                TermAndConditionUpdate.this.finish();
            }

            @Override
            public String convertErrorCode(String errorCode) {
                // Only 4406 is rewritten: "4406" becomes "4406_log", giving the load path a code
                // distinct from the acceptance path's "4406_reg". Other codes pass unchanged.
                if ( errorCode.equals("4406") ) {
                    errorCode += "_log";
                }
                return errorCode;
            }

            @Override
            public void onErrorResponse(VolleyError e) {
                TermAndConditionUpdate.this.showProgress(false);
                super.onErrorResponse(e);
            }
            @Override
            protected void onDoNothingDialogClick() {
                TermAndConditionUpdate.this.finish();
            }
            @Override
            public void onTryAgainPositiveClick() {
                // restartLoader discards the current loader and calls onCreateLoader again, so the
                // fetch repeats with a new handler.
                TermAndConditionUpdate.this.getLoaderManager().restartLoader(0, null, TermAndConditionUpdate.this);
            }

            @Override
            public void onTryAgainNegativeClick() {
                TermAndConditionUpdate.this.finish();
            }

            @Override
            public Activity getActivity() {
                return TermAndConditionUpdate.this;
            }
        };

        myLoadErrorHandler = errorHandler;
        return new TermAndConditionLoader(errorHandler);
    }

    @Override
    public void onLoadFinished(Loader<TermsAndConditions> termsAndConditionsLoader, TermsAndConditions termsAndConditions) {
        // The loader forwards only non-null results, so termsAndConditions is never null here.
        showProgress(false);
        content_id = termsAndConditions.getContentId();
        setData(termsAndConditions.getContent());
    }

    @Override
    public void onLoaderReset(Loader<TermsAndConditions> loader) {
    }

    protected void showProgress(boolean bShow) {
        if (bShow) {
            myFrameLayout.setVisibility(View.VISIBLE);
        } else {
            myFrameLayout.setVisibility(View.GONE);
        }
    }

    public void setData(String content) {
        myBtnEnter.setEnabled(true);
        String mimeType = "text/html";
        String encoding = "utf-8";

        String _content = "<p>" + content + "</p>";

        if (myWebView != null) {
            myWebView.loadDataWithBaseURL("file:///android_asset/", _content, mimeType, encoding, null);

            myWebView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Phone links open the dialer and web links open an outside app. Both return
                    // true, so the WebView does not load those URLs itself. Other schemes return
                    // false and load inside the WebView. A missing handler app is only logged.
                    if (url.startsWith("tel:")) {
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                        try {
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                        }
                        return true;
                    }
                    if (url.startsWith("http:") || url.startsWith("https:")) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        try {
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                        }
                        return true;
                    }
                    return false;
                }


            });
        }
    }

    /**
     * Being static, the loader holds no hidden reference to the activity. It reaches the activity
     * only through the weakly held error handler, which may be collected and then read as null.
     */
    private static class TermAndConditionLoader extends AsyncTaskLoader<TermsAndConditions> {

        private WeakReference<ErrorHandler> myErrorHandler;
        private TermsAndConditions myTermsAndConditions;
        private TermsAndConditions myTNCs = null;

        public TermAndConditionLoader(ErrorHandler errorHandler) {
            // The framework Loader keeps this activity's application context, which getContext
            // returns in loadInBackground.
            super(errorHandler.getActivity());
            myErrorHandler = new WeakReference<>(errorHandler);
        }

        @Override
        public TermsAndConditions loadInBackground() {
            // The response reaches the activity through the listener's own deliverResult call. The
            // value returned below is whatever myTNCs holds when the API call returns, and a null
            // there is dropped by deliverResult.
            APIMgr.getTermsAndConditions(getContext(), new Response.Listener<TermsAndConditions>() {
                @Override
                public void onResponse(TermsAndConditions momentHelpItems) {
                    myTNCs = momentHelpItems;
                    myTermsAndConditions = myTNCs;
                    deliverResult(myTermsAndConditions);
                }
            }, myErrorHandler.get());
            return myTNCs;
        }

        public ErrorHandler getErrorHandler() {
            return myErrorHandler.get();
        }

        @Override
        protected void onStartLoading() {
            super.onStartLoading();
            // A cached result, as after a configuration change, is redelivered at once. A new
            // fetch is forced only when nothing is cached.
            if (myTermsAndConditions != null) {
                deliverResult(myTermsAndConditions);
            }
            if (myTermsAndConditions == null) {
                forceLoad();
            }
        }

        @Override
        public void deliverResult(TermsAndConditions data) {
            // The value is stored before the null check, so a later onStartLoading can redeliver
            // it.
            myTermsAndConditions = data;
            if (myTermsAndConditions != null) {
                super.deliverResult(myTermsAndConditions);
            }
        }

        @Override
        protected void onStopLoading() {
            super.onStopLoading();
        }
    }

    /**
     * Handles errors for the acceptance request. Both declining a retry and the do-nothing dialog
     * open HomeActivity with CLEAR_TOP without calling finish themselves.
     */
    private abstract class ChallengesErrorHandler extends ErrorHandler {
        public ChallengesErrorHandler(String methodName) {
            super(methodName);
        }

        @Override
        public String convertErrorCode(String errorCode) {
            if ( errorCode.equals("4406")) {
                errorCode += "_reg";
            }
            return errorCode;
        }

        @Override
        public void onTryAgainNegativeClick() {
            Intent startIntent = new Intent(getActivity(), HomeActivity.class);
            startIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            TermAndConditionUpdate.this.startActivity(startIntent);
        }

        @Override
        protected void registerAgainDialog(String title, String message) {
            showDialog(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // initLoader reuses loader 0 and any result it already holds, whereas the load
                    // handler's try-again uses restartLoader to fetch again.
                    TermAndConditionUpdate.this.getLoaderManager().initLoader(0, null, TermAndConditionUpdate.this);
                }
            }, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent openIntent = new Intent(getActivity(), HomeActivity.class);
                    openIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    TermAndConditionUpdate.this.startActivity(openIntent);
                }
            }, title, message);
        }

        @Override
        protected void onDoNothingDialogClick() {
            Intent startIntent = new Intent(getActivity(), HomeActivity.class);
            startIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            TermAndConditionUpdate.this.startActivity(startIntent);
        }

        @Override
        public Activity getActivity() {
            return TermAndConditionUpdate.this;
        }

    }

}
