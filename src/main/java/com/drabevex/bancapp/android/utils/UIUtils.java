package com.drabevex.bancapp.android.utils;

import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.Button;

import com.drabevex.bancapp.android.mappings.ValidationRule;
import com.drabevex.bancapp.android.ui.views.DollarTitleEditText;
import com.drabevex.bancapp.android.ui.views.TitleEditText;

public class UIUtils {

    /**
     * Helper method used to create a TextWatcher instance used for Form Validation. It monitors the input into a field
     * and enables the control button when the form is valid. It also sets the field's input type and accepted
     * punctuation according to the validation rule.
     * 
     * @param txb
     *            The TextField this watcher is monitoring.
     * @param rule
     *            The validation rule for the field, may be null.
     * @param controlBtn
     *            The button whose state is dependent on the TextField's value.
     * @param validator
     *            A callback object implementation that checks whether all form elements are valid.
     */
    public static void setTextWatcher(TitleEditText txb, final ValidationRule rule, final Button controlBtn,
            final TextValidator validator) {
        txb.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // The button state comes from the whole form, not only this field, so editing any
                // field can enable or disable it.
                controlBtn.setEnabled(validator.isDataValid());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (rule != null && rule.getInfo() != null) {
                    if (s.length() > rule.getInfo().getMaxLength()) {
                        // The overflow is cut from the end of the inserted text.
                        int end = start + count;
                        int cut = Math.max(end - (s.length() - rule.getInfo().getMaxLength()), 0);
                        txb.setText(TextUtils.concat(s.subSequence(0, cut), s.subSequence(end, s.length())));
                        txb.setSelection(cut);
                    }
                }
            }
        });

        // Without a rule or its info, the field is plain text and gets no punctuation set.
        if (rule != null && rule.getInfo() != null) {
            ValidationRule.ValidationInfo info = rule.getInfo();

            // Set the input type
            if ("INTEGER".equals(info.getDataType()) || "DIGITS".equals(info.getDataType())) {
                txb.setInputType(InputType.TYPE_CLASS_NUMBER);
            } else if ("CURRENCY".equals(info.getDataType())) {
                txb.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            } else if ("UTF8_ALL".equals(info.getDataType())) {
                txb.setInputType(InputType.TYPE_CLASS_TEXT);
                // Allow emoji
                txb.allowEmoji();
            } else {
               txb.setInputType(InputType.TYPE_CLASS_TEXT);
            }

            // Set the accepted input characters
            txb.setPunctuationSet(info.getPunctuationSet());
        } else {
            txb.setInputType(InputType.TYPE_CLASS_TEXT);
        }
    }

    /**
     * Unlike the rule-based variant, this sets no length limit or input type. It only keeps the
     * button state in step with the form.
     */
    public static void setTextWatcher(DollarTitleEditText text, final Button controlBtn, final TextValidator validator) {
        text.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                controlBtn.setEnabled(validator.isDataValid());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
    }

    /**
     * Gets a filter associated with the given punctuation set that does not allow emoji
     * 
     * @param punctuationSet
     *            the punctuation set associated with the field
     * @return An instance of the InputFilter class
     */
    public static InputFilter getInputFilterForRule(final String punctuationSet) {
        // Emoji are rejected by default.
        return getInputFilterForRule(punctuationSet, false);
    }

    /**
     * Creates a filter associated with the given punctuation set meant to validate every inputted character
     * 
     * @param punctuationSet
     *            the punctuation set associated with the field
     * @param isEmoticonsAllowed
     *            if this filter should allow the input of emojis
     * @return An instance of the InputFilter class
     */
    public static InputFilter getInputFilterForRule(final String punctuationSet, final boolean isEmoticonsAllowed) {
        // If there is no punctuation set, make a nop filter
        if (TextUtils.isEmpty(punctuationSet.trim())) {
            return new InputFilter() {
                @Override
                public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                    return null;
                }
            };
        }

        // Make a filter reflective of the full punctuation set (and emoticon option)
        return new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                for (int index = start; index < end; index++) {
                    char c = source.charAt(index);

                    // Surrogate characters (which emoji outside the basic plane are made of) are accepted when
                    // emoji are allowed.
                    if (Character.getType(source.charAt(index)) == Character.SURROGATE && isEmoticonsAllowed) {
                        // Skip to the next character
                        continue;
                    }

                    // Check if the character is neither a letter, a digit nor a space
                    if (!Character.isLetterOrDigit(source.charAt(index)) && source.charAt(index) != ' ') {
                        // Check if these punctuation are valid
                        boolean isValid = false;
                        for (int charIndex = 0; charIndex < punctuationSet.length(); charIndex++) {
                            if (c == punctuationSet.charAt(charIndex)) {
                                isValid = true;
                                break;
                            }

                        }

                        // If not, reject the input
                        if (!isValid) {
                            // Returning "" discards the whole inserted chunk, not just this
                            // character. Pasting "ab#" with set "." inserts nothing.
                            return "";
                        }
                    }
                }

                // Allow all other inputs
                return null;
            }
        };
    }
}
