/*
 * Wires RegistrationDetails' layout to its fields: the next and cancel buttons, the button group
 * and the progress bar are looked up by id, and the buttons forward taps to onNextClick and
 * onCancelClick. The parent binding runs first for the inherited fields. unbind undoes everything
 * exactly once, clearing these fields and listeners before the parent's.
 */
package com.drabevex.bancapp.android.bat.registration;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.drabevex.bancapp.android.R;
import com.drabevex.bancapp.android.ui.BancAppAuthenticatorActivity_ViewBinding;

public class RegistrationDetails_ViewBinding extends BancAppAuthenticatorActivity_ViewBinding {
  private RegistrationDetails target;

  /**
   * Kept only so unbind can detach the listener set on it.
   */
  private View view7f0902b2;

  private View view7f0902b1;

  public RegistrationDetails_ViewBinding(RegistrationDetails target) {
    // Without a separate root, the activity's whole window is searched.
    this(target, target.getWindow().getDecorView());
  }

  public RegistrationDetails_ViewBinding(final RegistrationDetails target, View source) {
    super(target, source);

    this.target = target;

    View view;
    // findRequiredView throws if the id is absent, naming the field and method in the message, so
    // a layout missing this button fails at bind time.
    view = Utils.findRequiredView(source, R.id.regDetails_btnNext, "field 'myNextButton' and method 'onNextClick'");
    target.myNextButton = Utils.castView(view, R.id.regDetails_btnNext, "field 'myNextButton'", Button.class);
    view7f0902b2 = view;
    // The debouncing listener collapses a rapid double tap into one onNextClick call.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNextClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.regDetails_btnCancel, "field 'myBackButton' and method 'onCancelClick'");
    target.myBackButton = Utils.castView(view, R.id.regDetails_btnCancel, "field 'myBackButton'", Button.class);
    view7f0902b1 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCancelClick(p0);
      }
    });
    target.myBtnGroup = Utils.findRequiredViewAsType(source, R.id.regDetails_llBtnGroup, "field 'myBtnGroup'", ViewGroup.class);
    target.myProgressBar = Utils.findRequiredViewAsType(source, R.id.progressBarRgistration, "field 'myProgressBar'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    RegistrationDetails target = this.target;
    // A second unbind throws instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.myNextButton = null;
    target.myBackButton = null;
    target.myBtnGroup = null;
    target.myProgressBar = null;

    view7f0902b2.setOnClickListener(null);
    view7f0902b2 = null;
    view7f0902b1.setOnClickListener(null);
    view7f0902b1 = null;

    super.unbind();
  }
}
