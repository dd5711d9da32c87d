/*
 * Looks up the fragment's web view and progress container in an inflated layout, stores them in
 * its fields, and clears those fields again on unbind.
 */
package com.drabevex.bancapp.android.ui;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.drabevex.bancapp.android.R;

public class RegistrationDetailsFragment_ViewBinding implements Unbinder {
  private RegistrationDetailsFragment target;

  public RegistrationDetailsFragment_ViewBinding(RegistrationDetailsFragment target, View source) {
    this.target = target;

    target.myWebview = Utils.findRequiredViewAsType(source, R.id.regDetails_wvSteps, "field 'myWebview'", WebView.class);
    target.myProgressBar = Utils.findRequiredViewAsType(source, R.id.regDetails_flProgress, "field 'myProgressBar'", ViewGroup.class);
  }

  @Override
  public void unbind() {
    RegistrationDetailsFragment target = this.target;
    // A second unbind throws, because the first call already nulled target; each bind allows
    // exactly one unbind.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.myWebview = null;
    target.myProgressBar = null;
  }
}
