/*
 * Dialog listing the transfers scheduled for one date. newInstance stores the list as a
 * serializable argument, and onCreateView reads it back. The title takes the first transfer's
 * date, a simple list adapter shows each transfer, and OK closes the dialog.
 */
package com.drabevex.bancapp.android.bat.main;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.drabevex.bancapp.android.R;
import com.drabevex.bancapp.android.core.util.DateUtils;
import com.drabevex.bancapp.android.core.util.StringUtils;
import com.drabevex.bancapp.android.pojo.TransferPayment;

import java.util.ArrayList;

public class SchedulePaymentsDailog extends DialogFragment {

    private static final String ARG_PAYMENT = "PAYMENT";
	
    private static final String DATE_FORMAT = "dd MMM yyyy";

    /**
     * onCreateView reads element 0 of this list for its title, so the list passed in must not be
     * empty.
     */
    public static SchedulePaymentsDailog newInstance(ArrayList<TransferPayment> payments) {
        SchedulePaymentsDailog f = new SchedulePaymentsDailog();
        Bundle bundle = new Bundle();
        bundle.putSerializable(ARG_PAYMENT, payments);
        f.setArguments(bundle);
        return f;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
    	View view = inflater.inflate(R.layout.fragment_list_schedule_payments, container);
    	
        ListView lv = (ListView) view.findViewById(R.id.list);
        ArrayList<TransferPayment> list = (ArrayList<TransferPayment>) getArguments().getSerializable(ARG_PAYMENT);

        TextView title = (TextView) view.findViewById(R.id.title);
        // The date comes from the first transfer alone, and the whole list is presented as that
        // date's payments.
        title.setText("Scheduled payments for \n" + DateUtils.formatDate(list.get(0).getTransferDate(), DATE_FORMAT));
        
        // The adapter reads the unpacked argument list directly.
        lv.setAdapter(new Adapter(list));

        Button ok = (Button) view.findViewById(R.id.ok);
        ok.setOnClickListener(new View.OnClickListener() {
        	@Override
	        public void onClick(final View view) {
	            dismiss();
	        }
        });
        return view;
    }

    /**
     * Shows the payments by plain position, so item ids are just their indices.
     */
    private static class Adapter extends BaseAdapter {

        private ArrayList<TransferPayment> myPayments;

        public Adapter(final ArrayList<TransferPayment> payments) {
            super();
            myPayments = payments;
        }

        @Override
        public int getCount() {
            return myPayments.size();
        }

        @Override
        public Object getItem(final int position) {
            return myPayments.get(position);
        }

        @Override
        public long getItemId(final int position) {
            return position;
        }

        /**
         * Reuses the recycled row when one is given. Every field is set on each call, so a
         * recycled row keeps no text from its last payment.
         */
        @Override
        public View getView(final int position, final View convertView, final ViewGroup parent) {

            View view = convertView;

            if (view == null) {
                view = View.inflate(parent.getContext(), R.layout.schedule_payments_item4, null);
            }
            
            TextView desc = (TextView) view.findViewById(R.id.desc);
            TextView from = (TextView) view.findViewById(R.id.from);
            TextView to = (TextView) view.findViewById(R.id.to);
            TextView amount = (TextView) view.findViewById(R.id.amount);

            TransferPayment scheduledTransfer = (TransferPayment) getItem(position);

            // An empty or null description hides its line, which frees the space in the row.
            if (TextUtils.isEmpty(scheduledTransfer.getDesc())) {
                desc.setVisibility(View.GONE);
            } else {
                desc.setVisibility(View.VISIBLE);
                desc.setText(scheduledTransfer.getDesc());
            }

            from.setText(scheduledTransfer.getAccount().getLabel());
            // The destination shows the biller name when present, otherwise the destination
            // account name.
            if (TextUtils.isEmpty(scheduledTransfer.getBillerName())) {
            	to.setText(scheduledTransfer.getToAccountName());
            } else {
            	to.setText(scheduledTransfer.getBillerName());
            }
           

            // The cents value goes straight to the shared currency formatter.
            amount.setText(StringUtils.formatToCurrency(scheduledTransfer.getAmountInCents()));

            return view;
        }
    }
}
