/*
 * Wraps an authenticator screen's layout inside the shared activity_bancapp frame with rims,
 * toolbar and progress container, and checks the app's version on every resume. The single-view
 * setContentView builds the frame, installs the toolbar as action bar, binds the view fields, and
 * then reapplies the remembered loading state. When the installed version name is below the stored
 * minAppVersion, a dialog sends the user to HomeActivity and then to the store page. Colour
 * setters cascade from the rims to the toolbar to a darker status bar.
 */
package com.drabevex.bancapp.android.ui;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.drabevex.bancapp.android.R;
import com.drabevex.bancapp.android.accounts.AccountAuthenticatorActivity;
import com.drabevex.bancapp.android.managers.SharedprefsMgr;
import com.drabevex.bancapp.android.pojo.Manifest;
import com.drabevex.bancapp.android.ui.views.EasyStyleToolbar;
import com.drabevex.bancapp.android.utils.BancappColorUtils;

/**
 * Authenticator activity that uses a base layout to set another layout inside
 * and checks the minimum app version on resume
 *
 */
public class BancAppAuthenticatorActivity extends AccountAuthenticatorActivity {
    /**
     * These are null until ButterKnife binds them after the frame layout has been set.
     */
    @BindView(R.id.top_rim) View myTopRim;
    @BindView(R.id.bottom_rim) View myBottomRim;
    @BindView(R.id.bancapp_flContent) ViewGroup myContent;
    @BindView(R.id.bancapp_flProgress) ViewGroup myProgressBar;
    /**
     * The caller's own view, which stays hidden while the loading state is on.
     */
    View myCustomContent;
    /**
     * Only the single-view setContentView assigns this; the LayoutParams overload leaves it as it
     * was.
     */
    Toolbar toolbar;
    // is in a loading state
    private boolean myIsLoading;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up button opens HomeActivity with CLEAR_TOP instead of finishing, and every other
        // item returns false without asking the superclass.
        if (item.getItemId()
                == android.R.id.home) {
            Intent intent = new Intent(this, HomeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            return true;
        }
        return false;
    }

    @Override
    public void setContentView(int layoutResId) {
        // The layout is inflated without a parent and then passed to the single-view overload
        // below.
        setContentView(View.inflate(this, layoutResId, null));
    }
    @Override
    public void setContentView(View content) {
        myCustomContent = content;
        View result = View.inflate(this, R.layout.activity_bancapp, null);

        // add the content
        ViewGroup contentContainer = (ViewGroup) result.findViewById(R.id.bancapp_flContent);
        // The caller's view goes into flContent, while the frame supplies rims, toolbar and
        // progress container around it.
        contentContainer.addView(content);
        //add the toolbar
        toolbar = (Toolbar) result.findViewById(R.id.bancapp_toolbar);

        ((EasyStyleToolbar) toolbar).setVisibilityLogo(false);
        setSupportActionBar(toolbar);

        // The frame must be installed and bound before setLoadingState, which uses myProgressBar
        // with no null check.
        super.setContentView(result);
        ButterKnife.bind(this, result);
        // set loading
        setLoadingState(myIsLoading);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs on every resume, so the update dialog can appear again each time the activity
        // comes back to the foreground.
        getMinimumVersion();
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        myCustomContent = view;
        View result = View.inflate(this, R.layout.activity_bancapp, null);
        // add the content
        ViewGroup contentContainer = (ViewGroup) result.findViewById(R.id.bancapp_flContent);
        contentContainer.addView(view);
        // This overload binds against the window's decor and sets up neither toolbar nor action
        // bar.
        super.setContentView(result, params);
        ButterKnife.bind(this);
        // set loading
        setLoadingState(myIsLoading);
    }

    public void getMinimumVersion(){
        // With no stored minAppVersion entry, the check is skipped entirely.
        Manifest.ManifestItem minimumVersion = SharedprefsMgr.getManifestItem("minAppVersion");
        if(minimumVersion != null){
            String minVersion = minimumVersion.getVersion();
            String version;
            PackageInfo pInfo = null;
            try {
                pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e1) {
                Log.e(BancAppAuthenticatorActivity.class.getSimpleName(), "Failed to getPackageManager [" + e1 + "]");
            }
            // The version name string is what gets compared part by part with the minimum.
            version = pInfo.versionName;
            if(!meetsMinimumVersion(minVersion, version)){

                AlertDialog.Builder antAlert;
                // The dialog theme is picked by API level.
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    antAlert = new AlertDialog.Builder(this, R.style.MyDialogThemePostLollipop);
                }
                else
                {
                    antAlert = new AlertDialog.Builder(this, R.style.MyDialogThemePreLollipop);
                }

                antAlert.setMessage(getResources().getString(R.string.min_Version_message));
                final Intent intent = new Intent(this, HomeActivity.class);
                // The package info is copied into a final local so the click listener can read it.
                final PackageInfo finalPInfo = pInfo;
                antAlert.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // HomeActivity is started with CLEAR_TOP and this activity finishes before
                        // the store page is launched.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        finish();
                        try {
                            // The market: scheme is tried first, falling back to the web store URL
                            // when no app handles it.
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + finalPInfo.packageName)));
                        } catch (ActivityNotFoundException anfe) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + finalPInfo.packageName)));
                        }
                        dialog.dismiss();
                    }
                });
                antAlert.create().show();

            }
        }

    }

    /**
     * Compares dot-separated numeric parts pairwise up to the shorter length and stops at the
     * first part that differs. For example, min "2.3" with app "2.4.1" gives true, and
     * min "2.3" with app "2.2" gives false. Parts past the shorter length are ignored, so "2.3"
     * passes "2.3.5". An empty minimum always passes. A non-numeric part throws
     * NumberFormatException.
     */
    private boolean meetsMinimumVersion(String minVersion, String appversion){
        if (TextUtils.isEmpty(minVersion)) {
            return true;
        }
        String[] minVersionStrings = minVersion.split("\\.");
        String[] appversionStrings = appversion.split("\\.");
        for(int i=0; i < (Math.min(minVersionStrings.length, appversionStrings.length)); i++){
            Integer minVersionInt = Integer.parseInt(minVersionStrings[i]);
            Integer appVersionInt = Integer.parseInt(appversionStrings[i]);
            if(appVersionInt < minVersionInt){
                return false;
            }
            if(appVersionInt > minVersionInt){
                return true;
            }
        }
        return true;
    }

    /**
     * This must run only after setContentView has bound myProgressBar and set myCustomContent, and
     * it toggles both views even when the state is unchanged.
     */
    protected void setLoadingState(boolean isLoading){
        myProgressBar.setVisibility(isLoading? View.VISIBLE: View.GONE);
        myCustomContent.setVisibility(isLoading ? View.GONE : View.VISIBLE);

        // remember loading state
        myIsLoading = isLoading;
    }

    /**
     * The null checks allow calls before binding, and the colour then passes on to the toolbar and
     * status bar.
     */
    public void setRimColor(int color) {
        if(myTopRim != null)
            myTopRim.setBackgroundColor(color);
        if(myBottomRim  != null)
            myBottomRim.setBackgroundColor(color);

        setToolbarColor(color);
    }

    /** will only set the toolbar color and leaves the two rim stripes alone */
    public void setToolbarColor(int color){
        if(toolbar != null)
            toolbar.setBackgroundColor(color);

        setStatusbarColor(color);
    }

    /** will use the same color in darker on statusbar */
    private void setStatusbarColor(int color){
        // The status bar is only recoloured on Lollipop and later, and the window flag is needed
        // for setStatusBarColor to take effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // With statusbar_dark_percentage set to 20, percentDarker is 1.0 - 0.20 = 0.8, which
            // is the factor passed to BancappColorUtils.darker.
            float percentDarker = 1.0f - (getResources().getInteger(R.integer.statusbar_dark_percentage) / 100.0f);
            window.setStatusBarColor(BancappColorUtils.darker(color, percentDarker));
        }
    }

}
