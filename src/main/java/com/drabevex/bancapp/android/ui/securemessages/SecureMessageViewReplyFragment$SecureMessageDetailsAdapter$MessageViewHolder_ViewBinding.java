/*
 * Binds the sender, sent-date and body TextViews of one message row into a MessageViewHolder.
 * Every lookup is required, so a row layout missing any of the three ids fails when the holder is
 * bound. unbind clears the fields and throws if it is called a second time.
 */
package com.drabevex.bancapp.android.ui.securemessages;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.drabevex.bancapp.android.R;

public class SecureMessageViewReplyFragment$SecureMessageDetailsAdapter$MessageViewHolder_ViewBinding implements Unbinder {
  private SecureMessageViewReplyFragment.SecureMessageDetailsAdapter.MessageViewHolder target;

  public SecureMessageViewReplyFragment$SecureMessageDetailsAdapter$MessageViewHolder_ViewBinding(SecureMessageViewReplyFragment.SecureMessageDetailsAdapter.MessageViewHolder target,
      View source) {
    this.target = target;

    target.smDetailFromTV = Utils.findRequiredViewAsType(source, R.id.smDetailFromTV, "field 'smDetailFromTV'", TextView.class);
    target.smDetailSentDateTV = Utils.findRequiredViewAsType(source, R.id.smDetailSentDateTV, "field 'smDetailSentDateTV'", TextView.class);
    target.smDetailBodyTV = Utils.findRequiredViewAsType(source, R.id.smDetailBodyTV, "field 'smDetailBodyTV'", TextView.class);
  }

  @Override
  public void unbind() {
    SecureMessageViewReplyFragment.SecureMessageDetailsAdapter.MessageViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.smDetailFromTV = null;
    target.smDetailSentDateTV = null;
    target.smDetailBodyTV = null;
  }
}
