/*
 * Collects a country code and a phone number and lets PhoneNumberStore format and save them. The
 * activity returns a result telling the caller whether a number is stored. Submitting and pressing
 * back both end in finishWithResult, which reads the store again and sets RESULT_OK or
 * RESULT_CANCELED with the NOUID extra before finishing.
 */
package renvotec.ursmobilesafety;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import renvotec.ursmobilesafety.phone.PhoneNumberStore;

/**
 * Asks for the user's phone number, formats it with its country calling code and stores it as the
 * user id the reports carry.
 */
public class userIdentifierActivity extends AppCompatActivity {
    private EditText countryCodeInput;
    private EditText phoneInput;
    private PhoneNumberStore phoneNumberStore;

    /**
     * A number that does not format stays on screen for another try; formatNumber has shown why.
     */
    final void submitUserId() {
        // Text is taken as typed, without trimming, so a field holding only spaces passes the
        // empty check below.
        String countryCode = this.countryCodeInput.getText().toString();
        String number = this.phoneInput.getText().toString();

        if (countryCode.isEmpty() || number.isEmpty()) {
            // The typed number is appended to the invalid-number message; when the number itself
            // is empty, only the message shows.
            Toast.makeText(getApplicationContext(), getString(R.string.phone_invalid_number) + number, Toast.LENGTH_LONG).show();
            return;
        }

        String formattedNumber = this.phoneNumberStore.formatNumber(countryCode, number);

        // Both steps must succeed. A number that formats but fails to save also keeps the screen
        // open.
        if (formattedNumber != null && this.phoneNumberStore.saveNumber(formattedNumber)) {
            finishWithResult();
        }
    }

    @Override
    public void onBackPressed() {
        // The result has to be set before the base class finishes the activity.
        this.finishWithResult();
        super.onBackPressed();
    }

    /**
     * Callers read "NOUID": 1 with RESULT_CANCELED when no number is stored, 0 with RESULT_OK
     * otherwise.
     */
    private void finishWithResult() {
        Intent returnIntent = new Intent();

        // The store is read back rather than the typed input. Going back after an earlier save
        // therefore still returns RESULT_OK with NOUID 0.
        if (this.phoneNumberStore.getSavedNumber() == null) {
            returnIntent.putExtra("NOUID", 1);
            setResult(Activity.RESULT_CANCELED, returnIntent);
        } else {
            returnIntent.putExtra("NOUID", 0);
            setResult(Activity.RESULT_OK, returnIntent);
        }

        this.finish();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        this.setTheme(R.style.AppTheme);
        super.onCreate(bundle);
        this.setContentView(R.layout.activity_user_identifier);

        // Uses the application context, so the store does not hold this activity.
        this.phoneNumberStore = new PhoneNumberStore(getApplicationContext());

        this.countryCodeInput = (EditText) this.findViewById(R.id.countryCodeField);
        this.phoneInput = (EditText) this.findViewById(R.id.phoneNumberField);
        Button submitButton = (Button) this.findViewById(R.id.userIdentifierSubmitButton);

        submitButton.setOnClickListener(new UserIdentifierClickListener(this));
    }
}
