/*
 * Wires the recurring-payment setup screen's views to the activity's fields and click handlers,
 * then undoes that wiring on unbind. The constructor looks up each required view by id in the
 * given root. It stores each view in a target field, and for clickable views attaches a debounced
 * listener that forwards to the matching target method. Every clickable view is also kept in a
 * private field so unbind can detach its listener. Unbind nulls the target's fields and listeners
 * before the base binding clears its own.
 */
package com.drabevex.bancapp.android.ui;

import android.view.View;
import android.widget.Button;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.drabevex.bancapp.android.R;
import com.drabevex.bancapp.android.ui.views.ItemTitleDesc;
import com.drabevex.bancapp.android.ui.views.TitleEditText;

public class SetupRecurringPaymentActivity_ViewBinding extends BancAppActivty_ViewBinding {
  /**
   * Null once unbind has run; unbind uses this to detect a second call.
   */
  private SetupRecurringPaymentActivity target;

  /**
   * Held only so unbind can remove the click listeners from these views.
   */
  private View boundStartDate;
  private View boundFreq;
  private View boundEndDate;
  private View boundOk;
  private View boundCancel;

  public SetupRecurringPaymentActivity_ViewBinding(SetupRecurringPaymentActivity target) {
    // Searches the whole window by using the decor view as the root.
    this(target, target.getWindow().getDecorView());
  }

  public SetupRecurringPaymentActivity_ViewBinding(final SetupRecurringPaymentActivity target, View source) {
    // The base binding is set up first, before this screen's views are looked up.
    super(target, source);

    this.target = target;

    View view;
    // Throws if the id is absent; the description string names the field and method in that error.
    view = Utils.findRequiredView(source, R.id.schedulePayment_startDate, "field 'myStartDate' and method 'onStartClick'");
    target.myStartDate = Utils.castView(view, R.id.schedulePayment_startDate, "field 'myStartDate'", ItemTitleDesc.class);
    boundStartDate = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onStartClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.schedulePayment_freq, "field 'myFreq' and method 'onFreqClick'");
    target.myFreq = Utils.castView(view, R.id.schedulePayment_freq, "field 'myFreq'", ItemTitleDesc.class);
    boundFreq = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFreqClick();
      }
    });
    // This view has no click handler, so no bound view is kept for it and unbind only nulls the
    // field.
    target.myNoOfPayments = Utils.findRequiredViewAsType(source, R.id.schedulePayment_noOfPayments, "field 'myNoOfPayments'", TitleEditText.class);
    view = Utils.findRequiredView(source, R.id.schedulePayment_endDate, "field 'myEndDate' and method 'onEndClick'");
    target.myEndDate = Utils.castView(view, R.id.schedulePayment_endDate, "field 'myEndDate'", ItemTitleDesc.class);
    boundEndDate = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onEndClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btmBtns_btnOk, "field 'myBtnOk' and method 'onOkClick'");
    target.myBtnOk = Utils.castView(view, R.id.btmBtns_btnOk, "field 'myBtnOk'", Button.class);
    boundOk = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onOkClick();
      }
    });
    // The cancel button is bound only for its click method and is never stored on the target.
    view = Utils.findRequiredView(source, R.id.btmBtns_btnCancel, "method 'onCancelClick'");
    boundCancel = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCancelClick();
      }
    });
  }

  @Override
  public void unbind() {
    SetupRecurringPaymentActivity target = this.target;
    // A second unbind fails here instead of dereferencing the already-nulled bound views below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.myStartDate = null;
    target.myFreq = null;
    target.myNoOfPayments = null;
    target.myEndDate = null;
    target.myBtnOk = null;

    // Clearing listeners drops the anonymous handlers, which hold the target activity.
    boundStartDate.setOnClickListener(null);
    boundStartDate = null;
    boundFreq.setOnClickListener(null);
    boundFreq = null;
    boundEndDate.setOnClickListener(null);
    boundEndDate = null;
    boundOk.setOnClickListener(null);
    boundOk = null;
    boundCancel.setOnClickListener(null);
    boundCancel = null;

    super.unbind();
  }
}
