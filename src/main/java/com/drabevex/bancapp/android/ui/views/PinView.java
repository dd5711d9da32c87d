/*
 * A numeric keypad view that collects a PIN as a list of digits and shows it in a text box as
 * masking characters. Digit presses go through btnClick and delete presses through deleteNumber,
 * and both paths end in validateOkState. In free-length mode that method enables the OK button
 * only when the digit count lies within the min and max read from the cached "devicePin"
 * validation rule. When setNumOfPinSlots is given a positive count, the box shows placeholders for
 * empty slots, and the confirmation listener fires as soon as the last slot is filled.
 */
package com.drabevex.bancapp.android.ui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.drabevex.bancapp.android.R;
import com.drabevex.bancapp.android.managers.DataCacheMgr;
import com.drabevex.bancapp.android.mappings.ValidationRule;

import java.util.ArrayList;
import java.util.List;

public class PinView extends FrameLayout
{
	private static final String OK_TEXT_ENABLED = "OK";
	private static final String OK_TEXT_DISABLED = "";

	/**
	 * Zero slots means free-length mode: no placeholders are shown, and the OK button drives
	 * confirmation.
	 */
	public static final int NO_VISIBLE_PLACE_HOLDER  = 0;
	/**
	 * A min or max equal to this value switches that bound off in validateOkState.
	 */
	private static final int NO_VALUE_SELECTED = -1;


	@BindView(R.id.pinView_btnOK)
	Button myBtnOk;

	@BindView(R.id.pinView_txbPin)
	EditText myTxbPin;

	@BindView(R.id.pinView_lblPinSetAdivce)
	TextView myLblPinAdvice;

	/**
	 * Entered digits in order; the text box holds only masking characters, so this list is the
	 * only place the PIN value is kept.
	 */
	private List<Integer> myPin;
	private int myMinPin;
	private int myMaxPin;
	private int myNumPlaceHolder;

	public interface PinConfirmed
	{
		void onPinConfirm();
	}
	private PinConfirmed myConfirmationListener;

	@OnClick ({ R.id.pinView_btn0, R.id.pinView_btn1, R.id.pinView_btn2,
			R.id.pinView_btn3, R.id.pinView_btn4, R.id.pinView_btn5,
			R.id.pinView_btn6, R.id.pinView_btn7, R.id.pinView_btn8,
			R.id.pinView_btn9})
	public void btnClick(View button)
	{

		// Presses beyond the max are ignored, but they still re-run validateOkState.
		if (myPin.size() < myMaxPin)
		{

			// Each digit button's tag must be a numeric string, or parseInt throws.
			String numStr = ((String) button.getTag());
			int num = Integer.parseInt(numStr);
			myPin.add(num);


			if(myNumPlaceHolder > 0)
			{
				// Swaps the first placeholder for a pin character; with 4 slots and 2 digits
				// entered, the next press fills the third slot, and the fourth press also reaches
				// the listener below.
				myTxbPin.setText(myTxbPin.getText().toString().replaceFirst(getResources().getString(R.string.pin_placeholder), getResources().getString(R.string.pin_char)));
				if(myPin.size() == myNumPlaceHolder && myConfirmationListener != null)
				{
					myConfirmationListener.onPinConfirm();
				}
			}
			else
			{
				// In free-length mode the mask grows by one character per digit.
				myTxbPin.setText(myTxbPin.getText() + getResources().getString(R.string.pin_char));
			}
		}
		validateOkState();
	}

	@OnClick (R.id.pinView_btnOK)
	public void onOkClick(View button)
	{
		if(myConfirmationListener!=null)
		{
			myConfirmationListener.onPinConfirm();
		}
		validateOkState();
	}




	@OnClick (R.id.pinView_btnDel)
	public void onDelClick(View button)
	{
		deleteNumber();
		validateOkState();
	}

	public void clearPin()
	{
		myPin.clear();
		updatePinView();
		validateOkState();
	}

	public int[] getPin()
	{
		int[] result = new int[myPin.size()];
		for(int i = 0; i < result.length; i ++)
		{
			result[i] = myPin.get(i).intValue();
		}

		return result;
	}


	public String getPinString()
	{
		StringBuilder sb = new StringBuilder();
		for(Integer i: myPin)
		{
			sb.append(i);
		}

		return sb.toString();
	}

	public void setPinMin(int minPin)
	{
		this.myMinPin = minPin;
	}

	public void setPinMax(int maxPin)
	{
		this.myMaxPin = maxPin;
	}

	public int getMaxPin()
	{
		return myMaxPin;
	}

	public int getMinPin()
	{
		return myMinPin;
	}

	public PinConfirmed getPinConfirmListener()
	{
		return myConfirmationListener;
	}

	public void setOnPinConfirmListener(PinConfirmed confirmationListener)
	{
		this.myConfirmationListener = confirmationListener;
	}

	/**
	 * Lengths must match before the digits are compared in order; the check stops at the first
	 * difference.
	 */
	public boolean isSamePin(int[] enterredPin)
	{
		if(enterredPin.length != myPin.size())
		{
			return false;
		}

		for(int i = 0; i < myPin.size(); i ++)
		{
			if(enterredPin[i] != myPin.get(i).intValue())
			{
				return false;
			}
		}

		return true;
	}

	public boolean isShowingPinPlaceHolder()
	{
		return myNumPlaceHolder > 0 ? true: false;
	}

	public void setNumOfPinSlots(int numOfPinSlots)
	{
		myNumPlaceHolder = numOfPinSlots;
		// Raising the max keeps btnClick from refusing digits before all slots are full; for
		// example, a max of 4 with 6 slots becomes 6.
		if(myMaxPin < myNumPlaceHolder)
		{
			myMaxPin = myNumPlaceHolder;
		}

		updatePinView();
	}

	private void updatePinView()
	{
		StringBuilder sb = new StringBuilder();
		// With 4 slots and 2 digits this yields two pin characters followed by two placeholders;
		// without slots, the box gets one pin character per digit.
		int total = myNumPlaceHolder > 0 ? myNumPlaceHolder : myPin.size();
		for(int i = 0; i < total; i ++)
		{
			if(myNumPlaceHolder > 0)
			{
				if(i < myPin.size())
				{
					sb.append(getResources().getString(R.string.pin_char));
				}
				else
				{
					sb.append(getResources().getString(R.string.pin_placeholder));
				}
			}
			else
			{
				sb.append(getResources().getString(R.string.pin_char));
			}
		}

		myTxbPin.setText(sb.toString());
	}

	public PinView(Context context)
	{
		super(context);
		init(null, 0);
	}


	public PinView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(attrs, 0);
	}


	public PinView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init(attrs, defStyle);
	}

	private void init(AttributeSet attrs, int defStyle)
	{

		// Inflate the view.
		myPin = new ArrayList<>();
		// The list created just above must exist before validateOkState below reads its size.
		inflate(getContext(), R.layout.sample_pin_view, this);
		ButterKnife.bind(this, this);


		// Load attributes.
		final TypedArray a = getContext().obtainStyledAttributes(
				attrs,
				R.styleable.PinView);

		// The layout editor has no data cache, so the rule lookup and the initial button state are
		// skipped there.
		if (!isInEditMode())
		{
			myLblPinAdvice.setVisibility(GONE);
			ValidationRule.ValidationInfo piVali = DataCacheMgr.getInstance().getValidationRule("devicePin").getInfo();
			myMinPin = piVali.getMinLength();
			myMaxPin = piVali.getMaxLength();

			// Sets the button for the empty PIN straight away, so it starts disabled whenever the
			// min is above zero.
			validateOkState();
		}


		a.recycle();

	}

	private void deleteNumber()
	{
		if(!myPin.isEmpty())
		{
			myPin.remove(myPin.size() - 1);

			// Free-length mode trims one character off the mask, while slot mode rebuilds the text
			// so the freed slot shows a placeholder again.
			if(myNumPlaceHolder <= 0)
			{
				myTxbPin.setText(myTxbPin.getText().subSequence(0, myTxbPin.getText().length() - 1));
			}
			else
			{
				updatePinView();
			}
		}
	}

	public void validateOkState()
	{
		// In slot mode the button is left untouched, since confirmation happens automatically when
		// the slots fill.
		if (myNumPlaceHolder <= 0)
		{
			boolean minPinFlag = false;

			boolean maxPinFlag = false;

			// With a min of 4 and a max of 6, three digits fail the min check, which disables the
			// button and blanks its text; four to six digits enable it.
			minPinFlag = (myMinPin == NO_VALUE_SELECTED) ? (true) :
					((myMinPin != NO_VALUE_SELECTED) ? (myPin.size() >= myMinPin) : (true));

			maxPinFlag = (myMaxPin == NO_VALUE_SELECTED) ? (true) :
					((myMaxPin != NO_VALUE_SELECTED) ? (myPin.size() <= myMaxPin) : (true));


			if (minPinFlag && maxPinFlag)
			{

				myBtnOk.setEnabled(true);
				myBtnOk.setText(OK_TEXT_ENABLED);
				myBtnOk.setTextColor(Color.WHITE);
				myBtnOk.setContentDescription(getContext().getString(R.string.accessibility_set_pin_btn_ok));
			} else
			{
				myBtnOk.setEnabled(false);
				myBtnOk.setText(OK_TEXT_DISABLED);
				myBtnOk.setContentDescription("");
			}
		}
	}

	public void setPinAdviceTextVisibility(boolean visible)
	{
		myLblPinAdvice.setVisibility(visible ?  VISIBLE : GONE);
	}

	public CharSequence getPinDisclaimerText()
	{
		return myLblPinAdvice.getText();
	}

	public void setPinAdviceText(CharSequence advice)
	{
		myLblPinAdvice.setText(advice);
	}
}
