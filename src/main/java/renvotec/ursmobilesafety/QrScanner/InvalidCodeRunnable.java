/*
 * Shows the invalid-code message in the status text; BarcodeProcessor posts it to that view so it
 * runs on the UI thread.
 */
package renvotec.ursmobilesafety.QrScanner;

import renvotec.ursmobilesafety.R;

class InvalidCodeRunnable implements Runnable {
    final BarcodeProcessor processor;

    InvalidCodeRunnable(BarcodeProcessor processor) {
        this.processor = processor;
    }

    @Override
    public void run() {
        processor.activity.statusText.setText(processor.activity.getString(R.string.e_s_invalidCode));
    }
}
