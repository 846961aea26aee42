package cn.norrovia.module.sdk;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;

/**
 * vivo's order signature
 */
public class VivoSignUtils {

    /**
     * The parameters with values, signature and signMethod left out, sorted by key and joined as
     * key=value with &amp;, then &amp; and the MD5 of the app key; the signature is the MD5 of that
     */
    public static String getVivoSign(Map<String, String> params, String appKey) {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> param : new TreeMap<>(params).entrySet()) {
            String key = param.getKey();
            if (param.getValue() == null || param.getValue().isEmpty()
                    || key.equals("signature") || key.equals("signMethod")) {
                continue;
            }
            text.append(key).append('=').append(param.getValue()).append('&');
        }
        text.append(md5(appKey));
        return md5(text.toString());
    }

    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
