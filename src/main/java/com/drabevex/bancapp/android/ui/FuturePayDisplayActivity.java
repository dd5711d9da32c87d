/*
 * Shows one scheduled payment, read from the launching intent, as a read-only summary list.
 * onCreate hides the drawer, turns off the settings requirement and, on first creation only,
 * builds rows with getItems and adds a SummaryListFragment; on re-creation the fragment manager
 * restores the existing one, so rows are not rebuilt. getItems picks the payee rows by payee type,
 * then adds amount, optional reference and message, schedule text and the authorisation number.
 * The intent must carry a ScheduledPayment under INTENT_EXTRA_FUTURE_PAYMENT.
 */
package com.drabevex.bancapp.android.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.drabevex.bancapp.android.R;
import com.drabevex.bancapp.android.core.util.BancappApplication;
import com.drabevex.bancapp.android.core.util.StringUtils;
import com.drabevex.bancapp.android.managers.BankAccountsMgr;
import com.drabevex.bancapp.android.managers.DataCacheMgr;
import com.drabevex.bancapp.android.mappings.ScheduledPayment;
import com.drabevex.bancapp.android.pojo.BoService;
import com.drabevex.bancapp.android.pojo.PayeeType;

import java.util.ArrayList;

/**
 * Future Pay Display
 */
public class FuturePayDisplayActivity extends AuthCheckerActivity {

	/* Constants */
	public static final String INTENT_EXTRA_FUTURE_PAYMENT = "FUTURE_PAYMENT";

	/* View Elements */
	@BindView(R.id.futurePayDisplay_frameMain) ViewGroup myMainViewGroup;

	/* UI Lifecycle Methods */
	@Override
	protected void onUserInit() {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//Set up the navigation drawer
		setDrawerShown(false);
		setSettingsRequired(false);

		//Setup the layout
		setContentView(R.layout.activity_future_payment_display);
		// Binding must come before the fragment transaction, which reads the container ID from
		// myMainViewGroup.
		ButterKnife.bind(this);

		((BancappApplication) getApplication()).logFirebaseScreen(this, "Banking > scheduled payments details");

		//Load up the list
		if (savedInstanceState == null) {
		// Rows are built once and passed to the fragment's factory method, so later changes to the
		// intent are not reflected.
		SummaryListFragment summaryListFragment = SummaryListFragment.newInstance(getItems());
		getSupportFragmentManager().beginTransaction()
			.add(myMainViewGroup.getId(), summaryListFragment)
			.commit();
		}

	}

	/* Getters & Setters */
	private ArrayList<SummaryListFragment.Item> getItems() {

		// There is no null check, so a missing extra makes the calls below throw.
		ScheduledPayment scheduledPayment = getIntent().getParcelableExtra(INTENT_EXTRA_FUTURE_PAYMENT);

		ArrayList<SummaryListFragment.Item> items = new ArrayList<>();

		//From
		BankAccountsMgr.getInstance().getAccount(scheduledPayment.getFromAccountNumber());

		// The From row uses the two-line account layout, filling the name and number views by ID.
		SummaryListFragment.Item from = new SummaryListFragment.Item(getString(R.string.from));
		from.setDescViewRes(R.layout.lsv_item_value_accounts);
		from.addCustomValue(R.id.listFragAct_name, scheduledPayment.getMyFromAccountName());
		from.addCustomValue(R.id.listFragAct_number, scheduledPayment.getFromAccountNumber());
		items.add(from);

		//To
		switch (scheduledPayment.getPayeeTypeEnum()) {

			//DES
			case DES_BSB_ACCOUNT:
				// Direct-entry payees: the entered account name wins, and the saved nickname is
				// the fallback when that is empty.
				SummaryListFragment.Item to = new SummaryListFragment.Item(getString(R.string.to));
				to.setDescViewRes(R.layout.lsv_item_value_accounts);
			if (!TextUtils.isEmpty(scheduledPayment.getToAccountName())) {
					//on thr fly payment, use account name
					to.addCustomValue(R.id.listFragAct_name, scheduledPayment.getToAccountName());
			} else { //previously setup payee, use alias
					//payee table
					to.addCustomValue(R.id.listFragAct_name, scheduledPayment.getMyToAccountNickname());
			}
			to.addCustomValue(R.id.listFragAct_number, scheduledPayment.getToAccountNum());
				items.add(to);
				break;
			//NPP BSB
			case NPP_BSB_ACCOUNT:
				// NPP BSB payees add four rows; the BSB, account and transfer type rows are always
				// added, even with a blank description when their value is empty.
				SummaryListFragment.Item toBsb = new SummaryListFragment.Item(getString(R.string.to));
				if (!TextUtils.isEmpty(scheduledPayment.getToAccountName())) {
				toBsb.setDesc(scheduledPayment.getToAccountName()); //on thr fly payment, use account name
			} else {
				toBsb.setDesc(scheduledPayment.getMyToAccountNickname());//previously setup payee, use alias
			}
				items.add(toBsb);

				SummaryListFragment.Item bsb = new SummaryListFragment.Item(getString(R.string.bsb));
			if (!TextUtils.isEmpty(scheduledPayment.getToBsb())) {
				bsb.setDesc(scheduledPayment.getToBsb());
			}
				items.add(bsb);

				SummaryListFragment.Item acc = new SummaryListFragment.Item(getString(R.string.acc_no));
			if (!TextUtils.isEmpty(scheduledPayment.getToAccountNum())) {
				acc.setDesc(scheduledPayment.getToAccountNum());
			}
				items.add(acc);

				SummaryListFragment.Item transferType = new SummaryListFragment.Item(getString(R.string.npp_transfer_type));
			if (!TextUtils.isEmpty(scheduledPayment.getBoService())) {
				// The service code is turned into a display label through BoService.
				transferType.setDesc(BoService.getBoService(scheduledPayment.getBoService()).getLabel(this));
			}
				items.add(transferType);
				break;
			//NPP
			case NPP_EMAIL:
			case NPP_PHONE:
			case NPP_ABN:
			case NPP_ORG:
				// Alias payees prefer the saved nickname and fall back to the alias name, the
				// reverse of the two BSB cases above.
				SummaryListFragment.Item nppTo = new SummaryListFragment.Item(getString(R.string.to));
			if (!TextUtils.isEmpty(scheduledPayment.getMyToAccountNickname())) {
				nppTo.setDesc(scheduledPayment.getMyToAccountNickname());//previously setup payee, use alias
			} else {
				nppTo.setDesc(scheduledPayment.getToAliasName()); //on thr fly payment, use account name
			}
				items.add(nppTo);

				// This row is labelled with the payee type's own label, e.g. the phone type's
				// label above the phone number.
				SummaryListFragment.Item alias = new SummaryListFragment.Item(scheduledPayment.getPayeeTypeEnum().getLabel(this));
				alias.setDesc(scheduledPayment.getToAliasValue());
				items.add(alias);

				SummaryListFragment.Item aliasName = new SummaryListFragment.Item(getString(R.string.npp_alias_name));
				aliasName.setDesc(scheduledPayment.getToAliasName());
				items.add(aliasName);

				SummaryListFragment.Item transferType2 = new SummaryListFragment.Item(getString(R.string.npp_transfer_type));
			if (!TextUtils.isEmpty(scheduledPayment.getBoService())) {
				transferType2.setDesc(BoService.getBoService(scheduledPayment.getBoService()).getLabel(this));
			}
				items.add(transferType2);
				break;
			// Other payee types add no To rows at all.
			default:
				break;
		}

		//Amount
		SummaryListFragment.Item amount = new SummaryListFragment.Item(getString(R.string.amount));
		// A zero amount with a type shows just the upper-cased type, whatever it is. Otherwise
		// "VALUE" shows only currency, "REPAY" with a positive amount gets a plus sign before the
		// currency, and every other case shows type then currency. The equals checks are
		// case-sensitive; upper-casing affects display only.
		if(scheduledPayment.getAmount() == 0 && !TextUtils.isEmpty(scheduledPayment.getAmountType())) {
			amount.setDesc(scheduledPayment.getAmountType().toUpperCase());
		} else if (scheduledPayment.getAmountType().equals("VALUE")){
			amount.setDesc(StringUtils.formatToCurrency(scheduledPayment.getAmount()));
		} else if (scheduledPayment.getAmountType().equals("BALANCE")){

			amount.setDesc(String.format("%s %s", scheduledPayment.getAmountType().toUpperCase(), StringUtils.formatToCurrency(scheduledPayment.getAmount())));
		} else if (scheduledPayment.getAmountType().equals("REPAY") && scheduledPayment.getAmount() > 0){

			amount.setDesc(String.format("%s +%s", scheduledPayment.getAmountType().toUpperCase(), StringUtils.formatToCurrency(scheduledPayment.getAmount())));
		}else {
			amount.setDesc(String.format("%s %s", scheduledPayment.getAmountType().toUpperCase(), StringUtils.formatToCurrency(scheduledPayment.getAmount())));
		}
		items.add(amount);

		//Reference
		if(scheduledPayment.getDesc() != null) {
			// The row label comes from the cached "NPPReference" tag, with the payee reference
			// string as its default.
			SummaryListFragment.Item from_ref = new SummaryListFragment.Item(DataCacheMgr.getInstance().getTag(this, "NPPReference", R.string.payee_reference));
			from_ref.setDesc(String.valueOf(scheduledPayment.getDesc()));
			items.add(from_ref);
		}
		//NPP message
		if(!PayeeType.DES_BSB_ACCOUNT.equals(scheduledPayment.getPayeeTypeEnum())) {
			SummaryListFragment.Item from_mess = new SummaryListFragment.Item(getString(R.string.npp_message));
			if (!TextUtils.isEmpty(scheduledPayment.getMessageToPayee())) {
				from_mess.setDesc(scheduledPayment.getMessageToPayee());
				items.add(from_mess);
			}
		}

		//Frequency
		SummaryListFragment.Item frequency = new SummaryListFragment.Item(getString(R.string.when));
		// StringUtils turns the schedule into the When text.
		frequency.setDesc(StringUtils.getSchedulePaymentString(scheduledPayment.getSchedulePayment()));
		items.add(frequency);

		//Authorisation
		SummaryListFragment.Item authorisationNum = new SummaryListFragment.Item(getString(R.string.auth_no));
		// The payment ID is shown as the authorisation number.
		authorisationNum.setDesc(String.valueOf(scheduledPayment.getPaymentId()));

		items.add(authorisationNum);

		return items;
	}
}
