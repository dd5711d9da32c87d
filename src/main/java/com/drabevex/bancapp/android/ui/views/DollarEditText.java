/*
 * An edit field for dollar amounts held as whole cents. While focused it shows a plain decimal
 * such as 1234.05. On losing focus it parses the text, stores the cent value as a string in the
 * view's tag and shows StringUtils.formatToCurrency output, or clears both when the amount is zero
 * or less. getAmount always reads the text, not the tag, by stripping commas and a leading dollar
 * sign and scaling to cents. The public setTag is blocked so only this class writes the plain tag.
 */
package com.drabevex.bancapp.android.ui.views;

import android.content.Context;
import android.text.InputType;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;

import com.drabevex.bancapp.android.core.util.StringUtils;

public class DollarEditText extends EditText implements View.OnFocusChangeListener {
    private static final int DECIMAL_POINTS = 2;
    private static final long NO_DOLLAR_VALUE = 0L;

    public DollarEditText(Context context) {
        super(context);
        init(null, 0);
    }

    public DollarEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public DollarEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    public void setAmount(long amount) {
        // Zero and negative amounts both count as no amount and blank the field.
        if (amount <= NO_DOLLAR_VALUE) {
            super.setTag("");
            super.setText("");
        } else {
            super.setTag(String.valueOf(amount));
            super.setText(StringUtils.formatToCurrency(amount));
        }
    }

    @Override
    public void setTag(Object tag) {
        // The plain tag holds the cent value that onFocusChange reads, so outside writes are
        // refused; keyed tags remain available.
        throw new IllegalStateException("setTag is not supported on this view try using setTag(int, obj) instead");
    }

    public long getAmount() {
        // normaliseValue already returns whole cents as text (for example "$1,234.5" becomes
        // "123450"), so parsing and rounding here only convert that to a long.
        String cleanedUp = normaliseValue(super.getText().toString());
        if (TextUtils.isEmpty(cleanedUp)) {
            return NO_DOLLAR_VALUE;
        }
        return Math.round(Double.valueOf(Double
                .parseDouble(cleanedUp)));
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            String result = (String) super.getTag();
            // An empty tag means no stored amount, so the field is left blank for typing.
            if (!TextUtils.isEmpty(result)) {
                long amount = getAmount();
                // For example, 123405 cents gives dollars 1234 and cents 5, shown as "1234.05"; a
                // whole-dollar amount shows no decimals.
                long dollars = amount / 100;
                long cents = amount - (dollars * 100);

                result = String.valueOf(dollars);
                if (cents > NO_DOLLAR_VALUE) result = result + ("." + (cents < 10 ? "0" : "") + String.valueOf(cents));
            }
            super.setText(StringUtils.getStringNotNull(result));
        } else {
            long amount = getAmount();
            if (amount > NO_DOLLAR_VALUE) {
                super.setTag(String.valueOf(amount));
                setText(StringUtils.formatToCurrency(amount));
            } else {
                super.setTag("");
                setText("");
            }
        }
    }

    private String normaliseValue(String value) {
        if (!TextUtils.isEmpty(value)) {
            String cleanedUp = value.replace(",", "");
            // Only one leading dollar sign is removed; a sign anywhere else makes parsing fail.
            if (cleanedUp.startsWith("$")) {
                cleanedUp = cleanedUp.substring(1);
            }
            // A leading dot gets a zero in front, so ".5" becomes "0.5".
            if (cleanedUp.startsWith(".")) {
                cleanedUp = "0" + cleanedUp;
            }
            try {
                // Scaling by 100 and rounding gives the nearest cent; text that fails to parse
                // becomes "", which getAmount reports as 0.
                double valAsDouble = Double.parseDouble(cleanedUp) * 100;
                long rounded = Math.round(valAsDouble);
                cleanedUp = String.valueOf(rounded);

            } catch (NumberFormatException e) {
                cleanedUp = "";
            }

            return cleanedUp;
        }
        return value;
    }

    private void init(AttributeSet attrs, int defStyle) {
        // The view listens to its own focus changes; replacing this listener elsewhere would stop
        // the formatting.
        setOnFocusChangeListener(this);
        setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_CLASS_NUMBER);
    }
}
