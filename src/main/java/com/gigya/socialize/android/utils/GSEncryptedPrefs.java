/*
 * Keeps a fixed set of session fields (ids, last login provider, session token and secret, expiry,
 * timestamp offset) in shared preferences as one AES-encrypted JSON string. An RSA key pair held
 * in the Android key store wraps a random 128-bit AES key, and the wrapped key is stored in the
 * same preferences under a second entry. Construction opens the key store, creates or unwraps the
 * AES key, and loads the stored fields only if the key pair already existed. Callers change the
 * public fields and then call commit, which serializes, encrypts and writes them back; all byte
 * arrays are stored as base-36 text.
 */
package com.gigya.socialize.android.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.security.KeyPairGeneratorSpec;

import java.io.IOException;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateException;
import java.util.Arrays;
import java.util.Calendar;

import javax.crypto.AEADBadTagException;
import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.security.auth.x500.X500Principal;

import org.json.JSONException;
import org.json.JSONObject;

public class GSEncryptedPrefs {

    private static final String ANDROID_KEY_STORE   = "AndroidKeyStore";
    /**
     * Preference key of the encrypted record; GS_PREFA_ALIAS names the entry with the RSA-wrapped
     * AES key, and GS_KEYSTORE_ALIAS the key-store entry of the RSA pair.
     */
    private static final String GS_PREFS_ALIAS      = "GS_PREFS";
    private static final String GS_PREFA_ALIAS      = "GS_PREFA";
    private static final String GS_KEYSTORE_ALIAS   = "GS_ALIAS";
    private final String RSA_CIPHER = "RSA/ECB/PKCS1Padding";
    private static final String AES_CIPHER = "AES/GCM/NoPadding";
    /**
     * Each stored record is the 12-byte IV, then the ciphertext, then the 16-byte (128-bit) GCM
     * tag.
     */
    private static final int GCM_IV_LENGTH = 12;
    private static final int GCM_TAG_BITS = 128;

    /**
     * Static, so each constructor call reassigns it for the shared instance.
     */
    private static SharedPreferences settings;
    private static GSEncryptedPrefs instance = null;

    private KeyStore keyStore;
    private PublicKey publicKey;
    private PrivateKey privateKey;
    private SecretKey secretKey;
    private String encryption;

    /**
     * These fields are the persisted state; changes reach storage only through commit, and the
     * defaults match the fallbacks in parse.
     */
    public String ucid = null;
    public String gmid = null;
    public String lastLoginProvider = null;
    public String sessionToken = null;
    public String sessionSecret = null;
    public long expirationTime = -1L;
    public long tsOffset = 0L;
    /**
     * Set to true only by the branch of generateKeys that finds an existing private-key entry; it
     * decides whether the constructor loads.
     */
    private Boolean keysExisted;

	/**
	 * settings must be set and the key store opened before initCrypto, because generateKeys
	 * queries the store and writes the wrapped key; any security or I/O exception ends
	 * construction with the fields at their defaults.
	 */
	GSEncryptedPrefs(Context context) {

        try {
            settings = context.getSharedPreferences("GSLIB", Context.MODE_PRIVATE);
            initKeyStore();
            keysExisted = false;
            initCrypto(context);
            if (keysExisted) {
                load();
            }
        }
        catch (GeneralSecurityException e) {
        }
        catch (IOException e) {
        }
	}

    /**
     * The context is used only on the first call; later calls return the existing instance and
     * ignore it.
     */
    public static GSEncryptedPrefs getInstance(Context context) {
        if (instance == null) {
            instance = new GSEncryptedPrefs(context);
        }
        return instance;
    }

    /**
     * Encrypts the whole record each time with a new IV and writes it synchronously; if encryption
     * throws, nothing is written.
     */
    public void commit() {
        SharedPreferences.Editor prefs = settings.edit();
        try {
            encryption = AESEncrypt(toJSONString());
            prefs.putString(GS_PREFS_ALIAS, encryption);
            prefs.commit();
        } catch (GeneralSecurityException e) {
        }
    }

    /**
     * A missing entry or a failed decryption leaves the fields as they are; otherwise parse
     * overwrites all seven.
     */
    public void load() {
        try {
            String strPrefs = settings.getString(GS_PREFS_ALIAS, null);
            if (strPrefs != null) {
                parse(AESDecrypt(strPrefs));
            }
        }
        catch (GeneralSecurityException e) {
        } catch (IOException e) {
        }
    }

    private void initCrypto(Context context) throws NoSuchAlgorithmException, InvalidAlgorithmParameterException, NoSuchProviderException, KeyStoreException, UnrecoverableEntryException, IllegalBlockSizeException, BadPaddingException, NoSuchPaddingException, InvalidKeyException {

        // generateKeys runs first so that loadKeys always finds a key pair and a wrapped key;
        // after a fresh generation loadKeys unwraps the same AES key again from preferences.
        generateKeys(context);
        loadKeys();

    }

    @TargetApi(18)
    private void generateKeys(Context context) throws NoSuchProviderException, NoSuchAlgorithmException, InvalidAlgorithmParameterException, KeyStoreException, InvalidKeyException, NoSuchPaddingException, BadPaddingException, IllegalBlockSizeException, UnrecoverableEntryException {
        // Three cases: no entry (generate everything), an entry that is not a key pair (delete and
        // retry), or an existing pair (mark it for loading).
        if ( ! keyStore.containsAlias(GS_KEYSTORE_ALIAS) ) {
            keysExisted = false;
            KeyPairGenerator keyGen = KeyPairGenerator.getInstance("RSA", ANDROID_KEY_STORE);
            KeyPairGeneratorSpec spec;
            Calendar start = Calendar.getInstance();
            Calendar end = Calendar.getInstance();
            // The self-signed certificate is valid from now for 25 years.
            end.add(Calendar.YEAR, 25);
            // From API 19 the key size and type are set explicitly; below that the builder's
            // defaults apply.
            if (Build.VERSION.SDK_INT >= 19) {
                spec = new KeyPairGeneratorSpec.Builder(context)
                        .setAlias(GS_KEYSTORE_ALIAS)
                        .setKeySize(2048)
                        .setKeyType("RSA")
                        .setEndDate(end.getTime())
                        .setStartDate(start.getTime())
                        .setSerialNumber(BigInteger.ONE)
                        .setSubject(new X500Principal("CN = Secured Preference Store, O = Sample Org"))
                        .build();
            } else {
                spec = new KeyPairGeneratorSpec.Builder(context)
                        .setAlias(GS_KEYSTORE_ALIAS)
                        .setEndDate(end.getTime())
                        .setStartDate(start.getTime())
                        .setSerialNumber(BigInteger.ONE)
                        .setSubject(new X500Principal("CN = Secured Preference Store, O = Sample Org"))
                        .build();
            }
            keyGen.initialize(spec);

            keyGen.generateKeyPair();

            KeyStore.PrivateKeyEntry entry = (KeyStore.PrivateKeyEntry) keyStore.getEntry(GS_KEYSTORE_ALIAS, null);

            publicKey =  entry.getCertificate().getPublicKey();
            privateKey = entry.getPrivateKey();

            KeyGenerator generator = KeyGenerator.getInstance("AES");
            // The encoded 128-bit key is 16 bytes, small enough for one PKCS#1 RSA block.
            generator.init(128);
            secretKey = generator.generateKey();

            // + Encrypt AES Key:

            Cipher cipher = Cipher.getInstance(RSA_CIPHER);
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);

            byte[] encryptedAES = cipher.doFinal(secretKey.getEncoded());
            String aesKey = bytesToString(encryptedAES);
            SharedPreferences.Editor prefs = settings.edit();
            prefs.putString(GS_PREFA_ALIAS, aesKey);
            // Written synchronously so that loadKeys can read the wrapped key right after.
            prefs.commit();

            // - Encrypt AES Key

        } else if ( ! keyStore.entryInstanceOf(GS_KEYSTORE_ALIAS, KeyStore.PrivateKeyEntry.class)) {
            // After the wrong kind of entry is removed, the recursive call takes the generation
            // branch.
            keyStore.deleteEntry(GS_KEYSTORE_ALIAS);
            generateKeys(context);
        } else {
            keysExisted = true;
        }

    }

    /**
     * Does nothing unless the alias holds a private-key entry; it then rebuilds secretKey from the
     * wrapped bytes in preferences.
     */
    private void loadKeys() throws KeyStoreException, UnrecoverableEntryException, NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, BadPaddingException, IllegalBlockSizeException {

        if ( keyStore.containsAlias(GS_KEYSTORE_ALIAS) && keyStore.entryInstanceOf(GS_KEYSTORE_ALIAS, KeyStore.PrivateKeyEntry.class))  {

            KeyStore.PrivateKeyEntry entry = (KeyStore.PrivateKeyEntry) keyStore.getEntry(GS_KEYSTORE_ALIAS, null);

            publicKey =  entry.getCertificate().getPublicKey();
            privateKey = entry.getPrivateKey();

            // + Decrypt AES Key
            String aesKey = settings.getString(GS_PREFA_ALIAS, null);
            Cipher cipher = Cipher.getInstance(RSA_CIPHER);
            cipher.init(Cipher.DECRYPT_MODE, privateKey);
            byte[] decryptedAES = cipher.doFinal(stringToBytes(aesKey));
            secretKey = new SecretKeySpec(decryptedAES, 0, decryptedAES.length, "AES");
            // - Decrypt AES Key
        }
    }

    private String AESEncrypt(String plain) throws NoSuchPaddingException, NoSuchAlgorithmException, InvalidKeyException, BadPaddingException, IllegalBlockSizeException, NoSuchProviderException, InvalidAlgorithmParameterException {
        // AES-GCM with a fresh random IV, stored ahead of the ciphertext; the GCM tag lets
        // AESDecrypt reject a changed value.
        byte[] iv = new byte[GCM_IV_LENGTH];
        new SecureRandom().nextBytes(iv);
        Cipher AesCipher = Cipher.getInstance(AES_CIPHER);
        AesCipher.init(Cipher.ENCRYPT_MODE, secretKey, new GCMParameterSpec(GCM_TAG_BITS, iv));
        // Uses the platform default charset, as AESDecrypt does when it rebuilds the string; GCM
        // appends the tag to the ciphertext.
        byte[] byteCipherText = AesCipher.doFinal(plain.getBytes());
        // For example, a 100-byte JSON string gives 12 + 100 + 16 = 128 bytes.
        byte[] ivAndCipherText = new byte[iv.length + byteCipherText.length];
        System.arraycopy(iv, 0, ivAndCipherText, 0, iv.length);
        System.arraycopy(byteCipherText, 0, ivAndCipherText, iv.length, byteCipherText.length);
        return bytesToString(ivAndCipherText);
    }

    private String AESDecrypt(String encrypted) throws NoSuchPaddingException, NoSuchAlgorithmException, NoSuchProviderException, InvalidKeyException, IOException, BadPaddingException, IllegalBlockSizeException, InvalidAlgorithmParameterException {
        Cipher AesCipher = Cipher.getInstance(AES_CIPHER);
        byte[] encPLBytes = stringToBytes(encrypted);
        byte[] bytePlainText;
        try {
            // The IV is read from the first 12 bytes, and doFinal decrypts the rest and checks the
            // tag.
            AesCipher.init(Cipher.DECRYPT_MODE, secretKey, new GCMParameterSpec(GCM_TAG_BITS, encPLBytes, 0, GCM_IV_LENGTH));
            bytePlainText = AesCipher.doFinal(encPLBytes, GCM_IV_LENGTH, encPLBytes.length - GCM_IV_LENGTH);
        } catch (AEADBadTagException e) {
            // A value committed before GCM was used is in the bare "AES" form; it is still read,
            // and the next commit stores it as GCM.
            AesCipher = Cipher.getInstance("AES");
            AesCipher.init(Cipher.DECRYPT_MODE, secretKey);
            // In this form the whole byte array, including what the GCM path takes as the IV, is
            // decrypted as ciphertext.
            bytePlainText = AesCipher.doFinal(encPLBytes);
        }
        return new String(bytePlainText);
    }

    private void initKeyStore() throws KeyStoreException, CertificateException, UnrecoverableEntryException, NoSuchAlgorithmException, IOException, NoSuchProviderException, InvalidAlgorithmParameterException {
        // The Android key store provider is loaded with a null parameter before any alias query.
        keyStore = KeyStore.getInstance(ANDROID_KEY_STORE);
        keyStore.load(null);
    }

    /**
     * org.json drops a key when put is given a null value, so null fields are left out, and parse
     * turns the absent keys back into null.
     */
    private String toJSONString() {
        JSONObject jsonPrefs = new JSONObject();
        try {
            jsonPrefs.put("ucid", ucid);
            jsonPrefs.put("gmid", gmid);
            jsonPrefs.put("lastLoginProvider", lastLoginProvider);
            jsonPrefs.put("sessionToken", sessionToken);
            jsonPrefs.put("sessionSecret", sessionSecret);
            jsonPrefs.put("expirationTime", expirationTime);
            jsonPrefs.put("tsOffset", tsOffset);
            return jsonPrefs.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    private void parse(String val) {
        try {
            // A malformed string throws here, before any field is assigned, so all fields keep
            // their values.
            JSONObject jsonPrefs = new JSONObject(val);
            ucid = jsonPrefs.optString("ucid", null);
            gmid = jsonPrefs.optString("gmid", null);
            lastLoginProvider = jsonPrefs.optString("lastLoginProvider", null);
            sessionToken = jsonPrefs.optString("sessionToken", null);
            sessionSecret = jsonPrefs.optString("sessionSecret", null);
            expirationTime = jsonPrefs.optLong("expirationTime", -1L);
            tsOffset = jsonPrefs.optLong("tsOffset", 0L);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Prepends the byte 1 so the number stays positive and leading zero bytes survive; for example
     * {0x00, 0xFF} becomes {0x01, 0x00, 0xFF}, which is 65791 and "1erj" in base 36.
     */
    private String bytesToString(byte[] b) {
        byte[] b2 = new byte[b.length + 1];
        b2[0] = 1;
        System.arraycopy(b, 0, b2, 1, b.length);
        return new BigInteger(b2).toString(36);
    }

    /**
     * Reverses bytesToString: "1erj" parses to 65791, toByteArray gives {0x01, 0x00, 0xFF}, and
     * the leading marker byte is dropped, leaving {0x00, 0xFF}.
     */
    private byte[] stringToBytes(String s) {
        BigInteger i = new BigInteger(s, 36);
        byte[] b = i.toByteArray();
        return Arrays.copyOfRange(b, 1, b.length);
    }
}
