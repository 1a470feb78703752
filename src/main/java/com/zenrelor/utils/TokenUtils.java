package com.zenrelor.utils;

import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

public class TokenUtils
{
    // A token must stay valid through the splash's authorization chain.
    private static final long EXPIRING_MARGIN_MS = 5 * 60 * 1000;

    // Reads the exp claim from the JWT payload; a token that can't be read throws JSONException.
    public static boolean IsTokenExpiring(String token) throws JSONException
    {
        String[] parts = token.split("\\.");
        if (parts.length < 2) throw new JSONException("Not a JWT");
        String payload;
        try
        {
            payload = new String(Base64.decode(parts[1], Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP), StandardCharsets.UTF_8);
        }
        catch (IllegalArgumentException ex)
        {
            throw new JSONException(ex.getMessage());
        }
        return new JSONObject(payload).getLong("exp") * 1000 <= System.currentTimeMillis() + EXPIRING_MARGIN_MS;
    }
}
