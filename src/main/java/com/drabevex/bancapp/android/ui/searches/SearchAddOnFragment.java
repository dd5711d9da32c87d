package com.drabevex.bancapp.android.ui.searches;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.drabevex.bancapp.android.R;

/**
 * Fragment given the skeleton to support search functionality.
 * To use, simply override the base abstract methods.
 */
public abstract class SearchAddOnFragment extends Fragment implements TextWatcher
{
	@BindView(R.id.searchAddon_txbSearch) EditText myTxbSearchText;

	private Unbinder unbinder;
	private AbstractSearchFragment mySearchFrag;

	public SearchAddOnFragment()
	{
        // Required empty public constructor
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Inflate the layout for this fragment
		View rootView = inflater.inflate(R.layout.fragment_search_addon, container, false);

		// Bind the UI to our screen.
		unbinder = ButterKnife.bind(this, rootView);

		// Create the child search fragment, or reuse the one the child manager restored.
		Fragment existing = getChildFragmentManager().findFragmentById(R.id.searchAddon_searchFrag);
		if (existing instanceof AbstractSearchFragment)
		{
			mySearchFrag = (AbstractSearchFragment) existing;
		}
		else
		{
			mySearchFrag = getSearchFragment();
			// The subclass supplies the child, and it is kept in mySearchFrag so that text changes can
			// be forwarded to it.
			getChildFragmentManager().beginTransaction().add(R.id.searchAddon_searchFrag, mySearchFrag).commit();
		}

		return rootView;
	}

	/**
	 * Get the search fragment that will be used for this add on.
	 *
	 * @return The search fragment.
	 */
	public abstract AbstractSearchFragment getSearchFragment();

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		// Clears the bound EditText; the view must not be used after this.
		unbinder.unbind();
	}

	@Override
	public void onResume()
	{
		super.onResume();

		// The listener is added on resume and removed on pause, so there is one registration at a
		// time and no filtering while paused.
		myTxbSearchText.addTextChangedListener(this);
	}

	@Override
	public void onPause()
	{
		super.onPause();

		myTxbSearchText.removeTextChangedListener(this);
	}

	@Override
	public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2)
	{
		// NO-OP.
	}

	@Override
	public void onTextChanged(CharSequence charSequence, int i, int i1, int i2)
	{
		// Re-filters on every change. mySearchFrag is set in onCreateView, which runs before
		// onResume.
		mySearchFrag.filter(charSequence.toString());
	}

	@Override
	public void afterTextChanged(Editable editable)
	{
		// NO-OP.
	}
}
