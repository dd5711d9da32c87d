/*
 * Shows the transactions of the account picked in a child AccountSelector and fetches them page by
 * page through the shared BankAccountsMgr. When the view is created, it either builds the selector
 * from accounts already loaded or shows progress until onAccountsLoaded arrives. onResume
 * registers the fragment as an accounts listener and onPause unregisters it. Picking an account,
 * tapping the footer and retrying after an error all lead to getMoreTransactions. That method
 * records an in-flight request per account number in two maps, so a second request for the same
 * account is not sent. Responses and errors change the screen only while their account is still
 * the selected one.
 */
package com.drabevex.bancapp.android.bat.main;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.drabevex.bancapp.android.R;
import com.drabevex.bancapp.android.accounts.UserAccountMgr;
import com.drabevex.bancapp.android.core.ui.AccountSelector;
import com.drabevex.bancapp.android.core.util.BancappApplication;
import com.drabevex.bancapp.android.core.util.StringUtils;
import com.drabevex.bancapp.android.managers.APIMgr;
import com.drabevex.bancapp.android.managers.BankAccount;
import com.drabevex.bancapp.android.managers.BankAccountsMgr;
import com.drabevex.bancapp.android.mappings.BankTransaction;
import com.drabevex.bancapp.android.utils.ErrorHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import za.co.immedia.pinnedheaderlistview.PinnedHeaderListView;

public class AccountsFragment extends Fragment implements AccountSelector.AccountChanged, BankAccountsMgr.AccountsLoadedListener {
    /**
     * Tag used to find the selector child fragment again after recreation, so a second copy is not
     * added.
     */
    private static final String FRAG_TAG_SELECTOR = "SELECTOR";
    @BindView(R.id.accInfo_lsvTransactions)
    PinnedHeaderListView myListView;
    @BindView(R.id.accInfo_prgTransactions)
    ProgressBar myTransProgress;
    @BindView(R.id.accInfo_prgMain)
    View myMainProgress;
    @BindView(R.id.accInfo_lblLoadingError)
    View myLblLoadingError;
    /**
     * Created in addFooter rather than bound by ButterKnife, so unbind never clears it.
     */
    TextView myTxbFooter;
    private Unbinder unbinder;
    private AccountSelector myAccountSelector;
    /**
     * Account numbers with a transaction request in flight; key and value are both the account
     * number and only the key is ever checked.
     */
    private Map<String, String> myTransactionsLoading;
    /**
     * One error handler per in-flight account, kept so onAccountChanged can switch error reporting
     * on or off for each of them.
     */
    private Map<String, TransactionErrorHandler> myTransactionsErrorHandler;
    private AccountTransactionsAdapter myTransAdapter;
    /**
     * Static, so a new footer tap cancels the toast shown by any earlier tap, even from another
     * instance of this fragment.
     */
    private static Toast myToast = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created in onCreate rather than onCreateView, so in-flight state survives the view being
        // destroyed and rebuilt.
        myTransactionsLoading = new HashMap<>();
        myTransactionsErrorHandler = new HashMap<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.accounts_fragment,
                container, false);
        unbinder = ButterKnife.bind(this, view);
        // addFooter uses myListView, so it must run after ButterKnife has bound the views; it also
        // runs before any adapter is set.
        addFooter();
        ((BancappApplication) (getActivity().getApplication())).logFirebaseScreen(getActivity(), "Banking > accounts");
        BankAccountsMgr mgr = BankAccountsMgr.getInstance();
        // With accounts already loaded, the first account's transactions show at once; otherwise
        // the spinner stays up until onAccountsLoaded.
        if (mgr != null && mgr.getAccounts() != null && !mgr.getAccounts().isEmpty()) {
            createAccountsFrag(mgr.getAccounts());
            BankAccount account = mgr.getAccounts().get(0);
            displayTransactions(account);
        } else {
            setAccountsLoading(true);
            showLsv(false);
        }
        setHasOptionsMenu(true);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The adapter is dropped with the view, so the next displayTransactions creates a new one
        // and sets it on the new list view.
        myTransAdapter = null;
        unbinder.unbind();
    }

    @Override
    public void onResume() {
        super.onResume();
        BankAccountsMgr mgr = BankAccountsMgr.getInstance();
        mgr.addAccountListener(this);
        // Reloads only when the selector exists, the manager is initialised and the user is
        // authorised; otherwise the main progress view stays up until a loading callback arrives.
        if (myAccountSelector != null && mgr.isInitialised() && UserAccountMgr.getInstance().isAuthorised()) {
            myAccountSelector.updateSortOrder();
            loadTransactions(myAccountSelector.getSelectedAccount());
        } else
            myMainProgress.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPause() {
        super.onPause();
        BankAccountsMgr mgr = BankAccountsMgr.getInstance();
        // Unregistered so account callbacks stop reaching this fragment while it is paused.
        mgr.removeAccountListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isHandled = true;
        switch (item.getItemId()) {
            case R.id.menuitem_account_details:
                showAccountDetailsDialog();
                break;
            default:
                isHandled = false;
                break;
        }
        return isHandled;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        BankAccountsMgr mgr = BankAccountsMgr.getInstance();
        // The logout item comes from the activity's own menu.
        if (mgr.isInitialised())
            inflater.inflate(R.menu.accounts, menu);
    }

    private void displayTransactions(BankAccount account) {
        List<BankTransaction> transactionList = account.getTransactionsList();
        // A null list is treated as empty, so the adapter always gets a list.
        if (transactionList == null)
            transactionList = new ArrayList<>();
        setAccountsLoading(false);
        showLsv(true);
        // The first call creates and sets the adapter; later calls swap its data and keep the list
        // view's adapter.
        if (myTransAdapter == null) {
            myTransAdapter = new AccountTransactionsAdapter(transactionList);
            myListView.setAdapter(myTransAdapter);
        } else
            myTransAdapter.updateTransactionList(transactionList);
        updateFooterText(account);
    }

    private void createAccountsFrag(List<BankAccount> accountList) {
        // An existing selector is reused by tag and newInstance runs only when none is found,
        // which is why onAccountsLoaded also calls updateAccounts.
        myAccountSelector = (AccountSelector) getChildFragmentManager().findFragmentByTag(FRAG_TAG_SELECTOR);
        if (myAccountSelector == null) {
            myAccountSelector = AccountSelector.newInstance(accountList);
            FragmentTransaction trans = getChildFragmentManager().beginTransaction();
            trans.add(R.id.accInfo_flAccounts, myAccountSelector, FRAG_TAG_SELECTOR);
            trans.commit();
        }
        myMainProgress.setVisibility(View.GONE);
    }

    @Override
    public void onAccountChanged(BankAccount account) {
        myListView.setSelection(0);
        showLoadingError(false);
        // An account with no transactions yet triggers a fetch; otherwise its cached list is shown
        // at once.
        if (account.getTransactionsList().isEmpty()) {
            getMoreTransactions(account);
        } else {
            displayTransactions(account);
        }
        // Errors are reported only by the handler of the newly selected account; every other
        // in-flight handler is told to ignore them.
        for (Map.Entry<String, TransactionErrorHandler> entry : myTransactionsErrorHandler.entrySet()) {
            if (entry.getKey().equals(account.getAccountNum()))
                entry.getValue().setIgnoreErrors(false);
            else
                entry.getValue().setIgnoreErrors(true);
        }
        myListView.setSelection(0);
        // The host activity is cast to MainActivity; any other host throws ClassCastException
        // here.
        MainActivity activity = (MainActivity) getActivity();
        activity.onAccountSelected("ACCOUNTS", account);
    }

    @Override
    public void onAccountsLoaded(List<BankAccount> accountList, BankAccount selectedAccount) {
        createAccountsFrag(accountList);
        myAccountSelector.updateAccounts(accountList);
        // Selection falls back from the passed account to the selector's current one, then to the
        // first in the list.
        if (selectedAccount == null) {
            if (myAccountSelector.getSelectedAccount() != null)
                selectedAccount = myAccountSelector.getSelectedAccount();
            else
                selectedAccount = accountList.get(0);
        }
        loadTransactions(selectedAccount);
    }

    private void loadTransactions(BankAccount account) {
        if (account != null) {
            if (account.getTransactionsList().isEmpty()) {
                getMoreTransactions(account);
            } else {
                displayTransactions(account);
            }
            // isAdded guards the getActivity call, which returns null once the fragment is
            // detached.
            if (isAdded())
                getActivity().invalidateOptionsMenu();
        }
    }

    @Override
    public void onAccountsLoading() {
        myMainProgress.setVisibility(View.VISIBLE);
    }

    public BankAccount getSelectedAccount() {
        return myAccountSelector.getSelectedAccount();
    }

    public void setSelectedAccount(String accountNumber) {
        if (!StringUtils.isEmpty(accountNumber) && myAccountSelector != null)
            myAccountSelector.setSelectedAccount(accountNumber);
    }

    private void setAccountsLoading(boolean isLoading) {
        myTransProgress.setVisibility(isLoading ? View.VISIBLE : View.GONE);
    }

    private void showLsv(boolean show) {
        myListView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    private void getMoreTransactions(final BankAccount account) {
        final String accountNumber = account.getAccountNum();
        // A request for this account is already in flight, so only the spinner is shown and no
        // second request is sent.
        if (myTransactionsLoading.containsKey(accountNumber)) {
            setAccountsLoading(true);
            showLsv(false);
            return;
        } else {
            setAccountsLoading(true);
            // The list stays visible while more transactions are fetched for an account that
            // already has some, and is hidden when the account has none.
            showLsv(!account.getTransactionsList().isEmpty());
        }
        TransactionErrorHandler errorHandler = new TransactionErrorHandler(account, "getTransactions");
        // Registered before the manager call, so any call made while the request is pending sees
        // it as in flight.
        myTransactionsLoading.put(accountNumber, accountNumber);
        myTransactionsErrorHandler.put(accountNumber, errorHandler);
        BankAccountsMgr mgr = BankAccountsMgr.getInstance();
        mgr.getMoreTransactions(accountNumber, new Response.Listener<BankAccount>() {
            @Override
            public void onResponse(BankAccount bankAccount) {
                // In-flight state is cleared on every response, even one that is then dropped.
                removeAccountLoadingState(accountNumber);
                // The response is shown only if the fragment is attached and its account is still
                // selected; otherwise only the loading state is cleared.
                if (isAdded() && myAccountSelector.getSelectedAccount().getAccountNum().equals(accountNumber)) {
                    setAccountsLoading(false);
                    showLsv(true);
                    showLoadingError(false);
                    displayTransactions(bankAccount);
                }
            }
        }, errorHandler);
    }

    private void updateFooterText(BankAccount account) {
        // Footer text and colour depend on whether the account has more transactions to fetch.
        if (account.hasMoreTransactions()) {
            myTxbFooter.setTextColor(ContextCompat.getColor(getActivity(), R.color.section_banking));
            myTxbFooter.setText(account.getMoreTransactionsLabel());
        } else {
            myTxbFooter.setTextColor(Color.BLACK);
            myTxbFooter.setText(getResources().getString(R.string.no_more_transactions));
        }
    }

    private void addFooter() {
        myTxbFooter = (TextView) View.inflate(getActivity(), R.layout.list_item3, null);
        myTxbFooter.setGravity(Gravity.CENTER);
        myListView.addFooterView(myTxbFooter);
        myTxbFooter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap does something only when more transactions exist; the previous toast is
                // cancelled, so repeated taps do not queue toasts.
                if (myAccountSelector.getSelectedAccount().hasMoreTransactions()) {
                    if(myToast != null)
                        myToast.cancel();
                    myToast = Toast.makeText(getActivity().getApplicationContext(), getResources().getString(R.string.next_transaction),Toast.LENGTH_LONG);
                    myToast.show();
                    getMoreTransactions(myAccountSelector.getSelectedAccount());
                    UserAccountMgr mgr = UserAccountMgr.getInstance();
                    mgr.updateSessionWithBat(getActivity(), null, null);
                }
            }
        });
    }

    private void showAccountDetailsDialog() {
        // The dialog opens only while APIMgr reports a connection; otherwise the menu tap has no
        // effect.
        if (APIMgr.isConnected(getActivity())) {
            AccountDetailsDialog dialog = AccountDetailsDialog.newInstance(myAccountSelector.getSelectedAccount().getAccountNum());
            dialog.show(getFragmentManager(), "fragment_list");
        }
    }

    /**
     * Removing both entries lets a new request start for this account.
     */
    private void removeAccountLoadingState(String accountNumber) {
        myTransactionsLoading.remove(accountNumber);
        myTransactionsErrorHandler.remove(accountNumber);
    }

    private void showLoadingError(boolean isError) {
        // The error label and the list are always shown in opposite states.
        myLblLoadingError.setVisibility(isError ? View.VISIBLE : View.GONE);
        myListView.setVisibility(isError ? View.GONE : View.VISIBLE);
    }

    /**
     * Error handler bound to one account's fetch; it changes the screen only when that account is
     * selected.
     */
    private class TransactionErrorHandler extends ErrorHandler {
        public BankAccount myBankAccount;

        public TransactionErrorHandler(BankAccount bankAccount, String requestName) {
            super(requestName);
            myBankAccount = bankAccount;
        }

        @Override
        public String convertErrorCode(String errorCode) {
            // Code 4406 maps to a "_log" variant; every other code passes through unchanged.
            if (errorCode.equals("4406"))
                return errorCode + "_log";
            return errorCode;
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            // In-flight state is cleared first, so a retry can start a new request for this
            // account.
            removeAccountLoadingState(myBankAccount.getAccountNum());
            // The error label appears only for the selected account, but super.onErrorResponse
            // runs for every error.
            if (getSelectedAccount().getAccountNum().equals(myBankAccount.getAccountNum())) {
                if (isAdded()) {
                    showLoadingError(true);
                }
            }
            super.onErrorResponse(error);
        }

        @Override
        public void onTryAgainPositiveClick() {
            // Checked by object identity; the list is reset only in that case, while the fetch is
            // retried for this account either way.
            if (myAccountSelector.getSelectedAccount() == myBankAccount) {
                setAccountsLoading(true);
                showLsv(false);
            }
            getMoreTransactions(myBankAccount);
        }

        @Override
        public void onTryAgainNegativeClick() {
            // Declining a retry does the same as a do-nothing click.
            onDoNothingDialogClick();
        }

        @Override
        protected void onDoNothingDialogClick() {
            if (myAccountSelector.getSelectedAccount() == myBankAccount) {
                setAccountsLoading(false);
                List<BankTransaction> list = myBankAccount.getTransactionsList();
                // With no transactions, the adapter is dropped and the list cleared, so the next
                // displayTransactions builds a new adapter.
                if (list == null || list.isEmpty()) {
                    myTransAdapter = null;
                    myListView.setAdapter(null);
                    showLsv(false);
                } else {
                    showLsv(true);
                    showLoadingError(false);
                }
            }
        }

        @Override
        public Activity getActivity() {
            // Lets the base handler reach the fragment's activity, which is null when the fragment
            // is detached.
            return AccountsFragment.this.getActivity();
        }

        @Override
        public void onTimeOutClick() {
            // Not implemented
        }
    }
}
