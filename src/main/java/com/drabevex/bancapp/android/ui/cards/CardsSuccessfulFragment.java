package com.drabevex.bancapp.android.ui.cards;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.drabevex.bancapp.android.R;
import com.drabevex.bancapp.android.ui.helpers.SingleStepFragment;

/**
 * Last wizard step: tells the user the card has been ordered. Done (its own button or the wizard's
 * next button) reports true and closes the wizard.
 */
public class CardsSuccessfulFragment extends SingleStepFragment {

    private static final String ARG_PRIMARY_TEXT = "ARG_PRIMARY_TEXT";
    private static final String ARG_SECONDARY_TEXT = "ARG_SECONDARY_TEXT";

    TextView myLblPrimary;
    TextView myLblSecondary;
    TextView myDoneButton;

    private Unbinder unbinder;

    public CardsSuccessfulFragment() {
        // Required empty public constructor
    }

    public static CardsSuccessfulFragment newInstance(int primaryStringRes, int secondaryStringRes) {
        CardsSuccessfulFragment fragment = new CardsSuccessfulFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PRIMARY_TEXT, primaryStringRes);
        args.putInt(ARG_SECONDARY_TEXT, secondaryStringRes);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.cards_fragment_successful, container, false);
        unbinder = ButterKnife.bind(this, view);

        myLblPrimary.setText(getArguments().getInt(ARG_PRIMARY_TEXT));
        myLblSecondary.setText(getArguments().getInt(ARG_SECONDARY_TEXT));
        myDoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onIncrement();
            }
        });
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @Override
    protected void onIncrement() {
        // The wizards unbox this result, so it must not be null.
        setResult(Boolean.TRUE);
        closeWizard();
    }
}
