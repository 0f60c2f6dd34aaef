/*
 * Builds a fingerprint of the app's signing certificate. getSignMd5Str reads the package
 * signatures, md5Hex digests the first certificate into 32 lowercase hex characters, and
 * toColonSeparatedHex uppercases them and joins the pairs with colons. For example, digest bytes
 * 0x0A 0xFF become "0A:FF".
 */
package com.albeno.sdk.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 获取应用的签名信息，并且转换为一个Signature值
 */
public class ISARSignUtil {


    /**
     * 获取应用的签名信息
     * @param packageName 这个package的名字
     */
    public static String getSignMd5Str(Context context, String packageName) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
                    packageName, PackageManager.GET_SIGNATURES);
            // Only the first signature is used, even if the package has several.
            byte[] cert = packageInfo.signatures[0].toByteArray();
            return toColonSeparatedHex(md5Hex(cert));
        } catch (PackageManager.NameNotFoundException nanfe) {
            nanfe.printStackTrace();
        }
        // An unknown package yields the empty string.
        return "";
    }

    /**
     * 转为大写，并每两个字符之间用冒号分隔
     */
    private static String toColonSeparatedHex(String str) {
        String result = str.toUpperCase();
        StringBuilder temp = new StringBuilder();
        final int length = result.length();
        // This steps by two and assumes an even length; 32 hex characters give 16 pairs and 15
        // colons. An empty input produces "".
        for (int i = 0; i < length; i += 2) {
            temp.append(result, i, i + 2);
            // No colon is added after the final pair.
            if (i != length - 2) {
                temp.append(":");
            }
        }
        return temp.toString();
    }

    /**
     * 计算MD5摘要并转换为十六进制字符串
     *
     * @param bytes 当前的input字符数组
     * @return 返回十六进制的摘要
     */
    private static String md5Hex(byte[] bytes) {

        StringBuffer buffer = new StringBuffer();

        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.reset();
            digest.update(bytes);
            byte messageDigest[] = digest.digest();

            for (int i = 0; i < messageDigest.length; i++) {
                // Masking with 0xFF turns a signed byte such as -1 into 255 ("ff"). Single-digit
                // values are zero-padded, so 0x0A gives "a" and becomes "0a".
                if (Integer.toHexString(0xFF & messageDigest[i]).length() == 1) {
                    buffer.append("0").append(Integer.toHexString(0xFF & messageDigest[i]));
                } else {
                    buffer.append(Integer.toHexString(0xFF & messageDigest[i]));
                }
            }

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return buffer.toString();
    }
}
