/*
 * Shows the user's cards as pages of a view pager, one page per card. On resume, it registers with
 * BankAccountsMgr for card updates and starts loading if the cards are not yet initialised.
 * onCardsLoaded then either shows a dialog that closes the activity when there are no cards, or
 * passes the list to a CardsPagerAdapter. Pages report back through the pager callback: opening a
 * card function locks paging, and back or forward moves one page after refreshing the session.
 */
package com.drabevex.bancapp.android.ui.cards;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.drabevex.bancapp.android.R;
import com.drabevex.bancapp.android.accounts.UserAccountMgr;
import com.drabevex.bancapp.android.managers.BankAccountsMgr;
import com.drabevex.bancapp.android.mappings.BankCard;
import com.drabevex.bancapp.android.ui.helpers.AuthorisedFragment;
import com.drabevex.bancapp.android.ui.helpers.TilesFragment;
import com.drabevex.bancapp.android.ui.views.NonSwipeableViewPager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A simple {@link Fragment} subclass.
 */
public class CardsHomeFragment extends AuthorisedFragment implements CardsHomePageFragment.CardsPagerCallback, BankAccountsMgr.CardsLoadedListener {
    /**
     * Bound by ButterKnife in onCreateView and cleared by unbind in onDestroyView, so it is null
     * outside that span.
     */
    @BindView(R.id.cards_viewpager)
    NonSwipeableViewPager myViewPager;

    private Unbinder unbinder;
    /**
     * Created on the first non-empty card list and reused afterwards, so the pages it has already
     * built are kept.
     */
    private CardsPagerAdapter myAdapter;

    public CardsHomeFragment() {
        // Required empty public constructor
    }

    public static CardsHomeFragment newInstance() {
        return new CardsHomeFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_cards_home, container, false);

        unbinder = ButterKnife.bind(this, rootView);

        // addLoader may return a different view, so its result, not the inflated layout, is what
        // the fragment hands back.
        rootView = addLoader(rootView);

        setLoading(true);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @Override
    public void onUserInit() {
        // Only pages already built are refreshed; before the first card load there is no adapter
        // and nothing happens.
        if (myAdapter != null) {
            myAdapter.updateCardDetails();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        BankAccountsMgr bankAccountsMgr = BankAccountsMgr.getInstance();
        // The listener is added here and removed in onPause, so card results are listened for only
        // while resumed; loading starts only when the cards are not yet initialised.
        bankAccountsMgr.addCardsLoadingListener(this);

        if (!bankAccountsMgr.isCardsInitialised()) {
            bankAccountsMgr.initCards(getActivity());
        }
    }

    @Override
    public void onPause() {
        BankAccountsMgr.getInstance().removeCardsLoadingListener(this);
        super.onPause();
    }

    @Override
    public void onUserAuthorised() {
        // After authorisation, the cards are reloaded whether or not they were already
        // initialised.
        setLoading(true);
        BankAccountsMgr.getInstance().initCards(getActivity());
    }

    @Override
    public void onFunctionChange(int position) {
        // paging is only enabled while no card function is open (-1)
        myViewPager.setSwipeEnabled(-1 == position);
        myAdapter.setShowPagingArrows(-1 == position);

        // Returning to paging also restores the screen title.
        if (-1 == position) {
            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.title_activity_cards_home));
        }
    }

    @Override
    public void onBackClick() {
        // The session is refreshed before each page move; each page is told through allowBack and
        // allowForward whether a move that way exists.
        UserAccountMgr.getInstance().updateSessionWithBat(getActivity(), null, null);
        myViewPager.setCurrentItem(myViewPager.getCurrentItem() - 1);
    }

    @Override
    public void onForwardClick() {
        UserAccountMgr.getInstance().updateSessionWithBat(getActivity(), null, null);
        myViewPager.setCurrentItem(myViewPager.getCurrentItem() + 1);
    }

    @Override
    public void onCardsLoaded(List<BankCard> myCards) {
        // A null or empty list empties any existing adapter, then shows a dialog that cannot be
        // cancelled, whose OK button finishes the activity.
        if (myCards == null || myCards.isEmpty()) {

            if (myAdapter != null) {
                myAdapter.setMyCards(new ArrayList<BankCard>());
            }

            AlertDialog.Builder builder;
            if (Build.VERSION.SDK_INT >= 21) {
                builder = new AlertDialog.Builder(getActivity(), R.style.MyDialogThemePostLollipop);
            } else {
                builder = new AlertDialog.Builder(getActivity(), R.style.MyDialogThemePreLollipop);
            }
            builder.setCancelable(false);
            builder.setMessage(getActivity().getString(R.string.no_cards_available));
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                    getActivity().finish();
                }
            });
            AlertDialog alert = builder.show();
            TextView alertTextView = alert.findViewById(android.R.id.message);
            alertTextView.setGravity(Gravity.CENTER);
        } else {
            if (myAdapter == null) {
                // Pages go into this fragment's own manager, so they go when it is replaced; their
                // wizards are the grandchildren CardsHomeActivity.onActivityResult looks for.
                myAdapter = new CardsPagerAdapter(getChildFragmentManager(), myCards);
            } else {
                myAdapter.setMyCards(myCards);
            }
            // The adapter is attached only once; later lists go through setMyCards and
            // notifyDataSetChanged.
            if (myViewPager.getAdapter() != myAdapter) {
                myViewPager.setAdapter(myAdapter);
            }
        }

        // Loading ends on both branches, with or without cards.
        setLoading(false);
    }

    public class CardsPagerAdapter extends FragmentPagerAdapter {

        /**
         * Built pages keyed by card id; if the same id appears twice, only the last page built
         * stays in the map.
         */
        private Map<String, CardsHomePageFragment> myFragments;
        private List<BankCard> myCards;

        public <T extends Fragment & TilesFragment.OnOptionSelectedListener> CardsPagerAdapter(FragmentManager fm, List<BankCard> myCards) {
            super(fm);
            this.myCards = myCards;
            myFragments = new HashMap<>();
        }

        @Override
        public Fragment getItem(int position) {
            CardsHomePageFragment cardsHomePageFragment = null;

            try {
                // Example with three cards: page 0 allows forward only, page 1 allows both, and
                // page 2 allows back only.
                boolean allowBack = position > 0;
                boolean allowForward = position < (getCount() - 1);

                BankCard card = myCards.get(position);

                cardsHomePageFragment = CardsHomePageFragment.newInstance(card, allowBack, allowForward);
                ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getResources().getString(R.string.title_activity_cards_home));
                myFragments.put(card.getId(), cardsHomePageFragment);
            } catch (Exception ex) {
                Log.e(CardsHomeFragment.class.getSimpleName(), ex.getMessage(), ex);
            }

            return cardsHomePageFragment;
        }

        /**
         * Skipping the superclass call leaves every built page in place, so myFragments keeps
         * reaching them in the two loops below.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // pages are kept instead of being destroyed
        }

        @Override
        public int getCount() {
            return myCards.size();
        }

        /**
         * Pages already built are refreshed before the pager is told the data changed; pages for
         * new positions are built later by getItem.
         */
        public void setMyCards(List<BankCard> myCards) {
            this.myCards = myCards;
            updateCardDetails();
            notifyDataSetChanged();
        }

        public void updateCardDetails() {
            for (Map.Entry<String, CardsHomePageFragment> entry : myFragments.entrySet()) {
                entry.getValue().updateCardDetails();
            }
        }

        public void setShowPagingArrows(boolean showPagingArrows) {
            for (Map.Entry<String, CardsHomePageFragment> entry : myFragments.entrySet()) {
                entry.getValue().setShowPagingArrows(showPagingArrows);
            }
        }
    }
}
