/*
 * Shows two tiles, one for PIN and one for pattern, and passes the user's choice to the hosting
 * activity through the AuthTypeSelector callback. onAttach casts the activity to that callback and
 * onDetach clears it, so a click reaches the host only while the fragment is attached.
 * onCreateView inflates the layout, wraps it with addLoader, binds the tiles with ButterKnife and
 * colours them. onDestroyView releases that binding.
 */
package com.drabevex.bancapp.android.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.drabevex.bancapp.android.R;
import com.drabevex.bancapp.android.core.util.BancappApplication;
import com.drabevex.bancapp.android.pojo.AuthType;
import com.drabevex.bancapp.android.ui.helpers.AdditionalFeatureFragment;
import com.drabevex.bancapp.android.ui.views.BaseTile;

public class ChoosePinPatternFragment extends AdditionalFeatureFragment {

    private static final int INDEX_PIN = 0;
    private static final int INDEX_PATTERN = 1;

    @BindView(R.id.chooseAuth_Pin)
    BaseTile myChoosePin;

    @BindView(R.id.chooseAuth_Pattern)
    BaseTile myChoosePattern;

    /**
     * Set in onCreateView so that onDestroyView can release the tile references. It stays null
     * until a view is first created.
     */
    private Unbinder unbinder;

    /**
     * The hosting activity, set in onAttach and cleared in onDetach. Both click handlers call it
     * directly.
     */
    private AuthTypeSelector myListener;

    /**
     * The contract the hosting activity must implement to receive the chosen AuthType.
     */
    public interface AuthTypeSelector {
        void onAuthTypeSelected(AuthType authType);
    }

    public static ChoosePinPatternFragment newInstance() {
        return new ChoosePinPatternFragment();
    }

    @OnClick(R.id.chooseAuth_Pin)
    void onPinClick() {
        myListener.onAuthTypeSelected(AuthType.PIN);
    }

    @OnClick(R.id.chooseAuth_Pattern)
    void onPatternClick() {
        myListener.onAuthTypeSelected(AuthType.PATTERN);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_choose_pin_pattern, container, false);
        // Binding runs on the view that addLoader returns, so the tiles are looked up inside that
        // wrapped hierarchy.
        root = addLoader(root);
        unbinder = ButterKnife.bind(this, root);

        myChoosePin.setTextColor(R.color.choose_pin_tile_text);
        myChoosePin.setDrawableTint(R.color.choose_pin_tile_tint);

        myChoosePattern.setTextColor(R.color.choose_pattern_tile_text);
        myChoosePattern.setDrawableTint(R.color.choose_pattern_tile_tint);

        // run the screen analytics
        ((BancappApplication) getActivity().getApplication()).logFirebaseScreen(getActivity(), "Banking > settings pin or pattern");

        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The activity is cast, not the context argument. A host that lacks the interface
            // fails here at attach time, and the rethrown exception names the host class.
            myListener = (AuthTypeSelector) getActivity();
        } catch (ClassCastException e) {
            // The hosting Activity has not implemented our callback interface
            throw new ClassCastException(
                    getActivity().getClass().getSimpleName()
                            + " must implement "
                            + AuthTypeSelector.class.getSimpleName());
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        myListener = null;
    }
}
