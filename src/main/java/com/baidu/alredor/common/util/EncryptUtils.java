/*
 * Encrypts byte arrays and strings with AES in CBC mode under one per-install key, and rewrites
 * files through FileUtils.encryptInfo. getAesKey loads the key on first use, either from the
 * preference or by making and storing a fresh one, and caches it for every later call. encryptAes
 * draws a new IV for each call and puts it in front of the ciphertext; the string overload and
 * rasAesEncrypt both route into it.
 */
package com.baidu.alredor.common.util;

import android.text.TextUtils;
import android.util.Base64;

import com.baidu.alredor.AppContextHolder;
import com.baidu.simeji.preferences.AlredorMultiProcessPreference;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encryption of statistics and logs before they are stored or sent. The AES key is made once per
 * install and kept in the shared preferences; each result starts with its random 16-byte IV.
 * This code holds no key of the servers, so rasAesEncrypt uses the same AES key.
 */
public final class EncryptUtils {

    /**
     * Preference name under which the Base64 form of the key is kept, shared across processes
     * through AlredorMultiProcessPreference.
     */
    private static final String KEY_AES = "key_statistic_aes_key";
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    /**
     * Cached key; null until the first getAesKey call.
     */
    private static byte[] aesKey;

    private EncryptUtils() {
    }

    /**
     * Synchronized so that two threads on first use cannot each make and store a different key.
     */
    private static synchronized byte[] getAesKey() {
        if (aesKey == null) {
            String stored = AlredorMultiProcessPreference.getStringPreference(AppContextHolder.getContext(), KEY_AES, null);
            if (!TextUtils.isEmpty(stored)) {
                aesKey = Base64.decode(stored, Base64.NO_WRAP);
            } else {
                // 16 random bytes give an AES-128 key.
                aesKey = new byte[16];
                new SecureRandom().nextBytes(aesKey);
                AlredorMultiProcessPreference.saveStringPreference(AppContextHolder.getContext(), KEY_AES,
                        Base64.encodeToString(aesKey, Base64.NO_WRAP));
            }
        }
        return aesKey;
    }

    public static byte[] encryptAes(byte[] data) {
        if (data == null) {
            return null;
        }
        try {
            byte[] iv = new byte[16];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(getAesKey(), "AES"), new IvParameterSpec(iv));
            byte[] encrypted = cipher.doFinal(data);
            // The layout is IV then ciphertext. PKCS5 padding always adds 1 to 16 bytes, so 5
            // bytes of input give 16 bytes of ciphertext and 32 in all, while 16 bytes of input
            // give 32 and 48. A reader takes the first 16 bytes as the IV.
            byte[] result = new byte[iv.length + encrypted.length];
            System.arraycopy(iv, 0, result, 0, iv.length);
            System.arraycopy(encrypted, 0, result, iv.length, encrypted.length);
            return result;
        } catch (GeneralSecurityException e) {
            return null;
        }
    }

    public static byte[] encryptAes(String data) {
        // Text is encrypted as its UTF-8 bytes.
        return data == null ? null : encryptAes(data.getBytes(UTF_8));
    }

    public static byte[] rasAesEncrypt(byte[] data) {
        return encryptAes(data);
    }

    public static byte[] base64Encode(byte[] data) {
        return data == null ? null : Base64.encode(data, Base64.NO_WRAP);
    }

    /**
     * Encodes a file in place with {@link FileUtils#encryptInfo}, as the app stores its resource
     * files.
     */
    public static void encryptFile(String path) {
        File file = new File(path);
        if (!file.isFile()) {
            return;
        }
        // The whole file is read before the stream is opened, because opening a FileOutputStream
        // truncates the file.
        byte[] bytes = FileUtils.convertFileToByteArray(file);
        if (bytes == null) {
            return;
        }
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            fos.write(FileUtils.encryptInfo(bytes));
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            IoUtils.closeQuietly(fos);
        }
    }
}
