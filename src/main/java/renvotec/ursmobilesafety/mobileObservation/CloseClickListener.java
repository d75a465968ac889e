/*
 * Click handler that closes the observation form by finishing its activity, with no other step
 * before it.
 */
package renvotec.ursmobilesafety.mobileObservation;

import android.view.View;

class CloseClickListener implements View.OnClickListener {
    final observationFormActivity activity;

    CloseClickListener(observationFormActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.finish();
    }
}
