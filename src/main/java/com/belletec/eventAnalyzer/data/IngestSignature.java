/*
 * Holds one channel's server and key pair and signs request text with HMAC-SHA256. The secret is
 * private and is used only as key material inside sign.
 */
package com.belletec.eventAnalyzer.data;

import java.nio.charset.StandardCharsets;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * 一个上报渠道的服务器和签名密钥
 */
public class IngestSignature {
    public final String accessKeyId;
    private final String accessKeySecret;
    public final String server;

    public IngestSignature(String accessKeyId, String accessKeySecret, String server) {
        this.accessKeyId = accessKeyId;
        this.accessKeySecret = accessKeySecret;
        this.server = server;
    }

    /**
     * HMAC-SHA256, in hex, of the key id, time stamp, nonce and body, each on its own line.
     */
    public String sign(String timestamp, String nonce, String body) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        // The secret's UTF-8 bytes are the key, and each call builds a new Mac, so concurrent
        // calls share no state.
        mac.init(new SecretKeySpec(accessKeySecret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        // For example, id "k", time stamp "t", nonce "n" and body "{}" give the signed message
        // "k\nt\nn\n{}".
        byte[] digest = mac.doFinal((accessKeyId + "\n" + timestamp + "\n" + nonce + "\n" + body)
                .getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder();
        for (byte b : digest) {
            // %02x writes each byte as two lowercase digits, a negative byte such as -1 as "ff",
            // so the result is always 64 characters.
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
