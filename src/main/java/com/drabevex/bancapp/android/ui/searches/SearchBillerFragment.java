/*
 * Shows the user's BPay billers in a list sectioned by first letter, which can be searched,
 * picked, and, through an overflow menu, queued for deletion with an undo bar. The loader with id
 * 0 fetches billers through BankAccountsMgr and hands them to onLoadFinished. That method stores
 * them in myBillers and filters with an empty query. getFilteredSearch narrows and sorts
 * myBillers, and populateLsv wraps the result in a new Adapter. The Adapter relies on that sort
 * order to build its section-to-start-index map. Confirmed deletes are queued in the base class,
 * and the loader is restarted once items are deleted.
 */
package com.drabevex.bancapp.android.ui.searches;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.Loader;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.android.volley.Response;
import com.drabevex.bancapp.android.R;
import com.drabevex.bancapp.android.accounts.UserAccountMgr;
import com.drabevex.bancapp.android.core.util.BancappApplication;
import com.drabevex.bancapp.android.core.util.StringUtils;
import com.drabevex.bancapp.android.managers.BankAccountsMgr;
import com.drabevex.bancapp.android.managers.DataCacheMgr;
import com.drabevex.bancapp.android.mappings.BPayBiller;
import com.drabevex.bancapp.android.ui.dialogs.DialogFactory;
import com.drabevex.bancapp.android.utils.ErrorHandler;
import com.drabevex.bancapp.android.utils.SilentErrorHandler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import za.co.immedia.pinnedheaderlistview.PinnedHeaderListView;
import za.co.immedia.pinnedheaderlistview.SectionedBaseAdapter;

public class SearchBillerFragment extends
		AbstractSearchFragment<BPayBiller> implements
		LoaderManager.LoaderCallbacks<List<BPayBiller>>
{
	@BindView(R.id.bpaySelect_lsvBillers)
	ListView myListView;
	@BindView(R.id.bpaySelect_prgProgress)
	View myPrgProgress;
	@BindView(R.id.bpaySelect_lblNoBillers)
	TextView myLblNoBillers;
	@BindView(R.id.bpaySelect_rlDeleteGroup)
	View myVgDelete;
	@BindView(R.id.bpaySelect_lblDeleteCount)
	TextView mylblDeleteCount;
	@BindView(R.id.bpaySelect_btnUndo)
	TextView myBtnDeleteUndo;
	/**
	 * Set in onCreateView and used by onDestroyView to null the bound views.
	 */
	private Unbinder unbinder;

	/**
	 * Theme code read from the arguments; 1 selects white text and dark backgrounds.
	 */
	private int myTheme;
	/**
	 * Null until a load finishes; onCreateView and onResume check it to tell whether billers were
	 * already shown.
	 */
	private Adapter myAdapter;
	/**
	 * Unfiltered loader result; getFilteredSearch reads from it and returns nothing while it is
	 * null.
	 */
	private List<BPayBiller> myBillers;
	private boolean myHasOverflow;
	/**
	 * The loader keeps this handler only through a WeakReference, so this field is the fragment's
	 * strong reference to it.
	 */
	private ErrorHandler myBillersErrorHandler;

	public SearchBillerFragment()
	{
	}

	/**
	 * Create a new instance of {@link SearchBillerFragment}.
	 *
	 * @param theme 1 for the dark theme, any other value for the light theme
	 * @param hasOverflow whether list items show an overflow menu
	 * @return new instance of {@link SearchBillerFragment}
	 */
	public static SearchBillerFragment newInstance(int theme,
			boolean hasOverflow)
	{
		// onCreateView reads these two keys back, defaulting to theme 1 and no overflow when a key
		// is absent.
		SearchBillerFragment fragment = new SearchBillerFragment();
		Bundle args = new Bundle();
		args.putInt("THEME", theme);
		args.putBoolean("SHOW_OVERFLOW", hasOverflow);
		fragment.setArguments(args);

		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		View rootView = inflater.inflate(R.layout.fragment_search_biller,
				container, false);
		// Fields annotated with BindView are usable only after this call and until onDestroyView
		// unbinds them.
		unbinder = ButterKnife.bind(this, rootView);

		myListView.setOnItemClickListener(new PinnedHeaderListView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int section, int position, long id)
			{
				// The section/position pair is turned into a list index through the Adapter's
				// section start map.
				Adapter adapter = (Adapter) myListView.getAdapter();
				BPayBiller selectedBiller = (BPayBiller) adapter.getItem(
						section, position);

				try
				{
					// A clone is passed on rather than the listed instance; if cloning fails, the
					// error is only logged and no item is reported.
					getListener().onSearchItemClick(selectedBiller.clone());
				}
				catch (CloneNotSupportedException e)
				{
					Log.e(SearchBillerFragment.class.getSimpleName(), e
							.getMessage(), e);
				}
			}

			@Override
			public void onSectionClick(AdapterView<?> parent, View view,
					int section, long id)
			{

			}
		});

		// When the view is recreated after a load, the existing adapter is reattached so the list
		// shows without waiting for the loader.
		if (myAdapter != null)
		{
			myListView.setAdapter(myAdapter);
		}

		myHasOverflow = getArguments().getBoolean("SHOW_OVERFLOW", false);

		myTheme = getArguments().getInt("THEME", 1);
		// Only theme 1 changes the empty label's colour; other values keep the layout's text
		// colour.
		if (myTheme == 1)
		{
			myLblNoBillers.setTextColor(0xffffffff);
			rootView.setBackgroundColor(ContextCompat.getColor(
					inflater.getContext(), R.color.search_payee_dark_background));
		}
		else
		{
			rootView.setBackgroundColor(ContextCompat.getColor(
					inflater.getContext(),
					R.color.search_payee_light_background));
		}

		// Tapping the delete bar drops the pending deletes and reruns the last query, so billers
		// that were queued can be listed again; then the bar is hidden.
		myVgDelete.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				clearPendingDeletes();

				filter(getLastFilter());

				myVgDelete.setVisibility(View.GONE);
			}
		});

		return rootView;
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		unbinder.unbind();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// After the first display, billers are fetched again on each resume; before that,
		// initLoader in onActivityCreated covers the first load.
		if (myAdapter != null)
		{
			getLoaderManager().restartLoader(0, null, this);
		}
	}

	@Override
	public void onActivityCreated(final Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// Loader id 0 is the one every restartLoader call in this class refers to.
		getLoaderManager().initLoader(0, null, this);

		getActivity().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	@Override
	public Loader<List<BPayBiller>> onCreateLoader(int id, Bundle args)
	{
		ErrorHandler errorHandler = new ErrorHandler("getBpayBillers")
		{
			@Override
			public String convertErrorCode(String errorCode)
			{
				// Example: code 4406 becomes 4406_log, while any other code, such as 1001, is
				// returned unchanged.
				if (errorCode.equals("4406"))
				{
					errorCode = errorCode + "_log";
				}
				return errorCode;
			}

			@Override
			public void onTryAgainPositiveClick()
			{
				// Retrying restarts the same loader id, which builds a fresh handler and loader.
				SearchBillerFragment.this.getLoaderManager().restartLoader(0, null,
						SearchBillerFragment.this);
			}

			@Override
			public void onTryAgainNegativeClick()
			{

			}

			@Override
			public void onTimeOutClick()
			{

			}

			@Override
			public Activity getActivity()
			{
				return SearchBillerFragment.this.getActivity();
			}
		};

		myBillersErrorHandler = errorHandler;
		return new BillersLoader(errorHandler);
	}

	@Override
	public void onLoadFinished(Loader<List<BPayBiller>> loader,
			List<BPayBiller> data)
	{
		// data is never null here, because BillersLoader.deliverResult drops null results.
		myPrgProgress.setVisibility(View.GONE);

		myBillers = data;

		// With no billers there is nothing to filter, but an adapter is still stored, which lets
		// onResume refetch later.
		if (data.isEmpty())
		{
			myAdapter = new Adapter(data);
			myListView.setVisibility(View.GONE);
			myLblNoBillers.setVisibility(View.VISIBLE);
		}
		else
		{
			myListView.setVisibility(View.VISIBLE);
			myLblNoBillers.setVisibility(View.GONE);

			// An empty query makes getFilteredSearch keep every biller not queued for deletion.
			filter("");
		}
	}

	@Override
	public void onLoaderReset(Loader<List<BPayBiller>> loader)
	{

	}

	@Override
	public List<BPayBiller> getFilteredSearch(String queryText)
	{
		List<BPayBiller> filteredBillers = new ArrayList<BPayBiller>();

		// Before the first load there is nothing to search, so an empty list is returned.
		if (myBillers == null)
		{
			return filteredBillers;
		}

		BancappApplication.getInstance().logFirebaseScreen(getActivity(),
				"Banking > tx saved list");

		if (TextUtils.isEmpty(queryText))
		{
			if (myBillers != null)
			{
				for (BPayBiller biller : myBillers)
				{
					if (!isItemDeleteScheduled(biller))
					{
						filteredBillers.add(biller);
					}
				}
			}
		}
		else
		{
			for (BPayBiller filteredBiller : myBillers)
			{
				// Case-insensitive substring match on name, code, nickname or reference number;
				// nickname and CRN go through getStringNotNull. Example: query "ELEC" matches a
				// biller named "City Electric".
				if (filteredBiller.getBillerName().toLowerCase()
						.contains(queryText.toLowerCase())
						|| filteredBiller.getBillerCode().toLowerCase()
						.contains(queryText.toLowerCase())
						|| StringUtils.getStringNotNull(
						filteredBiller.getNickname()).toLowerCase()
						.contains(queryText.toLowerCase())
						|| StringUtils.getStringNotNull(
						filteredBiller.getCRN()).toLowerCase()
						.contains(queryText.toLowerCase()))
				{
					if (!isItemDeleteScheduled(filteredBiller))
					{
						filteredBillers.add(filteredBiller);
					}
				}
			}
		}

		// Sorting by the same display key as setupHeaders (nickname, else name, else code,
		// lowercased) keeps billers with the same initial letter next to each other, which the
		// Adapter's sections need. Example: a biller nicknamed "home" sorts after one with no
		// nickname named "Acme".
		Collections.sort(filteredBillers, new Comparator<BPayBiller>()
		{
			@Override
			public int compare(BPayBiller biller1, BPayBiller biller2)
			{
				String name1 = biller1.getNickname();

				if (TextUtils.isEmpty(name1))
				{
					name1 = biller1.getBillerName();
					if (TextUtils.isEmpty(name1))
					{
						name1 = biller1.getBillerCode();
					}
				}

				String name2 = biller2.getNickname();

				if (TextUtils.isEmpty(name2))
				{
					name2 = biller2.getBillerName();
					if (TextUtils.isEmpty(name2))
					{
						name2 = biller2.getBillerCode();
					}
				}

				return name1.toLowerCase().compareTo(name2.toLowerCase());
			}
		});

		return filteredBillers;
	}

	@Override
	public void populateLsv(List<BPayBiller> data)
	{
		// A fresh Adapter is built for each result so its section map matches the new list.
		myAdapter = new Adapter(data);

		// The view may be destroyed and its bound fields nulled; the adapter is then kept for
		// onCreateView to attach later.
		if (myListView != null)
		{
			myListView.setAdapter(myAdapter);
		}
	}

	@Override
	protected void onItemsDeleted()
	{
		// Once queued deletions have been carried out, the undo bar is hidden and billers are
		// fetched again.
		myVgDelete.setVisibility(View.GONE);

		getLoaderManager().restartLoader(0, null, SearchBillerFragment.this);
	}

	@Override
	protected void deleteItem(BPayBiller item)
	{
		BancappApplication.getInstance().logFirebaseScreen(getActivity(),
				"Banking > delete biller");

		// Failures go to a SilentErrorHandler, and the success response is ignored here.
		SilentErrorHandler errorHandler = new SilentErrorHandler(getActivity(),
				"deleteBpayBiller");

		BankAccountsMgr.getInstance().deleteBiller(item, errorHandler,
				new Response.Listener<Boolean>()
				{
					@Override
					public void onResponse(Boolean response)
					{
					}
				});
	}

	/**
	 * Holds one row's views; it is built once per inflated row and kept as that row's tag.
	 */
	protected class ViewHolder
	{
		@BindView(R.id.itemBiller_lblName)
		TextView name;
		@BindView(R.id.itemBiller_lblNickName)
		TextView nickName;
		@BindView(R.id.itemBiller_lblNumber)
		TextView refNo;
		@BindView(R.id.itemBiller_overflow)
		ImageView overflow;

		public ViewHolder(View view)
		{
			ButterKnife.bind(this, view);
		}
	}

	public class Adapter extends SectionedBaseAdapter
	{
		private List<BPayBiller> myFilteredBillers;
		/**
		 * One uppercase letter per section, in list order.
		 */
		List<String> mySectionHeaders;
		/**
		 * Start index in myFilteredBillers of each section, keyed by section number.
		 */
		SparseIntArray mySectionsCountMap;

		public Adapter(List<BPayBiller> data)
		{
			myFilteredBillers = data;
			setupHeaders(data);
		}

		public void updateBillers(List<BPayBiller> filteredBillers)
		{
			// Replacing the list rebuilds the sections through notifyDataSetChanged.
			myFilteredBillers = filteredBillers;
			notifyDataSetChanged();
		}

		public void notifyDataSetChanged()
		{
			// Sections are rebuilt before the superclass notifies the list, so counts and lookups
			// already match the changed list when it redraws.
			setupHeaders(myFilteredBillers);
			super.notifyDataSetChanged();
		}

		public List<BPayBiller> getBillers()
		{
			return myFilteredBillers;
		}

		@Override
		public Object getItem(int section, int position)
		{
			// getItemId is the absolute index into myFilteredBillers.
			return myFilteredBillers.get((int) getItemId(section, position));
		}

		@Override
		public long getItemId(int section, int position)
		{
			// Example: for sorted billers Acme, Alpha, Bravo, City the map is {0:0, 1:2, 2:3}, so
			// section 1 position 0 gives index 2, Bravo.
			return mySectionsCountMap.get(section) + position;
		}

		@Override
		public int getSectionCount()
		{
			return mySectionHeaders.size();
		}

		@Override
		public int getCountForSection(int section)
		{
			int sectionCount;
			// The last section runs to the end of the list, and the others end where the next one
			// starts. In the example above, section 0 has 2 - 0 = 2 rows and section 2 has 4 - 3 =
			// 1.
			if (section == mySectionsCountMap.size() - 1)
			{
				int temp = myFilteredBillers.size();
				temp = mySectionsCountMap.get(section);
				sectionCount = myFilteredBillers.size()
						- mySectionsCountMap.get(section);
			}
			else
			{
				sectionCount = mySectionsCountMap.get(section + 1)
						- mySectionsCountMap.get(section);
			}

			return sectionCount;
		}

		@Override
		public View getItemView(final int section, int position,
				View convertView, ViewGroup parent)
		{
			convertView = getViewNotNull(convertView, parent);

			ViewHolder holder = (ViewHolder) convertView.getTag();

			final BPayBiller biller = (BPayBiller) getItem(section, position);
			holder.name.setText(biller.getBillerName());

			if (TextUtils.isEmpty(biller.getNickname()))
			{
				holder.nickName.setVisibility(View.GONE);
			}
			else
			{
				holder.nickName.setText(biller.getNickname());
				holder.nickName.setVisibility(View.VISIBLE);
			}

			// Example: code 1234 with CRN 99 shows two lines, "Biller Code: 1234" and "Reference
			// No: 99".
			String billerCode = "Biller Code: " + biller.getBillerCode();

			if (!TextUtils.isEmpty(biller.getCRN()))
			{
				billerCode += "\nReference No: " + biller.getCRN();
			}

			holder.refNo.setText(billerCode);


			// A new popup is made on every bind, so its delete action targets the biller now shown
			// in a possibly recycled row.
			final PopupMenu popup = new PopupMenu(parent.getContext(),
					holder.overflow);
			popup.getMenuInflater().inflate(R.menu.payee_overflow_menu,
					popup.getMenu());
			popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener()
			{
				@Override
				public boolean onMenuItemClick(MenuItem item)
				{
					boolean result = false;
					// Only the delete item is handled; any other item returns false.
					switch (item.getItemId())
					{
						case R.id.payeeItem_delete:
							queueBillerDelete(biller);

							result = true;
							break;
					}

					return result;
				}
			});
			holder.overflow.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					popup.show();
				}
			});

			return convertView;
		}

		private void queueBillerDelete(final BPayBiller biller)
		{
			// Builds a confirmation listing the nickname, name, code and reference, each only when
			// present, and acts only on the confirm button.
			String title = getString(R.string.delete_biller);

			StringBuilder message = new StringBuilder();

			if (!TextUtils.isEmpty(biller.getNickname()))
			{
				message.append(biller.getNickname());
				message.append("\n");
			}

			message.append(biller.getBillerName());

			if (!TextUtils.isEmpty(biller.getBillerCode()))
			{
				message.append("\n");
				message.append(getString(R.string.biller_code));
				message.append(": ");
				message.append(biller.getBillerCode());
			}

			if (!TextUtils.isEmpty(biller.getCRN()))
			{
				message.append("\n");
				message.append(getString(R.string.reference_no));
				message.append(": ");
				message.append(biller.getCRN());
			}

			// An extra note is added when the cached data lists the createScheduledPaymentBpay
			// method.
			if (DataCacheMgr.getInstance().hasMethod("createScheduledPaymentBpay"))
			{
				message.append("\n");
				message.append("\n");
				message.append(getResources().getString(R.string.bpay_address_book_delete_promp_note));
			}

			DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					dialog.dismiss();

					// The biller is queued in the base class and removed from this adapter's list
					// only, and notifyDataSetChanged then rebuilds the sections.
					addPendingDelete(biller);

					myFilteredBillers.remove(biller);
					notifyDataSetChanged();

					myVgDelete.setVisibility(View.VISIBLE);
					// The count covers all queued billers, not just this one, e.g. "3 Deleted".
					mylblDeleteCount.setText(String.valueOf(getPendingDeleteCount() + " Deleted"));
				}
			};

			DialogInterface.OnClickListener negativeListener = new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					dialog.dismiss();
				}
			};

			DialogFactory.createDialogAndShow(SearchBillerFragment.this
							.getContext(), title, message.toString(),
					getString(R.string.confirm), positiveListener, getString(R.string.cancel),
					negativeListener, false);
		}

		private View getViewNotNull(View convertView, ViewGroup parent)
		{
			// Theme colours and overflow visibility are set only when a row is inflated; recycled
			// rows keep them along with their tagged holder.
			if (null == convertView)
			{
				convertView = View.inflate(parent.getContext(), R.layout.dialog_list_item, null);
				ViewHolder holder = new ViewHolder(convertView);

				if (myTheme == 1)
				{
					holder.name.setTextColor(0xffffffff);
					holder.nickName.setTextColor(0xffffffff);
					holder.refNo.setTextColor(0xffffffff);
					holder.overflow.setImageResource(R.drawable.ic_menu_moreoverflow_holo_dark);
				}

				if (!myHasOverflow)
				{
					holder.overflow.setVisibility(View.GONE);
				}

				convertView.setTag(holder);
			}

			return convertView;
		}

		@Override
		public View getSectionHeaderView(int section, View convertView,
				ViewGroup parent)
		{
			// convertView is not reused; a header view is inflated on every call.
			TextView textView = (TextView) View.inflate(getActivity(),
					R.layout.header_item, null);
			textView.setText(mySectionHeaders.get(section));

			return textView;
		}

		/**
		 * Walks the sorted list once and opens a section whenever the uppercased first letter of
		 * the display key changes, recording the index where that section starts; an empty list
		 * gives no sections.
		 */
		private void setupHeaders(List<BPayBiller> data)
		{
			mySectionsCountMap = new SparseIntArray();
			mySectionHeaders = new ArrayList<String>();

			String lastAddedSection = "";
			for (int index = 0; index < data.size(); index++)
			{
				final BPayBiller biller = data.get(index);

				String letter = biller.getNickname();

				if (TextUtils.isEmpty(letter))
				{
					letter = biller.getBillerName();
					if (TextUtils.isEmpty(letter))
					{
						letter = biller.getBillerCode();
					}
				}

				// Example: keys "acme" and "Alpha" both give A, so they share a section.
				String header = letter.substring(0, 1).toUpperCase();
				if (!lastAddedSection.equals(header))
				{
					mySectionHeaders.add(header);
					mySectionsCountMap.put(mySectionsCountMap.size(), index);
					lastAddedSection = header;
				}
			}
		}
	}

	/**
	 * Fetches billers on a background thread, or delivers the already loaded list straight away.
	 */
	private static class BillersLoader extends
			AsyncTaskLoader<List<BPayBiller>>
	{
		/**
		 * Held weakly so the static loader does not keep the handler, and through it the fragment,
		 * reachable; get() may return null once the handler is collected.
		 */
		private WeakReference<ErrorHandler> myErrorHandler;
		private boolean myIsLoadingComplete;

		public BillersLoader(ErrorHandler errorHandler)
		{
			// The loader's context is the fragment's activity, obtained through the handler.
			super(errorHandler.getActivity());

			myErrorHandler =
					new WeakReference<ErrorHandler>(errorHandler);
		}

		@Override
		public List<BPayBiller> loadInBackground()
		{
			return BankAccountsMgr.getInstance().getBpayBillers(
					myErrorHandler.get());
		}

		@Override
		protected void onStartLoading()
		{
			myIsLoadingComplete = false;

			// When the user is not authorised, nothing is loaded or delivered, so the progress
			// view stays visible.
			if (UserAccountMgr.getInstance().isAuthorised())
			{
				if (BankAccountsMgr.getInstance().isBpayBillersLoaded())
				{
					// An already loaded list is delivered at once on start, skipping the
					// background load.
					deliverResult(BankAccountsMgr.getInstance()
							.getBpayBillers(myErrorHandler.get()));
				}
				else
				{
					forceLoad();
				}
			}
		}

		public boolean isLoadingComplete()
		{
			return myIsLoadingComplete;
		}

		@Override
		public void deliverResult(List<BPayBiller> data)
		{
			// Results are dropped while the loader is not started or when null, so onLoadFinished
			// only sees non-null lists and the completion flag is set only on an actual delivery.
			if (isStarted())
			{
				if (data != null)
				{
					myIsLoadingComplete = true;

					super.deliverResult(data);
				}
			}
		}

		@Override
		protected void onStopLoading()
		{
			// Stopping cancels any background load that is running.
			cancelLoad();
		}
	}
}
