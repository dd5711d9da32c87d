/*
 * Shows the transfer actions as a grid of tiles above an account selector, and enables each tile
 * according to the selected source account and the methods DataCacheMgr reports. onCreateView
 * builds the tiles and then either shows the progress view and waits for the account and settings
 * managers, or fills the page at once. The listeners registered in onResume feed onAccountsLoaded
 * and onUserSettingsInitialised, and both end in updatePage: it filters the accounts, builds the
 * selector, restores the session account and refreshes the tiles. A tap reaches OnOptionSelected,
 * which starts the matching screen. When no account can send money, a one-off error dialog appears
 * while the page is visible.
 */
package com.drabevex.bancapp.android.bat.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.drabevex.bancapp.android.R;
import com.drabevex.bancapp.android.accounts.SessionTimer;
import com.drabevex.bancapp.android.accounts.UserAccountMgr;
import com.drabevex.bancapp.android.bat.transfers.BetweenAccounts;
import com.drabevex.bancapp.android.bat.transfers.PayBillsPub;
import com.drabevex.bancapp.android.bat.transfers.ToMembers;
import com.drabevex.bancapp.android.bat.transfers.ToOthers;
import com.drabevex.bancapp.android.core.ui.AccountSelector;
import com.drabevex.bancapp.android.core.util.BancappApplication;
import com.drabevex.bancapp.android.managers.BankAccount;
import com.drabevex.bancapp.android.managers.BankAccountsMgr;
import com.drabevex.bancapp.android.managers.DataCacheMgr;
import com.drabevex.bancapp.android.managers.UserSettingsMgr;
import com.drabevex.bancapp.android.mappings.TransactionOptions;
import com.drabevex.bancapp.android.ui.FuturePaymentActivity;
import com.drabevex.bancapp.android.ui.ManagePayees;
import com.drabevex.bancapp.android.ui.helpers.TilesFragment;
import com.drabevex.bancapp.android.ui.helpers.TilesFragment.Option;
import com.drabevex.bancapp.android.ui.helpers.TilesFragment.Options;
import com.drabevex.bancapp.android.ui.npp.ManagePayIDsActivity;
import com.drabevex.bancapp.android.utils.ErrorHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * Displays all the transfers options available to the user in tiles fashion.
 */
public class TransfersFragment extends Fragment implements AccountSelector.AccountChanged,
        BankAccountsMgr.AccountsLoadedListener, TilesFragment.OnOptionSelectedListener,
        UserSettingsMgr.UserSettingsListener
{
    /**
     * Request code passed with setTargetFragment when the tiles fragment is attached.
     */
    private static final int FRAG_TAG_TILES = 0;
    /**
     * Tag under which the AccountSelector child fragment is added, so createAccountsFrag can find
     * and reuse an existing one instead of adding a second.
     */
    private static final String FRAG_TAG_SELECTOR = "SELECTOR";
    /**
     * Tile options are kept as fields so updateTiles can toggle their enabled state and rebuild
     * the list without recreating them.
     */
    private Option myBetweenAccounts;
    private Option myToOthers;
    private Option myBPay;
    private Option myManagePayees;
    private Option myFuturePayments;
    private Option nppAliasManagement;
    private AccountSelector myAccountSelector;
    private TilesFragment myTilesFragment;

    /**
     * Static, so its value is shared by every instance of this fragment; set once the error dialog
     * has been shown and reset by initTiles.
     */
    private static boolean myIfDialogShown;

    @BindView(R.id.accTrans_prgMain)
    View myMainProgress;

    private BankAccountsMgr bam;
    private UserSettingsMgr usm;
    private Unbinder unbinder;

    /**
     * Ids carried by each Option and dispatched on in OnOptionSelected.
     */
    private final int TILE_BETWEEN_ACCOUNTS = 0,
            TILE_TO_MEMBERS = 1,
            TILE_TO_OTHERS = 2,
            TILE_BPAY = 3,
            TILE_MANAGE_PAYEES = 4,
            TILE_FUTURE_PAYMENTS = 5,
            TILE_NPP_ALIAS_MANAGEMENT = 6;

    /**
     * Set by createAccountsFrag when there are no eligible accounts, so an error raised while the
     * page was hidden can still be shown in onViewVisible.
     */
    private boolean shouldDisplayError = false;
    private boolean isViewVisible = false;
    private boolean includeNPP = true;
    private boolean canManagePayID = true;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        try
        {
            super.onCreate(savedInstanceState);
            setHasOptionsMenu(true);

            bam = BankAccountsMgr.getInstance();
            usm = UserSettingsMgr.getInstance();

            // NPP features start disabled and are turned on only from UserSettingsMgr. On first
            // creation initTiles runs before onCreateView refreshes these, so the first tile set
            // lacks the alias tile until updateTiles adds it.
            includeNPP = false;
            canManagePayID = false;
        }
        catch (Exception e)
        {}

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.transfers_fragment4, container, false);
        // The binding is released in onDestroyView, which nulls myMainProgress.
        unbinder = ButterKnife.bind(this, view);

        BancappApplication application = (BancappApplication) getActivity().getApplication();
        application.logFirebaseScreen(getActivity(), "Banking > transfers");

        initTiles();

        // The page is filled only when accounts are loaded, the user is authorised and settings
        // are ready. Otherwise account loading is started if needed and the progress view stays up
        // until a listener callback calls updatePage.
        if (!bam.isInitialised()
                || !UserAccountMgr.getInstance().isAuthorised() || !usm.isInitialised())
        {
            if (!bam.isInitialised())
                bam.initAccounts(getActivity());

            myMainProgress.setVisibility(View.VISIBLE);
        }
        else
        {
            includeNPP = usm.isNppAvailable();
            canManagePayID = usm.canManagePayID();
            List<BankAccount> accounts = bam.getAccounts();
            // The second argument is not read by onAccountsLoaded.
            onAccountsLoaded(accounts, null);
        }

        return view;
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Listeners are active only while resumed, so onResume rechecks the manager state itself
        // to catch anything that completed while paused.
        bam.addAccountListener(this);
        usm.addListener(this);

        if (!bam.isInitialised()
                || !UserAccountMgr.getInstance().isAuthorised() || !usm.isInitialised())
        {
            if (!bam.isInitialised())
                bam.initAccounts(getActivity());

            myMainProgress.setVisibility(View.VISIBLE);
        }
        else
        {
            includeNPP = usm.isNppAvailable();
            canManagePayID = usm.canManagePayID();
            // Recomputes the enabled tiles for the current account each time the fragment resumes.
            updateTiles(getSelectedAccount());
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
        bam.removeAccountListener(this);
        usm.removeListener(this);
    }


    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        unbinder.unbind();
    }

    /**
     * Shows a deferred no-accounts error once the page becomes visible, unless a dialog has
     * already been shown.
     */
    public void onViewVisible()
    {
        isViewVisible = true;

        if (shouldDisplayError && !myIfDialogShown)
            displayError();
    }

    public void onViewHidden()
    {
        isViewVisible = false;
    }

    private void initTiles()
    {
        // Account-based tiles share the banking background, text and tint resources; the payee,
        // schedule and alias tiles use the non-banking set.
        myBetweenAccounts = new Option<>(TILE_BETWEEN_ACCOUNTS,
                getString(R.string.between_accounts),
                R.drawable.tile_ic_between_accounts,
                null,
                R.drawable.transfers_banking_tile_bg,
                R.color.transfers_banking_tile_text,
                R.color.tint_transfers_banking_tile_icon);

        myToOthers = new Option<>(TILE_TO_OTHERS,
                getString(R.string.to_others),
                R.drawable.tile_ic_to_others,
                null,
                R.drawable.transfers_banking_tile_bg,
                R.color.transfers_banking_tile_text,
                R.color.tint_transfers_banking_tile_icon);

        myBPay = new Option<>(TILE_BPAY,
                getString(R.string.pay_bills),
                R.drawable.tile_ic_bpay,
                null,
                R.drawable.transfers_banking_tile_bg,
                R.color.transfers_banking_tile_text,
                R.color.tint_transfers_banking_tile_icon);

        myManagePayees = new Option<>(TILE_MANAGE_PAYEES,
                getString(R.string.manage_payees),
                R.drawable.tile_ic_manage_payees,
                null,
                R.drawable.transfers_non_banking_tile_bg,
                R.color.transfers_non_banking_tile_text,
                R.color.tint_transfers_non_banking_tile_icon);

        myFuturePayments = new Option<>(TILE_FUTURE_PAYMENTS,
                getString(includeNPP ? R.string.future_payments : R.string.future_payments),
                R.drawable.tile_ic_schedule,
                null,
                R.drawable.transfers_non_banking_tile_bg,
                R.color.transfers_non_banking_tile_text,
                R.color.tint_transfers_non_banking_tile_icon);

        nppAliasManagement = new Option<>(TILE_NPP_ALIAS_MANAGEMENT,
                getString(R.string.npp_manage_alias_tile_title),
                R.drawable.tile_ic_manage_alias,
                null,
                R.drawable.transfers_non_banking_tile_bg,
                R.color.transfers_non_banking_tile_text,
                R.color.tint_transfers_non_banking_tile_icon
        );

        // Same list that updateTiles rebuilds; the alias tile is appended only when canManagePayID
        // is true.
        Options options = new Options();

        options.addOption(myBetweenAccounts);
        options.addOption(myToOthers);
        options.addOption(myBPay);
        options.addOption(myManagePayees);
        options.addOption(myFuturePayments);

        if (canManagePayID)
            options.addOption(nppAliasManagement);

        myTilesFragment = TilesFragment.newInstance(options);
        myTilesFragment.setTargetFragment(this, FRAG_TAG_TILES);
        // replace rather than add, so a recreated view holds a single tiles fragment in the grid.
        getFragmentManager().beginTransaction().replace(R.id.transfers_grid, myTilesFragment).commit();

        // A fresh view starts with no pending error and permits the dialog again.
        myIfDialogShown = false;
        shouldDisplayError = false;

    }

    private void onBetweenAccountsClick()
    {
        // getSelectedAccount may build the selector as a side effect and returns null when no
        // account is eligible, in which case the tap does nothing.
        BankAccount fromAccount = getSelectedAccount();

        if (fromAccount == null)
            return;

        Intent intent = new Intent(getActivity(), BetweenAccounts.class);
        intent.putExtra("FROM_ACCOUNT", fromAccount.getAccountNum());
        // The target screen receives the source account number with the lock flag set to false.
        intent.putExtra("FROM_ACCOUNT_LOCKED", false);
        startActivity(intent);
    }

    private void onToMembersClick()
    {
        BankAccount fromAccount = getSelectedAccount();

        if (fromAccount == null)
            return;

        Intent intent = new Intent(getActivity(), ToMembers.class);
        intent.putExtra("FROM_ACCOUNT", fromAccount.getAccountNum());
        startActivity(intent);
    }

    private void onToOthersClick()
    {
        BankAccount fromAccount = getSelectedAccount();

        if (fromAccount == null)
            return;

        Intent intent = new Intent(getActivity(), ToOthers.class);
        intent.putExtra("FROM_ACCOUNT", fromAccount.getAccountNum());
        startActivity(intent);
    }

    private void onBPayClick()
    {
        BankAccount fromAccount = getSelectedAccount();

        if (fromAccount == null)
            return;

        Intent intent = new Intent(getActivity(), PayBillsPub.class);
        intent.putExtra("FROM_ACCOUNT", fromAccount.getAccountNum());
        startActivity(intent);
    }

    private void managePayees()
    {
        // Needs no source account, so it opens even when no account is eligible.
        startActivity(new Intent(getActivity(), ManagePayees.class));
    }

    private void onFuturePaymentsClick()
    {
        startActivity(new Intent(getActivity(), FuturePaymentActivity.class));
    }

    private void onNppManageAliasClick()
    {
        Intent nppManageAlias = new Intent(getActivity(), ManagePayIDsActivity.class);
        // The selected account may be null here, since this path does not check for it.
        nppManageAlias.putExtra("selectedAccount", getSelectedAccount());

        startActivity(nppManageAlias);
    }

    /**
     * Before the selector exists, builds it from the eligible accounts and returns the first of
     * them, or null if there are none. For example, with A (cannot transfer from), B and C, the
     * selector gets B and C and B is returned. After that it asks the selector.
     */
    public BankAccount getSelectedAccount()
    {
        if (myAccountSelector == null)
        {
            List<BankAccount> accounts = getEligibleAccounts(bam.getAccounts());

            createAccountsFrag(accounts);

            if (accounts.isEmpty())
                return null;
            else
                return accounts.get(0);
        }
        else
            return myAccountSelector.getSelectedAccount();
    }

    /**
     * Does nothing until the selector has been created.
     */
    public void setSelectedAccount(String account)
    {
        if (myAccountSelector != null)
            myAccountSelector.setSelectedAccount(account);
    }

    @Override
    public void onAccountChanged(BankAccount newAccount)
    {
        // Refreshes the tiles for the new account, then reports the change to the host, which is
        // cast to MainActivity, with the origin "PAYMENTS".
        updateTiles(newAccount);
        ((MainActivity)getActivity()).onAccountSelected("PAYMENTS", newAccount);
    }

    @Override
    public void onAccountsLoading()
    {
        myMainProgress.setVisibility(View.VISIBLE);
    }

    /**
     * Synchronized with onUserSettingsInitialised so the two routes into updatePage do not
     * interleave.
     */
    @Override
    public void onAccountsLoaded(List<BankAccount> accounts, BankAccount account)
    {
        // Ignored until the user settings are available.
        synchronized (this)
        {
            // When settings are not ready yet, onUserSettingsInitialised later calls updatePage
            // with the accounts from the manager.
            if (!usm.isInitialised()) return;

            updatePage(accounts);
        }
    }

    @Override
    public void onUserSettingsInitialised()
    {
        synchronized (this) {
            includeNPP = usm.isNppAvailable();
            canManagePayID = usm.canManagePayID();

            // Also needs loaded accounts and authorisation; without them onAccountsLoaded fills
            // the page later.
            if (bam.isInitialised() && UserAccountMgr.getInstance().isAuthorised())
                updatePage(bam.getAccounts());
        }
    }

    /**
     * Order matters: the selector must exist before the session account can be selected in it, and
     * the selection must be restored before it is read for the tiles.
     */
    private void updatePage(List<BankAccount> accounts)
    {
        shouldDisplayError = false;

        List<BankAccount> eligibleAccounts = getEligibleAccounts(accounts);
        createAccountsFrag(eligibleAccounts);

        BankAccount acc = SessionTimer.getInstance().selectedAccount;

        // Carries the account chosen elsewhere in the session into this page's selector.
        if (acc != null)
            setSelectedAccount(SessionTimer.getInstance().selectedAccount.getAccountNum());

        BankAccount selectedAccount = getSelectedAccount();

        updateTiles(selectedAccount);

        myMainProgress.setVisibility(View.GONE);
    }

    /**
     * Routes a tapped tile by its id; unknown ids are ignored.
     */
    @Override
    public void OnOptionSelected(Option option)
    {
        int id = option.getId();

        switch (id)
        {
            case TILE_BETWEEN_ACCOUNTS:
                onBetweenAccountsClick();
                break;
            case TILE_TO_MEMBERS:
                onToMembersClick();
                break;
            case TILE_TO_OTHERS:
                onToOthersClick();
                break;
            case TILE_BPAY:
                onBPayClick();
                break;
            case TILE_MANAGE_PAYEES:
                managePayees();
                break;
            case TILE_FUTURE_PAYMENTS:
                onFuturePaymentsClick();
                break;
            case TILE_NPP_ALIAS_MANAGEMENT:
                onNppManageAliasClick();
                break;
            default:
                break;
        }
    }

    /**
     * An empty or null list flags the error but still creates or updates the selector with that
     * list. An existing selector found by tag, for example one restored by the child fragment
     * manager, is updated rather than duplicated.
     */
    private void createAccountsFrag(List<BankAccount> accounts)
    {
        if ((accounts == null) || (accounts.isEmpty()))
        {
            shouldDisplayError = true;

            // Shown at once only while visible and when no dialog has been shown; otherwise
            // onViewVisible shows it later.
            if (isViewVisible && !myIfDialogShown)
               displayError();
        }

        myAccountSelector = (AccountSelector) getChildFragmentManager().findFragmentByTag(FRAG_TAG_SELECTOR);

        if (myAccountSelector == null)
        {
            myAccountSelector = AccountSelector.newInstance(accounts);
            FragmentTransaction frag = getChildFragmentManager().beginTransaction();
            frag.add(R.id.accTrans_flAccounts, myAccountSelector, FRAG_TAG_SELECTOR);
            frag.commit();
        }
        else
            myAccountSelector.updateAccounts(accounts);
    }

    /**
     * For a null account, all three account-based tiles are disabled. Otherwise, an account whose
     * options include EFT_OTHER_FI and BPAY enables To others and Pay bills. EFT_SAME_FI is
     * skipped, and Between accounts depends on canTransferBetween.
     */
    private void updateTiles(BankAccount account)
    {
        boolean enableBetweenAccounts = canTransferBetween(account);
        boolean enableToOthers = false;
        boolean enablePayBills = false;

        if (account != null)
        {
            for (TransactionOptions option : account.getTransactionOptions())
            {
                if (option.getTransactionLabel().equals("EFT_SAME_FI"))
                    continue;
                else if (option.getTransactionLabel().equals("EFT_OTHER_FI"))
                    enableToOthers = true;
                else if (option.getTransactionLabel().equals("BPAY"))
                    enablePayBills = true;
            }
        }

        // The alias tile follows the NPP setting rather than the selected account.
        nppAliasManagement.setEnabled(canManagePayID);
        myBetweenAccounts.setEnabled(enableBetweenAccounts);
        myToOthers.setEnabled(enableToOthers);
        myBPay.setEnabled(enablePayBills);

        DataCacheMgr cacheMgr = DataCacheMgr.getInstance();
        // Manage payees is enabled when the cache reports any of the three delete methods.
        if (cacheMgr.hasMethod("deletePayee")
                || cacheMgr.hasMethod("deleteBpayBiller")
                || cacheMgr.hasMethod("deleteMember"))
            myManagePayees.setEnabled(true);
        else
            myManagePayees.setEnabled(false);

        // Future payments is enabled when the cache reports any of the four scheduled-payment
        // methods.
        if ((cacheMgr.hasMethod("createScheduledPaymentOwn"))
                || (cacheMgr.hasMethod("updateScheduledPaymentBpay"))
                || (cacheMgr.hasMethod("updateScheduledPaymentPayAnyone"))
                || (cacheMgr.hasMethod("deleteScheduledPayment")))
        {
            myFuturePayments.setEnabled(true);
        } else
        {
            myFuturePayments.setEnabled(false);
        }


        // Rebuilt each time so the alias tile appears or disappears as canManagePayID changes.
        Options options = new Options();

        options.addOption(myBetweenAccounts);
        options.addOption(myToOthers);
        options.addOption(myBPay);
        options.addOption(myManagePayees);
        options.addOption(myFuturePayments);

        if (canManagePayID)
            options.addOption(nppAliasManagement);

        myTilesFragment.updateOptions(options);
    }

    /**
     * True only when the manager's copy of acc (matched by account number) has a FROM EFT_OWN
     * option and some other account has a TO EFT_OWN option. For example, 111 FROM EFT_OWN with
     * 222 TO EFT_OWN gives true; if only 111 has TO EFT_OWN, the result is false.
     */
    public boolean canTransferBetween(BankAccount acc)
    {
        if (acc == null)
            return false;

        boolean canTransferFrom = false;
        boolean canTransferTo = false;

        List<BankAccount> m_accounts = bam.getAccounts();
        for (BankAccount a : m_accounts)
        {
            if (a.getTransactionOptions() != null)
            {
                for (TransactionOptions tran_opt : a.getTransactionOptions())
                {
                    if ((a.getAccountNum().equals(acc.getAccountNum())) && ("FROM".equals(tran_opt.getDirection())) && ("EFT_OWN".equals(tran_opt.getTransactionLabel())))
                    {
                        canTransferFrom = true;
                    }

                    if ((!a.getAccountNum().equals(acc.getAccountNum())) && ("TO".equals(tran_opt.getDirection())) && ("EFT_OWN".equals(tran_opt.getTransactionLabel())))
                    {
                        canTransferTo = true;
                    }
                }
            }
        }
        return canTransferFrom && canTransferTo;
    }

    /**
     * Keeps only accounts that can send money; a null input gives an empty list, which
     * createAccountsFrag treats as the no-accounts error.
     */
    private List<BankAccount> getEligibleAccounts(List<BankAccount> accounts)
    {
        List<BankAccount> eligibleAccounts = new ArrayList<>();

        if (accounts == null)
            return eligibleAccounts;

        for (BankAccount acc : accounts)
        {
            if (acc.canTransferFrom())
                eligibleAccounts.add(acc);
        }

        return eligibleAccounts;
    }

    /**
     * Builds a handler whose callbacks do nothing apart from supplying this fragment's activity
     * and marking the dialog as shown.
     */
    private void displayError()
    {
        ErrorHandler handler = new ErrorHandler() {
            @Override
            public Activity getActivity() {
                return TransfersFragment.this.getActivity();
            }
            @Override
            public String convertErrorCode(String code) {
                return null;
            }
            @Override
            public void onTryAgainNegativeClick(){}
            @Override
            public void onTryAgainPositiveClick(){}
            @Override
            public void onTimeOutClick() {

            }

            @Override
            protected void onDoNothingDialogClick()
            {
                myIfDialogShown = true;
            }


        };
        handler.showDoNothingDialog(getResources().getString(R.string.no_transfer_available));
            // Set immediately after showing, so further calls skip the dialog until initTiles
            // resets the flag.
            myIfDialogShown = true;
    }
}
