package renvotec.ursmobilesafety;

class ScrollAndFocusRunnable implements Runnable {
    final kinneyAnalyseActivity activity;

    ScrollAndFocusRunnable(kinneyAnalyseActivity kinneyAnalyseActivityRef) {
        activity = kinneyAnalyseActivityRef;
    }

    /**
     * Scrolls so riskLevelText sits at the top of the view, then moves focus to descriptionInput.
     */
    @Override
    public void run() {
        activity.scrollView.smoothScrollTo(0, activity.riskLevelText.getTop());
        activity.descriptionInput.requestFocus();
    }
}
