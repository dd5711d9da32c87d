/*
 * Binds NonNativeWebViewActivity's web view and error text view to its fields, on top of the
 * bindings its parent binding class sets up, and clears them on unbind. The one-argument
 * constructor finds the views in the window's decor view.
 */
package com.drabevex.bancapp.android.ui.views;

import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.internal.Utils;

import com.drabevex.bancapp.android.R;
import com.drabevex.bancapp.android.ui.BancAppActivty_ViewBinding;

public class NonNativeWebViewActivity_ViewBinding extends BancAppActivty_ViewBinding {
  private NonNativeWebViewActivity target;

  @UiThread
  public NonNativeWebViewActivity_ViewBinding(NonNativeWebViewActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public NonNativeWebViewActivity_ViewBinding(NonNativeWebViewActivity target, View source) {
    super(target, source);

    this.target = target;

    target.myWebView = Utils.findRequiredViewAsType(source, R.id.webview, "field 'myWebView'", WebView.class);
    target.myUrlErrorMessage = Utils.findRequiredViewAsType(source, R.id.webview_error, "field 'myUrlErrorMessage'", TextView.class);
  }

  @Override
  public void unbind() {
    NonNativeWebViewActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.myWebView = null;
    target.myUrlErrorMessage = null;

    // The parent's bindings are cleared last, after this class has nulled its own fields and its
    // target.
    super.unbind();
  }
}
