package renvotec.ursmobilesafety;

import renvotec.ursmobilesafety.location.DateTimeHelper;

class ResetOepsFormsRunnable implements Runnable {
    final reportOEPSActivity activity;

    ResetOepsFormsRunnable(reportOEPSActivity reportOEPSActivityRef) {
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
        DateTimeHelper dateTimeHelper = activity.appCache;
        activity.dateTimeText = dateTimeHelper.formatDateTime(dateTimeHelper.currentUnixTime());

        activity.externalCheckBox.setChecked(false);
        activity.externalEmployees = false;
        if (activity.oepsUsesStopCards) {
            // Position 0 plus an empty selectedStopcard makes the submit check treat the stopcard
            // as not chosen.
            activity.stopcardSpinner.setSelection(0);
            activity.selectedStopcard = "";
        }
        if (activity.usesUserLocation) {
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
