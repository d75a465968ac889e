package renvotec.ursmobilesafety.hash;

import java.math.BigInteger;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Hash string in MD5
 *
 */
public class Md5Hasher {
    /**
     * Hashes input string in MD5
     * @param text Input string
     * @return Hashed string (needed value)
     */
    public static String md5Hex(String text) {

        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // The length passed is the char count. It matches the byte count because US-ASCII
            // encodes every char as exactly one byte.
            md.update(text.getBytes(Charset.forName("US-ASCII")), 0 , text.length());
            byte[] magnitude = md.digest();
            BigInteger bi = new BigInteger(1, magnitude);
            // The width is twice the digest length, 16 bytes giving "%032x". This keeps the
            // leading zeros BigInteger drops.
            String hash = String.format("%0" + (magnitude.length << 1) + "x", bi);

            return hash;

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        // Returns an empty string when MD5 is unavailable.
        return "";
    }
}
