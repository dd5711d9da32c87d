/*
 * Binds AccountsFragment's four view fields by looking up required views by id in the inflated
 * layout, and clears them again on unbind.
 */
package com.drabevex.bancapp.android.bat.main;

import android.view.View;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.drabevex.bancapp.android.R;

import za.co.immedia.pinnedheaderlistview.PinnedHeaderListView;

public class AccountsFragment_ViewBinding implements Unbinder {
  private AccountsFragment target;

  public AccountsFragment_ViewBinding(AccountsFragment target, View source) {
    this.target = target;

    // A missing id or a view of the wrong type makes the lookup throw; the quoted field name is
    // used in that error message.
    target.myListView = Utils.findRequiredViewAsType(source, R.id.accInfo_lsvTransactions, "field 'myListView'", PinnedHeaderListView.class);
    target.myTransProgress = Utils.findRequiredViewAsType(source, R.id.accInfo_prgTransactions, "field 'myTransProgress'", ProgressBar.class);
    target.myMainProgress = Utils.findRequiredView(source, R.id.accInfo_prgMain, "field 'myMainProgress'");
    target.myLblLoadingError = Utils.findRequiredView(source, R.id.accInfo_lblLoadingError, "field 'myLblLoadingError'");
  }

  @Override
  public void unbind() {
    AccountsFragment target = this.target;
    // target is nulled on the first unbind, so a second call throws instead of silently clearing
    // again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.myListView = null;
    target.myTransProgress = null;
    target.myMainProgress = null;
    target.myLblLoadingError = null;
  }
}
