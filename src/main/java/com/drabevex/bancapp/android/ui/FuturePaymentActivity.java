/*
 * Hosts the scheduled-payments list fragment and routes a tapped payment either to a screen that
 * can edit it or to a read-only display. Editable payments go to the bill-payment, other-payee or
 * own-account transfer screen, each launched for a result under one request code. A result other
 * than cancelled reloads the fragment's list, or closes the activity when no fragment was found.
 * The fragment calls back through OnFuturePaymentClick, and the three-argument form carries fresh
 * lookup data for NPP payees whose details changed.
 */
package com.drabevex.bancapp.android.ui;

import android.content.Intent;
import android.os.Bundle;

import com.drabevex.bancapp.android.R;
import com.drabevex.bancapp.android.bat.transfers.BetweenAccounts;
import com.drabevex.bancapp.android.bat.transfers.PayBillsPub;
import com.drabevex.bancapp.android.bat.transfers.ToOthers;
import com.drabevex.bancapp.android.core.util.BancappApplication;
import com.drabevex.bancapp.android.managers.BankAccount;
import com.drabevex.bancapp.android.managers.BankAccountsMgr;
import com.drabevex.bancapp.android.mappings.AliasInfo;
import com.drabevex.bancapp.android.mappings.BSBInfo;
import com.drabevex.bancapp.android.mappings.ScheduledPayment;
import com.drabevex.bancapp.android.utils.NppUtils;

import java.util.List;

public class FuturePaymentActivity extends AuthCheckerActivity implements FuturePaymentsFragment.OnFuturePaymentClick {

  /**
   * Every edit launch uses this code, so onActivityResult reacts only to results from those
   * screens.
   */
  private static final int EDIT_FUTURE_PAYMENT_REQUEST_CODE = 1001;

  private FuturePaymentsFragment frag;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setDrawerShown(false);
    setSettingsRequired(false);
    setDrawerShown(false);
    setContentView(R.layout.activity_future_payment);
    ((BancappApplication) getApplication()).logFirebaseScreen(this, "Banking > scheduled payments");

    // Must run after setContentView, which puts the fragment with this id in place; if none is
    // found, frag stays null and a later edit result finishes the activity instead of reloading.
    frag = (FuturePaymentsFragment) getSupportFragmentManager().findFragmentById(R.id.frag_futurePayments);
  }

  @Override
  protected void onUserInit() {

  }

  public List<ScheduledPayment> getScheduledPayments() {
    // Looks the fragment up again rather than using frag, and assumes it exists; the fragment
    // returns null until its list adapter has been set.
    FuturePaymentsFragment frag = (FuturePaymentsFragment) getSupportFragmentManager().findFragmentById(R.id.frag_futurePayments);
    return frag.getScheduledPayments();
  }

  @Override
  public void onFuturePaymentClick(ScheduledPayment payment) {
    Intent intent = null;
    // Non-editable payments skip every payee-type check and open the display screen without
    // waiting for a result, so closing it never reloads the list.
    if (payment.canEdit()) {
      // Either the payee type or the payment's own flag marks a bill payment, and this test runs
      // first, so such payments never reach the NPP branch.
      if (NppUtils.isPayeeTypeBPAYBiller(payment.getPayeeTypeEnum()) || payment.isBpayPayment()) {
        intent = new Intent(this, PayBillsPub.class);
        intent.putExtra("FUTURE_PAYMENT", payment);
        startActivityForResult(intent, EDIT_FUTURE_PAYMENT_REQUEST_CODE);
      }
      else if (NppUtils.isPayeeTypeNpp(payment.getPayeeTypeEnum())) {
        intent = new Intent(this, ToOthers.class);
        intent.putExtra("FUTURE_PAYMENT", payment);
        startActivityForResult(intent, EDIT_FUTURE_PAYMENT_REQUEST_CODE);
      }
      else if (NppUtils.isPayeeTypeDes(payment.getPayeeTypeEnum())) {
        handleDesFuturePayments(payment);
      }
      // Default to DES handling for any other payee type
      else {
        handleDesFuturePayments(payment);
      }
    }
    else {
      intent = new Intent(this, FuturePayDisplayActivity.class);
      intent.putExtra("FUTURE_PAYMENT", payment);
      startActivity(intent);
    }
  }

  @Override
  public void onFuturePaymentClick(ScheduledPayment payment, AliasInfo aliasInfo, BSBInfo bsbInfo) {
    Intent intent = null;
    // Here every editable payment goes to the other-payee screen, and each lookup extra is
    // attached only when it is non-null.
    if (payment.canEdit()) {
      intent = new Intent(this, ToOthers.class);
      intent.putExtra("FUTURE_PAYMENT", payment);
      if (aliasInfo != null) {
        intent.putExtra("ALIAS_INFO", aliasInfo);
      }
      if (bsbInfo != null) {
        intent.putExtra("BSB_INFO", bsbInfo);
      }
      startActivityForResult(intent, EDIT_FUTURE_PAYMENT_REQUEST_CODE);
    }
    else {
      intent = new Intent(this, FuturePayDisplayActivity.class);
      intent.putExtra("FUTURE_PAYMENT", payment);
      startActivity(intent);
    }
  }

  /**
   * Matches the destination account number against each account held by the account manager; a
   * null account list gives false, so the payment is sent to the other-payee screen.
   */
  private boolean isInOurList(String acc) {
    if (BankAccountsMgr.getInstance().getAccounts() == null) {
      return false;
    }
    for (BankAccount account : BankAccountsMgr.getInstance().getAccounts()) {
      if (account.getAccountNum().equals(acc)) {
        return true;
      }
    }

    return false;
  }

  @Override
  public void onFuturePaymentDeleted(ScheduledPayment payment) {

  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Any result code other than RESULT_CANCELED counts as a change, including RESULT_OK and
    // custom codes.
    if (requestCode == EDIT_FUTURE_PAYMENT_REQUEST_CODE && resultCode != RESULT_CANCELED) {
      if (frag != null) {
        frag.reload();
      }
      else {
        finish();
      }
    }
  }

  private void handleDesFuturePayments(ScheduledPayment payment) {
    Intent intent;
    // For example, a payment to one of the user's own accounts opens the between-accounts screen,
    // and one to any other account number opens the other-payee screen.
    if (isInOurList(payment.getToAccountNum())) {
      intent = new Intent(this, BetweenAccounts.class);
    }
    else {
      intent = new Intent(this, ToOthers.class);
    }
    intent.putExtra("FUTURE_PAYMENT", payment);
    // Start future payment page
    startActivityForResult(intent, EDIT_FUTURE_PAYMENT_REQUEST_CODE);
  }

}
