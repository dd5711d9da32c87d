/*
 * Binds SetQuickBalance's radio group and reset button to its layout and routes the reset, cancel
 * and save clicks to its handler methods. unbind undoes every binding and listener so the activity
 * can be released.
 */
package com.drabevex.bancapp.android.bat.settings;

import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.drabevex.bancapp.android.R;
import com.drabevex.bancapp.android.ui.BancAppActivty_ViewBinding;

public class SetQuickBalance_ViewBinding
    extends BancAppActivty_ViewBinding
{
    /**
     * The bound activity; null after unbind, which is how a second unbind call is detected.
     */
    private SetQuickBalance target;
    
    private View view2131296929;
    
    private View view2131296928;
    
    private View view2131296930;
    
    /**
     * Uses the window's decor view as the root for every view lookup.
     */
    public SetQuickBalance_ViewBinding(SetQuickBalance target)
    {
        this(target, target.getWindow().getDecorView());
    }
    
    public SetQuickBalance_ViewBinding(final SetQuickBalance target, View source)
    {
        super(target, source);
        this.target = target;
        // findRequiredViewAsType throws with the quoted description if the id is missing from the
        // layout or the view has the wrong type.
        target.myRdogOptions =
            Utils.findRequiredViewAsType(source, R.id.quickBal_rdogOptions, "field 'myRdogOptions'", RadioGroup.class);
        View view;
        // The reset view is both stored in a field and given a click handler, so it is looked up
        // once and cast separately.
        view =
            Utils.findRequiredView(source, R.id.quickBal_rdoReset, "field 'myBtnReset' and method 'onResetClick'");
        target.myBtnReset = Utils.castView(view, R.id.quickBal_rdoReset, "field 'myBtnReset'", Button.class);
        view2131296929 = view;
        // The debouncing listener ignores a second tap that follows the first too closely, so one
        // fast double tap runs the handler once.
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View p0)
            {
                target.onResetClick();
            }
        });
        // Cancel and save only get click handlers; no activity field holds them.
        view =
            Utils.findRequiredView(source, R.id.quickBal_rdoCancel, "method 'onCancelClick'");
        view2131296928 = view;
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View p0)
            {
                target.onCancelClick();
            }
        });
        view =
            Utils.findRequiredView(source, R.id.quickBal_rdoSave, "method 'onSaveClick'");
        view2131296930 = view;
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View p0)
            {
                target.onSaveClick();
            }
        });
    }
    
    @Override
    public void unbind()
    {
        SetQuickBalance target = this.target;
        if (target == null)
            throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        
        target.myRdogOptions = null;
        target.myBtnReset = null;
        
        // Listeners are removed so the views no longer reference the activity through the
        // anonymous handlers.
        view2131296929.setOnClickListener(null);
        view2131296929 = null;
        view2131296928.setOnClickListener(null);
        view2131296928 = null;
        view2131296930.setOnClickListener(null);
        view2131296930 = null;
        
        super.unbind();
    }
}
