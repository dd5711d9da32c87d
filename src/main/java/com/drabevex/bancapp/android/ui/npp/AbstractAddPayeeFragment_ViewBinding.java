/*
 * Connects the add-payee fragment's view fields to views in its inflated layout and routes four
 * views' clicks to its onClick. The constructor looks up every view by id and fails if any is
 * missing. Four clickable views are also kept here so that unbind can remove their click
 * listeners. unbind nulls the fragment's fields and these references, and a second call throws.
 */
package com.drabevex.bancapp.android.ui.npp;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Switch;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.drabevex.bancapp.android.R;
import com.drabevex.bancapp.android.ui.views.TitleEditText;
import com.drabevex.bancapp.android.ui.views.TransferTypeSelectorView;

public class AbstractAddPayeeFragment_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and nulled in unbind, where null marks the bindings as already cleared.
   */
  private AbstractAddPayeeFragment target;

  /**
   * Held only so unbind can detach the click listener from each of these four views.
   */
  private View transferTypeSVView;
  private View okButtonView;
  private View cancelButtonView;
  private View validateButtonView;

  public AbstractAddPayeeFragment_ViewBinding(final AbstractAddPayeeFragment target, View source) {
    this.target = target;

    // A temporary reused for each of the four clickable views, keeping the plain View for its
    // listener and stored reference.
    View view;
    target.nicknameTET = Utils.findRequiredViewAsType(source, R.id.addNppPayeeNicknameTET, "field 'nicknameTET'", TitleEditText.class);
    target.yourReferenceTET = Utils.findRequiredViewAsType(source, R.id.addNppPayeeYourReferenceTET, "field 'yourReferenceTET'", TitleEditText.class);
    target.payeeReferenceTET = Utils.findRequiredViewAsType(source, R.id.addNppPayeeReferenceTET, "field 'payeeReferenceTET'", TitleEditText.class);
    // The description string names both the field and the method and appears in the error raised
    // when the id is not found.
    view = Utils.findRequiredView(source, R.id.addNppPayeeTransferTypeSV, "field 'transferTypeSV' and method 'onClick'");
    target.transferTypeSV = Utils.castView(view, R.id.addNppPayeeTransferTypeSV, "field 'transferTypeSV'", TransferTypeSelectorView.class);
    transferTypeSVView = view;
    // ButterKnife's debouncing listener ignores repeat clicks that arrive in quick succession
    // before forwarding to the fragment's onClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.messageTET = Utils.findRequiredViewAsType(source, R.id.addNppPayeeMessageTET, "field 'messageTET'", TitleEditText.class);
    target.savePayeeSwitch = Utils.findRequiredViewAsType(source, R.id.addNppPayeeSaveSwitch, "field 'savePayeeSwitch'", Switch.class);
    view = Utils.findRequiredView(source, R.id.ok, "field 'okButton' and method 'onClick'");
    target.okButton = Utils.castView(view, R.id.ok, "field 'okButton'", Button.class);
    okButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.cancel, "field 'cancelButton' and method 'onClick'");
    target.cancelButton = Utils.castView(view, R.id.cancel, "field 'cancelButton'", Button.class);
    cancelButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.validate, "field 'validateButton' and method 'onClick'");
    target.validateButton = Utils.castView(view, R.id.validate, "field 'validateButton'", Button.class);
    validateButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.validateLayout = Utils.findRequiredViewAsType(source, R.id.addNppPayeeValidateLayout, "field 'validateLayout'", LinearLayout.class);
    target.okCancelLayout = Utils.findRequiredViewAsType(source, R.id.addNppPayeeOkCancelLayout, "field 'okCancelLayout'", LinearLayout.class);
    target.containerFL = Utils.findRequiredViewAsType(source, R.id.addNppPayeeContainerFL, "field 'containerFL'", FrameLayout.class);
  }

  @Override
  public void unbind() {
    // The local copy lets the field be nulled first, so any later unbind call hits the null check
    // and throws.
    AbstractAddPayeeFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.nicknameTET = null;
    target.yourReferenceTET = null;
    target.payeeReferenceTET = null;
    target.transferTypeSV = null;
    target.messageTET = null;
    target.savePayeeSwitch = null;
    target.okButton = null;
    target.cancelButton = null;
    target.validateButton = null;
    target.validateLayout = null;
    target.okCancelLayout = null;
    target.containerFL = null;

    // Each anonymous listener captures the fragment, so removing it stops the views from
    // referencing the fragment after unbinding.
    transferTypeSVView.setOnClickListener(null);
    transferTypeSVView = null;
    okButtonView.setOnClickListener(null);
    okButtonView = null;
    cancelButtonView.setOnClickListener(null);
    cancelButtonView = null;
    validateButtonView.setOnClickListener(null);
    validateButtonView = null;
  }
}
