package renvotec.ursmobilesafety;

class EnableIncidentInputRunnable implements Runnable {
    final reportIncidentActivity activity;

    EnableIncidentInputRunnable(reportIncidentActivity reportIncidentActivityRef) {
        activity = reportIncidentActivityRef;
    }

    /**
     * Re-enables only incidentText. The submit button is not touched here.
     */
    @Override
    public void run() {
        activity.incidentText.setEnabled(true);
    }
}
