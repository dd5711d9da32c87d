/*
 * Builds an AccountTransactionsAdapter from four transactions inside a PinnedHeaderListView that
 * has a footer, then checks the grouping, flat positions, header and row views, and click routing.
 * setUp creates a fresh list, adapter and click log before each test. The transaction helper
 * writes fields into a Parcel in the order BankTransaction.CREATOR reads them, then rebuilds the
 * object from that Parcel.
 */
package com.drabevex.bancapp.android.bat.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.os.Parcel;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.drabevex.bancapp.android.R;
import com.drabevex.bancapp.android.mappings.BankTransaction;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import za.co.immedia.pinnedheaderlistview.PinnedHeaderListView;

/**
 * The account transactions list as AccountsFragment builds it: one dated section per day in a
 * pinned-header list with a "more" footer, clicks reported as (section, row). Paging runs in
 * BankingJobsTest.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTransactionsAdapterTest {

    private PinnedHeaderListView list;
    private AccountTransactionsAdapter adapter;
    /**
     * Click log, in order: "header N" for a header tap and "section/row" for a row tap; footer
     * taps add nothing.
     */
    private final List<String> clicks = new ArrayList<>();

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        list = new PinnedHeaderListView(activity);
        // The footer counts in list.getCount but not in adapter.getCount, hence 8 against 7 in the
        // grouping test.
        list.addFooterView(View.inflate(activity, R.layout.list_item3, null));
        List<BankTransaction> page = new ArrayList<>();
        // t1 and t2 share 5 March 2024, so they form one section of two rows.
        page.add(transaction("t1", 2024, Calendar.MARCH, 5, 15, "Coffee", -450));
        page.add(transaction("t2", 2024, Calendar.MARCH, 5, 9, "Salary", 250000));
        page.add(transaction("t3", 2024, Calendar.MARCH, 4, 12, "Rent", -120000));
        // Same day and month as t3 but a year earlier, so it must get its own section.
        page.add(transaction("t4", 2023, Calendar.MARCH, 4, 12, "Old rent", -110000));
        adapter = new AccountTransactionsAdapter(page);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new PinnedHeaderListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int section, int position, long id) {
                clicks.add(section + "/" + position);
            }

            @Override
            public void onSectionClick(AdapterView<?> parent, View view, int section, long id) {
                clicks.add("header " + section);
            }
        });
    }

    @Test
    public void groupsTransactionsByDayUnderDatedHeaders() {
        // 5 Mar 2024 (2 rows), 4 Mar 2024 (1 row), 4 Mar 2023 (1 row): the year keeps days apart.
        assertEquals(3, adapter.getSectionCount());
        // Three headers plus four rows gives 7 flat positions: 0 header, 1 and 2 the 5 March rows,
        // 3 header, 4 Rent, 5 header, 6 Old rent.
        assertEquals(7, adapter.getCount());
        assertEquals(8, list.getCount());

        View header = adapter.getView(3, null, list);
        assertEquals("header", header.getTag());
        assertEquals("04 MAR 2024", ((TextView) header.findViewById(R.id.textItem)).getText().toString());
        // Header positions have no item behind them.
        assertNull(adapter.getItem(3));

        // Position 2 is the second row under the first header, the Salary transaction.
        View row = adapter.getView(2, null, list);
        assertEquals("Salary", ((TextView) row.findViewById(R.id.transaction_lblDescription)).getText().toString());
        // The amount is in cents: 250000 shows as $2,500.00, and a debit of -110000 shows as
        // -$1,100.00 with the sign before the dollar.
        assertEquals("$2,500.00", ((TextView) row.findViewById(R.id.transaction_lblAmount)).getText().toString());
        View debit = adapter.getView(6, null, list);
        assertEquals("Old rent", ((TextView) debit.findViewById(R.id.transaction_lblDescription)).getText().toString());
        assertEquals("-$1,100.00", ((TextView) debit.findViewById(R.id.transaction_lblAmount)).getText().toString());
    }

    @Test
    public void clicksAreReportedAsSectionAndRow() {
        // Positions 0, 2, 4 and 6 hit one header and three rows across all three sections; 7 is
        // the footer, one past the adapter's last position.
        for (int position : new int[] {0, 2, 4, 6, 7}) {
            // No child view is passed; the row id comes from the list itself.
            list.performItemClick(null, position, list.getItemIdAtPosition(position));
        }
        // Position 7 is the "more" footer, which has its own click handling.
        assertEquals(List.of("header 0", "0/1", "1/0", "2/0"), clicks);
    }

    private static BankTransaction transaction(String id, int year, int month, int day, int hour,
                                               String description, int cents) {
        Calendar date = Calendar.getInstance();
        // clear drops the current time's fields, so the date is exactly the given day and hour
        // with zero minutes, seconds and milliseconds.
        date.clear();
        date.set(year, month, day, hour, 0);
        Parcel parcel = Parcel.obtain();
        parcel.writeString(id);
        parcel.writeSerializable(date);
        parcel.writeString("TX");
        parcel.writeString(description);
        parcel.writeInt(cents);
        // The Parcel is rewound after writing; without this, createFromParcel would start reading
        // at the end and get no data.
        parcel.setDataPosition(0);
        BankTransaction transaction = BankTransaction.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return transaction;
    }
}
