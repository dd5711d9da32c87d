/*
 * Binds the three views of a contact list row to a ContactsListFragment.ViewHolder and clears them
 * again. The constructor looks each view up by id in the row and casts it to its widget type, and
 * unbind sets the same fields back to null. The target is dropped on the first unbind, so each
 * binding can be unbound only once.
 */
package com.drabevex.bancapp.android.ui.contactpicker;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.drabevex.bancapp.android.R;

public class ContactsListFragment$ViewHolder_ViewBinding implements Unbinder {
  private ContactsListFragment.ViewHolder target;

  @UiThread
  public ContactsListFragment$ViewHolder_ViewBinding(ContactsListFragment.ViewHolder target,
                                                     View source) {
    this.target = target;

    // Butterknife's required lookup throws, naming the field, when the row has no view with this
    // id or the view is of another type.
    target.contactName = Utils.findRequiredViewAsType(source, R.id.display_name, "field 'contactName'", TextView.class);
    target.contactPic = Utils.findRequiredViewAsType(source, R.id.pic, "field 'contactPic'", ImageView.class);
    target.alphabet_tag = Utils.findRequiredViewAsType(source, R.id.alphabet_name, "field 'alphabet_tag'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ContactsListFragment.ViewHolder target = this.target;
    // A second unbind finds the target already null and fails here instead of silently doing
    // nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.contactName = null;
    target.contactPic = null;
    target.alphabet_tag = null;
  }
}
