/*
 * Assigns the header, reply and separator fields of an AbstractSecureMessageViewReplyFragment from
 * a given view hierarchy, and unbind sets the same fields back to null. All lookups happen at once
 * in the constructor.
 */
package com.drabevex.bancapp.android.ui.securemessages;

import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.drabevex.bancapp.android.R;

/**
 * Binds the message header, reply box and separators shared by both message views. Every view is
 * required, so the layout must hold all of these ids before the subclass adds its own content.
 */
public class AbstractSecureMessageViewReplyFragment_ViewBinding implements Unbinder {
  /**
   * Held from construction until unbind and null afterwards, which is how a repeated unbind is
   * detected.
   */
  private AbstractSecureMessageViewReplyFragment target;

  @UiThread
  public AbstractSecureMessageViewReplyFragment_ViewBinding(AbstractSecureMessageViewReplyFragment target,
      View source) {
    this.target = target;

    // Each description string names the field in the exception thrown when its id is missing or
    // the view is of another class.
    target.smDetailFL = Utils.findRequiredViewAsType(source, R.id.smDetailFL, "field 'smDetailFL'", FrameLayout.class);
    target.smDetailMainLayout = Utils.findRequiredViewAsType(source, R.id.smDetailMainLayout, "field 'smDetailMainLayout'", ScrollView.class);
    target.smDetailSubjectTV = Utils.findRequiredViewAsType(source, R.id.smDetailSubjectTV, "field 'smDetailSubjectTV'", TextView.class);
    target.smDetailCategoryTV = Utils.findRequiredViewAsType(source, R.id.smDetailCategoryTV, "field 'smDetailCategoryTV'", TextView.class);
    target.smDetailRelatesToTV = Utils.findRequiredViewAsType(source, R.id.smDetailRelatesToTV, "field 'smDetailRelatesToTV'", TextView.class);
    target.smDetailFromTV = Utils.findRequiredViewAsType(source, R.id.smDetailFromTV, "field 'smDetailFromTV'", TextView.class);
    target.smDetailSentDateTV = Utils.findRequiredViewAsType(source, R.id.smDetailSentDateTV, "field 'smDetailSentDateTV'", TextView.class);
    target.smDetailSpecialNoteTV = Utils.findRequiredViewAsType(source, R.id.smDetailSpecialNoteTV, "field 'smDetailSpecialNoteTV'", TextView.class);
    target.smDetailReplyBodyET = Utils.findRequiredViewAsType(source, R.id.smDetailReplyBodyET, "field 'smDetailReplyBodyET'", EditText.class);
    // The separators are plain Views, so no class check is made.
    target.smDetailSep1 = Utils.findRequiredView(source, R.id.smDetailSep1, "field 'smDetailSep1'");
    target.smDetailSep2 = Utils.findRequiredView(source, R.id.smDetailSep2, "field 'smDetailSep2'");
  }

  @Override
  @CallSuper
  public void unbind() {
    AbstractSecureMessageViewReplyFragment target = this.target;
    // Unbinding is allowed once; a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The reference is dropped before the fields are cleared, so the binding no longer points at
    // the fragment.
    this.target = null;

    // After this, the fragment holds none of these view references.
    target.smDetailFL = null;
    target.smDetailMainLayout = null;
    target.smDetailSubjectTV = null;
    target.smDetailCategoryTV = null;
    target.smDetailRelatesToTV = null;
    target.smDetailFromTV = null;
    target.smDetailSentDateTV = null;
    target.smDetailSpecialNoteTV = null;
    target.smDetailReplyBodyET = null;
    target.smDetailSep1 = null;
    target.smDetailSep2 = null;
  }
}
