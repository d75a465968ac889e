/*
 * Signs a request by joining the timestamp, the URL and a string resource named
 * "applicationSercret" in that order, then returning the lowercase hex MD5 of the result.
 */
package renvotec.ursmobilesafety.security;

import android.content.Context;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class RequestSigner {

    private Context context;

    public RequestSigner(Context c) {
        this.context = c;
    }

    /**
     * Each byte is masked to 0..255 and left-padded to two hex digits, so byte 0x0A becomes "0a"
     * and the result is always 32 characters. Returns null if MD5 is unavailable. getBytes uses
     * the platform default charset.
     */
    private static final String md5Hex(String message) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(message.getBytes());
            byte[] digest = md.digest();
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                String hex = Integer.toHexString(b & 0xFF);
                while (hex.length() < 2) {
                    hex = "0" + hex;
                }
                sb.append(hex);
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException ex) {
            ex.printStackTrace();
        }
        return null;
    }

    public String buildSignature(String timestamp, String url){
        // getIdentifier returns 0 when no such resource exists. In that case no signature is made
        // and null is returned.
        int secretId = this.context.getResources().getIdentifier("applicationSercret", "string", this.context.getPackageName());

        if(secretId != 0){
            String applicationSecret = this.context.getString(this.context.getResources().getIdentifier("applicationSercret", "string", this.context.getPackageName()));
            String signature = timestamp + url + applicationSecret;
            return md5Hex(signature);
        }
        return null;
    }
}
