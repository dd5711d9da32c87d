package com.drabevex.bancapp.android.bat.settings;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.drabevex.bancapp.android.R;
import com.drabevex.bancapp.android.core.util.BancappApplication;
import com.drabevex.bancapp.android.managers.BankAccount;
import com.drabevex.bancapp.android.managers.BankAccountsMgr;
import com.drabevex.bancapp.android.ui.AuthCheckerActivity;
import com.drabevex.bancapp.android.utils.ErrorHandler;
import com.drabevex.bancapp.android.utils.PhotoAdder;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Allows a customer to customise a single account from the details retrieved from the API. Customise entails changing the account image and giving an alias name to the account.
 */
public class CustomiseOneAccount
		extends AuthCheckerActivity implements PhotoAdder.ImageLoadListener
{
	/**
	 * The intent extra that contains the account number of the account whose details have to be customised.
	 */
	public static final String INTENT_EXTRA_ACCOUNT_NUMBER = "ACCOUNT_NUMBER";
	
	/**
	 * Displays the account image; clicking it lets the user pick a new one.
	 */
	@BindView(R.id.customiseAccount_imgImage)
	ImageView				myImgImage;
	/**
	 * Used for inputting the alias name of the account.
	 */
	@BindView(R.id.customiseAccount_txbNickname)
	EditText				myTxbNickName;
	/**
	 * The reference as to which account is being customised.
	 */
	private BankAccount		myAccount;
	/**
	 * The label shown above the nickname input.
	 */
	@BindView(R.id.nicknameLabel) TextView myNicknameLabel;
	/**
	 * Allows the user to add a photo from the camera, app gallery or the system gallery.
	 */
	private PhotoAdder		myPhotoAdder;
	
	@OnClick(R.id.customiseAccount_btnCancel) void onCancelClick(){ finish(); }
	
	@OnClick(R.id.customiseAccount_btnSave)
	void onSaveClick()
	{
		//Hide the keyboard.
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(myTxbNickName.getWindowToken(), 0);
		// Same condition onUserInit uses to show the nickname field. When it is false the field is
		// hidden, so saving skips the label and just closes.
		if(getResources().getBoolean(R.bool.can_change_account_name) && myAccount.isLabelEditable()){
			//For the nickname, if empty display an error.
			String label = myTxbNickName.getText().toString();
			if(TextUtils.isEmpty(label)){
				Toast.makeText(this, "You need to enter a label.", Toast.LENGTH_SHORT).show();
				return;
			}
			else if(!label.equals(myAccount.getLabel())) //Finish the activity on successful completion of the request.
			{
				// Returns early so the activity stays open while the request runs. The response
				// listener closes it on success, and an unchanged label sends no request at all.
				changeAccount(myAccount.getAccountNum(), label);
				return;
			}
		}
		//No label change to send, so just close.
		finish();
	}
	
	@OnClick(R.id.customiseAccount_imgImage)
	void onImageClick(){ myPhotoAdder.showAddPhotoDialog(); }
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.customise_one_account);
		((BancappApplication) getApplication()).logFirebaseScreen(this, "Banking > settings accounts customize pic");
		
		//Dropdown arrow next to Titlebar
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(true);
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Releases the photo adder created in onUserInit.
		myPhotoAdder.destroy();
	}
	
	@Override
	public void onActivityResult(int inRequestCode, int inResultCode, Intent inData)
	{
		// The photo adder gets the result first. Only results it does not consume reach the
		// superclass.
		if(!myPhotoAdder.onActivityResult(inRequestCode, inResultCode, inData))
			super.onActivityResult(inRequestCode, inResultCode, inData);
	}
	
	/**
	 * Looks up the account by the number passed in INTENT_EXTRA_ACCOUNT_NUMBER. The nickname field
	 * is filled and shown only when both the resource flag and the account allow editing;
	 * otherwise the field and its label are both hidden.
	 */
	@Override
	protected void onUserInit()
	{
		//Set up components based on the account number given in the intent that started the activity.
		myAccount = BankAccountsMgr.getInstance().getAccount(getIntent().getStringExtra(INTENT_EXTRA_ACCOUNT_NUMBER));
		
		if(getResources().getBoolean(R.bool.can_change_account_name) && myAccount.isLabelEditable())
		{
			myTxbNickName.setText(myAccount.getLabel());
			myNicknameLabel.setVisibility(View.VISIBLE);
		}else
		{
			myNicknameLabel.setVisibility(View.GONE);
			myTxbNickName.setVisibility(View.GONE);
		}
		
		//Initialise the photo adder. Noting the account number means an image will be associated to this account.
		myPhotoAdder = new PhotoAdder("ACC_" + myAccount.getAccountNum(), this);
		myPhotoAdder.canSelectFromAppGallery(true);
		myPhotoAdder.setImageLoadedListener(this);
		try
		{
			// If the default image cannot be opened, the FileNotFoundException is swallowed and
			// updateDefaultImage is skipped.
			Uri		uri		= Uri.parse(myAccount.getDefaultImageURI());
			try(InputStream stream = getContentResolver().openInputStream(uri))
			{
				Drawable drawable = Drawable.createFromStream(stream, uri.toString());
				myPhotoAdder.updateDefaultImage(drawable);
			}
		}catch(FileNotFoundException e){ /* Do nothing. */}
		catch(IOException e){ /* Do nothing. */}
		
		// The crop takes the picture's shape, which is known once the view is laid out.
		myImgImage.post(() -> myPhotoAdder.init(this, myImgImage, myImgImage.getWidth(), myImgImage.getHeight()));
	}
	
	@Override
	public void onImageLoaded(){}
	
	@Override
	public boolean onImageReset(){ return true; }
	
	@Override
	public void onRequestPermissionsResult(int inRequestCode, String[] inPermissions, int[] inGrantResults){ myPhotoAdder.onRequestPermissionsResult(inRequestCode, inPermissions, inGrantResults); }
	
	/**
	 * Updates an account with new label.
	 * @param inAccNumber The account number of the account whose label is being updated.
	 * @param inLabel The new label of the account that is being updated.
	 */
	private void changeAccount(String inAccNumber, String inLabel)
	{
		/* Error handler for errors returned by the API. Trying again sends the request afresh; declining to try again terminates the
		 * current activity. */
		final ErrorHandler handler = new ErrorHandler("updateAccountLabel")
		{
			@Override
			public void onErrorResponse(VolleyError inError){ super.onErrorResponse(inError); }
			
			@Override
			public String convertErrorCode(String inErrorCode)
			{
				// Error code 4406 becomes "4406_log"; every other code passes through unchanged.
				if(inErrorCode.equals("4406"))
					return inErrorCode + "_log";
				else
					return inErrorCode;
			}
			
			// A timeout shows the error_code_5555 message and leaves this activity open, unlike
			// the handlers in ManageDevices, which finish.
			@Override
			public void onTimeOutClick(){ showDoNothingDialog(CustomiseOneAccount.this.getString(R.string.error_code_5555)); }
			
			// Retrying calls changeAccount again with the same number and label, which builds a
			// fresh handler.
			@Override
			public void onTryAgainPositiveClick(){ CustomiseOneAccount.this.changeAccount(inAccNumber, inLabel); }
			
			@Override
			public void onTryAgainNegativeClick(){ CustomiseOneAccount.this.finish(); }
			
			@Override
			public Activity getActivity(){ return CustomiseOneAccount.this; }
		};
		BankAccountsMgr.getInstance()
					   .updateAccountLabel(inAccNumber, inLabel, new Response.Listener<Boolean>()
					   {
						   @Override
						   public void onResponse(Boolean inResponse)
						   {
							   // A false response leaves the activity open with no message.
							   if(inResponse)
							   {
								   Toast.makeText(CustomiseOneAccount.this, "Account changed successfully.", Toast.LENGTH_SHORT).show();
								   finish();
							   }
						   }
					   }, handler);
	}
}
