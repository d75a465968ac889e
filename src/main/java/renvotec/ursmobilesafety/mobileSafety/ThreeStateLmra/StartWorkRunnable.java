package renvotec.ursmobilesafety.mobileSafety.ThreeStateLmra;

/**
 * Closes the screen; it is posted one second after toggleSession.
 */
class StartWorkRunnable implements Runnable {
    final StaticThreeStateLmraActivity activity;

    StartWorkRunnable(StaticThreeStateLmraActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.finishActivity();
    }
}
