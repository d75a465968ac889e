/*
 * Maps one decibel reading to a background color on MainActivity's scoreText; MainActivity posts
 * it with runOnUiThread.
 */
package renvotec.ursmobilesafety.mobileSafety;

import android.graphics.Color;
import android.widget.TextView;

class SetScoreColorRunnable implements Runnable {
    final MainActivity activity;
    final int decibels;

    SetScoreColorRunnable(MainActivity mainActivity, int decibels) {
        this.activity = mainActivity;
        this.decibels = decibels;
    }

    @Override
    public void run() {
        TextView textView;
        String str;
        // Bands: 0 or below grey, 1 to 50 green, 51 to 75 yellow, 76 to 89 orange, above 89 red,
        // each bound inclusive at its top; a reading of 80 falls in the orange band and 50 still
        // shows green.
        if (this.decibels <= 0) {
            textView = this.activity.scoreText;
            str = "#CCCCCC";
        } else if (this.decibels > 0 && this.decibels <= 50) {
            textView = this.activity.scoreText;
            str = "#50DE65";
        } else if (this.decibels > 50 && this.decibels <= 75) {
            textView = this.activity.scoreText;
            str = "#ffcc33";
        } else if (this.decibels > 75 && this.decibels <= 89) {
            textView = this.activity.scoreText;
            str = "#ff9626";
        } else if (this.decibels > 89) {
            textView = this.activity.scoreText;
            str = "#e01604";
        } else {
            return;
        }
        textView.setBackgroundColor(Color.parseColor(str));
    }
}
