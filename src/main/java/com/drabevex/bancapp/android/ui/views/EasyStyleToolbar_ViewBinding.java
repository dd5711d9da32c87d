/*
 * Binds EasyStyleToolbar's title and left-icon fields to views looked up by id in a source view,
 * defaulting to the toolbar itself. Both lookups are optional, so an absent id leaves its field
 * null instead of failing. unbind clears the fields and the stored target, and calling it a second
 * time throws.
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

public class EasyStyleToolbar_ViewBinding implements Unbinder {
  private EasyStyleToolbar target;

  @UiThread
  public EasyStyleToolbar_ViewBinding(EasyStyleToolbar target) {
    this(target, target);
  }

  @UiThread
  public EasyStyleToolbar_ViewBinding(EasyStyleToolbar target, View source) {
    this.target = target;

    target.titleView = Utils.findOptionalViewAsType(source, R.id.text_toolbar_title, "field 'titleView'", TextView.class);
    target.logoView = Utils.findOptionalViewAsType(source, R.id.icon_toolbar_left, "field 'logoView'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    EasyStyleToolbar target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleView = null;
    target.logoView = null;
  }
}
