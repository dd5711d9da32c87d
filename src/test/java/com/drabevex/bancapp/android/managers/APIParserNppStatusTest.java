package com.drabevex.bancapp.android.managers;

import static org.junit.Assert.assertEquals;

import com.drabevex.bancapp.android.mappings.AliasInfo;
import com.drabevex.bancapp.android.mappings.BSBInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A PayID or BSB nobody can pay any more is told by the reply's status (2005), which the
 * future-payment and payee screens test on the parsed lookup.
 */
@RunWith(RobolectricTestRunner.class)
public class APIParserNppStatusTest {

    @Test
    public void theLookupsCarryTheRepliesStatus() throws Exception {
        AliasInfo alias = APIParser.parseAliasInfoNPP(new JSONObject(
                "{\"status\":2005,\"aliasInfo\":{\"aliasType\":2,\"aliasValue\":\"nobody@example.com\",\"boServices\":[]}}"));
        BSBInfo bsb = APIParser.parseBSBDetails(new JSONObject(
                "{\"status\":2005,\"bsbInfo\":{\"bsb\":\"999999\",\"boServices\":[]}}"));

        assertEquals(2005, alias.getStatus());
        assertEquals(2005, bsb.getStatus());
    }
}
