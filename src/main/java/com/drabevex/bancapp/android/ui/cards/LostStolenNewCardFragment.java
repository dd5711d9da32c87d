/*
 * Shows the wizard step where a stopped card can be replaced. The description is filled with the
 * local and international phone numbers from the cached configuration. The order control reports
 * TRUE, and advancing the wizard through onIncrement reports FALSE. The no-card control asks for
 * confirmation, where OK closes the whole wizard and Cancel only dismisses the dialog. View fields
 * are bound in onCreateView and released in onDestroyView.
 */
package com.drabevex.bancapp.android.ui.cards;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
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
import com.drabevex.bancapp.android.managers.DataCacheMgr;
import com.drabevex.bancapp.android.mappings.Configurations;
import com.drabevex.bancapp.android.ui.helpers.SingleStepFragment;

public class LostStolenNewCardFragment extends SingleStepFragment{

    @BindView(R.id.cardLost_order)
    TextView myOrderNewCard;

    @BindView(R.id.cardLost_nocard)
    TextView myNoNewCard;

    @BindView(R.id.cardLost_lblOrderCardDesc)
    TextView myOrderCardDesc;

    private Unbinder unbinder;


    /**
     * Both arguments are ignored, and unlike LostStolenStep1Fragment no target fragment is set on
     * the new instance.
     */
    public static LostStolenNewCardFragment newInstance(Fragment newTarget, int requestCode){

        LostStolenNewCardFragment fragment = new LostStolenNewCardFragment();

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.cards_fragment_lost_step3, container, false);

        unbinder = ButterKnife.bind(this, view);

        // The cached configuration must already hold phone numbers, since each getter result is
        // dereferenced without a check.
        Configurations configurations = DataCacheMgr.getInstance().getConfiguration();

        String localPhone = configurations.getMyPhoneNumbers().getMyLocalPhone();
        String internationalPhone = configurations.getMyPhoneNumbers().getMyInternationalPhone();

        // The template takes the local number first and the international number second.
        myOrderCardDesc.setText(String.format(getString(R.string.card_lost_card_stopped_desc), localPhone, internationalPhone));

        myOrderNewCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                setResult(Boolean.TRUE);

            }
        });

        myNoNewCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AlertDialog.Builder builder;
                // Same theme choice as the wizard's own dialog: the post-LOLLIPOP style on API 21
                // and above.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    builder = new AlertDialog.Builder(getActivity(), R.style.MyDialogThemePostLollipop);
                } else {
                    builder = new AlertDialog.Builder(getActivity(), R.style.MyDialogThemePreLollipop);
                }


                builder.setMessage(R.string.confirm_nocard);
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        closeWizard();

                    }
                });
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        dialog.dismiss();
                    }
                });


                builder.show();
            }
        });

        return view;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView( );
        // Releases the bound views after the view is destroyed; the fields stay null until the
        // next onCreateView.
        unbinder.unbind();
    }

    @Override
    protected void onIncrement() {

        // Advancing without a choice counts as declining, which makes the wizard show its
        // order-or-close dialog.
        setResult(Boolean.FALSE);
    }

    @Override
    public void onDetach()
    {
        super.onDetach( );
    }
}
