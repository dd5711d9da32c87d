package com.drabevex.bancapp.android.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcelable;

import com.drabevex.bancapp.android.pojo.PayeeType;
import com.drabevex.bancapp.android.ui.CommonSelectorActivity;
import com.drabevex.bancapp.android.ui.TermsAndConditionsActivity;
import com.drabevex.bancapp.android.ui.countrypicker.PhoneCountryPickerActivity;
import com.drabevex.bancapp.android.ui.npp.AddNppPayeeActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A factory class for creating intents for use with {@link android.app.Activity#startActivity}.
 */

public class IntentFactory {

    /**
     * Open Add Payee for selected PayeeType directly
     *
     * @param activity - activity from which the AddPayee Activity is started
     * @param payeeType - PayeeType for selected Payee
     * @param canSavePayee - Flag to display saving Payee
     */
    public static void startAddPayeeActivity(Activity activity, PayeeType payeeType, boolean canSavePayee) {
        // Extras are read back by key, so "payeeType" and "canSavePayee" must stay spelled as
        // AddNppPayeeActivity expects. The result-returning variant below uses the same keys.
        Intent addPayeeActivity = new Intent(activity, AddNppPayeeActivity.class);
        addPayeeActivity.putExtra("payeeType", payeeType);
        addPayeeActivity.putExtra("canSavePayee", canSavePayee);
        // Nothing comes back to the caller's onActivityResult from this start.
        activity.startActivity(addPayeeActivity);
    }

    /**
     * Open Add Payee for selected PayeeType for a result
     *
     * @param activity - activity from which the AddPayee Activity is started
     * @param rq - the request code
     * @param payeeType - PayeeType for selected Payee
     * @param canSavePayee - Flag to display saving Payee
     */
    public static void startAddPayeeActivityForResult(Activity activity, int rq, PayeeType payeeType, boolean canSavePayee) {
        // Same extras as startAddPayeeActivity; change both together so the screen behaves the
        // same however it is opened.
        Intent addPayeeActivityIntent = new Intent(activity, AddNppPayeeActivity.class);
        addPayeeActivityIntent.putExtra("payeeType", payeeType);
        addPayeeActivityIntent.putExtra("canSavePayee", canSavePayee);
        // The result arrives in the caller's onActivityResult tagged with rq, so rq must differ
        // from the other request codes that activity uses.
        activity.startActivityForResult(addPayeeActivityIntent, rq);
    }


    /**
     * Starts the a new phone country activity
     *
     * @param activity                 that is starting the new activity
     * @param phoneCountryRq           the request code
     * @param currentPhoneCountryIndex the current phone country index
     */
    public static void startPhoneCountryPickerActivityForResult(Activity activity, int phoneCountryRq, int currentPhoneCountryIndex) {
        Intent phoneCountryIntent = new Intent(activity, PhoneCountryPickerActivity.class);
        // The extra carries a position in the country arrays, not a dial code.
        // NppUtils.getCountryIndex yields -1 for an unknown code, and that value would be passed
        // through unchanged.
        phoneCountryIntent.putExtra("extraCountry", currentPhoneCountryIndex);
        activity.startActivityForResult(phoneCountryIntent, phoneCountryRq);
    }


    /**
     * Starts the common selector activity for list of String choices
     *
     * @param activity     that is starting the new activity
     * @param rq           the request code
     * @param pageTitle    the screen title
     * @param selectorHint the hint of selection option on the previous page
     * @param choices      the list of selectable options
     * @param selected     the selected option
     */

    public static void startCommonSelectorActivityForResult(Activity activity, int rq, String pageTitle, String selectorHint,
                                                            List<String> choices, String selected) {

        Intent commonSelectorIntent = new Intent(activity, CommonSelectorActivity.class);
        commonSelectorIntent.putExtra("pageTitle", pageTitle);
        commonSelectorIntent.putExtra("subHeading", selectorHint);
        // Copied into an ArrayList because putExtra has no overload for a plain List. A null
        // choices list throws NullPointerException here.
        commonSelectorIntent.putExtra("stringChoiceList", new ArrayList<>(choices));
        // All three overloads use "selectedChoice" but store a String, a Parcelable or a
        // Serializable. The selector must read it with the type that matches the list key used.
        commonSelectorIntent.putExtra("selectedChoice", selected);
        activity.startActivityForResult(commonSelectorIntent, rq);
    }

    /**
     * Starts the common selector activity for collection of parcelable choices
     *
     * @param activity                   that is starting the new activity
     * @param rq                         the request code
     * @param pageTitle                  the screen title
     * @param selectorHint               the hint of selection option on the previous page
     * @param choices                    the list of selectable options
     * @param selected                   the selected option
     * @param classType                  the class type of option list
     * @param displayMethod              the name of the display method
     * @param displayMethodArgs          the arguments for the display method
     * @param <T>                        the type of option list
     */
    public static <T extends Parcelable> void startCommonSelectorActivityForResult(Activity activity, int rq, String pageTitle,
                                                                                   String selectorHint, List<T> choices,
                                                                                   T selected, Class<T> classType,
                                                                                   String displayMethod, Object[] displayMethodArgs) {
        Intent commonSelectorIntent = new Intent(activity, CommonSelectorActivity.class);
        commonSelectorIntent.putExtra("pageTitle", pageTitle);
        commonSelectorIntent.putExtra("subHeading", selectorHint);
        // The list key tells the selector which element kind it received. Each overload sets only
        // one of "stringChoiceList", "parcelableChoiceList" and "serializableChoiceList".
        commonSelectorIntent.putExtra("parcelableChoiceList", new ArrayList<>(choices));
        commonSelectorIntent.putExtra("selectedChoice", selected);
        CommonSelectorActivity.DisplayMethodMetaData displayMethodMetaData = new CommonSelectorActivity.DisplayMethodMetaData(classType, displayMethod);
        displayMethodMetaData.setArgs(displayMethodArgs);
        // The key is spelled "itemDesplayMethod". This overload and the Serializable one must keep
        // that exact spelling for the selector to find it.
        commonSelectorIntent.putExtra("itemDesplayMethod", displayMethodMetaData);

        activity.startActivityForResult(commonSelectorIntent, rq);
    }

    /**
     * Starts the common selector activity for collection of serializable choices
     *
     * @param activity                    that is starting the new activity
     * @param rq                          the request code
     * @param pageTitle                   the screen title
     * @param selectorHint                the hint of selection option on the previous page
     * @param choices                     the list of selectable options
     * @param selected                    the selected option
     * @param classType                   the class type of option list
     * @param displayMethod               the name of the display method
     * @param displayMethodArgs           the arguments for the display method
     * @param <T>                         the type of option list
     */
    public static <T extends Serializable> void startCommonSelectorActivityForResult(Activity activity, int rq, String pageTitle,
                                                                                     String selectorHint, List<T> choices,
                                                                                     T selected, Class<T> classType,
                                                                                     String displayMethod, Object[] displayMethodArgs) {
        // Mirrors the Parcelable overload apart from the list key. A type that is both Parcelable
        // and Serializable matches both generic overloads, so such a call is ambiguous and does
        // not compile.
        Intent commonSelectorIntent = new Intent(activity, CommonSelectorActivity.class);
        commonSelectorIntent.putExtra("pageTitle", pageTitle);
        commonSelectorIntent.putExtra("subHeading", selectorHint);
        commonSelectorIntent.putExtra("serializableChoiceList", new ArrayList<>(choices));
        commonSelectorIntent.putExtra("selectedChoice", selected);
        CommonSelectorActivity.DisplayMethodMetaData displayMethodMetaData = new CommonSelectorActivity.DisplayMethodMetaData(classType, displayMethod);

        displayMethodMetaData.setArgs(displayMethodArgs);
        commonSelectorIntent.putExtra("itemDesplayMethod", displayMethodMetaData);
        activity.startActivityForResult(commonSelectorIntent, rq);
    }

    /**
     * Start a new terms and conditions activity
     *
     * @param activity the activity to start from
     * @param rq       the request code
     * @param tncUrl   the terms and conditions URL
     */
    public static void startTermsAndConditionsActivityForResult(Activity activity, int rq, String tncUrl) {
        // The URL goes through as a plain string under "tncUrl"; nothing here checks it.
        Intent tncUrlIntent = new Intent(activity, TermsAndConditionsActivity.class);
        tncUrlIntent.putExtra("tncUrl", tncUrl);
        activity.startActivityForResult(tncUrlIntent, rq);
    }
}
