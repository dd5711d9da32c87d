/*
 * Wraps each screen's content in a navigation drawer layout and routes drawer taps to the app's
 * main sections. All three setContentView overloads end in the three-argument one, which reads the
 * TLS_Server flag and the secure-message switch. It then either nests the content inside
 * activity_drawer's flContent and wires the NavigationView, or hands the bare content up with only
 * a back arrow. The drawer choice must be made through setDrawerShown before setContentView runs,
 * because the up button, the checked menu item and the drawer listener all depend on which layout
 * was built. Drawer taps start the target activity and mark the matching item through
 * setSelectedMenuItem.
 */
package com.drabevex.bancapp.android.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.drabevex.bancapp.android.R;
import com.drabevex.bancapp.android.bat.main.MainActivity;
import com.drabevex.bancapp.android.managers.SecureMessageMgr;
import com.drabevex.bancapp.android.ui.cards.CardsHomeActivity;
import com.drabevex.bancapp.android.ui.dialogs.DialogFactory;
import com.drabevex.bancapp.android.ui.securemessages.SecureMessageHomeActivity;
import com.drabevex.bancapp.android.ui.views.NonNativeBankingMain;

/**
 * Shows Navigation Drawer and Back Arrow
 */
public class DrawerActivity extends BancAppActivty {
    /**
     * Set by setDrawerShown and read by setContentView, onOptionsItemSelected and isDrawerAdded;
     * true unless a caller turns it off before the content is set.
     */
    private boolean myIsDrawerShown = true;

    /**
     * Becomes true only in the drawer branch of setContentView; setDrawerShown throws while it is
     * true.
     */
    private boolean myIsContentInflated;

    /**
     * Assigned only in the drawer branch of setContentView, as is myNavView; both stay null when
     * the drawer is off, so drawer calls need that branch to have run.
     */
    private DrawerLayout mDrawerLayout;

    private NavigationView myNavView;

    /**
     * Read from the TLS_Server boolean resource; together with an SDK below KITKAT it turns the
     * additional services entry into an unsupported-feature dialog.
     */
    private boolean isTLSServer;
    // Whether the secure messages drawer item is shown, read from
    // SecureMessageMgr when the content view is set.
    private boolean isSecureMessagesEnabled = false;

    /**
     * Each value maps to one drawer menu id in setSelectedMenuItem.
     */
    public enum SelectedDrawerItem {
        HOME, BANKING, ADDITIONAL_SERVICES, CARDS, SECURE_MESSAGES;
    }

    @Override
    public void setContentView(int layoutResID) {
        // Inflates with a null parent, so the result goes through the same path as the other
        // overloads.
        setContentView(View.inflate(this, layoutResID, null));
    }

    @Override
    public void setContentView(View theContent) {
        setContentView(theContent, null);
    }

    /**
     * Places the activity's content inside the flContent child of
     * activity_drawer when the drawer is shown.
     */
    @Override
    public void setContentView(View theContent,
            ViewGroup.LayoutParams theParams) {
        View contentToAdd = getContentView(theContent);

        // These values are read on every setContentView call, before setupDrawerContent uses
        // isSecureMessagesEnabled and the listener uses isTLSServer.
        isTLSServer = getResources().getBoolean(R.bool.TLS_Server);
        setToolbarColor(ContextCompat.getColor(this,
                R.color.section_banking_toolbar));
        isSecureMessagesEnabled = SecureMessageMgr.getInstance()
                .isEnabled();

        if (myIsDrawerShown) {
            View result = View.inflate(this, R.layout.activity_drawer, null);
            ViewGroup parent = (ViewGroup) result
                    .findViewById(R.id.flContent);
            // The content becomes a child of flContent, so the drawer layout, not the content, is
            // the root handed to the activity.
            parent.addView(contentToAdd);
            mDrawerLayout = (DrawerLayout) result
                    .findViewById(R.id.drawer_layout);
            myNavView = (NavigationView) result.findViewById(R.id.nav_view);

            // Secure-message visibility and the item listener are only wired when the inflated
            // layout contains nav_view.
            if (myNavView != null) {
                setupDrawerContent();
            }

            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            // In drawer mode the up button shows the menu icon and, per onOptionsItemSelected,
            // opens the drawer instead of going back.
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_menu);
            getSupportActionBar()
                    .setHomeActionContentDescription(
                            R.string.accessibility_drawer_menu_button);
            super.setContentNoGarrnish(result);
            myIsContentInflated = true;
        } else {
            // Without the drawer the up arrow keeps its default icon and onOptionsItemSelected
            // finishes the activity when it is tapped.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            super.setContentNoGarrnish(contentToAdd);
            myIsContentInflated = false;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        // android.R.id.home is the action bar's up/home button.
        case android.R.id.home:
            if (myIsDrawerShown) {
                mDrawerLayout.openDrawer(GravityCompat.START);
            } else {
                // Home button activate back in activities
                finish();
            }
            // Returning true marks the press as consumed, so the superclass does not handle it as
            // well.
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Marks the drawer menu item matching the given item as checked.
     */
    protected void setSelectedMenuItem(SelectedDrawerItem itemSelected) {
        // Uses myNavView, which is only set when the drawer layout was inflated, so this must only
        // be called in drawer mode after setContentView.
        switch (itemSelected) {
        case HOME:
            myNavView.setCheckedItem(R.id.drawerItem_home);
            break;
        case BANKING:
            myNavView.setCheckedItem(R.id.drawerItem_banking);
            break;
        case SECURE_MESSAGES:
            myNavView.setCheckedItem(R.id.drawerItem_secure_messages);
            break;
        case ADDITIONAL_SERVICES:
            // Example: on an SDK below KITKAT with TLS_Server true the condition is false and
            // nothing is checked, matching the drawer listener, which shows a dialog there instead
            // of opening the section.
            if (!((Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
                    && isTLSServer)) {
                myNavView.setCheckedItem(R.id.drawerItem_additional);
            }

            break;
        case CARDS:
            myNavView.setCheckedItem(R.id.drawerItem_cards);
            break;
        default:
            break;
        }
    }

    public boolean isDrawerAdded() {
        return myIsDrawerShown;
    }

    /**
     * Controls whether the navigation drawer is shown. Defaults to true.
     * Note: This method must be called before setContentView().
     */
    public void setDrawerShown(boolean isDrawer) {
        // Once the drawer layout has been inflated the layout choice is already applied, so
        // changing the flag is refused.
        if (myIsContentInflated) {
            throw new IllegalStateException(
                    "setMyDrawerShown() should be called before setContentView() has been called");
        } else {
            myIsDrawerShown = isDrawer;
        }
    }

    private void setupDrawerContent() {

        // Hides the secure messages entry when SecureMessageMgr reported it disabled during
        // setContentView.
        myNavView.getMenu().findItem(R.id.drawerItem_secure_messages)
                .setVisible(isSecureMessagesEnabled);

        myNavView.setNavigationItemSelectedListener(
                new NavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(
                            MenuItem menuItem) {
                        // The tapped item is checked and every drawer closed before the target
                        // activity is started.
                        menuItem.setChecked(true);
                        mDrawerLayout.closeDrawers();

                        Intent intentToStart;
                        switch (menuItem.getItemId()) {
                        case R.id.drawerItem_home:
                            intentToStart = new Intent(
                                    DrawerActivity.this, HomeActivity.class);
                            // CLEAR_TOP removes the activities above an existing HomeActivity in
                            // the task, so Home returns to that instance rather than stacking a
                            // new one.
                            intentToStart.addFlags(
                                    Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            setSelectedMenuItem(SelectedDrawerItem.HOME);
                            startActivity(intentToStart);
                            break;
                        case R.id.drawerItem_banking:
                            intentToStart = new Intent(
                                    DrawerActivity.this, MainActivity.class);
                            // Bring an existing instance to the front
                            intentToStart.addFlags(
                                    Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                            setSelectedMenuItem(
                                    SelectedDrawerItem.BANKING);
                            startActivity(intentToStart);
                            break;
                        case R.id.drawerItem_secure_messages:
                            intentToStart = new Intent(
                                    DrawerActivity.this,
                                    SecureMessageHomeActivity.class);
                            // Bring an existing instance to the front
                            intentToStart.addFlags(
                                    Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                            setSelectedMenuItem(SelectedDrawerItem.SECURE_MESSAGES);
                            startActivity(intentToStart);
                            break;
                        case R.id.drawerItem_additional:
                            // Same condition as in setSelectedMenuItem: an older SDK plus
                            // TLS_Server shows the unsupported-feature dialog, whose only OK
                            // button dismisses it, and no activity is started.
                            if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
                                    && isTLSServer) {
                                DialogInterface.OnClickListener dialogOKClickListener = new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(
                                            DialogInterface dialog,
                                            int which) {
                                        dialog.dismiss();

                                    }
                                };
                                DialogFactory.createDialogAndShow(
                                        DrawerActivity.this, "",
                                        getString(
                                                R.string.no_supported_feature),
                                        getString(R.string.ok),
                                        dialogOKClickListener, null,
                                        null, false);
                            } else {
                                intentToStart = new Intent(
                                        DrawerActivity.this,
                                        NonNativeBankingMain.class);
                                // Bring an existing instance to the front
                                intentToStart.addFlags(
                                        Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                setSelectedMenuItem(
                                        SelectedDrawerItem.ADDITIONAL_SERVICES);
                                startActivity(intentToStart);
                            }
                            break;
                        case R.id.drawerItem_cards:
                            intentToStart = new Intent(
                                    DrawerActivity.this,
                                    CardsHomeActivity.class);
                            // Bring an existing instance to the front
                            intentToStart.addFlags(
                                    Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                            // The "reload_cards" extra is set to true on every navigation to the
                            // cards screen.
                            intentToStart.putExtra(
                                    "reload_cards",
                                    true);
                            setSelectedMenuItem(SelectedDrawerItem.CARDS);
                            startActivity(intentToStart);
                            break;
                        // Any menu id without a case here throws, so a new drawer item needs its
                        // own case.
                        default:
                            // Signals a menu item in the menu xml file that
                            // is not handled here
                            throw new IllegalArgumentException(
                                    "This item has not been set in the navigation views menu xml");
                        }
                        // Returning true keeps the tapped item displayed as selected.
                        return true;
                    }
                });
    }

    /**
     * Public route to setSelectedMenuItem, with the same drawer-only precondition.
     */
    public void setDrawerItemSelected(SelectedDrawerItem selectedItem) {
        setSelectedMenuItem(selectedItem);
    }
}
