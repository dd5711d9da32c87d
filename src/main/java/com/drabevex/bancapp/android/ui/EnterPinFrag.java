/*
 * Collects a numeric PIN through a PinView and reports it through EnterValidationFrag's notify
 * methods. The slot count and the theme can be set before the view exists; the slot count is
 * stored and reapplied when onCreateView binds the views. When confirmation is required, the first
 * PIN is kept and the view cleared, and the next one must match it.
 */
package com.drabevex.bancapp.android.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.drabevex.bancapp.android.R;
import com.drabevex.bancapp.android.ui.views.PinView;

/**
 * Provides UI for pin input by using {@link PinView} view.
 */
public class EnterPinFrag extends EnterValidationFrag implements PinView.PinConfirmed {

	private static final String ARG_HEADER_TEXT = "HEADER_TEXT";
	/**
	 * Public key for the boolean that shows the PIN advice text; onCreateView reads it back.
	 */
	public static final String ARG_SHOW_SET_PIN_ADVICE = "Pin_set_advice";

	@BindView(R.id.enterPin_lblHeader)
	TextView myHeaderText;
	
	@BindView(R.id.enterPin_pinView)
	PinView myPinView;

	@BindView(R.id.enterPin_rlBackground)
	ViewGroup myVGBackground;
	
	private boolean myIsLightTheme;
	
	/**
	 * 0 means not set yet; a nonzero value is pushed into myPinView when the view is created.
	 */
	private int myPinSlots;

	private Unbinder unbinder;
	
	public static EnterPinFrag newInstance(String headerText, boolean setPinAdvice) {
		EnterPinFrag tabFrag = new EnterPinFrag();

		// Supply headerText input as an argument.
		Bundle args = new Bundle();
		args.putString(ARG_HEADER_TEXT, headerText);
		args.putBoolean(ARG_SHOW_SET_PIN_ADVICE, setPinAdvice);
		tabFrag.setArguments(args);
		
		return tabFrag;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View pinLayout = inflater.inflate(R.layout.fragment_enter_pin, container, false);
		unbinder = ButterKnife.bind(this, pinLayout);
		
		// The fragment itself receives onPinConfirm when the user finishes a PIN.
		myPinView.setOnPinConfirmListener(EnterPinFrag.this);

		// Check if defaults were set already then apply.
		if(myPinSlots != 0){
			setNumOfPinSlots(myPinSlots);
		}
		
		if (getArguments() != null) {
			String headerTextString = getArguments().getString(ARG_HEADER_TEXT);
			setDefaultHeader(headerTextString);
			resetHeader();
			
			boolean showSetPinAdvice = getArguments().getBoolean(ARG_SHOW_SET_PIN_ADVICE);
			myPinView.setPinAdviceTextVisibility(showSetPinAdvice);
		}
		
		// The header starts in the login_top_message colour here regardless of myIsLightTheme;
		// only a later setLightTheme call changes it.
		myHeaderText.setTextColor(getResources().getColor(R.color.login_top_message));
		myPinView.setPinAdviceText(getTag("UaPinSetAdvice", R.string.set_pin_advice));
		
		return pinLayout;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		unbinder.unbind();
	}

	/**
	 * Clears the entered pin.
	 */
	@Override
	public void clearPin() {
		myPinView.clearPin();
	}
	
	public void setNumOfPinSlots(int pinSlots) {
		myPinSlots = pinSlots;
		if(myPinView != null){
			myPinView.setNumOfPinSlots(pinSlots);
		}
	}
	
	@Override
	public void onPinConfirm() {

		// When confirmation is required, the pin is entered twice and both entries must match
		if(doesRequirePinConfirmation()){

			// First time entering pin
			if(getEnteredPin() == null){
				//Keep pin to compare it with next user entered one
				setEnteredPin(myPinView.getPin());
				//Clear screen for next pin
				myPinView.clearPin();

				notifyPinEntered();

				// Confirm pin
			}else{
				// On a mismatch the dialog is shown, the pin view is put through validateOkState
				// and notifyPinFailed is sent, while the first stored PIN is kept.
				if(myPinView.isSamePin(getEnteredPin())){
					notifyPinConfirmed();
				}else{
					// Pin doesn't match.. Alert the user.
					showIncorrectPinDialog(getString(R.string.does_not_match));
					myPinView.validateOkState();
					notifyPinFailed();
				}
			}
		}else{
			setEnteredPin(myPinView.getPin());
			notifyPinConfirmed();
		}
	}
	
	public void setLightTheme(boolean isLightTheme) {
		myIsLightTheme = isLightTheme;
		
		if (myHeaderText != null) {
			if (isLightTheme) {
				myHeaderText.setTextColor(getResources().getColor(R.color.login_top_message));
			} else {
				myHeaderText.setTextColor(ContextCompat.getColor(getActivity(), R.color.default_dark_grey));
			}
		}
	}
	
	@Override
	public void setHeaderText(String headerText) {
		String finalHeader;

		// Reads the limits from myPinView, so this only works after onCreateView has bound it;
		// equal limits pass one value to the format string, different limits pass two.
		if (myPinView.getMinPin() == myPinView.getMaxPin()) {
			finalHeader = String.format(headerText, myPinView.getMinPin());
		} else {
			finalHeader = String.format(headerText, myPinView.getMinPin(), myPinView.getMaxPin());
		}

		myHeaderText.setText(finalHeader);
	}

	public void setPinSetAdviceTextVisibility(boolean isVisible){
		if(myPinView != null){
			myPinView.setPinAdviceTextVisibility(isVisible);
		}
	}
}
