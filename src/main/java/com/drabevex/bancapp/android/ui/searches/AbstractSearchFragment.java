package com.drabevex.bancapp.android.ui.searches;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Handler;
import android.view.MenuItem;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.Fragment;

import com.drabevex.bancapp.android.R;
import com.drabevex.bancapp.android.accounts.UserAccountMgr;
import com.drabevex.bancapp.android.managers.UserSettingsMgr;
import com.drabevex.bancapp.android.pojo.PayeeType;
import com.drabevex.bancapp.android.utils.IntentFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * Base class to be used for all search fragment types created. This provides
 * additional features, such as delayed delete of records (for undo), and also
 * provides a progresBox function.
 *         <p>
 *         Base methods and default functionality that developers must supply: 1. void
 *         deleteItem(T item). 2.
 *         void onItemsDeleted(). 3. List<T> getFilteredSearch(String filter). 4.
 *         void populateLsv(List<T> items). They can be mapped to adapters and
 *         List View manipulations.
 */
public abstract class AbstractSearchFragment<T> extends Fragment
{
	public static final int THEME_LIGHT = 0;
	public static final int THEME_DARK = 1;
	protected static final String ARG_SHOW_OVERFLOW = "SHOW_OVERFLOW";
	protected static final String ARG_THEME = "THEME";
	private static final int REQUEST_CODE_ADD_PAYEE = 102;
	private static final int REQUEST_CODE_ADD_PAYEE_OPTION = 401;
	/**
	 * Undo window in milliseconds: 10000 ms gives 10 seconds.
	 */
	private static final int UNDO_DELETE_TIME = 10000;
	/**
	 * One per instance, so removing all its callbacks cancels only this fragment's undo timers.
	 */
	private Handler myUndoDeleteHandler = new Handler();

	private String myLastFilter;
	private boolean includeNPP;
	private List<T> myPendingDeletes = new ArrayList<>();
	private OnSearchItemInteraction myListener;
	private ProgressDialog myProgressDialog;

	public interface OnSearchItemInteraction<T>
	{
		void onSearchItemClick(T payee);
	}

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		try
		{
			// The host activity must implement OnSearchItemInteraction; otherwise attaching fails
			// with a message naming the activity.
			myListener = (OnSearchItemInteraction) activity;
		}
		catch (ClassCastException e)
		{
			throw new ClassCastException(activity.toString() + " must implement OnSearchItemInteraction");
		}

		// Ensure we allow NPP, if appropriate.
		includeNPP = UserSettingsMgr.getInstance().isNppAvailable();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		switch(requestCode)
		{
			case REQUEST_CODE_ADD_PAYEE_OPTION:
				if(resultCode == Activity.RESULT_OK)
				{
					// Data is read only on RESULT_OK; the extra must hold a PayeeType.
					PayeeType payeeTypeSelected = (PayeeType) data.getSerializableExtra("addPayeeOptionSelected");
					IntentFactory.startAddPayeeActivityForResult(getActivity(), REQUEST_CODE_ADD_PAYEE, payeeTypeSelected, true);
				}
				break;

			default:
				super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onDetach()
	{
		super.onDetach();
		myListener = null;
	}

	public OnSearchItemInteraction getListener()
	{
		return myListener;
	}

	@Override
	public void onPause()
	{
		super.onPause();

		// If we have any undo deletes pending, confirm / execute them automatically.
		// If, however, the user logs out, remove them.
		if(myPendingDeletes.size() > 0)
		{
			if (UserAccountMgr.getInstance().isAuthorised())
				confirmDelete();
			else
				removeConfirmDeleteHandler();
		}

		// Hide the keyboard.
		if(getActivity().getCurrentFocus() != null)
		{
			InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();

        // Schedule the pending deletes (if required).
		if(myPendingDeletes.size() > 0 && UserAccountMgr.getInstance().isAuthorised())
			setConfirmDeleteHandler();
	}

	public String getLastFilter()
	{
		return this.myLastFilter;
	}

	/**
	 * Allows you to pass a filter to the fragment. For example, it can
	 * be bound onto the onTextChangeListener of an EditText, giving search-esque
	 * functionality.
	 * @param filter the criteria to filter the search.
	 */
	public void filter(String filter)
	{
		myLastFilter = filter;
		populateLsv(getFilteredSearch(filter));
	}

	/**
	 * Return the entities that match the search filter text.
	 * @param filter The text to filter by
	 * @return List of entities in the List View.
	 */
	protected abstract List<T> getFilteredSearch(String filter);

	/**
	 * Update the entities in the List View.
	 * @param items The entities to appear in the ListView.
	 */
	protected abstract void populateLsv(List<T> items);

	/**
	 * Queue the passed item for deletion.
	 * This will not affect the underlying MODEL until the undo timer
	 * expires, at which point deleteItem and onItemsDeleted will be executed.
	 * @param item The item to add to the undo queue.
	 */
	protected void addPendingDelete(T item)
	{
		// Duplicates are kept, so deleteItem runs once per add. Each add restarts the timer, so
		// all queued items are committed together 10 seconds after the last add.
		myPendingDeletes.add(item);
		setConfirmDeleteHandler();
	}

	/**
	 * Display or hide a progress box.
	 * @param showProgressBox True to show the box, false to hide it.
	 */
	protected void showProgressBox(boolean showProgressBox)
	{
		// isAdded is required because getActivity and getString need an attached fragment.
		if(showProgressBox && isAdded())
		{
			// Each show replaces the held reference, so only the latest dialog can be dismissed
			// here.
			myProgressDialog = ProgressDialog.show(getActivity(), "", getString(R.string.spinner_processing), true);
			myProgressDialog.setIndeterminate(true);
			myProgressDialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.progressbar));
		}
		else
		{
			// Dismisses only a dialog that is still showing, and only while attached.
			if(!showProgressBox && myProgressDialog != null && myProgressDialog.isShowing() && isAdded())
				myProgressDialog.dismiss();
		}
	}

	private void setConfirmDeleteHandler()
	{
		// Ensure no outstanding deletes.
		removeConfirmDeleteHandler();

		myUndoDeleteHandler.postDelayed(new Runnable()
		{
			public void run()
			{
				confirmDelete();
			}
		}, UNDO_DELETE_TIME);
	}

	private void removeConfirmDeleteHandler()
	{
        myUndoDeleteHandler.removeCallbacksAndMessages(null);
	}

	private void confirmDelete()
	{
		// Cancels the timer first so that a manual confirm from onPause does not fire again later
		// and call onItemsDeleted with an empty queue.
		myUndoDeleteHandler.removeCallbacksAndMessages(null);

		// Go and process each of the pending deletes.
		for(T x : this.myPendingDeletes)
			deleteItem(x);

		// Reset our undo collection, and ACTUALLY update the list view.
		myPendingDeletes.clear();
		// Called once per batch, after the queue is cleared, so isItemDeleteScheduled returns
		// false while the list refreshes.
		onItemsDeleted();
	}

	/**
	 * remove any pending deletions from our undo queue.
	 * This may be required if you clear, reseed or otherwise invalidate
	 * the underlying model. e.g. it may be the database.
	 */
	protected void clearPendingDeletes()
	{
		// Reset the queue.
		myUndoDeleteHandler.removeCallbacksAndMessages(null);
		// Dropped items never reach deleteItem, so they remain in the model.
		myPendingDeletes.clear();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch(item.getItemId())
		{
			case android.R.id.home:
				getActivity().finish();
				return true;
			default:
				// Every item is reported as handled, whatever the superclass returns.
				super.onOptionsItemSelected(item);
		}

		return true;
	}

	/**
	 * Delete the passed item from the model.
	 * @param item The item to delete.
	 */
	protected abstract void deleteItem(T item);

	/**
	 * Fired when 1 or more items have had their actual deletion method executed.
	 */
	protected abstract void onItemsDeleted();

	/**
	 * Is the passed item currently pending delete? This is part of a 10 second delay mechanism.
	 * @param item The item to test for pending delete.
	 * @return True if delete is pending.
	 */
	protected boolean isItemDeleteScheduled(T item)
	{
		// Matching uses T's equals.
		return myPendingDeletes.contains(item);
	}

	/**
	 * Get the count of pending items for deletion.
	 * @return The count of pending deletions. This is using an undo mechanism, where the
	 * entity is not deleted, but rather just hidden from the searches.
	 */
	protected int getPendingDeleteCount()
	{
		return myPendingDeletes.size();
	}
}
