/*
 * Adds hooks that run once the user is authorised and once the account and cache managers are
 * ready. While resumed, the fragment listens to three manager singletons and checks their state.
 * onUserAuthorised runs at most once per instance. onUserInit also runs at most once and can be
 * reached from onResume or from either manager callback, each checking its own conditions. Running
 * it from onResume also resets the session timer and refreshes the session.
 */
package com.drabevex.bancapp.android.ui.helpers;

import android.app.Activity;
import android.os.Bundle;

import com.drabevex.bancapp.android.accounts.SessionTimer;
import com.drabevex.bancapp.android.accounts.UserAccountMgr;
import com.drabevex.bancapp.android.managers.BankAccount;
import com.drabevex.bancapp.android.managers.BankAccountsMgr;
import com.drabevex.bancapp.android.managers.DataCacheMgr;
import com.drabevex.bancapp.android.utils.ErrorHandler;

import java.util.List;

public class AuthorisedFragment extends AdditionalFeatureFragment
        implements UserAccountMgr.AccountAuthoriser, BankAccountsMgr.AccountsLoadedListener,
        DataCacheMgr.DataCacheInitialiser {

    private boolean myIsUserAuthorisedCalled = false;
    private boolean myUserInit = false;

    @Override
    public void onResume() {
        super.onResume();
        // Listeners are added here and removed in onPause, so manager callbacks only arrive while
        // the fragment is resumed.
        UserAccountMgr.getInstance().addAuthListener(this);
        BankAccountsMgr.getInstance().addAccountListener(this);
        DataCacheMgr.getInstance().addInitialisationListener(this);

        if (UserAccountMgr.getInstance().isAuthorised()) {
            userAuthorised();
            // Both managers must already be initialised; otherwise init is left to
            // onAccountsLoaded or onDataCacheLoaded.
            if (!myUserInit
                    && BankAccountsMgr.getInstance().isInitialised()
                    && DataCacheMgr.getInstance().isInitialised()) {
                init();

                SessionTimer.getInstance().resetTimer();
                // Passes mySessionErrorListener so a failed refresh can be repeated through its
                // try-again handler.
                UserAccountMgr.getInstance()
                        .updateSessionWithBat(getContext(), null, mySessionErrorListener);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        UserAccountMgr.getInstance().removeAuthListener(this);
        BankAccountsMgr.getInstance().removeAccountListener(this);
        DataCacheMgr.getInstance().removeInitialisationListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (UserAccountMgr.getInstance().isAuthorised()) {
            userAuthorised();
        }
    }

    @Override
    public void onAccountAuthChange(int type) {
        onAuthChanged(type);
        // Subclasses see every change through onAuthChanged; only type 0, with the fragment added
        // and the user authorised, counts as authorisation.
        if (isAdded() && UserAccountMgr.getInstance().isAuthorised()) {
            if (type == 0) {
                userAuthorised();
            }
        }
    }

    public void onAuthChanged(int authState) {
        // Allow children classes to override this method
    }

    private void userAuthorised() {
        // The flag keeps onUserAuthorised to one call although onActivityCreated, onResume and
        // onAccountAuthChange can all reach here.
        if (!myIsUserAuthorisedCalled) {
            onUserAuthorised();
            myIsUserAuthorisedCalled = true;
        }
    }

    public void onUserAuthorised() {
        // Allow children classes to override this method
    }

    @Override
    public void onAccountsLoading() {

    }

    @Override
    public void onAccountsLoaded(List<BankAccount> bankAccounts, BankAccount clickedAccount) {
        // This path checks the data cache but not authorisation or the accounts manager's state,
        // since the accounts have just been delivered.
        if (!myUserInit && isAdded() && DataCacheMgr.getInstance().isInitialised()) {
            init();
        }
    }

    @Override
    public void onDataCacheLoaded() {
        // Authorisation and both the data cache and the bank accounts manager are checked here.
        if (!myUserInit && isAdded() && DataCacheMgr.getInstance().isInitialised()
                && BankAccountsMgr.getInstance().isInitialised()
                && UserAccountMgr.getInstance().isAuthorised()) {
            init();
        }
    }

    private void init() {
        // The flag is set after the hook runs, so every later entry point skips init.
        onUserInit();
        myUserInit = true;
    }

    public void onUserInit() {
    }


    /**
     * Error handler for the session refresh started in onResume; try-again repeats the same
     * refresh with this handler.
     */
    ErrorHandler mySessionErrorListener = new ErrorHandler("updateSession") {
        @Override
        public String convertErrorCode(String errorCode) {
            // Only the code "4406" is changed, e.g. "4406" becomes "4406_log"; every other code
            // passes through.
            return errorCode.equals("4406") ? errorCode + "_log" : errorCode;
        }

        @Override
        public void onTimeOutClick() {
        }

        @Override
        public void onTryAgainPositiveClick() {
            UserAccountMgr.getInstance()
                    .updateSessionWithBat(AuthorisedFragment.this.getContext(), null,
                            AuthorisedFragment.this.mySessionErrorListener);
        }

        @Override
        public void onTryAgainNegativeClick() {
        }

        @Override
        public Activity getActivity() {
            return AuthorisedFragment.this.getActivity();
        }
    };

}
