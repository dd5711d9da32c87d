/*
 * Finds the three option rows of a SchedulePaymentActivity, stores them in its fields and sends
 * their clicks to the matching handler methods. Unbind reverses this and then lets the parent
 * binding undo its own work. The one-argument constructor searches the window's decor view, so the
 * rows are only found once the activity's content view has been set.
 */
package com.drabevex.bancapp.android.ui;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.drabevex.bancapp.android.R;
import com.drabevex.bancapp.android.ui.views.ItemTitleDesc;

public class SchedulePaymentActivity_ViewBinding extends BancAppActivty_ViewBinding {
  private SchedulePaymentActivity target;

  /**
   * Kept only so that unbind can detach the click listeners from the same views.
   */
  private View nowClickView;
  private View payOnceClickView;
  private View recurringClickView;

  public SchedulePaymentActivity_ViewBinding(SchedulePaymentActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public SchedulePaymentActivity_ViewBinding(final SchedulePaymentActivity target, View source) {
    // The parent binding runs first, so its fields are in place before these rows are looked up.
    super(target, source);

    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.schedulePayment_lblnow, "field 'myPayNow' and method 'onNowClick'");
    target.myPayNow = Utils.castView(view, R.id.schedulePayment_lblnow, "field 'myPayNow'", ItemTitleDesc.class);
    nowClickView = view;
    // Debouncing listeners drop a rapid repeat click, so a single tap cannot, for example, finish
    // the activity twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onNowClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.schedulePayment_lblPayOnce, "field 'myPayOnce' and method 'onPayOnceClick'");
    target.myPayOnce = Utils.castView(view, R.id.schedulePayment_lblPayOnce, "field 'myPayOnce'", ItemTitleDesc.class);
    payOnceClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onPayOnceClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.schedulePayment_setupRecurring, "field 'mylblRecurring' and method 'onSetupRecurringClick'");
    target.mylblRecurring = Utils.castView(view, R.id.schedulePayment_setupRecurring, "field 'mylblRecurring'", ItemTitleDesc.class);
    recurringClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onSetupRecurringClick();
      }
    });
  }

  @Override
  public void unbind() {
    SchedulePaymentActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.myPayNow = null;
    target.myPayOnce = null;
    target.mylblRecurring = null;

    // Listeners are removed before the view references are dropped, so a click after unbind never
    // reaches a released target.
    nowClickView.setOnClickListener(null);
    nowClickView = null;
    payOnceClickView.setOnClickListener(null);
    payOnceClickView = null;
    recurringClickView.setOnClickListener(null);
    recurringClickView = null;

    super.unbind();
  }
}
