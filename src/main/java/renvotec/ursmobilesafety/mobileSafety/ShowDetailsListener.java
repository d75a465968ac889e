/*
 * Handles taps on the underlined report link by opening MainActivity's info dialog; attached only
 * when report_link is non-empty.
 */
package renvotec.ursmobilesafety.mobileSafety;

import android.view.View;

class ShowDetailsListener implements View.OnClickListener {
    final MainActivity activity;

    ShowDetailsListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public void onClick(View view) {
        this.activity.showInfoDialog();
    }
}
