package com.drabevex.bancapp.android.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import butterknife.BindView;
import butterknife.OnClick;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.drabevex.bancapp.android.R;
import com.drabevex.bancapp.android.ui.dialogs.DialogFactory;

/**
 * Shows terms and conditions loaded from a URL or given as inline HTML. The result is RESULT_OK
 * only when the user accepts; otherwise it is RESULT_CANCELED.
 */
public class TermsAndConditionsActivity extends AuthCheckerActivity {

    /**
     * When both extras are present, the URL is used and the HTML extra is ignored.
     */
    public static final String INTENT_EXTRA_URL = "tncUrl";
    public static final String INTENT_EXTRA_FILE = "tncHtmlFile";

    @BindView(R.id.tncWebContainerWV)
    WebView webContainerWV;

    @BindView(R.id.tncAcceptBTN)
    Button acceptBTN;

    @BindView(R.id.tncCancelBTN)
    Button cancelBTN;

    /**
     * Once set, Accept stays disabled after the page finishes loading.
     */
    private boolean isError;
    private String url;
    private String htmlPage;
    private ProgressDialog progressDialog;
    private RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setSettingsRequired(false); //This ensures that the settings are not required
        setDrawerShown(false);
        setContentView(R.layout.activity_terms_and_conditions);

        // Set the action bar title
        getSupportActionBar().setTitle(getString(R.string.tnc_title));
        isError = false;

        // Show the progress and keep accept disabled until the page is loaded
        showProgress(true);
        // Accept is enabled only in onPageFinished, and only when no error was recorded.
        acceptBTN.setEnabled(false);

        // Specify an object to respond to rendering & loading events
        webContainerWV.getSettings().setJavaScriptEnabled(true);
        webContainerWV.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                Log.e(TermsAndConditionsActivity.class.getSimpleName(), error.getErrorCode() + " - " + error.getDescription().toString());
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                // This runs for any resource on the page, so a failing sub-resource also disables
                // Accept and shows the failure dialog.
                isError = true;
                notifyUserOfFailure("Failed to load the T&C page. " + errorResponse.getReasonPhrase());
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The progress dialog is hidden whether or not an error occurred.
                showProgress(false);
                acceptBTN.setEnabled(!isError);
            }
        });

        // TODO why do we need WebChromeClient ?
        webContainerWV.setWebChromeClient(new WebChromeClient());
        webContainerWV.clearCache(true); // TODO why do we want to clear the cache ?

        // Load the given URL, or HTML file
        if (getIntent().hasExtra(INTENT_EXTRA_URL)) {
            url = getIntent().getStringExtra(INTENT_EXTRA_URL);
            loadHtmlPage(url,
                    new com.android.volley.Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            htmlPage = response;
                            if (TextUtils.isEmpty(htmlPage)) {
                                isError = true;
                                notifyUserOfFailure("Failed to load the T&C page.");
                            } else {
                                webContainerWV.loadDataWithBaseURL(null, htmlPage, "text/html", "utf-8", null);
                            }
                        }
                    }, new com.android.volley.Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Nothing is loaded into the WebView on this path, so onPageFinished
                            // will not hide the progress dialog. It is hidden here instead.
                            showProgress(false);
                            notifyUserOfFailure("Fails to load the T&C page. " + error.getMessage());
                        }
                    });
        } else if (getIntent().hasExtra(INTENT_EXTRA_FILE)) {
            htmlPage = getIntent().getStringExtra(INTENT_EXTRA_FILE);
            if (TextUtils.isEmpty(htmlPage)) {
                isError = true;
                notifyUserOfFailure("Failed to load the T&C page.");
            } else {
                // Inline HTML always uses loadDataWithBaseURL, whatever the SDK version.
                webContainerWV.loadDataWithBaseURL(null, htmlPage, "text/html", "utf-8", null);
            }
        } else {
            isError = true;
            notifyUserOfFailure("Missing INTENT_EXTRA_URL.");
        }
        // The default result is cancel, so back, Cancel and every failure return RESULT_CANCELED.
        // Only onAcceptClick switches it to RESULT_OK.
        setResult(Activity.RESULT_CANCELED);
    }

    @OnClick(R.id.tncAcceptBTN)
    void onAcceptClick() {
        setResult(Activity.RESULT_OK);
        finish();
    }

    @OnClick(R.id.tncCancelBTN)
    void onCancleClick() {
        finish();
    }

    @Override
    protected void onUserInit() {
    }

    @Override
    protected void onDestroy() {
        if (requestQueue != null) {
            requestQueue.stop();
        }
        super.onDestroy();
    }

    /**
     * Utility method used for displaying / hiding the progress overlay
     *
     * @param show Boolean value specifying if the progress should be shown or not.
     */
    private void showProgress(boolean show) {
        if (show) {
            // Each call with true creates a new dialog; a call with false dismisses only the most
            // recent one.
            progressDialog = ProgressDialog.show(this, "", getString(R.string.spinner_processing), true);
            progressDialog.setIndeterminate(true);
            progressDialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.progressbar));
        } else if (!show && progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Utility method for loading an HTML page from the supplied URL
     *
     * @param urlString     (Required) The String URL for the page requested to be loaded
     * @param successAction (Required) The Response.Listener display action to take if page was successfully loaded
     * @param failureAction (Required) The Response.ErrorListener display action to take if page was failed to be loaded
     */
    private void loadHtmlPage(String urlString, com.android.volley.Response.Listener<String> successAction, com.android.volley.Response.ErrorListener failureAction) {

        if (TextUtils.isEmpty(urlString)) {
            isError = true;
            notifyUserOfFailure("T&C URL not received.");
            return;
        }

        // Instantiate the RequestQueue and populate the coming HTML document (if any)
        requestQueue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, urlString, successAction, failureAction);
        requestQueue.add(stringRequest);
    }

    /**
     * Utility method for displaying a network failure when either the URL for the HTML page
     * was not received or page couldn't be loaded
     *
     * @param errorDetails (Required) The String error message to log
     */
    private void notifyUserOfFailure(String errorDetails) {
        showProgress(false);
        String messageTitle = getString(R.string.tnc_no_page_found);
        // Dismissing the failure dialog also finishes the activity, which then returns
        // RESULT_CANCELED.
        DialogInterface.OnClickListener dismissAction = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        };

        Log.e(TermsAndConditionsActivity.class.getSimpleName(), errorDetails);

        DialogFactory.createDialogAndShow(this, null, messageTitle, getString(R.string.ok), dismissAction,
                null, null, false);
    }
}
