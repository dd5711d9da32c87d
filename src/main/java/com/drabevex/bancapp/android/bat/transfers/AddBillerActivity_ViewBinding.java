/*
 * Connects AddBillerActivity's annotated fields to the views found by id under a root view, and
 * sends clicks on the OK and cancel buttons to onSaveClick and onCancelClick. The two button views
 * are kept so unbind can detach their listeners. unbind nulls every bound field, clears the target
 * and then calls the base class's unbind; a second call throws IllegalStateException.
 */
package com.drabevex.bancapp.android.bat.transfers;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.drabevex.bancapp.android.R;
import com.drabevex.bancapp.android.ui.BancAppActivty_ViewBinding;
import com.drabevex.bancapp.android.ui.views.TitleEditText;

public class AddBillerActivity_ViewBinding extends BancAppActivty_ViewBinding {
  /**
   * Null after unbind, which is how a repeated unbind is detected.
   */
  private AddBillerActivity target;

  /**
   * Kept only so unbind can remove this button's click listener.
   */
  private View viewed867;

  private View viewd066;

  /**
   * Searches the window's decor view, so the activity must have set its content view first, as
   * onCreate does before binding.
   */
  public AddBillerActivity_ViewBinding(AddBillerActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public AddBillerActivity_ViewBinding(final AddBillerActivity target, View source) {
    super(target, source);

    this.target = target;

    View view;
    // findRequiredViewAsType throws when the id is missing from the layout or the view has another
    // type, so layout changes fail at bind time.
    target.myntetBillercode = Utils.findRequiredViewAsType(source, R.id.addBiller_dtet_code, "field 'myntetBillercode'", TitleEditText.class);
    target.myntetRefNo = Utils.findRequiredViewAsType(source, R.id.addBiller_dtet_refNo, "field 'myntetRefNo'", TitleEditText.class);
    target.mytetNickName = Utils.findRequiredViewAsType(source, R.id.addBiller_dtet_nick_name, "field 'mytetNickName'", TitleEditText.class);
    target.mytetDesc = Utils.findRequiredViewAsType(source, R.id.addBiller_dtet_desc, "field 'mytetDesc'", TitleEditText.class);
    view = Utils.findRequiredView(source, R.id.btmBtns_btnOk, "field 'myBtnEnter' and method 'onSaveClick'");
    target.myBtnEnter = Utils.castView(view, R.id.btmBtns_btnOk, "field 'myBtnEnter'", Button.class);
    viewed867 = view;
    // DebouncingOnClickListener drops rapid repeat clicks, so a double tap does not start two
    // lookups or two saves.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSaveClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btmBtns_btnCancel, "field 'myBtnCancel' and method 'onCancelClick'");
    target.myBtnCancel = Utils.castView(view, R.id.btmBtns_btnCancel, "field 'myBtnCancel'", Button.class);
    viewd066 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCancelClick();
      }
    });
    target.myVgFields = Utils.findRequiredViewAsType(source, R.id.addBiller_vgFields, "field 'myVgFields'", ViewGroup.class);
    target.myLblBillerDetails = Utils.findRequiredViewAsType(source, R.id.addBiller_lblBillerDetails, "field 'myLblBillerDetails'", TextView.class);
    target.myswitchBiller = Utils.findRequiredViewAsType(source, R.id.switchBiller, "field 'myswitchBiller'", Switch.class);
  }

  @Override
  public void unbind() {
    AddBillerActivity target = this.target;
    // A second unbind is rejected here instead of silently running twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.myntetBillercode = null;
    target.myntetRefNo = null;
    target.mytetNickName = null;
    target.mytetDesc = null;
    target.myBtnEnter = null;
    target.myBtnCancel = null;
    target.myVgFields = null;
    target.myLblBillerDetails = null;
    target.myswitchBiller = null;

    // Detaches the listeners so the released views no longer call back into the activity.
    viewed867.setOnClickListener(null);
    viewed867 = null;
    viewd066.setOnClickListener(null);
    viewd066 = null;

    super.unbind();
  }
}
