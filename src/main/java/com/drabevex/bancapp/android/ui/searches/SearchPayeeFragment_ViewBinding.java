/*
 * Binds six views of the payee search screen to SearchPayeeFragment's fields, and nulls those
 * fields on unbind. Each lookup fails if its required id is absent from the inflated layout. It
 * matches the biller binding field for field, with payeeSearch ids in place of bpaySelect ones.
 */
package com.drabevex.bancapp.android.ui.searches;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.drabevex.bancapp.android.R;

public class SearchPayeeFragment_ViewBinding implements Unbinder
{
	private SearchPayeeFragment target;

	public SearchPayeeFragment_ViewBinding(SearchPayeeFragment target,
			View source)
	{
		this.target = target;

		target.myListView =
				Utils.findRequiredViewAsType(source, R.id.payeeSearch_lsvPayees,
						"field 'myListView'", ListView.class);
		// myProgress and myVgDelete only need to be some View; the rest must be a ListView or
		// TextView.
		target.myProgress =
				Utils.findRequiredView(source, R.id.payeeSearch_prgProgress,
						"field 'myProgress'");
		target.myNoPayees =
				Utils.findRequiredViewAsType(source,
						R.id.payeeSearch_lblNoPayees,
						"field 'myNoPayees'", TextView.class);
		target.myVgDelete =
				Utils.findRequiredView(source, R.id.payeeSearch_rlDeleteGroup,
						"field 'myVgDelete'");
		target.mylblDeleteCount =
				Utils.findRequiredViewAsType(source, R.id.payeeSearch_lblDeleteCount,
						"field 'mylblDeleteCount'", TextView.class);
		target.myBtnDeleteUndo =
				Utils.findRequiredViewAsType(source, R.id.payeeSearch_btnUndo,
						"field 'myBtnDeleteUndo'", TextView.class);
	}

	@Override
	public void unbind()
	{
		SearchPayeeFragment target = this.target;
		// Clearing target first makes a repeated unbind throw instead of nulling the fields twice.
		if (target == null)
		{
			throw new IllegalStateException("Bindings already cleared.");
		}
		this.target = null;

		target.myListView = null;
		target.myProgress = null;
		target.myNoPayees = null;
		target.myVgDelete = null;
		target.mylblDeleteCount = null;
		target.myBtnDeleteUndo = null;
	}
}
