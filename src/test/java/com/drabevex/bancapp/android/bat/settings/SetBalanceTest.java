package com.drabevex.bancapp.android.bat.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.RadioButton;

import com.drabevex.bancapp.android.R;
import com.drabevex.bancapp.android.managers.SharedprefsMgr;
import com.drabevex.bancapp.android.pojo.BalanceType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The preferred balance type screen (local only, no session needed).
 */
@RunWith(RobolectricTestRunner.class)
public class SetBalanceTest {

    @Test
    public void savingTheOtherTypeMakesItThePreferredBalance() {
        SharedprefsMgr.setDefaultBalanceType(BalanceType.AVAILABLE);
        SetBalance screen = Robolectric.buildActivity(SetBalance.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RadioButton available = screen.findViewById(R.id.balType_rdoAvailable);
        RadioButton current = screen.findViewById(R.id.balType_rdoCurrent);
        assertTrue(available.isChecked());

        current.performClick();
        screen.findViewById(R.id.balType_btnSave).performClick();

        assertEquals(BalanceType.CURRENT, SharedprefsMgr.getDefaultBalanceType());
        assertTrue(screen.isFinishing());
    }
}
