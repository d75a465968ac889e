/*
 * Click handler that opens the screen for sending unsent messages.
 */
package renvotec.ursmobilesafety.mobileSafety;

import android.content.Intent;
import android.util.Log;
import android.view.View;

import renvotec.ursmobilesafety.unsentMessageSenderActivity;

class UnsentMessageListener implements View.OnClickListener {
    /**
     * Only the loader's activity field is used, both as the context for the intent and to start
     * the screen.
     */
    final MainActivity.LoadDataTask countLoader;

    UnsentMessageListener(MainActivity.LoadDataTask countLoader) {
        this.countLoader = countLoader;
    }

    @Override
    public void onClick(View arg0) {
        Log.e("BTN", "CLICKED");
        Intent intent = new Intent(countLoader.activity, unsentMessageSenderActivity.class);
        countLoader.activity.startActivity(intent);
    }
}
