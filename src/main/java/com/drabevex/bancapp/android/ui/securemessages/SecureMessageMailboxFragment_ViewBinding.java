package com.drabevex.bancapp.android.ui.securemessages;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.drabevex.bancapp.android.R;

/**
 * Binds the mailbox list, its search box, the empty label and the pull-to-refresh container. Each
 * id must exist in the inflated layout, or the required lookup throws.
 */
public class SecureMessageMailboxFragment_ViewBinding implements Unbinder {
  private SecureMessageMailboxFragment target;

  @UiThread
  public SecureMessageMailboxFragment_ViewBinding(SecureMessageMailboxFragment target, View source) {
    this.target = target;

    target.smMailboxRV = Utils.findRequiredViewAsType(source, R.id.smMailboxRV, "field 'smMailboxRV'", RecyclerView.class);
    target.smMailboxSearchET = Utils.findRequiredViewAsType(source, R.id.smMailboxSearchET, "field 'smMailboxSearchET'", EditText.class);
    target.smMailboxEmptyTV = Utils.findRequiredViewAsType(source, R.id.smMailboxEmptyTV, "field 'smMailboxEmptyTV'", TextView.class);
    target.smSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.smSwipeRefreshLayout, "field 'smSwipeRefreshLayout'", SwipeRefreshLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SecureMessageMailboxFragment target = this.target;
    // Unbinding is allowed once; a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.smMailboxRV = null;
    target.smMailboxSearchET = null;
    target.smMailboxEmptyTV = null;
    target.smSwipeRefreshLayout = null;
  }
}
