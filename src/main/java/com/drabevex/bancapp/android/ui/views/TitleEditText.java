/*
 * A labelled text field that wraps an inflated title TextView and an EditText, and is itself the
 * watcher on the inner field. It updates the label visibility and alignment first, then forwards
 * each callback to its own list of watchers. addValidationRule registers one such watcher, which
 * trims input past the rule's max length, and it also picks an input type from the rule's data
 * type. Input is limited by filterALNUM until setPunctuationSet replaces that filter. The emoji
 * flag is read when setPunctuationSet runs, so allowEmoji, or a UTF8_ALL rule, must come first to
 * take effect.
 */
package com.drabevex.bancapp.android.ui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.drabevex.bancapp.android.R;
import com.drabevex.bancapp.android.mappings.ValidationRule;
import com.drabevex.bancapp.android.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;

public class TitleEditText extends RelativeLayout implements TextWatcher
{

	/**
	 * Read only when setPunctuationSet builds its filter.
	 */
	private boolean allowEmoji;

	@BindView(R.id.titleEditText_lbltitle)
	TextView mylblTitle;
	@BindView(R.id.titleEditText_txbDesc)
	EditText myTxbContent;

	private boolean hideLabel = true;
	private boolean alignTextLeft = false;
	/**
	 * Text length at which the title is hidden while hideLabel is on.
	 */
	private int hideLabelLength = 15;
	/**
	 * Watchers that receive this view's forwarded callbacks, in the order they were added.
	 */
	private List<TextWatcher> myCustomTextWatcher;

	public TitleEditText(Context context)
	{
		super(context);
		init(context, null, 0);
	}

	public TitleEditText(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context, attrs, 0);
	}

	public TitleEditText(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		init(context, attrs, defStyleAttr);
	}

	public void setInputType(int type){
		myTxbContent.setInputType(type);
	}

	public boolean requestTxbFocus()
	{
		return myTxbContent.requestFocus();
	}

	public void allowEmoji(){
		this.allowEmoji = true;
	}

	public void addValidationRule(final ValidationRule rule)
	{
		addTextChangedListener(new TextWatcher()
		{
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				if(rule != null)
				{
					// Removes only the last inserted character. setText fires this watcher again, so a
					// paste that overshoots by several characters is trimmed one round at a time
					// until the length is at most the max.
					if(s.length() > rule.getInfo().getMaxLength())
					{
						// On insertion, end falls just past the new text, so the character at end
						// - 1 is removed. For example, with a max of 4, typing a fifth character
						// after "1234" gives start 4, count 1 and end 5, which restores "1234"
						// with the cursor at 4. With a count of 0, the last character is dropped.
						int end = count > 0 ? start + count : s.length();
						setText(TextUtils.concat(s.subSequence(0, end - 1), s.subSequence(end, s.length())));
						setSelection(Math.min(end - 1, getText().length()));
					}
				}
			}

			@Override
			public void afterTextChanged(Editable s)
			{

			}
		});



		if(rule != null) {
			ValidationRule.ValidationInfo info = rule.getInfo();
			// Data types other than the four named here fall back to plain text input.
			if ("INTEGER".equals(info.getDataType()) ||
					"DIGITS".equals(info.getDataType()))
			{
				setInputType(InputType.TYPE_CLASS_NUMBER);
			} else if("CURRENCY".equals(info.getDataType()))
			{
				setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
			} else if("UTF8_ALL".equals(info.getDataType()))
			{
				setInputType(InputType.TYPE_CLASS_TEXT);
				allowEmoji();
			} else {
				setInputType(InputType.TYPE_CLASS_TEXT);
			}

		}
	}

	public void setError(String message){
		myTxbContent.setError(message);
	}

	public void setSelection(int length){
		myTxbContent.setSelection(length);
	}

	@Override
	public boolean isEnabled(){
		return myTxbContent.isEnabled();
	}

	@Override
	public void setEnabled(boolean enabled){
		this.myTxbContent.setEnabled(enabled);
	}

	public void setLeftPaddingToText( int leftPadding){
		myTxbContent.setPadding(leftPadding, myTxbContent.getPaddingTop(), myTxbContent.getPaddingRight(), myTxbContent.getPaddingBottom());
	}

	public void setLengthToHideLabel( int length){
		hideLabelLength = length;
	}

	public void setLabelHideEnabled(boolean enabled){
		hideLabel = enabled;
	}

	public void setTextAlignLeftEnabled(boolean enabled){
		alignTextLeft = enabled;
	}

	public void addTextChangedListener(TextWatcher watcher){
		// Duplicates are ignored, so a watcher is not called twice for one change.
		if(!myCustomTextWatcher.contains(watcher))
		{
			myCustomTextWatcher.add(watcher);
		}
	}

	public void removeTextChangedListener(TextWatcher watcher){
		if(myCustomTextWatcher.contains(watcher))
		{
			myCustomTextWatcher.remove(watcher);
		}
	}

	public void clearTextChangedListeners(){
		myCustomTextWatcher.clear();
	}

	public Editable getText(){
		return myTxbContent.getText();
	}

	public void setText(CharSequence text){
		// Null and empty both become an empty string, and toString drops any spans.
		text = !TextUtils.isEmpty(text) ? text.toString() : "";
		myTxbContent.setText(text);
		// The line count is only known after layout, so alignment is rechecked on a later pass:
		// multi-line text goes left and single-line text goes right.
		myTxbContent.post(new Runnable()
		{
			@Override
			public void run()
			{
				if(alignTextLeft){
					if(myTxbContent.getLineCount() > 1){
						myTxbContent.setGravity(Gravity.LEFT);
					}
					else{
						myTxbContent.setGravity(Gravity.RIGHT);
					}
				}
			}
		});
	}

	public CharSequence getLabel()
	{
		return mylblTitle.getText();
	}

	public void setLabel(CharSequence label)
	{
		mylblTitle.setText(label);
	} public void getTitleText(){
		mylblTitle.getText();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after)
	{
		for(TextWatcher watcher : myCustomTextWatcher){
			watcher.beforeTextChanged(s, start, count, after);
		}
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count)
	{
		if(hideLabel)
		{
			// With the default of 15, the title hides once the text reaches 15 characters and
			// shows again when it drops below that.
			if(s.length() >= hideLabelLength)
			{
				mylblTitle.setVisibility(View.INVISIBLE);
			}
			else if (s.length() < hideLabelLength)
			{
				mylblTitle.setVisibility(View.VISIBLE);
			}
		}
		else
		{
			mylblTitle.setVisibility(View.VISIBLE);
		}


		if(alignTextLeft){
			if(myTxbContent.getLineCount() > 1){
				myTxbContent.setGravity(Gravity.LEFT);
			}
			else{
				myTxbContent.setGravity(Gravity.RIGHT);
			}
		}

		// This view's own handling runs before the custom watchers, so they see the label already
		// updated.
		for(TextWatcher watcher : myCustomTextWatcher){
			watcher.onTextChanged(s, start, before, count);
		}
	}

	@Override
	public void afterTextChanged(Editable s)
	{
		for(TextWatcher watcher : myCustomTextWatcher){
			watcher.afterTextChanged(s);
		}
	}

	public void setPunctuationSet(String chars){
		if(chars != null){
			// Replaces the whole filter array, including filterALNUM.
			myTxbContent.setFilters(new InputFilter[] { UIUtils.getInputFilterForRule(chars, allowEmoji)});
		}
	}
	public void setInputTypes(String type){
		if ("INTEGER".equals(type) ||
				"DIGITS".equals(type))
		{
			// The numeric types here also add the password variation, which addValidationRule does
			// not.
			myTxbContent.setInputType(InputType.TYPE_CLASS_NUMBER  | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
		} else if("CURRENCY".equals(type))
		{
			myTxbContent.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL  | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
		} else {
			myTxbContent.setInputType(InputType.TYPE_CLASS_TEXT);
		}
	}



	InputFilter filterALNUM = new InputFilter(){
		@Override
		public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend){
			for(int i = start; i < end; i++){
				// Returning an empty string drops the whole inserted chunk if any character is not
				// a letter, digit, space or hyphen; returning null keeps the input as typed.
				if(!Character.isLetterOrDigit(source.charAt(i)) && source.charAt(i) != ' ' && source.charAt(i) != '-'){
					return "";
				}
			}
			return null;
		}
	};


	private void init(Context context, AttributeSet attrs, int defStyle)
	{
		// Inflate the view.
		myCustomTextWatcher = new ArrayList<>();
		inflate(context, R.layout.view_title_edit_text, this);

		ButterKnife.bind(this, this);

		// Registered only after the watcher list exists, because every later text change iterates
		// that list.
		myTxbContent.addTextChangedListener(this);

		myTxbContent.setFilters(new InputFilter[] { filterALNUM });
		myTxbContent.setImeOptions(EditorInfo.IME_ACTION_UNSPECIFIED);

		// The platform inputType attribute defaults to 0, which equals TYPE_NULL, so the layout's
		// own input type is kept unless the attribute is set.
		TypedArray a=context.obtainStyledAttributes(attrs, new int[] {android.R.attr.inputType});
		int inputType=a.getInt(0, 0);

		if (inputType != InputType.TYPE_NULL) {
			myTxbContent.setInputType(inputType);
		}
		a.recycle();

		a = context.obtainStyledAttributes(attrs, R.styleable.TitleEditText);
		// Index 0 of the TitleEditText styleable supplies the title; if the attribute is missing,
		// this yields null.
		CharSequence title = a.getString(0);
		setLabel(title);

		a.recycle();


	}
}
