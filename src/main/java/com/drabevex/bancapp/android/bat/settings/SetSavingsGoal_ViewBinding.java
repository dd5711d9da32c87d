/*
 * Binds SetSavingsGoal's amount field, description field, account spinner, image and save button
 * to its layout, and routes the image, save and cancel clicks to its handler methods. unbind
 * clears every field and listener it set, in the same groups.
 */
package com.drabevex.bancapp.android.bat.settings;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.drabevex.bancapp.android.R;
import com.drabevex.bancapp.android.ui.BancAppActivty_ViewBinding;
import com.drabevex.bancapp.android.ui.views.DollarEditText;

public class SetSavingsGoal_ViewBinding
    extends BancAppActivty_ViewBinding
{
    /**
     * The bound activity; null after unbind, which makes a second unbind call fail.
     */
    private SetSavingsGoal target;
    
    private View view2131296968;
    
    private View view2131296965;
    
    private View view2131296964;
    
    public SetSavingsGoal_ViewBinding(SetSavingsGoal target)
    {
        // Uses the window's decor view as the root for every lookup.
        this(target, target.getWindow().getDecorView());
    }
    
    public SetSavingsGoal_ViewBinding(final SetSavingsGoal target, View source)
    {
        // The base class binds its own views first; this constructor then adds this screen's
        // views.
        super(target, source);
        this.target = target;
        // Each required lookup throws with the quoted description if the id is missing from the
        // layout or has the wrong view type.
        target.myTxbSavingsFor =
            Utils.findRequiredViewAsType(source, R.id.savingsGoal_lblsavingFor, "field 'myTxbSavingsFor'", EditText.class);
        target.myTxbAmount =
            Utils.findRequiredViewAsType(source, R.id.savingsGoal_lblAmount, "field 'myTxbAmount'",
                DollarEditText.class);
        target.myCmbAccounts =
            Utils.findRequiredViewAsType(source, R.id.savingsGoal_cmbAccounts, "field 'myCmbAccounts'", Spinner.class);
        View view;
        // The image is both a field and a click target, so it is looked up once and then cast.
        view =
            Utils.findRequiredView(source, R.id.savingsGoal_imgImage, "field 'myImgImage' and method 'onImageClick'");
        target.myImgImage = Utils.castView(view, R.id.savingsGoal_imgImage, "field 'myImgImage'", ImageView.class);
        view2131296968 = view;
        // The debouncing listener ignores a tap that follows the previous one too closely, so a
        // fast double tap opens the photo dialog once.
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View p0)
            {
                target.onImageClick();
            }
        });
        // The save button is likewise stored in a field and given a click handler.
        view =
            Utils.findRequiredView(source, R.id.savingsGoal_btnSave, "field 'myBtnSave' and method 'onSaveClick'");
        target.myBtnSave =
            Utils.castView(view, R.id.savingsGoal_btnSave, "field 'myBtnSave'", Button.class);
        view2131296965 = view;
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View p0)
            {
                target.onSaveClick();
            }
        });
        // Cancel is bound only for clicks; the activity keeps no field for it.
        view =
            Utils.findRequiredView(source, R.id.savingsGoal_btnCancel, "method 'onCancelClick'");
        view2131296964 = view;
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View p0)
            {
                target.onCancelClick();
            }
        });
    }
    
    @Override
    public void unbind()
    {
        SetSavingsGoal target = this.target;
        // Guards against unbinding twice.
        if (target == null)
            throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        
        target.myTxbSavingsFor = null;
        target.myTxbAmount = null;
        target.myCmbAccounts = null;
        target.myImgImage = null;
        target.myBtnSave = null;
        
        // Removing listeners drops the references the anonymous handlers hold to the activity.
        view2131296968.setOnClickListener(null);
        view2131296968 = null;
        view2131296965.setOnClickListener(null);
        view2131296965 = null;
        view2131296964.setOnClickListener(null);
        view2131296964 = null;
        
        // The base class unbinds last, after this screen's fields and listeners are cleared.
        super.unbind();
    }
}
