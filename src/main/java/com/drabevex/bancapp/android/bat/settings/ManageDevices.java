package com.drabevex.bancapp.android.bat.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.drabevex.bancapp.android.R;
import com.drabevex.bancapp.android.accounts.UserAccountMgr;
import com.drabevex.bancapp.android.core.util.BancappApplication;
import com.drabevex.bancapp.android.managers.APIMgr;
import com.drabevex.bancapp.android.mappings.RegisteredDevice;
import com.drabevex.bancapp.android.mappings.RemovedRegisteredDevice;
import com.drabevex.bancapp.android.ui.AuthCheckerActivity;
import com.drabevex.bancapp.android.utils.ErrorHandler;

import java.util.List;

/**
 * The main activity responsible for managing devices linked with the customer's account. Devices linked with account can be removed.
 */

public class ManageDevices
		extends AuthCheckerActivity
{
	/**
	 * The group holding one radio button per registered device.
	 */
	@BindView(R.id.manageDevices_rdgDevices)
	RadioGroup myRdgDevices;
	/**
	 * A progress bar to present when waiting for device objects to be successfully received.
	 */
	@BindView(R.id.manageDevices_pbrProgress)
	ProgressBar myPbrProgress;
	/**
	 * A progress dialog displayed while a device removal is in progress.
	 */
	private ProgressDialog myProgressDialog;
	/**
	 * Shared toast so that an onscreen toast disappears when a new one is shown.
	 */
	private static Toast myToast;

	@OnClick(R.id.manageDevices_btnCancel) void onCancelClick(){ finish(); }

	@OnClick(R.id.manageDevices_btnRemove)
	void onRemoveClick()
	{
        // Retrieve the device ID to remove.
        int checkedId = myRdgDevices.getCheckedRadioButtonId();
        //If no device selected, just return with an alert
        if(checkedId <= 0){
			// The toast field is static, so it is shared across instances. Cancelling the previous
			// toast keeps repeated taps from queueing messages.
			if(myToast != null){ myToast.cancel(); }
			myToast = Toast.makeText(getApplicationContext(), "No device selected!", Toast.LENGTH_SHORT);
			myToast.show();
			return;
		}

		// Each radio button's tag holds the device id set in addRadioButtons.
		final RadioButton selectedRdo = myRdgDevices.findViewById(checkedId);
		String            deviceId	  = UserAccountMgr.getInstance().getUserData(this, "DEVICE_ID");
		final String selectedDevice = (String) selectedRdo.getTag();
		// Removing the device stored under "DEVICE_ID" needs confirmation first. A success that
		// reports it as logged in removes the account from the phone.
		if(selectedDevice.equals(deviceId)){
			// The current device is selected: show an AlertDialog asking for confirmation from user.
			AlertDialog.Builder adb;
			// API 21 and above use the post-Lollipop dialog theme.
			if (android.os.Build.VERSION.SDK_INT >= 21)
				adb = new AlertDialog.Builder(ManageDevices.this, R.style.MyDialogThemePostLollipop);
			else
				adb = new AlertDialog.Builder(ManageDevices.this, R.style.MyDialogThemePreLollipop);

			// Not cancelable, so only OK or Cancel closes the dialog.
			adb.setCancelable(false);
			int resourceId = getResources().getIdentifier("remove_device", "string", getPackageName());
			adb.setMessage(resourceId);
			adb.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Make the call to remove the device.
					deleteDevice(selectedDevice);
					dialog.dismiss();
				}
			});
			adb.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			AlertDialog alertDialog = adb.show();
			// The message view exists only after show(), so it is centred afterwards.
			TextView textView = alertDialog.findViewById(android.R.id.message);
			textView.setGravity(Gravity.CENTER);
		} else { // any other than the current device, remove it directly
			// Remove the device.
			deleteDevice(selectedDevice);
		}
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Set before super.onCreate so the setting is already in place when the base activity is
		// created.
		setDrawerShown(false);
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.manage_devices);
		// Fills the @BindView fields; they are null until the layout is set and bound.
		ButterKnife.bind(this);
		((BancappApplication) getApplication()).logFirebaseScreen(this, "Banking > settings devices");


		// Dropdown arrow next to Titlebar
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(true);

		// Finally make a call to get the devices registered for the user
		getRegisteredDevices();
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		// Dismissed here so the progress dialog does not outlive the activity.
		if(myProgressDialog != null){
			myProgressDialog.dismiss();
			myProgressDialog = null;
		}
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// We don't want to show Manage Devices link here, as we are already in the Manage Devices view
		if(menu.findItem(R.id.menuitem_manage_devices) != null) menu.findItem(R.id.menuitem_manage_devices).setVisible(false);
		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	protected void onUserInit(){}
	
	/**
	 * Adds radio buttons based on the list of devices linked with the account.
	 *
	 * @param inList The list of devices linked with the User.
	 */
	private void addRadioButtons(List<RegisteredDevice> inList){
		// Clears old buttons so reloading after a removal does not duplicate entries.
		myRdgDevices.removeAllViews();
		for(RegisteredDevice device : inList)
		{
			//Create a new radio button
			RadioButton rdoTemp = (RadioButton) View.inflate(this, R.layout.item_registered_device_rdo, null);
			rdoTemp.setText(device.getDeviceLabel());
			rdoTemp.setTag(device.getDeviceId());
			
			if(device.isLoggedIn())
			{
				// Make this device stand out than others
				rdoTemp.setTypeface(null, Typeface.BOLD);
				// The marker is appended to the label just set; a logged-in device is also shown
				// in bold.
				rdoTemp.setText(rdoTemp.getText() + "\n(current device)");
			}
			
			//Add this radio button to the current RadioGroup
			myRdgDevices.addView(rdoTemp);
		}
		
		// Reverses the visibility set in getRegisteredDevices once the list is built.
		myPbrProgress.setVisibility(View.GONE);
		myRdgDevices.setVisibility(View.VISIBLE);
	}

	/**
	 * Make a call to {@link APIMgr#getRegisteredDevices(Response.Listener, ErrorHandler)} that fetches from the API the devices registered for the user.
	 */
	private void getRegisteredDevices()
	{
		final ErrorHandler handler = new ErrorHandler("getDevices"){
			@Override
			public String convertErrorCode(String inErrorCode)
			{
				// Error code 4406 becomes "4406_log"; other codes are unchanged.
				if(inErrorCode.equals("4406"))
					return inErrorCode + "_log";
				return inErrorCode;
			}
			
			@Override
			public void onTimeOutClick(){ ManageDevices.this.finish(); }
			
			/**
			 * Trying again fetches the devices afresh.
			 */
			@Override
			public void onTryAgainPositiveClick(){ ManageDevices.this.getRegisteredDevices(); }

			/**
			 * Declining to try again closes the activity.
			 */
			@Override public void onTryAgainNegativeClick(){ ManageDevices.this.finish(); }

			@Override
			public Activity getActivity(){ return ManageDevices.this; }
		};

		// The group stays hidden behind the progress bar until a response arrives. On an error
		// neither is switched back.
		myPbrProgress.setVisibility(View.VISIBLE);
		myRdgDevices.setVisibility(View.GONE);

		// Fetch the registered devices from the API.
		APIMgr.getRegisteredDevices(new Response.Listener<List<RegisteredDevice>>() {
			@Override
			public void onResponse(List<RegisteredDevice> registeredDevices) {
				// Add the devices as radio buttons and hide the progress bar
				addRadioButtons(registeredDevices);
			}
		}, handler);
	}

	private void deleteDevice(final String deviceId){
		// A new progress dialog opens on every call, including retries from the error handler.
		myProgressDialog = ProgressDialog.show(this,"","Processing your request...", true);
		myProgressDialog.setIndeterminate(true);
		Drawable progressDrawable = getResources().getDrawable( R.drawable.progressbar );
		myProgressDialog.setIndeterminateDrawable(progressDrawable);
		
		// Create an error handler for any error the device needs to handle in an error response
		final ErrorHandler handler = new ErrorHandler("deleteDevice")
		{
			@Override
			public void onErrorResponse(VolleyError inError)
			{
				// Dismissed on any error before delegating. A retry calls deleteDevice, which
				// opens a new progress dialog.
				if(myProgressDialog != null){ myProgressDialog.dismiss(); }
				super.onErrorResponse(inError);
			}
			
			@Override
			public String convertErrorCode(String inErrorCode)
			{
				if(inErrorCode.equals("4406"))
					return inErrorCode + "_log";
				else
					return inErrorCode;
			}
			
			@Override
			public void onTimeOutClick(){ ManageDevices.this.finish(); }
			
			@Override
			public void onTryAgainPositiveClick(){ ManageDevices.this.deleteDevice(deviceId); }
			
			@Override
			public void onTryAgainNegativeClick(){ ManageDevices.this.finish(); }
			
			@Override
			public Activity getActivity(){ return ManageDevices.this; }
		};
		
		APIMgr.removeRegisteredDevices(deviceId, new Response.Listener<RemovedRegisteredDevice>() {
			@Override
			public void onResponse(RemovedRegisteredDevice removedRegisteredDevice) {
				// Only status 2000 counts as success; any other status shows the failure toast.
				if (2000 == removedRegisteredDevice.getStatus()) {
					// If the removed device is the logged-in one, the account is removed from the
					// phone. Otherwise the list is fetched again and the selection cleared.
					if (removedRegisteredDevice.isCurrentUserLoggedOut()) //The current device, so remove the account from the phone
						UserAccountMgr.getInstance().removeAccount(ManageDevices.this, null);
					else { // different device, so reload the devices and clear the radio button selection
						getRegisteredDevices();
						myRdgDevices.clearCheck();
					}
				} else {
					if(myToast != null){ myToast.cancel(); }
					myToast = Toast.makeText(getApplicationContext(), "Failed to remove device(s).", Toast.LENGTH_SHORT);
					myToast.show();
				}
				// Dismissed on both the success and the failure status.
				if(myProgressDialog != null){ myProgressDialog.dismiss(); }
			}
		}, handler);
	}

}
