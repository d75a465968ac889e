/*
 * Broadcast receiver that turns the result code of a sent-SMS broadcast into a short message and
 * shows it as a long toast through the activity's application context.
 */
package renvotec.ursmobilesafety;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsManager;
import android.widget.Toast;

class SmsSentReceiver extends BroadcastReceiver {
    final BaseActivity activity;

    SmsSentReceiver(BaseActivity baseActivity) {
        this.activity = baseActivity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String message;
        // getResultCode reads the result attached to this broadcast; RESULT_OK and four SmsManager
        // error codes each map to a fixed message.
        switch (getResultCode())
        {
            case Activity.RESULT_OK:
                message = "SMS SENT!";
                break;
            case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
                message = "SMS failed";
                break;
            case SmsManager.RESULT_ERROR_RADIO_OFF:
                message = "AIRPLANE MODE ON ?";
                break;
            case SmsManager.RESULT_ERROR_NULL_PDU:
                message = "No PDU defined";
                break;
            case SmsManager.RESULT_ERROR_NO_SERVICE:
                message = "No service";
                break;
            // Any other code yields an empty message, and the toast below is still shown, just
            // with no text.
            default:
                message = "";
                break;
        }

        Toast.makeText(activity.getApplicationContext(),
                message,
                Toast.LENGTH_LONG).show();
    }
}
