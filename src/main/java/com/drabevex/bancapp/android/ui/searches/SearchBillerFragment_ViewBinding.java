/*
 * Binds the six views of the biller search screen to SearchBillerFragment's annotated fields, and
 * nulls them again on unbind. The fragment creates it through ButterKnife.bind in onCreateView and
 * calls unbind from onDestroyView, after which its view fields read null.
 */
package com.drabevex.bancapp.android.ui.searches;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.drabevex.bancapp.android.R;

public class SearchBillerFragment_ViewBinding implements Unbinder
{
	private SearchBillerFragment target;

	public SearchBillerFragment_ViewBinding(SearchBillerFragment target,
			View source)
	{
		this.target = target;

		target.myListView =
				Utils.findRequiredViewAsType(source, R.id.bpaySelect_lsvBillers,
						"field 'myListView'", ListView.class);
		// The progress and delete-group views are looked up as plain View, so their types are not
		// checked; the other four are cast to ListView or TextView.
		target.myPrgProgress =
				Utils.findRequiredView(source, R.id.bpaySelect_prgProgress,
						"field 'myPrgProgress'");
		target.myLblNoBillers =
				Utils.findRequiredViewAsType(source,
						R.id.bpaySelect_lblNoBillers, "field 'myLblNoBillers'",
						TextView.class);
		target.myVgDelete =
				Utils.findRequiredView(source, R.id.bpaySelect_rlDeleteGroup,
						"field 'myVgDelete'");
		target.mylblDeleteCount =
				Utils.findRequiredViewAsType(source,
						R.id.bpaySelect_lblDeleteCount, "field" +
								" 'mylblDeleteCount'", TextView.class);
		target.myBtnDeleteUndo =
				Utils.findRequiredViewAsType(source, R.id.bpaySelect_btnUndo,
						"field 'myBtnDeleteUndo'", TextView.class);
	}

	@Override
	public void unbind()
	{
		SearchBillerFragment target = this.target;
		// Unbinding twice throws rather than nulling the fields again.
		if (target == null)
		{
			throw new IllegalStateException("Bindings already cleared.");
		}
		this.target = null;

		target.myListView = null;
		target.myPrgProgress = null;
		target.myLblNoBillers = null;
		target.myVgDelete = null;
		target.mylblDeleteCount = null;
		target.myBtnDeleteUndo = null;
	}
}
