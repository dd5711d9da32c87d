package com.drabevex.bancapp.android.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.drabevex.bancapp.android.R;
import com.drabevex.bancapp.android.core.util.BancappApplication;
import com.drabevex.bancapp.android.core.util.StringUtils;
import com.drabevex.bancapp.android.managers.BankAccount;
import com.drabevex.bancapp.android.managers.DataCacheMgr;
import com.drabevex.bancapp.android.mappings.BPayBiller;
import com.drabevex.bancapp.android.mappings.Member;
import com.drabevex.bancapp.android.pojo.PayeeType;
import com.drabevex.bancapp.android.pojo.SchedulePayment;

/**
 * Shows a payment before it is sent, with the same details the receipt shows afterwards: who it
 * goes to, the account it comes from, the amount, when, and the description and payee reference
 * when there are any. The host's OK sends it and Cancel or back removes this fragment.
 */
public class ConfirmFragment extends Fragment {

	private static final String ARG_BILLER = "BILLER";
	private static final String ARG_TO_ACCOUNT = "TO_ACCOUNT";
	private static final String ARG_FROM_ACCOUNT = "FROM_ACCOUNT";
	private static final String ARG_AMOUNT = "AMOUNT";
	private static final String ARG_DESC = "DESC";
	private static final String ARG_PAYEE_REF = "PAYEE_REF";
	private static final String ARG_SCHEDULE_PAYMENT = "SCHEDULE_PAYMENT";
	private static final String ARG_HIDE_BSB = "HIDE_BSB";
	private static final String ARG_OWN_TRANSFER = "OWN_TRANSFER";

	/**
	 * A bill payment to a biller. An empty description is not stored, so its row is hidden.
	 */
	public static ConfirmFragment newInstance(BPayBiller biller, @NonNull BankAccount fromAccount,
											  long amount, String desc, @Nullable SchedulePayment schedulePayment) {
		ConfirmFragment fragment = new ConfirmFragment();

		Bundle args = new Bundle();
		args.putParcelable(ARG_BILLER, biller);
		args.putParcelable(ARG_FROM_ACCOUNT, fromAccount);
		args.putLong(ARG_AMOUNT, amount);
		if (!TextUtils.isEmpty(desc)) {
			args.putString(ARG_DESC, desc);
		}
		if (schedulePayment != null) {
			args.putSerializable(ARG_SCHEDULE_PAYMENT, schedulePayment);
		}
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * A payment or transfer to an account.
	 *
	 * @param hideBSB     true leaves the BSB out of the destination, as the receipt does
	 * @param ownTransfer true for a transfer between the user's own accounts (titled as a transfer,
	 *                    no payment sub-header); false for a payment to someone else
	 */
	public static ConfirmFragment newInstance(Member to, @NonNull BankAccount fromAccount, long amount,
											  String desc, String payeeRef, @Nullable SchedulePayment schedulePayment,
											  boolean hideBSB, boolean ownTransfer) {
		ConfirmFragment fragment = new ConfirmFragment();

		Bundle args = new Bundle();
		args.putParcelable(ARG_TO_ACCOUNT, to);
		args.putParcelable(ARG_FROM_ACCOUNT, fromAccount);
		args.putLong(ARG_AMOUNT, amount);
		if (!TextUtils.isEmpty(desc)) {
			args.putString(ARG_DESC, desc);
		}
		if (!TextUtils.isEmpty(payeeRef)) {
			args.putString(ARG_PAYEE_REF, payeeRef);
		}
		if (schedulePayment != null) {
			args.putSerializable(ARG_SCHEDULE_PAYMENT, schedulePayment);
		}
		args.putBoolean(ARG_HIDE_BSB, hideBSB);
		args.putBoolean(ARG_OWN_TRANSFER, ownTransfer);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_confirm, container, false);
		buildView(view);

		((BancappApplication) getActivity().getApplication()).logFirebaseScreen(getActivity(), "Banking > tx confirm");

		((TextView) view.findViewById(R.id.confirmFrag_lblPayeeRefTitle)).setText(
				DataCacheMgr.getInstance().getTag(getContext(), "NPPReference", R.string.payee_reference));
		return view;
	}

	private void buildView(View view) {
		Bundle args = getArguments();
		TextView header = (TextView) view.findViewById(R.id.confirmFrag_lblHeader);
		TextView subHeader = (TextView) view.findViewById(R.id.confirmFrag_lblSubHeader);
		TextView toNickName = (TextView) view.findViewById(R.id.confirmFrag_lblToNickName);
		TextView toRealName = (TextView) view.findViewById(R.id.confirmFrag_lblToRealName);
		TextView toAccountNumber = (TextView) view.findViewById(R.id.confirmFrag_lblToAccountNumber);

		BankAccount fromAccount = args.getParcelable(ARG_FROM_ACCOUNT);
		((TextView) view.findViewById(R.id.confirmFrag_lblFromAccountName)).setText(fromAccount.getLabel());
		((TextView) view.findViewById(R.id.confirmFrag_lblFromAccountNumber)).setText(fromAccount.getAccountNum());

		SchedulePayment schedulePayment = (SchedulePayment) args.getSerializable(ARG_SCHEDULE_PAYMENT);
		((TextView) view.findViewById(R.id.confirmFrag_lblWhen)).setText(StringUtils.getSchedulePaymentString(schedulePayment));
		boolean isNow = schedulePayment == null || SchedulePayment.PaymentType.PAY_NOW == schedulePayment.getPaymentType();

		header.setText(R.string.confirm_payment);
		subHeader.setVisibility(View.GONE);

		if (args.containsKey(ARG_BILLER)) {
			BPayBiller biller = args.getParcelable(ARG_BILLER);
			setTextOrHide(toNickName, biller.getNickname());
			toRealName.setText(biller.getBillerName());
			// Code "12345" and CRN "678" give "12345 - 678", as on the receipt.
			toAccountNumber.setText(biller.getBillerCode() + " - " + biller.getCRN());
			subHeader.setText(isNow ? R.string.bpay_confirm_sub_header_now : R.string.bpay_confirm_sub_header_scheduled);
			subHeader.setVisibility(View.VISIBLE);
		}

		if (args.containsKey(ARG_TO_ACCOUNT)) {
			Member member = args.getParcelable(ARG_TO_ACCOUNT);
			boolean hideBSB = args.getBoolean(ARG_HIDE_BSB);
			if (args.getBoolean(ARG_OWN_TRANSFER)) {
				header.setText(R.string.confirm_transfer);
			} else {
				subHeader.setText(isNow ? R.string.des_confirm_sub_header_now : R.string.des_confirm_sub_header_scheduled);
				subHeader.setVisibility(View.VISIBLE);
			}

			// Alias payees show the alias name and value where other payees show BSB and account.
			String number;
			String name;
			if (isAliasPayee(member.getPayeeTypeEnum())) {
				name = member.getPayeeAliasName();
				number = member.getPayeeAliasValue();
			} else {
				name = member.getName();
				number = (hideBSB || TextUtils.isEmpty(member.getBsb()))
						? member.getAccountNumber()
						: member.getBsb() + " - " + member.getAccountNumber();
			}
			if (TextUtils.isEmpty(member.getNickname())) {
				toNickName.setText(name);
				toRealName.setText(number);
				toAccountNumber.setVisibility(View.GONE);
			} else {
				toNickName.setText(member.getNickname());
				setTextOrHide(toRealName, name);
				toAccountNumber.setText(number);
			}

			setRowText(view, R.id.confirmFrag_vgMessageToPayee, R.id.confirmFrag_lblMessageToPayee, member.getPayeeMessage());
		} else {
			view.findViewById(R.id.confirmFrag_vgMessageToPayee).setVisibility(View.GONE);
		}

		((TextView) view.findViewById(R.id.confirmFrag_lblAmount)).setText(StringUtils.formatToCurrency(args.getLong(ARG_AMOUNT)));
		setRowText(view, R.id.confirmFrag_vgDescription, R.id.confirmFrag_lblDescription, args.getString(ARG_DESC));
		setRowText(view, R.id.confirmFrag_vgPayeeRef, R.id.confirmFrag_lblPayeeRef, args.getString(ARG_PAYEE_REF));
	}

	private static boolean isAliasPayee(PayeeType type) {
		return type == PayeeType.NPP_EMAIL || type == PayeeType.NPP_PHONE
				|| type == PayeeType.NPP_ABN || type == PayeeType.NPP_ORG;
	}

	private static void setTextOrHide(TextView textView, String text) {
		textView.setText(text);
		textView.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
	}

	/** Fills a titled row, or hides the whole row when there is no text. */
	private static void setRowText(View view, int rowId, int textId, String text) {
		((TextView) view.findViewById(textId)).setText(text);
		view.findViewById(rowId).setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
	}
}
