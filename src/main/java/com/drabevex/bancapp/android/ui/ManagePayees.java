/*
 * Shows the saved payees and billers as two pages of a ViewPager, with two header labels acting as
 * tabs. Tapping a label moves the pager, and every page change, whether by tap or swipe, goes
 * through showTab to recolour the labels and show the bar under the selected one. The pager gets
 * its adapter only in onUserInit, and a tapped list entry opens the matching edit screen.
 */
package com.drabevex.bancapp.android.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;

import com.drabevex.bancapp.android.R;
import com.drabevex.bancapp.android.bat.transfers.AddBillerActivity;
import com.drabevex.bancapp.android.core.util.BancappApplication;
import com.drabevex.bancapp.android.mappings.BPayBiller;
import com.drabevex.bancapp.android.mappings.Member;
import com.drabevex.bancapp.android.ui.npp.AddNppPayeeActivity;
import com.drabevex.bancapp.android.ui.searches.AbstractSearchFragment;
import com.drabevex.bancapp.android.ui.searches.SearchBillerFragment;
import com.drabevex.bancapp.android.ui.searches.SearchPayeeFragment;

/**
 * The saved payees and billers on two tabs. Each list deletes with undo through its overflow menu;
 * tapping an entry opens it for editing, and the lists reload when this screen resumes.
 */
public class ManagePayees extends AuthCheckerActivity implements AbstractSearchFragment.OnSearchItemInteraction {

    /**
     * Page indexes shared by the tab labels, showTab and the adapter; getCount must agree with
     * them.
     */
    private static final int PAGE_PAYEES = 0;
    private static final int PAGE_BILLERS = 1;

    @BindView(R.id.managePayee_vprPayees)
    ViewPager mySearchViewPager;

    @BindView(R.id.header_tab_payee)
    TextView myPayeeTextView;

    @BindView(R.id.header_tab_biller)
    TextView myBillerTextView;

    @BindView(R.id.bar_tab1)
    View myPayeeView;

    @BindView(R.id.bar_tab2)
    View myBillerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setDrawerShown(false);
        setSettingsRequired(false);

        setContentView(R.layout.manage_payees);
        BancappApplication app = (BancappApplication) getApplication();
        app.logFirebaseScreen(this, "Banking > manage payees");

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle(R.string.manage_payees);

        myPayeeTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mySearchViewPager.setCurrentItem(PAGE_PAYEES);
            }
        });
        myBillerTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mySearchViewPager.setCurrentItem(PAGE_BILLERS);
            }
        });
        mySearchViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showTab(position);
            }
        });
        // The pager starts on page 0, so the payee tab is marked as selected here to match it.
        showTab(PAGE_PAYEES);
    }

    /**
     * The lists load only for a signed-in user, so the pages are made once the user is set up.
     */
    @Override
    protected void onUserInit() {
        // The null check stops a repeated call from replacing the adapter and rebuilding both
        // pages.
        if (mySearchViewPager.getAdapter() == null) {
            mySearchViewPager.setAdapter(new SearchPagerAdapter(getSupportFragmentManager()));
            // The pager may now show a page other than the payee page, so the tabs are matched to
            // its current item.
            showTab(mySearchViewPager.getCurrentItem());
        }
    }

    @Override
    public void onSearchItemClick(Object item) {
        // A payee opens the payee editor with its type, the payee itself and saving allowed. A
        // biller opens the biller editor in edit mode. Any other item is ignored.
        if (item instanceof Member) {
            Member payee = (Member) item;
            Intent intent = new Intent(this, AddNppPayeeActivity.class);
            intent.putExtra(AddNppPayeeActivity.INTENT_EXTRA_PAYEE_TYPE, payee.getPayeeTypeEnum());
            intent.putExtra(AddNppPayeeActivity.INTENT_EXTRA_PAYEE_TO_UPDATE, payee);
            intent.putExtra(AddNppPayeeActivity.INTENT_EXTRA_CAN_SAVE, true);
            startActivity(intent);
        } else if (item instanceof BPayBiller) {
            Intent intent = new Intent(this, AddBillerActivity.class);
            intent.putExtra(AddBillerActivity.INTENT_EXTRA_IS_EDITING, true);
            intent.putExtra(AddBillerActivity.INTENT_EXTRA_BILLER, (BPayBiller) item);
            startActivity(intent);
        }
    }

    private void showTab(int position) {
        // Any position other than PAGE_PAYEES is treated as the biller tab.
        boolean payees = position == PAGE_PAYEES;
        int selected = ContextCompat.getColor(this, R.color.manage_payees_tab_selected);
        int unselected = ContextCompat.getColor(this, R.color.manage_payees_tab_unselected);
        myPayeeTextView.setTextColor(payees ? selected : unselected);
        myBillerTextView.setTextColor(payees ? unselected : selected);
        // INVISIBLE rather than GONE keeps each bar's space, so the header does not shift when the
        // tabs switch.
        myPayeeView.setVisibility(payees ? View.VISIBLE : View.INVISIBLE);
        myBillerView.setVisibility(payees ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * FragmentPagerAdapter keeps each page fragment in the fragment manager once it is made.
     * getItem therefore runs only when a page is first created, not each time the user swipes back
     * to it.
     */
    private class SearchPagerAdapter extends FragmentPagerAdapter {

        SearchPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // The same theme value from resources goes to both lists.
            int theme = getResources().getInteger(R.integer.payee_biller_theme);
            if (position == PAGE_PAYEES) {
                return SearchPayeeFragment.newInstance(theme, true, true);
            }
            return SearchBillerFragment.newInstance(theme, true);
        }

        @Override
        public int getCount() {
            return 2;
        }
    }
}
