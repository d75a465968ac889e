package renvotec.ursmobilesafety;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ChecklistHistoryTest {
    @Rule
    public Host host = new Host();

    @Test
    public void downloadedChecklistShowsAfterReload() throws Exception {
        checklistActivity screen = Robolectric.buildActivity(checklistActivity.class).setup().get();
        Host.confirmSync(RuntimeEnvironment.getApplication());
        ListView list = screen.findViewById(R.id.checklistView);
        assertEquals(5, list.getAdapter().getCount());

        View reload = screen.findViewById(R.id.confirm);
        Host.waitFor(() -> reload.getVisibility() == View.VISIBLE);
        reload.performClick();
        Host.waitFor(() -> list.getAdapter().getCount() != 5);

        assertTrue(host.server.requests().contains("GET /content/checklist?lang=en"));
        assertEquals("Is the work permit signed?", list.getAdapter().getItem(0));
    }
}
