/*
 * Wires SetBalance to its layout. It fills the two radio button fields, sends Cancel and Save
 * clicks to their handlers, and clears all of this in unbind.
 */
package com.drabevex.bancapp.android.bat.settings;

import android.view.View;
import android.widget.RadioButton;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.drabevex.bancapp.android.R;
import com.drabevex.bancapp.android.ui.BancAppActivty_ViewBinding;

public class SetBalance_ViewBinding extends BancAppActivty_ViewBinding {
  private SetBalance target;

  private View cancelView;

  private View saveView;

  public SetBalance_ViewBinding(SetBalance target) {
    // Uses the window's decor view as the root for every view lookup.
    this(target, target.getWindow().getDecorView());
  }

  public SetBalance_ViewBinding(final SetBalance target, View source) {
    super(target, source);

    this.target = target;

    View view;
    // Each lookup fails with an exception if the id is missing or the view has another type.
    target.myRdoAvailable = Utils.findRequiredViewAsType(source, R.id.balType_rdoAvailable, "field 'myRdoAvailable'", RadioButton.class);
    target.myRdoCurrent = Utils.findRequiredViewAsType(source, R.id.balType_rdoCurrent, "field 'myRdoCurrent'", RadioButton.class);
    view = Utils.findRequiredView(source, R.id.balType_btnCancel, "method 'onCancelClick'");
    cancelView = view;
    // The debouncing listener drops quick repeat clicks, so Save cannot store and toast twice from
    // one double tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCancelClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.balType_btnSave, "method 'onSaveClick'");
    saveView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSaveClick();
      }
    });
  }

  @Override
  public void unbind() {
    SetBalance target = this.target;
    // A second unbind throws instead of clearing the bindings twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.myRdoAvailable = null;
    target.myRdoCurrent = null;

    // Listeners are removed before the superclass unbinds its own views.
    cancelView.setOnClickListener(null);
    cancelView = null;
    saveView.setOnClickListener(null);
    saveView = null;

    super.unbind();
  }
}
