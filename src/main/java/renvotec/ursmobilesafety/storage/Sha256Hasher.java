/*
 * Hashes a string's UTF-8 bytes with SHA-256 into 64 lowercase hex digits, zero-padded on the
 * left, or returns null if anything throws.
 */
package renvotec.ursmobilesafety.storage;

import java.math.BigInteger;
import java.security.MessageDigest;

public class Sha256Hasher {
    public static String sha256Hex(String str) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA256");

            byte[] bytes = md.digest(str.getBytes("UTF-8"));

            String sha256 = String.format("%064x", new BigInteger(1, bytes));

            return sha256;
        } catch (Exception e) {
            return null;
        }
    }
}
