/*
 * Shows the receipt for a payment that was made or scheduled, either to a biller or to a member
 * payee. One of three newInstance factories packs the payment details into the argument Bundle.
 * onCreateView inflates the layout and binds the views, then buildView reads those arguments back
 * to fill in each row or hide it. Optional values such as the description, payee reference and
 * schedule are stored only when present, and buildView uses a missing key to hide the matching
 * row. The unbinder created in onCreateView is released in onDestroyView.
 */
package com.drabevex.bancapp.android.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.drabevex.bancapp.android.R;
import com.drabevex.bancapp.android.core.util.BancappApplication;
import com.drabevex.bancapp.android.core.util.StringUtils;
import com.drabevex.bancapp.android.managers.BankAccount;
import com.drabevex.bancapp.android.managers.DataCacheMgr;
import com.drabevex.bancapp.android.mappings.BPayBiller;
import com.drabevex.bancapp.android.mappings.Member;
import com.drabevex.bancapp.android.pojo.BoService;
import com.drabevex.bancapp.android.pojo.SchedulePayment;

public class ReceiptFragment extends Fragment {

	/**
	 * Argument keys shared between the factories, which write the Bundle, and buildView, which
	 * reads it back.
	 */
	public static final String ARG_RECEIPT_LABEL = "RECEIPT_LABEL";
	public static final String ARG_RECEIPT = "RECEIPT";
	private static final String ARG_DESC = "DESC";
	private static final String ARG_PAYEE_REF = "PAYEE_REF";
	public static final String ARG_RECEIPT_TIMESTAMP = "RECEIPT_TIMESTAMP";
	public static final String ARG_BILLER = "BILLER";
	private static final String ARG_AMOUNT = "AMOUNT";
	public static final String ARG_FROM_ACCOUNT = "FROM_ACCOUNT";
	private static final String ARG_TO_ACCOUNT = "TO_ACCOUNT";
	private static final String ARG_SCHEDULE_PAYMENT = "SCHEDULE_PAYMENT";

	private static final String ARG_SELECTED_BO_SERVICE = "SELECTED_BO_SERVICE";
	/**
	 * Only the second member factory writes this key, and it always does. For arguments from the
	 * other factories, containsKey is false and BSB hiding is treated as off.
	 */
	private static final String HIDE_BSB = "HIDE_BSB";

	@BindView(R.id.when)
	TextView myWhen;
	@BindView(R.id.receiptNumber)
	TextView myReceipt;
	@BindView(R.id.description)
	TextView myDescription;
	@BindView(R.id.payee_ref)
	TextView myPayeeRef;
	@BindView(R.id.receipt_label)
	TextView myReceiptLabel;
	@BindView(R.id.amount)
	TextView myAmount;
	@BindView(R.id.toNickName)
	TextView myToNickName;
	@BindView(R.id.toRealName)
	TextView myToRealName;
	@BindView(R.id.toAccountNumber)
	TextView myToAccountNumber;
	@BindView(R.id.fromAccountName)
	TextView myFromAccountName;
	@BindView(R.id.fromAccountNumber)
	TextView myFromAccountNumber;
	@BindView(R.id.messageToPayee)
	TextView myMsgToPayee;
	@BindView(R.id.receiptFrag_vgReceiptNum)
	ViewGroup myReceiptHeader;
	@BindView(R.id.receiptFrag_vgPayeeRef)
	ViewGroup myPayeeRefHeader;
	@BindView(R.id.receiptFrag_vgMessageToPayee)
	ViewGroup myMsgToPayeeHeader;
	@BindView(R.id.header_text)
	TextView myHeader_text;
	@BindView(R.id.sub_header_text)
	TextView mySubHeader_text;

	@BindView(R.id.receiptFrag_vgDescription)
	ViewGroup myDescHeader;
	@BindView(R.id.payeeReference)
	TextView myPayeeReference;

	private Unbinder unbinder;
	private static String receipt_label;

	/**
	 * Stores ARG_BILLER and never ARG_TO_ACCOUNT, so buildView takes only the biller branch. No
	 * payee reference or HIDE_BSB is stored, so those rows keep their defaults.
	 */
	public static ReceiptFragment newInstance(BPayBiller selectedBiller, @NonNull BankAccount selectedAccount,
											   long amount, String desc, String receipt, String receiptTimestamp,
											  @Nullable SchedulePayment _schedulePayment, @NonNull String _payType) {
		ReceiptFragment fragment = new ReceiptFragment();

		Bundle args = new Bundle();
		args.putParcelable(ARG_BILLER, selectedBiller);
		args.putParcelable(ARG_FROM_ACCOUNT, selectedAccount);
		args.putLong(ARG_AMOUNT, amount);
		// An empty or null description is left out of the Bundle, which makes buildView hide the
		// description row.
		if(!TextUtils.isEmpty(desc)) {
            args.putString(ARG_DESC, desc);
        }
		if(_schedulePayment != null) {
            args.putSerializable(ARG_SCHEDULE_PAYMENT, _schedulePayment);
        }
		args.putString(ARG_RECEIPT_LABEL, _payType);
		args.putString(ARG_RECEIPT, receipt);
		args.putString(ARG_RECEIPT_TIMESTAMP, receiptTimestamp);

		fragment.setArguments(args);
		return fragment;
	}
	/**
	 * Member payee without a service. The result has no ARG_SELECTED_BO_SERVICE, so the NPP
	 * branches in buildView leave the sub-header untouched. hideBSB is stored even when it is
	 * false.
	 */
	public static ReceiptFragment newInstance(Member member, @NonNull BankAccount selectedAccount,
											   long amount, String desc, String payeeRef, String receipt, String receiptTimestamp,
											  @Nullable SchedulePayment _schedulePayment, @NonNull String _payType, boolean hideBSB) {
		ReceiptFragment fragment = new ReceiptFragment();

		Bundle args = new Bundle();
		args.putParcelable(ARG_TO_ACCOUNT,	member);
		args.putParcelable(ARG_FROM_ACCOUNT, selectedAccount);
		args.putString(ARG_RECEIPT, receipt);
		args.putString(ARG_RECEIPT_TIMESTAMP, receiptTimestamp);
		args.putLong(ARG_AMOUNT, amount);
		args.putString(ARG_RECEIPT_LABEL, _payType);
		if(!TextUtils.isEmpty(desc)) {
			args.putString(ARG_DESC, desc);
		}
		if(!TextUtils.isEmpty(payeeRef)) {
			args.putString(ARG_PAYEE_REF, payeeRef);
		}
		if(_schedulePayment != null) {
			args.putSerializable(ARG_SCHEDULE_PAYMENT, _schedulePayment);
		}
		args.putBoolean(HIDE_BSB, hideBSB);

		fragment.setArguments(args);
		return fragment;
	}
	/**
	 * Member payee with a selected BoService. The stored service lets the NPP branches build a
	 * sub-header that includes the service's payment label. HIDE_BSB is not written.
	 */
	public static ReceiptFragment newInstance(Member member, @NonNull BankAccount selectedAccount,
											   long amount, BoService service, String desc, String payeeRef, String receipt, String receiptTimestamp,
											  @Nullable SchedulePayment _schedulePayment, @NonNull String _payType) {
		ReceiptFragment fragment = new ReceiptFragment();

		Bundle args = new Bundle();
		args.putParcelable(ARG_TO_ACCOUNT,	member);
		args.putParcelable(ARG_FROM_ACCOUNT, selectedAccount);
		args.putString(ARG_RECEIPT, receipt);
		args.putString(ARG_RECEIPT_TIMESTAMP, receiptTimestamp);
		args.putLong(ARG_AMOUNT, amount);
		args.putSerializable(ARG_SELECTED_BO_SERVICE, service);
		args.putString(ARG_RECEIPT_LABEL, _payType);
		if(!TextUtils.isEmpty(desc)) {
			args.putString(ARG_DESC, desc);
		}
		if(!TextUtils.isEmpty(payeeRef)) {
			args.putString(ARG_PAYEE_REF, payeeRef);
		}
		if(_schedulePayment != null) {
			args.putSerializable(ARG_SCHEDULE_PAYMENT, _schedulePayment);
		}
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
							 ViewGroup container,
							 Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_bpay_receipt, container, false);

		// Binding must happen before buildView, because buildView writes straight into the bound
		// view fields.
		unbinder = ButterKnife.bind(this, view);

		buildView(inflater.getContext());

		/// logs the screen for firebase reporting
        ((BancappApplication) getActivity().getApplication()).logFirebaseScreen(getActivity(), "Banking > tx receipt");

        // The label for the payee reference row is fetched from DataCacheMgr under the
        // "NPPReference" tag, with the payee_reference string resource passed along.
        myPayeeReference.setText(DataCacheMgr.getInstance().getTag(getContext(), "NPPReference", R.string.payee_reference));

		// Clears FLAG_SECURE on the host activity's window, so this screen's content can appear in
		// screenshots and screen recordings.
		getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
		
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Nulls every bound view field. A second call without a new bind throws.
		unbinder.unbind();
	}

	private void buildView(Context context) {
		Bundle args = getArguments();

		// Every factory stores this account, so it is read without a null check.
		final BankAccount fromAccount = args.getParcelable(ARG_FROM_ACCOUNT);
		myFromAccountName.setText(fromAccount.getLabel());
		myFromAccountNumber.setText(fromAccount.getAccountNum());
		// Sets the default visibility of the real-name row. The DES branch below can still force
		// it visible when the payee has no nickname.
		myToRealName.setVisibility((getArguments().containsKey(HIDE_BSB) && getArguments().getBoolean(HIDE_BSB)) ? View.GONE : View.VISIBLE);

		SchedulePayment schedulePayment = null;
		// The "when" row is filled only for scheduled payments. Otherwise it keeps whatever the
		// layout shows.
		if(args.containsKey(ARG_SCHEDULE_PAYMENT)) {
			schedulePayment = (SchedulePayment)args.getSerializable(ARG_SCHEDULE_PAYMENT);
			myWhen.setText(StringUtils.getSchedulePaymentString(schedulePayment));
		}

		if(args.containsKey(ARG_BILLER)) {
			final BPayBiller bpayBiller = args.getParcelable(ARG_BILLER);

			myToNickName.setText(bpayBiller.getNickname());
			myToRealName.setText(bpayBiller.getBillerName());
			// Example: biller code 1234 with CRN 5678 is shown as "1234 - 5678".
			myToAccountNumber.setText(bpayBiller.getBillerCode() + " - " + bpayBiller.getCRN());
			myHeader_text.setText(R.string.payment_successful);

            // A missing schedule is treated the same as PAY_NOW, so both show the submitted text
            // and any other payment type shows the scheduled text.
            if (schedulePayment == null || SchedulePayment.PaymentType.PAY_NOW == schedulePayment.getPaymentType()){
                mySubHeader_text.setText(getString(R.string.bpay_receipt_sub_header_submitted));
            } else {
                mySubHeader_text.setText(getString(R.string.bpay_receipt_sub_header_scheduled));
            }
            mySubHeader_text.setVisibility(View.VISIBLE);
		}

		// Each factory stores either a biller or a member, never both, so only one of these two
		// branches runs. The switch has no default case, so any payee type not listed leaves the
		// header and recipient rows as the layout set them.
		if(args.containsKey(ARG_TO_ACCOUNT)) {
			final Member member = args.getParcelable(ARG_TO_ACCOUNT);
            switch (member.getPayeeTypeEnum()) {
				case DES_BSB_ACCOUNT:
					myHeader_text.setText(R.string.payment_successful);
					if (schedulePayment == null || SchedulePayment.PaymentType.PAY_NOW == schedulePayment.getPaymentType()) {
						mySubHeader_text.setText(getString(R.string.des_receipt_sub_header_submitted));
					} else {
						mySubHeader_text.setText(getString(R.string.des_receipt_sub_header_scheduled));
					}
					mySubHeader_text.setVisibility(View.VISIBLE);
					// With hideBSB set, only the account number is shown. Example: BSB "123-456"
					// and account "98765432" appear as "98765432" instead of "123-456 - 98765432".
					boolean hideBSB = getArguments().containsKey(HIDE_BSB) && getArguments().getBoolean(HIDE_BSB);
					// Without a nickname, the payee name takes the nickname slot and the account
					// goes in the real-name row. With a nickname, the three rows show nickname,
					// name and account.
					if (TextUtils.isEmpty(member.getNickname())) {
						myToNickName.setText(member.getName());
						myToRealName.setVisibility(View.VISIBLE);
						if (hideBSB || TextUtils.isEmpty(member.getBsb())) {
							myToRealName.setText(member.getAccountNumber());
						} else {
							myToRealName.setText(member.getBsb() + " - " + member.getAccountNumber());
						}
					} else {
						myToNickName.setText(member.getNickname());
						myToRealName.setText(member.getName());
						if (hideBSB || TextUtils.isEmpty(member.getBsb())) {
							myToAccountNumber.setText(member.getAccountNumber());
						} else {
							myToAccountNumber.setText(member.getBsb() + " - " + member.getAccountNumber());
						}
					}
					break;
				case NPP_BSB_ACCOUNT:

					myHeader_text.setText(R.string.payment_successful);

					// The sub-header is set only when a service was passed, which only the third
					// factory does.
					if (args.containsKey(ARG_SELECTED_BO_SERVICE)){
						final BoService service = (BoService) args.getSerializable(ARG_SELECTED_BO_SERVICE);
						if (schedulePayment == null || SchedulePayment.PaymentType.PAY_NOW == schedulePayment.getPaymentType()) {
							mySubHeader_text.setText(getString(R.string.npp_receipt_sub_header_submitted, service.getLabelForPayment(getContext())));
						}else{
							mySubHeader_text.setText(getString(R.string.npp_receipt_sub_header_scheduled, service.getLabelForPayment(getContext())));
						}
						mySubHeader_text.setVisibility(View.VISIBLE);

					}

					// This branch ignores HIDE_BSB and adds the BSB prefix whenever the member has
					// a BSB.
					if (TextUtils.isEmpty(member.getNickname())) {
						myToNickName.setText(member.getName());

						if (TextUtils.isEmpty(member.getBsb())) {
							myToRealName.setText(member.getAccountNumber());
						} else {
							myToRealName.setText(member.getBsb() + " - " + member.getAccountNumber());
						}
					} else {
						myToNickName.setText(member.getNickname());
						myToRealName.setText(member.getName());
						if (TextUtils.isEmpty(member.getBsb())) {
							myToAccountNumber.setText(member.getAccountNumber());
						} else {
							myToAccountNumber.setText(member.getBsb() + " - " + member.getAccountNumber());
						}
					}

					// The message row is revealed only for a non-empty payee message; the layout's
					// own visibility applies otherwise.
					if(!TextUtils.isEmpty(member.getPayeeMessage())) {
						myMsgToPayee.setText(member.getPayeeMessage());
						myMsgToPayeeHeader.setVisibility(View.VISIBLE);
					}
					break;
				// Alias-based payees show the alias name and value in place of a BSB and account
				// number. Without a nickname, the alias name moves up into the nickname slot and
				// the account row is left unset.
				case NPP_ORG:
				case NPP_EMAIL:
				case NPP_PHONE:
				case NPP_ABN:

					myHeader_text.setText(R.string.payment_successful);

					if (args.containsKey(ARG_SELECTED_BO_SERVICE)){
						final BoService service = (BoService) args.getSerializable(ARG_SELECTED_BO_SERVICE);
						if (schedulePayment == null || SchedulePayment.PaymentType.PAY_NOW == schedulePayment.getPaymentType()) {
							mySubHeader_text.setText(getString(R.string.npp_receipt_sub_header_submitted, service.getLabelForPayment(getContext()) ));
						}else{
							mySubHeader_text.setText(getString(R.string.npp_receipt_sub_header_scheduled, service.getLabelForPayment(getContext()) ));
						}
						mySubHeader_text.setVisibility(View.VISIBLE);
					}

					if (TextUtils.isEmpty(member.getNickname())) {
						myToNickName.setText(member.getPayeeAliasName());
						myToRealName.setText(member.getPayeeAliasValue());
					} else {
						myToNickName.setText(member.getNickname());
						myToRealName.setText(member.getPayeeAliasName());
						myToAccountNumber.setText(member.getPayeeAliasValue());
					}

					if(!TextUtils.isEmpty(member.getPayeeMessage())) {
						myMsgToPayee.setText(member.getPayeeMessage());
						myMsgToPayeeHeader.setVisibility(View.VISIBLE);
					}
					break;
			}
		}

		// The long amount from the factory is turned into display text by
		// StringUtils.formatToCurrency.
		myAmount.setText(StringUtils.formatToCurrency(args.getLong(ARG_AMOUNT)));

		final String desc = args.getString(ARG_DESC);
		// getString returns null when the factory skipped the key, and isEmpty treats that null as
		// empty, so the row is hidden.
		if(TextUtils.isEmpty(desc)) {
			myDescHeader.setVisibility(View.GONE);
		} else {
			myDescription.setText(desc);
		}

		final String payeeRef = args.getString(ARG_PAYEE_REF);
		if(TextUtils.isEmpty(payeeRef)) {
			myPayeeRefHeader.setVisibility(View.GONE);
		} else {
			myPayeeRef.setText(payeeRef);
		}

		// The label is the _payType string that every factory requires.
		myReceiptLabel.setText(args.getString(ARG_RECEIPT_LABEL));

		final String receipt = args.getString(ARG_RECEIPT);
		final String receiptTimestamp = args.getString(ARG_RECEIPT_TIMESTAMP);

		final boolean receiptExists = !TextUtils.isEmpty(receipt);
		final boolean receiptTimestampExists = !TextUtils.isEmpty(receiptTimestamp);
		// Example: receipt "R1" with timestamp "T" is shown as "R1\nT". If only one is present,
		// just that value is shown. If neither is present, the whole receipt row is hidden.
		if(!receiptExists && !receiptTimestampExists) {
			myReceiptHeader.setVisibility(View.GONE);
		} else {
			myReceiptHeader.setVisibility(View.VISIBLE);

			StringBuilder builder = new StringBuilder();
			if (receiptExists) {
				builder.append(receipt);
			}
			// The newline is added only when both parts exist, so a single value never has a stray
			// line break.
			if (receiptExists && receiptTimestampExists) {
				builder.append("\n");
			}
			if (receiptTimestampExists) {
				builder.append(receiptTimestamp);
			}
			myReceipt.setText(builder.toString());
		}
	}
}
