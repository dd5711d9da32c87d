/*
 * Hosts the cards screen by adding a CardsHomeFragment to its container and rebuilding it when
 * asked. The reload_cards intent extra controls this: onStart reloads when the extra is true, and
 * onCreate and onStop reset it to false, so a rotation or a later restart does not rebuild the
 * fragment. onNewIntent stores each new intent so the next onStart sees its flag. The activity
 * also forwards activity results to visible grandchild fragments, and onManageComplete either pops
 * the deepest back stack it can reach or reloads the cards.
 */
package com.drabevex.bancapp.android.ui.cards;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.drabevex.bancapp.android.R;
import com.drabevex.bancapp.android.core.util.BancappApplication;
import com.drabevex.bancapp.android.ui.AuthCheckerActivity;
import com.drabevex.bancapp.android.ui.DrawerActivity;
import com.drabevex.bancapp.android.ui.helpers.AdditionalFeatureFragment;
import com.drabevex.bancapp.android.ui.helpers.FragmentCompleteListener;

import java.util.List;

public class CardsHomeActivity extends AuthCheckerActivity implements AdditionalFeatureFragment.FailedToLoad, FragmentCompleteListener {

    public static final String INTENT_EXTRA_RELOAD = "reload_cards";
    /**
     * The fragment now in the container, or null before the first load; loadCardsFragment keeps
     * the two in step.
     */
    CardsHomeFragment myCardsHomeFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setSettingsRequired(false);
        setContentView(R.layout.activity_cards_home);

        ((BancappApplication) getApplication()).logFirebaseScreen(this, "Banking > card manage");

        // Only a fresh start loads the fragment; after a rotation the fragment manager restores
        // the existing one.
        if (savedInstanceState == null) {
            loadCardsFragment();

            // dont restart the fragment just because we are rotating.
            getIntent().putExtra(INTENT_EXTRA_RELOAD, false);
        }

        setSelectedMenuItem(DrawerActivity.SelectedDrawerItem.CARDS);
    }

    @Override
    protected void onUserInit() {

    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Without setIntent, getIntent would keep returning the old intent and its old reload
        // flag.
        setIntent(intent);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // reload the cards home fragment
        if (getIntent().getBooleanExtra(INTENT_EXTRA_RELOAD, false)) {
            loadCardsFragment();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Clearing the flag here means a later onStart reloads only if a new intent sets it again.
        getIntent().putExtra(INTENT_EXTRA_RELOAD, false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        setDrawerItemSelected(DrawerActivity.SelectedDrawerItem.CARDS);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Walks the activity's fragments, their children and their grandchildren; only
        // grandchildren that are added and visible get the result, the level where the card pages'
        // wizards sit.
        FragmentManager manager = getSupportFragmentManager();

        List<Fragment> fragments = manager.getFragments();

        if (fragments != null) {
            for (Fragment fragment : fragments) {
                if (fragment != null) {
                    List<Fragment> childFragments = fragment.getChildFragmentManager().getFragments();
                    if(childFragments != null) {
                        for (Fragment childFragment : childFragments) {
                            List<Fragment> grandChildFragments = childFragment.getChildFragmentManager().getFragments();
                            if(grandChildFragments != null) {
                                for (Fragment grandChildFragment : grandChildFragments) {
                                    //call onActivityResult() of the active grand child fragment
                                    if (grandChildFragment.isVisible() && grandChildFragment.isAdded()) {
                                        grandChildFragment.onActivityResult(requestCode, resultCode, data);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onFailedToLoad(AdditionalFeatureFragment fragment) {
        // A feature that fails to load closes the whole screen.
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back always closes the activity; the private overload below is reached only through
        // onManageComplete.
        finish();
    }

    /**
     * Recursive: pops this manager's stack when it has entries and none of its fragments' child
     * managers do, and otherwise descends into visible fragments, stopping at the first pop. It
     * returns true only if some manager popped. Example: with one entry here and two in a visible
     * child's manager, this stack is left alone and the child's is popped one level down.
     */
    private boolean onBackPressed(FragmentManager manager) {
        boolean isBackPressed = false;
        if (manager != null) {
            List<Fragment> fragments = manager.getFragments();

            if ((manager.getBackStackEntryCount() > 0 && fragments != null)) {
                boolean hasBackStack = false;
                for (Fragment fragment : fragments) {
                    if (fragment != null) {
                        FragmentManager oldFragmentManager = fragment.getChildFragmentManager();

                        if (oldFragmentManager.getBackStackEntryCount() > 0) {
                            hasBackStack = true;
                        }
                    }
                }

                if (!hasBackStack) {
                    manager.popBackStack();
                    return true;
                }
            }

            if (fragments != null && fragments.size() > 0) {
                for (Fragment fragment : fragments) {
                    if ((fragment != null) && fragment.isVisible()) {
                        isBackPressed = onBackPressed(fragment.getChildFragmentManager());
                        if (isBackPressed) {
                            break;
                        }
                    }
                }
            }
        }
        return isBackPressed;
    }

    @Override
    public void onManageComplete(String directionFlag, AdditionalFeatureFragment fragment) {
        // Direction flag "0" means go back; any other value, null included, reloads the card list.
        if (String.valueOf(0).equals(directionFlag)) {
            onBackPressed(getSupportFragmentManager());
        } else {
            // reload cards view
            loadCardsFragment();
        }
    }

    private void loadCardsFragment() {
        // After a restore, the field is null while the container already holds a fragment;
        // adopting that fragment lets it be removed instead of left under a new one.
        Fragment existing = getSupportFragmentManager().findFragmentById(R.id.cardHomeFragmentContainer);
        if (myCardsHomeFragment == null && existing instanceof CardsHomeFragment) {
            myCardsHomeFragment = (CardsHomeFragment) existing;
        }
        if (myCardsHomeFragment != null && myCardsHomeFragment.isAdded()) {
            getSupportFragmentManager().beginTransaction().remove(myCardsHomeFragment).commit();
            myCardsHomeFragment = null;
        }

        myCardsHomeFragment = CardsHomeFragment.newInstance();

        // The fragment is added rather than replaced, so only the remove above keeps the container
        // to a single fragment.
        getSupportFragmentManager().beginTransaction().add(R.id.cardHomeFragmentContainer, myCardsHomeFragment).commit();
    }
}
