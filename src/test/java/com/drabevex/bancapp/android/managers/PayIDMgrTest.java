package com.drabevex.bancapp.android.managers;

import static org.junit.Assert.assertEquals;

import com.drabevex.bancapp.android.pojo.PayIDStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/**
 * The statuses a PayID can be changed to from its current one; the current status is listed first.
 */
@RunWith(RobolectricTestRunner.class)
public class PayIDMgrTest {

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
