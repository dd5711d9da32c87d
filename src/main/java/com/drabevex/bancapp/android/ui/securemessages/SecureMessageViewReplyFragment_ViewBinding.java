/*
 * Runs the parent binding first, then puts the message list into smDetailViewRV.
 */
package com.drabevex.bancapp.android.ui.securemessages;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.Utils;

import com.drabevex.bancapp.android.R;

public class SecureMessageViewReplyFragment_ViewBinding extends AbstractSecureMessageViewReplyFragment_ViewBinding {
  private SecureMessageViewReplyFragment target;

  public SecureMessageViewReplyFragment_ViewBinding(SecureMessageViewReplyFragment target,
      View source) {
    super(target, source);

    this.target = target;

    // The lookup is optional, so the field stays null if the layout has no such id.
    target.smDetailViewRV = Utils.findOptionalViewAsType(source, R.id.smDetailViewRV, "field 'smDetailViewRV'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    SecureMessageViewReplyFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.smDetailViewRV = null;

    // Clears its own field before the parent releases its bindings.
    super.unbind();
  }
}
