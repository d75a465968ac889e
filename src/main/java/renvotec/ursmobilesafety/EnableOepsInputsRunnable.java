/*
 * Hands the OEPS form back to the user. Both buttons return to full opacity and are enabled, and
 * the text fields, the checkbox and any stopcard, site and department spinners become editable
 * again. The four filled flags that the Oeps*Watcher classes maintain are cleared, so submitting
 * again depends on those watchers.
 */
package renvotec.ursmobilesafety;

class EnableOepsInputsRunnable implements Runnable {
    final reportOEPSActivity activity;

    EnableOepsInputsRunnable(reportOEPSActivity reportOEPSActivityRef) {
        activity = reportOEPSActivityRef;
    }

    @Override
    public void run() {
        // Alpha and the enabled state are restored as a pair for each button, so a button never
        // looks active while it is disabled.
        activity.confirmButton.setAlpha(1.0f);
        activity.confirmButton.setEnabled(true);
        activity.dateTimeButton.setAlpha(1.0f);
        activity.dateTimeButton.setEnabled(true);
        // The text already in the fields is kept. The watchers only update their flags when the
        // text changes, so such text counts as unfilled until it is edited.
        activity.machineEdit.setEnabled(true);
        activity.whatEdit.setEnabled(true);
        activity.howEdit.setEnabled(true);
        activity.whoEdit.setEnabled(true);
        activity.externalCheckBox.setEnabled(true);

        // With all four flags cleared, the submit listener shows the dialog until the watchers set
        // them again.
        activity.howFilled = false;
        activity.machineFilled = false;
        activity.whatFilled = false;
        activity.whoFilled = false;

        if (activity.oepsUsesStopCards) {
            activity.stopcardSpinner.setEnabled(true);
        }
        if (activity.usesSiteLocations) {
            // A locked site keeps its spinner disabled. The department spinner is re-enabled
            // either way.
            if(!activity.siteLocked) {
                activity.siteSpinner.setEnabled(true);
            }
            activity.departmentSpinner.setEnabled(true);
        }
    }
}
