/*
 * Passes the SHA-256 algorithm name to ISARStringUtil.getHexDigest.
 */
package com.albeno.ar.util;

import com.albeno.sdk.util.ISARStringUtil;

public class Sha256 {

    /**
     * Lower-case hex SHA-256 of the UTF-8 bytes of str.
     */
    public static String getSHA256(String str) {
        return ISARStringUtil.getHexDigest("SHA-256", str);
    }
}
