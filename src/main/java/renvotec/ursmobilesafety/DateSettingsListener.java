/*
 * Dialog button handler that opens the system date and time settings screen from the activity,
 * then drops the activity's dateTimeDialog reference.
 */
package renvotec.ursmobilesafety;

import android.content.DialogInterface;
import android.content.Intent;

class DateSettingsListener implements DialogInterface.OnClickListener {

    final baseServiceActivity activity;

    DateSettingsListener(baseServiceActivity ac) { activity = ac; }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent(android.provider.Settings.ACTION_DATE_SETTINGS);
        activity.startActivity(intent);
        activity.dateTimeDialog = null;
    }

}
