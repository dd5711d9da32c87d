/*
 * Shows account cards in a pager that loops and reports which account is selected. Only account
 * numbers go into the fragment arguments, and each onCreateView turns them back into BankAccount
 * objects from BankAccountsMgr to build an ImagePagerAdapter, which is then wrapped in
 * LoopPagerAdapter. The selection is held as an account number in mySelectedAccount; it is saved
 * in instance state and applied again after each adapter swap, once the pager has been moved to a
 * large middle position. Calls to incrementAccount made before the view exists are counted and
 * replayed after setup. Each page change notifies the host activity and, for an authorised user, a
 * parent fragment that implements AccountChanged.
 */
package com.drabevex.bancapp.android.core.ui;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.squareup.picasso.Picasso;
import com.drabevex.bancapp.android.R;
import com.drabevex.bancapp.android.accounts.UserAccountMgr;
import com.drabevex.bancapp.android.core.util.StringUtils;
import com.drabevex.bancapp.android.managers.BankAccount;
import com.drabevex.bancapp.android.managers.BankAccountsMgr;
import com.drabevex.bancapp.android.managers.SharedprefsMgr;
import com.drabevex.bancapp.android.pojo.BalanceType;
import com.drabevex.bancapp.android.ui.views.LoopPagerAdapter;
import com.drabevex.bancapp.android.ui.views.LoopViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment that displays Account information such as number, name and type
 * Supports scrolling through multiple accounts
 */

public class AccountSelector extends Fragment implements ViewPager.OnPageChangeListener {

    /**
     * Implemented by the host activity or the parent fragment; onPageSelected passes it the
     * account shown on the new page.
     */
    public interface AccountChanged {
        void onAccountChanged( BankAccount bankAccount );
    }
    /**
     * Only an activity host is checked for this interface; it is called at the end of every
     * onCreateView, after the adapter is attached and any saved selection is applied.
     */
    public interface Init {
        void onAccountSelectorInit();
    }

    /**
     * Set by ButterKnife in onCreateView and set back to null by unbind in onDestroyView, so the
     * public methods that check it for null are detecting whether the view exists.
     */
    @BindView(R.id.accountSelector_viewPager)
    LoopViewPager         myViewPager;
    @BindView(R.id.accTrans_prgMain) RelativeLayout myProgressLayout;

    private static final String ARG_ACCOUNT_NUM = "ARG_ACCOUNT_NUM";
    /**
     * The account numbers in the arguments are the list that survives recreation; myAccounts is
     * rebuilt from them, not saved.
     */
    private static final String BUNDLE_KEY_ACCOUNTS      = "ACCOUNTS";
    private static final String BUNDLE_KEY_ACCOUNT_TITLE = "ACCOUNT_TITLE";
    private static final int    ITEM_NOT_FOUND           = -1;
    private static final int    OFF_SCREEN_PAGES         = 4;

    private Unbinder               unbinder;
    private AccountChanged         myAccountChangedListener;
    private AccountSelector.Init   myInitListener;
    /**
     * The list passed to newInstance is replaced in onCreateView by one rebuilt from the
     * arguments, so the order shown is BankAccountsMgr's order.
     */
    private List<BankAccount>      myAccounts;
    /**
     * Account number to select once the pager can move; null or empty leaves the pager at its
     * centred starting position.
     */
    private String                 mySelectedAccount;
    private String                 myAccountTitle;
    private ImagePagerAdapter      myAdapter;
    /**
     * Also read by ImagePagerAdapter when it inflates a page, to hide the arrows.
     */
    private boolean                myUILocked = false;
    private int                    myIncrementNum = 0; //Stores number of times requested to increment

    //Returns a AccountSelector instance passing in account numbers that will be displayed ...
    public static AccountSelector newInstance(List<BankAccount> accountList) {
        String[] accounts = getAccountNumbers(accountList);
        Bundle args = new Bundle();
        args.putStringArray(BUNDLE_KEY_ACCOUNTS, accounts);
        AccountSelector newInstance = new AccountSelector();
        newInstance.setArguments(args);
        newInstance.myAccounts = accountList;
        return newInstance;
    } //newInstance

    //Returns AccountSelector instance passing in both the account title and account numbers
    public static AccountSelector newInstance(String title, List<BankAccount> accountList) {
        String[] accounts = getAccountNumbers(accountList);
        Bundle args = new Bundle();
        args.putStringArray(BUNDLE_KEY_ACCOUNTS, accounts);
        args.putString(BUNDLE_KEY_ACCOUNT_TITLE, title);
        AccountSelector newInstance = new AccountSelector();
        newInstance.setArguments(args);
        newInstance.myAccounts = accountList;
        return newInstance;
    }

    /**
     * Keeps list order; an empty list gives an empty array.
     */
    private static String[] getAccountNumbers(List<BankAccount> accountList) {
        String[] accounts = new String[accountList.size()];
        for (int i = 0; i < accountList.size(); i++) {
            accounts[i] = accountList.get(i).getAccountNum();
        }
        return accounts;
    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
        View rootView = inflater.inflate(R.layout.fragment_account_selector, null);
        unbinder = ButterKnife.bind(this, rootView);

        myProgressLayout.setVisibility( View.GONE );
        // Must run before the saved selection is restored, because setSelectedAccount searches
        // myAdapter's accounts.
        loadAccounts();

        // Read here and used by each page inflated later; an empty title hides the title view.
        myAccountTitle = getArguments().getString( BUNDLE_KEY_ACCOUNT_TITLE );

        if (savedInstanceState != null && savedInstanceState.containsKey(ARG_ACCOUNT_NUM)) {
            mySelectedAccount = savedInstanceState.getString(ARG_ACCOUNT_NUM);
            // This jump happens before the centring runnable posted by setAdapter runs. That
            // runnable then calls setSelectedAccount again, so the restored account ends up
            // selected relative to the centred position.
            setSelectedAccount(mySelectedAccount);
        }
        // A single account is always locked, because there is nowhere to swipe to.
        lockView(myUILocked || myAccounts.size() == 1);

        //Perform any increment actions that were requested before view init
        // Posted after the centring runnable from setAdapter, so these moves follow the centring.
        myViewPager.post(
            new Runnable() {
                @Override
                public void run() {
                    // Copies the counter and zeroes it first, so a later onCreateView cannot
                    // replay the same moves. For example, two calls before the view existed give
                    // two smooth moves forward of one page each.
                    int incrementNum = myIncrementNum;
                    myIncrementNum = 0;
                    for (int i = 0; i < incrementNum; i++) {
                        incrementAccount();
                    }
                }
            }
        );

        if ( getActivity() instanceof Init ) {
            myInitListener = (Init)getActivity();
            myInitListener.onAccountSelectorInit();
        }
        return rootView;
    } //onCreateView

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // unbind sets myViewPager and myProgressLayout to null, which is what the null checks in
        // this class test.
        unbinder.unbind();
    } //onDestroyView

    @Override
    public void onAttach( Context context ) {
        super.onAttach( context );

        if ( getActivity() instanceof AccountChanged ) {
            myAccountChangedListener = (AccountChanged)getActivity();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        myAccountChangedListener = null;
        myInitListener = null;
    } //onDestroy

    @Override
    public void onResume() {
        super.onResume();
        // The listener is registered only while resumed, so page changes while paused send no
        // onPageSelected callbacks.
        myViewPager.addOnPageChangeListener( this );
    } //onResume

    @Override
    public void onPause() {
        super.onPause();
        myViewPager.removeOnPageChangeListener( this );
    } //onPause

    public boolean isLocked() {
        return myUILocked;
    }

    public void setProgressLayout(boolean isOpen) {
        if ( myProgressLayout != null ) {
            myProgressLayout.setVisibility( isOpen ? View.VISIBLE : View.GONE );
        }
    }

    private void setAdapter( List<BankAccount> accounts ) {
        myAccounts = accounts;

        // The balance type preference is read each time the adapter is rebuilt, so a changed
        // preference shows only after the next rebuild.
        BalanceType displayBalanceType = SharedprefsMgr.getDefaultBalanceType();

        myAdapter = new ImagePagerAdapter( myAccounts, displayBalanceType );
        LoopPagerAdapter loopPagerAdapter = new LoopPagerAdapter( myAdapter );
        myViewPager.setAdapter( loopPagerAdapter );

        // Posted so the jump runs after the pager has taken the new adapter. Starting at size ×
        // 500 leaves room to scroll back; with 3 accounts the start is 1500, and 1500 % 3 = 0
        // gives the first account.
        myViewPager.post(
            new Runnable() {
                @Override
                public void run() {
                    //Pick a big position in the middle of the list
                    myViewPager.setCurrentItem( myAccounts.size() * 500, false );
                    if ( !StringUtils.isEmpty( mySelectedAccount ) ) {
                        setSelectedAccount( mySelectedAccount );
                    }
                }
            }
        );
    } //setAdapter

    /**
     * Always builds and attaches a new adapter and recentres, so the previous pager position is
     * lost; only mySelectedAccount carries the selection over. The pager must exist when this is
     * called.
     */
    private void updateAdapter( List<BankAccount> accounts ) {
        myAccounts = accounts;

        BalanceType displayBalanceType = SharedprefsMgr.getDefaultBalanceType();

        myAdapter = new ImagePagerAdapter( myAccounts, displayBalanceType );
        LoopPagerAdapter loopPagerAdapter = new LoopPagerAdapter( myAdapter );
        myViewPager.setAdapter( loopPagerAdapter );

        myViewPager.post(
            new Runnable() {
                @Override
                public void run() {
                    //Pick a big position in the middle of the list
                    myViewPager.setCurrentItem(myAccounts.size() * 500, false);
                    if (!StringUtils.isEmpty(mySelectedAccount)) {
                        setSelectedAccount(mySelectedAccount);
                    }
                }
            }
        );
    } //updateAdapter

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Reads the selection from the pager, or from the fallback in getSelectedAccount, and also
        // updates mySelectedAccount; when there are no accounts nothing is saved.
        BankAccount selectedAccount = getSelectedAccount();
        if (selectedAccount != null) {
            mySelectedAccount = selectedAccount.getAccountNum();
            if (!StringUtils.isEmpty(mySelectedAccount)) {
                outState.putString(ARG_ACCOUNT_NUM, mySelectedAccount);
            }
        }
    } //onSaveInstanceState

    /**
     * myUILocked is stored even without a view, so onCreateView can apply it later. A lock
     * installs a listener that consumes every touch, which blocks swiping; setCurrentItem calls in
     * code are not affected.
     */
    public void lockView( boolean lock ) {
        myUILocked = lock;
        if ( myViewPager != null ) {
            if ( lock ) {
                myViewPager.setOnTouchListener(
                    new View.OnTouchListener() {
                        @Override
                        public boolean onTouch( View v, MotionEvent event ) {
                            return true;
                        }
                    }
                );
            } else {
                myViewPager.setOnTouchListener(null);
            }
        }
    } //lockView

    /**
     * Without a view nothing happens: neither the arguments nor the list change. With a view, the
     * arguments are updated as well, so later loadAccounts, updateSortOrder and the fallback in
     * getSelectedAccount use the new accounts.
     */
    public void updateAccounts( List<BankAccount> accountList ) {
        if ( myViewPager != null ) {
            Bundle args = getArguments();
            args.putStringArray( BUNDLE_KEY_ACCOUNTS, getAccountNumbers( accountList ) );
            updateAdapter( accountList );
        }
    } //updateAccounts

    /**
     * Sets the pager's current adapter again so that its pages are rebuilt; unlike setAdapter, no
     * centring runnable is posted.
     */
    public void refresh() {
        if ( myViewPager != null && myViewPager.getAdapter() != null  ) {
            myViewPager.setAdapter(myViewPager.getAdapter());
        }
    }

    public List<BankAccount> getAccounts() {
        return myAccounts;
    }

    public BankAccount getSelectedAccount() {
        // Fallback used when there is no view or the list is empty: the accounts are rebuilt from
        // the arguments, an empty result gives null, no stored number gives the first account, and
        // otherwise BankAccountsMgr is asked for the stored number directly.
        if ( myViewPager == null || getAccounts().isEmpty() ) {
            Bundle args = getArguments();
            List<BankAccount> accounts = getAccounts( args.getStringArray( BUNDLE_KEY_ACCOUNTS ) );
            if ( accounts.isEmpty() ) {
                return null;
            } else if( StringUtils.isEmpty( mySelectedAccount ) ) {
                return accounts.get( 0 );
            } else {
                return BankAccountsMgr.getInstance().getAccount( mySelectedAccount );
            }
        } else {
            int position = myViewPager.getCurrentItem();
            List<BankAccount> accounts = getAccounts();
            // Maps the looping position to an index; with 3 accounts, position 1502 gives index 2.
            return accounts.get( position % accounts.size() );
        }
    } //getSelectedAccount

    public void setSelectedAccount( String accountNumber ) {
        // Stored before any move, so setAdapter's runnable can apply it again later even if the
        // account is not found now.
        mySelectedAccount = accountNumber;
        if ( myViewPager != null ) {
            List<BankAccount> accounts = myAdapter.getAccounts();
            int nextPosition = ITEM_NOT_FOUND;
            // The search does not stop at the first match, so if an account number appears twice
            // the last one wins.
            for ( int i = 0; i < accounts.size(); i++ ) {
                if ( accounts.get( i ).getAccountNum().equals( accountNumber ) ) {
                    nextPosition = i;
                }
            }

            // Moves to the next occurrence of the target index at or after the current one,
            // without animation. With 4 accounts at position 2001 (index 1, base 500), target 3
            // gives 2003 and target 0 gives 501 × 4 = 2004; a target equal to the current index
            // causes no move.
            if ( nextPosition != ITEM_NOT_FOUND ) {
                int currentPosition = myViewPager.getCurrentItem();
                int currentItemPosition  = currentPosition % accounts.size();
                int currentPositionBase  = currentPosition / accounts.size();

                //Jump to the next occurrence of the account at or after the current position
                //in the looping pager
                if ( nextPosition > currentItemPosition ) {
                    myViewPager.setCurrentItem( ( currentPositionBase * accounts.size() ) + nextPosition, false );
                } else if ( nextPosition < currentItemPosition ) {
                    myViewPager.setCurrentItem( ( ( currentPositionBase + 1 ) * accounts.size() ) + nextPosition, false );
                }
            }
        }
    } //setSelectedAccount

    public void incrementAccount() {
        if ( myViewPager == null ) {
            //If view is null, store number of times this method is called for use when view is init
            myIncrementNum++;
        } else {
            int position = myViewPager.getCurrentItem();
            // Smooth scroll one page forward; because the pager loops, the last account is
            // followed by the first.
            myViewPager.setCurrentItem( position + 1, true );
        }
    } //incrementAccount

    @Override
    public void onPageScrolled( int position, float positionOffset, int positionOffsetPixels ) {
    }

    @Override
    public void onPageSelected( int position ) {
        BankAccount selectedAccount = getSelectedAccount();
        if ( myAccountChangedListener != null ) {
            myAccountChangedListener.onAccountChanged( selectedAccount );
        }
        Fragment parentFragment = getParentFragment();
        if ( parentFragment != null ) {
            if ( parentFragment instanceof AccountChanged ) {
                // A parent fragment is notified only while the user is authorised; the host
                // activity is notified either way.
                if ( UserAccountMgr.getInstance().isAuthorised() ) {
                    AccountChanged accountChangedListener  = (AccountChanged)parentFragment;
                    accountChangedListener.onAccountChanged( selectedAccount );
                }
            }
        }

        // Called on every page change, whether or not any listener was notified.
        UserAccountMgr.getInstance().updateSessionWithBat( getActivity(), null, null );
    } //onPageSelected

    @Override
    public void onPageScrollStateChanged( int state ) {
    }

    private void loadAccounts() {
        Bundle          args     = getArguments();
        // The account list always comes from the arguments, not from the myAccounts field.
        List<BankAccount> accounts = getAccounts( args.getStringArray( BUNDLE_KEY_ACCOUNTS ) );
        setAdapter( accounts );
    }

    public void updateSortOrder() {
        Bundle          args     = getArguments();
        List<BankAccount> accounts = getAccounts( args.getStringArray( BUNDLE_KEY_ACCOUNTS ) );
        // Clearing the selection means the recentred pager lands on index 0, the first account in
        // the manager's current order.
        mySelectedAccount = null;
        updateAdapter( accounts );
    }

    private List<BankAccount> getAccounts( String[] accountNumberlist ) {
        List<BankAccount> accountList = new ArrayList<>();
        // The result follows BankAccountsMgr's order and not the array's order. Numbers the
        // manager does not know are dropped, and each manager account is added at most once; for
        // example, [B, A] against manager [A, B, C] gives [A, B].
        for ( BankAccount loopAccount : BankAccountsMgr.getInstance().getAccounts() ) {
            for ( String accountNumber : accountNumberlist ) {
                if ( accountNumber.equals( loopAccount.getAccountNum() ) ) {
                    accountList.add( loopAccount );
                    break;
                }
            }
        }
        return accountList;
    }

    /**
     * An inner class so that its pages can read the fragment's myViewPager, myUILocked and
     * myAccountTitle.
     */
    public class ImagePagerAdapter extends PagerAdapter {

        private List<BankAccount> myAccounts;
        private BalanceType       myDisplayingBalanceType;

        public ImagePagerAdapter( List<BankAccount> accounts, BalanceType displayingBalanceType ) {
            myDisplayingBalanceType = displayingBalanceType;
            myAccounts = accounts;
        }

        /**
         * Replaces the data in place and notifies the pager, instead of building a new adapter.
         */
        public void updateAccounts( List<BankAccount> accounts, BalanceType displayingBalanceType ) {
            myDisplayingBalanceType = displayingBalanceType;
            myAccounts = accounts;
            notifyDataSetChanged();
        }

        public List<BankAccount> getAccounts() {
            return myAccounts;
        }

        @Override
        public int getCount() {
            return myAccounts.size();
        }

        @Override
        public boolean isViewFromObject( View view, Object object ) {
            // Each page's view is its own key, because instantiateItem returns the inflated view.
            return view == (View)object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final View itemView = View.inflate( container.getContext(), R.layout.account_summary, null );
            // position is used directly as an index into myAccounts, so it has to be between 0 and
            // getCount() - 1.
            BankAccount bankAccount = myAccounts.get( position );

            ImageView previousButton = itemView.findViewById( R.id.arrowLeft );
            ImageView nextButton = itemView.findViewById( R.id.arrowRight );
            previousButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick( View view ) {
                    // The arrows move relative to the pager's current item, not to this page's own
                    // position.
                    int originalPosition = myViewPager.getCurrentItem();
                    myViewPager.setCurrentItem( originalPosition - 1, true );
                }
            });

            nextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick( View view ) {
                    int originalPosition = myViewPager.getCurrentItem();
                    myViewPager.setCurrentItem( originalPosition + 1, true );
                }
            });

            // INVISIBLE keeps the space the arrows take, so the layout is the same whether they
            // show or not.
            if (getCount() == 1 || myUILocked) {
                previousButton.setVisibility( View.INVISIBLE );
                nextButton.setVisibility( View.INVISIBLE );
            } else {
                previousButton.setVisibility( View.VISIBLE );
                nextButton.setVisibility( View.VISIBLE );
            }

            ImageView imageView = itemView.findViewById( R.id.myimage );
            String imageUri = BankAccountsMgr.getInstance().getAccountImageUri(container.getContext(), bankAccount.getAccountNum() );

            // An image from BankAccountsMgr takes priority over the account's default image URI;
            // when both are empty, imageView is left as the layout set it.
            if ( TextUtils.isEmpty( imageUri ) ){
                if ( !TextUtils.isEmpty( bankAccount.getDefaultImageURI() ) ){
                    Picasso.with( container.getContext() ).load( Uri.parse( bankAccount.getDefaultImageURI() ) ).fit().centerCrop().into( imageView );
                }
            } else {
                Picasso picasso = Picasso.with(container.getContext());
                // Clearing Picasso's cache entry first makes a new image saved under the same URI
                // load, instead of the cached copy.
                picasso.invalidate(imageUri);
                picasso.load( imageUri ).fit().centerCrop().into( imageView );
            }

            TextView accTitleView  = itemView.findViewById(R.id.accTitle);
            TextView accLabelView  = itemView.findViewById(R.id.accLabel);
            TextView accNumberView = itemView.findViewById( R.id.accNumber );
            TextView amountTypeView = itemView.findViewById(R.id.amountType);
            TextView amountView = itemView.findViewById( R.id.amount );

            if ( TextUtils.isEmpty( myAccountTitle ) ) {
                accTitleView.setVisibility( View.GONE );
            } else {
                accTitleView.setVisibility( View.VISIBLE );
                accTitleView.setText( myAccountTitle );
            }
            accLabelView.setText( bankAccount.getLabel() );

            String accountNumber = bankAccount.getAccountNum();
            accNumberView.setText( accountNumber );

            String amountString;
            // Any type other than AVAILABLE shows the current balance.
            if ( myDisplayingBalanceType == BalanceType.AVAILABLE ) {
                amountString = StringUtils.formatToCurrency(bankAccount.getAvailableBalanceInDollars());
            } else {
                amountString = StringUtils.formatToCurrency(bankAccount.getCurrentBalanceInDollars());
            }
            amountView.setText(amountString);
            amountTypeView.setText( myDisplayingBalanceType.getShortDisplayString() );

            container.addView( itemView, 0 );
            return itemView;
        } //instantiateItem

        @Override
        public void destroyItem( View collection, int position, Object view ) {
            ((ViewPager)collection).removeView( (View)view );
        }

        @Override
        public Parcelable saveState() {
            // No adapter state is kept; the selection survives recreation through ARG_ACCOUNT_NUM
            // instead.
            return null;
        }

        public float getPageWidth() {
            return 0.80f;
        } //getPageWidth

    } //ImagePagerAdapter

} //AccountSelector
