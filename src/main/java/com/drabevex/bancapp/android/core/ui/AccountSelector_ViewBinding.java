/*
 * Binds AccountSelector's pager and progress layout from the inflated view and clears them on
 * unbind. If either id is missing or has the wrong type, findRequiredViewAsType throws; the nulls
 * set by unbind are what AccountSelector's view checks test.
 */
package com.drabevex.bancapp.android.core.ui;

import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.drabevex.bancapp.android.R;
import com.drabevex.bancapp.android.ui.views.LoopViewPager;

public class AccountSelector_ViewBinding implements Unbinder {
  private AccountSelector target;

  public AccountSelector_ViewBinding(AccountSelector target, View source) {
    this.target = target;

    target.myViewPager = Utils.findRequiredViewAsType(source, R.id.accountSelector_viewPager, "field 'myViewPager'", LoopViewPager.class);
    target.myProgressLayout = Utils.findRequiredViewAsType(source, R.id.accTrans_prgMain, "field 'myProgressLayout'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    AccountSelector target = this.target;
    // A second unbind throws, because the first call drops the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.myViewPager = null;
    target.myProgressLayout = null;
  }
}
