/*
 * Reads a whole file into memory and parses it as a JSON array.
 */
package renvotec.ursmobilesafety.util;

import java.io.File;
import java.io.FileInputStream;

import org.json.JSONArray;

/**
 * Reads a downloaded JSON list from the app's files
 */
public class JsonFileReader {

    /**
     * @return the JSON array the file holds, or null when the file is missing, unreadable or not a
     * JSON array
     */
    public JSONArray readArray(File file) {
        // A missing file returns null without opening a stream.
        if (!file.exists()) {
            return null;
        }

        try {
            FileInputStream inputStream = new FileInputStream(file);
            // The buffer is sized to the file's length, so the content is decoded as one UTF-8
            // string.
            byte[] buffer = new byte[(int) file.length()];
            inputStream.read(buffer);
            inputStream.close();
            return new JSONArray(new String(buffer, "UTF-8"));
        } catch (Exception e) {
            return null;
        }
    }
}
