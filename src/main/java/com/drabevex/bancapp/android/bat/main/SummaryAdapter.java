/*
 * Shows one row per bank account, with an image, label, number and available and current balances.
 * The adapter keeps its own list, which refresh replaces and then tells the list to redraw.
 * getView reuses rows through a view holder stored in the row's tag. It picks the account image
 * from the URI the accounts manager has stored for the account number, falls back to the account's
 * default image URI, and otherwise clears the image. Item ids are simply positions.
 */
package com.drabevex.bancapp.android.bat.main;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.squareup.picasso.Picasso;
import com.drabevex.bancapp.android.R;
import com.drabevex.bancapp.android.core.util.StringUtils;
import com.drabevex.bancapp.android.managers.BankAccount;
import com.drabevex.bancapp.android.managers.BankAccountsMgr;
import com.drabevex.bancapp.android.pojo.BalanceType;

import java.util.ArrayList;
import java.util.List;

public class SummaryAdapter extends BaseAdapter {


    private Context context;
    /**
     * Owned by the adapter; refresh copies the given accounts into it, so later changes to the
     * caller's list do not reach the rows until the next refresh.
     */
    private List<BankAccount> accounts;

    public SummaryAdapter(Context context) {
        this.context = context;
        accounts = new ArrayList<>();
    }

    /**
     * Clearing before adding means the list always equals the latest call's contents, with no
     * accumulation across refreshes.
     */
    public void refresh(List<BankAccount> accounts) {
        this.accounts.clear();
        this.accounts.addAll(accounts);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return accounts.size();
    }

    @Override
    public Object getItem(int position) {
        return accounts.get(position);
    }

    @Override
    public long getItemId(int i) {
        // Ids are positions, so they are not stable across refreshes that reorder accounts.
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        //convertView: The old view to reuse, if possible. Note: You should check that this view is non-null and of an appropriate type before using. If it is not possible to convert this view to display the correct data, this method can create a new view.
        AccountSummaryViewHolder holder;
        // A new row gets its holder stored as the tag; a recycled row's tag is read back, which
        // assumes every row came from this method.
        if (convertView == null) {

            LayoutInflater vi = (LayoutInflater) viewGroup.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = vi.inflate(R.layout.list_item_account_summary, null);
            holder = new AccountSummaryViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (AccountSummaryViewHolder) convertView.getTag();
        }


        BankAccount bankAccount = accounts.get(i);
        // A non-empty stored URI takes priority over the account's default image.
        String uriPath = BankAccountsMgr.getInstance().getAccountImageUri(context, bankAccount.getAccountNum());
        if (TextUtils.isEmpty(uriPath)) {
            if (!TextUtils.isEmpty(bankAccount.getDefaultImageURI())) {
                Picasso.with(context).load(Uri.parse(bankAccount.getDefaultImageURI()))
                        .fit().centerCrop()
                        .into(holder.accountIV);
            } else {
                // Cancelling first stops an earlier load for a recycled row from later filling
                // this row with another account's image.
                Picasso.with(context).cancelRequest(holder.accountIV);
                holder.accountIV.setImageDrawable(null);
            }
        } else {
            Picasso myPicasso = Picasso.with(context);
            // Picasso's cached copy for this path is dropped, so a replaced image stored under the
            // same URI is loaded fresh.
            myPicasso.invalidate(uriPath);
            myPicasso.load(uriPath)
                    .fit().centerCrop()
                    .into(holder.accountIV);
        }
        // The title is hidden for every row in this list.
        holder.accountTitle.setVisibility(View.GONE);
        holder.accountLabel.setText(bankAccount.getLabel());
        holder.accountNumber.setText(bankAccount.getAccountNum());
        holder.accAvailableAmount.setText(StringUtils.formatToCurrency(bankAccount.getAvailableBalanceInDollars()));
        holder.accSummaryAvailableType.setText(BalanceType.AVAILABLE.getShortDisplayString());
        holder.accSummaryCurrentAmount.setText(StringUtils.formatToCurrency(bankAccount.getCurrentBalanceInDollars()));
        holder.accSummaryCurrentType.setText(BalanceType.CURRENT.getShortDisplayString());

        return convertView;
    }

    /**
     * Holds the row's views so getView does not look them up again for each bind; the fields are
     * filled by ButterKnife.bind.
     */
    public static class AccountSummaryViewHolder {
        @BindView(R.id.accImage)
        ImageView accountIV;
        @BindView(R.id.accSummaryMore)
        ImageView accSummaryMore;
        @BindView(R.id.accSummaryTitle)
        TextView accountTitle;
        @BindView(R.id.accSummaryLabel)
        TextView accountLabel;
        @BindView(R.id.accSummaryNumber)
        TextView accountNumber;
        @BindView(R.id.accSummaryAvailableAmount)
        TextView accAvailableAmount;
        @BindView(R.id.accSummaryAvailableType)
        TextView accSummaryAvailableType;
        @BindView(R.id.accSummaryCurrentAmount)
        TextView accSummaryCurrentAmount;
        @BindView(R.id.accSummaryCurrentType)
        TextView accSummaryCurrentType;

        public AccountSummaryViewHolder(View rowView) {
            ButterKnife.bind(this, rowView);
        }

    }
}
