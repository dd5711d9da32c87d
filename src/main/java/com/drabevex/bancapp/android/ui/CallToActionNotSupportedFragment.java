/*
 * Shows a fixed message that names the call-to-action url, read from the hosting activity's "url"
 * extra.
 */
package com.drabevex.bancapp.android.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.drabevex.bancapp.android.R;

public class CallToActionNotSupportedFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_calltoactionnotsupported, container, false);
        // The fragment must be attached here, since getActivity is dereferenced directly.
        Intent intent = getActivity().getIntent();
        TextView msgView = (TextView)rootView.findViewById(R.id.message);
        // When the extra is absent, string concatenation inserts the text null.
        msgView.setText("Sorry, CTA\n\n"+intent.getStringExtra("url")+"\n\nnot supported yet.");
        return rootView;
    }
}
