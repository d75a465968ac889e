package renvotec.ursmobilesafety.mobileObservation;

import renvotec.ursmobilesafety.BaseActivity;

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
        BaseActivity activity = outer.activity;
        activity.multiMode = true;
        activity.handleMode("multi");
    }
}
