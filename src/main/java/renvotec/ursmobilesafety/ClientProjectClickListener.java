/*
 * Click handler that forwards every click on its view to submit() on the client-and-project screen
 * passed to its constructor.
 */
package renvotec.ursmobilesafety;

import android.view.View;

class ClientProjectClickListener implements View.OnClickListener {
    final clientAndProjectActivity clientProjectScreen;

    ClientProjectClickListener(clientAndProjectActivity clientProjectScreen) {
        this.clientProjectScreen = clientProjectScreen;
    }

    @Override
    public void onClick(View v) {
        clientProjectScreen.submit();
    }
}
