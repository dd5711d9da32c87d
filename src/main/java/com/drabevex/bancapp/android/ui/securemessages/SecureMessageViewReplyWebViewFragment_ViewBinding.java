/*
 * Binds the fragment's smViewWV field to the WebView with that id under the given root, once the
 * parent binding has run, and clears the field on unbind.
 */
package com.drabevex.bancapp.android.ui.securemessages;

import android.view.View;
import android.webkit.WebView;

import butterknife.internal.Utils;

import com.drabevex.bancapp.android.R;

public class SecureMessageViewReplyWebViewFragment_ViewBinding extends AbstractSecureMessageViewReplyFragment_ViewBinding {
  private SecureMessageViewReplyWebViewFragment target;

  public SecureMessageViewReplyWebViewFragment_ViewBinding(
      SecureMessageViewReplyWebViewFragment target, View source) {
    super(target, source);

    this.target = target;

    target.smViewWV = Utils.findOptionalViewAsType(source, R.id.smViewWV, "field 'smViewWV'", WebView.class);
  }

  @Override
  public void unbind() {
    SecureMessageViewReplyWebViewFragment target = this.target;
    // Unbinding twice throws, because target is nulled on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.smViewWV = null;

    super.unbind();
  }
}
