/*
 * Parses four scheduled payments from JSON with a Gson adapter for Calendar fields and sorts them
 * with ScheduledPayment.SchedulePaymentComparator. It checks the resulting order, then feeds the
 * sorted list to FuturePaymentsAdapter. Finally it checks the section count, the rows per section
 * and the views at chosen flat positions.
 */
package com.drabevex.bancapp.android.bat.main;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.drabevex.bancapp.android.R;
import com.drabevex.bancapp.android.mappings.ScheduledPayment;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializer;
import com.google.gson.reflect.TypeToken;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The future-payments list: payments sorted by next date (then name), one dated section per day.
 */
@RunWith(RobolectricTestRunner.class)
public class FuturePaymentsOrderTest {

    /**
     * Two payments fall on 2025-03-05, one on 2025-03-03, and one on 2024-03-03, the same day a
     * year earlier.
     */
    private static final String PAYMENTS = "["
            + payment(1, "2025-03-05", "Zed Rentals")
            + "," + payment(2, "2025-03-03", "Bob Plumbing")
            + "," + payment(3, "2025-03-05", "Amy Tutoring")
            + "," + payment(4, "2024-03-03", "Old Gym") + "]";

    @Test
    public void paymentsAreListedByNextDateInDaySections() {
        List<ScheduledPayment> payments = parse(PAYMENTS);
        // Ordering is by next date, then by name for ties: Old Gym (2024), Bob Plumbing (3 March),
        // then Amy Tutoring before Zed Rentals on 5 March.
        Collections.sort(payments, ScheduledPayment.SchedulePaymentComparator);

        List<String> order = new ArrayList<>();
        for (ScheduledPayment payment : payments) {
            // The expected list holds references, so toString is expected to give each payment's
            // reference.
            order.add(payment.toString());
        }
        assertEquals(List.of("Old Gym", "Bob Plumbing", "Amy Tutoring", "Zed Rentals"), order);

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FuturePaymentsAdapter adapter = new FuturePaymentsAdapter(null, activity, payments);
        FrameLayout parent = new FrameLayout(activity);
        // The same day a year apart is its own section.
        assertEquals(3, adapter.getSectionCount());
        // Sections for 3 Mar 2024, 3 Mar 2025 and 5 Mar 2025 hold 1, 1 and 2 payments.
        assertEquals(List.of(1, 1, 2), List.of(adapter.getCountForSection(0), adapter.getCountForSection(1), adapter.getCountForSection(2)));
        // Flat positions: 0 header, 1 Old Gym, 2 header, 3 Bob Plumbing, 4 header for 05 MAR 2025,
        // 5 Amy Tutoring, 6 Zed Rentals.
        assertEquals("05 MAR 2025", ((TextView) adapter.getView(4, null, parent).findViewById(R.id.textItem)).getText().toString());
        assertEquals("Zed Rentals", ((TextView) adapter.getView(6, null, parent).findViewById(R.id.futurePaysToNameTV)).getText().toString());
    }

    private static String payment(int id, String nextDate, String reference) {
        // startDate and nextDate are given the same value; the destination account is "20"
        // followed by the id, and the amount is 1000.
        return "{\"paymentId\":" + id + ",\"startDate\":\"" + nextDate + "\",\"nextDate\":\"" + nextDate + "\","
                + "\"fromAccountNumber\":\"10234567\",\"toAccountNumber\":\"20" + id + "\",\"yourReference\":\""
                + reference + "\",\"amount\":1000,\"amountType\":\"VALUE\",\"canEdit\":true,\"canDelete\":true,"
                + "\"payeeType\":0,\"frequency\":{\"frequencyId\":1,\"description\":\"Once\",\"frequencyUnit\":\"O\"}}";
    }

    private static List<ScheduledPayment> parse(String json) {
        // Each date string is parsed with the US locale as yyyy-MM-dd into a Calendar at local
        // midnight; a ParseException becomes an IllegalArgumentException, so a bad date fails the
        // test.
        Gson gson = new GsonBuilder().registerTypeAdapter(Calendar.class, (JsonDeserializer<Calendar>) (element, type, context) -> {
            try {
                Calendar day = Calendar.getInstance();
                day.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(element.getAsString()));
                return day;
            } catch (ParseException e) {
                throw new IllegalArgumentException(e);
            }
        }).create();
        // The anonymous TypeToken subclass keeps the generic type, so Gson builds ScheduledPayment
        // elements in an ArrayList that Collections.sort can reorder in place.
        return gson.fromJson(json, new TypeToken<ArrayList<ScheduledPayment>>() { }.getType());
    }
}
