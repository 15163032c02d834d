package com.gigya.socialize.android.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Context;

import androidkeystore.AndroidKeyStoreProvider;

import java.security.KeyStore;
import java.security.Security;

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

        GSEncryptedPrefs next = new GSEncryptedPrefs(context);
        assertEquals("ucidvalue", next.ucid);
        assertEquals("gmidvalue", next.gmid);
        assertEquals("facebook", next.lastLoginProvider);
        assertEquals("sessiontoken", next.sessionToken);
        assertEquals("sessionsecret", next.sessionSecret);
        assertEquals(1700000000000L, next.expirationTime);
        assertEquals(42L, next.tsOffset);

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
        assertNull(next.ucid);
        assertEquals("gmidvalue", next.gmid);
    }
}
