/*
 * Lets the user pick available or current as the default balance type. On create, each radio
 * button is checked only when the stored type equals its value. Save stores the choice, shows a
 * toast and closes the screen; Cancel closes it without saving.
 */
package com.drabevex.bancapp.android.bat.settings;

import android.os.Bundle;
import android.view.Menu;
import android.widget.RadioButton;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.drabevex.bancapp.android.R;
import com.drabevex.bancapp.android.core.util.BancappApplication;
import com.drabevex.bancapp.android.managers.SharedprefsMgr;
import com.drabevex.bancapp.android.pojo.BalanceType;
import com.drabevex.bancapp.android.ui.AuthCheckerActivity;

public class SetBalance extends AuthCheckerActivity {

    @BindView(R.id.balType_rdoAvailable)
    RadioButton myRdoAvailable;
    @BindView(R.id.balType_rdoCurrent)
    RadioButton myRdoCurrent;

    @OnClick(R.id.balType_btnCancel)
    void onCancelClick() {
        finish();
    }

    @OnClick(R.id.balType_btnSave)
    void onSaveClick() {
        // Any state other than Available being checked, including neither being checked, stores
        // CURRENT.
        SharedprefsMgr.setDefaultBalanceType( myRdoAvailable.isChecked() ? BalanceType.AVAILABLE : BalanceType.CURRENT );
        Toast.makeText(this, "Preferred balance successfully set.", Toast.LENGTH_LONG).show();
        finish();
    }

    @Override
    public void onCreate(Bundle inSavedInstanceState) {
        setDrawerShown( false );
        super.onCreate(inSavedInstanceState);
        setContentView( R.layout.set_balance );
        ButterKnife.bind( this );

        ( ( BancappApplication )getApplication() ).logFirebaseScreen( this, "Banking > settings preferred balance" );

        getSupportActionBar().setDisplayHomeAsUpEnabled( true );
        getSupportActionBar().setDisplayShowTitleEnabled( true );

        BalanceType prevVal = SharedprefsMgr.getDefaultBalanceType();
        myRdoAvailable.setChecked( prevVal == BalanceType.AVAILABLE );
        myRdoCurrent.setChecked( prevVal == BalanceType.CURRENT );
    }

    @Override
    protected void onUserInit() {
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu inMenu) {
        // Hides the menu entry that opens this same setting. The null check covers menus that lack
        // it.
        if( inMenu.findItem( R.id.menuitem_set_balance ) != null ){
            inMenu.findItem( R.id.menuitem_set_balance).setVisible( false );
        }
        return super.onPrepareOptionsMenu( inMenu );
    }
}
