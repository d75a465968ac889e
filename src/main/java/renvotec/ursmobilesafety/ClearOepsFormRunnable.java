/*
 * Resets the OEPS report form held by reportOEPSActivity. The four text fields are emptied, the
 * external-employee checkbox is unchecked, and the stopcard, site and department spinners go back
 * to their first position when those features are in use. Each widget is reset together with the
 * activity field that mirrors it, so the stored state matches what the screen shows.
 */
package renvotec.ursmobilesafety;

class ClearOepsFormRunnable implements Runnable {
    final reportOEPSActivity activity;

    ClearOepsFormRunnable(reportOEPSActivity reportOEPSActivityRef) {
        activity = reportOEPSActivityRef;
    }

    @Override
    public void run() {
        activity.machineEdit.setText("");
        activity.whatEdit.setText("");
        activity.howEdit.setText("");
        activity.whoEdit.setText("");

        // The date and time are reset to now rather than cleared, then shown by
        // refreshDateTimeView at the end.
        activity.dateTimeText = activity.dateTimeHelper.formatDateTime(activity.dateTimeHelper.currentUnixTime());

        activity.externalCheckBox.setChecked(false);
        // The checkbox and the externalEmployees flag are both cleared, so the stored value agrees
        // with the unchecked box.
        activity.externalEmployees = false;
        if (activity.oepsUsesStopCards) {
            // Position 0 plus an empty selectedStopcard makes the submit check treat the stopcard
            // as not chosen.
            activity.stopcardSpinner.setSelection(0);
            activity.selectedStopcard = "";
        }
        if (activity.usesSiteLocations) {
            // A locked site keeps both its spinner position and siteLocationName.
            if(!activity.siteLocked) {
                activity.siteSpinner.setSelection(0);
                activity.siteLocationName = "";
            }
            activity.departmentSpinner.setSelection(0);
            activity.siteDepartment = "";
        }
        activity.refreshDateTimeView();
    }
}
