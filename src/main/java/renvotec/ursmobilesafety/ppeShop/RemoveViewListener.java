/*
 * Animation listener for the row fade started by RemoveEntryClickListener. When the fade ends, it
 * hides the row and removes it from the activity's orderContainer, reaching both through the
 * parent listener.
 */
package renvotec.ursmobilesafety.ppeShop;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

class RemoveViewListener extends AnimatorListenerAdapter {

    final RemoveEntryClickListener parent;

    RemoveViewListener(RemoveEntryClickListener parent) {
        this.parent = parent;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        parent.row.setVisibility(View.GONE);
        parent.activity.orderContainer.removeView(parent.row);
    }
}
