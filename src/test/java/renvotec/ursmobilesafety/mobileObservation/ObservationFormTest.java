/*
 * Tests observationFormActivity with a leaders file and a saved phone number prepared before the
 * form opens. The flags in the leaders file decide the spinners: enableAsObserver together with
 * observerLevels decides who appears for each level, and enableForEmail decides who can be a
 * recipient. shown reads a spinner's adapter items as map entries and joins their values with "|".
 * The tests cover the spinners, the date picker, the note shown on submit, and adding and removing
 * a picked image.
 */
package renvotec.ursmobilesafety.mobileObservation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import renvotec.ursmobilesafety.Host;
import renvotec.ursmobilesafety.R;
import renvotec.ursmobilesafety.phone.PhoneNumberStore;

@RunWith(RobolectricTestRunner.class)
public class ObservationFormTest {
    @Rule
    public Host host = new Host();

    private final Application app = RuntimeEnvironment.getApplication();
    private observationFormActivity form;

    @Before
    public void openForm() throws Exception {
        // the downloaded project-leader file and a user who identified before
        File leaders = new File(app.getDir(app.getString(R.string.leaders_directoryName), Context.MODE_PRIVATE),
                app.getString(R.string.leaders_targetFileName));
        // Three leaders: an observer at levels 1 and 2 who takes mail; an observer at level 2 only
        // who takes no mail; and a non-observer listed at level 1 who takes mail.
        Files.write(leaders.toPath(), ("[{\"key\":\"PL-1\",\"name\":\"Anna\",\"enableAsObserver\":true,\"observerLevels\":[1,2],\"enableForEmail\":true},"
                + "{\"key\":\"PL-2\",\"name\":\"Bram\",\"enableAsObserver\":true,\"observerLevels\":[2],\"enableForEmail\":false},"
                + "{\"key\":\"PL-3\",\"name\":\"Cor\",\"enableAsObserver\":false,\"observerLevels\":[1],\"enableForEmail\":true}]")
                .getBytes(StandardCharsets.UTF_8));
        new PhoneNumberStore(app).saveNumber("+31 6 12345678");
        form = Robolectric.buildActivity(observationFormActivity.class).setup().get();
        // Accepts the sync dialog so later taps reach the form and not the dialog.
        Host.confirmSync(app);
    }

    private static String shown(Spinner spinner) {
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            // Every adapter item must be a Map.Entry; the first one is the prompt shown before any
            // choice.
            names.append(((java.util.Map.Entry) spinner.getAdapter().getItem(i)).getValue()).append('|');
        }
        return names.toString();
    }

    @Test
    public void leadersDateAndSubmitNote() {
        // Level 1 lists only the first leader, because the third one has level 1 but is not an
        // observer. Level 2 lists both observers at that level, and the recipient list holds both
        // mail leaders, whether they observe or not.
        assertEquals("Choose a level|Anna|", shown(form.findViewById(R.id.spinnerLevel1)));
        assertEquals("Choose a level|Anna|Bram|", shown(form.findViewById(R.id.spinnerLevel2)));
        assertEquals("Choose a recipient|Anna|Cor|", shown(form.findViewById(R.id.spinnerEmail)));
        assertEquals(4, ((Spinner) form.findViewById(R.id.spinnerSafetyLocation)).getAdapter().getCount());
        assertEquals(4, ((Spinner) form.findViewById(R.id.adtCode)).getAdapter().getCount());

        form.findViewById(R.id.dateChooserButton).performClick();
        ShadowLooper.idleMainLooper();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // updateDate takes a zero-based month, so month 0 appears as 01 in the year-month-day
        // text.
        picker.updateDate(2024, 0, 15);
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("2024-01-15", ((TextView) form.findViewById(R.id.dateChosenTV)).getText().toString());

        form.findViewById(R.id.submitToServerButton).performClick();
        // With no legislation data available, submit shows the legislation_unavailable message
        // instead of sending.
        assertEquals(app.getString(R.string.legislation_unavailable), shadowOf(Host.dialog()).getMessage().toString());
    }

    @Test
    public void imageIsAddedAndRemovedOnlyAfterConfirmation() throws Exception {
        // A real 20 by 20 PNG is written so the picked URI points to actual image content.
        File image = File.createTempFile("observation", ".png");
        image.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        form.findViewById(R.id.imageAddButton).performClick();
        // 1930 is the request code the add button uses; the content picker is wrapped in the
        // started intent's EXTRA_INTENT, as a chooser is.
        ShadowActivity.IntentForResult request = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(1930, request.requestCode);
        Intent pick = request.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // Hands the pick result to the form as the picker would on success.
        shadowOf(form).receiveResult(request.intent, android.app.Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(image)));

        ViewGroup previews = form.findViewById(R.id.imagePreviewLayout);
        assertEquals(1, previews.getChildCount());
        // After one image the add button is hidden, so no second image can be picked.
        assertEquals(View.GONE, form.findViewById(R.id.imageAddButton).getVisibility());

        assertTrue(previews.getChildAt(0).performLongClick());
        assertNotNull(Host.dialog());
        // The negative button keeps the image; only the positive button removes it.
        Host.tap(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(1, previews.getChildCount());

        previews.getChildAt(0).performLongClick();
        Host.tap(AlertDialog.BUTTON_POSITIVE);
        assertEquals(0, previews.getChildCount());
        // Removing the only image shows the add button again.
        assertEquals(View.VISIBLE, form.findViewById(R.id.imageAddButton).getVisibility());
    }
}
