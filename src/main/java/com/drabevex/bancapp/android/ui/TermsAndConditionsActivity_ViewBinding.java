/*
 * Binds TermsAndConditionsActivity's web view and its accept and cancel buttons after the base
 * activity binding has bound its own views, and wires debounced clicks to onAcceptClick and
 * onCancleClick. unbind clears these fields and listeners first, then hands off to the base
 * unbind, and throws if called twice.
 */
package com.drabevex.bancapp.android.ui;

import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.drabevex.bancapp.android.R;

public class TermsAndConditionsActivity_ViewBinding extends
    BancAppActivty_ViewBinding {
  private TermsAndConditionsActivity target;

  private View acceptClickView;
  private View cancelClickView;

  public TermsAndConditionsActivity_ViewBinding(TermsAndConditionsActivity target) {
    // Without an explicit source, views are looked up in the window's decor view, which holds the
    // whole activity layout.
    this(target, target.getWindow().getDecorView());
  }

  public TermsAndConditionsActivity_ViewBinding(final TermsAndConditionsActivity target,
      View source) {
    // The base binding runs first so the inherited fields are set before these lookups.
    super(target, source);

    this.target = target;

    View view;
    target.webContainerWV = Utils.findRequiredViewAsType(source, R.id.tncWebContainerWV, "field 'webContainerWV'", WebView.class);
    view = Utils.findRequiredView(source, R.id.tncAcceptBTN, "field 'acceptBTN' and method 'onAcceptClick'");
    target.acceptBTN = Utils.castView(view, R.id.tncAcceptBTN, "field 'acceptBTN'", Button.class);
    acceptClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAcceptClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.tncCancelBTN, "field 'cancelBTN' and method 'onCancleClick'");
    target.cancelBTN = Utils.castView(view, R.id.tncCancelBTN, "field 'cancelBTN'", Button.class);
    cancelClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCancleClick();
      }
    });
  }

  @Override
  public void unbind() {
    TermsAndConditionsActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.webContainerWV = null;
    target.acceptBTN = null;
    target.cancelBTN = null;

    acceptClickView.setOnClickListener(null);
    acceptClickView = null;
    cancelClickView.setOnClickListener(null);
    cancelClickView = null;

    // Called last so the base binding is released only after this level has let go of its own
    // views.
    super.unbind();
  }
}
