package renvotec.ursmobilesafety.storage;

import java.io.File;
import java.io.FileInputStream;
import java.security.MessageDigest;

/**
 * This class implements a hasher method to hash certain files
 */
public class FileMd5Hasher {
    /**
     * Calculates the MD5 of any given file
     * @param file file to have its MD5 calculated
     * @return calculated MD5 OR <code>null</code> in case of an error
     */
    public static String md5OfFile(File file) {
        try (FileInputStream fileInputStream = new FileInputStream(file)) {
            byte[] buffer = new byte[1024];
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");

            int numRead = 0;

            // Reads 1 KB chunks until read returns -1. Only positive counts are fed to the digest.
            while (numRead != -1) {
                numRead = fileInputStream.read(buffer);
                if (numRead > 0) messageDigest.update(buffer, 0, numRead);
            }

            fileInputStream.close();
            byte[] bytes = messageDigest.digest();
            String output = "";
            for (int i = 0; i < bytes.length; i++) {
                // Adding 0x100 forces three hex digits, and substring(1) keeps the last two. So
                // 0x0a becomes "10a" and then "0a", keeping the leading zero.
                output += Integer.toString((bytes[i] & 0xff) + 0x100, 16)
                        .substring(1);
            }

            return output;
        } catch (Exception e) {
            //  Couldn't calculate MD5
        }

        // Any failure, including a missing file, returns null.
        return null;
    }
}
