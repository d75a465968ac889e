/*
 * Monitors microphone loudness to warn about prolonged loud noise. startMonitoring starts a
 * MediaRecorder that writes to /dev/null and a SoundPollThread. Every sampleInterval ms that
 * thread posts sampleTask to handler, which calls checkExposure. checkExposure turns the peak
 * amplitude into a decibel estimate and adds up time above 89 dB. It shows a toast once via the
 * CacheStore flag and can broadcast the level. stopRecording releases the recorder and clears
 * pollThread, which ends the poll loop.
 */
package renvotec.ursmobilesafety.sound;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import renvotec.ursmobilesafety.R;
import renvotec.ursmobilesafety.storage.CacheStore;

public class SoundMeter {
    private Activity activity;
    private double currentLevel = 0;
    private double referenceAmplitude = 2700.0;
    /**
     * Milliseconds between samples. Each sample also adds exactly this much to exposureTime or
     * recoveryTime.
     */
    int sampleInterval = 500;
    /**
     * At 500 ms per sample, 12 consecutive loud samples reach this limit.
     */
    private int exposureLimit = 6000;
    private int exposureTime = 0;

    private int recoveryLimit = 2500; //quiet time in ms after which the exposure time resets
    private int recoveryTime = 0;

    public boolean soundLevelEnabled = false;
    public boolean visualIndicatorEnabled = false;
    public String broadcastAction = null;

    public MediaRecorder recorder;
    Thread pollThread;
    /**
     * Handler() binds to the Looper of the thread that constructs this object, so checkExposure
     * runs on that thread, not on the poll thread.
     */
    final Handler handler = new Handler();
    public CacheStore exposureAlarm;
    public int sessionId;
    final Runnable sampleTask = new SoundSampleTask(this);

    public SoundMeter(Activity activity, int session) {
        this.activity = activity;

        this.exposureAlarm = new CacheStore(this.activity);
        this.sessionId = session;

        // Both features are switched on by whether these string resources exist, not by their
        // values.
        int usesSoundLevelDetection = this.activity.getResources().getIdentifier("usesSoundLevelDetection", "string", this.activity.getPackageName());
        int usesVisualSoundLevelIndicator = this.activity.getResources().getIdentifier("usesVisualSoundLevelIndicator", "string", this.activity.getPackageName());

        if(usesSoundLevelDetection != 0){
            this.soundLevelEnabled = true;
        }

        if(usesVisualSoundLevelIndicator != 0){
            this.visualIndicatorEnabled = true;
        }

        // Built once from the package name. checkExposure uses it as the broadcast action.
        this.broadcastAction = this.activity.getApplicationContext().getPackageName() + ".SOUND_LEVEL_DETECTION_UPDATE";
    }

    public double getMaxAmplitude() {
        if (recorder != null) {
            // MediaRecorder reports the peak since the previous call, so each sample covers one
            // interval.
            return  (recorder.getMaxAmplitude());
        } else {
            return  0;
        }
    }
    
    public boolean startRecorder(){
        // A recorder that already exists is left running and counts as success.
        if (recorder == null) {
            Log.i("New Recorder", "Creating new one");
            try {
                recorder = new MediaRecorder();
                recorder.reset();
                recorder.setAudioSource(android.media.MediaRecorder.AudioSource.MIC);
                recorder.setOutputFormat(android.media.MediaRecorder.OutputFormat.THREE_GPP);
                recorder.setAudioEncoder(android.media.MediaRecorder.AudioEncoder.AMR_NB);
                // The audio itself is discarded; only the amplitude readings are used.
                recorder.setOutputFile("/dev/null");
                recorder.prepare();
                recorder.start();
            } catch (Exception e) {
                Log.e("Recorder", "prepare() / Start failed" + e.toString());
                // On any setup failure the half-built recorder is released and cleared, so a later
                // startRecorder call starts fresh.
                if (recorder != null) {
                    recorder.release();
                }
                recorder = null;
                return false;
            }
        }
        return true;
    }

    public void checkExposure(){
        double db = getDecibels();

        // Since the decibel value is rounded up, exceeding 89 needs an amplitude above about
        // 29,200 of 32767.
        if (db > 89) {
            exposureTime += sampleInterval;
            recoveryTime = 0; //reset recovery timer

            if (exposureTime >= exposureLimit) {
                Log.e("EXPOSURE", "CRITICAL");
                // The CacheStore flag limits the toast to one showing. Nothing in this class
                // clears the flag.
                if(!exposureAlarm.isSoundLevelEnabled()){
                    Toast.makeText(this.activity.getApplicationContext(), this.activity.getString(R.string.critical_noise_exposure), Toast.LENGTH_LONG).show();
                    exposureAlarm.setSoundLevelEnabled(true);
                }
            }
        } else {
            if (exposureTime > 0) {
                // Quiet time counts only while exposure has built up. Five quiet samples (2500 ms)
                // reset both counters, and any loud sample restarts the quiet count at 0.
                recoveryTime += sampleInterval;

                if (recoveryTime >= recoveryLimit) {
                    exposureTime = 0;
                    recoveryTime = 0;
                }
            }
        }
        if(this.soundLevelEnabled && this.visualIndicatorEnabled && this.broadcastAction != null){
            Intent intent = new Intent();
            intent.setAction(this.broadcastAction);
            // The extra carries the rounded decibel value. The broadcast is sent on every sample
            // while both features are enabled.
            intent.putExtra("Decibels", (int) db);
            this.activity.sendBroadcast(intent);
        }
    }

    /**
     * The peak is scaled against 32767 and offset by 90. For example, 32767 gives 90, 16384 gives
     * ceil(83.98) = 84, and 0 gives log10(0) = -Infinity, which the int cast in checkExposure
     * turns into Integer.MIN_VALUE.
     */
    public double getDecibels() {
        double amp = getMaxAmplitude();
        double squelched = amp / 32767.0;
        double dnum = 20 * Math.log10(squelched);
        double normalized = dnum + 90.0;
        double db = Math.ceil(normalized);

        return db;
    }

    public void startMonitoring(){
        if (startRecorder()) {
            // The null check keeps repeated calls from starting a second polling thread.
            if(pollThread == null) {
                pollThread = new SoundPollThread(this);
                pollThread.start();
                Log.d("Noise", "start runner()");
            }
        } else {
            Log.i("failed", "Could not start recording device...");
        }
    }

    public void stopRecording(){
        if (recorder != null) {
            Log.i("stopping","Stopping sound recording");
            try
            {
                recorder.stop();
                recorder.reset();
                recorder.release();
            }
            catch (Exception e)
            {
                Log.e("Recorder", "shutdown failed" + e.toString());
                recorder.release();
            }
            // The recorder is cleared even after a failed stop, so a later startRecorder builds a
            // new one.
            recorder = null;
            // Clearing pollThread is the only thing that ends the loop in SoundPollThread. That
            // thread may still post one more sample after its current sleep. When recorder is
            // already null, this whole block is skipped and pollThread is left as it is.
            pollThread = null;
        }
    }
}
