package com.drabevex.bancapp.android.core.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.drabevex.bancapp.android.R;
import com.drabevex.bancapp.android.core.util.BancappApplication;
import com.drabevex.bancapp.android.ui.BancAppActivty;

/**
 * Shows a web page (a form, feedback, a campaign link) inside the app. Extras: "TITLE" for the
 * toolbar, "URL" to load, and the resolved colours "sectionColor" for the rims and
 * "sectionColor_toolbar" for the toolbar. Web links stay in the page; other schemes (tel:,
 * mailto:) go to the apps that handle them.
 */
public class BancappWebViewActivity extends BancAppActivty {

    private static final int NO_COLOUR_SELECTED = -1;
    private WebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bancapp_webview);

        Intent intent = getIntent();
        int color = intent.getIntExtra("sectionColor", NO_COLOUR_SELECTED);
        int toolbarColor = intent.getIntExtra("sectionColor_toolbar", NO_COLOUR_SELECTED);
        if (color != NO_COLOUR_SELECTED) {
            setRimColor(color);
        }
        if (toolbarColor != NO_COLOUR_SELECTED) {
            setToolbarColor(toolbarColor);
        }

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        String title = intent.getStringExtra("TITLE");
        if (title != null && title.length() > 0) {
            getSupportActionBar().setTitle(title);
        }
        ((BancappApplication) getApplication()).logFirebaseScreen(this, "WebView > " + title);

        webView = findViewById(R.id.webview);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("http")) {
                    return false;
                }
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                return true;
            }
        });

        String url = intent.getStringExtra("URL");
        if (url != null && url.length() > 0) {
            webView.loadUrl(url);
        }
    }

    @Override
    public void onBackPressed() {
        // Back steps back through the pages opened in the view before it leaves the screen.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
