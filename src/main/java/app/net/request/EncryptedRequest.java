/*
 * Builds and seals the body that is posted to the API server, and opens the answers. toRequestText
 * puts the subclass's id, name and parameters under "req", inside an envelope with protocol
 * version "1" and MyApplication's static ids, and passes the JSON text to encrypt. OkHttpHelper
 * posts that text, later calls decrypt on the reply, and then calls onFinished with the reply's
 * data.
 */
package app.net.request;

import android.util.Base64;

import com.zaldaria.enjoybetlite.MyApplication;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A request to the API server: its id, name and parameters go into an envelope with the app's
 * client id, session id, version and screen size, which is sent AES encrypted.
 */
public abstract class EncryptedRequest {
    private static final byte[] KEY = "Zaldaria#Api@Key".getBytes(StandardCharsets.UTF_8);
    /**
     * CBC with PKCS5 padding works in 16-byte blocks, so the cipher text is the plain text rounded
     * up to the next multiple of 16, or one whole extra block when the length is already a
     * multiple.
     */
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

    public abstract String getReqestId();

    public abstract String getReqestName();

    public abstract JSONObject getRequestParameters();

    /**
     * OkHttpHelper calls this on the main thread with the answer's data, just before the
     * callback's onSuccess.
     */
    public abstract void onFinished(String response);

    /**
     * The encrypted text that is posted for this request.
     */
    public String toRequestText() throws JSONException, GeneralSecurityException {
        JSONObject req = new JSONObject();
        req.put("id", getReqestId());
        req.put("name", getReqestName());
        req.put("params", getRequestParameters());
        JSONObject envelope = new JSONObject();
        envelope.put("pver", "1");
        envelope.put("cid", MyApplication.clientId);
        envelope.put("sid", MyApplication.sessionId);
        envelope.put("ver", MyApplication.appVersion);
        envelope.put("res", MyApplication.screenResolution);
        envelope.put("req", req);
        return encrypt(envelope.toString());
    }

    /**
     * Base64 of a random IV followed by the cipher text.
     */
    public static String encrypt(String text) throws GeneralSecurityException {
        byte[] iv = new byte[16];
        // A fresh IV on each call makes the same envelope encrypt differently every time; decrypt
        // reads the IV back from the first 16 bytes.
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(iv));
        byte[] body = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
        byte[] out = new byte[iv.length + body.length];
        System.arraycopy(iv, 0, out, 0, iv.length);
        System.arraycopy(body, 0, out, iv.length, body.length);
        // NO_WRAP keeps the Base64 on one line. For example, 20 bytes of text pad to 32, and with
        // the 16-byte IV that makes 48 bytes, which encode to 64 characters.
        return Base64.encodeToString(out, Base64.NO_WRAP);
    }

    public static String decrypt(String text) throws GeneralSecurityException {
        // trim drops whitespace around the body, such as a trailing newline, before decoding.
        byte[] data = Base64.decode(text.trim(), Base64.NO_WRAP);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(data, 0, 16));
        // Everything after the IV is cipher text; damaged data makes doFinal throw, and
        // OkHttpHelper reports that as a request error.
        return new String(cipher.doFinal(data, 16, data.length - 16), StandardCharsets.UTF_8);
    }
}
