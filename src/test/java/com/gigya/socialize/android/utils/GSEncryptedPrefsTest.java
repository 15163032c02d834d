/*
 * Robolectric tests of the encrypted preferences class. Fields committed by one instance must be
 * read back by a fresh one, and none of their plain values may appear in the stored text. Defaults
 * must hold when nothing is stored, and a value sealed in the older plain-AES form must still
 * load. Each test starts without the keystore entry, so keys are made as on a new device.
 */
package com.gigya.socialize.android.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.SharedPreferences;

import androidkeystore.AndroidKeyStoreProvider;

import java.lang.reflect.Method;
import java.security.KeyStore;
import java.security.Security;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GSEncryptedPrefsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void newDevice() throws Exception {
        // Registers the Android keystore provider so KeyStore.getInstance("AndroidKeyStore") works
        // under Robolectric; deleting GS_ALIAS then drops any key an earlier test made.
        Security.addProvider(new AndroidKeyStoreProvider());
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        keyStore.load(null);
        keyStore.deleteEntry("GS_ALIAS");
    }

    @Test
    public void committedFieldsComeBackEncryptedOnTheNextStart() {
        GSEncryptedPrefs prefs = GSEncryptedPrefs.getInstance(context);
        prefs.ucid = "ucidvalue";
        prefs.gmid = "gmidvalue";
        prefs.lastLoginProvider = "facebook";
        prefs.sessionToken = "sessiontoken";
        prefs.sessionSecret = "sessionsecret";
        prefs.expirationTime = 1700000000000L;
        prefs.tsOffset = 42L;
        prefs.commit();

        // A new instance is built so the values are read back from storage rather than from the
        // object that set them.
        GSEncryptedPrefs next = new GSEncryptedPrefs(context);
        assertEquals("ucidvalue", next.ucid);
        assertEquals("gmidvalue", next.gmid);
        assertEquals("facebook", next.lastLoginProvider);
        assertEquals("sessiontoken", next.sessionToken);
        assertEquals("sessionsecret", next.sessionSecret);
        assertEquals(1700000000000L, next.expirationTime);
        assertEquals(42L, next.tsOffset);

        // Reads the raw stored text; each plain value is checked absent, with the value itself as
        // the assertion message.
        String stored = context.getSharedPreferences("GSLIB", Context.MODE_PRIVATE).getString("GS_PREFS", "");
        for (String plain : new String[] { "ucidvalue", "gmidvalue", "facebook", "sessiontoken", "sessionsecret", "1700000000000" }) {
            assertFalse(plain, stored.contains(plain));
        }
    }

    @Test
    public void nullFieldsAndNothingStoredKeepTheDefaults() {
        GSEncryptedPrefs prefs = new GSEncryptedPrefs(context);
        assertNull(prefs.ucid);
        assertEquals(-1L, prefs.expirationTime);
        assertEquals(0L, prefs.tsOffset);

        prefs.gmid = "gmidvalue";
        prefs.commit();
        GSEncryptedPrefs next = new GSEncryptedPrefs(context);
        // ucid was never set, so after the commit it still reads back as null.
        assertNull(next.ucid);
        assertEquals("gmidvalue", next.gmid);
    }

    @Test
    public void eachCommitIsSealedAfreshAndAValueInTheOlderAesFormIsStillRead() throws Exception {
        GSEncryptedPrefs prefs = new GSEncryptedPrefs(context);
        prefs.sessionToken = "sessiontoken";
        prefs.commit();
        SharedPreferences settings = context.getSharedPreferences("GSLIB", Context.MODE_PRIVATE);
        String first = settings.getString("GS_PREFS", null);
        prefs.commit();
        // Committing the same content twice must give different stored text, so each commit
        // encrypts anew.
        assertNotEquals(first, settings.getString("GS_PREFS", null));

        // The private helpers that turn stored text into bytes and back are reached by reflection,
        // so the test uses the same encoding as the class.
        Method toBytes = GSEncryptedPrefs.class.getDeclaredMethod("stringToBytes", String.class);
        Method toText = GSEncryptedPrefs.class.getDeclaredMethod("bytesToString", byte[].class);
        toBytes.setAccessible(true);
        toText.setAccessible(true);
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        keyStore.load(null);
        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsa.init(Cipher.DECRYPT_MODE, ((KeyStore.PrivateKeyEntry) keyStore.getEntry("GS_ALIAS", null)).getPrivateKey());
        // GS_PREFA holds the AES key encrypted with the RSA key under GS_ALIAS; decrypting it with
        // the private key gives the raw AES key.
        byte[] aesKey = rsa.doFinal((byte[]) toBytes.invoke(prefs, settings.getString("GS_PREFA", null)));
        // A bare "AES" transformation leaves mode and padding to the provider's default; JSON
        // sealed this way and written to GS_PREFS must still be read, giving sessionToken "older".
        Cipher older = Cipher.getInstance("AES");
        older.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(aesKey, "AES"));
        byte[] sealed = older.doFinal("{\"sessionToken\":\"older\"}".getBytes());
        settings.edit().putString("GS_PREFS", (String) toText.invoke(prefs, sealed)).commit();
        assertEquals("older", new GSEncryptedPrefs(context).sessionToken);
    }
}
