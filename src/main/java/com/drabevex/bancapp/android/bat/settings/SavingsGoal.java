/*
 * Shows the user's savings goal. On user init it reads the goal amount, description and savings
 * account number from session settings, looks the account up in the accounts manager, and shows
 * its available balance, the description and the percent of the goal reached. A background task
 * scales a picture to the screen width and cuts it into a 10 by 10 grid. One randomly chosen tile
 * per whole percent stays in colour and the rest turn grey. Add funds opens the transfer screen
 * locked to the savings account. Reset asks for confirmation, deletes the goal through the API and
 * clears its stored keys.
 */
package com.drabevex.bancapp.android.bat.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.analytics.Tracker;
import com.drabevex.bancapp.android.R;
import com.drabevex.bancapp.android.accounts.UserAccountMgr;
import com.drabevex.bancapp.android.bat.transfers.BetweenAccounts;
import com.drabevex.bancapp.android.core.util.StringUtils;
import com.drabevex.bancapp.android.managers.APIMgr;
import com.drabevex.bancapp.android.managers.BankAccount;
import com.drabevex.bancapp.android.managers.BankAccountsMgr;
import com.drabevex.bancapp.android.managers.SharedprefsMgr;
import com.drabevex.bancapp.android.ui.AuthCheckerActivity;
import com.drabevex.bancapp.android.utils.AndroidFileUtils;
import com.drabevex.bancapp.android.utils.ErrorHandler;
import com.drabevex.bancapp.android.utils.FileUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/*
 * savingsPic - key for savings pic
 * savingFor - key for description of savings
 * savingsAmount - key for goal amount
*/

public class SavingsGoal extends AuthCheckerActivity implements BankAccountsMgr.AccountsLoadedListener {

    /**
     * The 10 by 10 grid gives 100 tiles, one per whole percent of the goal. Keep both counts
     * equal, because setColoredSquares computes the tile total as the column count squared.
     */
    public static final int IMAGE_GRID_ROW_COUNT = 10;
    public static final int IMAGE_GRID_COL_COUNT = 10;

    /**
     * Request code for the transfer screen, matched in onActivityResult.
     */
    public static final int REQUEST_CODE_ADD_FUNDS = 1;
    /**
     * Result code this screen sets when it closes after a reset request has been answered.
     */
    public static final int SAVINGS_GOAL_RESET = -10;

    /**
     * Savings account number from the "savingsAccount" session key. savingsAccount below is the
     * matching account found in the accounts manager.
     */
    private String accountNum;
    private BankAccount savingsAccount;

    private Tracker mTracker = null;
    
    @BindView(R.id.goal_btnAddFunds)
    TextView goalAddFundsTV;
    @BindView(R.id.goal_prgAmount)
    TextView goalAmountTV;
    @BindView(R.id.goal_lblSavingFor)
    TextView savingForTV;
    @BindView(R.id.goal_prgProgress)
    ProgressBar goalPB;
    @BindView(R.id.goal_gridImage)
    GridView goalGV;

    @Override
    public void onCreate(Bundle inSavedInstanceState) {
        setDrawerShown(false);
        super.onCreate(inSavedInstanceState);
        setContentView(R.layout.savings_goal);
        ButterKnife.bind(this);

        accountNum = SharedprefsMgr.getStringFromSessionSets("savingsAccount", null);
    }

    @OnClick(R.id.goal_btnReset)
    public void onResetClick(View v) {
        AlertDialog.Builder builder ;
        // The dialog theme is chosen by platform level: one style from API 21 on, another before
        // it.
        if (Build.VERSION.SDK_INT >= 21) {
            builder = new AlertDialog.Builder(this, R.style.MyDialogThemePostLollipop);
        } else {
            builder = new AlertDialog.Builder(this, R.style.MyDialogThemePreLollipop);
        }
        // Not cancelable, so back or an outside tap cannot dismiss it; the user must pick OK or
        // Cancel.
        builder.setCancelable(false);
        builder.setMessage("Are you sure you want to reset your Savings Goal?");
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                resetSavingsGoal();
            }
        });

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // The message view is looked up after show(), once the dialog's views exist, so that its
        // text can be centred.
        final AlertDialog dialog = builder.show();
        TextView textView = (TextView) dialog.findViewById(android.R.id.message);
        textView.setGravity(Gravity.CENTER);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The balance is refreshed only when accounts are already loaded, the user is authorised
        // and the network is connected. This activity is passed in as the listener.
        if (isAccountsLoaded() && isAuthorised() && APIMgr.isConnected(this)) {
            BankAccountsMgr.getInstance().updateAccountBalance(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregisters this activity so that account-load callbacks stop while it is paused.
        BankAccountsMgr.getInstance().removeAccountListener(this);
    }

    @OnClick(R.id.goal_btnEdit)
    public void onEditClick(View v) {
        Intent intent = new Intent(this, SetSavingsGoal.class);
        // If a SetSavingsGoal instance already exists, it is brought forward instead of a new one
        // being stacked. This screen finishes, so back does not return to the old goal.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
        finish();
    }

    @OnClick(R.id.goal_btnAddFunds)
    public void onAddFundsClick(View v) {
        Intent intent = new Intent(v.getContext(), BetweenAccounts.class);
        // Relies on savingsAccount having been set in onUserInit. The savings account is passed as
        // the destination and locked, so the user cannot change it.
        intent.putExtra("TO_ACCOUNT", savingsAccount.getAccountNum());
        intent.putExtra("TO_ACCOUNT_LOCKED", true);
        startActivityForResult(intent, REQUEST_CODE_ADD_FUNDS);
        // The amount is blanked while the transfer runs. onActivityResult restores it on any
        // result but RESULT_OK; on success it is left for onAccountsLoaded to refill.
        goalAmountTV.setText("");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_ADD_FUNDS && resultCode != RESULT_OK) {
            goalAmountTV.setText(StringUtils.formatToCurrency(savingsAccount.getAvailableBalanceInDollars()));
        }
    }

    @Override
    protected void onUserInit() {
        // With no goal stored, the user is sent to SetSavingsGoal and this screen closes.
        if(!SharedprefsMgr.isSavingsGoalSet()) {
            startActivity(new Intent(this, SetSavingsGoal.class));
            finish();
        } else {
            accountNum = SharedprefsMgr.getStringFromSessionSets("savingsAccount", null);
            savingsAccount = BankAccountsMgr.getInstance().getAccount(accountNum);
            goalAmountTV.setText(StringUtils.formatToCurrency(savingsAccount.getAvailableBalanceInDollars()));
            String savingsDescription = SharedprefsMgr.getStringFromSessionSets("savingFor", "");
            savingForTV.setText(savingsDescription);
            long savingsAmount = SharedprefsMgr.getLongFromSessionSets("savingsAmount", 0L);
            // Integer percent of the goal reached, truncated. A balance of 2,500 against a goal of
            // 10,000 gives 25; 999 of 1,000 gives 99.
            long savingsPercent = (savingsAccount.getAvailableBalance() * 100L)  / savingsAmount;

            // A negative balance is shown as 0 percent, and anything above the goal as 100
            // percent.
            if (savingsPercent < 0) {
                savingsPercent = 0;
            }

            if (savingsPercent > 100) {
                savingsPercent = 100;
            }

            // If no saved "savingsPic" image exists, the add-photo tile drawable is used instead.
            Uri fileUri = AndroidFileUtils.getImageUri(this, "savingsPic");
            Bitmap image;
            if( fileUri == null ){
                image = BitmapFactory.decodeResource(this.getResources(), R.drawable.tile_ic_add_photo);
            } else {
                image = BitmapFactory.decodeFile(fileUri.toString());
            }

            // The grid fills in when the background split finishes, while the progress bar below
            // is set at once on the main thread.
            new Splitter((int) savingsPercent).execute(image);
            goalPB.setMax(100);
            goalPB.setProgress(Math.round(savingsPercent));

            // Add funds is shown only if at least one account other than the savings account
            // allows transfers from it.
            boolean canTransfer = false;
            for (BankAccount acc : BankAccountsMgr.getInstance().getAccounts() ) {
                if (!acc.getAccountNum().equals(savingsAccount.getAccountNum()) && acc.canTransferFrom() ) {
                    canTransfer = true;
                    break;
                }
            }

            goalAddFundsTV.setVisibility(canTransfer ? View.VISIBLE : View.GONE);

        }
    }

    @Override
    public void onAccountsLoading() {

    }

    @Override
    public void onAccountsLoaded( List<BankAccount> inAccountsList, BankAccount selectedAccount ) {
        // The superclass is given no selected account.
        super.onAccountsLoaded( inAccountsList, null );

        // The savings account is looked up again from the freshly loaded list, so the amount shows
        // the new balance.
        savingsAccount = BankAccountsMgr.getInstance().getAccount(accountNum);
        goalAmountTV.setText(StringUtils.formatToCurrency(savingsAccount.getAvailableBalanceInDollars()));
    }

    /**
     * Background task that turns one bitmap into 100 tiles and returns an adapter for the grid.
     * The constructor takes the number of tiles to keep in colour.
     */
    private class Splitter extends AsyncTask<Bitmap, Integer, ListAdapter>{

        private int myPercent = 0;
        /**
         * Written in doInBackground and read in onPostExecute, which AsyncTask runs after it.
         */
        private int myGridHeight;

        private Splitter(int inPercent) {
            myPercent = inPercent;
        }

        protected ListAdapter doInBackground(Bitmap... inBitmaps) {
            ArrayList<Bitmap> images = new ArrayList<>(IMAGE_GRID_ROW_COUNT * IMAGE_GRID_COL_COUNT);

            // Keys are the indexes, 0 to 99, of the tiles that stay in colour.
            SparseArray<Boolean> indices = setColoredSquares(myPercent);

            Bitmap larger = inBitmaps[0];

            // Scales to screen width while keeping the aspect ratio. A 1080 pixel screen and a 540
            // by 720 image give a scale of 2.0 and a 1080 by 1440 bitmap.
            int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
            float scaleWidth = ((float) screenWidth) / larger.getWidth();
            int newWidth = (int) (larger.getWidth() * scaleWidth);
            int newHeight = (int) (larger.getHeight() * scaleWidth);
            Bitmap newBitmap = Bitmap.createScaledBitmap(larger, newWidth, newHeight, true);

            // In that example each chunk is 108 wide and 144 tall. Each tile copies one pixel less
            // than its chunk in each direction, here 107 by 143.
            int chunkHeight = newBitmap.getHeight() / IMAGE_GRID_ROW_COUNT;
            int chunkWidth = newBitmap.getWidth() / IMAGE_GRID_COL_COUNT;
            // Rows of tiles stacked without the skipped pixel, so (144 - 1) * 10 = 1430 in the
            // example.
            myGridHeight = (chunkHeight - 1) * IMAGE_GRID_ROW_COUNT;

            int size = newBitmap.getWidth() * newBitmap.getHeight();

            int yCoord = 0;
            // The outer loop walks rows and the inner loop walks columns, despite the names.
            // Because images.size() grows by one per tile, it equals row * 10 + column, the same
            // index setColoredSquares chose.
            for( int x = 0; x < IMAGE_GRID_ROW_COUNT; x++ ) {
                int xCoord = 0;
                for (int y = 0; y < IMAGE_GRID_COL_COUNT; y++) {
                    Boolean addColor = indices.get(images.size());
                    if (addColor != null && addColor) {
                        // keep the chunk in colour
                        images.add(Bitmap.createBitmap(newBitmap, xCoord, yCoord, chunkWidth - 1, chunkHeight - 1));
                    } else{
                        // greyscale chunk
                        images.add(doGreyscale(Bitmap.createBitmap(newBitmap, xCoord, yCoord, chunkWidth - 1, chunkHeight - 1)));
                    }
                    xCoord += chunkWidth;
                }
                yCoord += chunkHeight;
            }

            return new ImageAdapter(SavingsGoal.this, images);
        }

        @Override
        protected void onPostExecute(ListAdapter inAdapter) {
            // The grid is as tall as its rows of pieces, so every row shows inside the scroll view.
            goalGV.getLayoutParams().height = myGridHeight;
            goalGV.setAdapter(inAdapter);
            // With 10 columns, the 100 tiles lay out in the same row order in which they were cut.
            goalGV.setNumColumns(IMAGE_GRID_COL_COUNT);
        }

        protected void onProgressUpdate( Integer... inIndex ) {
        }
    }

    /**
     * Picks random distinct tile indexes until their share of the 100 tiles reaches inPercent. 25
     * gives 25 indexes; 0 gives an empty array; 100 gives all of them.
     */
    private SparseArray<Boolean> setColoredSquares(int inPercent) {
        SparseArray<Boolean> result = new SparseArray<>();
        Random randomGenerator = new Random();
        while( result.size() * 100f / (IMAGE_GRID_COL_COUNT * IMAGE_GRID_COL_COUNT) < inPercent) {
            int index = result.size() / (IMAGE_GRID_COL_COUNT * IMAGE_GRID_COL_COUNT);
            // A repeated index is skipped, so the loop keeps drawing until enough distinct tiles
            // are set.
            int random = randomGenerator.nextInt(IMAGE_GRID_COL_COUNT * IMAGE_GRID_ROW_COUNT);

            Boolean filled = result.get(random);
            if (filled == null || !filled) {
                result.put(random, true);
            }
        }
        return result;
    }

    // Converts each pixel to grey using luminance weights, keeping alpha.
    private static Bitmap doGreyscale(Bitmap bmpOriginal) {
        int width, height;
        height = bmpOriginal.getHeight();
        width = bmpOriginal.getWidth();

        Bitmap bmpGrayscale = Bitmap.createBitmap(width, height, bmpOriginal.getConfig());
        for( int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
             // get one pixel color
                int pixel = bmpOriginal.getPixel(x, y);
                int alpha = Color.alpha(pixel);
                int red = Color.red(pixel);
                int gren = Color.green(pixel);
                int blue = Color.blue(pixel);
                // For red 200, green 100, blue 50: 59.8 + 58.7 + 5.7 = 124.2, truncated to 124.
                int gray = ( int ) ( 0.299 * red + 0.587 * gren + 0.114 * blue);
                bmpGrayscale.setPixel(x, y, Color.argb(alpha, gray, gray, gray));
            }
        }

        return bmpGrayscale;
    }

    /**
     * Deletes the goal on the server using the token stored under "SAVINGS_GOAL_TOKEN". Try again
     * repeats the whole request, declining closes the screen, and a timeout shows a plain dialog.
     */
    private void resetSavingsGoal() {
        ErrorHandler errHandler = new ErrorHandler( "deleteAccountQuickBalance") {
            @Override
            public Activity getActivity() {
                return SavingsGoal.this;
            }

            @Override
            public void onTryAgainPositiveClick(){
                resetSavingsGoal();
            }
            @Override
            public void onTryAgainNegativeClick(){ SavingsGoal.this.finish(); }

            @Override
            public void onTimeOutClick() {
                showDoNothingDialog(SavingsGoal.this.getString(R.string.error_code_5555));
            }

            @Override
            public void onErrorResponse(VolleyError inVolleyError) {
                // The loading state is cleared before default error handling runs.
                SavingsGoal.this.setLoadingState( false );
                super.onErrorResponse( inVolleyError );
            }
            @Override
            public String convertErrorCode(String inError) {
                // Error code 4406 is mapped to "4406_log"; every other code passes through
                // unchanged.
                if( inError.equals("4406") ){
                    return inError + "_log";
                } else {
                    return inError;
                }
            }
        };

        setLoadingState( true );
        APIMgr.deleteSavingsGoal( UserAccountMgr.getInstance().getUserData(this, "SAVINGS_GOAL_TOKEN"),
                new Response.Listener<Boolean>() {
            @Override
            public void onResponse(Boolean response) {
                setLoadingState( false );
                // Local goal data is cleared only when the server answers true: the three session
                // keys, the token and the cached picture.
                if( response ){
                    SharedprefsMgr.removeFromSessionSets("savingsAmount");
                    SharedprefsMgr.removeFromSessionSets("savingFor");
                    SharedprefsMgr.removeFromSessionSets("savingsAccount");
                    UserAccountMgr.getInstance().setUserData(SavingsGoal.this, "SAVINGS_GOAL_TOKEN", "");
                    FileUtils.deleteCachedImage(SavingsGoal.this, "savingsPic");
                }
                // Runs whatever the answer, so a false response also closes the screen with the
                // reset result.
                setResult( SAVINGS_GOAL_RESET );
                finish();
            }
        }, errHandler);
    }
}
