/*
 * A Fragment that shows a one-time-code box and a token box for a banking challenge step and
 * configures them from its Bundle arguments. onCreateView binds the views and then runs init,
 * which walks the challenge list to set labels, keyboard types, character filters and validation
 * info (kept as label tags), picks the device id for code requests and hides sections according to
 * myType. A shared TextWatcher re-runs isChallengeValid on every edit and reports the result to
 * the host activity through ChallengeTextChanged, and the host reads the entry through getResult
 * and the is... queries. The nested MobileNumberDialogFragment lists the SMS devices and reports
 * the tapped index to the activity through DeviceSelected, while setSelectedDevice applies an
 * index here. The static fields numbers and myType are shared by every instance.
 */
package com.drabevex.bancapp.android.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.android.volley.Response;
import com.drabevex.bancapp.android.R;
import com.drabevex.bancapp.android.core.util.BancappApplication;
import com.drabevex.bancapp.android.managers.APIMgr;
import com.drabevex.bancapp.android.managers.DataCacheMgr;
import com.drabevex.bancapp.android.mappings.Challenge;
import com.drabevex.bancapp.android.mappings.PayIDContact;
import com.drabevex.bancapp.android.mappings.SmsOtp;
import com.drabevex.bancapp.android.mappings.ValidationRule;
import com.drabevex.bancapp.android.pojo.ChallengeType;
import com.drabevex.bancapp.android.utils.ErrorHandler;

import java.util.ArrayList;

public class SmsInputChallengesFragment extends Fragment {
	private static final String ARG_CHALLENGE_TYPE = "CHALLENGE_TYPE";
	private static final String ARG_CHALLENGES = "CHALLENGES";
	private static final String ARG_NUMBERS = "NUMBERS";
	private static final String ARG_CONTACT = "CONTACT";

	/**
	 * Static, so shared by every instance. init assigns it only when the first challenge lists
	 * more than one device, and onPause empties it.
	 */
	private static ArrayList<Challenge.SmsOtpDevices> numbers;
	/**
	 * Static challenge type set in init. getResult, isChallengeValid, setupTxbWatchers and the
	 * is... queries all branch on it.
	 */
	private static ChallengeType myType;

	private ArrayList<Challenge.ChallengeMatrix> challenges;
	private ArrayList<Challenge.SmsOtpDevices> mySmsDevices;
	/**
	 * Comes from the last challenge that has a non-empty key and is sent with createSmsOtp.
	 */
	private String mySmsOtpKey;

	private ChallengeTextChanged myListener;

	@BindView(R.id.SMS_layout) LinearLayout mySmsSection;
	@BindView(R.id.Token_layout) LinearLayout myTokenSection;

	@BindView(R.id.SMS_lbl) TextView mySMSLabel;
	@BindView(R.id.token_lbl) TextView myTokenLabel;

	@BindView(R.id.SMS_ed) EditText mySmsTxb;
	@BindView(R.id.token_ed) EditText myTokenTXT;

	@BindView(R.id.oneTimePassword_getSMS) Button otpButton;
	@BindView(R.id.oneTimePassword_extraText) TextView otpExtraText;

	@BindView(R.id.mobileNumber) TextView myMobileNumber;

	@BindView(R.id.numberToSendOTP_layout) LinearLayout myNumbertoSendSection;

	private PayIDContact contact;

	/**
	 * -1 means no device has been chosen yet. init's multi-device branch only picks a device while
	 * it is still -1, so an id chosen earlier survives a later init on this instance.
	 */
	private int myId = -1;
	private Unbinder unbinder;
	/**
	 * Index into mySmsDevices; starts at the first device.
	 */
	private int mySelectedDevice = 0;

	public static SmsInputChallengesFragment newInstance(ArrayList<Challenge.SmsOtpDevices> devices, ChallengeType type, ArrayList<Challenge.ChallengeMatrix> challenges) {
		return newInstance(devices, type, challenges, null);
	}

	/**
	 * The device list is stored only for UNREGISTERED_SMS and null is stored for every other type,
	 * so numbers stays null and the picker is not opened automatically. The contact is stored only
	 * when non-null and is read back only for ownershipValidationCode challenges.
	 */
	public static SmsInputChallengesFragment newInstance(ArrayList<Challenge.SmsOtpDevices> devices, ChallengeType type, ArrayList<Challenge.ChallengeMatrix> challenges, PayIDContact contact) {
		SmsInputChallengesFragment fragment = new SmsInputChallengesFragment();
		Bundle args = new Bundle();
		args.putSerializable(ARG_CHALLENGE_TYPE, type);
		args.putParcelableArrayList(ARG_CHALLENGES, challenges);
		if(ChallengeType.UNREGISTERED_SMS.equals(type)) {
			args.putParcelableArrayList(ARG_NUMBERS, devices);
		}
		else {
			args.putParcelableArrayList(ARG_NUMBERS, null);
		}
		if (contact != null) {
			args.putParcelable(ARG_CONTACT, contact);
		}
		fragment.setArguments(args);
		return fragment;
	}


	@OnClick(R.id.oneTimePassword_getSMS)
	void onGetSMSClick() {
		// Error code 4406 is passed on as "4406_log" and every other code is passed unchanged.
		// Try-again calls onGetSMSClick again, which builds a fresh handler and repeats the
		// request.
		ErrorHandler handler = new ErrorHandler("createSmsOtp") {

			@Override
			public Activity getActivity() {
				return SmsInputChallengesFragment.this.getActivity();
			}

			@Override
			public String convertErrorCode(String errorCode) {
				if (errorCode.equals("4406")) {
					return errorCode + "_log";
				}
				return errorCode;
			}

			@Override
			public void onTryAgainNegativeClick() {

			}

			@Override
			public void onTryAgainPositiveClick() {
				onGetSMSClick();
			}

			@Override
			public void onTimeOutClick() {

			}
		};

		// Ownership validation sends a code to the contact. Otherwise an OTP is requested for the
		// device id in myId with the key taken from the challenges. A false result is only logged.
		if(isOwnershipValidationChallenge()) {
			APIMgr.sendVerificationCode(contact, handler, new Response.Listener<Boolean>() {
				@Override
				public void onResponse(Boolean result) {
					if(!result) {
						Log.d(getClass().getName(), "UNABLE TO SEND CODE");
					}
				}
			});
		}
		else {
			APIMgr.createSmsOtp(myId, mySmsOtpKey, handler, new Response.Listener<SmsOtp>() {
				@Override
				public void onResponse(SmsOtp smsOtp) {
					// Only the presence of a debug OTP is logged, never its value.
					if (!TextUtils.isEmpty(smsOtp.getDebugSmsOtp())) {
						Log.d(getClass().getName(), ">>>> Debug SMS OTP received");
					}
				}
			});
		}
	}

	@OnClick(R.id.mobileNumber)
	void onMobileNumberClick() {

		// The flattened device list and the current index are passed in. The chosen index goes to
		// the activity through DeviceSelected, not straight to this fragment.
		MobileNumberDialogFragment dlg = MobileNumberDialogFragment.newInstance(mySmsDevices, mySelectedDevice);

		dlg.show(getFragmentManager(), null);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.fragment_sms_challenges, container, false);

		// Binding has to come before init because init writes to the bound views; the unbinder is
		// released in onDestroyView.
		unbinder = ButterKnife.bind(this, rootView);

		init();

		// The screen name comes from the first challenge only, through
		// isOwnershipValidationChallenge.
		BancappApplication application = (BancappApplication)getActivity().getApplication();
		if(isOwnershipValidationChallenge()) {
			application.logFirebaseScreen(getActivity(), "Banking > Ownership Validation challenge");
		}
		else {
			application.logFirebaseScreen(getActivity(), "Banking > SMS challenge");
		}

		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		unbinder.unbind();
	}

	@Override
	public void onPause() {
		if (numbers != null) {
			numbers.clear();
		}
		super.onPause();
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		try {
			// The host activity must implement ChallengeTextChanged, otherwise a
			// ClassCastException naming the activity class is thrown.
			myListener = (ChallengeTextChanged) getActivity();
		} catch (ClassCastException e) {
			throw new ClassCastException(getActivity().getClass().getSimpleName()
					+ " must implement "
					+ ChallengeTextChanged.class.getSimpleName());
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		myListener = null;
	}

	private void init() {

		myType = (ChallengeType) getArguments().getSerializable(ARG_CHALLENGE_TYPE);

		challenges = getArguments().getParcelableArrayList(ARG_CHALLENGES);

		// Assumes the list is non-empty and that the first challenge has a non-null device list,
		// unlike the loop below, which checks for null.
		if (challenges.get(0).getSmsOtpDevice().size() > 1) {
			numbers = getArguments().getParcelableArrayList(ARG_NUMBERS);
		}

		mySmsDevices = new ArrayList<>();
		String name = "";
		// Later challenges overwrite the label and tag of the same section. name ends up holding
		// the last challenge's name, and the code after the loop uses it.
		for (Challenge.ChallengeMatrix challenge : challenges) {
			ArrayList<Challenge.SmsOtpDevices> tempSmsOtpNumbers = challenge.getSmsOtpDevice();
			if (null != tempSmsOtpNumbers) {
				if (!tempSmsOtpNumbers.isEmpty()) {
					mySmsDevices.addAll(tempSmsOtpNumbers);
				}
			}

			if (!TextUtils.isEmpty(challenge.getSmsOtpKey())) {
				mySmsOtpKey = challenge.getSmsOtpKey();
			}

			ValidationRule.ValidationInfo info = null;

			if (challenge.getValidationInfo() != null) {
				info = challenge.getValidationInfo();
			}

			// Validation info comes from the challenge, or else from the cached rule stored under
			// the challenge name. It can stay null, in which case setInputType changes nothing and
			// isChallengeValid treats that box as valid.
			if (null == info) {
				// check the data cache
				ValidationRule rule = DataCacheMgr.getInstance().getValidationRule(challenge.getName());
				if (null != rule) {
					info = rule.getInfo();
				}
			}

			name = challenge.getName();

			// smsOtp and unregisteredSmsOtp set up the code box in the same way.
			if ("smsOtp".equals(name)) {
				mySMSLabel.setText(challenge.getDescription());
				// save the validation info for later
				mySMSLabel.setTag(info);
				setInputType(mySmsTxb, info, challenge.getType());

				otpButton.setText(getContext().getResources().getString(R.string.oneTimePassword_get_sms));
			}
			else if ("unregisteredSmsOtp".equals(name)) {
				mySMSLabel.setText(challenge.getDescription());
				// save the validation info for later
				mySMSLabel.setTag(info);
				setInputType(mySmsTxb, info, challenge.getType());

				otpButton.setText(getContext().getResources().getString(R.string.oneTimePassword_get_sms));
			}
			else if("ownershipValidationCode".equals(name)) {
				contact = (PayIDContact) getArguments().getParcelable(ARG_CONTACT);

				mySMSLabel.setText(challenge.getDescription());
				mySMSLabel.setTag(info);
				setInputType(mySmsTxb, info, challenge.getType());

				// Only these two types change the button text and show the extra hint. Any other
				// type leaves the layout's own text.
				if(ChallengeType.EMAIL_VERIFICATION.equals(myType)) {
					otpButton.setText(R.string.oneTimePassword_get_email);
					otpExtraText.setVisibility(View.VISIBLE);
					otpExtraText.setText(R.string.oneTimePassword_extra_text_email);
				}
				else if(ChallengeType.PHONE_VERIFICATION.equals(myType)) {
					otpButton.setText(R.string.oneTimePassword_get_sms);
					otpExtraText.setVisibility(View.VISIBLE);
					otpExtraText.setText(R.string.oneTimePassword_extra_text_sms);
				}
			}
			else {
				// Any challenge name not matched above configures the token box.
				myTokenLabel.setText(challenge.getDescription());
				//save the validation info for later
				myTokenLabel.setTag(info);
				setInputType(myTokenTXT, info, challenge.getType());
			}
		}

		// With more than one number from the arguments, the picker opens at once. Otherwise, if
		// there is exactly one device and the last challenge is unregisteredSmsOtp, a
		// non-cancelable confirmation showing that number appears.
		if (numbers != null && numbers.size() > 1) {
			onMobileNumberClick();
		}
		else if(mySmsDevices.size() == 1 && "unregisteredSmsOtp".equals(name)) {
			AlertDialog.Builder builder;
			// The dialog theme is chosen by API level, with 21 as the dividing line.
			if (Build.VERSION.SDK_INT >= 21) {
				builder = new AlertDialog.Builder(getActivity(), R.style.MyDialogThemePostLollipop);
			} else {
				builder = new AlertDialog.Builder(getActivity(), R.style.MyDialogThemePreLollipop);
			}
			builder.setCancelable(false);
			TextView myTitle = new TextView(getActivity());
			myTitle.setText(getContext().getResources().getString(R.string.unregistered_sms_alert_title) + mySmsDevices.get(mySelectedDevice).getNumber());
			myTitle.setBackgroundColor(Color.WHITE);
			myTitle.setPadding(10, 10, 10, 10);
			myTitle.setGravity(Gravity.CENTER);
			myTitle.setTextColor(getActivity().getResources().getColor(R.color.grey2));
			myTitle.setTextSize(17);
            myTitle.setTypeface(null, Typeface.BOLD);

			builder.setCustomTitle(myTitle);

			builder.setMessage(getActivity().getResources().getString(R.string.unregistered_sms_confirm));

			builder.setPositiveButton(getActivity().getResources().getString(R.string.unregistered_sms_OK), new AlertDialog.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});

			builder.setNegativeButton(getActivity().getResources().getString(R.string.unregistered_sms_cancel), new AlertDialog.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					// Cancelling the confirmation closes the whole activity.
					getActivity().finish();
				}
			});

			AlertDialog alert = builder.show();
			// The message view exists only after show(), so centring it has to come after that
			// call.
			TextView messageView = (TextView) alert.findViewById(android.R.id.message);
			messageView.setGravity(Gravity.CENTER);
		}

		// One device: its id is always used, its number is shown for unregisteredSmsOtp, and the
		// number section is hidden for smsOtp. Several devices with myId at -1: the device at
		// mySelectedDevice (initially 0) is used and shown.
		if (!mySmsDevices.isEmpty()) {
			if (mySmsDevices.size() == 1) {
				if ("unregisteredSmsOtp".equals(name)) {
					myMobileNumber.setVisibility(View.VISIBLE);
					myMobileNumber.setText(mySmsDevices.get(mySelectedDevice).getNumber());
				}
				else if ("smsOtp".equals(name)){
					myNumbertoSendSection.setVisibility(View.GONE);
				}
				myId = mySmsDevices.get(0).getId();
			}
			else if (myId == -1) {
				myId = mySmsDevices.get(mySelectedDevice).getId();
				myMobileNumber.setVisibility(View.VISIBLE);
				myMobileNumber.setText(mySmsDevices.get(mySelectedDevice).getNumber());
			}
		}
		// INPUT_BOX hides the code section, and SMS_TOKEN keeps both. The remaining types hide the
		// token section.
		switch (myType) {
			case INPUT_BOX:                                            //Inputbox
				mySmsSection.setVisibility(View.GONE);
				break;
			case SMS:                                    //SMS
				myTokenSection.setVisibility(View.GONE);
				break;
			case SMS_TOKEN:                              //SMS AND Token
                break;
			case UNREGISTERED_SMS:                                    //Unregistered SMS
                myTokenSection.setVisibility(View.GONE);
				break;
			case EMAIL_VERIFICATION:
			case PHONE_VERIFICATION:
				myTokenSection.setVisibility(View.GONE);
				break;
		}

		setupTxbWatchers();
	}

	private void setupTxbWatchers() {

		// One watcher serves both boxes. Every edit re-validates the whole challenge and pushes
		// the result to the host.
		TextWatcher challengeTxb = new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				boolean isValid = isChallengeValid();
				myListener.onTextChanged(isValid);
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		};

		mySmsTxb.addTextChangedListener(challengeTxb);

		myTokenTXT.addTextChangedListener(challengeTxb);

		// if this is an SMS-token challenge then we need to place focus listeners on each such that if one becomes
		// focused it clears out the other
		if (ChallengeType.SMS_TOKEN.equals(myType)) {
			myTokenTXT.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (hasFocus) {
						// Clearing the other box also fires the watcher, so the host gets a fresh
						// validity result.
						mySmsTxb.setText("");
					}
				}
			});

			mySmsTxb.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (hasFocus) {
						myTokenTXT.setText("");
					}
				}
			});
		}
	}

	/**
	 * Returns null once the views are unbound, because ButterKnife nulls the bound fields. For
	 * SMS_TOKEN both boxes are joined: code "123456" and an empty token give "123456".
	 */
	public String getResult() {
		String result = "";
		if (mySmsTxb == null) {
			return null;
		}
		switch (myType) {
			case INPUT_BOX:                                            //Inputbox
				result = myTokenTXT.getText().toString();
				break;
			case SMS:                                    //SMS
			case UNREGISTERED_SMS:                                    //Unregistered SMS
			case EMAIL_VERIFICATION:
			case PHONE_VERIFICATION:
				result = mySmsTxb.getText().toString();
				break;
			case SMS_TOKEN:                              //SMS AND Token
				result = mySmsTxb.getText().toString() + myTokenTXT.getText().toString();
				break;
		}
		return result;
	}

	/**
	 * Types are compared by enum name. This also requires a non-empty code and a hidden token
	 * section.
	 */
	public boolean isSmsChallenge() {
		return !TextUtils.isEmpty(mySmsTxb.getText())
				&& myTokenSection.getVisibility() == View.GONE
				&& myType.name().equals(ChallengeType.SMS.name());
	}

	/**
	 * True only for INPUT_BOX while the code box is empty.
	 */
	public boolean isInputBoxChallenge() {
		return TextUtils.isEmpty(mySmsTxb.getText()) &&
				myType.name().equals(ChallengeType.INPUT_BOX.name());
	}

	/**
	 * Uses the visibility of the code section, not myType. A hidden code section with a non-empty
	 * token is enough.
	 */
	public boolean isTokenChallenge() {
		return !TextUtils.isEmpty(myTokenTXT.getText()) && mySmsSection.getVisibility() == View.GONE;
	}

	/**
	 * Judged only by the visibility of the two sections.
	 */
	public boolean isSmsOrTokenChallenge() {
		return mySmsSection.getVisibility() == View.VISIBLE && myTokenSection.getVisibility() == View.VISIBLE;
	}

	public boolean isSmsEntered() {
		return !TextUtils.isEmpty(mySmsTxb.getText());
	}

	public boolean isTokenEntered() {
		return !TextUtils.isEmpty(myTokenTXT.getText());
	}

	public boolean isUnregisteredSmsChallenge() {
		return !TextUtils.isEmpty(mySmsTxb.getText())
				&& myType.name().equals(ChallengeType.UNREGISTERED_SMS.name());
	}

	/**
	 * Only the first challenge decides this.
	 */
	public boolean isOwnershipValidationChallenge() {
		return "ownershipValidationCode".equals(challenges.get(0).getName());
	}

	/**
	 * number must be a valid index into mySmsDevices. The new id is what the next createSmsOtp
	 * call sends, and the chosen number is shown.
	 */
	public void setSelectedDevice(int number) {
		myId = mySmsDevices.get(number).getId();
		mySelectedDevice = number;
		myMobileNumber.setVisibility(View.VISIBLE);
		myMobileNumber.setText(mySmsDevices.get(number).getNumber());
	}

	/**
	 * Rule check: at least getMinLength characters, and at most getMaxLength unless the max is 0.
	 * Example with min 6 and max 8: "12345" fails and "1234567" passes. With min 6 and max 0, any
	 * length of 6 or more passes.
	 */
	private boolean isChallengeValid() {

		if (mySmsTxb == null) {
			return false;
		}

		switch (myType) {
			case INPUT_BOX: {                                            //Inputbox
				ValidationRule.ValidationInfo info = (ValidationRule.ValidationInfo) myTokenLabel.getTag();

				if (null != info) {
					//if we have specific validation info, validate the entered value
					return  myTokenTXT.getText().length() >= info.getMinLength()
							&& (info.getMaxLength() == 0 || myTokenTXT.getText().length() <= info.getMaxLength());
				}
				else {
					// if no validation required then we are valid
					return true;
				}
			}
			case SMS:                                    //SMS
			case UNREGISTERED_SMS:                                    //Unregistered SMS
			case EMAIL_VERIFICATION:
			case PHONE_VERIFICATION:
			{
				ValidationRule.ValidationInfo info = (ValidationRule.ValidationInfo) mySMSLabel.getTag();

				if (null != info) {
					//if we have specific validation info, validate the entered value
					return  mySmsTxb.getText().length() >= info.getMinLength()
							&& (info.getMaxLength() == 0 || mySmsTxb.getText().length() <= info.getMaxLength());
				}
				else {
					// if no validation required then we are valid
					return true;
				}
			}
			// Missing info on either box makes the pair valid. Otherwise one matching box is
			// enough: with an SMS min of 6, code "123456" is valid even when the token box is
			// empty.
			case SMS_TOKEN: {                            //SMS AND Token
				ValidationRule.ValidationInfo smsInfo = (ValidationRule.ValidationInfo) mySMSLabel.getTag();
				ValidationRule.ValidationInfo tokenInfo = (ValidationRule.ValidationInfo) myTokenLabel.getTag();

				if (null == smsInfo) {
					// if we don't have validation info, then assume valid
					return true;
				}
				if (null == tokenInfo) {
					// if we don't have validation info, then assume valid
					return true;
				}

				// if we have specific validation info, validate the entered value
				boolean tokenMatches = myTokenTXT.getText().length() >= tokenInfo.getMinLength()
						&& (tokenInfo.getMaxLength() == 0 || myTokenTXT.getText().length() <= tokenInfo.getMaxLength());

				boolean smsMatches = mySmsTxb.getText().length() >= smsInfo.getMinLength()
						&& (smsInfo.getMaxLength() == 0 || mySmsTxb.getText().length() <= smsInfo.getMaxLength());

				return tokenMatches || smsMatches;
			}
		}

		// Reached only for a type that none of the cases above handle.
		return true;
	}

	/**
	 * Sets the default input type to get the appropriate on screen keyboard.
	 */
	private void setInputType(TextView textView, ValidationRule.ValidationInfo info, String challengeType) {
		// Without validation info, neither the keyboard type nor the filters are changed.
		if (info != null) {
			int inputType = InputType.TYPE_CLASS_TEXT;

			// INTEGER and DIGITS get a numeric keyboard, and CURRENCY also allows a decimal point.
			// Any other data type keeps plain text.
			if ("INTEGER".equals(info.getDataType()) || "DIGITS".equals(info.getDataType())) {
				inputType = InputType.TYPE_CLASS_NUMBER;
			}
			else if ("CURRENCY".equals(info.getDataType())) {
				inputType = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL;
			}

			// A "password" or empty challenge type masks the entry. Example: DIGITS with
			// "password" gives TYPE_CLASS_NUMBER | TYPE_NUMBER_VARIATION_PASSWORD.
			if ("password".equals(challengeType) || TextUtils.isEmpty(challengeType)) {
				if (inputType == InputType.TYPE_CLASS_TEXT) {
					inputType = inputType | InputType.TYPE_TEXT_VARIATION_PASSWORD;
				}
				else {
					inputType = inputType | InputType.TYPE_NUMBER_VARIATION_PASSWORD;
				}
			}

			final String PunctuationSet = info.getPunctuationSet() == null ? "" : info.getPunctuationSet();

			// only letters, digits, spaces and the allowed punctuation may be entered
			InputFilter filter = new InputFilter() {

				@Override
				public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

					// If any inserted character is not a letter, digit, space or allowed
					// punctuation, returning "" drops the whole inserted chunk, and returning null
					// keeps it. Example: pasting "12-34" is rejected when the set is empty and
					// accepted when the set contains "-".
					for(int i = start; i < end; i++) {

						if(!Character.isLetterOrDigit(source.charAt(i)) && source.charAt(i) != ' ') {

							boolean punctuationFound = false;

							for(int k = 0; k < PunctuationSet.length(); k++) {

								if(source.charAt(i) == PunctuationSet.charAt(k)) {

									punctuationFound = true;
								}
							}

							if(!punctuationFound) {

								return "";
							}
						}
					}
					return null;
				}

			};

			// setFilters replaces every filter the view already had, including any set in the
			// layout.
			textView.setFilters(new InputFilter[] { filter });
			textView.setInputType(inputType);
		}
	}

	/**
	 * Single-choice list of device numbers. The activity receives the tapped index.
	 */
	public static class MobileNumberDialogFragment extends DialogFragment implements DialogInterface.OnClickListener {
		public static final String EXTRA_OTP_DEVICES = "otpDevice";
		public static final String EXTRA_CURRENT_SELECTION = "currentSelection";

		public interface DeviceSelected {
			void onDeviceSelected(int position);
		}

		private DeviceSelected myDeviceSelectedListener;

		public static MobileNumberDialogFragment newInstance(ArrayList<Challenge.SmsOtpDevices> devices, int currentSelection) {

			MobileNumberDialogFragment fragment = new MobileNumberDialogFragment();
			Bundle args = new Bundle();
			args.putParcelableArrayList(EXTRA_OTP_DEVICES, devices);
			args.putInt(EXTRA_CURRENT_SELECTION, currentSelection);
			fragment.setArguments(args);

			return fragment;
		}

		@Override
		public void onAttach(Activity activity) {
			super.onAttach(activity);
			try {
				// The hosting activity must implement DeviceSelected, otherwise a
				// ClassCastException is thrown.
				myDeviceSelectedListener = (DeviceSelected) activity;
			} catch (ClassCastException e) {
				throw new ClassCastException(activity.toString()
						+ " must implement DeviceSelected");
			}
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {

			Bundle args = getArguments();

			AlertDialog.Builder builder;
			if (Build.VERSION.SDK_INT >= 21) {
				builder = new AlertDialog.Builder(getActivity(), R.style.MyDialogThemePostLollipop);
			} else {
				builder = new AlertDialog.Builder(getActivity(), R.style.MyDialogThemePreLollipop);
			}
			
			TextView myTitle = new TextView(getActivity());
			myTitle.setText(getActivity().getResources().getString(R.string.unregistered_sms_title));
			myTitle.setBackgroundColor(Color.WHITE);
			myTitle.setPadding(10, 10, 10, 10);
			myTitle.setGravity(Gravity.CENTER);
			myTitle.setTextColor(getActivity().getResources().getColor(R.color.grey2));
			myTitle.setTextSize(17);
            myTitle.setTypeface(null, Typeface.BOLD);
			
			builder.setCustomTitle(myTitle);
			
			builder.setCancelable(false);

			// OK only dismisses the dialog. The selection is reported on each tap through onClick.
			builder.setPositiveButton(R.string.OK, null);

			// The current index is pre-checked in the list.
			int currentSelection = args.getInt(EXTRA_CURRENT_SELECTION);

			//the number of mobiles to the string array (items);
			ArrayList<Challenge.SmsOtpDevices> devices = getArguments().getParcelableArrayList(EXTRA_OTP_DEVICES);
			// Items follow the order of the device list, so a list position is also an index into
			// that list.
			CharSequence[] items = new CharSequence[devices.size()];

			for (int i = 0; i < devices.size(); i++) {
				items[i] = devices.get(i).getNumber();
			}

			builder.setSingleChoiceItems(items, currentSelection, this);

			return builder.create();
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// which is the tapped list position, forwarded unchanged.
			myDeviceSelectedListener.onDeviceSelected(which);
		}
	}

	/**
	 * Implemented by the host activity and called on every edit with the current validity.
	 */
	public interface ChallengeTextChanged {
		void onTextChanged(boolean isChallengeResponseValid);
	}
}
