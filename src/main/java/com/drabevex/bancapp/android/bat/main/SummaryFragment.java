/*
 * Shows the user's bank account balances in a list and passes taps on the host activity. Views are
 * bound in onCreateView and released in onDestroyView. While resumed, the fragment listens to the
 * accounts manager and either shows the progress bar or renders the accounts at once. Each load
 * builds the account selector once per fragment, attaches an adapter the first time for each view,
 * and refreshes it.
 */
package com.drabevex.bancapp.android.bat.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.drabevex.bancapp.android.R;
import com.drabevex.bancapp.android.accounts.UserAccountMgr;
import com.drabevex.bancapp.android.core.ui.AccountSelector;
import com.drabevex.bancapp.android.core.util.BancappApplication;
import com.drabevex.bancapp.android.managers.BankAccount;
import com.drabevex.bancapp.android.managers.BankAccountsMgr;

import java.util.List;

public class SummaryFragment extends Fragment implements BankAccountsMgr.AccountsLoadedListener, ListView.OnItemClickListener {

    @BindView(R.id.summaryListView)
    ListView summaryListView;
    @BindView(R.id.summaryProgressBar)
    ProgressBar summaryProgressBar;
    private Unbinder unbinder;

    private AccountSelector accountSelector;
    private SummaryAdapter summaryAdapter;
    /**
     * The latest loaded list; taps index into it by position.
     */
    private List<BankAccount> myAccounts;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_summary, container, false);
        unbinder = ButterKnife.bind(this, rootView);
        BancappApplication.getInstance().logFirebaseScreen(getActivity(),"Banking > balances");
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
        // Dropping the adapter makes the next load attach a fresh one to the ListView bound for
        // the next view.
        summaryAdapter = null;
    }

    @Override
    public void onResume() {
        super.onResume();

        BankAccountsMgr accountsMgr = BankAccountsMgr.getInstance();
        accountsMgr.addAccountListener(this);
        // On the first resume the selector is still null, so the fragment always waits for a
        // manager callback then, even if accounts are already loaded.
        if (accountSelector == null || accountsMgr.isInitialised() == false || UserAccountMgr.getInstance().isAuthorised() == false) {
            summaryProgressBar.setVisibility(View.VISIBLE);
        } else {
            // No selected account is passed; this method does not use that argument.
            onAccountsLoaded(accountsMgr.getAccounts(), null);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        BankAccountsMgr accountsMgr = BankAccountsMgr.getInstance();
        accountsMgr.removeAccountListener(this);

    }

    @Override
    public void onAccountsLoaded(List<BankAccount> accounts, BankAccount selectedAccount) {
        myAccounts = accounts;
        // Created once per fragment instance; later loads only pass it the new accounts.
        if (accountSelector == null) {
            accountSelector = AccountSelector.newInstance(accounts);
        }
        accountSelector.updateAccounts(accounts);

        // The adapter is created and attached on the first load for each view. Later loads just refresh it.
        if (summaryAdapter == null) {
            summaryAdapter = new SummaryAdapter(getActivity());
            summaryListView.setAdapter(summaryAdapter);
            summaryListView.setOnItemClickListener(this);
        }

        summaryListView.setVisibility(View.VISIBLE);
        summaryAdapter.refresh(myAccounts);
        summaryProgressBar.setVisibility(View.GONE);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The host activity must implement onAccountSelectedListener; otherwise the cast throws.
        onAccountSelectedListener listener = (onAccountSelectedListener) getActivity();
        // The position matches myAccounts because the adapter was refreshed from this same list.
        listener.onAccountSelected("SUMMARY",myAccounts.get(position));

    }

    @Override
    public void onAccountsLoading(){
        // Only the progress bar is shown; the list keeps its current rows until the next load.
        summaryProgressBar.setVisibility(View.VISIBLE);
    }

}
