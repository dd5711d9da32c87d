package com.drabevex.bancapp.android.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.drabevex.bancapp.android.R;
import com.drabevex.bancapp.android.mappings.Challenge;
import com.drabevex.bancapp.android.mappings.RegRequirements;
import com.drabevex.bancapp.android.mappings.ValidationRule;
import com.drabevex.bancapp.android.utils.Encrypter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Registration step that asks the user the questions of the server's challenge (for example a
 * customer number and a password): one labelled input box per challenge matrix entry. The host
 * activity hears, through {@link TextChanged}, whether all the answers are valid.
 */
public class InputChallengesFragment extends Fragment {

    /**
     * Implemented by the host activity: told after every change whether the answers are valid.
     */
    public interface TextChanged {
        void onTextChanged(boolean isInputValid);
    }

    private TextChanged myListener;

    private ViewGroup myFieldsContainer;
    private View myProgress;

    /**
     * The input boxes, each tagged with its challenge matrix entry.
     */
    private final List<EditText> myFields = new ArrayList<>();

    /**
     * The last requirements received; the fields are built from them once the view exists.
     */
    private RegRequirements myRequirements;
    private boolean myIsLoading = true;

    public static InputChallengesFragment newInstance() {
        return new InputChallengesFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            myListener = (TextChanged) getActivity();
        } catch (ClassCastException e) {
            throw new ClassCastException(getActivity().getClass().getSimpleName()
                    + " must implement " + TextChanged.class.getSimpleName());
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        myListener = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_input_challenges, container, false);
        myFieldsContainer = (ViewGroup) root.findViewById(R.id.inputChallenges_llFields);
        myProgress = root.findViewById(R.id.inputChallenges_prgLoading);

        // the fields are rebuilt from the kept requirements, keeping what was typed
        Map<String, String> typed = getValues();
        buildFields();
        for (EditText field : myFields) {
            String value = typed.get(nameOf(field));
            if (value != null) {
                field.setText(value);
            }
        }
        setLoadingState(myIsLoading);
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        myFieldsContainer = null;
        myProgress = null;
    }

    /**
     * Shows the questions of the given registration response, replacing any shown before.
     */
    public void buildRequirementFields(RegRequirements requirements) {
        myRequirements = requirements;
        myFields.clear();
        buildFields();
    }

    /**
     * Shows or hides the progress indicator; the input boxes are disabled while loading.
     */
    public void setLoadingState(boolean isLoading) {
        myIsLoading = isLoading;
        if (myProgress != null) {
            myProgress.setVisibility(isLoading ? View.VISIBLE : View.GONE);
        }
        for (EditText field : myFields) {
            field.setEnabled(!isLoading);
        }
    }

    /**
     * @return true when there are questions and every answer meets its validation rule
     */
    public boolean isInputValid() {
        if (myFields.isEmpty()) {
            return false;
        }
        for (EditText field : myFields) {
            Challenge.ChallengeMatrix matrix = (Challenge.ChallengeMatrix) field.getTag();
            ValidationRule.ValidationInfo info = matrix.getValidationInfo();
            int length = field.getText().length();
            if (info == null) {
                if (length == 0) {
                    return false;
                }
            } else if (length < info.getMinLength() || (info.getMaxLength() != 0 && length > info.getMaxLength())) {
                return false;
            }
        }
        return true;
    }

    /**
     * @return the answer typed for the named question, or null when there is no such question
     */
    public String getChallengeValue(String name) {
        for (EditText field : myFields) {
            if (name.equals(nameOf(field))) {
                return field.getText().toString();
            }
        }
        return null;
    }

    /**
     * The answers keyed by question name, ready to send: the answers of password questions are
     * encrypted with the given initial vector and key, the others are sent as typed.
     */
    public Map<String, String> getRegistrationParams(String iv, String key) {
        Map<String, String> params = new HashMap<>();
        for (EditText field : myFields) {
            Challenge.ChallengeMatrix matrix = (Challenge.ChallengeMatrix) field.getTag();
            String value = field.getText().toString();
            if (Challenge.ChallengeMatrix.TYPE_PASSWORD.equals(matrix.getType())) {
                value = Encrypter.encrypt(iv, key, value);
            }
            params.put(matrix.getName(), value);
        }
        return params;
    }

    private Map<String, String> getValues() {
        Map<String, String> values = new HashMap<>();
        for (EditText field : myFields) {
            values.put(nameOf(field), field.getText().toString());
        }
        return values;
    }

    private static String nameOf(EditText field) {
        return ((Challenge.ChallengeMatrix) field.getTag()).getName();
    }

    private void buildFields() {
        if (myFieldsContainer == null) {
            return;
        }
        myFieldsContainer.removeAllViews();
        myFields.clear();
        if (myRequirements == null || myRequirements.getChallenge() == null
                || myRequirements.getChallenge().getChallengeMatrix() == null) {
            return;
        }

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (myListener != null) {
                    myListener.onTextChanged(isInputValid());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };

        for (Challenge.ChallengeMatrix matrix : myRequirements.getChallenge().getChallengeMatrix()) {
            View item = inflater.inflate(R.layout.item_input_challenge, myFieldsContainer, false);
            TextView label = (TextView) item.findViewById(R.id.inputChallenge_lblDescription);
            EditText field = (EditText) item.findViewById(R.id.inputChallenge_txbValue);

            label.setText(matrix.getDescription());
            field.setTag(matrix);
            field.setInputType(inputTypeFor(matrix));
            ValidationRule.ValidationInfo info = matrix.getValidationInfo();
            if (info != null && info.getMaxLength() > 0) {
                field.setFilters(new InputFilter[]{new InputFilter.LengthFilter(info.getMaxLength())});
            }
            field.setEnabled(!myIsLoading);
            field.addTextChangedListener(watcher);

            myFields.add(field);
            myFieldsContainer.addView(item);
        }

        if (myListener != null) {
            myListener.onTextChanged(isInputValid());
        }
    }

    /**
     * Digits get the number keyboard; password questions are masked.
     */
    private static int inputTypeFor(Challenge.ChallengeMatrix matrix) {
        ValidationRule.ValidationInfo info = matrix.getValidationInfo();
        boolean isNumber = info != null && (ValidationRule.INPUT_TYPE_DIGITS.equals(info.getDataType())
                || ValidationRule.INPUT_TYPE_NUMBER.equals(info.getDataType()));
        boolean isPassword = Challenge.ChallengeMatrix.TYPE_PASSWORD.equals(matrix.getType());

        if (isNumber) {
            return InputType.TYPE_CLASS_NUMBER | (isPassword ? InputType.TYPE_NUMBER_VARIATION_PASSWORD : 0);
        }
        return InputType.TYPE_CLASS_TEXT | (isPassword ? InputType.TYPE_TEXT_VARIATION_PASSWORD : 0);
    }
}
