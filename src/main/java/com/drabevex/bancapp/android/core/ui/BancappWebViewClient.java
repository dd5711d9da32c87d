package com.drabevex.bancapp.android.core.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.drabevex.bancapp.android.ui.CallToActionActivity;

/**
 * Keeps a content WebView on the page it shows: every link tapped in it is sent out instead. App
 * actions ("localAction:...") go to CallToActionActivity, "tel:" links to the dialler and every
 * other link to the app that views it.
 */
public class BancappWebViewClient extends WebViewClient {

    private final Activity activity;

    public BancappWebViewClient(Activity activity) {
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Intent intent;
        if (url.startsWith("localAction:")) {
            intent = new Intent(activity, CallToActionActivity.class);
            intent.putExtra("url", url);
        } else if (url.startsWith("tel:")) {
            intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
        } else {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        }
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
        return true;
    }
}
