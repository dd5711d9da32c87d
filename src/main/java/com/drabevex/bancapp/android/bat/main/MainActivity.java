/*
 * Hosts the banking screen's three tabs (summary, accounts and payments) in a view pager with a
 * tab strip, and routes account selections between the tab fragments. setupViewPager registers the
 * fragments in tab order and keeps currentVisibleFragment in step with page-selection events.
 * onAccountSelected compares that tag with the caller's tag to decide which fragment to update.
 * The payments fragment is told when it is shown or hidden. A launch intent can open the payments
 * tab, and every later intent returns to the summary tab.
 */
package com.drabevex.bancapp.android.bat.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.drabevex.bancapp.android.R;
import com.drabevex.bancapp.android.managers.APIMgr;
import com.drabevex.bancapp.android.managers.BankAccount;
import com.drabevex.bancapp.android.managers.BankAccountsMgr;
import com.drabevex.bancapp.android.ui.AuthCheckerActivity;
import com.drabevex.bancapp.android.ui.DrawerActivity;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AuthCheckerActivity implements onAccountSelectedListener {

        /**
         * Intent extra that carries a tab index; of the possible values, only TAB_PAYMENTS changes
         * the starting tab.
         */
        public static final String INTENT_SHOW_TAB = "SHOW_TAB";
        /**
         * These tags are compared with the uuid passed to onAccountSelected and are stored in
         * currentVisibleFragment.
         */
        public static final String FRAG_TAG_SUMMARY = "SUMMARY";
        public static final String FRAG_TAG_ACCOUNTS = "ACCOUNTS";
        public static final String FRAG_TAG_PAYMENTS = "PAYMENTS";
        /**
         * Tab indices; they must match the order in which setupViewPager adds the fragments.
         */
        public static final int TAB_SUMMARY = 0;
        public static final int TAB_ACCOUNTS = 1;
        public static final int TAB_PAYMENTS = 2;
        /**
         * Replaced in instantiateItem, so calls reach the fragment instances the pager actually
         * shows.
         */
        private AccountsFragment accountsFragment;
        private TransfersFragment transfersFragment;
        private ViewPager viewPager;
        
        private String currentVisibleFragment;
        
        @Override
        public void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);

                setContentView(R.layout.main);
                viewPager = (ViewPager) findViewById(R.id.viewpager);
                if (viewPager != null) {
                        setupViewPager(viewPager);
                }

                TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
                // Tab labels come from the adapter's getPageTitle.
                tabLayout.setupWithViewPager(viewPager);

                if (getIntent().hasExtra(INTENT_SHOW_TAB)) {
                        int tab = getIntent().getIntExtra(INTENT_SHOW_TAB, 0);
                        if (tab == TAB_PAYMENTS) {
                                viewPager.setCurrentItem(TAB_PAYMENTS);
                        }
                }
        }

        @Override
        public void onNewIntent(final Intent intent) {
                super.onNewIntent(intent);
                if (viewPager != null) {
                // Go back to the summary tab
                        viewPager.setCurrentItem(TAB_SUMMARY);
                }
        }

        private void setupViewPager(ViewPager viewPager) {
                // Summary is page 0, the pager's starting page, so the visible tag starts there.
                currentVisibleFragment = FRAG_TAG_SUMMARY;
                
                Adapter adapter = new Adapter(getSupportFragmentManager()) {
                        @Override
                        public Object instantiateItem(ViewGroup container, int position) {
                                // After a state restore the fragment manager can hand back
                                // existing fragments instead of the ones created below; storing
                                // them here keeps the fields pointing at the live instances.
                                Object item = super.instantiateItem(container, position);
                                if (position == TAB_ACCOUNTS) {
                                        accountsFragment = (AccountsFragment) item;
                                } else if (position == TAB_PAYMENTS) {
                                        transfersFragment = (TransfersFragment) item;
                                }
                                return item;
                        }
                };

                SummaryFragment summaryFragment = new SummaryFragment();
                // Titles are taken from the array in a different order from the tabs: entry 3 for
                // summary, 0 for accounts and 1 for payments.
                adapter.addFragment(summaryFragment, getResources().getStringArray(R.array.tabs_lables)[3]);
                
                accountsFragment = new AccountsFragment();
                adapter.addFragment(accountsFragment, getResources().getStringArray(R.array.tabs_lables)[0]);

                transfersFragment = new TransfersFragment();
                adapter.addFragment(transfersFragment, getResources().getStringArray(R.array.tabs_lables)[1]);
                
                viewPager.setAdapter(adapter);
                // A limit of 2 around any page covers all three pages, so no tab fragment is
                // destroyed while it is off screen.
                viewPager.setOffscreenPageLimit(2);

                viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                        @Override
                        public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {
                        }

                        @Override
                        public void onPageSelected(final int position) {
                                // Only the payments fragment gets visibility calls; selecting
                                // either other tab tells it that it is hidden.
                                switch (position) {
                                        case TAB_PAYMENTS:
                                                currentVisibleFragment = FRAG_TAG_PAYMENTS;
                                                transfersFragment.onViewVisible();
                                                break;
                                        case TAB_ACCOUNTS:
                                                currentVisibleFragment = FRAG_TAG_ACCOUNTS;
                                                transfersFragment.onViewHidden();
                                                break;
                                        case TAB_SUMMARY:
                                                currentVisibleFragment = FRAG_TAG_SUMMARY;
                                                transfersFragment.onViewHidden();
                                                break;
                                }
                                
                        }

                        @Override
                        public void onPageScrollStateChanged(final int state) {
                        }
                });
        }

        @Override
        protected void onUserInit() {
                // nothing to do here
        }

        @Override
        protected void onResume() {
                super.onResume();

                setDrawerItemSelected(DrawerActivity.SelectedDrawerItem.BANKING);

                // Balances refresh on resume only when accounts are loaded, the user is authorised
                // and a network connection exists.
                if (isAccountsLoaded() && isAuthorised() && APIMgr.isConnected(this)) {
                        BankAccountsMgr.getInstance().updateAccountBalance(this);
                }
        }

        /**
         * The uuid names the fragment that raised the call, and the tab currently visible decides
         * the target. Combinations not listed below are ignored.
         */
        @Override
        public void onAccountSelected(String uuid, BankAccount account) {
                
                if (uuid.equals(FRAG_TAG_SUMMARY) && currentVisibleFragment.equals(FRAG_TAG_SUMMARY)) {
                     // The call came from the summary fragment so update the account fragment
                        // with the selected account.
                        accountsFragment.setSelectedAccount(account.getAccountNum());
                        // Moves the user from summary to the accounts tab, which fires
                        // onPageSelected and updates currentVisibleFragment.
                        viewPager.setCurrentItem(TAB_ACCOUNTS);
                        return;
                } else if (uuid.equals(FRAG_TAG_ACCOUNTS) && 
                        (currentVisibleFragment.equals(FRAG_TAG_ACCOUNTS) || currentVisibleFragment.equals(FRAG_TAG_SUMMARY))) {
                        // The call came from the account fragment so update the transfer fragment
                        // with the selected account.
                        transfersFragment.setSelectedAccount(account.getAccountNum());
                } else if (uuid.equals(FRAG_TAG_PAYMENTS) && currentVisibleFragment.equals(FRAG_TAG_PAYMENTS)) {
                        // The call came from the transfer fragment so update the account fragment
                        // with the selected account.
                        accountsFragment.setSelectedAccount(account.getAccountNum());
                }
              
        }

        /**
         * Keeps fragments and titles in two parallel lists indexed by tab position; addFragment
         * must be called in tab order before the adapter is set on the pager.
         */
        static class Adapter extends FragmentPagerAdapter {
                private final List<Fragment> mFragments = new ArrayList<>();
                private final List<String> mFragmentTitles = new ArrayList<>();

                public Adapter(FragmentManager fm) {
                        super(fm);
                }

                public void addFragment(Fragment fragment, String title) {
                        mFragments.add(fragment);
                        mFragmentTitles.add(title);
                }

                @Override
                public Fragment getItem(int position) {
                        return mFragments.get(position);
                }

                @Override
                public int getCount() {
                        return mFragments.size();
                }

                @Override
                public CharSequence getPageTitle(int position) {
                        return mFragmentTitles.get(position);
                }
        }
}
