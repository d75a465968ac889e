/*
 * Wraps one private SharedPreferences file holding the postponement flag and expiry, the count of
 * postponed or failed update attempts, and the last version reported to the server. Keys come from
 * string resources, and every write goes through a single shared editor committed synchronously.
 */
package renvotec.ursmobilesafety.update;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import renvotec.ursmobilesafety.R;

public class UpdatePrefs {
    public SharedPreferences prefs;
    public SharedPreferences.Editor editor;
    private Context context;
    private String prefsName;
    private String keyPostponed;
    private String keyPostponedUntil;
    private String keyVersionName;
    private String keyVersionCode;

    public UpdatePrefs(Context ctx){
        this.context = ctx;
        this.prefsName = this.context.getString(R.string.update_prefs_key);
        this.prefs = this.context.getSharedPreferences(this.prefsName, Context.MODE_PRIVATE);

        this.keyPostponed = this.context.getString(R.string.update_prefs_postponed);
        this.keyPostponedUntil = this.context.getString(R.string.update_prefs_postponed_until);
        this.keyVersionName = this.context.getString(R.string.update_prefs_version_name);
        this.keyVersionCode = this.context.getString(R.string.update_prefs_version_code);

        // The one editor is reused by every setter, so each commit also writes anything another
        // method left pending on it.
        this.editor = this.prefs.edit();
    }

    public void incrementPostponeCount(){
        // Both the read and the write use the postpone_prefs_name key, which resetPostponeCount
        // removes; a missing key counts as 0.
        int currentCount = this.prefs.getInt(this.context.getString(R.string.postpone_prefs_name), 0);
        this.editor.putInt(this.context.getString(R.string.postpone_prefs_name), currentCount + 1);
        this.editor.commit();
    }

    public void setPostponedUntil(String newDate){
        this.editor.putBoolean(this.keyPostponed, true);
        this.editor.putString(this.keyPostponedUntil, newDate);
        this.editor.commit();
    }

    /*
    @param String installedVersionName
        The installed version name
    @param Long installedVersionCode
        The version code of the installed version
     */
    public void saveInstalledVersion(String installedVersionName, Long installedVersionCode){
        this.editor.putString(this.keyVersionName, installedVersionName);
        // The value is written as a long so that getVersionCode's getLong succeeds; a value stored
        // as an int is replaced.
        this.editor.remove(this.keyVersionCode);
        this.editor.putLong(this.keyVersionCode, installedVersionCode);

        // The postponement state is cleared only when the version was committed, so a failed write
        // keeps the postponement.
        if (this.editor.commit()) {
            Log.e("CIV", "EVERYTHING IS UP TO DATE");

            this.resetPostponeCount();
            this.clearPostponement();
        }
    }

    public void clearPostponement(){
        this.editor.remove(this.keyPostponed);
        this.editor.remove(this.keyPostponedUntil);
        this.editor.commit();
    }

    public void resetPostponeCount(){
        this.editor.remove(this.context.getString(R.string.postpone_prefs_name));
        this.editor.commit();
    }

    public int getPostponeCount(){
        return this.prefs.getInt(this.context.getString(R.string.postpone_prefs_name), 0);
    }

    public boolean isPostponed(){
        return this.prefs.getBoolean(this.keyPostponed, false);
    }

    public String getPostponedUntil(){
        // A missing expiry reads as this fixed epoch-start string.
        return this.prefs.getString(this.keyPostponedUntil, "1970-01-01 00:00:00");
    }

    public Long getVersionCode(){
        Long code = Long.valueOf(-1);
        try{
             code = this.prefs.getLong(this.keyVersionCode, -1);
        }
        catch(Exception e){
            code = (long)this.prefs.getInt(this.keyVersionCode, -1);
        }

        return code;
    }

    public String getVersionName(){
        return this.prefs.getString(this.keyVersionName, null);
    }
}
