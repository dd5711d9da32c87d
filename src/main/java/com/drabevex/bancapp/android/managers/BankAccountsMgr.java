/*
 * Keeps one process-wide cache of the user's bank accounts, cards, members, external payees and
 * BPAY billers. Each list is fetched through the API managers on first use, and callers get copies
 * of the lists. Accounts and cards load on background tasks (AccountLoader, CardLoader) started by
 * initAccounts and initCards. When a task finishes on the UI thread it replaces the cache and
 * notifies the registered listeners. Each loader's error handlers hold a weak reference to the
 * current Activity so their retry and navigation actions can reach it, and calling init again
 * while a load runs only re-points them. Account order is stored in user data as comma-joined
 * account numbers and applied again on every load, while processLogout and addBpayBiller clear
 * cached data so the next call fetches it again.
 */
package com.drabevex.bancapp.android.managers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.android.volley.Response;
import com.drabevex.bancapp.android.R;
import com.drabevex.bancapp.android.accounts.SessionTimer;
import com.drabevex.bancapp.android.accounts.UserAccountMgr;
import com.drabevex.bancapp.android.bat.util.AlphanumComparator;
import com.drabevex.bancapp.android.bat.util.CannotCompleteException;
import com.drabevex.bancapp.android.core.util.BancappApplication;
import com.drabevex.bancapp.android.core.util.DateUtils;
import com.drabevex.bancapp.android.core.util.StringUtils;
import com.drabevex.bancapp.android.mappings.AccountInfo;
import com.drabevex.bancapp.android.mappings.BPayBiller;
import com.drabevex.bancapp.android.mappings.BankCard;
import com.drabevex.bancapp.android.mappings.Frequency;
import com.drabevex.bancapp.android.mappings.Member;
import com.drabevex.bancapp.android.mappings.ScheduledPayment;
import com.drabevex.bancapp.android.mappings.TransactionOptions;
import com.drabevex.bancapp.android.mappings.TransactionsContainer;
import com.drabevex.bancapp.android.pojo.TransferPayment;
import com.drabevex.bancapp.android.ui.HomeActivity;
import com.drabevex.bancapp.android.utils.ErrorHandler;

import java.io.File;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BankAccountsMgr
{
    /**
     * Accounts in display order. The account loader replaces this list, saveSortOrder reorders it
     * and updateAccountBalance appends accounts it has not seen before.
     */
    private List<BankAccount> myBankAccounts = new ArrayList<BankAccount>();
    private static BankAccountsMgr theInstance;
    private List<AccountsLoadedListener> myAccountsLoadedListener = new ArrayList<AccountsLoadedListener>();
    private List<CardsLoadedListener> myCardsLoadedListener = new ArrayList<CardsLoadedListener>();
    /**
     * Set true only when the account load returned a list and its handler recorded no error. While
     * it is true, initAccounts does not start another load.
     */
    private boolean myIsInitialised = false;
    private boolean myCardsInitialised = false;
    private List<Member> myMembers;
    private List<BankCard> myCards;
    private List<Member> myExtPayees;
    /**
     * Records which kind of list myExtPayees holds, so getSavedExtPayees can tell whether the
     * cache fits the flag it is asked for.
     */
    private boolean myExtPayeesIncludeNpp;
    private List<BPayBiller> myBPayBillers;
    private List<TransferPayment> myScheduledPayments;
    /**
     * Maps a from-account number to its generated payment occurrences, in generation order.
     * setTransferPayments builds it together with the flat date-sorted list.
     */
    private Map<String, List<TransferPayment>> myScheduledPaymentsByAccount;
    private AccountLoader myAccountLoader;
    private CardLoader myCardLoader;

    private BankAccountsMgr()
    {

    }

    /**
     * The instance is created lazily. After unregister replaces it, later calls here get an empty
     * manager.
     */
    public static BankAccountsMgr getInstance()
    {
        if (theInstance == null)
            theInstance = new BankAccountsMgr();
        return theInstance;
    }

    /**
     * The account number must already be in myBankAccounts, because getAccount returns null for an
     * unknown number. When details are cached, the listener fires at once with them and then fires
     * again after the API returns fresh details, so it can be called twice.
     */
    public void getFullAccountDetails(final String theAccountNum, final Response.Listener<BankAccount> theListener, final ErrorHandler theErrorHandler)
    {
        final BankAccount account = getAccount(theAccountNum);
        if(account.hasDetailData())
            theListener.onResponse(account);
        APIMgr.getAccountDetails(theAccountNum, new Response.Listener<AccountInfo>() {
            @Override
            public void onResponse(AccountInfo theResponse)
            {
                account.setDetailData(theResponse);
                theListener.onResponse(account);
            }
        }, theErrorHandler);
    }

    /**
     * There are three cases. A running loader only gets its error handlers re-pointed at the new
     * Activity. With no loader running, a new AccountLoader starts only if the accounts are not
     * yet initialised. If they are initialised, nothing happens.
     */
    public void initAccounts(Activity theActivity)
    {
        if (myAccountLoader != null && myAccountLoader.isRunning())
        {
            myAccountLoader.updateErrorListener(theActivity);
        }
        else
        {
            if (!myIsInitialised)
            {
                myAccountLoader = new AccountLoader();
                myAccountLoader.execute(theActivity);
            }
        }
    }

    /**
     * Unlike initAccounts there is no initialised check, so each call made while no loader is
     * running starts a fresh card load.
     */
    public void initCards(Activity theActivity)
    {
        if (myCardLoader != null && myCardLoader.isRunning())
        {
            myCardLoader.updateErrorHandler(theActivity);
        }
        else
        {
            myCardLoader = new CardLoader();
            myCardLoader.execute(theActivity);
        }
    }

    /**
     * A non-null result is cached. A null result is not cached, so the next call tries the API
     * again. The returned list is a new ArrayList, so callers can add or remove items without
     * touching the cache, but the Member objects are shared.
     */
    public List<Member> getMembers(ErrorHandler theErrorHandler)
    {
        if (myMembers == null)
        {
            myMembers = APIMgr.getMembers(theErrorHandler);
            if (myMembers == null)
                return null;
        }
        return new ArrayList<>(myMembers);
    }

    /**
     * Fetches cards only when none are cached and returns a copy of the list. Like getMembers, it
     * does not cache a null result.
     */
    public List<BankCard> getCards(ErrorHandler theErrorHandler)
    {
        if (myCards == null)
        {
            myCards = CardsApiMgr.getCards(theErrorHandler);
            if (myCards == null)
                return null;
        }
        return new ArrayList<>(myCards);
    }

    /**
     * Always fetches again and replaces the cache, even with null when the fetch fails. CardLoader
     * calls it from its background thread.
     */
    public List<BankCard> loadCards(ErrorHandler theErrorHandler)
    {
        myCards = CardsApiMgr.getCards(theErrorHandler);
        if (myCards == null)
            return null;
        return new ArrayList<>(myCards);
    }

    /**
     * Searches the cached cards by id in a straight line. It returns null when cards are not
     * loaded or no id matches.
     */
    public BankCard getCard(String theCardId)
    {
        if (myCards == null)
            return null;

        for(BankCard c : myCards)
        {
            if (c.getId().equals(theCardId))
                return c;
        }
        return null;
    }


    /**
     * A known card is merged into the cached instance, so anyone holding that instance sees the
     * change, and the cached instance is returned. An unknown card is appended only when a cache
     * exists and is returned as it was passed in. A null argument returns null.
     */
    public BankCard updateCard(BankCard theCard)
    {
        if (theCard != null)
        {
            BankCard card = getCard(theCard.getId());
            if (card == null)
            {
                if (myCards != null)
                    myCards.add(theCard);
            }
            else
            {
                card.updateCard(theCard);
                theCard = card;
            }
            return theCard;
        }
        return null;
    }

    public List<Member> getSavedExtPayees(boolean theIncludeNpp, ErrorHandler theErrorHandler)
    {
        // A list loaded with or without NPP payees is not reused for the other kind.
        if (myExtPayees == null || myExtPayeesIncludeNpp != theIncludeNpp)
        {
            // The flag is switched before the fetch, so after a null result it already names the
            // kind that was requested.
            myExtPayeesIncludeNpp = theIncludeNpp;
            myExtPayees = APIMgr.getSavedExtPayees(theIncludeNpp, theErrorHandler);
            if (myExtPayees == null)
                return null;
        }
        return new ArrayList<>(myExtPayees);
    }

    /**
     * True once a non-null payee list is cached, whichever kind it is.
     */
    public boolean isExtPayeesLoaded()
    {
        return myExtPayees != null;
    }

    /**
     * Cached after the first non-null fetch. The caller gets a copy, and a null result is left
     * uncached so the next call retries.
     */
    public List<BPayBiller> getBpayBillers(ErrorHandler theErrorHandler)
    {
        if(myBPayBillers == null)
        {
            myBPayBillers = APIMgr.getBpayBillers(theErrorHandler);
            if(myBPayBillers == null)
                return null;
        }
        return new ArrayList<>(myBPayBillers);
    }

    /**
     * Expects the billers to have been loaded. The cached list drops the biller before the server
     * replies, and the result listener is passed straight to the transfer manager.
     */
    public void deleteBiller(BPayBiller theBiller, ErrorHandler theErrorHandler, Response.Listener<Boolean> theResultListener)
    {
        myBPayBillers.remove(theBiller);
        TransfersAPIMgr.deleteBiller(theBiller, theErrorHandler, theResultListener);
    }

    /**
     * Expects the payees to have been loaded. As with billers, the local list changes before the
     * server call returns.
     */
    public void deletePayee(Member thePayee, ErrorHandler theErrorHandler, Response.Listener<Boolean> theResultListener)
    {
        myExtPayees.remove(thePayee);
        TransfersAPIMgr.deletePayee(thePayee, theErrorHandler, theResultListener);
    }

    public boolean isBpayBillersLoaded()
    {
        return myBPayBillers != null;
    }

    // Getters:
    public List<BankAccount> getAccounts()
    {
        // Returns a copy. A failed load keeps the previous list.
        if (myBankAccounts != null)
            return new ArrayList<BankAccount>(myBankAccounts);
        else
            return null;
    }

    /**
     * Searches by account number with equals and returns the cached instance, or null when none
     * matches.
     */
    public BankAccount getAccount(String accountNum)
    {
        for (BankAccount ba : myBankAccounts)
        {
            if (ba.getAccountNum().equals(accountNum))
                return ba;
        }
        return null;
    }

    /**
     * Duplicates are kept out by equals, so adding the same listener twice notifies it only once.
     */
    public void addAccountListener(AccountsLoadedListener theListener)
    {
        if(!myAccountsLoadedListener.contains(theListener))
            myAccountsLoadedListener.add(theListener);
    }

    /**
     * Removing a listener that was never added does nothing.
     */
    public void removeAccountListener(AccountsLoadedListener theListener)
    {
        myAccountsLoadedListener.remove(theListener);
    }

    public void addCardsLoadingListener(CardsLoadedListener theListener)
    {
        if(!myCardsLoadedListener.contains(theListener))
            myCardsLoadedListener.add(theListener);
    }

    public void removeCardsLoadingListener(CardsLoadedListener theListener)
    {
        myCardsLoadedListener.remove(theListener);
    }

    /**
     * Rebuilds myBankAccounts in the order given. For example, cached A,B,C and a new list C,A
     * give C,A,B, and the string "C,A" is stored. Each match is removed from the cache, so each
     * cached account is placed once. Entries in the new list that are not cached are skipped.
     */
    public void saveSortOrder(Context context, List<BankAccount> theNewAccountList)
    {
        List<BankAccount> orderedList = new ArrayList<BankAccount>();
        StringBuilder strBuilder = new StringBuilder();

        for(BankAccount account : theNewAccountList)
        {
            for(int i = 0; i < myBankAccounts.size(); i++)
            {
                BankAccount currAccount = myBankAccounts.get(i);
                // Two account numbers match when they are the same reference, which covers both
                // being null, or when they are equal.
                if(account.getAccountNum() == currAccount.getAccountNum()
                        || (account.getAccountNum() != null && account.getAccountNum().equals(currAccount.getAccountNum())))
                {
                    orderedList.add(myBankAccounts.remove(i));
                    if(strBuilder.length() > 0)
                    {
                        strBuilder.append(",");
                    }
                    strBuilder.append(currAccount.getAccountNum());
                    break;
                }
            }
        }
        // Accounts that the caller's list does not name keep their relative order at the end.
        orderedList.addAll(myBankAccounts);
        myBankAccounts = orderedList;

        // orderAccounts reads this string back on the next load and splits it on commas.
        UserAccountMgr.getInstance().setUserData(context, "ACCOUNT_ORDER", strBuilder.toString());
    }

    /**
     * Asks for the page after the account's current page number. The listener always receives the
     * account, whether a page was added or not. The account number must be in the cached list.
     */
    public void getMoreTransactions(String accountNumber, final Response.Listener<BankAccount> listener, Response.ErrorListener errorListener)
    {
        //Load the next page of transactions for the account corresponding to accountNumber

        //find the account to be filled with transaction data
        final BankAccount account = this.getAccount(accountNumber);
        // The page number is captured before the request so the response can tell whether the
        // account moved on while the request was in flight.
        final int pageNum = account.getTransactionPageNumber();

        //only request another page when the account has more transactions
        if(account.hasMoreTransactions())
        {
            APIMgr.getTransactions(account.getAccountNum(), pageNum + 1, new Response.Listener<TransactionsContainer>()
                    {
                        @Override
                        public void onResponse(TransactionsContainer response)
                        {
                            int accountPage = account.getTransactionPageNumber() ;
                            // The response is applied only if the page number still equals the
                            // captured value. Otherwise it is dropped, so a late reply cannot add
                            // a page twice or add one after a reset.
                            if (pageNum == accountPage)
                            {
                                account.addTransactionsPageList(response.getTransactionsList());
                                account.setHasMoreTransactions(response.hasMoreTransactions());
                                account.setMoreTransactionsLabel(response.getMoreTransactionsLabel());
                            }
                            listener.onResponse(account);
                        }
                    }, errorListener
            );
        }
        else
        {
            listener.onResponse(account);
        }
    }

    /**
     * Clears the account's transactions first, then loads through getMoreTransactions from
     * whatever page number and more-transactions flag resetTransactions leaves behind.
     */
    public void getTransactions(String accountNumber, final Response.Listener<BankAccount> listener, Response.ErrorListener errorListener)
    {
        BankAccount account = this.getAccount(accountNumber);
        account.resetTransactions();

        getMoreTransactions(accountNumber, listener, errorListener);

    }

    public boolean isInitialised()
    {
        return myIsInitialised;
    }

    public boolean isCardsInitialised()
    {
        return myCardsInitialised;
    }

    /**
     * The next initAccounts call will start a new AccountLoader.
     */
    public void needsInitializing()
    {
        myIsInitialised = false;
    }

    /**
     * Replaces the singleton. Loaders already running are inner objects of the old instance, so
     * their results land in the old instance's fields, not the new one.
     */
    public void unregister()
    {
        theInstance = new BankAccountsMgr();
    }

    /**
     * Loading listeners are told first, then the summaries are fetched. Known accounts get only
     * their current and available balances updated. Unknown accounts are appended at the end, and
     * all account listeners then get the live list.
     */
    public void updateAccountBalance(final Activity theActivity)
    {
        notifyAccountsLoadingListeners();
        ErrorHandler errorHandler = new ErrorHandler("getAccountSummary")
        {
            @Override
            public String convertErrorCode(String code)
            {
                // The code "4406" gets the suffix "_reg" here, while the loaders' handlers add
                // "_log" to the same code.
                if (code.equals("4406"))
                {
                    code += "_reg";
                }
                return code;
            }

            @Override
            public void onTryAgainPositiveClick()
            {
                // Try again runs the whole refresh again, including another loading notification.
                // Timeout and cancel do nothing.
                updateAccountBalance(theActivity);
            }

            @Override
            public Activity getActivity()
            {
                return theActivity;
            }

            @Override
            public void onTimeOutClick()
            {

            }

            @Override
            public void onTryAgainNegativeClick()
            {

            }
        };
        APIMgr.getAccountsSummaries(new Response.Listener<List<BankAccount>>()
        {

            @Override
            public void onResponse(List<BankAccount> response)
            {
                BankAccount account;
                for (BankAccount ba : response)
                {
                    account = getAccount(ba.getAccountNum());
                    if (account == null)
                        myBankAccounts.add(ba);
                    else
                    {
                        account.setCurrentBalance(ba.getCurrentBalance());
                        account.setAvailableBalance(ba.getAvailableBalance());
                    }
                }
                notifyAccountListeners(myBankAccounts);
            }
        }, errorHandler);
    }

    /**
     * The cached label changes only when the server reports true. The listener gets the server's
     * answer either way. The account number must be in the cached list.
     */
    public void updateAccountLabel(final String theAcctNumber, final String theNewLabel, final Response.Listener<Boolean> theListener,
                                   final ErrorHandler theErrorHandler)
    {
        APIMgr.editAccountName(theAcctNumber, theNewLabel, new Response.Listener<Boolean>()
        {
            @Override
            public void onResponse(Boolean response)
            {
                if (response)
                {
                    BankAccount acct = getAccount(theAcctNumber);
                    acct.setLabel(theNewLabel);
                }
                theListener.onResponse(response);
            }
        }, theErrorHandler);
    }

    /**
     * Each account's transactions are reset before the list is replaced, so any screen still
     * holding those objects sees them cleared. Scheduled payments and any running loaders are left
     * as they are.
     */
    public void processLogout()
    {
        // Reset all data
        if (myBankAccounts != null)
        {
            for (BankAccount ba : myBankAccounts)
            {
                ba.resetTransactions();
            }
            myBankAccounts = new ArrayList<>();
        }
        myCards = null;
        myMembers = null;
        myExtPayees = null;
        myBPayBillers = null;
        myIsInitialised = false;
        myCardsInitialised = false;
    }

    /**
     * Runs the summary fetch, image assignment, ordering and transaction-option load on a worker
     * thread. onPostExecute, on the UI thread, commits the result to the manager and notifies
     * listeners.
     */
    private class AccountLoader extends AsyncTask<Activity, Void, List<BankAccount>>
    {
        List<BankAccount> myAccounts;
        /**
         * Handles errors from the summary fetch. Its error flag decides whether the load counts as
         * initialised and whether isRunning reports true.
         */
        private InitialiseErrorHandler myErrorHandler = new InitialiseErrorHandler("getAccountSummary");
        /**
         * Handles errors from the transaction-options fetch. It maps some codes differently and
         * does nothing on timeout or cancel.
         */
        private GetAccountOptionErrorHandler accountOptionErrorHandler = new GetAccountOptionErrorHandler("getTransactionOptions");

        @Override
        protected List<BankAccount> doInBackground(Activity... theActivity)
        {
            Activity activity = theActivity[0];
            myErrorHandler.attachHandler(activity);
            accountOptionErrorHandler.attachHandler(activity);
            myAccounts = APIMgr.callAccountSummary(myErrorHandler);

            // A recorded error with no list ends the task with null. A list that comes back
            // alongside an error is still processed, but onPostExecute then leaves the manager
            // uninitialised.
            if (myErrorHandler.hasErrorBeenReceived() && myAccounts == null)
            {
                return null;
            }

            if(myAccounts != null)
            {
                //add an image to each account
                setImagesOnAccounts(myAccounts);

                //sort accounts

                myAccounts = orderAccounts(activity, myAccounts);

                //add transaction options to accounts
                loadTransactionOptions(myAccounts, accountOptionErrorHandler);
            }

            return myAccounts;
        }

        @Override
        protected void onPostExecute(List<BankAccount> response)
        {
            super.onPostExecute(response);
            if (response != null)
                myBankAccounts = response;
            // Both a list and an error-free summary handler are needed. On failure the summary
            // handler stays attached so its retry and navigation actions can still reach the
            // Activity, while the options handler is always detached.
            myIsInitialised = response != null && (!myErrorHandler.hasErrorBeenReceived());
            if (myIsInitialised)
            {
                myErrorHandler.detachHandler();
                notifyAccountListeners(myBankAccounts);
            }
            accountOptionErrorHandler.detachHandler();
        }

        /**
         * Called by initAccounts on a repeat call, so that dialogs raised by the running load
         * appear on the newer Activity.
         */
        protected void updateErrorListener(Activity theActivity)
        {
            myErrorHandler.attachHandler(theActivity);
            accountOptionErrorHandler.attachHandler(theActivity);
        }

        /**
         * This becomes false as soon as the summary handler records an error. A later initAccounts
         * call then starts a new loader instead of re-pointing this one.
         */
        protected boolean isRunning()
        {
           return !myAccountLoader.isCancelled() &&
                  !myErrorHandler.hasErrorBeenReceived() &&
                   myAccountLoader.getStatus() == Status.RUNNING;
        }

        /**
         * Holds the Activity weakly so a pending load does not keep a closed screen alive.
         * getActivity returns null after detach or once the Activity has been collected.
         */
        private class InitialiseErrorHandler extends ErrorHandler
        {
            private volatile WeakReference<Activity> myActivity;

            public InitialiseErrorHandler(String theOperation)
            {
                super(theOperation);
            }

            @Override
            public String convertErrorCode(String code)
            {
                if (code.equals("4406"))
                {
                    code += "_log";
                }
                return code;
            }

            public void attachHandler(Activity theActivity)
            {
                // The first attach has no object to lock on, so it assigns directly. Later
                // attaches lock the old reference while swapping it, and the volatile field lets
                // the worker thread see the new reference.
                if (myActivity == null)
                {
                    myActivity = new WeakReference<Activity>(theActivity);
                }
                else
                {
                    synchronized(myActivity)
                    {
                        myActivity = new WeakReference<Activity>(theActivity);
                    }
                }
            }

            public void detachHandler()
            {
                myActivity = null;
            }

            @Override
            public void onTimeOutClick()
            {
                // Returns to HomeActivity and clears the activities above it, then drops the
                // Activity reference. An Activity must be attached at this point.
                Intent intent = new Intent(this.getActivity(), HomeActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                this.getActivity().startActivity(intent);
                detachHandler();
            }

            @Override
            public void onTryAgainPositiveClick()
            {
                // This handler has already recorded an error, so isRunning is false. If the
                // accounts are still uninitialised, initAccounts starts a fresh AccountLoader with
                // new handlers.
                initAccounts(this.getActivity());
            }

            @Override
            public void onTryAgainNegativeClick()
            {
                Intent intent = new Intent(this.getActivity(), HomeActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                this.getActivity().startActivity(intent);
                detachHandler();
            }

            @Override
            public Activity getActivity()
            {
                if (myActivity == null)
                    return null;
                synchronized(myActivity)
                {
                    return myActivity.get();
                }
            }
        }

        /**
         * Handler for the transaction-options fetch. Retry reloads all accounts, while timeout and
         * cancel only close the dialog.
         */
        private class GetAccountOptionErrorHandler extends ErrorHandler
        {
            private volatile WeakReference<Activity> myActivity;

            public GetAccountOptionErrorHandler(String theOperation)
            {
                super(theOperation);
            }

            @Override
            public String convertErrorCode(String code)
            {
                if (code.equals("4406"))
                {
                    code += "_log";
                }
                return code;
            }

            @Override
            public int convertErrorCode(int theErrorCode)
            {
                // The integer code 4454 is passed on as 15, and every other code is left
                // unchanged.
                if(4454 == theErrorCode)
                    return 15;
                else return theErrorCode;
            }


            @Override
            public void onTimeOutClick()
            {

            }


            @Override
            public void onTryAgainPositiveClick()
            {
                initAccounts(this.getActivity());
            }


            @Override
            public void onTryAgainNegativeClick()
            {

            }

            @Override
            public Activity getActivity()
            {
                if (myActivity == null)
                    return null;
                synchronized(myActivity)
                {
                    return myActivity.get();
                }
            }


            /**
             * Uses the same locking pattern as InitialiseErrorHandler.attachHandler.
             */
            public void attachHandler(Activity theActivity)
            {
                if (myActivity == null)
                {
                    myActivity = new WeakReference<Activity>(theActivity);
                }
                else
                {
                    synchronized(myActivity)
                    {
                        myActivity = new WeakReference<Activity>(theActivity);
                    }
                }
            }

            public void detachHandler()
            {
                myActivity = null;
            }
        }

        /**
         * Collects every drawable field whose name starts with "pic" and sorts the names with
         * AlphanumComparator, so pic2 comes before pic10. By default account i gets image i mod
         * count: with three images, accounts 0 to 4 get images 0,1,2,0,1. At least one such
         * drawable must exist, or the modulo divides by zero.
         */
        private void setImagesOnAccounts(List<BankAccount> theAccounts)
        {
            Field[] fields = R.drawable.class.getFields();
            List<String> resourceImageNames = new ArrayList<String>();
            for (int i = 0; i < fields.length; i++)
            {
                String theFieldName = fields[i].getName();
                if (theFieldName.startsWith("pic"))
                {
                    resourceImageNames.add(theFieldName);
                }
            }
            Collections.sort(resourceImageNames, new AlphanumComparator());

            for(int i = 0; i < theAccounts.size(); i++){
                BankAccount account = theAccounts.get(i);
                int selector = i % resourceImageNames.size();
                // When the bank_system string resource equals the value tested here, the index
                // comes from the account's category code instead. That needs at least six pic
                // images, because selectImage can return 5.
                if(BancappApplication.getInstance().getString(R.string.bank_system).equals("BaNCS")){
                    selector = selectImage(account.getCategoryCode());
                }
                Uri selectedImage = Uri.parse("android.resource://" + BancappApplication.getInstance().getPackageName() + "/drawable/" + resourceImageNames.get(selector));
                theAccounts.get(i).setDefaultImageURI(selectedImage.toString());
            }
        }

        /**
         * The options map is keyed by account number. An account with no entry, or an empty one,
         * keeps its current options. If this handler has recorded any error, nothing is applied.
         */
        private void loadTransactionOptions(List<BankAccount> theAccounts, ErrorHandler theErrorHandler)
        {
            Map<String, List<TransactionOptions>> options = APIMgr.getTransactionOptions(theErrorHandler);
            if (!theErrorHandler.hasErrorBeenReceived())
            {
                try
                {
                    for (BankAccount account : theAccounts)
                    {
                        List<TransactionOptions> optionList = options.get(account.getAccountNum());
                        if (optionList != null && !optionList.isEmpty())
                        {
                            account.setTransactionOptions(optionList);
                        }
                    }
                }catch(NullPointerException e){
                    //prepare exception for hockey
                    String exceptionMsg = "This is the issue with transaction option is null account is null " +
                            " and options is null " + (options == null);

                    //record to the console
                    Log.e(BankAccountsMgr.class.getSimpleName(), exceptionMsg);

                    //report to hockey
                    Exception error = new CannotCompleteException(exceptionMsg);
                    // A null pointer while applying options is logged and reported instead of
                    // ending the load. Accounts already handled keep their options, and the rest
                    // are left unchanged.
                    ErrorHandler.saveExceptionToHockey(error, null);
                }
            }
        }

        /**
         * Fetches transaction types with the summary handler and throws CannotCompleteException if
         * that handler holds any error, including one recorded earlier.
         */
        private void loadTransactionTypes() throws CannotCompleteException
        {
           APIMgr.getTransactionTypes(myErrorHandler);
           if (myErrorHandler.hasErrorBeenReceived())
           {
               throw new CannotCompleteException("Failed to get transaction types while trying to load the bank account details.");
           }
        }

        // Maps an account category code to an index into the sorted account images
        private int selectImage(int theImageCode){
            // Category codes not listed below fall to index 1. For example, 1010 gives 4, 4112
            // gives 3 and 999 gives 1.
            int selector = 1;
            switch(theImageCode){

                case 100: case 1000: case 1010: case 1020: case 1030: case 1110: case 1120: case 1130:
                case 2010: case 2020: case 2030: case 2040: case 2050:
                    selector = 4;
                    break;
                case 200: case 1200: case 1210: case 1220: case 2060:
                    selector = 5;
                    break;
                case 1140: case 1150: case 1990:
                    selector=  2;
                    break;
                case 2500: case 3000: case 3100: case 3200: case 3300: case 3400: case 3500: case 3800:
                    selector = 0;
                    break;
                case 4000: case 4010: case 4020: case 4100: case 4112: case 4115: case 4990:
                    selector= 3;
                    break;
                default :
                    break;
            }
            return selector;
        }
    }

    /**
     * Card counterpart of AccountLoader. It fetches on a worker thread and commits and notifies on
     * the UI thread.
     */
    private class CardLoader extends AsyncTask<Activity, Void, List<BankCard>>
    {
        private GetCardsErrorHandler myCardsErrorHandler = new GetCardsErrorHandler("getCards");

        @Override
        protected List<BankCard> doInBackground(Activity... theActivity)
        {
            Activity activity = theActivity[0];
            myCardsErrorHandler.attachHandler(activity);
            // loadCards already writes myCards from the worker thread. onPostExecute assigns the
            // same result again on the UI thread.
            List<BankCard> cards = loadCards(myCardsErrorHandler);
            if (myCardsErrorHandler.hasErrorBeenReceived() && cards == null)
            {
                return null;
            }
            return cards;
        }

        @Override
        protected void onPostExecute(List<BankCard> response)
        {
            super.onPostExecute(response);
            // Unlike accounts, a null result replaces the cache, so a failed load leaves no cards
            // cached.
            myCards = response;
            myCardsInitialised = myCards != null && !myCardsErrorHandler.hasErrorBeenReceived();
            if (myCardsInitialised)
            {
                myCardsErrorHandler.detachHandler();
                // A copy: the cards screen's pager keeps its own list while new cards join the cache.
                notifyCardsLoadingComplete(new ArrayList<>(myCards));
            }
        }

        protected void updateErrorHandler(Activity theActivity)
        {
            myCardsErrorHandler.attachHandler(theActivity);
        }

        /**
         * Goes false once the cards handler records an error, so the next initCards call starts a
         * new loader.
         */
        protected boolean isRunning()
        {
            return !myCardLoader.isCancelled() &&
                   !myCardsErrorHandler.hasErrorBeenReceived() &&
                   myCardLoader.getStatus() == Status.RUNNING;
        }

        /**
         * Error handler for the card load. Retry calls initCards, while timeout and cancel return
         * to HomeActivity and detach.
         */
        private class GetCardsErrorHandler extends ErrorHandler
        {
            private volatile WeakReference<Activity> myActivity;

            public GetCardsErrorHandler(String theOperation)
            {
                super(theOperation);
            }

            @Override
            public String convertErrorCode(String code)
            {
                if (code.equals("4406"))
                {
                    code += "_log";
                }
                return code;
            }

            @Override
            public void onTimeOutClick()
            {
                Intent intent = new Intent(this.getActivity(), HomeActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                this.getActivity().startActivity(intent);
                detachHandler();
            }

            @Override
            public void onTryAgainPositiveClick()
            {
                initCards(this.getActivity());
            }

            @Override
            public void onTryAgainNegativeClick()
            {
                Intent intent = new Intent(this.getActivity(), HomeActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                this.getActivity().startActivity(intent);
                detachHandler();
            }

            @Override
            public Activity getActivity()
            {
                if (myActivity == null)
                    return null;
                synchronized(myActivity)
                {
                    return myActivity.get();
                }
            }

            /**
             * Uses the same attach pattern as the account handlers: assign directly the first
             * time, then swap the reference under a lock on the old one.
             */
            public void attachHandler(Activity theActivity)
            {
                if (myActivity == null)
                {
                    myActivity = new WeakReference<Activity>(theActivity);
                }
                else
                {
                    synchronized(myActivity)
                    {
                        myActivity = new WeakReference<Activity>(theActivity);
                    }
                }
            }

            public void detachHandler()
            {
                myActivity = null;
            }
        }
    }

    /**
     * Reorders the accounts by the saved number list, split on commas with backslash as the escape
     * character. For example, saved "C,A" and fetched A,B,C give C,A,B. Saved numbers with no
     * matching account are ignored. Matched entries are removed from theAccounts, so the argument
     * list ends up holding only the accounts that were not placed.
     */
    private List<BankAccount> orderAccounts(Context context, List<BankAccount> theAccounts)
    {
        String orderStr = UserAccountMgr.getInstance().getUserData(context, "ACCOUNT_ORDER");
        List<String> accountNum = StringUtils.convertDelimitedStringToList(orderStr,',', '\\');
        List<BankAccount> orderedList = new ArrayList<BankAccount>();

        //order accounts according to accountNum order
        for(String accNum : accountNum )
        {
            for(int i = 0; i < theAccounts.size(); i++)
            {
                if(theAccounts.get(i).getAccountNum().equals(accNum))
                {
                    orderedList.add(theAccounts.remove(i));
                    break;
                }
            }
        }
        orderedList.addAll(theAccounts);

        return orderedList;
    }

    /**
     * Listeners receive the live myBankAccounts list, not a copy. SessionTimer.getInstance() is
     * called before its static selectedAccount is read. Listeners must not add or remove listeners
     * inside the callback, because the list is iterated directly.
     */
    private void notifyAccountListeners(List<BankAccount> theAccounts)
    {
        for(AccountsLoadedListener listener : myAccountsLoadedListener)
        {
            SessionTimer.getInstance();
            listener.onAccountsLoaded(theAccounts, SessionTimer.selectedAccount);
        }
    }

    /**
     * Called before a balance refresh so listeners can show that loading is under way.
     */
    private void notifyAccountsLoadingListeners()
    {
        for(AccountsLoadedListener listener : myAccountsLoadedListener)
        {
            listener.onAccountsLoading();
        }
    }

    /**
     * Callers pass a copy, so listeners never get the cache itself.
     */
    private void notifyCardsLoadingComplete(List<BankCard> theCards)
    {
        for(CardsLoadedListener listener : myCardsLoadedListener)
        {
            listener.onCardsLoaded(theCards);
        }
    }

    /**
     * Callback for account screens. onAccountsLoading comes before a balance refresh, and
     * onAccountsLoaded comes after a full load or a refresh.
     */
    public interface AccountsLoadedListener
    {
        void onAccountsLoading();
        void onAccountsLoaded(List<BankAccount> theList, BankAccount theSelectedAccount);
    }

    public interface CardsLoadedListener
    {
        void onCardsLoaded(List<BankCard> theCards);
    }

    public static void editAccountName(String accountNum, String newAccountName, Response.Listener<Boolean> resultListener,
                                       ErrorHandler errorHandler)
    {

    }

    /**
     * Expands each scheduled payment into one occurrence per interval, from its next date up to
     * and including its end date. Example: next date 1 Jan, no end date and a monthly step of 1
     * give an end one year later and 13 occurrences, both 1 Jans included. The do-while always
     * adds at least one occurrence, even when the next date is after the end date.
     */
    private void setTransferPayments(List<ScheduledPayment> theScheduledPayments)
    {
        myScheduledPayments = new ArrayList<TransferPayment>();
        myScheduledPaymentsByAccount = new HashMap<String,List<TransferPayment>>();
        for (ScheduledPayment sp : theScheduledPayments)
        {
            // An account gets a key before the frequency check, so a payer whose payments all lack
            // a frequency still maps to an empty list.
            if (!myScheduledPaymentsByAccount.containsKey(sp.getFromAccountNumber()))
            {
                myScheduledPaymentsByAccount.put(sp.getFromAccountNumber(), new ArrayList<>());
            }
            if (sp.getFrequency() == null)
            {
                // Payments without a frequency are skipped.
                continue;
            }
            // The next date and the end date both go through DateUtils.normaliseTime, so the loop
            // compares values treated the same way.
            Calendar nextDate = DateUtils.normaliseTime(sp.getNextDate());
            Calendar endDate = sp.getEndDate();
            if (endDate == null)
            {
                // No end date: generate one year of payments.
                endDate = (Calendar) nextDate.clone();
                endDate.add(Calendar.YEAR, 1);
            }
            endDate = DateUtils.normaliseTime(endDate);
            Calendar transferDate = nextDate;
            do
            {
                TransferPayment tp = getTransferPayment(sp, transferDate);
                myScheduledPayments.add(tp);
                myScheduledPaymentsByAccount.get(sp.getFromAccountNumber()).add(tp);
                Frequency freq = sp.getFrequency();
                // A fresh Calendar is made for each step so that the date just handed to
                // getTransferPayment is not moved by the add below.
                transferDate = (Calendar) transferDate.clone();
                if (freq.getFrequencyUnit() == 5)
                {
                    // Frequency unit 5 steps by days, so a multiplier of 14 gives one every 14
                    // days. Any other unit steps by months, and Calendar clamps to the month's
                    // end: 31 Jan plus one month is the last day of February, and later steps
                    // continue from that shorter day.
                    transferDate.add(Calendar.DAY_OF_MONTH, freq.getFreqMultiplier());
                }
                else // Assume monthly
                {
                    transferDate.add(Calendar.MONTH, freq.getFreqMultiplier());
                }
            }
            while (transferDate.getTimeInMillis() <= endDate.getTimeInMillis());
        }
        // Collections.sort is stable, so occurrences with the same transfer time keep their
        // generation order. The per-account lists are not sorted.
        Collections.sort(myScheduledPayments,new Comparator<TransferPayment>()
        {
            @Override
            public int compare(TransferPayment lhs, TransferPayment rhs)
            {
                long date1 = lhs.getTransferDate().getTimeInMillis();
                long date2 = rhs.getTransferDate().getTimeInMillis();
                if (date1 > date2)
                    return 1;
                else if (date1 < date2)
                    return -1;
                return 0;
            }
        });
    }

    /**
     * The from-account is looked up in the cached accounts, so it is null when accounts are not
     * loaded. The amount passes through unchanged as cents.
     */
    private TransferPayment getTransferPayment(ScheduledPayment theSP, Calendar theTransferDate)
    {
        BankAccount fromAccount = getAccount(theSP.getFromAccountNumber());
        TransferPayment tp = new TransferPayment();
        tp.setAccount(fromAccount)
          .setToAccountName(theSP.getToAccountName())
          .setToBsb(theSP.getToBsb())
          .setToAccountNum(theSP.getToAccountNum())
          .setTransferDate(theTransferDate)
          .setAmountInCents(theSP.getAmount())
          .setBillerName(theSP.getBillerName())
          .setBillerCode(theSP.getBillerCode())
          .setCRN(theSP.getCRN())
          .setDesc(theSP.getDesc());
        return tp;
    }




    /**
     * Looks in the app's files directory for a file named "ACC_" followed by the account number.
     * It returns that file's URI string, or null when the directory or the file is missing.
     */
    public String getAccountImageUri(Context theContext, String theAccountNo)
    {
        File dir = theContext.getFilesDir();
        if(dir != null)
        {
            File file = new File(dir, "ACC_" + theAccountNo);
            if(file.exists())
                return Uri.fromFile(file).toString();
        }

        return null;
    }

    // ======================================================================
    // Utility Methods for External Payees
    // ======================================================================
    public Member findMember(int theMemberId)
    {
        // Searches the cached payees by numeric id in a straight line. It returns null when payees
        // are not loaded or none match.
        if (myExtPayees == null)
            return null;
        for(Member m : myExtPayees)
        {
            if (m.getId() == theMemberId)
                return m;
        }
        return null;
    }

    /**
     * Does nothing when payees are not loaded, so the new payee only appears after the next fetch.
     */
    void addExtPayee(Member theMember)
    {
        if (myExtPayees != null)
            myExtPayees.add(theMember);
    }

    /**
     * Merges the fields into the cached instance so existing references see them. Payees that are
     * not cached are ignored.
     */
    public void updateExtPayee(Member theMember)
    {
        if (theMember != null)
        {
            Member member = findMember(theMember.getId());
            if (member != null)
            {
                member.updateMember(theMember);
            }
        }
    }

    // ======================================================================
    // Utility Methods for BPAY Billers
    // ======================================================================
    public BPayBiller findBiller(int theBillerId)
    {
        // Returns null when billers are not loaded. Otherwise it returns the first biller with a
        // matching id.
        if (myBPayBillers == null)
        {
            return null;
        }
        for(BPayBiller b : myBPayBillers)
        {
            if (b.getBillerId() == theBillerId)
                return b;
        }
        return null;
    }

    /**
     * The biller is appended, but the cache is cleared right after, so every one of these caches
     * ends empty. isBpayBillersLoaded then returns false, and the next getter call fetches again.
     */
    void addBpayBiller(BPayBiller theBiller)
    {
        if (myBPayBillers != null)
            myBPayBillers.add(theBiller);
        // Clear cached accounts, members, payees and billers so they are reloaded.
        myBankAccounts = new ArrayList<BankAccount>();
        myMembers = null;
        myExtPayees = null;
        myBPayBillers = null;
        myIsInitialised = false;
    }

    /**
     * Merges into the cached biller with the same id. Nothing happens when the biller is not
     * cached or the argument is null.
     */
    public void updateBpayBiller(BPayBiller theBiller)
    {
        if (theBiller != null)
        {
            BPayBiller biller = findBiller(theBiller.getBillerId());
            if (biller != null)
            {
                biller.updateBiller(theBiller);
            }
        }
    }
}
