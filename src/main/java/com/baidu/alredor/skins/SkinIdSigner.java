package com.baidu.alredor.skins;

import com.baidu.alredor.common.util.FileDigest;

/**
 * Signs a string by appending a fixed suffix and hashing it with FileDigest.getStringMd5.
 */
public final class SkinIdSigner {
    public static String sign(String input) {
        return FileDigest.getStringMd5(input + "SIGNING_SALT_PLACEHOLDER");
    }
}
