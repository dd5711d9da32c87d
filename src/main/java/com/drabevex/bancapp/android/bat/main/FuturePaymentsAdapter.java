/*
 * Feeds a pinned-header list of scheduled payments, with one section for each run of payments
 * sharing a next-payment day. setupHeaders walks the payment list and records each section's
 * header date and the list index where that section starts. The section lookups, item lookups and
 * header rendering all read those two structures, and notifyDataSetChanged rebuilds them before
 * the list redraws. Each row shows amount, payee and schedule, and offers a delete menu when the
 * payment allows it. Confirming the delete dialog hands the payment and a fresh request id to the
 * owning fragment through the DeleteFuturePaymentExecution callback.
 */
package com.drabevex.bancapp.android.bat.main;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.drabevex.bancapp.android.R;
import com.drabevex.bancapp.android.core.util.BancappApplication;
import com.drabevex.bancapp.android.core.util.DateUtils;
import com.drabevex.bancapp.android.core.util.StringUtils;
import com.drabevex.bancapp.android.managers.BankAccount;
import com.drabevex.bancapp.android.managers.BankAccountsMgr;
import com.drabevex.bancapp.android.mappings.ScheduledPayment;
import com.drabevex.bancapp.android.pojo.SchedulePayment;
import com.drabevex.bancapp.android.ui.FuturePaymentsFragment;
import com.drabevex.bancapp.android.ui.dialogs.DialogFactory;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

import za.co.immedia.pinnedheaderlistview.SectionedBaseAdapter;

public class FuturePaymentsAdapter extends SectionedBaseAdapter {

	 public static final int SECTION_NOT_FOUND = -1;
	/**
	 * The list passed in is kept as is, not copied, so removePaymentFromList changes the caller's
	 * list as well.
	 */
	List<ScheduledPayment> myTransfers;
	/**
	 * Maps section number to the list index of that section's first payment; keys run from 0 to
	 * section count minus one, in order.
	 */
	SparseIntArray mySectionsCountMap;
	/**
	 * Header date of each section, taken from the section's first payment; its order and length
	 * match the keys of mySectionsCountMap.
	 */
	List<Calendar> mySectionHeaders;
	/**
	 * Account snapshot refreshed on every header rebuild and read by getFromAccountName.
	 */
	List<BankAccount> allAccounts;

	 private static final String DATE_FORMAT = "dd MMM yyyy";
	 
	private Context myContext;
	/**
	 * Receives confirmed deletions; set from the fragment passed to the constructor.
	 */
	private DeleteFuturePaymentExecution myListener;
	
	public FuturePaymentsAdapter(final FuturePaymentsFragment fragment, final Context context, List<ScheduledPayment> payees) {
		super();

		myTransfers = payees; 
		myContext = context;
		myListener = fragment;
		setupHeaders(payees);
		
	}

	/**
	 * Sections are rebuilt before the base class is notified, so counts and offsets already match
	 * the current list when the list asks for them.
	 */
	@Override
	public void notifyDataSetChanged() {
		setupHeaders(myTransfers);
		super.notifyDataSetChanged();
	}
		
	/**
	 * Only neighbouring entries are compared, so same-day payments share a section only when they
	 * sit next to each other in the list.
	 */
	private void setupHeaders(List<ScheduledPayment> payees) {
		mySectionsCountMap = new SparseIntArray();
		mySectionHeaders = new ArrayList<Calendar>();
		
		allAccounts = getAccounts();

		// A new section starts whenever the next date changes day, month or year.
		Calendar prevCal = null;
		for (int i = 0 ; i < payees.size(); i++) {
			ScheduledPayment spIter = payees.get(i);		
			if (prevCal == null || spIter.getNextDate().get(Calendar.MONTH) != prevCal.get(Calendar.MONTH)
					|| spIter.getNextDate().get(Calendar.YEAR) != prevCal.get(Calendar.YEAR)
					|| spIter.getNextDate().get(Calendar.DAY_OF_MONTH) != prevCal.get(Calendar.DAY_OF_MONTH)) {
				mySectionHeaders.add(spIter.getNextDate());
				prevCal = spIter.getNextDate();
				
				// The key is the new section's number (the map size before insertion) and the
				// value is the index of its first payment; for example, next dates of day 3, day 3
				// and day 7 of one month give {0→0, 1→2}.
				mySectionsCountMap.put(mySectionsCountMap.size(), i);
			}
		}
	}

	@Override
	public Object getItem(int section, int position) {
		// Resolves the section and position to a flat list index through getItemId, then reads the
		// payment at that index.
		return myTransfers.get((int) getItemId(section, position));
	}

	@Override
	public long getItemId(int section, int position) {
		// Flat index is the section's start plus the position within it; with {0→0, 1→2}, section
		// 1 position 0 is list index 2.
		return mySectionsCountMap.get(section) + position;
	}

	/**
	 * Gives a flat row position that counts one header row per section, for the first section in
	 * the requested month and year. If that month has no section, it returns the section just
	 * before the first later section. The result is -1 only when every section is earlier.
	 */
	public int getFirstMonthIndex(Calendar nextMonthCal) {
		
		// Returns -1 when no matching section is found.
		int pos = 0;
		
		for (int i = 0; i < mySectionHeaders.size(); i++) {
			if (nextMonthCal.get(Calendar.MONTH) == mySectionHeaders.get(i).get(Calendar.MONTH) 
					&& nextMonthCal.get(Calendar.YEAR) == mySectionHeaders.get(i).get(Calendar.YEAR)) {
				// Adding i counts the i header rows above this section; with {0→0, 1→2}, section
				// 1's header sits at row 2 + 1 = 3.
				pos = mySectionsCountMap.get(i) + i ;
				return pos;
			}
			
			if (mySectionHeaders.get(i).get(Calendar.YEAR) > nextMonthCal.get(Calendar.YEAR)
					|| (mySectionHeaders.get(i).get(Calendar.MONTH) > nextMonthCal.get(Calendar.MONTH)
					&& mySectionHeaders.get(i).get(Calendar.YEAR) == nextMonthCal.get(Calendar.YEAR))) {
				// When even the first section is later, i stays 0 and the result is row 0.
				if (i > 0)
					--i;
				
				pos = mySectionsCountMap.get(i) + i ;
				return pos;
			}			
		}
		
		return -1;
	}
	
	@Override
	public int getSectionCount() {
		return mySectionHeaders.size();
	}

	/**
	 * A section's size is the next section's start minus its own, and the last section runs to the
	 * end of the list; with {0→0, 1→2} and five payments, section 0 has 2 rows and section 1 has
	 * 3.
	 */
	@Override
	public int getCountForSection(int section) {
		
		int endSection = 0;
		int startSection = 0;

		if (section == mySectionsCountMap.size() - 1) {
			endSection = myTransfers.size();
			startSection = mySectionsCountMap.get(section);	
		} else {
			endSection = mySectionsCountMap.get(section + 1);
			startSection = mySectionsCountMap.get(section);	
		}
			
		return (endSection - startSection);
	}

	/**
	 * A row is built only when there is no recycled view. The holder is stored as the view's tag,
	 * so a recycled row gets back its holder, its views and its popup menu.
	 */
	private ItemViewHolder getViewHolder(View convertView, final Context context) {
		if (convertView == null) {
			View view = View.inflate(context, R.layout.lsv_item_future_payments, null) ;
			final ItemViewHolder viewHolder = new ItemViewHolder(view);
			view.setTag(viewHolder);

			// The popup is made once per row and anchored to its overflow icon. Its item listener
			// is attached later in getItemView, because the payment a row shows changes as rows
			// are recycled.
			viewHolder.menuOverflow = new PopupMenu(context, viewHolder.overflowIV);
			viewHolder.menuOverflow.getMenuInflater().inflate(R.menu.future_pays_overflow_menu, viewHolder.menuOverflow.getMenu());

			viewHolder.overflowIV.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					viewHolder.menuOverflow.show();
				}
			});
			return viewHolder;
			
		} else {
			return (ItemViewHolder) convertView.getTag();
		}
	}	
		
	/**
	 * Shows a confirm dialog whose message depends on the payee type, and only confirming reaches
	 * the listener. Payee types outside the listed cases return without showing anything.
	 */
	public void deleteFuturePayment(final ScheduledPayment payment) {
		DialogInterface.OnClickListener confirmListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(final DialogInterface dialogInterface, final int i) {
				dialogInterface.dismiss();
				
				// A new random id is made on each confirmation and passed along with the payment.
				String requestID = UUID.randomUUID().toString();
											
				myListener.onDeleteFuturePaymentExecution(payment, requestID);
			}
		};
			
		DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(final DialogInterface dialogInterface, final int i) {
				dialogInterface.dismiss();
			}
		};

		String message = "";
		String confirmMsg = myContext.getString(R.string.confirm);
		String title = myContext.getString(R.string.delete);
		
		switch (payment.getPayeeTypeEnum()) {
			case DES_BSB_ACCOUNT:
				// A BSB payee that is not one of the user's own accounts and has a BSB gets the
				// wording that includes nickname and BSB; otherwise the shorter internal wording
				// is used.
				if (!isInOurList(payment.getToAccountNum()) && !TextUtils.isEmpty(payment.getToBsb())) {
					message = myContext.getString(R.string.dialog_message_future_payment_bsb_delete,
							payment.getToAccountName(),
							payment.getPayeeNickname(),
							payment.getToBsb(),
							payment.getToAccountNum(),
							StringUtils.formatToCurrency(payment.getAmount()),
							StringUtils.getSchedulePaymentString(payment.getSchedulePayment()));		
				} else {
					message = myContext.getString(R.string.dialog_message_future_payment_internal_delete,
							payment.getToAccountName(),
							payment.getToAccountNum(),
							StringUtils.formatToCurrency(payment.getAmount()),
							StringUtils.getSchedulePaymentString(payment.getSchedulePayment()));
				}
				break;
				
			case BPAY_BILLER:
				message = myContext.getString(R.string.dialog_message_future_payment_bpay_delete,
						payment.getBillerNickname(),
						payment.getBillerName(),
						payment.getBillerCode(),
						payment.getCRN(),
						StringUtils.formatToCurrency(payment.getAmount()),
						StringUtils.getSchedulePaymentString(payment.getSchedulePayment()));
				
				break;
				
			case NPP_BSB_ACCOUNT :
				message = myContext.getString(R.string.dialog_message_future_payment_bsb_delete,
						payment.getToAccountName(),
						payment.getPayeeNickname(),
						payment.getToBsb(),
						payment.getToAccountNum(),
						StringUtils.formatToCurrency(payment.getAmount()),
						StringUtils.getSchedulePaymentString(payment.getSchedulePayment()));
				break;
				
			case NPP_EMAIL: 
			case NPP_PHONE:
			case NPP_ABN:
			case NPP_ORG: 
				message = myContext.getString(R.string.dialog_message_future_payment_npp_delete,
						payment.getToAliasName(),
						payment.getToAliasValue(),
						payment.getPayeeNickname(),
						StringUtils.formatToCurrency(payment.getAmount()),
						StringUtils.getSchedulePaymentString(payment.getSchedulePayment()));
				break;
				
			default:
				return;
		}
				
		DialogFactory.createDialogAndShow(myContext,
				title,
				message,
				confirmMsg,
				confirmListener,
				myContext.getString(R.string.cancel),
				cancelListener,
				false);
	}
	

	/**
	 * Callback that receives a confirmed deletion with its request id; the adapter does not remove
	 * the payment from its own list at this point.
	 */
	public interface DeleteFuturePaymentExecution {
		public void onDeleteFuturePaymentExecution(final ScheduledPayment schListItem, final String requestID);
	}

	@Override
	public View getItemView(int section, int position, View convertView, ViewGroup parent) {
		
		// Reuses the holder of convertView when there is one, otherwise builds a new row.
		ItemViewHolder viewHolder = getViewHolder(convertView, parent.getContext());
		final ScheduledPayment payment = (ScheduledPayment) ((ScheduledPayment)getItem(section,position));
		
		payment.getPayeeTypeEnum();
		
		/* Amount */
		if (payment.getAmount() == 0 && !TextUtils.isEmpty(payment.getAmountType())) {
			// A zero amount with an amount type shows just the type in capitals. Otherwise VALUE
			// shows the formatted amount, REPAY with a positive amount shows the type, a plus sign
			// and the amount, and any other type shows the type followed by the amount.
			viewHolder.amountTV.setText(payment.getAmountType().toUpperCase());
		} else if (payment.getAmountType().equals("VALUE")) {       
				viewHolder.amountTV.setText(StringUtils.formatToCurrency(payment.getAmount()));	
		} else if (payment.getAmountType().equals("REPAY") && payment.getAmount() > 0){
				viewHolder.amountTV.setText(String.format("%s +%s", payment.getAmountType().toUpperCase(),StringUtils.formatToCurrency(payment.getAmount())));	
		} else {
			
			/* Type */
			viewHolder.amountTV.setText(String.format("%s %s", payment.getAmountType().toUpperCase(),StringUtils.formatToCurrency(payment.getAmount())));
		}
		
		/* To Name */
		viewHolder.toNameTV.setVisibility(View.VISIBLE);
		// The payee line is the payment's own toString text.
		viewHolder.toNameTV.setText(payment.toString());

		/* Date and Frequency */
		StringBuilder build = new StringBuilder();
		build.append(getRecurringPaymentString(payment.getSchedulePayment()));
		// The recurring icon shows only for RECURRING schedules; it is set on every bind because
		// recycled rows keep their old state.
		viewHolder.recurringPaymentIV.setVisibility(payment.getSchedulePayment().getPaymentType() == SchedulePayment.PaymentType.RECURRING ? View.VISIBLE : View.GONE);
		if (payment.isBpayPayment()) {
			build.append(" - BPAY");
		}
		
		viewHolder.dateRecurringTV.setText(build.toString());

		
		// The overflow icon is made INVISIBLE, which keeps its space, when the payment cannot be
		// deleted. The menu listener is rebound only when the icon shows, and it captures this
		// row's payment.
		if (payment.canDelete() == false) {
			viewHolder.overflowIV.setVisibility(View.INVISIBLE);
		} else {
			viewHolder.overflowIV.setVisibility(View.VISIBLE);
			viewHolder.menuOverflow.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
				@Override
				public boolean onMenuItemClick(final MenuItem menuItem) {
					switch (menuItem.getItemId()) {
						case R.id.futurePays_delete:
							deleteFuturePayment(payment);
							return true;
					}
					return false;
				}
			});
		}

		return viewHolder.view;
	}

	/**
	 * Header text is the section date as day, short month and year, upper-cased; for example, day
	 * 3 of March shows as 03 MAR followed by the year.
	 */
	@Override
	public View getSectionHeaderView(final int section, final View convertView, final ViewGroup parent) {
		View layout = convertView;
		if (convertView == null) {
			layout = View.inflate(parent.getContext(), R.layout.header_item2, null);
		}

		final String headerString = DateUtils.formatDate(mySectionHeaders.get(section), DATE_FORMAT).toUpperCase();
		final TextView textView = (TextView) layout.findViewById(R.id.textItem);
		textView.setText(headerString);

		return layout;
	}

	/**
	 * Removes the payment by equality from the shared list, then rebuilds the sections, so a
	 * section left empty disappears.
	 */
	public void removePaymentFromList(final ScheduledPayment payment) {
		myTransfers.remove(payment);
		notifyDataSetChanged();
	}

	/**
	 * Holds the row's bound views, the row root and its overflow popup, which getViewHolder adds
	 * after construction.
	 */
	class ItemViewHolder {
		@BindView(R.id.futurePaysToNameTV) TextView toNameTV;
		@BindView (R.id.futurePaysAmountTV) TextView amountTV;
		
		@BindView (R.id.futurePaysDateRecurringTV) TextView dateRecurringTV;
		@BindView (R.id.futurePaysOverflowIV)ImageView overflowIV;
		@BindView (R.id.futurePaysRecurringIcon) ImageView recurringPaymentIV;

		View view;
		PopupMenu menuOverflow;

		public ItemViewHolder(View view) {
			this.view = view;
			ButterKnife.bind(this, view);
		}

	}
	
	/**
	 * Returns the adapter's live list, not a copy.
	 */
	public List<ScheduledPayment> getScheduledPayment() { return myTransfers; }
	
	
	/**
	 * Returns the label of the last account whose number matches, or an empty string when none
	 * match.
	 */
	private String getFromAccountName(final String fromAccountNum) {
		String fromName = "";
		for (BankAccount acct : allAccounts) {
			if (acct.getAccountNum().equals(fromAccountNum)) {
				fromName = acct.getLabel();
			}
		}
		return fromName;
	}
	
	private List<BankAccount> getAccounts() {
		List<BankAccount> accounts = BankAccountsMgr.getInstance().getAccounts();
		return accounts;
	}
	
	/**
	 * Reads the account manager again on each call instead of using the allAccounts snapshot.
	 */
	private boolean isInOurList(String accountNum) {
		List<BankAccount> accounts = BankAccountsMgr.getInstance().getAccounts();
		for (BankAccount acct : accounts) {
			if (acct.getAccountNum().equals(accountNum))
				return true;
		}
		return false;
	}
	
	/**
	 * Once-off schedules give the pay-once text and recurring ones give their frequency
	 * description. Any other type gives the pay-now text, a space and the formatted start date,
	 * and a null schedule gives the pay-now text alone.
	 */
	private String getRecurringPaymentString(final SchedulePayment sch) {
		
		if (sch != null) {
            StringBuilder builder = new StringBuilder();
            switch (sch.getPaymentType()) {
                case ONCE_OFF:
                    builder.append(BancappApplication.getInstance().getString(R.string.pay_once));
                    break;
                case RECURRING:
                    builder.append(sch.getFrequency().getDescription());
                    break;
                default:
                	
                	Calendar.getInstance();
                    builder.append(BancappApplication.getInstance().getString(R.string.pay_now));
                    builder.append(" ");
                    builder.append(DateUtils.formatDate(sch.getStartDate(), DATE_FORMAT));
                    break;
            }
            return builder.toString();
        } else {
            return BancappApplication.getInstance().getString(R.string.pay_now);
        }
	}
}
