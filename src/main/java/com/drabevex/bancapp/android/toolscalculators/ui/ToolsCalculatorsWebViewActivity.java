/*
 * Shows one web calculator, chosen by the provider and safe name in the starting intent, after
 * asking CalculatorUtil to bring its configuration up to date. onCreate sets up the WebView and
 * the three buttons, then calls getCalculator, and CalculatorUtil answers through the
 * CalculatorListener callbacks, which switch between the updating panel, the failure panel and the
 * WebView. The calculatorIsShowing flag is shared by the three show methods: once the calculator
 * is loaded, later updating or failure callbacks leave the screen alone, and only a page load
 * error clears it again.
 */
package com.drabevex.bancapp.android.toolscalculators.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.drabevex.bancapp.android.R;
import com.drabevex.bancapp.android.core.util.BancappApplication;
import com.drabevex.bancapp.android.toolscalculators.util.CalculatorListener;
import com.drabevex.bancapp.android.toolscalculators.util.CalculatorUtil;
import com.drabevex.bancapp.android.ui.BancAppActivty;

public class ToolsCalculatorsWebViewActivity extends BancAppActivty implements CalculatorListener {

    private CalculatorUtil calcUtil = null;
    private WebView webView = null;
    private LinearLayout updatingLayout = null;
    private LinearLayout updateFailedLayout = null;
    private Button useExistingConfigBtn = null;
    private Button useOldConfigBtn = null;
    private Button tryFetchAgainBtn = null;
    private String provider = null;
    private String number_calculators = "";
    private String safeName = null;
    private String calcUrl = null;
    /**
     * True once showCalculator has loaded the calculator page; it blocks showUpdating and
     * showFailed, and onReceivedError resets it.
     */
    private boolean calculatorIsShowing = false;
    Toolbar toolbar;

    @Override
    public void onCreate(Bundle savedInstanceState)

    {
        super.onCreate(savedInstanceState);
        setContentView(View.inflate(this, R.layout.activity_tools_calculators_webview, null));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setRimColor(ContextCompat.getColor(this, R.color.section_tools_calculators_toolbar));
        BancappApplication bancappApplication = ((BancappApplication) getApplication());

        Intent intent = getIntent();
        String title = intent.getStringExtra("title");
        safeName = intent.getStringExtra("safeName");
        provider = intent.getStringExtra("provider");

        if (intent.hasExtra("numberofcalculators")) {
            number_calculators = intent.getStringExtra("numberofcalculators");
        }

        // Logs a visit event labelled with the calculator title from the intent.
        Bundle params = new Bundle();
        params.putString("category", "visits");
        params.putString("action", "ToolsAndCalculators");
        params.putString("label", title);

        bancappApplication.logFirebaseEvent(params);
        updatingLayout = (LinearLayout) this.findViewById(R.id.updating);
        updateFailedLayout = (LinearLayout) this.findViewById(R.id.update_failed);
        webView = (WebView) this.findViewById(R.id.webview);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // The flag is cleared first because showFailed does nothing while it is true, and
                // the blank page replaces the WebView's own error page.
                calculatorIsShowing = false;
                webView.loadData("<html></html>", "text/html", "utf-8");
                showFailed();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // open PDF links in an external viewer
                if (url.endsWith(".pdf")) {
                    // URLs ending in .pdf go to an external viewer; returning true stops the
                    // WebView from loading them itself, and a toast appears if no app can open the
                    // PDF.
                    try {
                        Intent pdfIntent = new Intent(Intent.ACTION_VIEW);
                        pdfIntent.setData(Uri.parse(url));
                        startActivity(pdfIntent);
                    } catch (ActivityNotFoundException e) {
                        Toast toast = Toast.makeText(ToolsCalculatorsWebViewActivity.this, "No PDF Viewer Installed", Toast.LENGTH_LONG);
                        toast.show();
                    }
                    return true;
                } else {
                    // Any other URL is left to the default WebViewClient handling.
                    return super.shouldOverrideUrlLoading(view, url);
                }
            }
        });

        // swallow JavaScript console messages
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage cm) {
                // Returning true marks each console message as handled, so nothing more is done
                // with it.
                return true;
            }
        });

        calcUtil = new CalculatorUtil(this);

        useExistingConfigBtn = (Button) this.findViewById(R.id.use_existing_button);
        useExistingConfigBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Shows the calculator from the configuration already stored, without fetching
                // again.
                showCalculator();
            }
        });

        useOldConfigBtn = (Button) this.findViewById(R.id.use_old_button);
        useOldConfigBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Does the same as the use-existing button: shows the stored calculator.
                showCalculator();
            }
        });
        tryFetchAgainBtn = (Button) this.findViewById(R.id.try_again_button);
        tryFetchAgainBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Retries the configuration fetch; the outcome arrives again through the listener
                // callbacks.
                getCalculator();
            }
        });
        // Starts the first fetch; the screen stays as laid out until a callback chooses a panel.
        getCalculator();
    }

    private void getCalculator() {
        // Passes this activity as the listener, so the result comes back through
        // onCalculatorUpToDate, onCalculatorUpdating or onConfigurationUpdateFailed.
        calcUtil.getCalculator(provider, safeName, this);
    }

    @Override
    public void onCalculatorUpToDate() {
        showCalculator();
    }

    @Override

    public void onConfigurationUpdateFailed() {

        showFailed();

    }

    @Override
    public void onCalculatorUpdating() {
        showUpdating();
    }

    private void showCalculator() {

        // Loads the page only once: repeated up-to-date callbacks or button taps do nothing until
        // an error clears the flag, and the URL is asked from calcUtil at that moment.
        if (!calculatorIsShowing) {
            calculatorIsShowing = true;
            calcUrl = calcUtil.getCalculatorUrl(provider, safeName);
            updatingLayout.setVisibility(View.GONE);
            updateFailedLayout.setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);
            webView.loadUrl(calcUrl);
        }
    }

    private void showUpdating() {

        // Keeps a calculator that is already showing on screen instead of hiding it behind the
        // updating panel.
        if (!calculatorIsShowing) {
            updateFailedLayout.setVisibility(View.GONE);
            webView.setVisibility(View.GONE);
            updatingLayout.setVisibility(View.VISIBLE);
        }

    }

    private void showFailed() {

        // Failure is shown only while no calculator page is loaded, so a failed background update
        // does not hide a working calculator.
        if (!calculatorIsShowing) {
            updatingLayout.setVisibility(View.GONE);
            webView.setVisibility(View.GONE);
            updateFailedLayout.setVisibility(View.VISIBLE);
        }

    }

    @Override
    protected View getContentView(View parentView) {
        // Wraps the given content view inside the shared app layout and sets up its toolbar, which
        // is then made the action bar.
        View layoutView = View.inflate(this, R.layout.activity_bancapp, null);
        ViewGroup contentLayout = (ViewGroup) layoutView.findViewById(R.id.bancapp_flContent);
        contentLayout.addView(parentView);

        toolbar = (Toolbar) layoutView.findViewById(R.id.bancapp_toolbar);
        // The app logo is added to the toolbar only when the show_logo_on_toolbar resource is
        // true.
        if (this.getResources().getBoolean(R.bool.show_logo_on_toolbar)) {
            toolbar.setLogo(R.drawable.ic_launcher_custom);
        }
        toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.section_tools_calculators_toolbar));
        setSupportActionBar(toolbar);
        return layoutView;

    }

}
