/*
 * Finds the payee-management screen's view pager, its two tab header labels and its two tab bar
 * views, and stores them in fields of the ManagePayees activity after the parent binding has bound
 * its own views. unbind() reverses this in the opposite order: it clears these fields first and
 * then lets the parent clear its own.
 */
package com.drabevex.bancapp.android.ui;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.viewpager.widget.ViewPager;

import butterknife.internal.Utils;

import com.drabevex.bancapp.android.R;

public class ManagePayees_ViewBinding extends BancAppActivty_ViewBinding {
  private ManagePayees target;

  @UiThread
  public ManagePayees_ViewBinding(ManagePayees target) {
    // Uses the window's decor view as the root to search, so every id below must be somewhere in
    // the activity's whole view tree.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ManagePayees_ViewBinding(ManagePayees target, View source) {
    super(target, source);

    this.target = target;

    // Each lookup throws if the id is missing or the view has the wrong type, and the message
    // names the field.
    target.mySearchViewPager = Utils.findRequiredViewAsType(source, R.id.managePayee_vprPayees, "field 'mySearchViewPager'", ViewPager.class);
    target.myPayeeTextView = Utils.findRequiredViewAsType(source, R.id.header_tab_payee, "field 'myPayeeTextView'", TextView.class);
    target.myBillerTextView = Utils.findRequiredViewAsType(source, R.id.header_tab_biller, "field 'myBillerTextView'", TextView.class);
    target.myPayeeView = Utils.findRequiredView(source, R.id.bar_tab1, "field 'myPayeeView'");
    target.myBillerView = Utils.findRequiredView(source, R.id.bar_tab2, "field 'myBillerView'");
  }

  @Override
  @CallSuper
  public void unbind() {
    ManagePayees target = this.target;
    // Calling unbind a second time fails here, because target was already set to null by the first
    // call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mySearchViewPager = null;
    target.myPayeeTextView = null;
    target.myBillerTextView = null;
    target.myPayeeView = null;
    target.myBillerView = null;

    // The parent binding is released only after this class has cleared its own fields.
    super.unbind();
  }
}
