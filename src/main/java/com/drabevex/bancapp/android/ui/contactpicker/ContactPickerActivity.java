/*
 * Lets the user pick a contact and returns the phone number or email to the calling activity.
 * onCreate hides the drawer, settings and logout, shows an up button and title, and places a
 * ContactsListFragment for the requested contact type in the container. When the fragment reports
 * a contact, the activity sets RESULT_OK with the value and its type and finishes. Back finishes
 * with RESULT_CANCELED.
 */
package com.drabevex.bancapp.android.ui.contactpicker;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.FragmentTransaction;

import com.drabevex.bancapp.android.R;
import com.drabevex.bancapp.android.core.util.Utils;
import com.drabevex.bancapp.android.ui.AuthCheckerActivity;

public class ContactPickerActivity extends AuthCheckerActivity implements ContactsListFragment.OnContactSelectedListener {
    public static final String SELECTED_VALUE = "SELECTED_VALUE";
    public static final String SELECTED_TYPE = "SELECTED_TYPE";
    /**
     * The contact type is read as a Serializable cast to ContactType. If the extra is absent, null
     * is passed on to newInstance.
     */
    public static final String EXTRA_CONTACT_TYPE = "ContactType";

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setDrawerShown(false);
        setSettingsRequired(false);
        hideLogoutButton();
        setContentView(R.layout.activity_contactpicker);
        ActionBar actionbar = getSupportActionBar();
        actionbar.setDisplayHomeAsUpEnabled(true);
        actionbar.setDisplayShowTitleEnabled(true);
        actionbar.setTitle(R.string.contact_picker_title);
        ContactsListFragment.ContactType contactType = (ContactsListFragment.ContactType) getIntent().getSerializableExtra(EXTRA_CONTACT_TYPE);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // replace swaps out whatever fragment is already in the container, so one list is shown at
        // a time.
        transaction.replace(R.id.fragment_container, ContactsListFragment.newInstance(contactType));
        transaction.commit();
    }

    @Override
    protected void onUserInit() {

    }

    /**
     * This private overload takes a String, so it does not clash with the listener method that
     * takes a PhoneBookContact.
     */
    private void onContactNumberSelected(String phoneNumber) {
        Intent intent = new Intent();
        intent.putExtra(SELECTED_VALUE, phoneNumber);
        intent.putExtra(SELECTED_TYPE, ContactsListFragment.ContactType.PHONE);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onContactNumberSelected(ContactsListFragment.PhoneBookContact contact) {
        Utils.closeKeyboard(this);
        // Only the contacts phone item MIME type counts as a phone number. Every other MIME type
        // is returned as an email.
        if(contact.mimeType.equals("vnd.android.cursor.item/phone_v2")) {
            onContactNumberSelected(contact.data);
        } else {
            onContactEmailSelected(contact.data);
        }
    }

    private void onContactEmailSelected(String email) {
        Intent intent = new Intent();
        intent.putExtra(SELECTED_VALUE, email);
        intent.putExtra(SELECTED_TYPE, ContactsListFragment.ContactType.EMAIL);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Returns no data, so the caller sees only the cancel code.
        setResult(RESULT_CANCELED);
        finish();
    }
}
