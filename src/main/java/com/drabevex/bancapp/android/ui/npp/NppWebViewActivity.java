/*
 * Shows one of two server-provided web pages in a WebView, chosen by the PageType passed in the
 * intent. On start, loader 0 fetches a NonNativeWebView off the main thread for that page type,
 * and its URL is then loaded into the WebView with JavaScript enabled. A modal progress dialog
 * covers the fetch; it is dismissed when the result is delivered, when the page finishes, on an
 * error response and on destruction. The ErrorHandler built here closes the activity on most
 * dialog choices and restarts the loader on try-again.
 */
package com.drabevex.bancapp.android.ui.npp;

import android.app.Activity;
import android.app.LoaderManager;
import android.app.ProgressDialog;
import android.content.AsyncTaskLoader;
import android.content.Loader;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.ActionBar;

import butterknife.BindView;

import com.android.volley.VolleyError;
import com.drabevex.bancapp.android.R;
import com.drabevex.bancapp.android.managers.APIMgr;
import com.drabevex.bancapp.android.mappings.NonNativeWebView;
import com.drabevex.bancapp.android.ui.AuthCheckerActivity;
import com.drabevex.bancapp.android.utils.ErrorHandler;

import java.lang.ref.WeakReference;

/**
 * Display NPP NonNative WebView pages
 *
 * Supported PageTypes:
 * 1. NPP Payment web page
 * 2. Alias Manager web page
 *
 * To display the necessary page, pass a INTENT_EXTRA_PAGE_TYPE Intent extra
 */
public class NppWebViewActivity extends AuthCheckerActivity
        implements LoaderManager.LoaderCallbacks<NonNativeWebView> {

    /**
     * Key for a PageType value, stored as a Serializable extra; onCreate throws
     * IllegalArgumentException when the extra is absent.
     */
    public static final String INTENT_EXTRA_PAGE_TYPE = "PageType";

    private ProgressDialog progressDialog;
    private PageType pageType;
    /**
     * Keeps the loader's error handler reachable while this activity lives, since the loader
     * holds it only weakly.
     */
    private ErrorHandler loaderErrorHandler;

    @BindView(R.id.nppWebContainerWV)
    WebView webContainerWV;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setSettingsRequired(false);
        setDrawerShown(false);
        setContentView(R.layout.activity_npp_web_view);
        if (!getIntent().hasExtra(INTENT_EXTRA_PAGE_TYPE)) {
            throw new IllegalArgumentException("Missing INTENT_EXTRA_PAGE_TYPE.");
        }
        pageType = (PageType) getIntent().getSerializableExtra(INTENT_EXTRA_PAGE_TYPE);
        ActionBar actionBar = getSupportActionBar();
        switch (pageType) {
            case NPP_PAYMENT:
                actionBar.setTitle(getString(R.string.npp_payment_tile_title));
                break;
            case ALIAS_MANAGER:
                actionBar.setTitle(getString(R.string.npp_manage_alias_tile_title));
                break;
        }

        // Enabled before any URL is loaded, so the setting applies to the fetched page.
        webContainerWV.getSettings().setJavaScriptEnabled(true);
        webContainerWV.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                webContainerWV.setVisibility(View.GONE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                showProgress(false);
            }
        });
        webContainerWV.setWebChromeClient(new WebChromeClient());
    }

    @Override
    protected void onUserInit() {
        // Do nothing
    }

    @Override
    protected void onDestroy() {
        // Dismissing the dialog before super.onDestroy keeps its window from outliving the
        // activity.
        showProgress(false);
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // initLoader reuses a loader that already exists, so after a stop and start the cached
        // NonNativeWebView is delivered again instead of being fetched again.
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public Loader<NonNativeWebView> onCreateLoader(int id, Bundle args) {
        showProgress(true);
        // Kept in a field because the loader refers to the handler only weakly.
        loaderErrorHandler = getErrorHandler();
        return new NonNativeWebViewLoader(loaderErrorHandler, pageType);
    }

    @Override
    public void onLoadFinished(Loader<NonNativeWebView> loader, NonNativeWebView data) {
        showProgress(false);
        // Null data, for example after an error, leaves the WebView blank; the handler's dialogs
        // decide what happens next.
        if (data != null) {
            webContainerWV.loadUrl(data.getMyUrl());
        }
    }

    @Override
    public void onLoaderReset(Loader<NonNativeWebView> loader) {

    }

    protected void showProgress(boolean show) {
        if (show) {
            progressDialog = ProgressDialog.show(this, "",
                    getString(R.string.spinner_processing), true);
            progressDialog.setIndeterminate(true);
            progressDialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.progressbar));
        } else {
            if (!show && progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

    private ErrorHandler getErrorHandler() {
        return new ErrorHandler("getNppWebView") {
            @Override
            public void onErrorResponse(VolleyError e) {
                // Hides the progress dialog before the default error handling runs.
                NppWebViewActivity.this.showProgress(false);
                super.onErrorResponse(e);
            }

            @Override
            public String convertErrorCode(String errorCode) {
                if (errorCode.equals("4406")) {
                    errorCode += "_log";
                }
                return errorCode;
            }

            // The dialog choices here, except try-again, finish the activity, because there is no
            // page to show.
            @Override
            protected void onDoNothingDialogClick() {
                finish();
            }

            @Override
            public void onTimeOutClick() {
                finish();
            }

            @Override
            public void onTryAgainPositiveClick() {
                // Restarting drops the old loader and its cache, so the fetch runs again.
                getLoaderManager().restartLoader(0, null, NppWebViewActivity.this);
            }

            @Override
            public void onTryAgainNegativeClick() {
                finish();
            }

            @Override
            public Activity getActivity() {
                return NppWebViewActivity.this;
            }
        };
    }

    public enum PageType {
        NPP_PAYMENT,
        ALIAS_MANAGER
    }

    /**
     * Caches its last delivered result. A null result is cached as null, so the next start fetches
     * again, and onReset clears a non-null cache.
     */
    private static class NonNativeWebViewLoader extends AsyncTaskLoader<NonNativeWebView> {
        private WeakReference<ErrorHandler> errorHandler;
        private PageType pageType;
        private NonNativeWebView nonNativeWebView;

        NonNativeWebViewLoader(ErrorHandler errorHandler, PageType pageType) {
            super(errorHandler.getActivity());
            this.errorHandler = new WeakReference<>(errorHandler);
            this.pageType = pageType;
        }

        public ErrorHandler getErrorHandler() {
            return errorHandler.get();
        }

        @Override
        public NonNativeWebView loadInBackground() {
            switch (pageType) {
                case NPP_PAYMENT:
                    // Each page type is sent to APIMgr as its own numeric code, 1 or 2.
                    return APIMgr.getNonNativeWebView(errorHandler.get(), 1);
                case ALIAS_MANAGER:
                    return APIMgr.getNonNativeWebView(errorHandler.get(), 2);
            }
            return null;
        }

        @Override
        protected void onStartLoading() {
            super.onStartLoading();
            if (nonNativeWebView != null) {
                deliverResult(nonNativeWebView);
            } else {
                forceLoad();
            }
        }

        @Override
        public void deliverResult(NonNativeWebView data) {
            nonNativeWebView = data;
            super.deliverResult(data);
        }

        @Override
        protected void onReset() {
            nonNativeWebView = null;
            super.onReset();
        }
    }

}
