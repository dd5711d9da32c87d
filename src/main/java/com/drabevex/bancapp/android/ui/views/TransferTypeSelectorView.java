/*
 * A variant of the title selector whose layout adds a disclaimer label and a logo image, read from
 * its own styleable set. Its init replaces the parent's instead of extending it. setTransferType
 * fills the view from a BoService: it always sets the disclaimer, then shows either the logo for
 * X2P1 or the payment label for any other service. Visibility differs from the parent: the icon
 * collapses with GONE, while content and logo use INVISIBLE and keep their space.
 */
package com.drabevex.bancapp.android.ui.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.StringRes;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.drabevex.bancapp.android.R;
import com.drabevex.bancapp.android.pojo.BoService;

public class TransferTypeSelectorView extends TitleSelectorView {
	@BindView(R.id.disclaimerTV) TextView disclaimer;
	@BindView(R.id.logoIV) ImageView logo;
	
	
	public TransferTypeSelectorView(Context context) {
		super(context);
	}
	
	public TransferTypeSelectorView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public TransferTypeSelectorView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
	
	/**
	 * Overrides the parent's init completely, so this layout must also provide titleTV, contentTV
	 * and iconIV, which the parent binding requires. It runs from the parent constructor, before
	 * this class's constructor body.
	 */
	@SuppressLint("ResourceType") @Override protected void init(Context context, AttributeSet attrs, int defStyleAttr) {
		ButterKnife.bind(this, inflate(context, com.drabevex.bancapp.android.R.layout.view_transfer_type_selector, this));
		
		TypedArray a = context.getTheme().obtainStyledAttributes(attrs, com.drabevex.bancapp.android.R.styleable.TransferTypeSelectorView, defStyleAttr, 0);
		setTitleText(a.getText(com.drabevex.bancapp.android.R.styleable.TransferTypeSelectorView_title_text));
		setTitleTextColor(a.getColor(com.drabevex.bancapp.android.R.styleable.TransferTypeSelectorView_title_text_color, getResources().getColor(R.color.default_dark_grey)));
		setTitleTextSize(a.getDimension(com.drabevex.bancapp.android.R.styleable.TransferTypeSelectorView_title_text_size, getResources().getDimension(R.dimen.text_size_small)));
		setContentText(a.getText(com.drabevex.bancapp.android.R.styleable.TransferTypeSelectorView_content_text));
		setContentTextColor(a.getColor(com.drabevex.bancapp.android.R.styleable.TransferTypeSelectorView_content_text_color, getResources().getColor(R.color.black)));
		setContentTextSize(a.getDimension(com.drabevex.bancapp.android.R.styleable.TransferTypeSelectorView_content_text_size, getResources().getDimension(R.dimen.text_size_small)));
		// A null disclaimer_text leaves the disclaimer empty; its size falls back to
		// text_size_xsmall instead of the text_size_small used for title and content.
		setDisclaimerText(a.getText(com.drabevex.bancapp.android.R.styleable.TransferTypeSelectorView_disclaimer_text));
		setDisclaimerTextColor(a.getColor(com.drabevex.bancapp.android.R.styleable.TransferTypeSelectorView_disclaimer_text_color, getResources().getColor(R.color.default_dark_grey)));
		setDisclaimerTextSize(a.getDimension(com.drabevex.bancapp.android.R.styleable.TransferTypeSelectorView_disclaimer_text_size, getResources().getDimension(R.dimen.text_size_xsmall)));
		setIconTintColor(a.getColor(com.drabevex.bancapp.android.R.styleable.TransferTypeSelectorView_icon_tint, getResources().getColor(R.color.default_dark_grey)));
		setLogoTintColor(a.getColor(com.drabevex.bancapp.android.R.styleable.TransferTypeSelectorView_logo_tint, getResources().getColor(R.color.black)));
		// getDrawable returns null when logo_src is absent, and the logo then shows nothing.
		setLogoDrawable(a.getDrawable(R.styleable.TransferTypeSelectorView_logo_src));
		a.recycle();
	}
	
	public void setContentVisible(boolean visible) {
		// INVISIBLE keeps the content's space, so the logo shown in its place does not move the
		// surrounding views.
		content.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
	}
	
	public void setDisclaimerText(CharSequence text) {
		disclaimer.setText(text);
	}
	
	public CharSequence getDisclaimerText() {
		return disclaimer.getText();
	}
	
	public void setDisclaimerText(@StringRes int resid) {
		disclaimer.setText(resid);
	}
	
	public void setDisclaimerTextColor(@ColorInt int color) {
		disclaimer.setTextColor(color);
	}
	
	public void setDisclaimerTextColor(ColorStateList colors) {
		disclaimer.setTextColor(colors);
	}
	
	public void setDisclaimerTextSize(float size) {
		disclaimer.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
	}
	
	public void setLogoTintColor(@ColorInt int color) {
		logo.setColorFilter(color);
	}
	
	public void setLogoVisible(boolean visible) {
		logo.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
	}
	
	public void setLogoDrawable(Drawable drawable) {
		logo.setImageDrawable(drawable);
	}
	
	@Override public void setIconVisible(boolean visible) {
		// Unlike the parent, GONE removes the icon from the layout, so its space is freed for the
		// other children.
		icon.setVisibility(visible ? View.VISIBLE : View.GONE);
	}
	
	public void setTransferType(BoService transferType) {
		// A null service leaves every field and visibility as it was.
		if (transferType != null) {
			setDisclaimerText(transferType.getDisclaimer(getContext()));
			// For X2P1 the content text is hidden and not updated, so it keeps any earlier value
			// while the logo is shown.
			if (BoService.X2P1.equals(transferType)) {
				setContentVisible(false);
				setLogoVisible(true);
			} else {
				// The payment label is set before the content is made visible, so the old label is
				// never shown with the new disclaimer.
				setContentText(transferType.getLabelForPayment(getContext()));
				setContentVisible(true);
				setLogoVisible(false);
			}
		}
	}
}
