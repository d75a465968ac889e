/*
 * Positive button of the location dialog: opens the system location source settings and clears
 * locationDialog, so onResume can show the dialog again if the user returns with GPS still off.
 */
package renvotec.ursmobilesafety;

import android.content.DialogInterface;
import android.content.Intent;

class LocationSettingsClickListener implements android.content.DialogInterface.OnClickListener {

    private final baseServiceActivity activity;

    LocationSettingsClickListener(baseServiceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(android.content.DialogInterface dialog, int which) {
        Intent callGPSSettingIntent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        activity.startActivity(callGPSSettingIntent);
        activity.locationDialog = null;
    }
}
