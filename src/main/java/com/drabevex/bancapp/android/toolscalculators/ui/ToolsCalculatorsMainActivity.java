package com.drabevex.bancapp.android.toolscalculators.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.squareup.picasso.Picasso;
import com.drabevex.bancapp.android.R;
import com.drabevex.bancapp.android.accounts.UserAccountMgr;
import com.drabevex.bancapp.android.bat.settings.SavingsGoal;
import com.drabevex.bancapp.android.bat.settings.SetSavingsGoal;
import com.drabevex.bancapp.android.core.util.BancappApplication;
import com.drabevex.bancapp.android.core.util.StringUtils;
import com.drabevex.bancapp.android.core.widget.SectionMainGridLayout;
import com.drabevex.bancapp.android.managers.SharedprefsMgr;
import com.drabevex.bancapp.android.providers.ToolsCalculatorsFeedProvider;
import com.drabevex.bancapp.android.ui.BancAppActivty;

/**
 * Activity for showing tools and calculators list
 */
public class ToolsCalculatorsMainActivity extends BancAppActivty implements LoaderManager.LoaderCallbacks<Cursor>, View.OnClickListener {
    private static final int COLUMNS = 3;
    private LayoutInflater inflater;
    private final BancappApplication bancapp = BancappApplication.getInstance();

    /**
     * String for registered settings key
     */
    public static final String IS_REGISTERED = "isRegistered";
    /**
     * String for logged in settings key
     */
    public static final String LOGGED_IN = "loggedIn";
    /**
     * String for protected with password or pin settings key
     */
    public static final String PIN_OR_PATTERN = "PinOrPattern";
    /**
     * String for savings goal set settings key
     */
    public static final String SAVINGS_GOAL_SET = "savingsGoalSet";
    /**
     * The preferences of app
     */
    public static SharedPreferences sharedPrefs;
    /**
     * Default session set
     */
    public static final String SESSION_SETS = "Session_Sets";
    boolean registred = false;
    boolean logedIn = false;


    /** Loader ID for the calculator list, provided by base class */
    private int formsLoaderId = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_tools_calculators_main);
        inflater = getLayoutInflater();

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // each instance of this activity needs a unique loader
        formsLoaderId = createLoaderId();
        setRimColor(ContextCompat.getColor(this, R.color.section_tools_calculators_toolbar));

        // initialize calculator list loader
        getSupportLoaderManager().initLoader(formsLoaderId, null, this);
        // analytics tracking of visits to the tools and calculators screen
        BancappApplication bancappApplication = ((BancappApplication) getApplication());
        bancappApplication.logFirebaseScreen(this, "ToolsAndCalculators");

    }

    /**
     * Make tile from the calculator list
     *
     * @param context
     * @param gridLayout
     * @return Layout of grid view
     */
    private View newTile(Context context, ViewGroup gridLayout) {
        View tile = inflater.inflate(R.layout.main_tile_tools_calculators, gridLayout, false);
        return tile;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {

        Loader<Cursor> loader = null;

        // Only the loader created in onCreate is served; any other id gets a null loader.
        if (id == formsLoaderId) {
            // onLoadFinished reads these columns by position (2 jlabel, 3 safeName, 4 imageUrl, 5
            // toolsAction, 6 provider, 8 tlabel, 9 type), so reordering them breaks the tiles. The
            // selection keeps type 1 rows only when jtimestamp is above zero, and keeps every type
            // 2 row.
            String[] PROJECTION = new String[]{
                    "_id",
                    "apiCalculatorId",
                    "jlabel",
                    "safeName",
                    "imageUrl",
                    "toolsAction",
                    "provider",
                    "timeToLive",
                    "tlabel",
                    "type"
            };

            // construct cursorloader, which
            // determines what happens when cursor data is loaded in the main thread
            loader = new CursorLoader(this,
                    ToolsCalculatorsFeedProvider.VIEW_CONTENT_URI,
                    PROJECTION,
                    "(type=1 AND jtimestamp>0) OR type=2",
                    null,
                    "json_id ASC");


        }

        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {

        // ensure that we're binding to the right view - this is a boilerplate condition
        SectionMainGridLayout sectionsGrid = (SectionMainGridLayout) findViewById(R.id.grid);
        // Results for another loader, or results arriving after the grid is gone, are dropped
        // without touching the UI.
        if (sectionsGrid == null ||
                loader == null ||
                loader.getId() != formsLoaderId) {
            // the most likely reason why any of these conditions is true is that
            // cursor loading has been complete in the background when the
            // user taps on another screen (another activity was started, starting a window transition)
            return;
        }
        // The grid is rebuilt from scratch on every load, so a reloaded cursor does not duplicate
        // tiles.
        sectionsGrid.removeAllViews();

        /** if there are no items, we're done */
        if (cursor == null || !cursor.moveToFirst()) {
            // An empty or null cursor leaves the grid empty, and the savings goal tile is not
            // added either.
            sectionsGrid.invalidate();
            return;
        }

        //construct grid tiles from the calculator list
        int childs = cursor.getCount();
        // the number of full rows in the grid
        int c = childs / 3;
        // the number of items in an incomplete row (if any)
        int r = childs % 3;
        String safeName, label, imageUrl = "";
        // calculate the number of rows for the grid
        sectionsGrid.mNumColumns = 3;
        // A partial row still needs its own row. For example, 7 items gives c=2 and r=1, so there
        // are 3 rows; 6 items gives exactly 2.
        if (r == 0) {
            sectionsGrid.mNumRows = c;
        } else {
            sectionsGrid.mNumRows = c + 1;
        }
        do {

            // construct a view for each cursor row
            View view = newTile(ToolsCalculatorsMainActivity.this, sectionsGrid);

            // Type 1 rows take their label from jlabel and type 2 rows from tlabel. Any other type
            // gets a blank label.
            if (cursor.getInt(9) == 1)
                label = cursor.getString(2);
            else if (cursor.getInt(9) == 2)
                label = cursor.getString(8);
            else
                label = "";

            TextView tileTextUnderLayout = (TextView) view.findViewById(R.id.tile_text);
            tileTextUnderLayout.setText(label);
            //listener
            view.setOnClickListener(this);

            imageUrl = cursor.getString(4);
            safeName = cursor.getString(3);
            // onClick reads these tags back. tag_2 (the action) decides where the tap leads.
            view.setTag(R.id.tag_0, label);//title
            view.setTag(R.id.tag_1, safeName);//safe name
            view.setTag(R.id.tag_2, cursor.getString(5));//action
            view.setTag(R.id.tag_3, cursor.getString(6));//provider
            // fill icon with a placeholder icon
            int sectionId = getResources().getIdentifier(safeName, "drawable", getPackageName());
            ImageView tileIconView = (ImageView) view.findViewById(R.id.tile_icon);
            // Without an image URL the fixed icon is set directly and nothing is fetched.
            if (StringUtils.isEmpty(imageUrl)) {
                tileIconView.setImageDrawable(getResources().getDrawable(R.drawable.tile_ic_calculator));
            } else {
                Picasso.with(this).load(imageUrl).placeholder(sectionId != 0 ? sectionId : R.drawable.tile_ic_calculator).into(tileIconView);
            }
            sectionsGrid.addView(view);

        } while (cursor.moveToNext());
        // Fetch the savings goal config from resources
        Boolean savingscalc = getResources().getBoolean(R.bool.savingsgoal_calculator_add);
        registred = UserAccountMgr.getInstance().hasRegisteredAccount(this.getApplicationContext());
        logedIn = UserAccountMgr.getInstance().isAuthorised();

        // The savings goal tile is appended after all feed tiles and only when the resource flag
        // is on. Its "Savingsgoal" action is matched in onClick.
        if (savingscalc) {
            View view = newTile(ToolsCalculatorsMainActivity.this, sectionsGrid);
            label = getResources().getString(R.string.savingsgoal_calculator_lablel);
            TextView tileTextUnderLayout = (TextView) view.findViewById(R.id.tile_text);
            tileTextUnderLayout.setText(label);
            //listener
            view.setOnClickListener(this);

            view.setTag(R.id.tag_0, label);//title
            view.setTag(R.id.tag_1, "Savingsgoal");//safe name
            view.setTag(R.id.tag_2,"Savingsgoal");//action
            view.setTag(R.id.tag_3, "");//provider
            ImageView tileIconView = (ImageView) view.findViewById(R.id.tile_icon);
            tileIconView.setImageDrawable(getResources().getDrawable(R.drawable.tile_ic_tools_savingscalculators));
            sectionsGrid.addView(view);

        }

        sectionsGrid.invalidate();

    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    @Override
    public void onClick(final View v) {
        try {
            String title = (String) v.getTag(R.id.tag_0);
            String safeName = (String) v.getTag(R.id.tag_1);
            String act = (String) v.getTag(R.id.tag_2);
            String provider = (String) v.getTag(R.id.tag_3);
            // There are three routes: "Savingsgoal" opens the local savings screens, any other
            // non-empty action is launched as an intent action, and an empty action opens the web
            // view calculator.
            if (!TextUtils.isEmpty(act)) {
                if (act.equals("Savingsgoal")) {
                    Intent sintent = null;
                    // If a goal already exists, it is shown; otherwise the user is sent to set one
                    // up.
                    if(SharedprefsMgr.isSavingsGoalSet()){
                        sintent = new Intent(getApplicationContext(), SavingsGoal.class);
                        BancappApplication bancappApplication = ((BancappApplication) getApplication());
                        bancappApplication.logFirebaseScreen(this, "ToolsAndCalculators > savings goal");
                    }
                    else {
                        sintent = new Intent(getApplicationContext(), SetSavingsGoal.class);
                    }
                    startActivity(sintent);
                } else {
                    // The stored action string becomes the intent action. If nothing handles it,
                    // the exception below is caught and the tap does nothing.
                    Intent intent = new Intent(act);
                    intent.putExtra("title", title);
                    intent.putExtra("safeName", safeName);
                    intent.putExtra("provider", provider);
                    startActivity(intent);
                }
            } else {
                Intent analyticsIntent = new Intent(this, ToolsCalculatorsWebViewActivity.class);
                analyticsIntent.putExtra("title", title);
                analyticsIntent.putExtra("safeName", safeName);
                analyticsIntent.putExtra("provider", provider);
                analyticsIntent.putExtra("numberofcalculators", "2");
                startActivity(analyticsIntent);
            }

        } catch (final ActivityNotFoundException e) {
            // A failed launch is only printed; the user sees no message.
            e.printStackTrace();
        }
    }




}
