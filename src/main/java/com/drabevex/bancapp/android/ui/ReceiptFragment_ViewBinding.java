/*
 * Connects each of ReceiptFragment's annotated view fields to the matching view in the fragment's
 * inflated layout, and clears those fields again on unbind. ButterKnife.bind(this, view) in
 * ReceiptFragment.onCreateView creates this binding, and the returned Unbinder is what
 * onDestroyView calls. The view passed in must contain every id looked up here, or construction
 * fails.
 */
package com.drabevex.bancapp.android.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.drabevex.bancapp.android.R;

public class ReceiptFragment_ViewBinding implements Unbinder {
  private ReceiptFragment target;

  @UiThread
  public ReceiptFragment_ViewBinding(ReceiptFragment target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view is not the expected type, and the
    // message names the field. The binding fails at the first such view.
    target.myFromAccountName = Utils.findRequiredViewAsType(source, R.id.fromAccountName, "field 'myFromAccountName'", TextView.class);
    target.myFromAccountNumber = Utils.findRequiredViewAsType(source, R.id.fromAccountNumber, "field 'myFromAccountNumber'", TextView.class);
    target.myToNickName = Utils.findRequiredViewAsType(source, R.id.toNickName, "field 'myToNickName'", TextView.class);
    target.myToRealName = Utils.findRequiredViewAsType(source, R.id.toRealName, "field 'myToRealName'", TextView.class);
    target.myToAccountNumber = Utils.findRequiredViewAsType(source, R.id.toAccountNumber, "field 'myToAccountNumber'", TextView.class);
    target.myAmount = Utils.findRequiredViewAsType(source, R.id.amount, "field 'myAmount'", TextView.class);
    target.myReceiptLabel = Utils.findRequiredViewAsType(source, R.id.receipt_label, "field 'myReceiptLabel'", TextView.class);
    target.myDescription = Utils.findRequiredViewAsType(source, R.id.description, "field 'myDescription'", TextView.class);
    target.myPayeeRefHeader = Utils.findRequiredViewAsType(source, R.id.receiptFrag_vgPayeeRef, "field 'myPayeeRefHeader'", ViewGroup.class);
    target.myPayeeRef = Utils.findRequiredViewAsType(source, R.id.payee_ref, "field 'myPayeeRef'", TextView.class);
    target.myDescHeader = Utils.findRequiredViewAsType(source, R.id.receiptFrag_vgDescription, "field 'myDescHeader'", ViewGroup.class);
    target.myMsgToPayeeHeader = Utils.findRequiredViewAsType(source, R.id.receiptFrag_vgMessageToPayee, "field 'myMsgToPayeeHeader'", ViewGroup.class);
    target.myMsgToPayee = Utils.findRequiredViewAsType(source, R.id.messageToPayee, "field 'myMsgToPayee'", TextView.class);
    target.myReceiptHeader = Utils.findRequiredViewAsType(source, R.id.receiptFrag_vgReceiptNum, "field 'myReceiptHeader'", ViewGroup.class);
    target.myReceipt = Utils.findRequiredViewAsType(source, R.id.receiptNumber, "field 'myReceipt'", TextView.class);
    target.myWhen = Utils.findRequiredViewAsType(source, R.id.when, "field 'myWhen'", TextView.class);
    target.myHeader_text = Utils.findRequiredViewAsType(source, R.id.header_text, "field 'myHeader_text'", TextView.class);
    target.mySubHeader_text = Utils.findRequiredViewAsType(source, R.id.sub_header_text, "field 'mySubHeader_text'", TextView.class);
    target.myPayeeReference = Utils.findRequiredViewAsType(source, R.id.payeeReference, "field 'myPayeeReference'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ReceiptFragment target = this.target;
    // A repeated unbind fails here, because the first call already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling these fields means the fragment no longer refers to views from a layout that has
    // been destroyed. Any access to them between onDestroyView and the next onCreateView will see
    // null.
    target.myFromAccountName = null;
    target.myFromAccountNumber = null;
    target.myToNickName = null;
    target.myToRealName = null;
    target.myToAccountNumber = null;
    target.myAmount = null;
    target.myReceiptLabel = null;
    target.myDescription = null;
    target.myPayeeRefHeader = null;
    target.myPayeeRef = null;
    target.myDescHeader = null;
    target.myMsgToPayeeHeader = null;
    target.myMsgToPayee = null;
    target.myReceiptHeader = null;
    target.myReceipt = null;
    target.myWhen = null;
    target.myHeader_text = null;
    target.mySubHeader_text = null;
    target.myPayeeReference = null;
  }
}
