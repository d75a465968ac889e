package renvotec.ursmobilesafety;

class ResetOepsFormRunnable implements Runnable {
    final reportOEPSActivity activity;

    ResetOepsFormRunnable(reportOEPSActivity reportOEPSActivityRef) {
        activity = reportOEPSActivityRef;
    }

    @Override
    public void run() {
        activity.confirmButton.setAlpha(1.0f);
        activity.confirmButton.setEnabled(true);
        activity.submitButton.setAlpha(1.0f);
        activity.submitButton.setEnabled(true);
        activity.machineEdit.setEnabled(true);
        activity.whatEdit.setEnabled(true);
        activity.howEdit.setEnabled(true);
        activity.whoEdit.setEnabled(true);
        activity.externalCheckBox.setEnabled(true);

        // With all four flags cleared, the submit listener shows the dialog until the watchers set
        // them again.
        activity.formSubmitted = false;
        activity.sitesLoaded = false;
        activity.locationReady = false;
        activity.submitting = false;

        if (activity.oepsUsesStopCards) {
            activity.stopcardSpinner.setEnabled(true);
        }
        if (activity.usesUserLocation) {
            // A locked site keeps its spinner disabled. The department spinner is re-enabled
            // either way.
            if(!activity.siteLocked) {
                activity.siteSpinner.setEnabled(true);
            }
            activity.departmentSpinner.setEnabled(true);
        }
    }
}
