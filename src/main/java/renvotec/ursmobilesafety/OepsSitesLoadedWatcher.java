package renvotec.ursmobilesafety;

import android.text.Editable;
import android.text.TextWatcher;

class OepsSitesLoadedWatcher implements TextWatcher {
    final reportOEPSActivity activity;

    OepsSitesLoadedWatcher(reportOEPSActivity reportOEPSActivityRef) {
        activity = reportOEPSActivityRef;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // sitesLoaded holds only while the text has 4 or more characters. Deleting down to 3
        // clears it.
        if (s.length() >= 4) {
            activity.sitesLoaded = true;
        } else {
            activity.sitesLoaded = false;
        }
    }

    @Override
    public void afterTextChanged(Editable s) {}
}
