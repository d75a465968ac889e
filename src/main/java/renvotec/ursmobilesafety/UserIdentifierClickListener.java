/*
 * Routes a click on the attached view straight to the identifier screen's submitUserId, with no
 * checks of its own.
 */
package renvotec.ursmobilesafety;

import android.view.View;

class UserIdentifierClickListener implements android.view.View.OnClickListener {

    private final userIdentifierActivity activity;

    UserIdentifierClickListener(userIdentifierActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(android.view.View v) {
        activity.submitUserId();
    }
}
