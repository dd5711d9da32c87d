/*
 * Shows one account's detail list in a dialog. newInstance stores the account number as an
 * argument, and onCreateView builds the views and starts loadDetails. The manager's callbacks then
 * fill the adapter or show the error label. The view fields also mark whether the view still
 * exists: onDestroyView nulls them, and each callback checks myProgress first, so an answer that
 * arrives after the view is gone changes nothing. formatValue turns each raw detail into its
 * display text.
 */
package com.drabevex.bancapp.android.bat.main;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.android.volley.Response;
import com.drabevex.bancapp.android.R;
import com.drabevex.bancapp.android.core.util.BancappApplication;
import com.drabevex.bancapp.android.core.util.DateUtils;
import com.drabevex.bancapp.android.core.util.StringUtils;
import com.drabevex.bancapp.android.managers.BankAccount;
import com.drabevex.bancapp.android.managers.BankAccountsMgr;
import com.drabevex.bancapp.android.mappings.AccountDetail;
import com.drabevex.bancapp.android.utils.ErrorHandler;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Dialog listing the full details of one account (the labelled values the server returns for it),
 * loaded through {@link BankAccountsMgr#getFullAccountDetails}.
 */
public class AccountDetailsDialog extends DialogFragment {

	/**
	 * Key for the account number in the fragment arguments, which are kept when the fragment is
	 * recreated, unlike a constructor value.
	 */
	private static final String ARG_ACCOUNT_NUMBER = "ACCOUNT_NUMBER";
	private static final String DATE_FORMAT = "dd MMM yyyy";

	private TextView myLblTitle;
	private View myProgress;
	private TextView myLblError;
	private DetailsAdapter myAdapter;

	public static AccountDetailsDialog newInstance(String accountNumber) {
		AccountDetailsDialog dialog = new AccountDetailsDialog();
		Bundle args = new Bundle();
		args.putString(ARG_ACCOUNT_NUMBER, accountNumber);
		dialog.setArguments(args);
		return dialog;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dialog_account_details, container, false);
		myLblTitle = (TextView) view.findViewById(R.id.accDetails_lblTitle);
		myProgress = view.findViewById(R.id.accDetails_prgLoading);
		myLblError = (TextView) view.findViewById(R.id.accDetails_lblError);
		myAdapter = new DetailsAdapter();
		((ListView) view.findViewById(R.id.accDetails_lsvDetails)).setAdapter(myAdapter);
		view.findViewById(R.id.accDetails_btnOk).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		BancappApplication.getInstance().logFirebaseScreen(getActivity(), "Banking > account details");
		// Runs on every view creation, so a recreated dialog loads its details again.
		loadDetails();
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		myLblTitle = null;
		myProgress = null;
		myLblError = null;
	}

	private void loadDetails() {
		String accountNumber = getArguments().getString(ARG_ACCOUNT_NUMBER);
		// Each load, including a retry after an error, shows the progress and hides the error.
		myProgress.setVisibility(View.VISIBLE);
		myLblError.setVisibility(View.GONE);

		// The manager answers at once from its cache when it has the details, then again with the
		// server's.
		BankAccountsMgr.getInstance().getFullAccountDetails(accountNumber, new Response.Listener<BankAccount>() {
			@Override
			public void onResponse(BankAccount account) {
				// The view is already gone, so there is nothing to update.
				if (myProgress == null) {
					return;
				}
				myProgress.setVisibility(View.GONE);
				myLblTitle.setText(account.getLabel());
				List<AccountDetail> details = account.getAccountDetails();
				// A missing list is shown as empty rather than failing in the adapter.
				myAdapter.setDetails(details != null ? details : new ArrayList<AccountDetail>());
			}
		}, new DetailsErrorHandler());
	}

	/**
	 * A detail's value as shown: currency values come in cents, timestamps as ISO dates,
	 * percentages as the bare number. A value that can't be read is shown as it came.
	 */
	static String formatValue(AccountDetail detail) {
		String value = detail.getValue();
		// A null or empty value gives empty text before any type check.
		if (StringUtils.isEmpty(value)) {
			return "";
		}
		try {
			if (AccountDetail.TYPE_CURRENCY.equals(detail.getType())) {
				// Only this branch trims: " 1250 " parses, while "12.50" throws and is shown as it
				// came.
				return StringUtils.formatToCurrency(Long.parseLong(value.trim()));
			}
			if (AccountDetail.TYPE_PERCENTAGE.equals(detail.getType())) {
				// "3.5" becomes "3.5%", and "3.5%" is left as it is.
				return value.endsWith("%") ? value : value + "%";
			}
			if (AccountDetail.TYPE_TIMESTAMP.equals(detail.getType())) {
				Calendar date = Calendar.getInstance();
				// A value not in the ISO date form throws ParseException and is shown raw.
				date.setTime(DateUtils.getDateFromString(value, DateUtils.FORMAT_DATE_ISO_NO_TIME_ZONE));
				return DateUtils.formatDate(date, DATE_FORMAT);
			}
		} catch (NumberFormatException | ParseException e) {
			return value;
		}
		// Any type other than these three passes through unchanged.
		return value;
	}

	private class DetailsAdapter extends BaseAdapter {
		private List<AccountDetail> myDetails = new ArrayList<>();

		void setDetails(List<AccountDetail> details) {
			// Replaces the list reference, so the adapter shows exactly the list passed in.
			myDetails = details;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return myDetails.size();
		}

		@Override
		public Object getItem(int position) {
			return myDetails.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// A row is inflated only when there is none to recycle; a recycled row has both of
				// its labels overwritten.
				convertView = View.inflate(parent.getContext(), R.layout.list_item_account_detail, null);
			}
			AccountDetail detail = myDetails.get(position);
			((TextView) convertView.findViewById(R.id.accDetail_lblLabel)).setText(detail.getLabel());
			((TextView) convertView.findViewById(R.id.accDetail_lblValue)).setText(formatValue(detail));
			return convertView;
		}
	}

	private class DetailsErrorHandler extends ErrorHandler {

		DetailsErrorHandler() {
			super("getAccountDetails");
		}

		@Override
		public void onErrorResponse(com.android.volley.VolleyError error) {
			// Updates the screen only while the view exists, then leaves the error to the base
			// handler.
			if (myProgress != null) {
				myProgress.setVisibility(View.GONE);
				myLblError.setVisibility(View.VISIBLE);
			}
			super.onErrorResponse(error);
		}

		@Override
		public String convertErrorCode(String errorCode) {
			// Code 4406 is passed on as "4406_log"; every other code goes through unchanged.
			if (errorCode.equals("4406")) {
				return errorCode + "_log";
			}
			return errorCode;
		}

		@Override
		public void onTryAgainPositiveClick() {
			// A retry reloads only while the view exists.
			if (myProgress != null) {
				loadDetails();
			}
		}

		@Override
		public void onTryAgainNegativeClick() {
		}

		@Override
		public void onTimeOutClick() {
		}

		@Override
		public Activity getActivity() {
			// The dialog's own activity, which is null once the fragment is detached.
			return AccountDetailsDialog.this.getActivity();
		}
	}
}
