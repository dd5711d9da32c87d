/*
 * Routes a call-to-action from its intent extras to a destination. It first paints the section
 * colour, sets the title and logs an analytics event. On first creation it then either opens an
 * outside link or an email chooser, starts another activity and finishes, or adds a fragment to
 * call_to_action_frame. Prefixes are matched case-insensitively in a fixed order, and anything
 * unmatched shows CallToActionNotSupportedFragment.
 */
package com.drabevex.bancapp.android.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.FragmentTransaction;

import com.drabevex.bancapp.android.R;
import com.drabevex.bancapp.android.core.ui.AppTourFragment;
import com.drabevex.bancapp.android.core.ui.BancAppTourFragment;
import com.drabevex.bancapp.android.core.util.BancappApplication;
import com.drabevex.bancapp.android.info.ui.InformationDetailsFragment;
import com.drabevex.bancapp.android.locaitor.ui.LocaitorMainFragment;
import com.drabevex.bancapp.android.product.ui.RatesFeesMainActivity;
import com.drabevex.bancapp.android.product.ui.WhatWeOfferDetailsFragment;
import com.drabevex.bancapp.android.toolscalculators.ui.ToolsCalculatorsMainActivity;

public class CallToActionActivity extends BancAppActivty {

	/**
	 * This -1 sentinel marks an absent colour extra.
	 */
	private static final int NO_COLOUR_SELECTED = -1;
	InformationDetailsFragment myInfoFrag;

	@Override
	public void onCreate(Bundle savedInstanceData) {
		super.onCreate(savedInstanceData);

		// Set content view and color section
		setContentView(R.layout.activity_calltoaction);
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		Intent intent = getIntent();
		int color = intent.getIntExtra("sectionColor", NO_COLOUR_SELECTED);
		int toolbarColor = intent.getIntExtra("sectionColor_toolbar", NO_COLOUR_SELECTED);

		// Only sectionColor is tested for presence, but the rims, toolbar and status bar are
		// painted with sectionColor_toolbar, which is -1 when that extra is absent.
		if (color != NO_COLOUR_SELECTED)
			setRimColor(toolbarColor);

		// Set the tab title
		String label = intent.getStringExtra("label");
		if (label != null && label.length() > 0)
			actionBar.setTitle(label);

		// Log the event for analytic reporting
		BancappApplication myApp = (BancappApplication) getApplication();

		// The id is 0 when missing, and any positive id opens the information page whatever the
		// url is.
		long cmsId = intent.getLongExtra("id", 0);
		String url = intent.getStringExtra("url");

		// The event's category is the url, which may be null, and its label falls back to "missing
		// label".
		Bundle bundle = new Bundle();
		bundle.putString("category", url);
		bundle.putString("action", "InternalContent");
		bundle.putString("label", label != null && label.length() > 0 ? label : "missing label");
		myApp.logFirebaseEvent(bundle);

		FragmentTransaction frag;

		// Routing runs only on first creation; after recreation the fragment manager restores the
		// fragment added earlier.
		if (savedInstanceData == null) {
		// Check if the call to action is directing to an external link
		if (url != null && url.startsWith("http")) {
			try {
				Intent urlIntent = new Intent(Intent.ACTION_VIEW);
				urlIntent.setData(Uri.parse(url));
				startActivity(urlIntent);
				finish();
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
			}
		}

		// Both sides are lowercased, so prefix matching ignores case.
		if (cmsId > 0 || (url != null && url.toLowerCase().startsWith("localaction:showInfopage:".toLowerCase()))) {
			frag = getSupportFragmentManager().beginTransaction();
			frag.add(R.id.call_to_action_frame, myInfoFrag = new InformationDetailsFragment());
			frag.commit();
		}

		else if (url != null && url.toLowerCase().startsWith("localAction:showAppTour".toLowerCase())) {
			frag = getSupportFragmentManager().beginTransaction();
			frag.add(R.id.call_to_action_frame, new AppTourFragment());
			frag.commit();
		} else if (url != null && url.toLowerCase().startsWith("localAction:showBankAppTour".toLowerCase())) {
			frag = getSupportFragmentManager().beginTransaction();
				frag.add(R.id.call_to_action_frame, new BancAppTourFragment());
			frag.commit();
		} else if (url != null && url.toLowerCase().startsWith("localAction:showBankAppTour".toLowerCase())) {
				frag = getSupportFragmentManager().beginTransaction();
				frag.add(R.id.call_to_action_frame, new BancAppTourFragment());
			frag.commit();


		} else if (url != null && url.toLowerCase().startsWith("localAction:showConnectWithUs:".toLowerCase())) {
			frag = getSupportFragmentManager().beginTransaction();
			frag.add(R.id.call_to_action_frame, new LocaitorMainFragment());
			frag.commit();

		} else if (url != null && url.toLowerCase().startsWith("localAction:showProduct:".toLowerCase())) {
			// For localAction:showProduct:42, the split gives three parts and productId becomes
			// "42"; any other part count leaves productId empty.
			String[] value = url.split(":");
			String productId = "";
			if (value != null && value.length == 3 ) {
				productId = value[2];
			}
			Bundle args = new Bundle();
			args.putString("productId", productId);
			WhatWeOfferDetailsFragment toGo = new WhatWeOfferDetailsFragment();
			toGo.setArguments(args);
			frag = getSupportFragmentManager().beginTransaction();
			frag.add(R.id.call_to_action_frame, toGo);
			frag.commit();

		} else if (url != null && url.toLowerCase().startsWith("localAction:showRatesFees:".toLowerCase())) {
			// Rates and tools targets are full activities, so this screen finishes instead of
			// hosting a fragment.
			startActivity(new Intent(this, RatesFeesMainActivity.class));
			finish();
		} else if (url != null && url.toLowerCase().startsWith("localAction:showToolsCalculators:".toLowerCase())) {
			startActivity(new Intent(this, ToolsCalculatorsMainActivity.class));
			finish();
		} else if (url != null && url.toLowerCase().startsWith("mailto:".toLowerCase())) {
			try {
				Intent email = new Intent(Intent.ACTION_SEND);
				email.setType("text/html");
				// The text after mailto: becomes the only recipient, and the activity finishes
				// whether or not the chooser could start.
				email.putExtra(Intent.EXTRA_EMAIL, new String[]{url.substring("mailto:".length(), url.length())});
				startActivity(Intent.createChooser(email, "Send Email"));
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
			}
			finish();
		} else {
			// Any url not matched above, and a null url with no positive id, ends up here.
			frag = getSupportFragmentManager().beginTransaction();
			frag.add(R.id.call_to_action_frame, new CallToActionNotSupportedFragment());
			frag.commit();
		}
		}
	}

	@Override
	public void onLoadingDone(boolean success) {
		super.onLoadingDone(success);
	}
}
