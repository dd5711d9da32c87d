/*
 * Shows a list of payment frequencies, ticks the one that matches the selected frequency, and
 * forwards taps to the host activity, which must implement OnFrequencyClickListener. The host must
 * call setFrequencies after the view is created, since it installs the adapter on the bound
 * ListView; the one-off frequency is removed from the supplied list first. setSelectedFrequency
 * may come before or after that and only redraws rows once an adapter exists. A tap does not
 * change the selection here; the item is forwarded and the caller decides whether to call
 * setSelectedFrequency.
 */
package com.drabevex.bancapp.android.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.drabevex.bancapp.android.R;
import com.drabevex.bancapp.android.core.util.BancappApplication;
import com.drabevex.bancapp.android.managers.DataCacheMgr;
import com.drabevex.bancapp.android.mappings.Frequency;

import java.util.List;

/**
 * Frequency selection
 */
public class FrequencyFragment extends Fragment {

	/* Member Variables */
	private Adapter myAdapter;
	/**
	 * Rows match this by frequency ID, not by object identity; null means no row shows a tick.
	 */
	private Frequency mySelectedFrequency;

	/* View Elements */
	private Unbinder unbinder;
	@BindView(R.id.selectFreq_lsvList) ListView myListView;
	@BindView(R.id.selectFreq_lblNoFreq) TextView myNoFrequenciesFound;

	/* Listener */
	private OnFrequencyClickListener myListener;

	/**
	 * @return a new fragment handling frequency selection
	 */
	public static FrequencyFragment newInstance() {

		//Construct the fragment
		FrequencyFragment tweakedFragment = new FrequencyFragment();

		//Feed it arguments
		Bundle args = new Bundle();
		// The bundle stays empty: the fragment reads no arguments, and data arrives through
		// setFrequencies and setSelectedFrequency.
		tweakedFragment.setArguments(args);

		return tweakedFragment;
	}

	/* UI Lifecycle Methods */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_select_frequency, container, false);
		// Fills the ListView and empty label; the Unbinder is kept so onDestroyView can release
		// them.
		unbinder = ButterKnife.bind(this, view);

		// Captured as final so the click listener below can log the screen.
		final BancappApplication application = (BancappApplication)getActivity().getApplication();

		myListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				application.logFirebaseScreen(getActivity(), "Banking > schedule choose frequency");
				// The row position indexes straight into the adapter's list, so the listener
				// receives the Frequency object shown in that row.
				myListener.onFrequencyClick((Frequency) myAdapter.getItem(position));
			}
		});

		// The ListView shows this label instead of rows while it has no adapter or the adapter has
		// zero items.
		myListView.setEmptyView(myNoFrequenciesFound);

		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// After unbinding, the bound views are null, so setFrequencies must not be called until
		// the view is created again.
		unbinder.unbind();
	}


	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		try {
			myListener = (OnFrequencyClickListener) getActivity();
		} catch (ClassCastException e) {
			throw new ClassCastException(getActivity().getClass().getSimpleName()
				+ " must implement " + OnFrequencyClickListener.class.getSimpleName());
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		myListener = null;
	}

	public Frequency getSelectedFrequency() {
		return mySelectedFrequency;
	}

	public void setSelectedFrequency(Frequency selectedFrequency) {
		// Stores the selection even when no adapter exists yet; the first getView will then use
		// it.
		mySelectedFrequency = selectedFrequency;

		// Only an existing adapter needs a redraw to move the tick.
		if(myAdapter != null) {
			myAdapter.notifyDataSetChanged();
		}
	}

	/* Adapter Setup */
	public void setFrequencies(List<Frequency> theFrequencies) {

		//Remove the ONCE_OFF Frequency as we don't want it to be in the list
		theFrequencies.remove(DataCacheMgr.getInstance().getOneOffFrequency());
		// The remove above changes the caller's own list, matching by equals against the cached
		// one-off frequency, and leaves it unchanged if absent. The adapter keeps a reference to
		// that list rather than a copy.
		myAdapter = new Adapter(theFrequencies);
		myListView.setAdapter(myAdapter);
	}

	private class Adapter extends BaseAdapter {
		private List<Frequency> myFrequencies;

		public Adapter(List<Frequency> theFrequencies) {
			myFrequencies = theFrequencies;
		}

		@Override
		public int getCount() {
			return myFrequencies.size();
		}

		@Override
		public Object getItem(int position) {
			return myFrequencies.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Positions double as IDs because the list has no other stable key.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a row only when none is recycled; views inside are looked up again on every
			// call.
			if(convertView == null) {
				convertView = View.inflate(parent.getContext(), R.layout.item_frequencies, null);
			}
			TextView lblFrequency = (TextView) convertView.findViewById(R.id.frequencies_lblName);
			ImageView imgTick = (ImageView) convertView.findViewById(R.id.frequencies_imgTick);
			Frequency frequencyToBind = (Frequency) getItem(position);
			
			lblFrequency.setText(frequencyToBind.getDescription());

			// With no selection every tick is hidden; otherwise a row with ID 3 shows its tick
			// only when the selected frequency's ID is also 3.
			if(mySelectedFrequency == null) {
				imgTick.setVisibility(View.GONE);
			} else {
				imgTick.setVisibility(frequencyToBind.getFrequencyID() == mySelectedFrequency.getFrequencyID() ? View.VISIBLE : View.GONE);
			}
			
			return convertView;
		}
	}

	/**********************************************************************************************
	 *                                 INNER OBJECTS
	 **********************************************************************************************/
	/* Listener Interface */
	public interface OnFrequencyClickListener {
		/**
		 * Single callback carrying the tapped Frequency.
		 */
		void onFrequencyClick(Frequency frequencySelected);
	}
}
