/*
 * Keeps two kinds of persisted state: a few flags and a string value in a private
 * SharedPreferences file, and JSON text in one of two cache files in private app directories. Each
 * file method first calls resolveCacheFile to point the shared cacheFile field at the file for the
 * given name, so calls depend on that field rather than being independent. countEntries reads
 * through readCache and counts top-level keys, or cart orders for the cart cache.
 */
package renvotec.ursmobilesafety.storage;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

import org.json.JSONException;
import org.json.JSONObject;

import renvotec.ursmobilesafety.R;

/**
 * This class persists information
 *
 */
public class CacheStore {
    private Context context;
    /**
     * Set by resolveCacheFile and read by deleteCache, writeCache and readCache immediately after
     * it.
     */
    private File cacheFile;
    private SharedPreferences prefs;
    /**
     * Shared by all setters; each setter puts one value and commits at once, returning commit's
     * result.
     */
    private SharedPreferences.Editor editor;
    private String valueKey;
    private String enabledKey;
    private String promptedKey;
    private String prefsName;

    /**
     * Constructor
     * @param context
     */
    public CacheStore(Context context) {
        this.context = context;
        this.valueKey = this.context.getString(R.string.valueKey);
        this.enabledKey = this.context.getString(R.string.enabledKey);
        this.prefsName = this.context.getString(R.string.preference_file_key);
        this.promptedKey = this.context.getString(R.string.promptedKey);
        this.prefs = this.context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        this.editor = prefs.edit();
    }

    public boolean isSoundLevelEnabled() {
        // Reads as off until the sound meter commits setSoundLevelEnabled(true) after a critical
        // noise exposure.
        return this.prefs.getBoolean(this.enabledKey, false);
    }

    public boolean deleteCache(String fileName) {
        this.resolveCacheFile(fileName);

        // Returns false when the file could not be deleted, including when it does not exist.
        return this.cacheFile.delete();
    }

    /**
     * Writes the data to the cache file
     * @return Whether the data was written
     */
    public boolean writeCache(String data, String fileName) {
        boolean returnable = false;

        this.resolveCacheFile(fileName);

        // The file is replaced rather than appended to, and any IOException makes the method
        // return false.
        try (FileOutputStream outputStream = new FileOutputStream(this.cacheFile);
             OutputStreamWriter outputStreamWriter = new OutputStreamWriter(outputStream)) {

            outputStreamWriter.write(data);
            outputStreamWriter.close();
            outputStream.flush();
            outputStream.close();
            returnable = true;
        } catch (IOException e) {
        }

        return returnable;
    }

    public boolean setSoundLevelEnabled(boolean enabled) {
        this.editor.putBoolean(this.enabledKey, enabled);

        return this.editor.commit();
    }

    /**
     * Reads the cache file
     * @return The file content, "{}" if there is no file, null on a read error
     */
    public String readCache(String fileName) {
        String data = null;

        this.resolveCacheFile(fileName);

        if (this.cacheFile.exists()) {
            try (FileInputStream inputStream = new FileInputStream(this.cacheFile)) {
                // The buffer is sized by available() and filled by a single read, and the bytes
                // are then decoded as UTF-8.
                int length = inputStream.available();
                byte[] buffer = new byte[length];

                inputStream.read(buffer);
                inputStream.close();
                data = new String(buffer, "UTF-8");
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            data = "{}";
        }

        return data;
    }

    public boolean isPrompted() {
        // Reads as true until clearPrompted commits false. Nothing in this class sets it back to
        // true.
        return this.prefs.getBoolean(promptedKey, true);
    }

    /**
     * Tells you how many records are inside a cache file
     * @return
     */
    public int countEntries(String fileName) {
        int entries = 0;
        String data = this.readCache(fileName);

        // The cart cache counts orders under CART_CONTENT.order_list, and any other name counts
        // top-level keys. Example: {"a":1,"b":2} gives 2, and a missing file reads as "{}", giving
        // 0.
        if (fileName.equals(this.context.getString(R.string.cartPoolCache))) {
            try {
                entries = new JSONObject(data).getJSONObject("CART_CONTENT").getJSONObject("order_list").length();
            } catch (JSONException e) {
                // An unreadable cart counts as empty
            }
        } else {
            try {
                entries = new JSONObject(data).length();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return entries;
    }

    /**
     * Returns a stored value
     * @return
     */
    public String getStoredValue() { return this.prefs.getString(this.valueKey, null); }

    /**
     * Only the form cache and cart pool cache names are mapped, each to a fixed file in its own
     * private directory. Any other name leaves cacheFile as the previous call set it, or null if
     * nothing has matched yet.
     */
    protected void resolveCacheFile(String fileName) {
        if (fileName.equals(this.context.getString(R.string.formCache)))
            this.cacheFile = new File(this.context.getDir(this.context.getString(R.string.formCacheDir), Context.MODE_PRIVATE), this.context.getString(R.string.formCacheFile));
        else if (fileName.equals(this.context.getString(R.string.cartPoolCache)))
            this.cacheFile = new File(this.context.getDir(this.context.getString(R.string.cartPoolCacheDir), Context.MODE_PRIVATE), this.context.getString(R.string.cartPoolCacheFile));
    }

    /**
     * Tells whether the text parses as a JSON object
     */
    public boolean isValidJson(String data) {
        try {
            new JSONObject(data);
            return true;
        } catch (JSONException e) {
            return false;
        }
    }

    public boolean clearPrompted() {
        this.editor.putBoolean(this.promptedKey, false);

        return this.editor.commit();
    }

    /**
     * Saves a value for later usage
     * @param value
     * @return
     */
    public boolean setStoredValue(String value) {
        this.editor.putString(this.valueKey, value);

        return this.editor.commit();
    }
}
