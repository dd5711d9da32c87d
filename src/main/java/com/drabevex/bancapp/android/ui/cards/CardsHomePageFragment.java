/*
 * Shows one card page and keeps it in step with the card cache. The card comes from the arguments
 * and is swapped in onCreate, updateCardDetails and lock replies for the copy BankAccountsMgr
 * holds, or for the server's copy. showCard redraws every bound view from myCard together with two
 * flags: myFunction (a wizard is open) and myIsLockChanging (a lock request is in flight).
 * Choosing an enabled tile adds a wizard to the child fragment manager and tells the parent pager.
 * The wizard's closed or complete callback clears myFunction, redraws, tells the pager, and posts
 * the removal of the wizard's fragments.
 */
package com.drabevex.bancapp.android.ui.cards;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.squareup.picasso.Picasso;
import com.drabevex.bancapp.android.R;
import com.drabevex.bancapp.android.core.util.StringUtils;
import com.drabevex.bancapp.android.core.util.Utils;
import com.drabevex.bancapp.android.managers.BankAccount;
import com.drabevex.bancapp.android.managers.BankAccountsMgr;
import com.drabevex.bancapp.android.managers.CardsApiMgr;
import com.drabevex.bancapp.android.managers.DataCacheMgr;
import com.drabevex.bancapp.android.mappings.BankCard;
import com.drabevex.bancapp.android.mappings.Configurations;
import com.drabevex.bancapp.android.pojo.CardsResponse;
import com.drabevex.bancapp.android.ui.helpers.AuthorisedFragment;
import com.drabevex.bancapp.android.ui.helpers.FormWizardFragment;
import com.drabevex.bancapp.android.ui.helpers.TilesFragment;
import com.drabevex.bancapp.android.ui.views.BankCardView;
import com.drabevex.bancapp.android.utils.ErrorHandler;

import java.util.UUID;

/**
 * One page of the cards pager: the card's face, its account and balances, the lock switch and the
 * card's options. An option opens its wizard (lost or stolen, replace a damaged card) in place of
 * the details, in this fragment's child fragment manager.
 */
public class CardsHomePageFragment extends AuthorisedFragment
        implements TilesFragment.OnOptionSelectedListener<BankCard>, FormWizardFragment.FormWizardCallback,
        CardsLostStolenFragment.LostStolenCallback {

    /**
     * Implemented by the fragment holding the pager (this page's parent).
     */
    public interface CardsPagerCallback {
        /**
         * @param position the option whose function has opened, or -1 once none is open
         */
        void onFunctionChange(int position);

        /**
         * Sent when the back arrow is tapped; the arrow is visible only if ARG_ALLOW_BACK was true
         * and paging arrows are not hidden.
         */
        void onBackClick();

        /**
         * Sent when the forward arrow is tapped; it is visible only under the matching
         * ARG_ALLOW_FORWARD and arrow flags.
         */
        void onForwardClick();
    }

    /**
     * Keys under which newInstance stores the card and the two flags that let each paging arrow
     * show.
     */
    private static final String ARG_CARD = "ARG_CARD";
    private static final String ARG_ALLOW_BACK = "ARG_ALLOW_BACK";
    private static final String ARG_ALLOW_FORWARD = "ARG_ALLOW_FORWARD";

    /**
     * The card id is appended so each page finds and replaces only its own grid: card id 42 gives
     * the tag "cardOptions_42".
     */
    private static final String TAG_OPTIONS = "cardOptions_";
    /**
     * Tag of the wizard fragment added to the child fragment manager.
     */
    private static final String TAG_FUNCTION = "cardFunction";

    /**
     * These ids are also the values sent through onFunctionChange; NO_FUNCTION is sent when the
     * wizard closes.
     */
    private static final int NO_FUNCTION = -1;
    private static final int OPTION_LOST_STOLEN = 0;
    private static final int OPTION_REPLACE = 1;

    /**
     * Bound in onCreateView and valid only until onDestroyView unbinds them; a non-null unbinder
     * marks that window.
     */
    BankCardView myCardView;
    View myBackArrow;
    View myForwardArrow;
    View myTilesFragmentHolder;
    TextView myLblName;
    TextView myContactNymbers;
    TextView myLblAvailable;
    TextView myLblCurrent;
    TextView myLblLock;
    ViewGroup myVgDetails;
    ViewGroup myVgLockCard;
    ViewGroup myVgLockCardContact;
    ProgressBar myPrgProgress;
    SwitchCompat mySwitchLockCard;

    /**
     * Looked up directly rather than bound, so unbind leaves it set.
     */
    private View myFunctionHolder;
    private Unbinder unbinder;
    private TilesFragment myTilesFragment;

    /**
     * Starts as the argument card, then is replaced by the cached card or by a card returned from
     * a lock change.
     */
    private BankCard myCard;
    /**
     * Kept so showCard can apply it again once the views exist.
     */
    private boolean myShowPagingArrows = true;
    /** The wizard open in place of the details, null while none is. */
    private Fragment myFunction;
    /**
     * True from the moment a lock or unlock request is sent until its response or error; while
     * set, the switch is disabled and the progress bar shows.
     */
    private boolean myIsLockChanging;
    /** Set while the switch is moved to match the card, so that move sends nothing. */
    private boolean myIsShowingLockState;

    public CardsHomePageFragment() {
        // Required empty public constructor
    }

    /**
     * The card is put in the arguments as a Parcelable, and onCreate reads it back from there.
     */
    public static CardsHomePageFragment newInstance(BankCard card, boolean allowBack, boolean allowForward) {
        CardsHomePageFragment fragment = new CardsHomePageFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_CARD, card);
        args.putBoolean(ARG_ALLOW_BACK, allowBack);
        args.putBoolean(ARG_ALLOW_FORWARD, allowForward);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments must have been set through newInstance; otherwise getArguments() is null
        // here.
        myCard = getArguments().getParcelable(ARG_CARD);
        // The cached card is the one the card requests update.
        BankCard cached = BankAccountsMgr.getInstance().getCard(myCard.getId());
        if (cached != null) {
            myCard = cached;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_cards_home_page, container, false);
        unbinder = ButterKnife.bind(this, view);
        // The holder is found by id rather than bound.
        myFunctionHolder = view.findViewById(R.id.cardsHome_function);

        myBackArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap does nothing when the parent fragment does not implement
                // CardsPagerCallback.
                CardsPagerCallback callback = getCallback();
                if (callback != null) {
                    callback.onBackClick();
                }
            }
        });
        myForwardArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CardsPagerCallback callback = getCallback();
                if (callback != null) {
                    callback.onForwardClick();
                }
            }
        });
        // Both a user toggle and the setChecked call in showCard fire this listener; the flag lets
        // only user toggles send a request.
        mySwitchLockCard.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!myIsShowingLockState) {
                    changeLock(isChecked);
                }
            }
        });

        // The default face shows first, and Picasso replaces it when the card has an image URL.
        // onDestroyView cancels any load still pending.
        myCardView.setImageDrawable(getResources().getDrawable(R.drawable.card_default));
        myCardView.setLockIcon(getResources().getDrawable(R.drawable.card_lock));
        if (!TextUtils.isEmpty(myCard.getImageUrl())) {
            Picasso.with(getActivity()).load(myCard.getImageUrl()).into(myCardView);
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Both calls need the bound views and the holder, so they run here after onCreateView.
        // Each new view also gets a freshly built options grid.
        showCard();
        addOptions();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The request is cancelled while myCardView is still bound; unbind then clears it.
        Picasso.with(getActivity()).cancelRequest(myCardView);
        unbinder.unbind();
        // A null unbinder tells showCard and setShowPagingArrows that the views are gone.
        unbinder = null;
    }

    @Override
    public void onUserInit() {
        // Redraws from the cache each time this runs, so changes made elsewhere appear.
        updateCardDetails();
    }

    /**
     * Shows the card as the cards cache now has it.
     */
    void updateCardDetails() {
        // Returns quietly if no card has been set.
        if (myCard == null) {
            return;
        }
        BankCard cached = BankAccountsMgr.getInstance().getCard(myCard.getId());
        if (cached != null) {
            myCard = cached;
        }
        showCard();
        // The grid is refreshed only once it is added. Before that, addOptions builds it from the
        // current card anyway.
        if (myTilesFragment != null && myTilesFragment.isAdded()) {
            myTilesFragment.updateOptions(getOptions());
        }
    }

    void setShowPagingArrows(boolean showPagingArrows) {
        myShowPagingArrows = showPagingArrows;
        // Without views, only the flag is stored, and showCard applies it later.
        if (unbinder != null) {
            // INVISIBLE keeps each arrow's space in the layout. Example: arrows shown, allowBack
            // true, allowForward false: back is visible and forward is invisible.
            myBackArrow.setVisibility(showPagingArrows && getArguments().getBoolean(ARG_ALLOW_BACK) ? View.VISIBLE : View.INVISIBLE);
            myForwardArrow.setVisibility(showPagingArrows && getArguments().getBoolean(ARG_ALLOW_FORWARD) ? View.VISIBLE : View.INVISIBLE);
        }
    }

    @Override
    public void OnOptionSelected(TilesFragment.Option<BankCard> option) {
        // Ignored while a wizard is already open, or when the tile is disabled (for example lost
        // or stolen when canStop() is false).
        if (myFunction != null || !option.isEnabled()) {
            return;
        }
        Fragment function;
        switch (option.getId()) {
            case OPTION_LOST_STOLEN:
                function = CardsLostStolenFragment.newInstance(myCard);
                break;
            case OPTION_REPLACE:
                function = CardReplaceFragment.newInstance(myCard);
                break;
            // Any other id opens nothing and leaves the state unchanged.
            default:
                return;
        }
        // myFunction is set before showCard, so the details, lock row and tiles hide and the
        // function holder shows.
        myFunction = function;
        // commit() is asynchronous; the wizard appears after this call returns.
        getChildFragmentManager().beginTransaction().add(R.id.cardsHome_function, function, TAG_FUNCTION).commit();
        showCard();
        CardsPagerCallback callback = getCallback();
        if (callback != null) {
            callback.onFunctionChange(option.getId());
        }
    }

    @Override
    public void onWizardClosed(Fragment child) {
        closeFunction();
    }

    @Override
    public void onWizardComplete(Fragment child) {
        closeFunction();
    }

    @Override
    public void onCardStatusChanged() {
        updateCardDetails();
    }

    private CardsPagerCallback getCallback() {
        Fragment parent = getParentFragment();
        // Null when this page has no parent fragment or the parent does not implement the
        // callback.
        return parent instanceof CardsPagerCallback ? (CardsPagerCallback) parent : null;
    }

    /**
     * Fills the views from the card, its account and the bank's contact numbers.
     */
    private void showCard() {
        if (unbinder == null) {
            return;
        }
        // A card that can be unlocked counts as locked. That value drives the lock icon, the
        // switch, the lock label and the contact numbers.
        boolean isFunctionOpen = myFunction != null;
        boolean isLocked = myCard.canUnlock();

        myCardView.setCardNumber(myCard.getNumber());
        // Color.parseColor throws IllegalArgumentException on a string it cannot read; the view
        // then keeps its current text colour.
        if (!TextUtils.isEmpty(myCard.getImageTextColor())) {
            try {
                myCardView.setTextColor(Color.parseColor(myCard.getImageTextColor()));
            } catch (IllegalArgumentException e) {
                Log.w(CardsHomePageFragment.class.getSimpleName(), "Unknown card text colour " + myCard.getImageTextColor());
            }
        }
        // The card image is greyed unless the card is ACTIVE or counted as locked.
        myCardView.setMyCardIsLock(isLocked);
        // Only a card in use shows in colour; a stopped or not yet activated one is grey.
        myCardView.setEnabled(myCard.getStatus() == BankCard.Status.ACTIVE || isLocked);
        myCardView.invalidate();

        // The account is looked up only once the manager is initialised. If the manager is not
        // ready, no account matches the card's account number, or a wizard is open, the details
        // are hidden.
        BankAccount account = BankAccountsMgr.getInstance().isInitialised()
                ? BankAccountsMgr.getInstance().getAccount(myCard.getAccountNumber()) : null;
        if (account != null && !isFunctionOpen) {
            myVgDetails.setVisibility(View.VISIBLE);
            myLblName.setText(account.getLabel());
            myLblAvailable.setText(getString(R.string.card_available_balance,
                    StringUtils.formatToCurrency(account.getAvailableBalanceInDollars())));
            myLblCurrent.setText(getString(R.string.card_current_balance,
                    StringUtils.formatToCurrency(account.getCurrentBalanceInDollars())));
        } else {
            myVgDetails.setVisibility(View.GONE);
        }

        // The lock row shows when the card can move either way and no wizard is open.
        boolean canChangeLock = myCard.canLock() || myCard.canUnlock();
        myVgLockCard.setVisibility(canChangeLock && !isFunctionOpen ? View.VISIBLE : View.GONE);
        // setChecked calls the listener synchronously, so the flag must be set just before it and
        // cleared just after it.
        myIsShowingLockState = true;
        mySwitchLockCard.setChecked(isLocked);
        myIsShowingLockState = false;
        // The switch stays disabled and the progress bar visible until onLockChanged clears the
        // flag.
        mySwitchLockCard.setEnabled(!myIsLockChanging);
        myPrgProgress.setVisibility(myIsLockChanging ? View.VISIBLE : View.GONE);
        myLblLock.setText(isLocked ? R.string.card_locked : R.string.card_lock);

        Configurations configuration = DataCacheMgr.getInstance().getConfiguration();
        // The contact line needs a locked card, no open wizard, and a configuration with phone
        // numbers; the configuration may not have loaded yet.
        if (isLocked && !isFunctionOpen && configuration != null && configuration.getMyPhoneNumbers() != null) {
            myContactNymbers.setText(getString(R.string.card_lock_contact_desc,
                    configuration.getMyPhoneNumbers().getMyLocalPhone(),
                    configuration.getMyPhoneNumbers().getMyInternationalPhone()));
            myVgLockCardContact.setVisibility(View.VISIBLE);
        } else {
            myVgLockCardContact.setVisibility(View.GONE);
        }

        // Tiles and wizard share the space below the card; only one of them shows at a time.
        myTilesFragmentHolder.setVisibility(isFunctionOpen ? View.GONE : View.VISIBLE);
        myFunctionHolder.setVisibility(isFunctionOpen ? View.VISIBLE : View.GONE);
        // The arrows are set again because their views may have been recreated since the flag was
        // stored.
        setShowPagingArrows(myShowPagingArrows);
    }

    /**
     * The options grid goes into the holder through the manager this page is in, with this page as
     * its target. Each page's holder gets its own id, since every page's layout uses the same one.
     */
    private void addOptions() {
        myTilesFragmentHolder.setId(View.generateViewId());
        String tag = TAG_OPTIONS + myCard.getId();
        // An old grid with the same tag, left from an earlier view of this page, is removed in the
        // same transaction before the new one is added.
        FragmentManager manager = getFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        Fragment old = manager.findFragmentByTag(tag);
        if (old != null) {
            transaction.remove(old);
        }
        myTilesFragment = TilesFragment.newInstance(getOptions());
        myTilesFragment.setTargetFragment(this, 0);
        // commitAllowingStateLoss does not throw after state is saved; the grid is built again on
        // the next onViewCreated.
        transaction.add(myTilesFragmentHolder.getId(), myTilesFragment, tag).commitAllowingStateLoss();
    }

    /**
     * Builds the two tiles. Each is enabled by the card's own permission: canStop for lost or
     * stolen, canReplace for replace.
     */
    private TilesFragment.Options<BankCard> getOptions() {
        TilesFragment.Option<BankCard> lostStolen = new TilesFragment.Option<>(OPTION_LOST_STOLEN,
                getString(R.string.card_option_lost_stolen), R.drawable.card_option_lost_stolen, null,
                R.drawable.card_option_background, R.color.card_option_text, 0);
        lostStolen.setEnabled(myCard.canStop());
        TilesFragment.Option<BankCard> replace = new TilesFragment.Option<>(OPTION_REPLACE,
                getString(R.string.card_option_replace), R.drawable.card_option_replace, null,
                R.drawable.card_option_background, R.color.card_option_text, 0);
        replace.setEnabled(myCard.canReplace());

        TilesFragment.Options<BankCard> options = new TilesFragment.Options<>();
        options.addOption(lostStolen);
        options.addOption(replace);
        return options;
    }

    /**
     * Locks or unlocks the card on the server; the switch goes back to the card's state unless the
     * server returns the changed card.
     */
    private void changeLock(final boolean lock) {
        // The switch is disabled and the progress bar shown before the request is sent, so the
        // user cannot start a second request while this one runs.
        myIsLockChanging = true;
        showCard();

        ErrorHandler errorHandler = new ErrorHandler(lock ? "updateCardLock" : "updateCardUnlock") {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The busy state is cleared and the page redrawn before the base handler reports
                // the error, so the switch returns to myCard's state.
                onLockChanged();
                super.onErrorResponse(error);
            }

            @Override
            public String convertErrorCode(String errorCode) {
                return Utils.convert4406LogError(errorCode);
            }

            @Override
            public void onTimeOutClick() {
            }

            @Override
            public void onTryAgainPositiveClick() {
                // Try again sends the same lock or unlock again, with a new replay id.
                changeLock(lock);
            }

            @Override
            public void onTryAgainNegativeClick() {
            }

            @Override
            public Activity getActivity() {
                // Returns null once this page is no longer added to its activity.
                return CardsHomePageFragment.this.isAdded() ? CardsHomePageFragment.this.getActivity() : null;
            }
        };
        Response.Listener<CardsResponse> listener = new Response.Listener<CardsResponse>() {
            @Override
            public void onResponse(CardsResponse response) {
                // Only a reply carrying a card with an id replaces myCard. Otherwise the old card
                // is redrawn, and the switch goes back to its previous state.
                if (response != null && response.getBankCard() != null && response.getBankCard().getId() != null) {
                    myCard = response.getBankCard();
                }
                onLockChanged();
            }
        };

        // Each call, retries included, gets its own random replay id.
        String replayId = UUID.randomUUID().toString();
        if (lock) {
            CardsApiMgr.updateCardLock(myCard.getId(), replayId, listener, errorHandler);
        } else {
            CardsApiMgr.updateCardUnlock(myCard.getId(), replayId, listener, errorHandler);
        }
    }

    private void onLockChanged() {
        myIsLockChanging = false;
        showCard();
    }

    /**
     * Shows the details again. The wizard's fragments are cleared once any fragment transaction
     * now running (the wizard closes from its back stack listener too) has finished.
     */
    private void closeFunction() {
        // Returns early if no wizard is open, so a closed callback followed by a complete callback
        // runs this only once.
        if (myFunction == null) {
            return;
        }
        myFunction = null;
        updateCardDetails();
        CardsPagerCallback callback = getCallback();
        if (callback != null) {
            callback.onFunctionChange(NO_FUNCTION);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Skipped if the page has left, if its state is saved (commitNow would then
                // throw), or if another wizard opened before this ran.
                if (!isAdded() || isStateSaved() || myFunction != null) {
                    return;
                }
                FragmentManager manager = getChildFragmentManager();
                // Pops every back stack entry the wizard pushed, then removes all fragments still
                // in the child manager, including the wizard itself.
                manager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                FragmentTransaction transaction = manager.beginTransaction();
                for (Fragment fragment : manager.getFragments()) {
                    transaction.remove(fragment);
                }
                // commitNow completes the removal before run returns.
                transaction.commitNow();
            }
        });
    }
}
