/*
 * Connects the account-customising screen: the header label, the save button and the TouchListView
 * go into the activity's fields. Save and Cancel taps reach onSaveClick and onCancelClick through
 * debouncing listeners. The two clicked views are kept so that unbind can remove their listeners
 * and null every bound field, and calling unbind twice throws.
 */
package com.drabevex.bancapp.android.bat.settings;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.drabevex.bancapp.android.R;
import com.drabevex.bancapp.android.bat.touchlistview.TouchListView;
import com.drabevex.bancapp.android.ui.BancAppActivty_ViewBinding;

public class CustomiseAccounts_ViewBinding extends BancAppActivty_ViewBinding {
  private CustomiseAccounts target;

  private View view2131296553;
  private View view2131296552;

  public CustomiseAccounts_ViewBinding(CustomiseAccounts target) {
    // Uses the window's decor view as the root for every view lookup.
    this(target, target.getWindow().getDecorView());
  }

  public CustomiseAccounts_ViewBinding(final CustomiseAccounts target, View source) {
    super(target, source);

    this.target = target;

    View view;
    target.myLblHeader = Utils.findRequiredViewAsType(source, R.id.customiseAccts_lblHeader, "field 'myLblHeader'", TextView.class);
    view = Utils.findRequiredView(source, R.id.customiseAccts_btnSave, "field 'myBtnSave' and method 'onSaveClick'");
    target.myBtnSave = Utils.castView(view, R.id.customiseAccts_btnSave, "field 'myBtnSave'", Button.class);
    view2131296553 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // castParam converts the clicked View to a Button because onSaveClick and onCancelClick
        // take a Button parameter.
        target.onSaveClick(Utils.castParam(p0, "doClick", 0, "onSaveClick", 0, Button.class));
      }
    });
    // Only the list reference is bound here; the activity sets its adapter, drop listener and
    // draggable state later in onUserInit.
    target.myLsvAccounts = Utils.findRequiredViewAsType(source, R.id.customiseAccts_lsvAccounts, "field 'myLsvAccounts'", TouchListView.class);
    // Cancel has no field, only a handler, so only its view is kept for unbinding.
    view = Utils.findRequiredView(source, R.id.customiseAccts_btnCancel, "method 'onCancelClick'");
    view2131296552 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCancelClick(Utils.castParam(p0, "doClick", 0, "onCancelClick", 0, Button.class));
      }
    });
  }

  @Override
  public void unbind() {
    CustomiseAccounts target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.myLblHeader = null;
    target.myBtnSave = null;
    target.myLsvAccounts = null;

    // Listeners are removed before the references are dropped, so a tap after unbinding cannot
    // call back into the finished activity.
    view2131296553.setOnClickListener(null);
    view2131296553 = null;
    view2131296552.setOnClickListener(null);
    view2131296552 = null;

    super.unbind();
  }
}
