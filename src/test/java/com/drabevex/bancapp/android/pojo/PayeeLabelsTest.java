package com.drabevex.bancapp.android.pojo;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.drabevex.bancapp.android.managers.PayIDMgr;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/**
 * Payee types and PayID statuses are labelled by their code, as an index into their label arrays;
 * the statuses a PayID can move to.
 */
@RunWith(RobolectricTestRunner.class)
public class PayeeLabelsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void everyPayeeTypeCodeHasItsLabel() {
        assertEquals("BSB and account number", PayeeType.DES_BSB_ACCOUNT.getLabel(context));
        assertEquals("Mobile number", PayeeType.getPayeeType(3).getLabel(context));
        assertEquals("Organisation ID", PayeeType.NPP_ORG.getLabel(context));
        assertEquals("From my contacts", PayeeType.getPayeeType(7).getLabel(context));
    }

    @Test
    public void transferIsOfferedToThePayerAndShownAsPendingOtherwise() {
        assertEquals("Transfer out", PayIDStatus.TRANSFER.getLabel(context, true));
        assertEquals("Transfer in progress", PayIDStatus.TRANSFER.getLabel(context, false));
        assertEquals("Locked", PayIDStatus.getPayIDStatus(4).getLabel(context, false));
        assertEquals("Locked", PayIDStatus.LOCKED.getLabel(context, true));
    }

    /** The statuses a PayID can be changed to from its current one; the current status is listed first. */
    @Test
    public void activeAndTransferringPayIDsOfferTheirNextSteps() {
        PayIDMgr mgr = PayIDMgr.getInstance();
        assertEquals(Arrays.asList(PayIDStatus.CREATED, PayIDStatus.TRANSFER, PayIDStatus.CLOSE),
                mgr.getAvailablePayIDStatuses(PayIDStatus.CREATED.getCode()));
        assertEquals(Arrays.asList(PayIDStatus.TRANSFER, PayIDStatus.CANCEL_TRANSFER, PayIDStatus.CLOSE),
                mgr.getAvailablePayIDStatuses(PayIDStatus.TRANSFER.getCode()));
    }

    @Test
    public void otherStatusesOfferOnlyThemselves() {
        assertEquals(Arrays.asList(PayIDStatus.LOCKED),
                PayIDMgr.getInstance().getAvailablePayIDStatuses(PayIDStatus.LOCKED.getCode()));
    }
}
