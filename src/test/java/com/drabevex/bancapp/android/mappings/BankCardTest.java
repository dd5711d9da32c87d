/*
 * Builds cards from JSON with Gson and checks how status is mapped, how an update reply merges
 * into a cached card, how fees are formatted, and what survives a Parcel round trip. The card()
 * helper varies only the status and the two lock flags. Every card it makes has id C1, the same
 * account and masked number, canStop and canReplace set to true, and replacement fees of "1500"
 * and "free".
 */
package com.drabevex.bancapp.android.mappings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A card as the server sends it (read with Gson, as the cards list is), changed by an update reply
 * and handed to a wizard in a parcel.
 */
@RunWith(RobolectricTestRunner.class)
public class BankCardTest {

    /**
     * The flags are spliced into the JSON unquoted, so they become JSON booleans, while status is
     * spliced inside quotes as a string.
     */
    private static BankCard card(String status, boolean canLock, boolean canUnlock) {
        return new Gson().fromJson("{\"cardId\":\"C1\",\"accountNumber\":\"12345678\",\"number\":\"4000 **** **** 1234\","
                + "\"status\":\"" + status + "\",\"canLock\":" + canLock + ",\"canUnlock\":" + canUnlock
                + ",\"canStop\":true,\"canReplace\":true,\"feeLostReplacement\":\"1500\",\"feeDamagedReplacement\":\"free\"}",
                BankCard.class);
    }

    @Test
    public void statusComesFromItsNameAndAnUnknownOneCountsAsNotIssued() {
        assertEquals(BankCard.Status.RESTRICTED, card("RESTRICTED", false, true).getStatus());
        // SUSPENDED is expected to fall back to NOT_ISSUED.
        assertEquals(BankCard.Status.NOT_ISSUED, card("SUSPENDED", false, false).getStatus());
    }

    @Test
    public void anUpdateReplyChangesStateButNotTheCardItself() {
        BankCard cached = card("ACTIVE", true, false);
        BankCard reply = card("RESTRICTED", false, true);
        // Only the reply's canStop is changed, so the later assert shows that updateCard copies
        // that flag as well.
        reply.setCanStop(false);

        cached.updateCard(reply);

        assertEquals(BankCard.Status.RESTRICTED, cached.getStatus());
        assertTrue(cached.canUnlock());
        assertFalse(cached.canLock());
        assertFalse(cached.canStop());
        // Both cards share this id and number, so these lines only show that the update leaves
        // them set; they cannot show which card the values came from.
        assertEquals("C1", cached.getId());
        assertEquals("4000 **** **** 1234", cached.getNumber());
    }

    @Test
    public void feesInCentsShowAsMoneyAndOtherTextAsItIs() {
        BankCard card = card("ACTIVE", true, false);
        // The "1500" fee is in cents and shows as $15.00; the non-numeric "free" comes back
        // unchanged.
        assertEquals("$15.00", card.getFee(BankCard.CardOrderReason.LOST));
        assertEquals("free", card.getFee(BankCard.CardOrderReason.DAMAGED));
    }

    @Test
    public void aParcelledCardKeepsItsStateAndFlags() {
        BankCard card = card("RESTRICTED", false, true);
        Parcel parcel = Parcel.obtain();
        card.writeToParcel(parcel, 0);
        // Rewinds to the start, because createFromParcel reads from the current position.
        parcel.setDataPosition(0);
        BankCard copy = BankCard.CREATOR.createFromParcel(parcel);
        parcel.recycle();

        assertEquals(BankCard.Status.RESTRICTED, copy.getStatus());
        assertTrue(copy.canUnlock());
        assertFalse(copy.canLock());
        assertTrue(copy.canStop());
        assertTrue(copy.canReplace());
        assertEquals("12345678", copy.getAccountNumber());
        assertEquals("$15.00", copy.getFee(BankCard.CardOrderReason.LOST));
    }
}
