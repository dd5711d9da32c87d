/*
 * Attaches a SmsInputChallengesFragment to its inflated layout. The constructor finds each
 * required view in the source view, stores it in a fragment field, and forwards clicks on the
 * mobile number and get-SMS views to the fragment's handlers. unbind undoes all of this and may
 * run only once, since a second call throws.
 */
package com.drabevex.bancapp.android.ui;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.drabevex.bancapp.android.R;

public class SmsInputChallengesFragment_ViewBinding implements Unbinder {
  private SmsInputChallengesFragment target;

  /**
   * Clicked views are kept only so unbind can remove the listener from the same view it was set
   * on.
   */
  private View mobileNumberClickView;
  private View otpButtonClickView;

  public SmsInputChallengesFragment_ViewBinding(final SmsInputChallengesFragment target,
      View source) {
    this.target = target;

    View view;
    // A required lookup throws, naming the field, when the id is absent from the source layout, so
    // a layout mismatch shows up at bind time rather than as a later null.
    target.mySmsTxb = Utils.findRequiredViewAsType(source, R.id.SMS_ed, "field 'mySmsTxb'", EditText.class);
    target.mySMSLabel = Utils.findRequiredViewAsType(source, R.id.SMS_lbl, "field 'mySMSLabel'", TextView.class);
    target.myTokenLabel = Utils.findRequiredViewAsType(source, R.id.token_lbl, "field 'myTokenLabel'", TextView.class);
    target.myTokenTXT = Utils.findRequiredViewAsType(source, R.id.token_ed, "field 'myTokenTXT'", EditText.class);
    target.mySmsSection = Utils.findRequiredViewAsType(source, R.id.SMS_layout, "field 'mySmsSection'", LinearLayout.class);
    target.myTokenSection = Utils.findRequiredViewAsType(source, R.id.Token_layout, "field 'myTokenSection'", LinearLayout.class);
    target.myNumbertoSendSection = Utils.findRequiredViewAsType(source, R.id.numberToSendOTP_layout, "field 'myNumbertoSendSection'", LinearLayout.class);
    // This view is both a field and a click target, so it is found once as a plain View and reused
    // for both the cast and the listener.
    view = Utils.findRequiredView(source, R.id.mobileNumber, "field 'myMobileNumber' and method 'onMobileNumberClick'");
    target.myMobileNumber = Utils.castView(view, R.id.mobileNumber, "field 'myMobileNumber'", TextView.class);
    mobileNumberClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMobileNumberClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.oneTimePassword_getSMS, "field 'otpButton' and method 'onGetSMSClick'");
    target.otpButton = Utils.castView(view, R.id.oneTimePassword_getSMS, "field 'otpButton'", Button.class);
    otpButtonClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onGetSMSClick();
      }
    });
    target.otpExtraText = Utils.findRequiredViewAsType(source, R.id.oneTimePassword_extraText, "field 'otpExtraText'", TextView.class);
  }

  @Override
  public void unbind() {
    SmsInputChallengesFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mySmsTxb = null;
    target.mySMSLabel = null;
    target.myTokenLabel = null;
    target.myTokenTXT = null;
    target.mySmsSection = null;
    target.myTokenSection = null;
    target.myNumbertoSendSection = null;
    target.myMobileNumber = null;
    target.otpButton = null;
    target.otpExtraText = null;

    // Removing the listener drops the anonymous class that captures the fragment, so the view no
    // longer keeps the fragment reachable.
    mobileNumberClickView.setOnClickListener(null);
    mobileNumberClickView = null;
    otpButtonClickView.setOnClickListener(null);
    otpButtonClickView = null;
  }
}
