/*
 * Lets the user draw an unlock pattern on a LockPatternView and turns it into an array of digits 1
 * to 9. onCreateView binds the views, reads the minimum and maximum length from the "devicePin"
 * validation rule, and registers the fragment as the pattern listener. onPatternDetected then
 * checks the length, stores or compares the entry, and reports through EnterValidationFrag's
 * notify methods. When confirmation is required, the first valid pattern is stored and the second
 * must match it cell for cell. The theme flag may be set before the view exists and is applied
 * when the view is created.
 */
package com.drabevex.bancapp.android.ui;

import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.drabevex.bancapp.android.R;
import com.drabevex.bancapp.android.bat.lockpattern.LockPatternView;
import com.drabevex.bancapp.android.bat.lockpattern.UI;
import com.drabevex.bancapp.android.managers.DataCacheMgr;
import com.drabevex.bancapp.android.mappings.ValidationRule;

import java.util.List;

/**
 * Provides UI for pattern input by using {@link LockPatternView} view.
 */
public class EnterPatternFrag extends EnterValidationFrag implements LockPatternView.OnPatternListener {

	/**
	 * Bundle key for the header text that newInstance stores and onCreateView reads back.
	 */
	private final static String ARG_HEADER_TEXT = "HEADER_TEXT";

	@BindView(R.id.enterPattern_lblHeader)
	TextView myHeaderText;

	@BindView(R.id.enterPattern_patternView)
	LockPatternView myPatternView;

	@BindView(R.id.enterPattern_rlBackground)
	ViewGroup myVGBackground;

	private boolean myIsLightTheme;
	/**
	 * Both limits come from the "devicePin" rule in onCreateView; they bound the accepted pattern
	 * length and fill the header and error message placeholders.
	 */
	private int myMinPatternLength;
	private int myMaxPatternLength;

	private Unbinder unbinder;

	public static EnterPatternFrag newInstance(String headerText) {
		EnterPatternFrag tabFrag = new EnterPatternFrag();

		// Supply headerText input as an argument.
		Bundle args = new Bundle();
		args.putString(ARG_HEADER_TEXT, headerText);
		tabFrag.setArguments(args);
		return tabFrag;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_enter_pattern, container, false);
		unbinder = ButterKnife.bind(this,view);

		// Example: a minimum of 4 and a maximum of 9 means patterns of 4 to 9 cells are accepted.
		ValidationRule.ValidationInfo patternInfo = DataCacheMgr.getInstance()
				.getValidationRule("devicePin").getInfo();

		myMinPatternLength = patternInfo.getMinLength();
		myMaxPatternLength = patternInfo.getMaxLength();

		myPatternView.setOnPatternListener(this);

		// The header is only set when arguments exist, as they do for instances made by
		// newInstance.
		if (getArguments() != null) {
			String headerTextString = getArguments().getString(ARG_HEADER_TEXT);
			setDefaultHeader(headerTextString);
			resetHeader();
		}

		initView(view);
		// Reapplies a theme chosen before the view existed; before binding, setLightTheme only
		// records the flag.
		setLightTheme(myIsLightTheme);

		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		unbinder.unbind();
	}

	public void setLightTheme(boolean isLightTheme) {
		myIsLightTheme = isLightTheme;

		// The views are null until onCreateView binds them; the flag is still stored for that
		// later call.
		if (myPatternView != null) {
			myPatternView.setLightTheme(isLightTheme);
			if (isLightTheme) {
				myHeaderText.setTextColor(getResources().getColor(R.color.login_top_message));
			} else {
				myHeaderText.setTextColor(ContextCompat.getColor(getActivity(), R.color.default_dark_grey));
			}
		}
	}

	private void initView(View rootView) {
		UI.adjustDialogSizeForLargeScreen(getActivity().getWindow());

		boolean enableHaptic = false;
		try {
			// Haptic feedback follows the system setting, defaulting to 0 (off) when it is absent;
			// any error while reading leaves it off.
			enableHaptic = Settings.System.getInt(rootView.getContext().getContentResolver(), Settings.System.HAPTIC_FEEDBACK_ENABLED, 0) != 0;
		} catch (Throwable ignore) {
		}
		myPatternView.setTactileFeedbackEnabled(enableHaptic);

		// On large screens the pattern view is forced square, sized alp_lockpatternview_size
		// pixels on each side.
		if (getResources().getBoolean(R.bool.alp_is_large_screen)) {
			int px = getResources().getDimensionPixelSize(R.dimen.alp_lockpatternview_size);
			ViewGroup.LayoutParams p = myPatternView.getLayoutParams();
			p.width = px;
			p.height = px;
			myPatternView.setLayoutParams(p);
		}
	}

	@Override
	public void clearPin() {
		myPatternView.clearPattern();
	}

	@Override
	public void setHeaderText(String headerText) {
		String finalHeader;

		// The header is a format string: with min and max both 4 only 4 is passed, with min 4 and
		// max 6 both 4 and 6 are passed, so the string needs the matching number of placeholders.
		if (myMinPatternLength == myMaxPatternLength) {
			finalHeader = String.format(headerText, myMinPatternLength);
		} else {
			finalHeader = String.format(headerText, myMinPatternLength, myMaxPatternLength);
		}

		myHeaderText.setText(finalHeader);
	}

	@Override
	public void onPatternStart() {
		myPatternView.setDisplayMode(LockPatternView.DisplayMode.Correct);
	}

	@Override
	public void onPatternCleared() {

	}

	@Override
	public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {

	}

	@Override
	public void onPatternDetected(List<LockPatternView.Cell> pattern) {
		// Check for minimum pattern length.
		int patternSize = pattern.size();
		// The upper bound is checked too. Example: with min 4 and max 9, a 3-cell pattern fails
		// and shows the from/to message filled with 4 and 9.
		if (patternSize < myMinPatternLength || patternSize > myMaxPatternLength) {
			// Doesn't meet requirements. Alert the user.
			String msg;
			if (myMinPatternLength == myMaxPatternLength) {
				msg = String.format(getString(R.string.doesnt_meet_requirements), myMinPatternLength);
			} else {
				msg = String.format(getString(R.string.doesnt_meet_requirements_part_from_to), myMinPatternLength, myMaxPatternLength);
			}

			showIncorrectPinDialog(msg);
		}
		// First time entering pin
		else if (doesRequirePinConfirmation()) {
			// getEnteredPin stays null until the first valid entry, which tells the first entry
			// apart from the confirmation.
			if (getEnteredPin() == null) {
				setEnteredPin(getPatternAsArray(pattern));
				notifyPinEntered();
			}
			// Confirm pin
			else {
				if (doesPatchMatch(pattern)) {
					notifyPinConfirmed();
				} else {
					// Pin doesn't match.. Alert the user.
					String msg = getString(R.string.does_not_match);
					showIncorrectPinDialog(msg);
					notifyPinFailed();
				}
			}
		} else {
			// Without confirmation, a single valid pattern is taken as final.
			setEnteredPin(getPatternAsArray(pattern));
			notifyPinConfirmed();
		}

		// The drawn pattern is cleared after every detection, whether it was rejected, stored or
		// confirmed.
		myPatternView.clearPattern();

	}

	/**
	 * Checks whether the given pattern matches the pattern entered first; false if none was entered yet.
	 * @param pattern The 2nd entered pin
	 * @return return true if patterns match
	 */
	private boolean doesPatchMatch(List<LockPatternView.Cell> pattern) {
		if (getEnteredPin() == null) {
			return false;
		} else {
			int[] previousPattern = getEnteredPin();
			int[] newPattern = getPatternAsArray(pattern);

			// The lengths are compared first, so the loop below never reads past either array.
			if (previousPattern.length != pattern.size()) {
				return false;
			} else {
				for (int i = 0; i < pattern.size(); i++) {
					if (previousPattern[i] != newPattern[i]) {
						return false;
					}
				}
			}
		}
		return true;
	}

	private int[] getPatternAsArray(List<LockPatternView.Cell> pattern) {
		// Each cell becomes column * 3 + row + 1; for example row 2, column 1 gives 6. A cell
		// outside the 3x3 grid would leave 0 in its slot.
		int[] newPattern = new int[pattern.size()];

		// Convert each cell into a number from 1 to 9, counted column by column.
		for (int i = 0; i < pattern.size(); i++) {
			LockPatternView.Cell cell = pattern.get(i);
			if (cell.getColumn() == 0 && cell.getRow() == 0) {
				newPattern[i] = 1;
			} else if (cell.getColumn() == 0 && cell.getRow() == 1) {
				newPattern[i] = 2;
			} else if (cell.getColumn() == 0 && cell.getRow() == 2) {
				newPattern[i] = 3;
			} else if (cell.getColumn() == 1 && cell.getRow() == 0) {
				newPattern[i] = 4;
			} else if (cell.getColumn() == 1 && cell.getRow() == 1) {
				newPattern[i] = 5;
			} else if (cell.getColumn() == 1 && cell.getRow() == 2) {
				newPattern[i] = 6;
			} else if (cell.getColumn() == 2 && cell.getRow() == 0) {
				newPattern[i] = 7;
			} else if (cell.getColumn() == 2 && cell.getRow() == 1) {
				newPattern[i] = 8;
			} else if (cell.getColumn() == 2 && cell.getRow() == 2) {
				newPattern[i] = 9;
			}
		}
		return newPattern;
	}

}
