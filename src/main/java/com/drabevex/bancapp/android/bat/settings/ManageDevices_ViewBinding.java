/*
 * Binds a ManageDevices activity to its layout. The constructor stores the device radio group and
 * the progress bar in the activity's fields. It wires the cancel and remove buttons to
 * onCancelClick and onRemoveClick and keeps both buttons so that unbind can detach them. unbind
 * clears the fields, removes the listeners and then calls the superclass unbind, and it may run
 * only once per binding.
 */
package com.drabevex.bancapp.android.bat.settings;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.RadioGroup;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.drabevex.bancapp.android.R;
import com.drabevex.bancapp.android.ui.BancAppActivty_ViewBinding;

public class ManageDevices_ViewBinding
		extends BancAppActivty_ViewBinding
{
	private ManageDevices target;
	
	private View				removeButtonView;
	private View				cancelButtonView;
	
	/**
	 * Searches from the window's decor view, so the content view must already be set.
	 */
	public ManageDevices_ViewBinding(ManageDevices inTarget){ this(inTarget, inTarget.getWindow().getDecorView()); }
	
	public ManageDevices_ViewBinding(final ManageDevices inTarget, View inSource)
	{
		super(inTarget, inSource);
		
		this.target = inTarget;
		
		View view;
		inTarget.myRdgDevices = Utils.findRequiredViewAsType(inSource, R.id.manageDevices_rdgDevices, "field 'myRdgDevices'", RadioGroup.class);
		inTarget.myPbrProgress = Utils.findRequiredViewAsType(inSource, R.id.manageDevices_pbrProgress, "field 'myPbrProgress'", ProgressBar.class);
		view = Utils.findRequiredView(inSource, R.id.manageDevices_btnCancel, "method 'onCancelClick'");
		this.cancelButtonView = view;
		// Debounced so that a quick double tap on cancel calls finish only once.
		view.setOnClickListener(new DebouncingOnClickListener()
		{
			@Override
			public void doClick(View inV){ inTarget.onCancelClick(); }
		});
		view = Utils.findRequiredView(inSource, R.id.manageDevices_btnRemove, "method 'onRemoveClick'");
		this.removeButtonView = view;
		// Debounced so that a double tap does not start two removal requests.
		view.setOnClickListener(new DebouncingOnClickListener()
		{
			@Override
			public void doClick(View inV){ inTarget.onRemoveClick(); }
		});
	}
	
	@Override
	public void unbind()
	{
		final ManageDevices inTarget = this.target;
		if(inTarget == null)
		{
			throw new IllegalStateException("Bindings already cleared.");
		}else
		{
			// Nulling target first makes any later unbind call throw the exception above.
			this.target = null;
			inTarget.myRdgDevices = null;
			inTarget.myPbrProgress = null;
			
			// Listeners are removed before the references are dropped, so the buttons stop calling
			// into the activity.
			this.cancelButtonView.setOnClickListener(null);
			this.cancelButtonView = null;
			this.removeButtonView.setOnClickListener(null);
			this.removeButtonView = null;
			super.unbind();
		}
	}
}
