/*
 * Runs a loop at urgent audio priority that sleeps sampleInterval ms and then posts the meter's
 * sampleTask to its handler, until meter.pollThread becomes null.
 */
package renvotec.ursmobilesafety.sound;

import android.os.Process;

class SoundPollThread extends Thread {
    final SoundMeter meter;

    SoundPollThread(SoundMeter meter) {
        this.meter = meter;
    }

    public void run() {
        Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);

        while (meter.pollThread != null) {
            try {
                Thread.sleep(meter.sampleInterval);
            } catch(InterruptedException e) { }
            meter.handler.post(meter.sampleTask);
        }
    }
}
