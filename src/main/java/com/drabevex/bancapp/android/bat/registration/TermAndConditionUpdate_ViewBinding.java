/*
 * Wires TermAndConditionUpdate's layout to its fields and click handlers: the progress frame,
 * WebView and OK button are looked up by id, OK forwards to onSaveClick, and the cancel button,
 * which has no field, forwards to onCancelClick. The parent binding runs first. unbind clears
 * everything exactly once, then lets the parent clear its own.
 */
package com.drabevex.bancapp.android.bat.registration;

import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.drabevex.bancapp.android.R;
import com.drabevex.bancapp.android.ui.BancAppAuthenticatorActivity_ViewBinding;

public class TermAndConditionUpdate_ViewBinding extends BancAppAuthenticatorActivity_ViewBinding {
  private TermAndConditionUpdate target;

  /**
   * Held only so unbind can remove the listener set on it.
   */
  private View view2131296431;

  private View view2131296430;

  public TermAndConditionUpdate_ViewBinding(TermAndConditionUpdate target) {
    this(target, target.getWindow().getDecorView());
  }

  public TermAndConditionUpdate_ViewBinding(final TermAndConditionUpdate target, View source) {
    super(target, source);

    this.target = target;

    View view;
    // Each lookup throws if its id is missing from the layout, so a broken layout fails at bind
    // time rather than on first use.
    target.myFrameLayout = Utils.findRequiredViewAsType(source, R.id.regDetails_flProgress, "field 'myFrameLayout'", FrameLayout.class);
    target.myWebView = Utils.findRequiredViewAsType(source, R.id.regDetails_wvSteps, "field 'myWebView'", WebView.class);
    view = Utils.findRequiredView(source, R.id.btmBtns_btnOk, "field 'myBtnEnter' and method 'onSaveClick'");
    target.myBtnEnter = Utils.castView(view, R.id.btmBtns_btnOk, "field 'myBtnEnter'", Button.class);
    view2131296431 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSaveClick();
      }
    });
    // Only a listener is bound here; the view is kept solely for unbind.
    view = Utils.findRequiredView(source, R.id.btmBtns_btnCancel, "method 'onCancelClick'");
    view2131296430 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCancelClick();
      }
    });
  }

  @Override
  public void unbind() {
    TermAndConditionUpdate target = this.target;
    // Calling unbind a second time throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.myFrameLayout = null;
    target.myWebView = null;
    target.myBtnEnter = null;

    view2131296431.setOnClickListener(null);
    view2131296431 = null;
    view2131296430.setOnClickListener(null);
    view2131296430 = null;

    super.unbind();
  }
}
