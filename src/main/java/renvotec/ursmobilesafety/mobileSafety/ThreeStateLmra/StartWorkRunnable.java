package renvotec.ursmobilesafety.mobileSafety.ThreeStateLmra;

/**
 * Starts work; it is posted one second after prepareWorkSession.
 */
class StartWorkRunnable implements Runnable {
    final StaticThreeStateLmraActivity activity;

    StartWorkRunnable(StaticThreeStateLmraActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.startWork();
    }
}
