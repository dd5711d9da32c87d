/*
 * Looks up the progress view in the inflated layout and stores it in
 * TransfersFragment.myMainProgress. unbind clears that field and nulls the target, so a second
 * unbind throws IllegalStateException.
 */
package com.drabevex.bancapp.android.bat.main;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.drabevex.bancapp.android.R;

public class TransfersFragment_ViewBinding implements Unbinder {
  private TransfersFragment target;

  public TransfersFragment_ViewBinding(TransfersFragment target, View source) {
    this.target = target;

    target.myMainProgress = Utils.findRequiredView(source, R.id.accTrans_prgMain, "field 'myMainProgress'");
  }

  @Override
  public void unbind() {
    TransfersFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.myMainProgress = null;
  }
}
