/*
 * Binds the four views of one biller list row to the fields of a SearchBillerFragment.ViewHolder,
 * and clears those fields again on unbind.
 */
package com.drabevex.bancapp.android.ui.searches;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.drabevex.bancapp.android.R;

public class SearchBillerFragment$ViewHolder_ViewBinding implements Unbinder
{
	private SearchBillerFragment.ViewHolder target;

	/**
	 * Each lookup is required, so if the row layout lacks any of the four ids, construction throws
	 * instead of leaving a field null.
	 */
	public SearchBillerFragment$ViewHolder_ViewBinding(SearchBillerFragment.ViewHolder target,
			View source)
	{
		this.target = target;

		target.name = Utils.findRequiredViewAsType(source, R.id.itemBiller_lblName,
				"field 'name'", TextView.class);
		target.nickName = Utils.findRequiredViewAsType(source, R.id.itemBiller_lblNickName,
				"field 'nickName'", TextView.class);
		target.refNo = Utils.findRequiredViewAsType(source, R.id.itemBiller_lblNumber,
				"field 'refNo'", TextView.class);
		target.overflow =
				Utils.findRequiredViewAsType(source, R.id.itemBiller_overflow, "field 'overflow'",
						ImageView.class);
	}

	@Override
	public void unbind()
	{
		SearchBillerFragment.ViewHolder target = this.target;
		// A second unbind call throws, because the target is cleared before the fields are nulled.
		if (target == null)
		{
			throw new IllegalStateException("Bindings already cleared.");
		}
		this.target = null;

		target.name = null;
		target.nickName = null;
		target.refNo = null;
		target.overflow = null;
	}
}
