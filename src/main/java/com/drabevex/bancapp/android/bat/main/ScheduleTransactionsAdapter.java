/*
 * Groups a list of transfer payments into day sections for a pinned-header list. The constructor
 * walks the list once. It starts a new section whenever a transfer's year, month or day differs
 * from the date of the section last started, and records the header date and the list index of
 * that section's first transfer. Item lookup, section sizes and month positions are all derived
 * from those start indices. So transfers of one day form a single section only when they sit next
 * to each other in the list.
 */
package com.drabevex.bancapp.android.bat.main;

import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drabevex.bancapp.android.R;
import com.drabevex.bancapp.android.core.util.DateUtils;
import com.drabevex.bancapp.android.core.util.StringUtils;
import com.drabevex.bancapp.android.pojo.TransferPayment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import za.co.immedia.pinnedheaderlistview.SectionedBaseAdapter;

public class ScheduleTransactionsAdapter extends SectionedBaseAdapter {

    /**
     * Backing list, kept by reference; the section data describes its order at construction time.
     */
    List<TransferPayment> myTransfers;
    /**
     * One Calendar per section, taken from that section's first transfer.
     */
    List<Calendar> mySectionHeaders;
    /**
     * Maps each section number to the index in myTransfers of its first transfer. Keys run 0, 1,
     * 2… in order.
     */
    SparseIntArray mySectionsCountMap;
    public static final int SECTION_NOT_FOUND = -1;

    public ScheduleTransactionsAdapter(List<TransferPayment> myTransfers) {
        this.myTransfers = myTransfers;
        this.mySectionsCountMap = new SparseIntArray();
        mySectionHeaders = new ArrayList<>();
        Calendar lastDate = null;

        for (int i = 0; i < myTransfers.size(); i++) {
            TransferPayment transfer = myTransfers.get(i);
            // Year, month and day of month are compared against the date of the last section
            // started.
            if (lastDate == null || transfer.getTransferDate().get(Calendar.YEAR) != lastDate.get(Calendar.YEAR) ||
                    transfer.getTransferDate().get(Calendar.MONTH) != lastDate.get(Calendar.MONTH) ||
                    transfer.getTransferDate().get(Calendar.DAY_OF_MONTH) != lastDate.get(Calendar.DAY_OF_MONTH)) {
                //This is the start of a new section...
                mySectionHeaders.add(transfer.getTransferDate());
                // The section's own Calendar object is kept here, so later transfers are compared
                // against the first transfer of the current section.
                lastDate = transfer.getTransferDate();
                // Using the current size as the key keeps section numbers consecutive. For dates
                // [1 Mar, 1 Mar, 2 Mar, 5 Mar] the map becomes {0:0, 1:2, 2:3}.
                mySectionsCountMap.put(mySectionsCountMap.size(), i);
            }
        }
    }

    @Override
    public Object getItem(int section, int position) {
        return this.myTransfers.get((int) getItemId(section, position));
    }

    @Override
    public long getItemId(int section, int position) {
        // The flat index is the section start plus the offset inside it. With the map above,
        // section 1 position 0 gives 2, the third transfer.
        return mySectionsCountMap.get(section) + position;
    }

    /**
     * Returns a row position that counts header rows as well as transfers, for the month and year
     * of the given date. It scans headers assuming they ascend. Example: headers 28 Feb (start 0)
     * and 1 Mar (start 2), asking for March, gives 2 + 1 = 3: one header plus two transfers come
     * before March's header.
     */
    public int getFirstMonthIndex(Calendar str) {
        int numberOfHeaders = 0;
        for (int i = 0; i < mySectionHeaders.size(); i++) {
            if (str.get(Calendar.MONTH) == mySectionHeaders.get(i).get(Calendar.MONTH) && str.get(Calendar.YEAR) == mySectionHeaders.get(i).get(Calendar.YEAR)) {
                //This is the index we want!
                int location = mySectionsCountMap.get(i) + numberOfHeaders;
                return location;
            } else if (mySectionHeaders.get(i).get(Calendar.YEAR) > str.get(Calendar.YEAR) || (mySectionHeaders.get(i).get(Calendar.MONTH) > str.get(Calendar.MONTH) && mySectionHeaders.get(i).get(Calendar.YEAR) == str.get(Calendar.YEAR))) {
                //We went past this one! go back to the previous location...
                int indexToGoTo = i;
                // If even the first header is later than the wanted month, the index stays at 0.
                if (indexToGoTo > 0) { //one before, so should be in the previous month
                    --indexToGoTo;
                }
                // Example: headers Jan (start 0) and Apr (start 3), asking for March, stops at Apr
                // and steps back to Jan, giving 0 + 0 = 0.
                int location = mySectionsCountMap.get(indexToGoTo) + indexToGoTo;
                return location;
            } else {
                //Keep looking...
                ++numberOfHeaders;
            }
        }

        // Reached when there are no headers or every header is in an earlier month.
        return SECTION_NOT_FOUND;
    }

    @Override
    public int getSectionCount() {
        return mySectionHeaders.size();
    }

    @Override
    public int getCountForSection(int section) {
        int count = 0;
        // The last section runs to the end of the list. With 4 transfers and the last section
        // starting at 3, the count is 1.
        if (section == mySectionsCountMap.size() - 1) {
            count = myTransfers.size() - mySectionsCountMap.get(section);
        } else {
            // Other sections end where the next one starts, for example 3 - 2 = 1 for section 1
            // above.
            count = mySectionsCountMap.get(section + 1) - mySectionsCountMap.get(section);
        }
        return count;
    }

    @Override
    public View getItemView(int section, int position, View convertView, ViewGroup parent) {
        View viewToReturn = convertView;
        if (viewToReturn == null) {
            // A new row is inflated only when no recycled view is passed in; recycled rows have
            // every field reset below.
            viewToReturn = View.inflate(parent.getContext(), R.layout.schedule_payments_item, null);
        }

        TransferPayment curTransfer = (TransferPayment) getItem(section, position);
        TextView tv;
        tv = (TextView) viewToReturn.findViewById(R.id.desc);
        // An empty description hides the line instead of leaving a blank row.
        if (TextUtils.isEmpty(curTransfer.getDesc())) {
            tv.setVisibility(View.GONE);
        } else {
            tv.setVisibility(View.VISIBLE);
            tv.setText(curTransfer.getDesc());
        }

        tv = (TextView) viewToReturn.findViewById(R.id.from);
        tv.setText("From: " + curTransfer.getAccount().getLabel());

        tv = (TextView) viewToReturn.findViewById(R.id.to);
        // Without a target account name, the row shows the biller name.
        if (TextUtils.isEmpty(curTransfer.getToAccountName())) {
            tv.setText("To: " + curTransfer.getBillerName());
        } else {
            tv.setText("To: " + curTransfer.getToAccountName());
        }

        tv = (TextView) viewToReturn.findViewById(R.id.amount);
        tv.setText(StringUtils.formatToCurrency(curTransfer.getAmountInCents()));

        return viewToReturn;
    }

    @Override
    public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
        View viewToReturn = convertView;
        if (viewToReturn == null) {
            viewToReturn = View.inflate(parent.getContext(), R.layout.header_item2, null);
        }
        // The header shows the date of the section's first transfer.
        String formattedDate = DateUtils.formatDate(mySectionHeaders.get(section), "dd MMM yyyy");
        ((TextView) viewToReturn.findViewById(R.id.textItem)).setText(formattedDate);
        return viewToReturn;
    }
}
