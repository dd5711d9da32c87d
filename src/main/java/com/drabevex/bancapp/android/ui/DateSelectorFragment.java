package com.drabevex.bancapp.android.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CalendarView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.drabevex.bancapp.android.R;
import com.drabevex.bancapp.android.core.util.DateUtils;

import java.util.Calendar;

/**
 * Date selection, declared in layouts as a &lt;fragment&gt; and shown or hidden by its host. The user
 * picks a day on the calendar and confirms it; with a "no date" label set, a second button selects
 * no date at all. The host activity gets the choice through {@link OnDateSelectListener}.
 */
public class DateSelectorFragment extends Fragment {

	/* Member Variables */
	/** The earliest day that can be picked, at the start of that day. */
	private Calendar myStartDate;
	/** The day shown as picked, never before myStartDate. */
	private Calendar mySelectedDate;
	private String myHeaderText;
	/** Label of the "no date" choice; without one the choice is not offered. */
	private String myNoDateLabel;

	/* View Elements */
	private TextView myLblHeader;
	private CalendarView myCalendar;
	private Button myBtnNoDate;

	/* Listener */
	private OnDateSelectListener myListener;

	/* UI Lifecycle Methods */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_date_selector, container, false);
		myLblHeader = (TextView) view.findViewById(R.id.dateSelector_lblHeader);
		myCalendar = (CalendarView) view.findViewById(R.id.dateSelector_calendar);
		myBtnNoDate = (Button) view.findViewById(R.id.dateSelector_btnNoDate);

		view.findViewById(R.id.dateSelector_btnSelect).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				myListener.onDateSelected(getSelectedDate());
			}
		});
		myBtnNoDate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				myListener.onDateSelected(null);
			}
		});

		myCalendar.setOnDateChangeListener(new CalendarView.OnDateChangeListener() {
			@Override
			public void onSelectedDayChange(CalendarView calendarView, int year, int month, int dayOfMonth) {
				Calendar picked = Calendar.getInstance();
				picked.set(year, month, dayOfMonth);
				mySelectedDate = DateUtils.normaliseTime(picked);
				// A tap does not move the view's own date, so getDate would still report the old day.
				calendarView.setDate(mySelectedDate.getTimeInMillis(), false, false);
			}
		});

		// Values set before the view existed are applied now.
		showStartDate();
		showSelectedDate();
		showHeaderText();
		showNoDateLabel();
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		myLblHeader = null;
		myCalendar = null;
		myBtnNoDate = null;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		try {
			myListener = (OnDateSelectListener) getActivity();
		} catch (ClassCastException e) {
			throw new ClassCastException(getActivity().getClass().getSimpleName()
				+ " must implement " + OnDateSelectListener.class.getSimpleName());
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		myListener = null;
	}

	/**
	 * Sets the earliest day that can be picked. A picked day before it moves up to it.
	 */
	public void setStartDate(Calendar startDate) {
		myStartDate = toDay(startDate);
		if (mySelectedDate == null || mySelectedDate.before(myStartDate)) {
			mySelectedDate = (Calendar) myStartDate.clone();
		}
		showStartDate();
		showSelectedDate();
	}

	/**
	 * Shows the given day as picked; a day before the start date is shown as the start date.
	 */
	public void setSelectedDate(Calendar selectedDate) {
		mySelectedDate = toDay(selectedDate);
		if (myStartDate != null && mySelectedDate.before(myStartDate)) {
			mySelectedDate = (Calendar) myStartDate.clone();
		}
		showSelectedDate();
	}

	public void setHeaderText(String headerText) {
		myHeaderText = headerText;
		showHeaderText();
	}

	/**
	 * Offers a choice of no date under this label; choosing it selects null.
	 */
	public void setNoDateLabel(String noDateLabel) {
		myNoDateLabel = noDateLabel;
		showNoDateLabel();
	}

	/**
	 * The same calendar day at the start of the day in this device's zone, the zone the calendar
	 * view shows. A date read from the server keeps the bank's zone; its day is what counts.
	 */
	private static Calendar toDay(Calendar date) {
		Calendar day = Calendar.getInstance();
		day.clear();
		day.set(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
		return day;
	}

	/** The day shown as picked on the calendar, at the start of the day. */
	private Calendar getSelectedDate() {
		Calendar picked = Calendar.getInstance();
		picked.setTimeInMillis(myCalendar.getDate());
		return DateUtils.normaliseTime(picked);
	}

	private void showStartDate() {
		if (myCalendar != null && myStartDate != null) {
			myCalendar.setMinDate(myStartDate.getTimeInMillis());
		}
	}

	private void showSelectedDate() {
		if (myCalendar != null && mySelectedDate != null) {
			myCalendar.setDate(mySelectedDate.getTimeInMillis(), false, true);
		}
	}

	private void showHeaderText() {
		if (myLblHeader != null) {
			myLblHeader.setText(myHeaderText);
			myLblHeader.setVisibility(TextUtils.isEmpty(myHeaderText) ? View.GONE : View.VISIBLE);
		}
	}

	private void showNoDateLabel() {
		if (myBtnNoDate != null) {
			myBtnNoDate.setText(myNoDateLabel);
			myBtnNoDate.setVisibility(TextUtils.isEmpty(myNoDateLabel) ? View.GONE : View.VISIBLE);
		}
	}

	/**********************************************************************************************
	 *                                 INNER OBJECTS
	 **********************************************************************************************/
	/* Listener Interface */
	public interface OnDateSelectListener {
		/**
		 * @param selectedDate the picked day at the start of the day, or null for "no date"
		 */
		void onDateSelected(Calendar selectedDate);
	}
}
