/*
 * Binds NppWebViewActivity's WebView after the base class binds its views. The lookup is required,
 * so a layout without that id fails at bind time. unbind clears the field, throws on a second
 * call, then unbinds the base class.
 */
package com.drabevex.bancapp.android.ui.npp;

import android.view.View;
import android.webkit.WebView;

import androidx.annotation.UiThread;

import butterknife.internal.Utils;

import com.drabevex.bancapp.android.R;
import com.drabevex.bancapp.android.ui.BancAppActivty_ViewBinding;

public class NppWebViewActivity_ViewBinding extends BancAppActivty_ViewBinding {
  private NppWebViewActivity target;

  @UiThread
  public NppWebViewActivity_ViewBinding(NppWebViewActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public NppWebViewActivity_ViewBinding(NppWebViewActivity target, View source) {
    super(target, source);

    this.target = target;

    target.webContainerWV = Utils.findRequiredViewAsType(source, R.id.nppWebContainerWV, "field 'webContainerWV'", WebView.class);
  }

  @Override
  public void unbind() {
    NppWebViewActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.webContainerWV = null;

    super.unbind();
  }
}
