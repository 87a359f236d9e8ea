package com.qualefen.tap.util;

import android.util.Base64;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class CipherUtil {

    /**
     * 文字列の復号.
     *
     * 初期ベクトルはゼロ埋めのものを使用する。
     *
     * @access public
     * @param str 復号対象文字列(Base64).
     * @param key 復号キー.
     * @return 復号文字列. 失敗時はnull.
     */
    public static String decrypt(String str, String key) {
        byte[] decrypt = CipherUtil.doFinal(Cipher.DECRYPT_MODE,
                new byte[] {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                key.getBytes(), Base64.decode(str, Base64.NO_WRAP));
        return decrypt == null ? null : new String(decrypt);
    }

    /**
     * 文字列の復号.
     *
     * @access public
     * @param str 復号対象文字列(Base64).
     * @param key 復号キー.
     * @param vector 暗号化ベクトル.
     * @return 復号文字列. 失敗時はnull.
     */
    public static String decrypt(String str, String key, String vector) {
        byte[] decrypt = CipherUtil.doFinal(Cipher.DECRYPT_MODE,
                vector.getBytes(), key.getBytes(),
                Base64.decode(str, Base64.NO_WRAP));
        return decrypt == null ? null : new String(decrypt);
    }

    /**
     * データの復号/暗号化のために、
     * Cipherオブジェクトを作成.
     * cipher.init()～cipher.doFinal()までをつなげて処理する共通的な処理を行う.<BR>
     *
     * @param opmode   Cipher.ENCRYPT_MODEまたはCipher.DECRYPT_MODE
     * @param iv 初期ベクトル
     * @param key 暗号化・復号化のための共通鍵パスワード
     * @param src 暗号化・複合化対象となるデータ
     * @return cipher.doFinal()を呼び出して返却されたbyte配列. 失敗時はnull
     */
    private static byte[] doFinal(int opmode, byte[] iv, byte[] key,
            byte[] src) {
        byte[] ret = null;

        try {
            IvParameterSpec ivspec = new IvParameterSpec(iv);
            SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(opmode, skeySpec, ivspec);
            ret = cipher.doFinal(src);
        } catch (NoSuchAlgorithmException e) {
        } catch (NoSuchPaddingException e) {
        } catch (InvalidKeyException e) {
        } catch (InvalidAlgorithmParameterException e) {
        } catch (IllegalBlockSizeException e) {
        } catch (BadPaddingException e) {
        }

        return ret;
    }

    /**
     * 文字列の暗号化.
     *
     * 初期ベクトルはゼロ埋めのものを使用する。
     *
     * @access public
     * @param str 暗号化対象文字列.
     * @param key 暗号化キー.
     * @return 暗号化文字列(Base64). 失敗時はnull.
     */
    public static String encrypt(String str, String key) {
        byte[] encrypt = CipherUtil.doFinal(Cipher.ENCRYPT_MODE,
                new byte[] {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                key.getBytes(), str.getBytes());
        return encrypt == null ? null : Base64.encodeToString(encrypt,
                Base64.NO_WRAP);
    }

    /**
     * 文字列の暗号化.
     *
     * @access public
     * @param str 暗号化対象文字列.
     * @param key 暗号化キー.
     * @param vector 暗号化ベクトル.
     * @return 暗号化文字列(Base64). 失敗時はnull.
     */
    public static String encrypt(String str, String key, String vector) {
        byte[] encrypt = CipherUtil.doFinal(Cipher.ENCRYPT_MODE,
                vector.getBytes(), key.getBytes(), str.getBytes());
        return encrypt == null ? null : Base64.encodeToString(encrypt,
                Base64.NO_WRAP);
    }

}
