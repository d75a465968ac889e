package renvotec.ursmobilesafety.mobileObservation;

/**
 * Posted by DisableClickListener. It switches multi mode on before starting the "multi" mode.
 */
class MultiModeRunnable implements Runnable {
    final DisableClickListener outer;

    MultiModeRunnable(DisableClickListener outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        lmra_opsActivity activity = outer.activity;
        activity.multiMode = true;
        activity.handleMode("multi");
    }
}
