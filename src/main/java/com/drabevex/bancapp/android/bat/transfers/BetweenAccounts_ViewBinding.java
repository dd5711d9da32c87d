/*
 * Binds BetweenAccounts' amount and description views, from the window's decor view when no source
 * view is given. unbind nulls them and the base bindings.
 */
package com.drabevex.bancapp.android.bat.transfers;

import android.view.View;

import butterknife.internal.Utils;

import com.drabevex.bancapp.android.R;
import com.drabevex.bancapp.android.ui.views.DollarTitleEditText;
import com.drabevex.bancapp.android.ui.views.TitleEditText;

public class BetweenAccounts_ViewBinding extends AbstractTransferActivity_ViewBinding
{
	private BetweenAccounts target;

	public BetweenAccounts_ViewBinding(BetweenAccounts target)
	{
		this(target, target.getWindow().getDecorView());
	}

	public BetweenAccounts_ViewBinding(BetweenAccounts target, View source)
	{
		super(target, source);

		this.target = target;

		target.myAmount = Utils.findRequiredViewAsType(source, R.id.betweenAccounts_dtetAmount, "field 'myAmount'", DollarTitleEditText.class);
		target.myDesc = Utils.findRequiredViewAsType(source, R.id.betweenAccounts_dtetDesc, "field 'myDesc'", TitleEditText.class);
	}

	@Override
	public void unbind()
	{
		BetweenAccounts target = this.target;
		if(target == null)
		{
			// Unbinding twice is rejected, because target is cleared on the first call.
			throw new IllegalStateException("Bindings already cleared.");
		}
		this.target = null;

		target.myAmount = null;
		target.myDesc = null;

		super.unbind();
	}
}
