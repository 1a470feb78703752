/*
 * Checks TokenUtils.IsTokenExpiring on unsigned tokens built here: a past exp and one a minute
 * ahead count as expiring, one an hour ahead does not, and a plain string or a payload without exp
 * throws JSONException.
 */
package com.zenrelor.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class TokenUtilsTest
{
    private static String jwt(String payload)
    {
        // URL-safe, unpadded, single-line Base64, the encoding of JWT parts.
        int flags = Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP;
        return Base64.encodeToString("{\"alg\":\"none\"}".getBytes(StandardCharsets.UTF_8), flags) + "." + Base64.encodeToString(payload.getBytes(StandardCharsets.UTF_8), flags) + ".sig";
    }

    @Test
    public void expiredFreshAndMalformedTokens() throws JSONException
    {
        // Seconds, the unit of the exp claim.
        long now = System.currentTimeMillis() / 1000;
        assertTrue(TokenUtils.IsTokenExpiring(jwt("{\"exp\":" + (now - 60) + "}")));
        // Sixty seconds ahead still counts as expiring, so the cutoff lies between one minute and
        // one hour.
        assertTrue(TokenUtils.IsTokenExpiring(jwt("{\"exp\":" + (now + 60) + "}")));
        assertFalse(TokenUtils.IsTokenExpiring(jwt("{\"exp\":" + (now + 3600) + "}")));
        assertThrows(JSONException.class, () -> TokenUtils.IsTokenExpiring("not-a-token"));
        assertThrows(JSONException.class, () -> TokenUtils.IsTokenExpiring(jwt("{\"sub\":\"1\"}")));
    }
}
