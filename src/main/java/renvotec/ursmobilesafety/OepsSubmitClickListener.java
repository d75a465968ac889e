/*
 * Submit listener for the OEPS form that checks three condition groups in order, shows the
 * incomplete form dialog at the first failure, and calls startSubmit only when all pass.
 */
package renvotec.ursmobilesafety;

import android.view.View;

class OepsSubmitClickListener implements View.OnClickListener {
    final reportOEPSActivity activity;

    OepsSubmitClickListener(reportOEPSActivity reportOEPSActivityRef) {
        activity = reportOEPSActivityRef;
    }

    @Override
    public void onClick(View view) {
        if(activity.oepsUsesStopCards && activity.selectedStopcard.isEmpty()) {
            activity.showIncompleteFormDialog();
        } else if(activity.usesSiteLocations
                && ( activity.siteLocationName.equals(activity.getString(R.string.site_spinner_title))
                || (activity.siteHasDepartments && activity.siteDepartment.equals(activity.noDepartmentSentinel)))) {
            // The site check fails while the location still equals the spinner title text, or when
            // the site has departments and the no-department sentinel is selected.
            activity.showIncompleteFormDialog();
        } else if(!activity.machineFilled || !activity.howFilled
                || !activity.whatFilled || !activity.whoFilled) {
            activity.showIncompleteFormDialog();
        } else {
            activity.startSubmit();
        }
    }
}
