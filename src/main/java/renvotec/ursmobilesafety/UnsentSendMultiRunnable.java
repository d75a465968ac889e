package renvotec.ursmobilesafety;

/**
 * Runs handleMode in "multi" mode so it can be posted to a handler or thread.
 */
class UnsentSendMultiRunnable implements Runnable {
    private final unsentMessageSenderActivity activity;

    UnsentSendMultiRunnable(unsentMessageSenderActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.handleMode("multi");
    }
}
