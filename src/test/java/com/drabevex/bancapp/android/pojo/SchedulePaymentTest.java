package com.drabevex.bancapp.android.pojo;

import static org.junit.Assert.assertEquals;

import com.drabevex.bancapp.android.core.util.StringUtils;
import com.drabevex.bancapp.android.mappings.Frequency;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * When a payment is made, as the transfer screens, the confirm and receipt screens and the
 * future-payments list read it from a schedule.
 */
@RunWith(RobolectricTestRunner.class)
public class SchedulePaymentTest {

    @Test
    public void aNewPaymentDatedTodayIsPaidNow() {
        SchedulePayment payment = new SchedulePayment();

        assertEquals(SchedulePayment.PaymentType.PAY_NOW, payment.getPaymentType());
        assertEquals("Pay now", StringUtils.getSchedulePaymentString(payment));
    }

    @Test
    public void anEditedFuturePaymentDatedTodayStaysScheduled() {
        // A future payment due today opened for editing keeps its id and date; it must go back to
        // the scheduled-payment endpoint as an update, not be paid again now.
        SchedulePayment payment = new SchedulePayment();
        payment.setPaymentId(42);
        payment.setFrequency(frequency(7, "Once", Frequency.UNIT_ONCE));

        assertEquals(SchedulePayment.PaymentType.ONCE_OFF, payment.getPaymentType());
        assertEquals("Pay once " + day(payment.getStartDate()), StringUtils.getSchedulePaymentString(payment));
    }

    @Test
    public void aRecurringPaymentShowsItsFrequencyAndStart() {
        SchedulePayment payment = new SchedulePayment();
        Calendar start = Calendar.getInstance();
        start.add(Calendar.DAY_OF_MONTH, 3);
        payment.setStartDate(start);
        payment.setNoOfPayments(6);
        payment.setFrequency(frequency(3, "Monthly", Frequency.UNIT_MONTH));

        assertEquals(SchedulePayment.PaymentType.RECURRING, payment.getPaymentType());
        assertEquals(6, payment.getNoOfPayments());
        assertEquals("Monthly " + day(start), StringUtils.getSchedulePaymentString(payment));
    }

    private static Frequency frequency(int id, String description, String unit) {
        Frequency frequency = new Frequency();
        frequency.setFrequencyID(id);
        frequency.setDescription(description);
        frequency.setFreqUnit(unit);
        frequency.setFreqMultiplier(Frequency.MULTIPLER_ONE);
        return frequency;
    }

    private static String day(Calendar date) {
        return new SimpleDateFormat("dd MMM yyyy", Locale.getDefault()).format(date.getTime());
    }
}
