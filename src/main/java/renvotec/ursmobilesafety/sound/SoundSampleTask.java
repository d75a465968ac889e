/*
 * Runnable that takes one exposure sample via checkExposure on the handler's thread.
 */
package renvotec.ursmobilesafety.sound;

class SoundSampleTask implements Runnable {
    final SoundMeter meter;

    SoundSampleTask(SoundMeter meter) {
        this.meter = meter;
    }

    public void run() {
        meter.checkExposure();
    }
}
