/*
 * Binds the six icon and text views of one mailbox list row to the matching fields of its
 * MailboxViewHolder by looking each up by ID in the row view, and clears them again in unbind. The
 * constructor fills the fields and keeps the holder; unbind drops the holder and every field, and
 * may run only once per binding.
 */
package com.drabevex.bancapp.android.ui.securemessages;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.drabevex.bancapp.android.R;

public class SecureMessageMailboxFragment$SecureMessageMailboxListAdapter$MailboxViewHolder_ViewBinding implements Unbinder {
  /**
   * Held only so that unbind can reach the same holder; null after unbind.
   */
  private SecureMessageMailboxFragment.SecureMessageMailboxListAdapter.MailboxViewHolder target;

  public SecureMessageMailboxFragment$SecureMessageMailboxListAdapter$MailboxViewHolder_ViewBinding(SecureMessageMailboxFragment.SecureMessageMailboxListAdapter.MailboxViewHolder target,
      View source) {
    this.target = target;

    // findRequiredViewAsType fails with an error naming the field if the row layout lacks the ID
    // or the view there has a different type.
    target.secureMessageStatusIconIV = Utils.findRequiredViewAsType(source, R.id.secureMessageStatusIconIV, "field 'secureMessageStatusIconIV'", ImageView.class);
    target.secureMessageAttachmentIconIV = Utils.findRequiredViewAsType(source, R.id.secureMessageAttachmentIconIV, "field 'secureMessageAttachmentIconIV'", ImageView.class);
    target.secureMessageRepliedIconIV = Utils.findRequiredViewAsType(source, R.id.secureMessageRepliedIconIV, "field 'secureMessageRepliedIconIV'", ImageView.class);
    target.secureMessageDateTV = Utils.findRequiredViewAsType(source, R.id.secureMessageDateTV, "field 'secureMessageDateTV'", TextView.class);
    target.secureMessageSubjectTV = Utils.findRequiredViewAsType(source, R.id.secureMessageSubjectTV, "field 'secureMessageSubjectTV'", TextView.class);
    target.secureMessageBodyTV = Utils.findRequiredViewAsType(source, R.id.secureMessageBodyTV, "field 'secureMessageBodyTV'", TextView.class);
  }

  @Override
  public void unbind() {
    SecureMessageMailboxFragment.SecureMessageMailboxListAdapter.MailboxViewHolder target = this.target;
    // A second unbind finds the holder already cleared and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.secureMessageStatusIconIV = null;
    target.secureMessageAttachmentIconIV = null;
    target.secureMessageRepliedIconIV = null;
    target.secureMessageDateTV = null;
    target.secureMessageSubjectTV = null;
    target.secureMessageBodyTV = null;
  }
}
