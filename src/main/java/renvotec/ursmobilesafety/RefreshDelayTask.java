/*
 * Runnable that calls loadReport on the activity that owns the given save-text listener.
 */
package renvotec.ursmobilesafety;

class RefreshDelayTask implements Runnable {

    final SaveTextClickListener listener;

    RefreshDelayTask(SaveTextClickListener l) { listener = l; }

    @Override
    public void run() { listener.owner.loadReport(); }

}
