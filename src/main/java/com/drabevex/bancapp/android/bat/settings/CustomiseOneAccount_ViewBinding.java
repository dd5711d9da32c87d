/*
 * Connects a CustomiseOneAccount activity to its layout. The constructor looks up the image,
 * nickname input, nickname label, save button and cancel button in the source view. It stores the
 * three views in the activity's fields and routes clicks on the image, save and cancel views to
 * the activity's handlers. unbind later undoes all of this. Every lookup is required, so a layout
 * missing one of these ids fails at bind time instead of leaving a null field.
 */
package com.drabevex.bancapp.android.bat.settings;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.drabevex.bancapp.android.R;
import com.drabevex.bancapp.android.ui.BancAppActivty_ViewBinding;

public class CustomiseOneAccount_ViewBinding
		extends BancAppActivty_ViewBinding
{
	/**
	 * The bound activity. It is set to null by unbind, which is how a second unbind is detected.
	 */
	private CustomiseOneAccount target;
	
	/**
	 * The clickable views are kept so that unbind can detach their listeners.
	 */
	private View				imgImageView;
	private View				saveButtonView;
	private View				cancelButtonView;
	
	/**
	 * Searches from the window's decor view, so the activity's content view must already be set.
	 */
	public CustomiseOneAccount_ViewBinding(CustomiseOneAccount inTarget){ this(inTarget, inTarget.getWindow().getDecorView()); }
	
	public CustomiseOneAccount_ViewBinding(final CustomiseOneAccount inTarget, View inSource)
	{
		super(inTarget, inSource);
		
		this.target = inTarget;
		View view;
		// The image view is looked up once and serves as both the field value and the click
		// source.
		view = Utils.findRequiredView(inSource, R.id.customiseAccount_imgImage, "field 'myImgImage' and method 'onImageClick'");
		inTarget.myImgImage = Utils.castView(view, R.id.customiseAccount_imgImage, "field 'myImgImage'", ImageView.class);
		this.imgImageView = view;
		// Filters rapid repeat taps, so one tap gives one call to onImageClick.
		view.setOnClickListener(new DebouncingOnClickListener()
		{
			@Override
			public void doClick(View inV){ inTarget.onImageClick(); }
		});
		inTarget.myTxbNickName 	 = Utils.findRequiredViewAsType(inSource, R.id.customiseAccount_txbNickname, "field 'myTxbNickName'", EditText.class);
		inTarget.myNicknameLabel = Utils.findRequiredViewAsType(inSource, R.id.nicknameLabel, "field 'myNicknameLabel'", TextView.class);
		view = Utils.findRequiredView(inSource, R.id.customiseAccount_btnSave, "method 'onSaveClick'");
		this.saveButtonView = view;
		view.setOnClickListener(new DebouncingOnClickListener()
		{
			@Override
			public void doClick(View inV){ inTarget.onSaveClick(); }
		});
		view = Utils.findRequiredView(inSource, R.id.customiseAccount_btnCancel, "method 'onCancelClick'");
		this.cancelButtonView = view;
		view.setOnClickListener(new DebouncingOnClickListener()
		{
			@Override
			public void doClick(View inV){ inTarget.onCancelClick(); }
		});
	}
	
	@Override
	public void unbind()
	{
		final CustomiseOneAccount inTarget = this.target;
		if(inTarget == null)
		{
			// Calling unbind a second time throws instead of doing nothing.
			throw new IllegalStateException("Bindings already cleared.");
		}else
		{
			this.target = null;
			inTarget.myImgImage 	 = null;
			inTarget.myTxbNickName 	 = null;
			inTarget.myNicknameLabel = null;
			
			// Listeners are cleared before the references are dropped, so the views stop calling
			// into the activity.
			this.imgImageView.setOnClickListener(null);
			this.imgImageView = null;
			this.saveButtonView.setOnClickListener(null);
			this.saveButtonView = null;
			this.cancelButtonView.setOnClickListener(null);
			this.cancelButtonView = null;
			// Superclass bindings are released last, after this class's own.
			super.unbind();
		}
	}
}
