/*
 * Checks both directions of AppEncryptUtil's envelope and its RSA round trip. A DES key and a sign
 * key are each built from two halves of a fixed string. A request and a reply made with them both
 * decode back to the plain JSON, and a reply signed with a different sign key decodes to an empty
 * string.
 */
package com.velnezo.apptest;

import com.velnezo.newversion.android.util.encrypt.AppEncryptUtil;

import org.junit.Test;

import java.util.Map;

import static org.junit.Assert.assertEquals;

/** The envelope both ways: what the client builds the backend reads, and what the backend builds the client reads. */
public class EnvelopeTest {

    /**
     * 32 characters, cut into two 16-character halves to build the DES key.
     */
    private static final String ENCRYPT_KEY = "abcdefghijklmnop0123456789ABCDEF";
    /**
     * 64 characters, cut into two 32-character halves to build the sign key.
     */
    private static final String SIGN_KEY = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ01";

    @Test
    public void requestsAndRepliesRoundTripAndABadSignIsRejected() throws Exception {
        String des = AppEncryptUtil.createFinalDesKey(ENCRYPT_KEY.substring(0, 16), ENCRYPT_KEY.substring(16, 32));
        String sign = AppEncryptUtil.createFinalSignKey(SIGN_KEY.substring(0, 32), SIGN_KEY.substring(32, 64));
        String plain = "{\"loginName\":\"操作员01\",\"money\":\"100.50\"}";

        String request = AppEncryptUtil.encryptRequestData(plain, des, sign);
        // The same decrypt call reads the request envelope as well as the reply.
        assertEquals(plain, AppEncryptUtil.decryptResponseData(request, des, sign));
        String reply = AppEncryptUtil.encryptResponseData(plain, des, sign);
        assertEquals(plain, AppEncryptUtil.decryptResponseData(reply, des, sign));

        String otherSign = AppEncryptUtil.createFinalSignKey(SIGN_KEY.substring(0, 32).replace('a', 'b'), SIGN_KEY.substring(32, 64));
        // A sign mismatch must give an empty string, not the text and not an exception.
        assertEquals("", AppEncryptUtil.decryptResponseData(AppEncryptUtil.encryptResponseData(plain, des, otherSign), des, sign));
    }

    @Test
    public void theKeyExchangeReplyIsReadBlockWise() throws Exception {
        Map<String, Object> pair = AppEncryptUtil.initRSAKey();
        // Twenty copies of the 32-character key make a 640-character value, so the whole reply is
        // long and must still come back unchanged.
        StringBuilder longReply = new StringBuilder("{\"status\":true,\"result\":{\"encryptKey\":\"");
        for (int i = 0; i < 20; i++) {
            longReply.append(ENCRYPT_KEY);
        }
        longReply.append("\"}}");
        String cipher = AppEncryptUtil.encryptByRSAPublicKey(longReply.toString(), AppEncryptUtil.getRSAPublicKey(pair));
        assertEquals(longReply.toString(),
                new String(AppEncryptUtil.decryptDataByRSAPrivateKey(cipher, AppEncryptUtil.getRSAPrivateKey(pair))));
    }
}
