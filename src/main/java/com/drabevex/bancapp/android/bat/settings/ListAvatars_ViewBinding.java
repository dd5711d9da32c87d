/*
 * Binds a ListAvatars activity to its layout by looking up the image list and the no-images label
 * and storing them in the activity's fields. unbind clears both fields. No click listener is
 * attached here, because the list's item clicks are set by the activity itself.
 */
package com.drabevex.bancapp.android.bat.settings;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.drabevex.bancapp.android.R;
import com.drabevex.bancapp.android.ui.BancAppActivty_ViewBinding;

public class ListAvatars_ViewBinding
		extends BancAppActivty_ViewBinding
{
	private ListAvatars target;
	
	public ListAvatars_ViewBinding(ListAvatars inTarget){ this(inTarget, inTarget.getWindow().getDecorView()); }
	
	public ListAvatars_ViewBinding(ListAvatars inTarget, View inSource)
	{
		super(inTarget, inSource);
		
		this.target = inTarget;
		
		inTarget.myLsvImages  = Utils.findRequiredViewAsType(inSource, R.id.listAvatars_lsvList, "field 'myLsvImages'", ListView.class);
		inTarget.myLblNoImages = Utils.findRequiredViewAsType(inSource, R.id.listAvatars_lblNoImages, "field 'myLblNoImages'", TextView.class);
	}
	
	@Override
	public void unbind()
	{
		final ListAvatars inTarget = this.target;
		if(inTarget == null)
		{
			// Reached on a second unbind, because target was already nulled.
			throw new IllegalStateException("Bindings already cleared.");
		}else
		{
			this.target = null;
			inTarget.myLsvImages = null;
			inTarget.myLblNoImages = null;
			super.unbind();
		}
	}
}
