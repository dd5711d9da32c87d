package com.drabevex.bancapp.android.bat.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.ActionBar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.drabevex.bancapp.android.R;
import com.drabevex.bancapp.android.mappings.Challenge;
import com.drabevex.bancapp.android.mappings.PayIDContact;
import com.drabevex.bancapp.android.pojo.ChallengeType;
import com.drabevex.bancapp.android.ui.AuthCheckerActivity;
import com.drabevex.bancapp.android.ui.SmsInputChallengesFragment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * <p>
 * This displays the challenges for either input box or or Token or SMS challenge.
 * </p>
 * To use this activity, call startActivityForResult.
 * Pass the challenge you want to display in the intent under {@link #INTENT_EXTRA_CHALLENGE INTENT_EXTRA_CHALLENGE}.
 * <p>
 * When the call completes, read {@link #RETURN_DATA_RESULT RETURN_DATA_RESULT} from the returned intent to get the user input
 *
 * </p>
 */
public class ChallengesActivity extends AuthCheckerActivity implements
        SmsInputChallengesFragment.ChallengeTextChanged,
        SmsInputChallengesFragment.MobileNumberDialogFragment.DeviceSelected {

  private static WeakReference<Activity> ourActivity = new WeakReference<>(null);

  public static Activity getActivity() {
    return ourActivity.get();
  }

  private static String[] myName;

  public static final String INTENT_EXTRA_CONTACT = "contact";
  /**
   * Key that refers to extra parcel data
   */
  public static final String INTENT_EXTRA_CHALLENGE = "Challenge";

  /**
   * Key that refers to the user input
   */
  public static final String RETURN_DATA_RESULT = "RESULT";

  /**
   * Key that refers to the name of the challenge matrix that was answered
   */
  public static final String RETURN_DATA_MATRIX_NAME = "matrixName";
  private static final String FRAGMENT_TAG_SMS_TOKEN_CHALLENGES = "SMS or Token challenge";
  @BindView(R.id.challenges_btnOK) Button myOKButton;
  private Challenge myChallenge;
  private SmsInputChallengesFragment mySmsTokenChallenge;
  private PayIDContact contact;

  /**
   * Get the result field
   *
   * @param v ok button
   */
  @OnClick(R.id.challenges_btnOK)
  public void onOKClick(View v) {
    Intent i = new Intent();
    i.putExtra(RETURN_DATA_RESULT, mySmsTokenChallenge.getResult());

    // Put the matrix name in the return too
    // Returns the name of the matrix that was answered
    if (mySmsTokenChallenge.isSmsChallenge()) {
      Challenge.ChallengeMatrix matrix = myChallenge.getChallengeMatrix("smsOtp");
      if (null == matrix) {
        if (mySmsTokenChallenge.isUnregisteredSmsChallenge()){
        i.putExtra(RETURN_DATA_MATRIX_NAME, "unregisteredSmsOtp");
        } else {
          i.putExtra(RETURN_DATA_MATRIX_NAME, "smsOtp");

        }

      } else {
        i.putExtra(RETURN_DATA_MATRIX_NAME, matrix.getName());
      }
    } else if (mySmsTokenChallenge.isSmsOrTokenChallenge()) {
      if (mySmsTokenChallenge.isSmsEntered()) {
        i.putExtra(RETURN_DATA_MATRIX_NAME, "smsOtp");
      } else if (mySmsTokenChallenge.isTokenEntered()) {
        i.putExtra(RETURN_DATA_MATRIX_NAME, "tokenOtp");
      }
    } else if (mySmsTokenChallenge.isOwnershipValidationChallenge()) {
      i.putExtra(RETURN_DATA_MATRIX_NAME, myChallenge.getChallengeMatrix().get(0).getName());

    } else if (mySmsTokenChallenge.isTokenChallenge()) {
      i.putExtra(RETURN_DATA_MATRIX_NAME, myChallenge.getChallengeMatrix().get(0).getName());

    } else if (mySmsTokenChallenge.isInputBoxChallenge()) {
      i.putExtra(RETURN_DATA_MATRIX_NAME, myChallenge.getChallengeMatrix().get(0).getName());
    } else if (mySmsTokenChallenge.isUnregisteredSmsChallenge()) {
      i.putExtra(RETURN_DATA_MATRIX_NAME, myChallenge.getChallengeMatrix().get(0).getName());

    }

    setResult(Activity.RESULT_OK, i);

    finish();
  }

  /**
   * Cancel the process
   *
   * @param v cancel button
   */
  @OnClick(R.id.challenges_btnCancel)
  public void onCancelClick(View v) {
    finish();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    ourActivity = new WeakReference<>(this);
    setDrawerShown(false);
    setSettingsRequired(false);

    setContentView(R.layout.activity_challenges);
    ButterKnife.bind(this);


    /* Get the challenge information from the extra data */
    myChallenge = getIntent().getParcelableExtra(INTENT_EXTRA_CHALLENGE);
    String[] myDescription = new String[myChallenge.getChallengeMatrix().size()];
    String[] smsOtpKey = new String[myChallenge.getChallengeMatrix().size()];
    myName = new String[myChallenge.getChallengeMatrix().size()];
    for (int i = 0; i < myChallenge.getChallengeMatrix().size(); i++){
      myDescription[i] = myChallenge.getChallengeMatrix().get(i).getDescription();
      myName[i] = myChallenge.getChallengeMatrix().get(i).getName();
      smsOtpKey[i] = myChallenge.getChallengeMatrix().get(i).getSmsOtpKey();
    }
    String scenario = myChallenge.getChallengeType();
    ActionBar actionbar = getSupportActionBar();
    actionbar.setDisplayHomeAsUpEnabled(true);
    actionbar.setDisplayShowTitleEnabled(true);
    if ("emailVerification".equals(scenario) || "phoneVerification".equals(scenario)){
      actionbar.setTitle(R.string.npp_pay_id_verify_challenge_title);}

    initChallenge(scenario, myDescription, smsOtpKey);



  }

  @Override
  protected void onUserInit() {

  }

  /**
   * Initialises the sms or token Activity Fragment to
   * 1) SMS only
   * 2) Token only
   * 3) Both SMS and Token
   *
   * @param scenario The challenge type.
   * @param description The descriptions of the challenge matrices.
   * @param smsOtpKeys The SMS OTP keys of the challenge matrices.
   */
  private void initChallenge(String scenario, String[] description, String[] smsOtpKeys) {
    mySmsTokenChallenge = null;
    ChallengeType challengeType = ChallengeType.INPUT_BOX;
    if ("smsOtpOrInputBox".equals(scenario)) {
      challengeType = ChallengeType.SMS_TOKEN;
      String desc = description[1];
    } else if ("smsOtp".equals(scenario)) {
      challengeType = ChallengeType.SMS;
    } else if ("unregisteredSmsOtp".equals(scenario)) {
      challengeType = ChallengeType.UNREGISTERED_SMS;
    } else if ("emailVerification".equals(scenario)) {
      challengeType = ChallengeType.EMAIL_VERIFICATION;
      contact = getIntent().getParcelableExtra(INTENT_EXTRA_CONTACT);
    }else if ("phoneVerification".equals(scenario)) {
      challengeType = ChallengeType.PHONE_VERIFICATION;
      contact = getIntent().getParcelableExtra(INTENT_EXTRA_CONTACT);
    }

    ArrayList<Challenge.SmsOtpDevices> devices = new ArrayList<>();
    ArrayList<Challenge.ChallengeMatrix> matrix = new ArrayList<>();
    for (Challenge.ChallengeMatrix challengeMatrix : myChallenge.getChallengeMatrix()) {
      if ("smsOtp".equals(challengeMatrix.getName()) || "unregisteredSmsOtp".equals(challengeMatrix.getName())) {
       devices = challengeMatrix.getSmsOtpDevice();
       break;
      }

    }
    matrix.addAll(myChallenge.getChallengeMatrix());

    mySmsTokenChallenge = SmsInputChallengesFragment.newInstance(devices, challengeType, matrix, contact);

    getSupportFragmentManager().beginTransaction()
            .replace(R.id.challenges_flContent, mySmsTokenChallenge, FRAGMENT_TAG_SMS_TOKEN_CHALLENGES)
            .commit();

  }

  @Override
  public void onTextChanged(boolean isChallengeSolved) {
    myOKButton.setEnabled(isChallengeSolved);
  }

  @Override
  public void onDeviceSelected(int index) {
    mySmsTokenChallenge.setSelectedDevice(index);
  }
}
