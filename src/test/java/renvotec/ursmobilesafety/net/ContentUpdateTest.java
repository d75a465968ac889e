/*
 * Tests UpdateChecker against the stub server. Each target's file is saved in a private directory,
 * the MD5 of the saved file is stored as its version in the global preferences, and an
 * "updateAvailableIntent" local broadcast is sent. A receiver registered before each test and
 * unregistered after sums the updateAvailable extras into broadcasts, which the tests wait on. The
 * cases are a first download of all three targets, an unchanged recheck, a changed file, and a
 * download whose bytes don't match the version asked for.
 */
package renvotec.ursmobilesafety.net;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import renvotec.ursmobilesafety.Host;
import renvotec.ursmobilesafety.R;
import renvotec.ursmobilesafety.storage.FileMd5Hasher;

/** Content updates (UpdateChecker, net.DownloadTask) against the server. */
@RunWith(RobolectricTestRunner.class)
public class ContentUpdateTest {
    @Rule
    public Host host = new Host();

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Running sum of the extras received; the tests compare it with the number of downloads
     * expected so far.
     */
    private int broadcasts;
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without the extra, or with 0, leaves the count unchanged.
            broadcasts += intent.getIntExtra("updateAvailable", 0);
        }
    };

    @Before
    public void listen() {
        LocalBroadcastManager.getInstance(app).registerReceiver(receiver, new IntentFilter("updateAvailableIntent"));
    }

    @After
    public void stopListening() {
        LocalBroadcastManager.getInstance(app).unregisterReceiver(receiver);
    }

    private File saved(int dir, int name) {
        // Both the directory and the file name come from string resources, resolved in the app's
        // private storage.
        return new File(app.getDir(app.getString(dir), Context.MODE_PRIVATE), app.getString(name));
    }

    private String versionOf(int key) {
        // Returns null when no version has been stored under the key.
        return app.getSharedPreferences(app.getString(R.string.global_prefs_name), Context.MODE_PRIVATE)
                .getString(app.getString(key), null);
    }

    @Test
    public void eachContentFileIsDownloadedAndAChangedChecklistAgain() throws Exception {
        // as MainActivity creates and starts them
        for (String target : new String[]{"checklist", "questionlist", "projectleaders"}) {
            new UpdateChecker(app, target).checkForUpdates();
        }
        // One counted broadcast per target, so 3 means all three downloads completed.
        Host.waitFor(() -> broadcasts == 3);

        assertEquals(3, broadcasts);
        assertEquals(new String(Files.readAllBytes(Paths.get("stubs/server/data/projectleaders.json"))),
                new String(Files.readAllBytes(saved(R.string.leaders_directoryName, R.string.leaders_targetFileName).toPath())));
        // The stored version of the question list equals the MD5 of the file on disk.
        assertEquals(FileMd5Hasher.md5OfFile(saved(R.string.questions_directoryName, R.string.questions_targetFileName)),
                versionOf(R.string.questions_remotePrefKey));

        // unchanged: only the version is asked
        new UpdateChecker(app, "checklist").checkForUpdates();
        // Two finishTasks calls let the chained background steps run. The recheck adds exactly one
        // request, the version GET at index 6, and no content download.
        Host.finishTasks();
        Host.finishTasks();
        assertEquals(7, host.server.requests().size());
        assertEquals("GET /content/checklist/version?lang=en", host.server.requests().get(6));

        String changed = "{\"items\":[\"Is the ladder secured?\"]}";
        // Once the server publishes new checklist bytes, the next check downloads them, the count
        // reaches 4, and both the file and its stored version change.
        host.server.publish("checklist", changed.getBytes(StandardCharsets.UTF_8));
        new UpdateChecker(app, "checklist").checkForUpdates();
        Host.waitFor(() -> broadcasts == 4);

        File checklist = saved(R.string.checklist_directoryName, R.string.checklist_targetFileName);
        assertEquals(changed, new String(Files.readAllBytes(checklist.toPath()), StandardCharsets.UTF_8));
        assertEquals(FileMd5Hasher.md5OfFile(checklist), versionOf(R.string.checklist_remotePrefKey));
    }

    @Test
    public void aDownloadNotMatchingItsVersionKeepsTheOldFileAndVersion() throws Exception {
        new UpdateChecker(app, "checklist").checkForUpdates();
        Host.waitFor(() -> broadcasts == 1);
        File checklist = saved(R.string.checklist_directoryName, R.string.checklist_targetFileName);
        String before = FileMd5Hasher.md5OfFile(checklist);

        // the file changed on the server after its version was read
        host.server.publish("checklist", "{\"items\":[]}".getBytes(StandardCharsets.UTF_8));
        // The version passed in does not match the MD5 of the newly published bytes. No broadcast
        // is sent, and the file and its stored version keep the values from before.
        new UpdateChecker(app, "checklist").downloadUpdate("0123456789abcdef0123456789abcdef");
        Host.finishTasks();

        assertEquals(1, broadcasts);
        assertEquals(before, FileMd5Hasher.md5OfFile(checklist));
        assertEquals(before, versionOf(R.string.checklist_remotePrefKey));
    }
}
