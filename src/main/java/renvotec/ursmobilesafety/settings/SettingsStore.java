package renvotec.ursmobilesafety.settings;

import android.content.Context;
import android.content.SharedPreferences;

import renvotec.ursmobilesafety.R;

/**
 * This class takes care of persisting important settings
 *
 */
public class SettingsStore {
    private Context context;
    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;
    private String prefsName;
    private String projectNameKey;
    private String projectIdKey;
    private String projectKey;
    private String secondaryKey;
    private String tertiaryKey;

    /**
     * Constructor
     * @param context
     */
    public SettingsStore(Context context) {
        this.context = context;
        this.prefsName = this.context.getString(R.string.preference_file_key);
        this.projectNameKey = this.context.getString(R.string.projectNameKey);
        this.projectIdKey = this.context.getString(R.string.projectIdKey);
        this.projectKey = this.context.getString(R.string.projectKey);
        this.secondaryKey = this.context.getString(R.string.secondaryKey);
        this.tertiaryKey = this.context.getString(R.string.tertiaryKey);
        // This is the same preference file CacheStore opens, so the key resources of both classes
        // must stay distinct.
        this.prefs = this.context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        // One editor is kept for the object's lifetime. Puts from earlier calls stay pending until
        // the next commit.
        this.editor = prefs.edit();
    }

    /**
     * Getter for project id of a project
     * @return a string if set, null otherwise
     */
    public String getProjectId() {
        return this.prefs.getString(this.projectIdKey, null);
    }

    /**
     * Saves the provided information in a SharedPreferences file
     * @param projectName The name of the project
     * @param projectId The id of the project
     * @param projectKey The project key, removed when it is the empty string
     * @param secondaryValue A secondary value, only saved when not null
     * @param tertiaryValue A tertiary value, only saved when not null
     * @return Whether the value was saved successfully
     */
    public boolean saveSettings(String projectName, String projectId, String projectKey, String secondaryValue, String tertiaryValue) {
        this.editor.putString(this.projectNameKey, projectName);
        this.editor.putString(this.projectIdKey, projectId);

        // An empty string deletes the stored key, so getProjectKey returns null afterwards. A null
        // projectKey takes the put branch instead.
        if (this.context.getString(R.string.EMPTY_STRING).equals(projectKey))
            this.editor.remove(this.projectKey);
        else
            this.editor.putString(this.projectKey, projectKey);

        // A null argument leaves the previously saved value untouched, so a save cannot clear
        // these two values.
        if (secondaryValue != null)
            this.editor.putString(this.secondaryKey, secondaryValue);

        if (tertiaryValue != null)
            this.editor.putString(this.tertiaryKey, tertiaryValue);

        // commit writes synchronously and blocks the calling thread until the file is written.
        return this.editor.commit();
    }

    public String getSecondaryValue() {
        return this.prefs.getString(this.secondaryKey, null);
    }

    public String getProjectName() {
        return this.prefs.getString(this.projectNameKey, null);
    }

    public String getProjectKey() {
        return this.prefs.getString(this.projectKey, null);
    }

    public String getTertiaryValue() {
        return this.prefs.getString(this.tertiaryKey, null);
    }

    /**
     * The flag is true when a string resource with this name exists in the package. Its value is
     * never read. The name is looked up at runtime, so renaming the resource turns the flag off
     * without a build error.
     */
    public boolean hasHideDistanceInput() {
        int resId = this.context.getResources().getIdentifier("hideProjectDistanceInput", "string", this.context.getPackageName());

        return resId != 0;
    }

    public boolean usesProjectSettings() {
        int resId = this.context.getResources().getIdentifier("usesProjectSettings", "string", this.context.getPackageName());

        return resId != 0;
    }

    public boolean usesDownloadableProjectIds() {
        int resId = this.context.getResources().getIdentifier("usesDownloadableProjectIDs", "string", this.context.getPackageName());

        return resId != 0;
    }

    public boolean usesProjectDistanceAndShift() {
        int resId = this.context.getResources().getIdentifier("usesProjectDistanceAndShift", "string", this.context.getPackageName());

        return resId != 0;
    }
}
