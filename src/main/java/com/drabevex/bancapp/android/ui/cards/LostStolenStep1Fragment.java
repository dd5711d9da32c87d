/*
 * First wizard step: two labels let the user say whether the card was lost or stolen. The matching
 * BankCard.CardOrderReason is passed to setResult, and the wizard stores it as the order reason
 * for the later requests and the fee lookup.
 */
package com.drabevex.bancapp.android.ui.cards;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.drabevex.bancapp.android.R;
import com.drabevex.bancapp.android.mappings.BankCard;
import com.drabevex.bancapp.android.ui.helpers.SingleStepFragment;

public class LostStolenStep1Fragment extends SingleStepFragment{

    @BindView(R.id.cardLost_lblLost)
    TextView myLblLost;


    @BindView(R.id.cardLost_lblStolen)
    TextView myLblStolen;

    private Unbinder unbinder;

    /**
     * The wizard passes itself and request code 0, so the wizard becomes this step's target
     * fragment.
     */
    public static LostStolenStep1Fragment newInstance(Fragment newTarget, int requestCode){

        LostStolenStep1Fragment fragment = new LostStolenStep1Fragment();
        fragment.setTargetFragment(newTarget, requestCode);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.cards_fragment_lost_step1, container, false);

        unbinder = ButterKnife.bind(this, view);

        myLblLost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                setResult(BankCard.CardOrderReason.LOST);

            }
        });

        myLblStolen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                setResult(BankCard.CardOrderReason.STOLEN);

            }
        });

        return view;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView( );
        // Unbinding after super clears the label fields, so the fragment holds no views between
        // view lifecycles.
        unbinder.unbind();
    }
}
