/*
 * Runnable that empties the held activity's incident text field by setting its text to an empty
 * string when run.
 */
package renvotec.ursmobilesafety;

class ClearIncidentInputRunnable implements Runnable {
    final reportIncidentActivity activity;

    ClearIncidentInputRunnable(reportIncidentActivity reportIncidentActivityRef) {
        activity = reportIncidentActivityRef;
    }

    @Override
    public void run() {
        activity.incidentText.setText("");
    }
}
