/*
 * Runs the home screen: a grid of feature tiles under a toolbar whose title and padlock menu item
 * follow the login state reported by UserAccountMgr. onCreate builds the layout and keeps any
 * launch extras. onResume registers the activity as an auth listener, which onPause removes again;
 * it then restores the tiles, runs the update, Play services and crash checks, and routes a
 * pending secure-message launch. A tile click shrinks every other tile and acts only once the
 * first of those animations ends. updateTitle, onPrepareOptionsMenu and onAccountAuthChange share
 * the toolbar text, and a title can be switched back to the app name after a delay.
 */
package com.drabevex.bancapp.android.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.drabevex.bancapp.android.R;
import com.drabevex.bancapp.android.accounts.UserAccountMgr;
import com.drabevex.bancapp.android.core.service.UpdateCheckService;
import com.drabevex.bancapp.android.core.ui.IfLoaderIdFactory;
import com.drabevex.bancapp.android.core.ui.tiles.IfOnAnimationDoneListener;
import com.drabevex.bancapp.android.core.ui.tiles.IfOnTileClickListener;
import com.drabevex.bancapp.android.core.ui.tiles.IfOnTileDoubleClickListener;
import com.drabevex.bancapp.android.core.ui.tiles.IfOnUpdateCheckListener;
import com.drabevex.bancapp.android.core.util.BancappApplication;
import com.drabevex.bancapp.android.core.util.StringUtils;
import com.drabevex.bancapp.android.core.widget.HomeGridLayout;
import com.drabevex.bancapp.android.managers.DataCacheMgr;
import com.drabevex.bancapp.android.managers.SecureMessageMgr;
import com.drabevex.bancapp.android.ui.securemessages.SecureMessageHomeActivity;
import com.drabevex.bancapp.android.ui.securemessages.SecureMessageMailboxActivity;
import com.drabevex.bancapp.android.ui.tiles.FeatureBaseTile;
import com.drabevex.bancapp.android.ui.tiles.FeatureTileClicked;
import com.drabevex.bancapp.android.utils.BancappColorUtils;

import java.util.Calendar;

import net.hockeyapp.android.CrashManager;
import net.hockeyapp.android.CrashManagerListener;

public class HomeActivity extends BancAppActivty implements IfOnTileClickListener, IfOnTileDoubleClickListener, IfLoaderIdFactory, IfOnUpdateCheckListener, UserAccountMgr.AccountAuthoriser, FeatureTileClicked {
    /**
     * Request code for the Play services error dialog. Its upper 16 bits are zero, so
     * onActivityResult neither forwards its result nor sets fromActivityResult.
     */
    private static final int GPS_DIALOG_REQUEST = 42;
    /**
     * Logout item captured in onPrepareOptionsMenu. It stays null until the menu is first
     * prepared, which is why updateTitle checks it each time.
     */
    private MenuItem myMenuItem;
    private String loginSubtitle;

    @BindView(R.id.home_grid)
    HomeGridLayout myGrid;

    @BindView(R.id.bancapp_toolbar)
    Toolbar toolbar;

    /**
     * Counter behind createLoaderId; it starts at 0 for each activity instance.
     */
    private int factoryLoaderId = 0;
    /**
     * Set when onActivityResult forwards a result, so the next onResume skips the tile scale-in
     * and the update check; onResume clears it again.
     */
    private boolean fromActivityResult = false;
    /**
     * How long a logout subtitle stays before the delayed task in updateTitle switches the title
     * back to the app name.
     */
    private static final long UPDATE_TOOLBAR_TITLE_AFTER_MS = 4500;
    /**
     * Launch intent extras. They are kept until a secure-message route consumes them, then set to
     * null so later resumes do not open the screen again.
     */
    private Bundle launcherBundle = null;

    /**
     * Shows title, unless it is empty. When delayMs is positive, it also schedules a main-thread
     * task that restores the app name and hides the menu item. After that, if the user is
     * authorised and the menu item exists, the item gets the padlock icon and the toolbar keeps
     * title, or loginSubtitle when title is empty; otherwise the item is hidden. Example:
     * onAccountAuthChange(1) passes 4500, so the logout subtitle shows for about 4.5 seconds.
     */
    private void updateTitle(final String title, long delayMs) {
        if(!TextUtils.isEmpty(title)){
            toolbar.setTitle(title);

            if(delayMs > 0) {
                // The task is posted to the main looper so the toolbar change runs on the UI
                // thread whichever thread calls this. The null checks inside cover fields that may
                // have been cleared by the time it runs.
                final Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(toolbar != null)
                            toolbar.setTitle(R.string.app_name);
                        if(myMenuItem != null) {
                            myMenuItem.setVisible(false);
                        }
                    }
                }, delayMs);
            }
            else {
                if(toolbar != null)
                    toolbar.setTitle(title);
            }
        }

        if(UserAccountMgr.getInstance().isAuthorised()){
            if(myMenuItem != null) {
                myMenuItem.setIcon(R.drawable.ic_padlock);
                if(!TextUtils.isEmpty(title))
                    toolbar.setTitle(title);
                else
                    toolbar.setTitle(loginSubtitle);
                return;
            }
        }

        if(myMenuItem != null) {
            myMenuItem.setVisible(false);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // setContentView must come before ButterKnife.bind, because binding looks up myGrid and
        // toolbar in the inflated layout.
        this.setContentView(R.layout.activity_home);
        ButterKnife.bind(this);

        // findViewById may return null, so the scroller is optional. When present, it never shows
        // over-scroll, and a boolean resource can force it to start scrolled to the bottom.
        final ScrollView scrollView = findViewById(R.id.scroller);
        if(scrollView != null) {
            scrollView.setOverScrollMode(ScrollView.OVER_SCROLL_NEVER);
            if(getResources().getBoolean(R.bool.force_homescreen_scroll_down)){
                // The scroll is posted rather than run at once so that it happens after layout,
                // when the content height is known.
                scrollView.post(new Runnable() {
                    public void run() {
                        scrollView.fullScroll(View.FOCUS_DOWN);
                    }
                });
            }
        }

        setStatusbarColor(ContextCompat.getColor(this,  R.color.section_main_color));
        setToolbarColor((ContextCompat.getColor(this,  R.color.home_toolbar_color)));
        setTopRimVisibility(View.GONE);

        loginSubtitle = getResources().getString(R.string.login_subtitle);

        ((BancappApplication)getApplication()).logFirebaseScreen(this, "Home");

        DataCacheMgr.getInstance().init(this);

        // With extras present, the unread secure-message count is read from them right away.
        // Routing to a secure message waits for onResume.
        launcherBundle = getIntent().getExtras();
        if(launcherBundle != null) {
            updateSMUnreadCount();
        }
     }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.logout, menu);

        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The item is cached for updateTitle. When logged out it is hidden; when logged in it
        // shows the padlock and the toolbar shows the login subtitle.
        myMenuItem = menu.findItem(R.id.menuitem_logout);

        if (myMenuItem == null) {
            return true;
        }
        if(!UserAccountMgr.getInstance().isAuthorised()) {
            myMenuItem.setVisible(false);
        }
        else {
            myMenuItem.setIcon(R.drawable.ic_padlock);
            toolbar.setTitle(loginSubtitle);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();


        // Only the logout item is handled. It asks for confirmation in a non-cancelable dialog
        // whose theme depends on the API level; any other item returns false.
        if (id == R.id.menuitem_logout) {
            AlertDialog.Builder builder;
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                builder = new AlertDialog.Builder(this, R.style.MyDialogThemePostLollipop);
            else
                builder = new AlertDialog.Builder(this, R.style.MyDialogThemePreLollipop);

            builder.setCancelable(false);
            builder.setMessage(R.string.padlock_message);
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // invalidateOptionsMenu re-runs onPrepareOptionsMenu, which hides the item if
                    // the account manager no longer reports the user as authorised.
                    UserAccountMgr.getInstance().invalidateAuthToken(HomeActivity.this);
                    invalidateOptionsMenu();
                }
            });

            AlertDialog dialog = builder.show();

            // The message view exists only after show(), so centring its text has to come after
            // that call.
            TextView messageText = dialog.findViewById(android.R.id.message);
            messageText.setGravity(Gravity.CENTER);

            return true;
        }

        return false;
    }

    /**
     * Starts UpdateCheckService one second later unless it is already running, passing forced as
     * an extra. onResume passes false and onUpdateCheck passes true. The Handler uses the calling
     * thread's looper, and any exception from startService is caught and dropped.
     */
    private void checkForUpdates(final boolean forced) {
        if(UpdateCheckService.isServiceRunning())
            return;

        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {

            @Override

            public void run() {
                try {
                    Intent intent = new Intent(HomeActivity.this, UpdateCheckService.class);
                    intent.putExtra("forced", forced);
                    startService(intent);
                }
                catch (Exception e){
                }
            }

        }, 1000);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered here and removed in onPause, so onAccountAuthChange arrives only while the
        // activity is resumed.
        UserAccountMgr.getInstance().addAuthListener(this);

        // When logged out, the toolbar is reset to the app name at once, with no delayed revert.
        if (UserAccountMgr.getInstance().isAuthorised() == false) {
            updateTitle(getResources().getString(R.string.app_name), 0);
            invalidateOptionsMenu();
        }

        checkIfGooglePlayServicesAvailable();

        // After a normal return, the tiles may still be scaled to zero by a fill-after tile-click
        // animation, and one shared 0-to-1 scale restores them. After a forwarded activity result,
        // both this and the update check are skipped.
        if(!fromActivityResult) {
            //scale the tiles back in, so that on resume they get visible
            ScaleAnimation scale = new ScaleAnimation(0, 1, 0, 1);

            for(int i=0; i<myGrid.getChildCount(); i++) {
                View child = myGrid.getChildAt(i);
                child.startAnimation(scale);
            }

            checkForUpdates(false);
        }


        // Cleared so that only the resume directly after a forwarded result is treated that way.
        fromActivityResult = false;
        this.invalidateOptionsMenu();

        checkForCrashes();

        // Launch extras are checked on every resume until a secure-message route sets them to
        // null.
        if(launcherBundle != null) {
            processLauncherBundle();
        }
    }

    @Override
    public void onPause() {
        UserAccountMgr.getInstance().removeAuthListener(this);
        super.onPause();
    }

    /**
     * Acts only on pn_type "secure_msg" with pn_sub_type "new_secure_msg_avail"; any other or
     * missing value leaves launcherBundle in place. A non-empty sm_id opens the mailbox to view
     * that message; otherwise the secure-message home screen opens. Either way the bundle is then
     * cleared.
     */
    private void processLauncherBundle() {
        if(launcherBundle.containsKey("pn_type") == true) {
            String type = launcherBundle.getString("pn_type");

            if (StringUtils.isEmpty(type) == false) {
                if(launcherBundle.containsKey("pn_sub_type") == true) {
                    String subtype = launcherBundle.getString("pn_sub_type");
                    if(StringUtils.isEmpty(subtype) == false) {
                        //depend on subtype handle further
                        if(type.equals("secure_msg") && subtype.equals("new_secure_msg_avail") == true) {
                            String smIdStr = launcherBundle.getString("sm_id");
                            if (StringUtils.isEmpty(smIdStr) == false) {
                                Intent intent = new Intent(this, SecureMessageMailboxActivity.class);
                                intent.putExtra("smRequestType", SecureMessageMgr.SecureMessageRequestType.VIEW);
                                intent.putExtra("smMsgId", smIdStr);
                                startActivity(intent);
                                launcherBundle = null;
                            } else {
                                Intent intent = new Intent(this, SecureMessageHomeActivity.class);
                                startActivity(intent);
                                launcherBundle = null;
                            }

                        }
                    }
                }
            }
        }
    }

    private void updateSMUnreadCount(){
        // Runs only from onCreate. The count arrives as a string: "3" sets the unread count to 3,
        // "-1" is ignored, and "abc" throws NumberFormatException, which is only logged.
        if(launcherBundle.containsKey("unread_count") == true) {
            try {
                String strUnreadCount = launcherBundle.getString("unread_count", "0");//not null
                int unreadCount = Integer.parseInt(strUnreadCount);
                if(unreadCount >=0) {
                    SecureMessageMgr.getInstance().setSecureMessagesUnreadCount(unreadCount);

                }
            } catch (NumberFormatException e) {
                Log.e(HomeActivity.class.getSimpleName(), e.getMessage(), e);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result is forwarded only when the request code has bits above the low 16 set. For
        // example, 65537 >> 16 = 1 is forwarded, while 42 >> 16 = 0 is not. Only forwarded results
        // set fromActivityResult.
        if(requestCode >> 16 != 0) {
            super.onActivityResult(requestCode, resultCode, data);
            this.fromActivityResult = true;
        }
    }

    /**
     * Shrinks every grid child except the one with the clicked id to zero over 400 ms around its
     * centre, and fill-after keeps it hidden. The done callback is attached to the first animation
     * only, so it fires once. If the grid has no other child, nothing animates and the callback is
     * never called.
     */
    @Override
    public void onTileClicked(final IfOnAnimationDoneListener animationDoneListener, int id) {

        boolean onlyDoOnce = true; //because listener in case of animation should be called once, and not per animation
        for(int i=0; i<myGrid.getChildCount(); i++) {
            View child = myGrid.getChildAt(i);
            if(child.getId() == id)
                continue;

            // The integer halving happens before widening to float, so a 101-pixel-high tile
            // pivots at 50, not 50.5.
            float pivotY = child.getHeight() / 2;
            float pivotX = child.getWidth() / 2;
            ScaleAnimation scale = new ScaleAnimation(1, 0, 1, 0, pivotX, pivotY);
            scale.setDuration(400);
            scale.setFillAfter(true);
            child.startAnimation(scale);


            if(onlyDoOnce) {
                scale.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        try {
                            // Exceptions from the callback are logged here instead of leaving
                            // onAnimationEnd.
                            animationDoneListener.onTileClickAnimationDone();
                        } catch (Exception e) {
                            Log.e(HomeActivity.class.getSimpleName(), e.getMessage(), e);
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                onlyDoOnce = false;
            }
        }
    }

    @Override
    public void onTileDoubleClicked(final IfOnAnimationDoneListener animationDoneListener, int id) {
    }

    /**
     * Hands out 0, 1, 2 and so on, so each loader requested through this activity gets a distinct
     * id.
     */
    @Override
    public int createLoaderId() {
        return factoryLoaderId++;
    }

    /**
     * Explicit update requests pass forced = true to the service.
     */
    @Override
    public void onUpdateCheck() {
        checkForUpdates(true);
    }

    /**
     * Only missing, outdated or disabled Play services show the platform error dialog, with
     * request code 42. Success and every other result are left alone.
     */
    private void checkIfGooglePlayServicesAvailable(){
        int r = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if(r == ConnectionResult.SERVICE_MISSING || r == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED  || r == ConnectionResult.SERVICE_DISABLED){
            GooglePlayServicesUtil.getErrorDialog(r, this, GPS_DIALOG_REQUEST).show();
        }
    }

    /**
     * Does the same shrinking of the other tiles as the id-based variant, but runs the tile's own
     * performClick when the first animation ends, and always returns true. With a single tile
     * nothing animates, so performClick is not called from here.
     */
    @Override
    public boolean onTileClicked(FeatureBaseTile tile){
        boolean onlyDoOnce = true; //because listener in case of animation should be called once, and not per animation
        for(int i=0; i<myGrid.getChildCount(); i++) {
            View child = myGrid.getChildAt(i);
            if(child == tile.getView())
                continue;

            float pivotY = child.getHeight() / 2;
            float pivotX = child.getWidth() / 2;
            ScaleAnimation scale = new ScaleAnimation(1, 0, 1, 0, pivotX, pivotY);
            scale.setDuration(400);
            scale.setFillAfter(true);
            child.startAnimation(scale);


            if(onlyDoOnce) {
                scale.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        tile.performClick();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                onlyDoOnce = false;
            }
        }

        return true;
    }

    /**
     * Double clicks are not handled here and return false, as do long clicks below.
     */
    @Override
    public boolean onTileDoubleClicked(FeatureBaseTile tile){
        return false;
    }

    @Override
    public boolean onTileLongClicked(FeatureBaseTile tile){
        return false;
    }

    /**
     * States 1, 2 and 3 show the logout subtitle, revert to the app name after 4.5 s and rebuild
     * the menu. State 0 shows the login subtitle with no revert. Any other value changes nothing.
     */
    @Override
    public void onAccountAuthChange(int authState) {
        switch (authState){
            case 1:
                updateTitle(getResources().getString(R.string.logout_subtitle), UPDATE_TOOLBAR_TITLE_AFTER_MS);
                invalidateOptionsMenu();
                break;
            case 2:
                updateTitle(getResources().getString(R.string.logout_subtitle), UPDATE_TOOLBAR_TITLE_AFTER_MS);
                invalidateOptionsMenu();
                break;
            case 3:
                updateTitle(getResources().getString(R.string.logout_subtitle), UPDATE_TOOLBAR_TITLE_AFTER_MS);
                invalidateOptionsMenu();
                break;
            case 0:
                updateTitle(getResources().getString(R.string.login_subtitle), 0);
                break;
        }
    }

    // check if app has crashed
    private void checkForCrashes() {
        // Nothing is registered when the id resource is empty. baseTime is taken at registration,
        // which happens on each resume, so the description gives seconds since then: a crash
        // 125000 ms later reports 125. Reports are set to upload automatically.
        final String hockeyAppId = getString(R.string.hockey_app_id);
        if (!TextUtils.isEmpty(hockeyAppId)){
            final long baseTime = Calendar.getInstance().getTimeInMillis();
            CrashManager.register(this, hockeyAppId,
                    new CrashManagerListener(){
                        @Override
                        public String getDescription() {
                            return "App running time before crash: " + (Calendar.getInstance().getTimeInMillis() - baseTime)/1000;
                        }

                        @Override
                        public boolean shouldAutoUploadCrashes() {
                            return true;
                        }
                    });
        }
    }

    /**
     * Applies only from Lollipop on. The colour is darkened by a factor of 1 minus the configured
     * percentage divided by 100, so 20 gives 0.8. Drawing of system bar backgrounds is enabled so
     * that setStatusBarColor takes effect.
     */
    private void setStatusbarColor(int color) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            float factor = 1.0f - (float)getResources().getInteger(R.integer.statusbar_dark_percentage) / 100.0f;
            window.setStatusBarColor(BancappColorUtils.darker(color, factor));             // WARNING: on KitKat, this does not change it
        }
    }
}
