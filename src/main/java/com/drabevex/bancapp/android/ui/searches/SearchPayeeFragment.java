/*
 * Shows the user's saved payees in a list grouped under letter headers, lets the user search and
 * delete them, and checks NPP payees against remote lookups before handing a tapped payee to the
 * search listener. onActivityCreated starts PayeeLoader. onLoadFinished stores the result in
 * myPayees and calls filter(""), and this class overrides getFilteredSearch (match and sort) and
 * populateLsv (build a PayeeAdapter). Deletes remove rows only from the adapter's own list until
 * the undo bar restores them or onItemsDeleted reloads. Taps on NPP payees go through APIMgr
 * lookups and dialogs, and reach getListener().onSearchItemClick only when the response checks
 * pass.
 */
package com.drabevex.bancapp.android.ui.searches;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.Loader;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.drabevex.bancapp.android.R;
import com.drabevex.bancapp.android.accounts.UserAccountMgr;
import com.drabevex.bancapp.android.bat.transfers.ToOthers;
import com.drabevex.bancapp.android.core.util.BancappApplication;
import com.drabevex.bancapp.android.core.util.StringUtils;
import com.drabevex.bancapp.android.managers.APIMgr;
import com.drabevex.bancapp.android.managers.BankAccountsMgr;
import com.drabevex.bancapp.android.managers.DataCacheMgr;
import com.drabevex.bancapp.android.managers.UserSettingsMgr;
import com.drabevex.bancapp.android.mappings.AliasInfo;
import com.drabevex.bancapp.android.mappings.BSBInfo;
import com.drabevex.bancapp.android.mappings.Member;
import com.drabevex.bancapp.android.pojo.PayeeType;
import com.drabevex.bancapp.android.ui.dialogs.DialogFactory;
import com.drabevex.bancapp.android.utils.ErrorHandler;
import com.drabevex.bancapp.android.utils.SilentErrorHandler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import za.co.immedia.pinnedheaderlistview.PinnedHeaderListView;
import za.co.immedia.pinnedheaderlistview.SectionedBaseAdapter;

/**
 *
 * {@link AbstractSearchFragment} class to search a payee
 *
 */
public class SearchPayeeFragment extends AbstractSearchFragment<Member> implements LoaderManager.LoaderCallbacks<List<Member>> {

    /**
     * Values for the "THEME" argument. A missing argument means dark, and any value other than
     * THEME_DARK gets the light background with default row colours.
     */
    public static final int THEME_LIGHT = 0;
    public static final int THEME_DARK = 1;
    private static final String ARG_THEME = "THEME";
    /**
     * Argument key that picks the loader's source: getSavedExtPayees when true, getMembers
     * otherwise.
     */
    private static final String ARG_EXTERNAL_PAYEE = "EXTERNAL_PAYEE";

    @BindView(R.id.payeeSearch_lsvPayees)
    ListView myListView;
    @BindView(R.id.payeeSearch_lblNoPayees)
    TextView myNoPayees;
    @BindView(R.id.payeeSearch_prgProgress)
    View myProgress;
    @BindView(R.id.payeeSearch_rlDeleteGroup)
    View myVgDelete;
    @BindView(R.id.payeeSearch_btnUndo)
    TextView myBtnDeleteUndo;
    @BindView(R.id.payeeSearch_lblDeleteCount)
    TextView mylblDeleteCount;


    private Unbinder unbinder;
    /**
     * The unfiltered list from the last load. It is null until onLoadFinished runs, and
     * getFilteredSearch then returns an empty list.
     */
    private List<Member> myPayees;
    /**
     * Read from "SHOW_OVERFLOW" in onCreateView. When false, each newly inflated row hides its
     * overflow menu icon.
     */
    private boolean myHasOverflow;
    private int myTheme;
    private PayeeAdapter myAdapter;
    /**
     * Set in onAttach when the host is a ToOthers activity. It changes how DES_BSB_ACCOUNT taps
     * and BSB lookups without services are handled.
     */
    private boolean forPayment;
    /**
     * Read once in onCreate and passed to each PayeeLoader, where only the external-payee load
     * uses it.
     */
    private boolean includeNPP;
    /**
     * Keeps the loader's error handler reachable while this fragment lives, since the loader
     * holds it only weakly.
     */
    private ErrorHandler myPayeesErrorHandler;

    /**
     * The arguments are read later in onCreateView and onCreateLoader, so a fragment created
     * without them gets the defaults there: no overflow, dark theme and non-external payees.
     */
    public static SearchPayeeFragment newInstance(int theme, boolean showOverflow, boolean isExternalPayee) {
        SearchPayeeFragment f = new SearchPayeeFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_THEME, theme);
        args.putBoolean("SHOW_OVERFLOW", showOverflow);
        args.putBoolean(ARG_EXTERNAL_PAYEE, isExternalPayee);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        includeNPP = UserSettingsMgr.getInstance().isNppAvailable();
    }

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        // Set at attach time, so it is already known before any row can be tapped.
        forPayment = (context instanceof ToOthers);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_search_payee, container, false);
        unbinder = ButterKnife.bind(this, rootView);
        // PinnedHeaderListView reports the section and the position within it. adapter.getItem
        // turns the pair back into an index into the adapter's flat list.
        myListView.setOnItemClickListener(new PinnedHeaderListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int selection, int position, long id) {
                PayeeAdapter adapter = (PayeeAdapter) myListView.getAdapter();
                final Member payee = (Member) adapter.getItem(selection, position);
                // There are different rules for the different payee types:
                switch (payee.getPayeeTypeEnum()) {
                    // NPP_BSB_ACCOUNT: any related actions should be "BSB-prompted"
                    case NPP_BSB_ACCOUNT:
                        checkBSBAndProceedToPaymentClick(payee);
                        break;
                    // NPP_X: either select the payee if checked and up-to-date, or show message to user;
                    case NPP_EMAIL:
                    case NPP_PHONE:
                    case NPP_ABN:
                    case NPP_ORG:
                        checkAliasAndProceedToOnPayeeClick(payee);
                        break;
                    // DES_BSB_ACCOUNT: here we can check if a BSB is set. If not - proceed as-is. If yes
                    // and the payee is used for "payment" (not for "edit"), call the BSB-prompted action
                    // with the link to the Payment-chain.(If it's for "edit" - just do what it has been
                    // doing)
                    case DES_BSB_ACCOUNT:
                        // With a BSB and forPayment, the payee goes through the same lookup as
                        // NPP_BSB_ACCOUNT. That lookup may reach the listener after changing the
                        // payee's type.
                        if (forPayment)
                            if (StringUtils.isEmpty(payee.getBsb()))
                                getListener().onSearchItemClick(payee);
                            else
                                checkBSBAndProceedToPaymentClick(payee);
                        else
                            getListener().onSearchItemClick(payee);
                        break;
                    // Any payee type not listed here does nothing when tapped.
                    default:
                        break;
                }
            }

            @Override
            public void onSectionClick(AdapterView<?> parent, View view, int selection, long id) {

            }
        });
        // An adapter built while no view existed is attached here. This covers populateLsv running
        // with a null list view, and an empty load.
        if (myAdapter != null)
            myListView.setAdapter(myAdapter);
        // These are read before any row is inflated because getViewNotNull applies the theme and
        // overflow settings only at inflation time.
        myHasOverflow = getArguments().getBoolean("SHOW_OVERFLOW", false);
        myTheme = getArguments().getInt(ARG_THEME, THEME_DARK);
        if (myTheme == THEME_DARK) {
            myNoPayees.setTextColor(Color.WHITE);
            rootView.setBackgroundColor(ContextCompat.getColor(inflater.getContext(), R.color.search_payee_dark_background));
        } else {
            rootView.setBackgroundColor(ContextCompat.getColor(inflater.getContext(), R.color.search_payee_light_background));
        }
        // Undo: after clearPendingDeletes, the last filter is run again. Rebuilding from myPayees
        // brings back rows that deleteMember removed only from the adapter's copy.
        myVgDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clearPendingDeletes();
                filter(getLastFilter());
                myVgDelete.setVisibility(View.GONE);
            }
        });
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the views bound in onCreateView. myAdapter is kept and reattached in the next
        // onCreateView.
        unbinder.unbind();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loader id 0 is used for every init and restart in this class, so all of them address the
        // same PayeeLoader slot.
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads only when an earlier result has already produced an adapter; the first visit
        // relies on initLoader. restartLoader builds a fresh PayeeLoader through onCreateLoader,
        // so its cache starts empty and a load runs.
        if (myAdapter != null) {
            getLoaderManager().restartLoader(0, null, this);
        }
    }

    @Override
    public Loader<List<Member>> onCreateLoader(int id, Bundle args) {
        // Handler for the payee load. Its try-again positive button restarts the loader, and the
        // other callbacks do nothing.
        ErrorHandler errorHandler = new ErrorHandler() {

            @Override
            public String convertErrorCode(String errorCode) {
                String translatedErrorCode = errorCode;
                // Error code "4406" becomes "4406_log"; every other code passes through unchanged.
                // The two lookup handlers below use the same mapping.
                if(errorCode.equals("4406")) {
                    translatedErrorCode = translatedErrorCode + "_log";
                }
                return translatedErrorCode;
            }

            @Override
            public void onTryAgainNegativeClick() {

            }

            @Override
            public void onTryAgainPositiveClick() {
                getLoaderManager().restartLoader(0, null, SearchPayeeFragment.this);
            }

            @Override
            public Activity getActivity() {
                return SearchPayeeFragment.this.getActivity();
            }

            @Override
            public void onTimeOutClick() {

            }
        };
        myPayeesErrorHandler = errorHandler;
        // The handler's activity becomes the loader's context, so the fragment must be attached
        // when the loader is created.
        return new PayeeLoader(errorHandler, getArguments().getBoolean(ARG_EXTERNAL_PAYEE, false), includeNPP);
    }

    @Override
    public void onLoadFinished(Loader<List<Member>> loader, List<Member> payees) {
        // payees is never null here, because PayeeLoader.deliverResult forwards only non-null
        // lists.
        myProgress.setVisibility(View.GONE);
        this.myPayees = payees;
        myListView.setVisibility(payees.isEmpty() ? View.GONE : View.VISIBLE);
        myNoPayees.setVisibility(payees.isEmpty() ? View.VISIBLE : View.GONE);
        // An empty result builds the adapter directly, without filter, so onResume's myAdapter
        // check still sees a finished load. A non-empty result goes through filter("") to show
        // every payee sorted.
        if (payees.isEmpty()) {
            myAdapter = new PayeeAdapter(payees);
        } else {
            filter("");
        }
    }

    @Override
    public void onLoaderReset(Loader<List<Member>> loader) {

    }

    @Override
    public List<Member> getFilteredSearch(String filter) {
        // Returns a new list on each call, so removing rows from the adapter never changes
        // myPayees.
        List<Member> filteredList = new ArrayList<>();
        if (myPayees == null) {
            return filteredList;
        }
        BancappApplication.getInstance().logFirebaseScreen(getActivity(),"Banking > tx saved list");
        // An empty filter copies every payee. Otherwise matching is a case-insensitive substring
        // test on name, nickname, BSB or account number, and empty nicknames and account numbers
        // are skipped. For example, "062" matches a payee with BSB "062-001" or account "10620".
        if (TextUtils.isEmpty(filter) && myPayees != null) {
            filteredList.addAll(myPayees);
        } else {
            filter = filter.toLowerCase();
            for (Member payee : myPayees) {
                if (payee.getName().toLowerCase().contains(filter)
                        || (!TextUtils.isEmpty(payee.getNickname()) && payee.getNickname().toLowerCase().contains(filter))
                        || StringUtils.getStringNotNull(payee.getBsb()).toLowerCase().contains(filter)
                        || (!TextUtils.isEmpty(payee.getAccountNumber()) && payee.getAccountNumber().toLowerCase().contains(filter))) {
                    filteredList.add(payee);
                }
            }
        }

        // Nick names are the primary identifier for payees so we are going to sort based on these rather than member names
        // If there is no Nick name then the Member name will be used.
        Collections.sort(filteredList, new Comparator<Member>() {
            @Override
            public int compare(Member o1, Member o2) {
                String name1 = o1.getNickname();
                if (TextUtils.isEmpty(name1)) {
                    name1 = o1.getName();
                    if (TextUtils.isEmpty(name1)) {
                        name1 = o1.getBsb();
                    }
                }
                String name2 = o2.getNickname();
                if (TextUtils.isEmpty(name2)) {
                    name2 = o2.getName();
                    if (TextUtils.isEmpty(name2)) {
                        name2 = o2.getBsb();
                    }
                }
                if (!TextUtils.isEmpty(name1) && !TextUtils.isEmpty(name2))
                    return name1.toLowerCase().
                            compareTo(name2.toLowerCase());
                else
                    return 0;
            }
        });

        return filteredList;
    }

    @Override
    protected void onItemsDeleted() {
        // Hides the undo bar and reloads from the source, so the list shows the payees as they now
        // stand.
        myVgDelete.setVisibility(View.GONE);
        getLoaderManager().restartLoader(0, null, this);
    }


    @Override
    protected void deleteItem(Member item) {
        // Each request gets its own SilentErrorHandler tagged "deletePayee". The success callback
        // only logs the returned flag, so no list refresh happens here.
        SilentErrorHandler errorHandler = new SilentErrorHandler(getActivity(), "deletePayee");
        BankAccountsMgr.getInstance().deletePayee(item, errorHandler, new Response.Listener<Boolean>() {

            @Override
            public void onResponse(Boolean obj) {
                Log.d("TEST", "Was successful " + obj);
            }
        });
    }

    @Override
    protected void populateLsv(List<Member> payees) {
        // The adapter is replaced on every call and kept even without a view, so onCreateView can
        // attach it later.
        myAdapter = new PayeeAdapter(payees);
        if (myListView != null) {
            myListView.setAdapter(myAdapter);
        }
    }

    /**
     * The flow is: show progress, resolve the alias remotely, then decide from the response.
     * Status 2005 gives the not-found dialog. No services gives the not-registered dialog. A
     * different alias name gives the name-change dialog. Otherwise the services are copied onto
     * the payee and it goes to the listener. A null response is only logged.
     */
    private void checkAliasAndProceedToOnPayeeClick(final Member payee) {
        showProgressBox(true);
        Response.Listener<AliasInfo> successListener = new Response.Listener<AliasInfo>() {
            @Override
            public void onResponse(AliasInfo response) {
                // Progress is hidden first so that every branch below, including the null case,
                // leaves the screen unblocked.
                showProgressBox(false);
                if (response != null) {
                    if (2005 == response.getStatus()) {
                        showDialogAliasNotFound(payee);
                    } else {
                        if(response.getBoServices() == null || response.getBoServices().isEmpty()) {
                            showDialogBSBAliasNotRegisteredWithNPP(payee);
                        } else {
                            if (!response.getAliasName().equals(payee.getPayeeAliasName())) {
                                showDialogAliasNameChanged(payee, response);
                            } else {
                                if (getListener() != null) {
                                    // The listener receives the same Member object that is in
                                    // myPayees, now carrying the fresh services.
                                    payee.setPayeeBoServices(response.getBoServices());
                                    getListener().onSearchItemClick(payee);
                                }
                            }
                        }
                    }
                } else {
                    Log.e(SearchPayeeFragment.class.getSimpleName(), "NPP alias lookup returns null, cannot check or proceed to update payee");
                }
            }
        };

        // Hides the progress before the default error handling. The try-again buttons do nothing,
        // so a failed lookup needs another tap.
        ErrorHandler errorHandler = new ErrorHandler() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                showProgressBox(false);
                super.onErrorResponse(volleyError);
            }

            @Override
            public String convertErrorCode(String errorCode) {
                String translatedErrorCode = errorCode;
                if(errorCode.equals("4406")) {
                    translatedErrorCode = translatedErrorCode + "_log";
                }
                return translatedErrorCode;
            }

            @Override
            public void onTryAgainNegativeClick() {

            }

            @Override
            public void onTryAgainPositiveClick() {

            }

            @Override
            public Activity getActivity() {
                // Returns null once the fragment is detached, so a late response is not tied to a
                // stale activity.
                if (SearchPayeeFragment.this.isAdded()) {
                    return SearchPayeeFragment.this.getActivity();
                }
                return null;
            }

            @Override
            public void onTimeOutClick() {

            }
        };

        APIMgr.getAliasResolvedNPP(payee.getPayeeTypeEnum(), payee.getPayeeAliasValue(), successListener, errorHandler);
    }

    /**
     * Same shape as the alias check, but for the payee's BSB. Status 2005 gives the BSB-not-found
     * dialog, and services found send the payee to the listener. With no services, a payment goes
     * ahead as DES_BSB_ACCOUNT, while an edit gets the not-registered dialog.
     */
    private void checkBSBAndProceedToPaymentClick(final Member payee) {
        showProgressBox(true);
        Response.Listener<BSBInfo> successListener = new Response.Listener<BSBInfo>() {
            @Override
            public void onResponse(BSBInfo response) {
                showProgressBox(false);
                if (response!= null) {
                    if (2005 == response.getStatus()) {
                        showDialogBsbNotFound(payee);
                    } else {
                        if(response.getBoServices() == null || response.getBoServices().isEmpty()) {
                            if (forPayment) {
                                // This changes the shared Member in myPayees. Its later taps take
                                // the DES_BSB_ACCOUNT path until the list reloads.
                                payee.setPayeeType(PayeeType.DES_BSB_ACCOUNT.getCode());
                                getListener().onSearchItemClick(payee);
                            } else {
                                showDialogBSBAliasNotRegisteredWithNPP(payee);
                            }
                        } else {
                            if (getListener() != null) {
                                payee.setPayeeBoServices(response.getBoServices());
                                getListener().onSearchItemClick(payee);
                            }
                        }
                    }
                } else {
                    Log.e(SearchPayeeFragment.class.getSimpleName(), "NPP BSB lookup returns null, cannot check or proceed to update payee");
                }
            }
        };

        ErrorHandler errorHandler = new ErrorHandler() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                showProgressBox(false);
                super.onErrorResponse(volleyError);
            }

            @Override
            public String convertErrorCode(String errorCode) {
                String translatedErrorCode = errorCode;
                if(errorCode.equals("4406")) {
                    translatedErrorCode = translatedErrorCode + "_log";
                }
                return translatedErrorCode;
            }

            @Override
            public void onTryAgainNegativeClick() {

            }

            @Override
            public void onTryAgainPositiveClick() {

            }

            @Override
            public Activity getActivity() {
                if (SearchPayeeFragment.this.isAdded()) {
                    return SearchPayeeFragment.this.getActivity();
                }
                return null;
            }

            @Override
            public void onTimeOutClick() {

            }
        };

        APIMgr.getBSBDetails(payee.getBsb(), true, successListener, errorHandler);
    }

    /**
     * Warn user about that the BSB is wrong. He can only delete it
     */
    private void showDialogBsbNotFound(final Member payee) {
        DialogInterface.OnClickListener deletePayee = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Delete opens the adapter's own confirmation dialog, so removal needs a second
                // confirm and then goes through the pending-delete bar.
                myAdapter.deleteMember(payee);
            }
        };

        DialogInterface.OnClickListener cancel = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        };

        String title = getString(R.string.dialog_title_payee_not_supported);
        String dialogMsg = getString(R.string.dialog_message_payee_bsb_not_found, payee.getName(), payee.getBsb(), payee.getAccountNumber());
        DialogFactory.createDialogAndShow(getContext(), title, dialogMsg, getString(R.string.delete), deletePayee,
               getString(R.string.cancel), cancel, false);
    }

    /**
     * Warn user about that the Alias is wrong. He can only delete it
     */
    private void showDialogAliasNotFound(final Member payee) {
        DialogInterface.OnClickListener deletePayee = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                myAdapter.deleteMember(payee);
            }
        };

        DialogInterface.OnClickListener cancel = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        };

        String title = getString(R.string.dialog_title_payee_not_supported);
        String dialogMsg = getString(R.string.dialog_message_payee_alias_not_found, payee.getPayeeAliasName(), payee.getPayeeAliasValue(), payee.getNickname());
        DialogFactory.createDialogAndShow(getContext(), title, dialogMsg, getString(R.string.delete), deletePayee,
                getString(R.string.cancel), cancel, false);
    }

    /**
     * "Yes" sends a new Member rather than the listed one. It carries only the id, type, alias
     * value, nickname, description and message, plus the alias name and services from the
     * response. The BSB, account number and other fields are left unset. The payee in myPayees
     * keeps its old alias name.
     */
    private void showDialogAliasNameChanged(final Member payee, AliasInfo response) {
        DialogInterface.OnClickListener useNewName = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Member payeeWithNewName = new Member();
                payeeWithNewName.setPayeeId(payee.getId());
                payeeWithNewName.setPayeeType(payee.getPayeeType());
                payeeWithNewName.setPayeeAliasName(response.getAliasName());
                payeeWithNewName.setPayeeAliasValue(payee.getPayeeAliasValue());
                payeeWithNewName.setNickname(payee.getNickname());
                payeeWithNewName.setDescription(payee.getDescription());
                payeeWithNewName.setPayeeMessage(payee.getPayeeMessage());
                payeeWithNewName.setPayeeBoServices(response.getBoServices());
                getListener().onSearchItemClick(payeeWithNewName);
            }
        };

        DialogInterface.OnClickListener cancel = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        };

        String title = getString(R.string.dialog_title_alias_name_change);
        String dialogMsg = getString(R.string.dialog_message_alias_name_change, payee.getPayeeAliasName(), response.getAliasName());
        DialogFactory.createDialogAndShow(getContext(), title, dialogMsg, getString(R.string.yes), useNewName,
                getString(R.string.no), cancel, false);

    }

    /**
     * Warn user about that the payment with NPP cannot be proceeded
     */
    private void showDialogBSBAliasNotRegisteredWithNPP(final Member payee) {
        DialogInterface.OnClickListener deletePayee = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                myAdapter.deleteMember(payee);
            }
        };

        DialogInterface.OnClickListener cancel = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        };

        String title = getString(R.string.dialog_title_payee_not_supported);
        String dialogMsg;
        if(PayeeType.NPP_BSB_ACCOUNT.equals(payee.getPayeeTypeEnum())) {
            // NPP_BSB_ACCOUNT payees are named by nickname, else name, else "-", followed by BSB
            // and account. Alias payees fill the same message with alias name, alias value and
            // nickname.
            String name = !TextUtils.isEmpty(payee.getNickname()) ? payee.getNickname() : !TextUtils.isEmpty(payee.getName()) ? payee.getName() : "-";
            dialogMsg = getString(R.string.dialog_message_payee_npp_not_supported, name, payee.getBsb(),payee.getAccountNumber());
        } else {
            dialogMsg = getString(R.string.dialog_message_payee_npp_not_supported, payee.getPayeeAliasName(), payee.getPayeeAliasValue(), payee.getNickname());
        }

        DialogFactory.createDialogAndShow(getContext(), title, dialogMsg, getString(R.string.delete), deletePayee,
                getString(R.string.cancel), cancel, false);
    }

    /**
     * Splits a flat list, sorted by display key, into letter sections. mySectionHeaders holds each
     * section's letter, and mySectionsCountMap maps a section index to the flat index of its first
     * member. Example: [Alice, Amy, Bob] gives headers [A, B] and the map {0:0, 1:2}.
     */
    public class PayeeAdapter extends SectionedBaseAdapter {
        private List<Member> myFilteredMembers;
        SparseIntArray mySectionsCountMap;
        List<String> mySectionHeaders;
        private final String colon = ": ";


        public PayeeAdapter(List<Member> filteredMembers) {
            myFilteredMembers = filteredMembers;
            setupHeaders(filteredMembers);
        }

        /**
         * Swaps in a new list. The notifyDataSetChanged override then rebuilds the sections before
         * the views refresh.
         */
        public void updateMembers(List<Member> members) {
            myFilteredMembers = members;
            notifyDataSetChanged();
        }

        @Override
        public void notifyDataSetChanged() {
            // Rebuilding here keeps the section offsets in step with the list after any change,
            // including removals in deleteMember.
            setupHeaders(myFilteredMembers);
            super.notifyDataSetChanged();
        }

        @Override
        public Object getItem(int section, int position) {
            // The section start plus the position gives the flat index. In the example above,
            // section 1, position 0 gives 2 + 0, which is Bob.
            return myFilteredMembers.get((int) getItemId(section, position));
        }

        @Override
        public long getItemId(int section, int position) {
            return mySectionsCountMap.get(section) + position;
        }

        @Override
        public int getSectionCount() {
            return mySectionHeaders.size();
        }

        @Override
        public int getCountForSection(int section) {
            // The count is the next section's start minus this one's start, or, for the last
            // section, the list size minus its start. Example: section 0 has 2 − 0 = 2 rows, and
            // section 1 has 3 − 2 = 1.
            return section != mySectionsCountMap.size() - 1 ? (mySectionsCountMap.get(section + 1) - mySectionsCountMap.get(section)) :
                    myFilteredMembers.size() - mySectionsCountMap.get(section);
        }

        @Override
        public View getItemView(int section, int position, View convertView, ViewGroup parent) {
            convertView = getViewNotNull(convertView, parent);
            ViewHolder holder = (ViewHolder) convertView.getTag();
            final Member member = (Member) getItem(section, position);
            holder.name.setText(member.getName());
            if (TextUtils.isEmpty(member.getNickname())) {
                holder.nickName.setVisibility(View.GONE);
            } else {
                holder.nickName.setText(member.getNickname());
                holder.nickName.setVisibility(View.VISIBLE);
            }

            String line1;
            String line2;
            // NPP alias types show "label: alias value" and hide the second line. Other types show
            // a BSB line when one is set, and they always show the account line.
            switch (member.getPayeeTypeEnum()) {
                case NPP_EMAIL:
                case NPP_PHONE:
                case NPP_ABN:
                case NPP_ORG:
                	line1 = member.getPayeeTypeEnum().getLabel(getContext()) + colon + member.getPayeeAliasValue();
                    holder.refNo.setText(line1);
                    holder.refNo.setVisibility(View.VISIBLE);
                    
                    holder.extra.setVisibility(View.GONE);
                    
                	break;
                default:
                	if (TextUtils.isEmpty(member.getBsb())) {
                        holder.refNo.setVisibility(View.GONE);
                    } else {
                        line1 = getString(R.string.bsb) + colon + member.getBsb();
                        holder.refNo.setText(line1);
                        holder.refNo.setVisibility(View.VISIBLE);
                    }

                    line2 = getString(R.string.account) + colon + member.getAccountNumber();
                    holder.extra.setText(line2);
                    holder.extra.setVisibility(View.VISIBLE);
                	break;
            }
            // A new popup is built on every bind, so a recycled row always acts on the member it
            // currently shows. Only the delete item is handled, and other items return false.
            final PopupMenu popup = new PopupMenu(parent.getContext(), holder.overflow);
            popup.getMenuInflater().inflate(R.menu.payee_overflow_menu, popup.getMenu());
            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    switch (item.getItemId()) {
                        case R.id.payeeItem_delete: {
                            deleteMember(member);
                            return true;
                        }
                    }
                    return false;
                }

            });
            holder.overflow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    popup.show();
                }
            });
            return convertView;
        }

        @Override
        public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
            // Ignores convertView and inflates a fresh header on every call.
            TextView payeeHeader = (TextView) View.inflate(getActivity(), R.layout.header_item, null);
            payeeHeader.setText(mySectionHeaders.get(section));
            return payeeHeader;
        }

        /**
         * Builds the confirmation text. It starts with a nickname line if one is set. BSB payee
         * types then add the name, the BSB if set, and the account. Alias types add the alias name
         * and "label: value". A note is appended when DataCacheMgr reports the method
         * "createScheduledPaymentPayAnyone".
         */
        public void deleteMember(final Member member) {
            String title = getString(R.string.delete_payee);
            StringBuilder sb = new StringBuilder();
            if (!TextUtils.isEmpty(member.getNickname())) {
                sb.append(member.getNickname());
                sb.append("\n");
            }
            if(PayeeType.DES_BSB_ACCOUNT.equals(member.getPayeeTypeEnum()) ||
                    PayeeType.NPP_BSB_ACCOUNT.equals(member.getPayeeTypeEnum())) {
                sb.append(member.getName());
                if (!TextUtils.isEmpty(member.getBsb())) {
                    sb.append("\n");
                    sb.append(getString(R.string.addpayee_bsb));
                    sb.append(colon);
                    sb.append(member.getBsb());
                }
                sb.append("\n");
                sb.append(getString(R.string.account));
                sb.append(colon);
                sb.append(member.getAccountNumber());
            } else {
                sb.append(member.getPayeeAliasName());
                sb.append("\n");
                sb.append(member.getPayeeTypeEnum().getLabel(getContext())).append(": ").append(member.getPayeeAliasValue());
            }
            if (DataCacheMgr.getInstance().hasMethod("createScheduledPaymentPayAnyone")) {
                sb.append("\n");
                sb.append("\n");
                sb.append(getResources().getString(R.string.payee_address_book_delete_prompt_note));
            }

            DialogInterface.OnClickListener confirm = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    BancappApplication.getInstance().logFirebaseScreen(getActivity(),"Banking > delete payee");
                    // On confirm, the member is removed only from the adapter's list; myPayees
                    // keeps it, so the undo re-filter can restore it. No server request is made
                    // here.
                    addPendingDelete(member);
                    myFilteredMembers.remove(member);
                    notifyDataSetChanged();
                    myVgDelete.setVisibility(View.VISIBLE);
                    // With two pending deletes, for example, the label reads "2 Deleted".
                    mylblDeleteCount.setText(String.valueOf(getPendingDeleteCount() + " Deleted"));
                }
            };

            DialogInterface.OnClickListener cancel = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            };
            DialogFactory.createDialogAndShow(getContext(), title, sb.toString(), getString(R.string.confirm), confirm, getString(R.string.cancel), cancel, false);
        }

        private View getViewNotNull(View convertView, ViewGroup parent) {
            // The theme colours, dark overflow icon and hidden overflow are set only when a row is
            // inflated. Recycled rows keep those settings, and getItemView never resets them.
            if (convertView == null) {
                convertView = View.inflate(parent.getContext(), R.layout.dialog_list_item, null);
                ViewHolder holder = new ViewHolder(convertView);
                if (myTheme == THEME_DARK) {
                    holder.name.setTextColor(Color.WHITE);
                    holder.nickName.setTextColor(Color.WHITE);
                    holder.refNo.setTextColor(Color.WHITE);
                    holder.extra.setTextColor(Color.WHITE);
                    holder.overflow.setImageResource(R.drawable.ic_menu_moreoverflow_holo_dark);
                }
                if (!myHasOverflow) {
                    holder.overflow.setVisibility(View.GONE);
                }
                convertView.setTag(holder);
            }
            return convertView;
        }

        /**
         * The key is the nickname, else the name, else the BSB, else the account number, and its
         * first letter is uppercased. A new section starts whenever the letter differs from the
         * previous row's. Sorted keys "Alice", "amy", "Bob" give A at 0 and B at 2. Unsorted
         * "Alice", "Bob", "Anna" would give three sections: A, B, A.
         */
        private void setupHeaders(List<Member> payees) {
            mySectionsCountMap = new SparseIntArray();
            mySectionHeaders = new ArrayList<>();
            String prevCharacter = "";
            for (int i = 0; i < payees.size(); i++) {
                Member c = payees.get(i);
                String nickName = c.getNickname();
                if (TextUtils.isEmpty(nickName)) {
                    nickName = c.getName();
                    if (TextUtils.isEmpty(nickName)) {
                        nickName = c.getBsb();
                        if (TextUtils.isEmpty(nickName)) {
                            nickName = c.getAccountNumber();
                        }
                    }
                }
                String firstCharacter = nickName.substring(0, 1).toUpperCase();
                if (!prevCharacter.equals(firstCharacter)) {
                    mySectionHeaders.add(firstCharacter);
                    // The key is the current size, which equals the index of the section just
                    // added to mySectionHeaders.
                    mySectionsCountMap.put(mySectionsCountMap.size(), i);
                    prevCharacter = firstCharacter;
                }
            }
        }
    }

    /**
     * One holder is stored as the tag of each inflated row and reused while that row is recycled.
     */
    protected class ViewHolder {
        @BindView(R.id.itemBiller_lblName)
        TextView name;

        @BindView(R.id.itemBiller_lblNickName)
        TextView nickName;

        @BindView(R.id.itemBiller_lblNumber)
        TextView refNo;

        @BindView(R.id.itemBiller_lblExtra)
        TextView extra;

        @BindView(R.id.itemBiller_overflow)
        ImageView overflow;

        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

    /**
     * Caches its last result. On start it delivers the cache or, with none, runs the load in the
     * background, and both happen only when the user is authorised. The error handler is held
     * weakly; the fragment's field keeps it reachable.
     */
    private static class PayeeLoader extends AsyncTaskLoader<List<Member>> {

        private List<Member> myMembers;
        private boolean myIsExternalPayees;
        private boolean myIsLoadingComplete;
        private WeakReference<ErrorHandler> myErrorHandler;
        private boolean includeNPP;

        public PayeeLoader(ErrorHandler handler, boolean isExternalPayees, boolean includeNPP) {
            super(handler.getActivity());
            myIsExternalPayees = isExternalPayees;
            myErrorHandler = new WeakReference<>(handler);
            this.includeNPP = includeNPP;
        }

        @Override
        protected void onStartLoading() {
            myIsLoadingComplete = false;
            // When not authorised, nothing is loaded or delivered, so onLoadFinished is not called
            // and the progress view stays up.
            if (UserAccountMgr.getInstance().isAuthorised()) {
                if (myMembers != null) {
                    deliverResult(myMembers);
                }
                if (myMembers == null) {
                    forceLoad();
                }
            }
        }

        @Override
        public List<Member> loadInBackground() {
            // Once the handler has been collected, the load returns null. deliverResult caches
            // that as an empty list but does not forward it.
            ErrorHandler errorHandler = myErrorHandler.get();
            if (errorHandler == null) {
                return null;
            }
            if (myIsExternalPayees) {
                errorHandler.setGoogleAnalyticsEventLabel("getSavedExtPayees");
                return BankAccountsMgr.getInstance().getSavedExtPayees(includeNPP, errorHandler);
            } else {
                errorHandler.setGoogleAnalyticsEventLabel("getMembers");
                return BankAccountsMgr.getInstance().getMembers(errorHandler);
            }
        }

        public boolean isLoadingComplete() {
            return myIsLoadingComplete;
        }

        @Override
        public void deliverResult(List<Member> members) {
            // A null result is cached as an empty list. The next onStartLoading then delivers that
            // empty list instead of loading again.
            myMembers = members;
            if (myMembers == null)
                myMembers = new ArrayList<>();
            if (isStarted()) {
                if (members != null) {
                    myIsLoadingComplete = true;
                    super.deliverResult(members);
                }
            }
        }

        @Override
        protected void onStopLoading() {
            // Cancels any load in progress. The cached members stay for the next start.
            cancelLoad();
        }
    }

}
