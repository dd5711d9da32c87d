/*
 * Collects a savings goal (an amount, what it is for, a photo and an account that can receive
 * transfers) and registers the account with the server. Save stays disabled until isDataValid
 * passes; the text watchers, the photo callbacks and onUserInit re-check it. On a non-empty token,
 * the amount, description and account number go into the session sets and the token into user
 * data. The SavingsGoal screen then opens for a result, and a result of -10 clears the form.
 * PhotoAdder owns the picture, which is discarded on cancel or destroy while no goal is recorded.
 */
package com.drabevex.bancapp.android.bat.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.Response;
import com.drabevex.bancapp.android.R;
import com.drabevex.bancapp.android.accounts.UserAccountMgr;
import com.drabevex.bancapp.android.core.util.BancappApplication;
import com.drabevex.bancapp.android.managers.APIMgr;
import com.drabevex.bancapp.android.managers.BankAccount;
import com.drabevex.bancapp.android.managers.BankAccountsMgr;
import com.drabevex.bancapp.android.managers.SharedprefsMgr;
import com.drabevex.bancapp.android.ui.AuthCheckerActivity;
import com.drabevex.bancapp.android.ui.views.DollarEditText;
import com.drabevex.bancapp.android.utils.ErrorHandler;
import com.drabevex.bancapp.android.utils.PhotoAdder;

import java.util.ArrayList;
import java.util.List;

public class SetSavingsGoal
    extends AuthCheckerActivity
    implements PhotoAdder.ImageLoadListener
{
    /**
     * Request code for the SavingsGoal screen; onActivityResult hands every other code to
     * PhotoAdder and the base class.
     */
    private static final int REQUEST_CODE_SAVINGS_GOAL = 0;
    
    private static final double INVALID_AMOUNT = -1;
    
    /**
     * Marks that the saved savings account was not found among the transfer accounts.
     */
    private static final int NOT_FOUND = -1;
    
    /**
     * Passed with ASPECT_RATIO_HEIGHT to PhotoAdder.init as a 1:1 width-to-height ratio.
     */
    private static final int ASPECT_RATIO_WIDTH = 1;
    
    private static final int ASPECT_RATIO_HEIGHT = 1;
    
    @BindView(R.id.savingsGoal_lblAmount)
    DollarEditText myTxbAmount;
    
    @BindView(R.id.savingsGoal_lblsavingFor)
    EditText myTxbSavingsFor;
    
    @BindView(R.id.savingsGoal_cmbAccounts)
    Spinner myCmbAccounts;
    
    @BindView(R.id.savingsGoal_imgImage)
    ImageView myImgImage;
    
    @BindView(R.id.savingsGoal_btnSave)
    Button myBtnSave;
    
    @OnClick(R.id.savingsGoal_btnCancel)
    void onCancelClick()
    {
        // With no goal recorded, the picked photo is dropped before leaving; with a goal recorded,
        // the photo is kept.
        if (!SharedprefsMgr.isSavingsGoalSet())
        {
            myPhotoAdder.resetImage();
        }
        finish();
    }
    
    @OnClick(R.id.savingsGoal_btnSave)
    void onSaveClick()
    {
        // The selected item is never null here in practice, because Save stays disabled while the
        // spinner is empty.
        updateAccountSavingsGoal(((BankAccount) myCmbAccounts.getSelectedItem()));
    }
    
    @OnClick(R.id.savingsGoal_imgImage)
    void onImageClick()
    {
        myPhotoAdder.showAddPhotoDialog();
        sendTracker("Banking > settings set savings goal pic");
    }
    
    /**
     * Created by initPhotoAdder, which both onCreate and onUserInit call; its null check keeps a
     * single instance.
     */
    private PhotoAdder myPhotoAdder;
    
    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        setDrawerShown(false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.set_savings_goal);
        ButterKnife.bind(this);
        sendTracker("Banking > settings set savings goal");
        // Must come before isDataValid, which reads myPhotoAdder.
        initPhotoAdder();
        myBtnSave.setEnabled(isDataValid());
    }
    
    @Override
    protected void onResume()
    {
        super.onResume();
        myPhotoAdder.validate();
    }
    
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Same rule as onCancelClick, so leaving by Back also drops an unsaved photo.
        if (!SharedprefsMgr.isSavingsGoalSet())
        {
            myPhotoAdder.resetImage();
        }
        myPhotoAdder.destroy();
    }
    
    @Override
    public boolean onPrepareOptionsMenu(final Menu menu)
    {
        MenuItem setMenu = menu.findItem(R.id.menuitem_set_savings_goal);
        if (setMenu != null)
        {
            setMenu.setVisible(false);
        }
        
        return super.onPrepareOptionsMenu(menu);
    }
    
    @Override
    public void onImageLoaded()
    {
        myBtnSave.setEnabled(isDataValid());
    }
    
    /**
     * Save is disabled because no image is loaded any more; the return value is true only while no
     * goal is recorded.
     */
    @Override
    public boolean onImageReset()
    {
        myBtnSave.setEnabled(false);
        return !(SharedprefsMgr.isSavingsGoalSet());
    }
    
    @Override
    public void onAccountsLoaded(final List<BankAccount> accounts, BankAccount defaultAccount)
    {
        // Passing null keeps the base class from selecting a default account; onUserInit then
        // rebuilds the spinner from the loaded accounts.
        super.onAccountsLoaded(accounts, null); //no default account
        onUserInit();
    }
    
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data)
    {
        if (requestCode != REQUEST_CODE_SAVINGS_GOAL)
        {
            // PhotoAdder gets the first chance at other results; if it consumes one, the base
            // class and onUserInit are skipped.
            if (myPhotoAdder.onActivityResult(requestCode, resultCode, data))
            {
                return;
            }
            super.onActivityResult(requestCode, resultCode, data);
            onUserInit();
        }
        else
        {
            // the savings goal screen was closed with result code -10
            if (resultCode == -10)
            {
                reset();
            }
        }
    }
    
    @Override
    protected void onUserInit()
    {
        // Rebuilds the spinner and adds a text watcher on every call. The photo helper is created
        // only once.
        initPhotoAdder();
        populateSpinner();
        setupTxbWatchers();
        
        if (SharedprefsMgr.isSavingsGoalSet())
        {
            // Values default to 0 and "" when the session sets hold nothing.
            long amount = SharedprefsMgr.getLongFromSessionSets("savingsAmount", 0);
            myTxbAmount.setAmount(amount);
            
            String savingFor = SharedprefsMgr.getStringFromSessionSets("savingFor", "");
            myTxbSavingsFor.setText(savingFor);
            
            // With a goal recorded, Save is enabled without running isDataValid, so the stored
            // goal can be saved again as loaded.
            myBtnSave.setEnabled(true);
        }
        else
        {
            myBtnSave.setEnabled(false);
        }
        
        setLoadingState(false);
    }
    
    @Override
    public void onAccountsLoading()
    {
    
    }
    
    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults)
    {
        myPhotoAdder.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
    
    private void reset()
    {
        // Setting the amount to 0 fires the text watcher, and isDataValid then fails on amount >
        // 0, so Save ends disabled.
        myTxbAmount.setAmount(0);
        myTxbSavingsFor.setText("");
        myCmbAccounts.setSelection(0);
        myPhotoAdder.resetImage();
    }
    
    /**
     * Sends only the account number; the amount and description are stored locally, and only after
     * the server returns a token.
     */
    private void updateAccountSavingsGoal(final BankAccount bankAccount)
    {

        setLoadingState(true);

        ErrorHandler errorHandler = new ErrorHandler("updateAccountQuickBalance")
        {
            @Override
            public Activity getActivity()
            {
                return SetSavingsGoal.this;
            }

            @Override
            public String convertErrorCode(String code)
            {
                // For example "4406" becomes "4406_log", while "1234" comes back unchanged.
                return code.equals("4406") ? code + "_log" : code;
            }

            @Override
            public void onTimeOutClick()
            {
                showDoNothingDialog(SetSavingsGoal.this.getString(R.string.error_code_5555));
            }

            @Override
            public void onTryAgainPositiveClick()
            {
                SetSavingsGoal.this.updateAccountSavingsGoal(bankAccount);
            }

            @Override
            public void onTryAgainNegativeClick()
            {
                SetSavingsGoal.this.finish();
            }
        };

        APIMgr.updateAccountSavingsGoal(bankAccount.getAccountNum(), new Response.Listener<String>()
        {
            @Override
            public void onResponse(final String token)
            {
                if (!TextUtils.isEmpty(token))
                {
                    Toast.makeText(SetSavingsGoal.this, "Savings goal successfully set.", Toast.LENGTH_LONG).show();
                    // The amount and text are read from the fields when the response arrives, not
                    // when Save was pressed.
                    setLoadingState(false);
                    SharedprefsMgr.setLongOnSessionSets("savingsAmount", myTxbAmount.getAmount());
                    SharedprefsMgr.setStringOnSessionSets("savingFor", myTxbSavingsFor.getText().toString());
                    SharedprefsMgr.setStringOnSessionSets("savingsAccount", bankAccount.getAccountNum());
                    UserAccountMgr userMgr = UserAccountMgr.getInstance();
                    userMgr.setUserData(SetSavingsGoal.this, "SAVINGS_GOAL_TOKEN", token);

                    Intent intent = new Intent(SetSavingsGoal.this, SavingsGoal.class);
                    // Opened for a result; onActivityResult clears this form if SavingsGoal
                    // returns -10.
                    startActivityForResult(intent, REQUEST_CODE_SAVINGS_GOAL);
                }
                else
                {
                    // Unlike a successful save, the screen stays open so the user can try again.
                    setLoadingState(false);
                    Toast.makeText(SetSavingsGoal.this, "Savings goal could not be set.", Toast.LENGTH_LONG).show();
                }
            }
        }, errorHandler);
    }
    
    private void setupTxbWatchers()
    {
        // One watcher serves both fields, and only afterTextChanged acts, re-checking Save after
        // every edit.
        TextWatcher textWatcher = new TextWatcher()
        {
            @Override
            public void onTextChanged(final CharSequence s, final int start, final int before, final int count)
            {
            
            }
            
            @Override
            public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after)
            {
            
            }
            
            @Override
            public void afterTextChanged(final Editable s)
            {
                myBtnSave.setEnabled(isDataValid());
            }
        };
        
        myTxbAmount.addTextChangedListener(textWatcher);
        myTxbSavingsFor.addTextChangedListener(textWatcher);
    }
    
    /**
     * All five conditions must hold. An amount of 0 fails, and an amount of 25 with an empty
     * description also fails. An empty spinner fails even with both fields filled.
     */
    private boolean isDataValid()
    {
        double amount = myTxbAmount.getAmount();
        String savingFor = myTxbSavingsFor.getText().toString();
        
        return (amount > 0
            && !TextUtils.isEmpty(savingFor)
            && myPhotoAdder.isImageLoaded()
            && BankAccountsMgr.getInstance().isInitialised()
            && myCmbAccounts.getCount() > 0);
    }
    
    /**
     * Lists only accounts that can receive transfers and preselects the one saved in the session
     * sets.
     */
    private void populateSpinner()
    {
        int iLookFor = NOT_FOUND, i = 0;
        List<BankAccount> transferAccounts = new ArrayList<>();
        
        String savingsAcct = SharedprefsMgr.getStringFromSessionSets("savingsAccount", null);
        
        sendTracker("Banking > settings set savings goal acc");
        
        final List<BankAccount> accounts = BankAccountsMgr.getInstance().getAccounts();
        for (BankAccount account : accounts)
        {
            if (account.canTransferTo())
            {
                transferAccounts.add(account);
                if (account.getAccountNum().equals(savingsAcct))
                {
                    iLookFor = i;
                }
                // The counter advances only for kept accounts, so the index points into the
                // filtered list. For accounts A (no transfer), B and C with C saved, the list is
                // [B, C] and the index is 1.
                i++;
            }
        }
        
        ArrayAdapter<BankAccount> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, transferAccounts);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        myCmbAccounts.setAdapter(adapter);
        // With no saved account, or one that is no longer listed, the spinner keeps its default
        // first entry.
        if (iLookFor != NOT_FOUND)
        {
            myCmbAccounts.setSelection(iLookFor);
        }
        
        if (transferAccounts.isEmpty())
        {
            // Save also stays disabled in this case, since isDataValid needs at least one spinner
            // entry.
            showMessageDialog();
        }
    }
    
    private void showMessageDialog()
    {
        AlertDialog.Builder builder;
        // API level 21 picks the post-Lollipop dialog theme; older devices get the pre-Lollipop
        // one.
        if (Build.VERSION.SDK_INT >= 21)
        {
            builder = new AlertDialog.Builder(this, R.style.MyDialogThemePostLollipop);
        }
        else
        {
            builder = new AlertDialog.Builder(this, R.style.MyDialogThemePreLollipop);
        }
        
        // Not cancelable, so only OK closes the dialog.
        builder.setCancelable(false);
        builder.setMessage("There are no accounts available for Savings Goal.");
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(final DialogInterface dialog, final int which)
            {
                dialog.dismiss();
            }
        });
        AlertDialog dialog = builder.show();
        // The message view exists only once the dialog is shown, so centering has to happen after
        // show.
        TextView messageText = (TextView) dialog.findViewById(android.R.id.message);
        messageText.setGravity(Gravity.CENTER);
    }
    
    private void sendTracker(String tracker)
    {
        ((BancappApplication) getApplication()).logFirebaseScreen(this, tracker);
    }
    
    private void initPhotoAdder()
    {
        if (myPhotoAdder != null)
        {
            return;
        }
        myPhotoAdder = new PhotoAdder("savingsPic", this);
        myPhotoAdder.setImageLoadedListener(this);
        // The view and the 1:1 ratio are set after the listener, and the add-photo drawable then
        // becomes the placeholder image.
        myPhotoAdder.init(this, myImgImage, ASPECT_RATIO_WIDTH, ASPECT_RATIO_HEIGHT);
        myPhotoAdder.updateDefaultImage(getResources().getDrawable(R.drawable.tile_ic_add_photo));
    }
}
