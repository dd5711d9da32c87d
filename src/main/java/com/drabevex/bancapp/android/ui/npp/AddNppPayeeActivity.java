/*
 * Hosts the add- or edit-payee form, choosing the form fragment from the payee type in the intent,
 * or first sending the user to a contact picker when adding from contacts. Results from the
 * contact, country and transfer-type pickers come back through onActivityResult and are pushed
 * into the form held in addPayeeFragment, which every handler here relies on. The form ends the
 * screen through onPayeeCreatedForResult, which returns the saved member to the caller, or through
 * onCancel.
 */
package com.drabevex.bancapp.android.ui.npp;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.drabevex.bancapp.android.R;
import com.drabevex.bancapp.android.mappings.Member;
import com.drabevex.bancapp.android.pojo.BoService;
import com.drabevex.bancapp.android.pojo.PayeeType;
import com.drabevex.bancapp.android.ui.AuthCheckerActivity;
import com.drabevex.bancapp.android.ui.contactpicker.ContactPickerActivity;
import com.drabevex.bancapp.android.ui.contactpicker.ContactsListFragment;
import com.drabevex.bancapp.android.ui.countrypicker.Country;

public class AddNppPayeeActivity extends AuthCheckerActivity implements AddNppAliasPayeeFragment.ContactLookupClickListener, AbstractAddPayeeFragment.AddPayeeResultListener
{

    /**
     * The payee type is required, the payee to update switches on edit mode, the can-save flag is
     * false when absent, and the member key carries the result back.
     */
    public static final String INTENT_EXTRA_PAYEE_TYPE = "payeeType";
    public static final String INTENT_EXTRA_MEMBER = "payeeMember";
    public static final String INTENT_EXTRA_CAN_SAVE = "canSavePayee";
    public static final String INTENT_EXTRA_PAYEE_TO_UPDATE = "payee";

    public static final int REQUEST_CODE_GET_SPECIFIC_CONTACT = 1001;
    public static final int REQUEST_CODE_GET_ANY_CONTACT = 1002;
    public static final int REQUEST_CODE_SELECT_COUNTRY = 1003;
    public static final int REQUEST_CODE_TRANSFER_TYPE_SELECTION = 1004;

    @Override
    protected void onUserInit()
    {

    }

    private AbstractAddPayeeFragment addPayeeFragment;
    private PayeeType payeeType;
    private boolean updatePayee;
    private boolean canSave;
    private Member member;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setDrawerShown(false);
        setSettingsRequired(false);

        setContentView(R.layout.activity_add_npp_payee);

        ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true); // show back button
        ab.setDisplayShowTitleEnabled(true);

        // A missing payee type is treated as a caller error and stops creation at once.
        if (!getIntent().hasExtra(INTENT_EXTRA_PAYEE_TYPE))
        {
            throw new IllegalArgumentException("Missing INTENT_EXTRA_PAYEE_TYPE.");
        }

        payeeType = (PayeeType) getIntent().getSerializableExtra(INTENT_EXTRA_PAYEE_TYPE);

        // Edit mode is switched on by this extra, which holds the payee to update.
        if (getIntent().hasExtra(INTENT_EXTRA_PAYEE_TO_UPDATE))
        {
            updatePayee = true;
            member = getIntent().getParcelableExtra(INTENT_EXTRA_PAYEE_TO_UPDATE);
            ab.setTitle(R.string.payee_address_book_title_edit_payee);
        }
        else
        {
            updatePayee = false;
            member = null;
            ab.setTitle(R.string.payee_address_book_title_add_payee);
        }

        canSave = getIntent().getBooleanExtra(INTENT_EXTRA_CAN_SAVE, false);

        // After a restart the fragment manager has already restored the form, so only the
        // reference is recovered; creating a new one here would stack a second form. A fresh start
        // from contacts opens the picker first and shows no form until a contact comes back.
        if (savedInstanceState != null)
        {
            addPayeeFragment = (AbstractAddPayeeFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        }
        else if (PayeeType.ADD_FROM_CONTACT.equals(payeeType))
        {
            loadContactListActivity(ContactsListFragment.ContactType.ALL, REQUEST_CODE_GET_ANY_CONTACT);
        }
        else
        {
            loadFragmentFromPayeeType();
        }

        // Cancelled is the default result, so leaving by back or up reports no payee;
        // onPayeeCreatedForResult later replaces it with RESULT_OK.
        setResult(RESULT_CANCELED, getIntent());
    }

    @Override
    protected void onPause()
    {
        super.onPause();

        // Hides the soft keyboard when leaving the screen; without a focused view there is no
        // window token to hide it from.
        if (getCurrentFocus() != null)
        {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        switch (requestCode)
        {
            // Cancelling the picker closes this activity when no payee form is shown yet.
            case REQUEST_CODE_GET_ANY_CONTACT:
                if (resultCode == RESULT_OK)
                {
                    loadFragmentFromContact((ContactsListFragment.ContactType) data.getSerializableExtra("SELECTED_TYPE"),
                            data.getStringExtra("SELECTED_VALUE"));
                }
                else if (addPayeeFragment == null || !addPayeeFragment.isAdded())
                {
                    // This runs only when no form is on screen; if a form is already showing,
                    // cancelling a repeat contact lookup keeps it open.
                    finish();
                }
                break;
            // This case requires the current form to be the alias fragment. The picked value is
            // set and then resolveAlias runs, so the form acts on the new value at once.
            case REQUEST_CODE_GET_SPECIFIC_CONTACT:
                if (resultCode == RESULT_OK)
                {
                    ((AddNppAliasPayeeFragment)addPayeeFragment).setAliasValue(data.getStringExtra("SELECTED_VALUE"));
                    ((AddNppAliasPayeeFragment)addPayeeFragment).resolveAlias();
                }
                break;
            // Also requires the alias fragment; the country index defaults to 0 if the picker sent
            // none.
            case REQUEST_CODE_SELECT_COUNTRY:
                if (resultCode == RESULT_OK)
                {
                    ((AddNppAliasPayeeFragment)addPayeeFragment).setCountryPickerValue((Country)data.getParcelableExtra("selectedCountry"),
                            data.getIntExtra("selectedCountryIndex", 0));
                    ((AddNppAliasPayeeFragment)addPayeeFragment).resolveAlias();
                }
                break;
            // Requires the current form to be the BSB account fragment, which receives the chosen
            // BoService.
            case REQUEST_CODE_TRANSFER_TYPE_SELECTION:
                if (resultCode == RESULT_OK)
                {
                    BoService boService = (BoService)data.getSerializableExtra("selectedChoice");
                    ((AddDesNppBsbPayeeFragment)addPayeeFragment).setBoService(boService);
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onPayeeCreatedForResult(Member member)
    {
        // The launching intent is reused as the result, so the caller gets back its own extras
        // plus the created member.
        Intent data = getIntent();
        data.putExtra(INTENT_EXTRA_MEMBER, member);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void onCancel()
    {
        finish();
    }

    @Override
    public void onContactLookupClick(ContactsListFragment.ContactType contactType)
    {
        // The type is read from the intent, not from the field, which loadFragmentFromContact may
        // have changed to NPP_PHONE or NPP_EMAIL. A screen opened from contacts therefore keeps
        // offering all contact types and reuses the first-pick request code.
        if (PayeeType.ADD_FROM_CONTACT.equals(getIntent().getSerializableExtra(INTENT_EXTRA_PAYEE_TYPE)))
        {
            contactType = ContactsListFragment.ContactType.ALL;
            loadContactListActivity(contactType, REQUEST_CODE_GET_ANY_CONTACT);
        }
        else
        {
            loadContactListActivity(contactType, REQUEST_CODE_GET_SPECIFIC_CONTACT);
        }
    }

    // Load the correct fragment from the PayeeType enum only if we are not adding a payee from contacts
    private void loadFragmentFromPayeeType()
    {
        // Both account types share one fragment and all four alias types share another; any other
        // type leaves addPayeeFragment unchanged before launchFragment runs.
        switch (payeeType)
        {
            case DES_BSB_ACCOUNT:
            case NPP_BSB_ACCOUNT:
                addPayeeFragment = AddDesNppBsbPayeeFragment.newInstance(payeeType, member, updatePayee, canSave);
                break;
            case NPP_PHONE:
            case NPP_EMAIL:
            case NPP_ABN:
            case NPP_ORG:
                addPayeeFragment = AddNppAliasPayeeFragment.newInstance(payeeType, member, updatePayee, canSave);
                break;
            default:
                break;
        }
        launchFragment();
    }

    // Load the correct fragment only if we are adding a payee from contacts
    private void loadFragmentFromContact(ContactsListFragment.ContactType contactType, String value)
    {
        // An empty selection or one without a type is ignored, and nothing is shown or changed.
        if (contactType == null || TextUtils.isEmpty(value))
        {
            return;
        }

        // For example, a picked email sets payeeType to NPP_EMAIL; a type other than PHONE or
        // EMAIL keeps the previous payeeType.
        switch (contactType)
        {
            case PHONE:
                payeeType = PayeeType.NPP_PHONE;
                break;
            case EMAIL:
                payeeType = PayeeType.NPP_EMAIL;
                break;
        }

        // If a form is already showing, the contact value and its type are set on that fragment
        // and resolved, rather than a new fragment being built.
        if (addPayeeFragment != null && addPayeeFragment.isAdded())
        {
            ((AddNppAliasPayeeFragment) addPayeeFragment).setAliasValue(value, payeeType);
            ((AddNppAliasPayeeFragment) addPayeeFragment).resolveAlias();
        }
        else
        {
            addPayeeFragment = AddNppAliasPayeeFragment.newInstance(payeeType, member, updatePayee, canSave, value);
            launchFragment();
        }
    }

    /**
     * The chosen contact type travels as the ContactType extra, and the pick comes back to
     * onActivityResult under requestCode.
     */
    private void loadContactListActivity(ContactsListFragment.ContactType contactType, int requestCode)
    {
        Intent intent = new Intent(this, ContactPickerActivity.class);
        intent.putExtra("ContactType", contactType);
        startActivityForResult(intent, requestCode);
    }

    private void launchFragment()
    {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // Replace removes any form already in the container. Committing with state loss allowed
        // avoids the exception a plain commit throws when this runs after the activity has saved
        // its state, as it can from onActivityResult, at the risk that this change is not restored
        // later.
        ft.replace(R.id.fragment_container, addPayeeFragment);
        ft.commitAllowingStateLoss();
    }



}
