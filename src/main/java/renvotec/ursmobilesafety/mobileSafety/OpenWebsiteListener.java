/*
 * Opens the fixed website in a viewer chosen by the system when the logo is tapped.
 */
package renvotec.ursmobilesafety.mobileSafety;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;

class OpenWebsiteListener implements View.OnClickListener {
    final MainActivity activity;

    OpenWebsiteListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public void onClick(View view) {
        // logoImage is assigned under the same usesAdverts check that attaches this listener, so
        // it is set whenever this runs.
        Log.i("clicked", "w: " + this.activity.logoImage.getWidth());
        this.activity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://www.vendor-website.example")));
    }
}
