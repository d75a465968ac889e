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
    private String projectIdKey;
    private String clientNameKey;
    private String projectLeaderKey;
    private String distanceKey;
    private String shiftKey;

    /**
     * Constructor
     * @param context
     */
    public SettingsStore(Context context) {
        this.context = context;
        this.prefsName = this.context.getString(R.string.preference_file_key);
        // The project id is kept under the project name key and the client name under the project
        // id key.
        this.projectIdKey = this.context.getString(R.string.projectNameKey);
        this.clientNameKey = this.context.getString(R.string.projectIdKey);
        this.projectLeaderKey = this.context.getString(R.string.projectKey);
        this.distanceKey = this.context.getString(R.string.secondaryKey);
        this.shiftKey = this.context.getString(R.string.tertiaryKey);
        // This is the same preference file CacheStore opens, so the key resources of both classes
        // must stay distinct.
        this.prefs = this.context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        // One editor is kept for the object's lifetime. Puts from earlier calls stay pending until
        // the next commit.
        this.editor = prefs.edit();
    }

    /**
     * Getter for the client name
     * @return a string if set, null otherwise
     */
    public String getClientName() {
        return this.prefs.getString(this.clientNameKey, null);
    }

    /**
     * Saves the provided information in a SharedPreferences file
     * @param projectId The id of the project
     * @param clientName The name of the client
     * @param projectLeader The project leader, removed when it is the empty string
     * @param projectDistance The project distance, only saved when not null
     * @param projectShift The project shift, only saved when not null
     * @return Whether the value was saved successfully
     */
    public boolean saveSettings(String projectId, String clientName, String projectLeader, String projectDistance, String projectShift) {
        this.editor.putString(this.projectIdKey, projectId);
        this.editor.putString(this.clientNameKey, clientName);

        // An empty string deletes the stored leader, so getProjectLeader returns null afterwards. A
        // null projectLeader takes the put branch instead.
        if (this.context.getString(R.string.EMPTY_STRING).equals(projectLeader))
            this.editor.remove(this.projectLeaderKey);
        else
            this.editor.putString(this.projectLeaderKey, projectLeader);

        // A null argument leaves the previously saved value untouched, so a save cannot clear
        // these two values.
        if (projectDistance != null)
            this.editor.putString(this.distanceKey, projectDistance);

        if (projectShift != null)
            this.editor.putString(this.shiftKey, projectShift);

        // commit writes synchronously and blocks the calling thread until the file is written.
        return this.editor.commit();
    }

    public String getProjectDistance() {
        return this.prefs.getString(this.distanceKey, null);
    }

    public String getProjectId() {
        return this.prefs.getString(this.projectIdKey, null);
    }

    public String getProjectLeader() {
        return this.prefs.getString(this.projectLeaderKey, null);
    }

    public String getProjectShift() {
        return this.prefs.getString(this.shiftKey, null);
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
