/*
 * Keeps the time-registration state in a private SharedPreferences file: a state string (IDLE,
 * START or STOP), a registered flag and a session id. The file name and the state key are the same
 * resource string. One editor serves all setters. Each setter writes with commit, which is
 * synchronous, and returns whether the write succeeded.
 */
package renvotec.ursmobilesafety.session;

import android.content.Context;
import android.content.SharedPreferences;

import renvotec.ursmobilesafety.R;

public class SessionStore {
    private Context context;
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    private String stateKey;
    private String registeredKey;
    private String valueKey;

    public SessionStore(Context c) {
        this.context = c;
        stateKey = this.context.getString(R.string.timeRegistrationStateVariable);
        registeredKey = this.context.getString(R.string.timeRegistrationStateIsRegisteredVariable);
        valueKey = this.context.getString(R.string.timeRegistrationValueVariable);

        this.preferences = this.context.getSharedPreferences(stateKey, Context.MODE_PRIVATE);
        this.editor = this.preferences.edit();
    }

    public boolean markRegistered(){
        this.editor.putBoolean(this.registeredKey, true);
        return this.editor.commit();
    }

    public boolean setSessionId(String sessionId){
        this.editor.putString(this.valueKey, sessionId);
        return this.editor.commit();
    }

    public String getSessionId(){
        // Returns null when no id has been set or after resetState.
        return this.preferences.getString(this.valueKey, null);
    }

    public String getState(){
        // Returns "IDLE" when no state has been written yet.
        return this.preferences.getString(this.stateKey, "IDLE");
    }

    public boolean isRegistered(){
        return this.preferences.getBoolean(this.registeredKey, false);
    }

    public boolean needsTimeRegistration(){
        // Only whether the resource exists matters; its value is never read.
        int usesTimeRegistration = this.context.getResources().getIdentifier("requiresTimeRegistration", "string", this.context.getPackageName());
        return usesTimeRegistration != 0;
    }

    /**
     * Clears all three values in one commit: afterwards getState is "IDLE", isRegistered is false
     * and getSessionId returns null.
     */
    public boolean resetState(){
        this.editor.putString(this.stateKey, "IDLE");
        this.editor.putBoolean(this.registeredKey, false);
        this.editor.remove(this.valueKey);
        return this.editor.commit();
    }

    public boolean setStartState(){
        this.editor.putString(this.stateKey, "START");
        return this.editor.commit();
    }

    public boolean setStopState(){
        this.editor.putString(this.stateKey, "STOP");
        return this.editor.commit();
    }
}
