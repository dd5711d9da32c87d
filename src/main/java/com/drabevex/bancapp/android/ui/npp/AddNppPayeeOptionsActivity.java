/*
 * Shows a list of ways to add a payee and returns the chosen PayeeType to the caller as the
 * activity result. onCreate reads the skip-BPay flag into a static field and then starts a
 * background loader that builds the option list from that flag. When loading finishes, the list
 * goes to a RecyclerView adapter together with a click listener that puts the choice in the result
 * and closes the screen. The flag must be set before the loader starts, since the loader reads it.
 */
package com.drabevex.bancapp.android.ui.npp;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.drabevex.bancapp.android.pojo.PayeeType;
import com.drabevex.bancapp.android.ui.AuthCheckerActivity;

import java.util.ArrayList;
import java.util.List;

public class AddNppPayeeOptionsActivity extends AuthCheckerActivity implements LoaderManager.LoaderCallbacks<List<PayeeType>>
{

    @BindView(R.id.addPayeeOptionRV)
    RecyclerView payeeOptions;

    public static final String ADD_PAYEE_OPTION_SELECTED = "addPayeeOptionSelected";
    public static final String INTENT_EXTRA_SKIP_BPAY = "addPayeeOptionSkipBpay";
    /**
     * Static so the static loader class can read it; it is shared by every instance of this
     * activity and holds the value from the most recent onCreate.
     */
    private static boolean skipBPay;

    private OnAddPayeeOptionClickListener listener;

    @Override
    protected void onUserInit()
    {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setDrawerShown(false);
        setSettingsRequired(false);

        setContentView(R.layout.activity_add_npp_payee_options);
        ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true); // show back button
        ab.setDisplayShowTitleEnabled(true);
        ab.setTitle(R.string.add_new_payee_option_title);

        ButterKnife.bind(this);

        skipBPay = getIntent().getBooleanExtra(INTENT_EXTRA_SKIP_BPAY, false);

        initOnClickListener();

        // forceLoad is needed because the loader does not start work on its own; results arrive in
        // onLoadFinished.
        getSupportLoaderManager().initLoader(0, null, this).forceLoad();

        // Cancelled is the default result, so leaving without a tap reports no choice.
        setResult(RESULT_CANCELED);
    }

    @NonNull
    @Override
    public Loader<List<PayeeType>> onCreateLoader(int id, @Nullable Bundle args)
    {
        return new AddPayeeOptionListLoader(this);
    }

    @Override
    public void onLoadFinished(@NonNull Loader<List<PayeeType>> loader, List<PayeeType> data)
    {
        // The adapter is rebuilt for each delivered list and gets the listener made in
        // initOnClickListener, which runs in onCreate before loading starts.
        payeeOptions.setLayoutManager(new LinearLayoutManager(this));
        payeeOptions.setAdapter(new AddNppPayeeOptionsAdapter(data, listener));
    }

    @Override
    public void onLoaderReset(@NonNull Loader<List<PayeeType>> loader)
    {

    }

    private void initOnClickListener()
    {
        listener = new OnAddPayeeOptionClickListener()
        {
            @Override
            public void onAddPayeeOptionClick(PayeeType payeeType)
            {
                // The launching intent is reused as the result, with the chosen type added under
                // ADD_PAYEE_OPTION_SELECTED.
                Intent data = getIntent();
                data.putExtra(ADD_PAYEE_OPTION_SELECTED, payeeType);
                setResult(RESULT_OK, data);
                finish();
            }
        };
    }

    interface OnAddPayeeOptionClickListener
    {
        void onAddPayeeOptionClick(PayeeType payeeType);
    }

    class AddNppPayeeOptionsAdapter extends RecyclerView.Adapter<AddNppPayeeOptionsAdapter.ViewHolder>
    {
        private final List<PayeeType> options;
        private final OnAddPayeeOptionClickListener listener;

        AddNppPayeeOptionsAdapter(List<PayeeType> options, OnAddPayeeOptionClickListener listener)
        {
            this.options = options;
            this.listener = listener;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
        {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_add_npp_payee_option, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, int position)
        {
            // Rows map to options with a gap. For 7 options the count is 8: rows 0 to 5 show
            // options 0 to 5, row 6 is the disabled spacer, and row 7 shows option 6. The spacer
            // returns early and sets no text or listener.
            if (getItemCount() - 2 == position)
            {
                // disabled spacer row before the last option
                holder.view.setEnabled(false);
                return;
            }

            holder.view.setEnabled(true);

            // The last row steps back one index so the final option appears after the spacer.
            if (getItemCount() - 1 == position)
            {
                position--;
            }

            holder.item = options.get(position);

            holder.payeeOption.setText(holder.item.getLabel(holder.view.getContext()));
            holder.view.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (null != listener)
                    {
                        // Notify the active callbacks/listener interface that an item has been selected to add.
                        listener.onAddPayeeOptionClick(holder.item);
                    }
                }
            });
        }

        /**
         * One more than the option count, to make room for the spacer row.
         */
        @Override
        public int getItemCount()
        {
            return options.size() + 1;
        }

        class ViewHolder extends RecyclerView.ViewHolder
        {
            @BindView(R.id.addNppPayeeOptionTV)
            TextView payeeOption;

            PayeeType item;
            View view;

            public ViewHolder(View view)
            {
                super(view);
                ButterKnife.bind(this, view);
                this.view = view;
            }
        }
    }

    private static class AddPayeeOptionListLoader extends AsyncTaskLoader<List<PayeeType>>
    {
        AddPayeeOptionListLoader(Context context)
        {
            super(context);
        }

        @Override
        public List<PayeeType> loadInBackground()
        {
            // The order here is the display order. BPAY_BILLER is left out when the skip flag is
            // set, and because ADD_FROM_CONTACT is added last, the adapter's spacer always sits
            // just before it.
            List<PayeeType> options = new ArrayList<>();
            options.add(PayeeType.DES_BSB_ACCOUNT);
            options.add(PayeeType.NPP_PHONE);
            options.add(PayeeType.NPP_EMAIL);
            options.add(PayeeType.NPP_ABN);
            options.add(PayeeType.NPP_ORG);
            if (!skipBPay)
            {
                options.add(PayeeType.BPAY_BILLER);
            }
            options.add(PayeeType.ADD_FROM_CONTACT);
            return options;
        }
    }
}
