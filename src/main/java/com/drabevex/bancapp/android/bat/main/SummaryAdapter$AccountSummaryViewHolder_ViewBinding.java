/*
 * Binds the nine views of one account summary row to a SummaryAdapter.AccountSummaryViewHolder and
 * releases them again. The constructor looks up each view by id in the row and stores it in the
 * holder. unbind clears all of those fields and the target, and may run only once.
 */
package com.drabevex.bancapp.android.bat.main;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.drabevex.bancapp.android.R;

public class SummaryAdapter$AccountSummaryViewHolder_ViewBinding implements Unbinder {
  private SummaryAdapter.AccountSummaryViewHolder target;

  /**
   * Each lookup is required, so a row layout that lacks one of these ids, or has it with another
   * view type, fails here rather than later with a null field.
   */
  public SummaryAdapter$AccountSummaryViewHolder_ViewBinding(SummaryAdapter.AccountSummaryViewHolder target,
      View source) {
    this.target = target;

    target.accountIV = Utils.findRequiredViewAsType(source, R.id.accImage, "field 'accountIV'", ImageView.class);
    target.accSummaryMore = Utils.findRequiredViewAsType(source, R.id.accSummaryMore, "field 'accSummaryMore'", ImageView.class);
    target.accountTitle = Utils.findRequiredViewAsType(source, R.id.accSummaryTitle, "field 'accountTitle'", TextView.class);
    target.accountLabel = Utils.findRequiredViewAsType(source, R.id.accSummaryLabel, "field 'accountLabel'", TextView.class);
    target.accountNumber = Utils.findRequiredViewAsType(source, R.id.accSummaryNumber, "field 'accountNumber'", TextView.class);
    target.accAvailableAmount = Utils.findRequiredViewAsType(source, R.id.accSummaryAvailableAmount, "field 'accAvailableAmount'", TextView.class);
    target.accSummaryAvailableType = Utils.findRequiredViewAsType(source, R.id.accSummaryAvailableType, "field 'accSummaryAvailableType'", TextView.class);
    target.accSummaryCurrentAmount = Utils.findRequiredViewAsType(source, R.id.accSummaryCurrentAmount, "field 'accSummaryCurrentAmount'", TextView.class);
    target.accSummaryCurrentType = Utils.findRequiredViewAsType(source, R.id.accSummaryCurrentType, "field 'accSummaryCurrentType'", TextView.class);
  }

  @Override
  public void unbind() {
    SummaryAdapter.AccountSummaryViewHolder target = this.target;
    // A second unbind throws, since the target is already dropped.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before its fields, so this binding holds no reference to the holder
    // afterwards.
    this.target = null;

    target.accountIV = null;
    target.accSummaryMore = null;
    target.accountTitle = null;
    target.accountLabel = null;
    target.accountNumber = null;
    target.accAvailableAmount = null;
    target.accSummaryAvailableType = null;
    target.accSummaryCurrentAmount = null;
    target.accSummaryCurrentType = null;
  }
}
