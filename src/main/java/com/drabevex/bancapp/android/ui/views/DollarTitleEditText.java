/*
 * A compound field that inflates a title label above a DollarEditText and exposes the amount,
 * label and error through the inner field. It registers itself as a text watcher on the inner
 * field and forwards each callback, in registration order, to the watchers added through
 * addTextChangedListener. It also hides the label once the text reaches 15 characters. The two
 * view fields are filled by ButterKnife through DollarTitleEditText_ViewBinding.
 */
package com.drabevex.bancapp.android.ui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.drabevex.bancapp.android.R;

import java.util.ArrayList;
import java.util.List;

public class DollarTitleEditText extends RelativeLayout implements TextWatcher {

    @BindView(R.id.titleEditText_lbltitle)
    TextView mylblTitle;
    @BindView(R.id.titleEditText_txbDesc)
    DollarEditText myTxbContent;

    /**
     * Created in init before inflation and binding, so forwarding always has a list to iterate.
     */
    private List<TextWatcher> myCustomTextWatcher;

    public DollarTitleEditText(Context context) {
        super(context);
        init(context, null, 0);
    }

    public DollarTitleEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public DollarTitleEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    /**
     * The watcher is kept in this class's list rather than attached to the inner field. Adding the
     * same watcher twice makes it receive each event twice.
     */
    public void addTextChangedListener(TextWatcher myTextWatcher) {
        myCustomTextWatcher.add(myTextWatcher);
    }

    public Editable getText() {
        return myTxbContent.getText();
    }

    public CharSequence getLabel() {
        return mylblTitle.getText();
    }

    public void setLabel(CharSequence label) {
        mylblTitle.setText(label);
    }

    /**
     * Only the inner field's focusability changes; the layout itself keeps its own setting.
     */
    @Override
    public void setFocusable(boolean focusable) {
        myTxbContent.setFocusable(focusable);
    }

    /**
     * Returns whether the inner field actually took focus.
     */
    public boolean requestTxbFocus() {
        return myTxbContent.requestFocus();
    }

    public void setTitle(CharSequence title) {
        mylblTitle.setText(title);
    }

    public void getTitleText() {
        mylblTitle.getText();
    }

    public long getAmount() {
        return myTxbContent.getAmount();
    }

    public void setAmount(long amount) {
        myTxbContent.setAmount(amount);
    }

    public void setError(String error) {
        myTxbContent.setError(error);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        for (TextWatcher myTextWatcher : myCustomTextWatcher) {
            myTextWatcher.beforeTextChanged(s, start, count, after);
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // INVISIBLE keeps the label's space, so the layout does not shift. For example, 15
        // characters hide the label and 14 show it.
        if (s.length() >= 15) {
            mylblTitle.setVisibility(View.INVISIBLE);
        } else if (s.length() < 15) {
            mylblTitle.setVisibility(View.VISIBLE);
        }
        for (TextWatcher myTextWatcher : myCustomTextWatcher) {
            myTextWatcher.onTextChanged(s, start, before, count);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        for (TextWatcher myTextWatcher : myCustomTextWatcher) {
            myTextWatcher.afterTextChanged(s);
        }
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {
        // The list must exist before the watcher is attached below, since any text event iterates
        // it.
        myCustomTextWatcher = new ArrayList<>();
        View.inflate(context, R.layout.view_dollar_title_edit_text, this);
        // Binding looks the two views up by id and fails if either is absent.
        ButterKnife.bind(this, this);
        myTxbContent.addTextChangedListener(this);

        // Load attributes
        final TypedArray a = context.obtainStyledAttributes(
                attrs, R.styleable.TitleEditText);
        // Index 0 of the TitleEditText styleable becomes the label; if it is absent, the label is
        // set to null.
        setLabel(a.getString(0));
        a.recycle();
    }
}
