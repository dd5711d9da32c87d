/*
 * Shows HTML body content, a URL or a fallback message in a WebView under a title taken from the
 * intent. Content wins when both content and a URL are given. Any navigation whose URL contains
 * the back-override extra is intercepted and opens HomeActivity instead. Loading state is switched
 * on after the load starts and off in onPageFinished.
 */
package com.drabevex.bancapp.android.bat.main;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;

import com.drabevex.bancapp.android.R;
import com.drabevex.bancapp.android.core.util.BancappApplication;
import com.drabevex.bancapp.android.ui.BancAppActivty;
import com.drabevex.bancapp.android.ui.HomeActivity;

/**
 * Activity for displaying static html content or a URL in a web view.
 */
public class BankingWebViewActivity extends BancAppActivty {

    /**
     * Intent extra keys the caller sets; BACK_OVERRIDE_URL is a substring that, when a navigated
     * URL contains it, returns the user home.
     */
    public static final String INTENT_EXTRA_TITLE = "title";
    public static final String INTENT_EXTRA_CONTENT = "content";
    public static final String INTENT_EXTRA_URL = "url";
    public static final String INTENT_EXTRA_BACK_OVERRIDE_URL = "back_override_url";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_banking_webview);
        Intent intent = getIntent();
        String title = intent.getStringExtra(INTENT_EXTRA_TITLE);
        ((BancappApplication)getApplication()).logFirebaseScreen(this, "InternalContent");

        String content = intent.getStringExtra(INTENT_EXTRA_CONTENT);
        String url = intent.getStringExtra(INTENT_EXTRA_URL);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(title);
        setRimColor(ContextCompat.getColor(this, R.color.section_banking_toolbar));
        WebView webView = (WebView) findViewById(R.id.webview);
        // JavaScript is on for both inline content and remote URLs.
        webView.getSettings().setJavaScriptEnabled(true); // enable JavaScript
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                setLoadingState(false);
            }

            /* (non-Javadoc)
             * @see android.webkit.WebViewClient#shouldOverrideUrlLoading(android.webkit.WebView, java.lang.String)
             */
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String original) {
                // The filter is read from the intent on every navigation and matched as a plain
                // substring.
                String filter = getIntent().getStringExtra(INTENT_EXTRA_BACK_OVERRIDE_URL);
                if (filter != null && original != null && original.contains(filter)) {
                    Intent mainIntent = new Intent(BankingWebViewActivity.this, HomeActivity.class);
                    // CLEAR_TOP finishes the activities above HomeActivity, this one included,
                    // when HomeActivity is already in the task.
                    mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(mainIntent);
                    // Returning true stops the WebView loading the intercepted URL; false lets it
                    // load the URL itself.
                    return true;
                } else {
                    return false;
                }
            }
        });

        // The base URL points into the assets html/css folder, so the relative stylesheet link
        // resolves to defaultWebview.css there.
        if (content != null && content.length() > 0)
            webView.loadDataWithBaseURL("file:///android_asset/html/css/", "<html><head><link rel=\"stylesheet\" type=\"text/css\" href=\"defaultWebview.css\" /></head><body>" + content + "</body></html>", "text/html", "UTF-8", null);
        else if (url != null && url.length() > 0) {
            webView.loadUrl(url);
        } else
            webView.loadData("<html>No content provided.<br/>Please make sure you configure some content or a URL for this web view.</html>", "text/html", null);
        // WebView loads are asynchronous, so onPageFinished runs later and clears this loading
        // state.
        setLoadingState(true);
    }
}
