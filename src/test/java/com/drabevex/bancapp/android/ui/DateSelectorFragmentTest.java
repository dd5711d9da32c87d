/*
 * Hosts a DateSelectorFragment in a bare FragmentActivity whose only view is a container carrying
 * the schedule screen's picker id. The tests drive the fragment's buttons and calendar, then read
 * what the host's listener received. setUp gives the picker a start date of tomorrow before
 * committing it. Each test checks that exactly one date reaches the host, either through the
 * select button or the no-date button.
 */
package com.drabevex.bancapp.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.CalendarView;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import com.drabevex.bancapp.android.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The date picker the schedule screens show: the earliest day, the picked day handed to the host,
 * and the optional "no end date" choice.
 */
@RunWith(RobolectricTestRunner.class)
public class DateSelectorFragmentTest {

    /**
     * The listener the picker reports to; every call is recorded in order, including null when no
     * date is chosen.
     */
    public static class Host extends FragmentActivity implements DateSelectorFragment.OnDateSelectListener {
        final List<Calendar> selected = new ArrayList<>();

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            FrameLayout container = new FrameLayout(this);
            // The container reuses the schedule screen's id so the fragment is added under the
            // same id the app uses.
            container.setId(R.id.schedulePayment_startDatePicker);
            setContentView(container);
        }

        @Override
        public void onDateSelected(Calendar selectedDate) {
            selected.add(selectedDate);
        }
    }

    private Host host;
    private DateSelectorFragment picker;
    private Calendar tomorrow;

    @Before
    public void setUp() {
        host = Robolectric.buildActivity(Host.class).setup().get();
        picker = new DateSelectorFragment();
        // As the schedule screens do: the earliest day is tomorrow, set before the view exists.
        tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        picker.setStartDate(tomorrow);
        host.getSupportFragmentManager().beginTransaction()
                .add(R.id.schedulePayment_startDatePicker, picker).commitNow();
        // Idles the main looper so work the fragment posted while creating its view has run before
        // any test starts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aDayBeforeTheStartIsPickedAsTheStartDay() {
        // Today falls before the start date of tomorrow, so the expected pick is tomorrow; the
        // hour and minute checks show the time of day comes back as midnight.
        picker.setSelectedDate(Calendar.getInstance());
        select();

        Calendar picked = host.selected.get(0);
        assertSameDay(tomorrow, picked);
        assertEquals(0, picked.get(Calendar.HOUR_OF_DAY));
        assertEquals(0, picked.get(Calendar.MINUTE));
        // No no-date label was set here, so the no-date button stays hidden.
        assertEquals(View.GONE, view(R.id.dateSelector_btnNoDate).getVisibility());
    }

    @Test
    public void theDayPickedOnTheCalendarGoesToTheHost() {
        // Sets the date on the calendar widget directly rather than through the fragment, so the
        // handed-back day must come from what the calendar shows.
        Calendar inTenDays = Calendar.getInstance();
        inTenDays.add(Calendar.DAY_OF_MONTH, 10);
        ((CalendarView) view(R.id.dateSelector_calendar)).setDate(inTenDays.getTimeInMillis());
        select();

        assertSameDay(inTenDays, host.selected.get(0));
    }

    @Test
    public void aDateInTheBanksZoneKeepsItsDay() {
        // Dates read from the server keep the bank's zone; the picker shows and hands back that
        // calendar day, whatever the instant is in this device's zone.
        Calendar bankDay = Calendar.getInstance(java.util.TimeZone.getTimeZone("Pacific/Kiritimati"));
        // Midnight five days on in a zone far ahead of UTC. That instant can fall on the previous
        // calendar day in the device's zone, so comparing year, month and day fields checks that
        // the bank zone's day is kept.
        bankDay.add(Calendar.DAY_OF_MONTH, 5);
        bankDay.set(Calendar.HOUR_OF_DAY, 0);
        bankDay.set(Calendar.MINUTE, 0);
        picker.setSelectedDate(bankDay);
        select();

        Calendar picked = host.selected.get(0);
        assertEquals(bankDay.get(Calendar.YEAR), picked.get(Calendar.YEAR));
        assertEquals(bankDay.get(Calendar.MONTH), picked.get(Calendar.MONTH));
        assertEquals(bankDay.get(Calendar.DAY_OF_MONTH), picked.get(Calendar.DAY_OF_MONTH));
    }

    @Test
    public void noEndDateSelectsNoDate() {
        // Setting a no-date label is what shows the no-date button; clicking it hands the host
        // null instead of a Calendar.
        picker.setHeaderText("Select end date");
        picker.setNoDateLabel("No end date");

        View noDate = view(R.id.dateSelector_btnNoDate);
        assertEquals(View.VISIBLE, noDate.getVisibility());
        noDate.performClick();

        assertEquals(1, host.selected.size());
        assertNull(host.selected.get(0));
    }

    /**
     * Exactly one callback is expected per selection; a second callback, or none, fails here.
     */
    private void select() {
        view(R.id.dateSelector_btnSelect).performClick();
        assertEquals(1, host.selected.size());
    }

    private View view(int id) {
        return picker.getView().findViewById(id);
    }

    /**
     * Compares only year and day of year, so differences in time of day are ignored.
     */
    private static void assertSameDay(Calendar expected, Calendar actual) {
        assertEquals(expected.get(Calendar.YEAR), actual.get(Calendar.YEAR));
        assertEquals(expected.get(Calendar.DAY_OF_YEAR), actual.get(Calendar.DAY_OF_YEAR));
    }
}
