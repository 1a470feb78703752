/*
 * Stores string values in a private SharedPreferences file, encrypted with an AES-256 GCM key held
 * in the Android Keystore under one alias. One process-wide instance, built from the application
 * context, creates the key when it is first constructed. saveEncrypted stores Base64 of the IV
 * followed by the ciphertext and tag, and loadDecrypted reverses this. Failures are logged through
 * LogStorage rather than thrown, so callers see either no write or a null.
 */
package com.zenrelor.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import com.zenrelor.LogEntry;
import com.zenrelor.LogStorage;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

public class SessionManager
{
    private static final String KEY_ALIAS = "route66_secure_key";
    private static final String PREF_NAME = "route66_secure_prefs";

    public static final String USER_ID_KEY = "route66_user_id";
    public static final String ACCESS_TOKEN_KEY = "route66_access_token";
    public static final String CONFIGURATION_TOKEN_KEY = "route66_configuration_token";

    private final SharedPreferences sharedPreferences;
    private final Context context;

    /**
     * decrypt assumes the IV that encrypt placed first is exactly 12 bytes, the length the
     * Keystore GCM cipher generates; the tag length is 128 bits.
     */
    private static final int GCM_IV_LENGTH = 12;
    private static final int GCM_TAG_LENGTH = 128;

    private static SessionManager instance;

    /**
     * Synchronized so concurrent first calls create only one instance. Later calls ignore their
     * context argument.
     */
    public static synchronized SessionManager getInstance(Context context)
    {
        if (instance == null)
            instance = new SessionManager(context.getApplicationContext());
        return instance;
    }

    private SessionManager(Context context)
    {
        // The application context keeps the singleton from holding an Activity.
        this.context = context.getApplicationContext();
        sharedPreferences = this.context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);

        try
        {
            // If key creation fails, the instance is still built, and each later encrypt or
            // decrypt fails and is logged.
            generateSecretKeyIfNecessary();
        }
        catch (Exception e)
        {
            String LogDetail = LogStorage.GetExceptionStackTrace(Thread.currentThread(), e);
            String LogMsg = "Errore nella generazione della chiave AES - " + e.getMessage();
            LogEntry logEntry = new LogEntry(LogEntry.LogLevel.ERROR, LogMsg, null, LogDetail, this.getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace()));
            LogStorage.saveLog(logEntry);
        }
    }

    private void generateSecretKeyIfNecessary() throws GeneralSecurityException, IOException
    {
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        // An AndroidKeyStore instance must be loaded before aliases can be queried.
        keyStore.load(null);

        // The key is generated only when the alias is absent, so values saved in earlier launches
        // stay decryptable.
        if (!keyStore.containsAlias(KEY_ALIAS))
        {
            KeyGenParameterSpec keyGenParameterSpec = new KeyGenParameterSpec.Builder(
                    KEY_ALIAS,
                    KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                    .setKeySize(256)
                    .build();

            KeyGenerator keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
            keyGenerator.init(keyGenParameterSpec);
            keyGenerator.generateKey();
        }
    }

    private SecretKey getSecretKey() throws Exception
    {
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        keyStore.load(null);
        return (SecretKey) keyStore.getKey(KEY_ALIAS, null);
    }

    private String encrypt(String data) throws Exception
    {
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        // No IV is supplied, so the Keystore generates a fresh random IV for each encryption.
        cipher.init(Cipher.ENCRYPT_MODE, getSecretKey());

        byte[] iv = cipher.getIV();
        byte[] encryptedData = cipher.doFinal(data.getBytes(StandardCharsets.UTF_8));

        // The layout is [12-byte IV][ciphertext + 16-byte tag]. A 5-byte value gives 12 + 5 + 16 =
        // 33 bytes, which is 44 Base64 characters.
        byte[] combined = new byte[iv.length + encryptedData.length];
        System.arraycopy(iv, 0, combined, 0, iv.length);
        System.arraycopy(encryptedData, 0, combined, iv.length, encryptedData.length);

        return Base64.getEncoder().encodeToString(combined);
    }

    private String decrypt(String encryptedDataWithIV) throws Exception
    {
        byte[] combined = Base64.getDecoder().decode(encryptedDataWithIV);

        byte[] iv = new byte[GCM_IV_LENGTH];
        // Input shorter than 12 bytes makes this size negative and throws; loadDecrypted catches
        // and logs it.
        byte[] encryptedData = new byte[combined.length - GCM_IV_LENGTH];

        System.arraycopy(combined, 0, iv, 0, GCM_IV_LENGTH);
        System.arraycopy(combined, GCM_IV_LENGTH, encryptedData, 0, encryptedData.length);

        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        GCMParameterSpec spec = new GCMParameterSpec(GCM_TAG_LENGTH, iv);
        cipher.init(Cipher.DECRYPT_MODE, getSecretKey(), spec);

        // doFinal checks the tag, so altered data or a different key throws AEADBadTagException
        // instead of returning wrong text.
        byte[] decryptedData = cipher.doFinal(encryptedData);
        return new String(decryptedData, StandardCharsets.UTF_8);
    }

    /**
     * apply writes asynchronously. A null value throws inside encrypt, is logged, and leaves the
     * old entry unchanged.
     */
    public void saveEncrypted(String key, String value)
    {
        try
        {
            String encryptedValue = encrypt(value);
            sharedPreferences.edit().putString(key, encryptedValue).apply();
        }
        catch (Exception e)
        {
            String LogDetail = LogStorage.GetExceptionStackTrace(Thread.currentThread(), e);
            String LogMsg = "Errore in saveEncrypted - " + e.getMessage();
            LogEntry logEntry = new LogEntry(LogEntry.LogLevel.ERROR, LogMsg, null, LogDetail, this.getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace()));
            LogStorage.saveLog(logEntry);
        }
    }

    public String loadDecrypted(String key)
    {
        String encryptedValue = sharedPreferences.getString(key, null);
        // A missing entry returns null without logging. A failed decryption also returns null
        // after logging, so callers cannot tell the two apart.
        if (encryptedValue == null)
            return null;

        try
        {
            return decrypt(encryptedValue);
        }
        catch (Exception e)
        {
            String LogDetail = LogStorage.GetExceptionStackTrace(Thread.currentThread(), e);
            String LogMsg = "Errore in loadDecrypted - " + e.getMessage();
            LogEntry logEntry = new LogEntry(LogEntry.LogLevel.ERROR, LogMsg, null, LogDetail, this.getClass().getName(), LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace()));
            LogStorage.saveLog(logEntry);
        }
        return null;
    }

    public void clear()
    {
        // Removes every stored entry in this file but leaves the Keystore key in place.
        sharedPreferences.edit().clear().apply();
    }

    /**
     * Removes whatever preference key is passed, not only the access token.
     */
    public void remove(String accessTokenKey)
    {
        sharedPreferences.edit().remove(accessTokenKey).apply();
    }
}
