/*
 * Broadcast receiver that shows a long "Delivered" toast through the activity's application
 * context for every broadcast it receives, without looking at the intent or the result code.
 */
package renvotec.ursmobilesafety;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

class SmsDeliveredReceiver extends BroadcastReceiver {
    final BaseActivity activity;

    SmsDeliveredReceiver(BaseActivity baseActivity) {
        this.activity = baseActivity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Toast.makeText(activity.getApplicationContext(),
                "Delivered",
                Toast.LENGTH_LONG).show();
    }
}
