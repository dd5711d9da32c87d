/*
 * setupHeaders turns the flat list into two matching structures: the date of each section and the
 * index where that section starts. getSectionCount, getCountForSection, getItemId and getItem read
 * them to turn a (section, position) pair into a flat index. Both are rebuilt in the
 * notifyDataSetChanged override, so any change to the list must be followed by that call or by
 * updateTransactionList.
 */
package com.drabevex.bancapp.android.bat.main;

import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.drabevex.bancapp.android.R;
import com.drabevex.bancapp.android.core.util.DateUtils;
import com.drabevex.bancapp.android.core.util.StringUtils;
import com.drabevex.bancapp.android.mappings.BankTransaction;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import za.co.immedia.pinnedheaderlistview.SectionedBaseAdapter;

/**
 * Groups an account's transactions into one section per day for the pinned-header list. The list
 * comes sorted by date (BankAccount keeps it newest first), so a section ends where the day
 * changes from one transaction to the next.
 */
public class AccountTransactionsAdapter extends SectionedBaseAdapter {

	private static final String DATE_FORMAT = "dd MMM yyyy";

	/**
	 * The caller's list itself, not a copy; after changing it in place, call notifyDataSetChanged
	 * before the list redraws.
	 */
	private List<BankTransaction> myTransactions;
	/**
	 * The date of each section's first transaction, one entry per section.
	 */
	private List<Calendar> mySectionHeaders;
	/**
	 * Maps each section index to the index of its first transaction. Days A,A,B give {0:0, 1:2}.
	 */
	private SparseIntArray mySectionsCountMap;

	public AccountTransactionsAdapter(List<BankTransaction> transactions) {
		myTransactions = transactions;
		setupHeaders(transactions);
	}

	/**
	 * Shows another list (another account's, or the same one after a page was added).
	 */
	public void updateTransactionList(List<BankTransaction> transactions) {
		myTransactions = transactions;
		notifyDataSetChanged();
	}

	@Override
	public void notifyDataSetChanged() {
		setupHeaders(myTransactions);
		super.notifyDataSetChanged();
	}

	private void setupHeaders(List<BankTransaction> transactions) {
		mySectionsCountMap = new SparseIntArray();
		mySectionHeaders = new ArrayList<>();

		Calendar prevDate = null;
		for (int i = 0; i < transactions.size(); i++) {
			Calendar date = transactions.get(i).getDate();
			// Days are compared by year and day of year, so 31 Dec and 1 Jan of the next year
			// start separate sections.
			if (prevDate == null || date.get(Calendar.YEAR) != prevDate.get(Calendar.YEAR)
					|| date.get(Calendar.DAY_OF_YEAR) != prevDate.get(Calendar.DAY_OF_YEAR)) {
				mySectionHeaders.add(date);
				prevDate = date;
				// The key is the section's own index, because one entry is added for each new
				// section.
				mySectionsCountMap.put(mySectionsCountMap.size(), i);
			}
		}
	}

	@Override
	public Object getItem(int section, int position) {
		return myTransactions.get((int) getItemId(section, position));
	}

	@Override
	public long getItemId(int section, int position) {
		// Example with days A,A,B: section 1, position 0 gives 2 + 0 = 2.
		return mySectionsCountMap.get(section) + position;
	}

	@Override
	public int getSectionCount() {
		return mySectionHeaders.size();
	}

	@Override
	public int getCountForSection(int section) {
		// The last section runs to the end of the list. For A,A,B, section 0 has 2 - 0 = 2 items
		// and section 1 has 3 - 2 = 1.
		int end = section == mySectionsCountMap.size() - 1 ? myTransactions.size() : mySectionsCountMap.get(section + 1);
		return end - mySectionsCountMap.get(section);
	}

	@Override
	public View getItemView(int section, int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = View.inflate(parent.getContext(), R.layout.list_item_transaction, null);
		}
		BankTransaction transaction = (BankTransaction) getItem(section, position);

		((TextView) view.findViewById(R.id.transaction_lblDescription)).setText(transaction.getDescription());

		TextView amount = (TextView) view.findViewById(R.id.transaction_lblAmount);
		// The amount is cast to long before formatting, which cuts off any fractional part towards
		// zero.
		amount.setText(StringUtils.formatToCurrency((long) transaction.getAmount()));
		amount.setTextColor(ContextCompat.getColor(parent.getContext(),
				transaction.getAmount() < 0 ? R.color.transaction_debit : R.color.transaction_credit));
		return view;
	}

	@Override
	public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
		View layout = convertView;
		if (layout == null) {
			layout = View.inflate(parent.getContext(), R.layout.header_item2, null);
		}
		((TextView) layout.findViewById(R.id.textItem)).setText(
				DateUtils.formatDate(mySectionHeaders.get(section), DATE_FORMAT).toUpperCase());
		return layout;
	}
}
