/*
 * Shows news rows from NewsFeedProvider in a swipeable pager. onCreate connects a ViewPager to
 * NewsPagerAdapter and starts a cursor loader. onLoadFinished hands the cursor to
 * NewsCursorAdapter, whose swapCursor override refreshes the pager and jumps to the requested
 * item. With two or more rows, page 0 is a NewsListFragment listing every row and page p shows row
 * p − 1 in a NewsDetailsFragment; with one row, the only page is that row's details. The activity
 * also hands out loader ids to its fragments through IfLoaderIdFactory, and static fields let the
 * static list fragment reach the adapter and the pager.
 */
package com.drabevex.bancapp.android.news.ui;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.drabevex.bancapp.android.R;
import com.drabevex.bancapp.android.core.ui.IfLoaderIdFactory;
import com.drabevex.bancapp.android.core.util.BancappApplication;
import com.drabevex.bancapp.android.core.util.BancappTimeUtils;
import com.drabevex.bancapp.android.providers.NewsFeedProvider;
import com.drabevex.bancapp.android.ui.BancAppActivty;
import com.drabevex.bancapp.android.ui.HomeActivity;

public class NewsDetailsActivity extends BancAppActivty implements
        LoaderManager.LoaderCallbacks<Cursor>, IfLoaderIdFactory {

    /**
     * Static so the static NewsListFragment can reach the adapter and pager. Both refer to
     * whichever activity instance ran onCreate last, until that instance is destroyed.
     */
    private static NewsCursorAdapter newsCursorAdapter;
    private static ViewPager newsPager;
    private LayoutInflater inflater;
    private NewsPagerAdapter newsPagerAdapter;
    /**
     * Id of this activity's own loader; it takes the first value from createLoaderId, which is 0.
     */
    private int newsLoaderId = 0;
    /**
     * Next id createLoaderId will return; it is shared by this activity's loader and every detail
     * fragment's loader.
     */
    private int factoryLoaderId = 0;

    String titleOfNews = "";

    /**
     * Row index of the item to open, not a content id: the pager moves to page initPosition + 1
     * once rows arrive.
     */
    private int initPosition = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_details);

       BancappApplication app = ((BancappApplication) getApplication());



        final Intent intent = getIntent();
        // The "id" extra is treated as a row index. For example, 3 opens page 4, which shows the
        // fourth row when there are at least two rows.
        initPosition = intent.getIntExtra("id", initPosition);
        titleOfNews = intent.getStringExtra("title");

            inflater = getLayoutInflater();

        newsPagerAdapter = new NewsPagerAdapter(getSupportFragmentManager());
        newsPager = (ViewPager) findViewById(R.id.pager);
        newsPager.setAdapter(newsPagerAdapter);

        newsCursorAdapter = new NewsCursorAdapter(this, null, 0);

        newsLoaderId = createLoaderId();

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Logs one Firebase event per creation, labelled with the "title" extra, which is null if
        // the intent lacks it.
        Bundle bundle = new Bundle();


        bundle.putString("category", "visits"); // Sets the category of the event
        bundle.putString("action", "externalContent"); // Sets the action for the event
        bundle.putString("label", titleOfNews); // Sets the label of the event


        app.logFirebaseEvent(bundle);

        setRimColor(ContextCompat.getColor(this, R.color.section_news_toolbar));
        // Runs the swapCursor override while the cursor is still empty, so the pager is notified
        // with a count of 0 before the loader delivers rows.
        newsCursorAdapter.swapCursor(null);
        getSupportLoaderManager().initLoader(newsLoaderId, null, this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (newsPager != null && newsPager.getAdapter() == newsPagerAdapter) {
            newsCursorAdapter = null;
            newsPager = null;
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int iId, Bundle args) {
        Loader<Cursor> loader = null;
        // Only the activity's own id is served here; detail fragments build their loaders on their
        // own LoaderManager.
        if (iId == newsLoaderId) {
            String[] projection = new String[]{
                    "_id", "content_id",
                    "title",
                    "intro",
                    "modified",
            };
            // Ascending _id order fixes the row order that the list page, the page numbers and
            // initPosition all rely on.
            loader = new CursorLoader(this,
                    NewsFeedProvider.NE_CONTENT_URI, projection, null, null,
                    "_id ASC");
        }

        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> iLoader, Cursor iData) {
        if (iLoader != null && iData != null) {
            // An empty cursor is swapped in as well, so the adapter drops its previous cursor and
            // the pager count becomes 0.
            if (iLoader.getId() == newsLoaderId) {
                newsCursorAdapter.swapCursor(iData);
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> iLoader) {
        if (iLoader != null) {
            if (iLoader.getId() == newsLoaderId) {
                // Drops the cursor the loader is about to close; the pager count returns to 0
                // through the swapCursor override.
                newsCursorAdapter.swapCursor(null);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Page 0 is the list when there are several rows, or the only details page when there is
        // one.
        if (newsPager.getCurrentItem() == 0) {
            Intent upIntent = getIntent();

            upIntent = new Intent(this, HomeActivity.class);
            // NEW_TASK together with CLEAR_TASK empties the current task before HomeActivity
            // starts, so this activity is removed without calling finish.
            upIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(upIntent);

        } else {
            // From any details page, back returns to page 0 instead of leaving the screen.
            newsPager.setCurrentItem(0);
        }
    }

    /**
     * Inner class so it can read titleOfNews; it reads rows only through newsCursorAdapter's
     * cursor, so it sees new data only after swapCursor calls notifyDataSetChanged.
     */
    public class NewsPagerAdapter extends FragmentStatePagerAdapter {

        public NewsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentStatePagerAdapter calls this only when it must create a fragment, so each
            // Firebase "News" event below marks a page being built, not a page being shown.
            Fragment f = null;
            Cursor c = newsCursorAdapter.getCursor();
            if (position == 0) {
                if (c != null && c.getCount() > 1) {
                    f = new NewsListFragment();

                    Bundle bundle = new Bundle();


                    bundle.putString("category", "visits"); // Sets the category of the event
                    bundle.putString("action", "News"); // Sets the action for the event
                    bundle.putString("label", titleOfNews); // Sets the label of the event

                    BancappApplication.getInstance().logFirebaseEvent(bundle);



                } else if (c.getCount() == 1) {
                    if (c.moveToFirst()) {
                        f = new NewsDetailsFragment();
                        Bundle args = new Bundle();
                        args.putInt("position", position);
                        // Column 0 is _id; NewsDetailsFragment selects its row with it.
                        args.putInt("id", c.getInt(0));
                        f.setArguments(args);


                        Bundle bundle = new Bundle();

                        bundle.putString("category", "visits"); // Sets the category of the event
                        bundle.putString("action", "News"); // Sets the action for the event
                        bundle.putString("label", titleOfNews); // Sets the label of the event


                        BancappApplication.getInstance().logFirebaseEvent(bundle);
                    }
                }
            } else {
                if (position > 0) {
                    if (c != null && c.getCount() > 1) {
                        // Page 3 shows cursor row 2, because page 0 is taken by the list.
                        c.moveToPosition(position - 1);
                        f = new NewsDetailsFragment();


                        Bundle args = new Bundle();
                        args.putInt("position", position);
                        args.putInt("id", c.getInt(0));
                        f.setArguments(args);

                        Bundle bundle = new Bundle();

                        bundle.putString("category", "visits"); // Sets the category of the event
                        bundle.putString("action", "News"); // Sets the action for the event
                        bundle.putString("label", titleOfNews); // Sets the label of the event


                        BancappApplication.getInstance().logFirebaseEvent(bundle);
                    }
                }
            }
            return f;
        }

        @Override
        public int getCount() {
            if (newsCursorAdapter == null) {
                return 0;
            }

            Cursor c = newsCursorAdapter.getCursor();
            if (c == null) {
                return 0;
            } else if (c.getCount() > 1) {
                // First page is the list of all news items
                return (c.getCount() + 1);
            } else {
                // For zero or one row there is no list page, so the count equals the row count.
                return c.getCount();
            }
        }

    }

    /**
     * Static, so the framework can recreate it without an activity reference; it reaches the
     * shared adapter and pager through the static fields instead.
     */
    public static class NewsListFragment extends Fragment {

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {

            ViewGroup view = (ViewGroup) inflater.inflate(R.layout.fragment_news_list,
                    container, false);
            ListView listView = (ListView) view.findViewById(R.id.news_list);
            // Uses the activity's cursor adapter, so the list shows the same rows in the same
            // order as the details pages.
            listView.setAdapter(newsCursorAdapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> iParent, View iView, int iPos, long id) {

                    // A new tracker is built on every click from the tracking id string resource.
                    Tracker gaTracker = GoogleAnalytics.getInstance(getActivity()).newTracker(getString(R.string.ga_tracking_id));
                    if (gaTracker != null) {
                        //Category is typically the object that was clicked on (button, menu, etc)
                        //Action is the specific event type (click, drag, drop)
                        gaTracker.send(new HitBuilders.EventBuilder().setCategory("NEWS" + iPos).setAction("externalContent").build());
                    }

                    // List row iPos maps to page iPos + 1, because the list occupies page 0.
                    newsPager.setCurrentItem(iPos + 1);
                }
            });
            return view;
        }

    }

    @Override
    public int createLoaderId() {
        // Post-increment returns 0 first, for the activity's loader, then 1, 2 and so on as
        // details pages are created.
        return factoryLoaderId++;
    }

    /**
     * Supplies both the list rows and, through getCursor, the pager's data; swapping its cursor is
     * the one place where the pager learns of changes.
     */
    private class NewsCursorAdapter extends CursorAdapter {

        public NewsCursorAdapter(Context iContext, Cursor iC, int iFlags) {
            super(iContext, iC, iFlags);
        }

        @Override
        public Cursor swapCursor(Cursor iNewCursor) {
            Cursor oldCursor = super.swapCursor(iNewCursor);

            // Notifying first lets the pager know the new count before the jump below. For
            // example, with 5 rows and initPosition 2 the count becomes 6 and page 3 shows row 2.
            newsPagerAdapter.notifyDataSetChanged();

            if (iNewCursor != null) {
                if (iNewCursor.getCount() > 0) {
                    // With a single row the pager has only page 0, and ViewPager clamps the
                    // requested item to that page.
                    newsPager.setCurrentItem(initPosition + 1);
                }
            }

            return oldCursor;
        }

        @Override
        public void bindView(View view, Context iContext, Cursor iCursor) {

            // Columns are found by name here, unlike getTitle, which relies on their position in
            // the projection.
            String title = iCursor.getString(iCursor
                    .getColumnIndex("title"));

            String intro = iCursor.getString(iCursor
                    .getColumnIndex("intro"));

            String modified = iCursor.getString(iCursor
                    .getColumnIndex("modified"));

            if (view != null && iCursor != null) {
                TextView newsTitle = (TextView) view.findViewById(R.id.news_title);
                newsTitle.setText(Html.fromHtml(title));
                newsTitle.setTextColor(ContextCompat.getColor(iContext, R.color.section_news_list_title));

                // Clearing the intro matters because list item views are reused for other rows.
                if (!TextUtils.isEmpty(intro)) {
                    TextView newsIntro = (TextView) view.findViewById(R.id.news_intro);
                    newsIntro.setText(Html.fromHtml(intro));
                } else {
                    ((TextView) view.findViewById(R.id.news_intro)).setText("");
                }

                TextView newsDate = (TextView) view.findViewById(R.id.news_date_time);
                // The stored ISO "modified" string is converted by BancappTimeUtils into the
                // displayed date.
                newsDate.setText(BancappTimeUtils.getLocalModifiedDateFromIsoDate(getApplicationContext(), modified));
            }

        }

        @Override
        public View newView(Context iContext, Cursor iCursor, ViewGroup iP) {
            // Uses the inflater captured in onCreate, which always runs before this adapter
            // exists.
            return inflater.inflate(R.layout.list_item_news, iP, false);
        }

        /**
         * Column 2 is "title" in the activity's projection (_id, content_id, title, …). Returns ""
         * when there is no cursor or iPos is out of range.
         */
        public String getTitle(int iPos) {
            String title = "";

            Cursor c = getCursor();
            if (c != null) {
                if (c.moveToPosition(iPos)) {
                    title = c.getString(2);
                }
            }

            return title;
        }
    }

}
