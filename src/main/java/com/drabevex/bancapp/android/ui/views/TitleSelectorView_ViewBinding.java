/*
 * Looks up the three child views by id under a source view, assigns them to the fields of a
 * TitleSelectorView, and clears them again on unbind. The one-argument constructor uses the view
 * itself as the source. unbind may run only once per binding; a second call throws.
 */
package com.drabevex.bancapp.android.ui.views;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.drabevex.bancapp.android.R;

public class TitleSelectorView_ViewBinding implements Unbinder {
  private TitleSelectorView target;

  @UiThread
  public TitleSelectorView_ViewBinding(TitleSelectorView target) {
    this(target, target);
  }

  @UiThread
  public TitleSelectorView_ViewBinding(TitleSelectorView target, View source) {
    this.target = target;

    // Each lookup throws an exception naming the field if the id is missing or the view has
    // another type, so the layout must contain all three ids with these types.
    target.title = Utils.findRequiredViewAsType(source, R.id.titleTV, "field 'title'", TextView.class);
    target.content = Utils.findRequiredViewAsType(source, R.id.contentTV, "field 'content'", TextView.class);
    target.icon = Utils.findRequiredViewAsType(source, R.id.iconIV, "field 'icon'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TitleSelectorView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before nulling the fields is what makes any later unbind call fail the check
    // above.
    this.target = null;

    target.title = null;
    target.content = null;
    target.icon = null;
  }
}
