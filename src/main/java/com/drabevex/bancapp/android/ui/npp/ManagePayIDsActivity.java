/*
 * Shows the signed-in user's PayIDs in a list and lets the user open one or start adding a new
 * one. Each resume restarts loader 0, whose PayIDLoader fetches the list off the main thread
 * through APIMgr, using an ErrorHandler that the activity builds. The result reaches
 * onLoadFinished, which sets a new adapter and toggles the empty-list text. While a load runs, the
 * progress bar shows and the add button is disabled. Tapping a row or the add button opens
 * PayIDDetailsActivity, with the PayID or the selected account as an extra.
 */
package com.drabevex.bancapp.android.ui.npp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.drabevex.bancapp.android.R;
import com.drabevex.bancapp.android.accounts.UserAccountMgr;
import com.drabevex.bancapp.android.managers.APIMgr;
import com.drabevex.bancapp.android.managers.PayIDMgr;
import com.drabevex.bancapp.android.mappings.PayID;
import com.drabevex.bancapp.android.ui.AuthCheckerActivity;
import com.drabevex.bancapp.android.ui.FloatingActionButton;
import com.drabevex.bancapp.android.utils.ErrorHandler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ManagePayIDsActivity extends AuthCheckerActivity implements
        LoaderManager.LoaderCallbacks<List<PayID>> {
    /**
     * Intent extra holding the currently selected account.
     */
    public static final String INTENT_EXTRA_SELECTED_ACCOUNT = "selectedAccount";

    @BindView(R.id.payIDListRV)
    RecyclerView payIDListRV;

    @BindView(R.id.payIDProgressBar)
    ProgressBar progressBar;

    @BindView(R.id.payIDListEmptyTV)
    TextView payIDListEmpty;

    /**
     * Not bound from the layout; initFab builds it in code, so initFab must run before
     * showProgressSpinner is first called.
     */
    FloatingActionButton fabButton;

    /**
     * Holds the handler of the current loader strongly, since the loader only keeps a weak
     * reference to it.
     */
    private ErrorHandler payIDErrorHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setDrawerShown(false);
        setSettingsRequired(false);
        setContentView(R.layout.activity_manage_pay_ids);
        // Fills the @BindView fields, so it has to come after setContentView: the views are looked
        // up in the inflated layout.
        ButterKnife.bind(ManagePayIDsActivity.this);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle(R.string.pay_id_list_title);

        payIDListRV.setLayoutManager(new LinearLayoutManager(ManagePayIDsActivity.this));

        initFab();
        // Starts disabled; showProgressSpinner(false) in onLoadFinished enables it once a list has
        // arrived.
        fabButton.setEnabled(false);
    }

    @Override
    protected void onUserInit() {
        // Initialises the PayID manager.
        PayIDMgr.getInstance();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (payIDListRV != null) {
            // restartLoader, unlike initLoader, discards any earlier loader and its cached list.
            // Coming back from the details screen therefore fetches the list again whenever the
            // user is authorised.
            getSupportLoaderManager().restartLoader(0, null, this);
        } else {
            payIDListEmpty.setVisibility(View.GONE);
        }
    }

    private OnPayIDInteractionListener getOnPayIDInteractionListener() {
        // Each row tap hands the PayID to the details screen under the "payID" extra.
        return new OnPayIDInteractionListener() {
            @Override
            public void onPayIDClick(PayID payID) {
                Intent payIDDetailsIntent = new Intent(ManagePayIDsActivity.this, PayIDDetailsActivity.class);
                payIDDetailsIntent.putExtra("payID", payID);
                startActivity(payIDDetailsIntent);
            }
        };
    }

    @NonNull
    @Override
    public Loader<List<PayID>> onCreateLoader(int id, @Nullable Bundle args) {
        // Runs on every restart of loader 0, so the spinner shows and the add button is disabled
        // before any fetch begins.
        showProgressSpinner(true);
        ErrorHandler handler = new ErrorHandler() {

            @Override
            public String convertErrorCode(String errorCode) {
                // Error code 4406 is passed on as "4406_log"; any other code is returned
                // unchanged.
                if (errorCode.equals("4406")) {
                    errorCode += "_log";
                }
                return errorCode;
            }

            // Timeout and the negative try-again choice leave the screen as it is; only the
            // positive choice retries, by restarting the same loader.
            @Override
            public void onTimeOutClick() {

            }

            @Override
            public void onTryAgainPositiveClick() {
                getSupportLoaderManager().restartLoader(0, null, ManagePayIDsActivity.this);
            }

            @Override
            public void onTryAgainNegativeClick() {

            }

            @Override
            public Activity getActivity() {
                return ManagePayIDsActivity.this;
            }
        };
        // The loader keeps only a WeakReference to the handler. Without this field the handler
        // could be collected mid-load, and loadInBackground would then return null.
        payIDErrorHandler = handler;
        return new PayIDLoader(handler);
    }

    @Override
    public void onLoadFinished(@NonNull Loader<List<PayID>> loader, List<PayID> data) {
        showProgressSpinner(false);
        // Null and empty results are treated alike. For example, a null from a collected handler
        // becomes an empty list, the adapter shows zero rows and the empty-list text appears.
        if (data != null && !data.isEmpty()) {
            payIDListEmpty.setVisibility(View.GONE);
        } else {
            data = new ArrayList<>();
            payIDListEmpty.setVisibility(View.VISIBLE);
        }
        // A fresh adapter is set for each delivery rather than updating the old adapter's list.
        PayIDRecyclerViewAdapter payIDRecyclerViewAdapter
                = new PayIDRecyclerViewAdapter(data, getOnPayIDInteractionListener());
        payIDListRV.setAdapter(payIDRecyclerViewAdapter);
    }

    @Override
    public void onLoaderReset(@NonNull Loader<List<PayID>> loader) {

    }

    /**
     * Caches the last delivered list so that a restart of this same loader can redeliver it
     * without another network call. A fetch only starts when UserAccountMgr reports the user as
     * authorised.
     */
    private static class PayIDLoader extends AsyncTaskLoader<List<PayID>> {
        private WeakReference<ErrorHandler> errorHandlerWeakReference;
        private boolean loadingCompleted;
        private List<PayID> payIDs;

        public PayIDLoader(ErrorHandler errorHandler) {
            super(errorHandler.getActivity());
            errorHandlerWeakReference = new WeakReference<>(errorHandler);
        }

        @Override
        protected void onStartLoading() {
            loadingCompleted = false;
            // When the user is not authorised, nothing is loaded or delivered, so onLoadFinished
            // does not run and the spinner stays visible.
            if (UserAccountMgr.getInstance().isAuthorised()) {
                // payIDs is null only before the first delivery; after that the cached list is
                // handed straight back.
                if (payIDs == null) {
                    forceLoad();
                } else {
                    deliverResult(payIDs);
                }
            }
        }

        @Override
        public List<PayID> loadInBackground() {
            ErrorHandler errorHandler = errorHandlerWeakReference.get();
            // If the activity's handler has been collected, this returns null, and deliverResult
            // turns that into an empty list.
            if (errorHandler == null) {
                return null;
            }
            errorHandler.setGoogleAnalyticsEventLabel("getPayIDs");
            return APIMgr.getPayIDS(errorHandler);
        }

        public boolean isLoadingCompleted() {
            return loadingCompleted;
        }

        @Override
        public void deliverResult(List<PayID> data) {
            payIDs = data;
            // Replacing null with an empty list means the cache is set after any delivery, so a
            // later onStartLoading redelivers instead of fetching again.
            if (payIDs == null) {
                payIDs = new ArrayList<>();
            }
            // Marks completion only when the result reaches a started loader; onStartLoading
            // resets the flag to false each time.
            if (isStarted()) {
                loadingCompleted = true;
            }
            super.deliverResult(payIDs);
        }

        @Override
        protected void onStopLoading() {
            // Stopping abandons an in-flight fetch. If nothing was delivered yet, payIDs is still
            // null, so the next start triggers a new load.
            cancelLoad();
        }

    }

    /**
     * An inner, non-static class, so rows can use the activity's getString and context for their
     * text.
     */
    class PayIDRecyclerViewAdapter
            extends RecyclerView.Adapter<PayIDRecyclerViewAdapter.ViewHolder> {
        private final OnPayIDInteractionListener listener;
        private final List<PayID> payIDList;

        PayIDRecyclerViewAdapter(List<PayID> items,
                                 OnPayIDInteractionListener listener) {
            payIDList = items;
            this.listener = listener;
        }

        @Override
        public PayIDRecyclerViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                                      int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.list_item_payid, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, int position) {
            // The PayID is stored on the holder so that the click listener, which outlives this
            // bind call, reports whichever item the recycled row shows now.
            PayID payID = payIDList.get(position);
            holder.payID = payID;
            holder.payIDValue.setText(payID.getPayIdValue());
            // The account line is built from the display account number and account name through a
            // formatted string resource.
            String payIDAccount = getString(R.string.npp_pay_id_list_item_account,
                    payID.getDisplayAccountNumber(),
                    payID.getDisplayAccountName());
            holder.payIDAccountNumber.setText(payIDAccount);
            holder.itemPayIDStatusTV.setText(payID.getPayIdStatusString(ManagePayIDsActivity.this));
            // A new listener replaces the previous one each time the holder is rebound.
            holder.view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != listener) {
                        listener.onPayIDClick(holder.payID);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return payIDList.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            @BindView(R.id.itemPayIDValueTV)
            TextView payIDValue;

            @BindView(R.id.itemPayIDAccountNumberTV)
            TextView payIDAccountNumber;

            @BindView(R.id.itemPayIDStatusTV)
            TextView itemPayIDStatusTV;

            /**
             * The row's root view, kept so the click listener can be attached to it.
             */
            final View view;
            PayID payID;

            public ViewHolder(View view) {
                super(view);
                ButterKnife.bind(this, view);
                this.view = view;
            }
        }
    }

    /**
     * Builds the add button in code, anchored at the bottom end corner. Its content description is
     * a formatted string that includes the NppAlias tag text.
     */
    private void initFab() {
        fabButton = new FloatingActionButton.Builder(this)
                .withDrawable(getResources().getDrawable(R.drawable.ic_fab_add_new))
                .withButtonColor(getResources().getColor(R.color.fab_add_payid))
                .withGravity(Gravity.END | Gravity.BOTTOM)
                .withMargins(0, 0, 16, 16)
                .create();
        fabButton.setContentDescription(getString(R.string.accessibility_pay_id_add_new,
                getTag("NppAlias", R.string.npp_alias)));
        fabButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent payIdCreateActivityIntent
                        = new Intent(ManagePayIDsActivity.this, PayIDDetailsActivity.class);
                // Forwards this activity's selected-account extra unchanged. The cast selects the
                // Parcelable overload of putExtra.
                payIdCreateActivityIntent.putExtra(INTENT_EXTRA_SELECTED_ACCOUNT,
                        (Parcelable) getIntent().getParcelableExtra(INTENT_EXTRA_SELECTED_ACCOUNT));
                startActivity(payIdCreateActivityIntent);
            }
        });
    }

    /**
     * Keeps the add button usable only while no load is running.
     */
    private void showProgressSpinner(boolean show) {
        progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
        fabButton.setEnabled(!show);
    }

    /**
     * Row-click callback; the adapter skips the call when no listener is set.
     */
    public interface OnPayIDInteractionListener {

        void onPayIDClick(PayID payID);

    }

}
