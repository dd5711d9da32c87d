/*
 * A compound view that inflates a layout with a title label, a content label and an icon, binds
 * them to fields, then applies XML and theme attributes through its own public setters. All three
 * constructors end in init, which a subclass may override to inflate a different layout. Because
 * the constructor calls init, an override runs before the subclass's own constructor body. The
 * setters only forward to the bound child views, so they depend on init having bound them first.
 */
package com.drabevex.bancapp.android.ui.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.StringRes;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.drabevex.bancapp.android.R;

public class TitleSelectorView extends RelativeLayout {
	@BindView(R.id.titleTV) TextView title;
	@BindView(R.id.contentTV) TextView content;
	@BindView(R.id.iconIV) ImageView icon;
	
	public TitleSelectorView(Context context) {
		// Passes selectorViewStyle as the default style attribute, so a theme can supply default
		// values for every instance without XML attributes.
		this(context, null, R.attr.selectorViewStyle);
	}
	
	public TitleSelectorView(Context context, AttributeSet attrs) {
		this(context, attrs, R.attr.selectorViewStyle);
	}
	
	public TitleSelectorView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context, attrs, defStyleAttr);
	}
	
	@SuppressLint("ResourceType") protected void init(Context context, AttributeSet attrs, int defStyleAttr) {
		// inflate attaches the layout's children to this view and returns this view, so
		// ButterKnife finds titleTV, contentTV and iconIV under it; this has to run before the
		// setters below, which use those fields.
		ButterKnife.bind(this, inflate(context, R.layout.view_title_selector, this));
		
		// With defStyleRes 0, values come only from the XML attributes and the style named by
		// defStyleAttr in the theme; anything missing falls back to the defaults passed below.
		TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.TitleSelectorView, defStyleAttr, 0);
		// getText returns null when title_text is absent, which leaves the label empty.
		setTitleText(a.getText(R.styleable.TitleSelectorView_title_text));
		setTitleTextColor(a.getColor(R.styleable.TitleSelectorView_title_text_color, getResources().getColor(R.color.default_dark_grey)));
		// getDimension already converts to pixels, which is why the size setters use the pixel
		// unit; for example 14sp with a scaled density of 2 arrives as 28.0 and is applied
		// unchanged.
		setTitleTextSize(a.getDimension(R.styleable.TitleSelectorView_title_text_size, getResources().getDimension(R.dimen.text_size_small)));
		setContentText(a.getText(R.styleable.TitleSelectorView_content_text));
		setContentTextColor(a.getColor(R.styleable.TitleSelectorView_content_text_color, getResources().getColor(R.color.black)));
		setContentTextSize(a.getDimension(R.styleable.TitleSelectorView_content_text_size, getResources().getDimension(R.dimen.text_size_small)));
		setIconTintColor(a.getColor(R.styleable.TitleSelectorView_icon_tint, getResources().getColor(R.color.default_dark_grey)));
		// The TypedArray is recycled only after the last attribute read; reading from it
		// afterwards is not allowed.
		a.recycle();
	}
	
	public void setTitleText(CharSequence text) {
		title.setText(text);
	}
	
	public CharSequence getTitleText() {
		return title.getText();
	}
	
	public void setTitleText(@StringRes int resid) {
		title.setText(resid);
	}
	
	public void setTitleTextColor(@ColorInt int color) {
		title.setTextColor(color);
	}
	
	public void setTitleTextColor(ColorStateList colors) {
		title.setTextColor(colors);
	}
	
	/**
	 * The size is taken in pixels, not sp, so callers holding an sp value must convert it first.
	 */
	public void setTitleTextSize(float size) {
		title.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
	}
	
	public CharSequence getContentText() {
		return content.getText();
	}
	
	public void setContentText(@StringRes int resid) {
		content.setText(resid);
	}
	
	public void setContentText(CharSequence text) {
		content.setText(text);
	}
	
	public void setContentTextColor(@ColorInt int color) {
		content.setTextColor(color);
	}
	
	public void setContentTextColor(ColorStateList colors) {
		content.setTextColor(colors);
	}
	
	public void setContentTextSize(float size) {
		content.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
	}
	
	public void setIconTintColor(@ColorInt int color) {
		// setColorFilter with a single colour tints the icon's drawn pixels with that colour while
		// keeping their shape.
		icon.setColorFilter(color);
	}
	
	public void setIconVisible(boolean visible) {
		// INVISIBLE keeps the icon's space in the layout, so hiding it does not shift the
		// neighbouring views.
		icon.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
	}
}
