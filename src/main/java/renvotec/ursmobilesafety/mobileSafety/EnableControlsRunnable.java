package renvotec.ursmobilesafety.mobileSafety;

class EnableControlsRunnable implements Runnable {
    final lmraActivity activity;

    EnableControlsRunnable(lmraActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // This reverses disableInputs step by step. A control added there must also be re-enabled here.
        activity.confirmButton.setAlpha(1f);
        activity.confirmButton.setEnabled(true);
        activity.whatCheck.setEnabled(true);
        activity.howCheck.setEnabled(true);
        activity.risksCheck.setEnabled(true);
        activity.controlCheck.setEnabled(true);
        activity.pbmCheck.setEnabled(true);
        activity.soundLevelCheck.setEnabled(true);
        activity.sendButton.setEnabled(true);
    }
}
