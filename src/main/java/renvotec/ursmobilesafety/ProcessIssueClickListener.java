package renvotec.ursmobilesafety;

import android.view.View;

class ProcessIssueClickListener implements View.OnClickListener {
    final reportProcessIssueActivity activity;

    ProcessIssueClickListener(reportProcessIssueActivity reportProcessIssueActivityRef) {
        activity = reportProcessIssueActivityRef;
    }

    /**
     * With detail options, noDetailSentinel also counts as no detail. whoFilled and descriptionFilled
     * come from ShortInputWatcher and ProcessIssueInputWatcher.
     */
    @Override
    public void onClick(View view) {
        // check that the spinners have a real selection and the inputs are filled
        if(activity.selectedType.equals(activity.getString(R.string.issueType)) ||
                (activity.hasDetailOptions ? (activity.selectedDetail.equals(activity.getString(R.string.issueDetail)) ||
                        activity.selectedDetail.equals(activity.noDetailSentinel)) : activity.selectedDetail.equals(activity.getString(R.string.issueDetail)))
                || !activity.whoFilled || !activity.descriptionFilled) {
            activity.showIncompleteFormDialog();
        } else {
            activity.sendForm();
        }
    }
}
