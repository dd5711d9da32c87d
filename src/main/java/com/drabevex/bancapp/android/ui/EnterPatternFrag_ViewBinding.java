/*
 * Binds EnterPatternFrag's three view fields to views in its layout and clears them again. The
 * constructor looks each id up in the source view and fails if a view is missing or of another
 * type; unbind nulls the fields and may run only once per binding.
 */
package com.drabevex.bancapp.android.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.drabevex.bancapp.android.R;
import com.drabevex.bancapp.android.bat.lockpattern.LockPatternView;

public class EnterPatternFrag_ViewBinding implements Unbinder {
  private EnterPatternFrag target;

  public EnterPatternFrag_ViewBinding(EnterPatternFrag target, View source) {
    this.target = target;

    target.myVGBackground = Utils.findRequiredViewAsType(source, R.id.enterPattern_rlBackground, "field 'myVGBackground'", ViewGroup.class);
    target.myHeaderText = Utils.findRequiredViewAsType(source, R.id.enterPattern_lblHeader, "field 'myHeaderText'", TextView.class);
    target.myPatternView = Utils.findRequiredViewAsType(source, R.id.enterPattern_patternView, "field 'myPatternView'", LockPatternView.class);
  }

  @Override
  public void unbind() {
    EnterPatternFrag target = this.target;
    // A second unbind throws, because the first one already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.myVGBackground = null;
    target.myHeaderText = null;
    target.myPatternView = null;
  }
}
