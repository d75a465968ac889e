package renvotec.ursmobilesafety.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.FileProvider;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import renvotec.ursmobilesafety.Host;
import renvotec.ursmobilesafety.phone.PhoneNumberStore;
import renvotec.ursmobilesafety.storage.FileMd5Hasher;
import stubserver.BackendServer;

/** The app update (UpdateController), its postpone rules and the installed-version report. */
@RunWith(RobolectricTestRunner.class)
public class AppUpdateTest {
    @Rule
    public Host host = new Host();
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * One entry per result broadcast, in arrival order; a broadcast without the extra counts as
     * false.
     */
    private final List<Boolean> results = new ArrayList<>();
    private UpdateController controller;

    /**
     * The number saved here comes back as the user field of the installed-version report. The
     * receiver is registered before any test calls the controller, so no result is missed.
     */
    @Before
    public void setUp() {
        new PhoneNumberStore(app).saveNumber("+31 6 12345678");
        // as MainActivity creates it and listens for its results
        String action = app.getPackageName() + ".UPDATE_APK_STATE";
        controller = new UpdateController(app, action);
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                results.add(intent.getBooleanExtra("DOWNLOAD_SUCESSFUL", false));
            }
        }, new IntentFilter(action));
    }

    @Test
    public void newerVersionIsDownloadedAnnouncedAndOpensTheInstaller() throws Exception {
        controller.checkForNewVersion(true, true);
        Host.waitFor(() -> results.size() == 1);

        assertEquals(List.of(true), results);
        // The stored final file must match, by MD5, the archive the server hands out.
        assertEquals(FileMd5Hasher.md5OfFile(Paths.get("target/update.apk").toFile()),
                FileMd5Hasher.md5OfFile(new UpdateFileManager(app).getFinalFile()));

        // checked again online the stored file is not fetched again; offline its archive is read
        controller.checkForNewVersion(true, true);
        // False as the second argument is the offline check, which reads the stored archive
        // instead of asking the server.
        controller.checkForNewVersion(true, false);
        Host.waitFor(() -> results.size() == 3);
        assertEquals(List.of(true, true, true), results);
        // Three checks but a single file request: only the first check downloaded the archive.
        assertEquals(1, host.server.requests().stream().filter(r -> r.startsWith("GET /app/file")).count());

        controller.openInstaller();
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The URI's authority must resolve to a FileProvider that the app declares.
        assertEquals(FileProvider.class.getName(),
                app.getPackageManager().resolveContentProvider(install.getData().getAuthority(), 0).name);
        // Masking out the other flags checks only that read permission is granted.
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);

        // a stored archive cut short is not offered offline
        Path stored = new UpdateFileManager(app).getFinalFile().toPath();
        // Keeps only the first 100 bytes, so the stored archive is no longer whole.
        Files.write(stored, Arrays.copyOf(Files.readAllBytes(stored), 100));
        controller.checkForNewVersion(true, false);
        // No broadcast is expected here, so pending work is finished before checking that the
        // count is still three.
        Host.finishTasks();
        assertEquals(3, results.size());
    }

    @Test
    public void badDownloadsAreRefusedAndCountTowardsThePostponeLimit() throws Exception {
        UpdatePrefs prefs = new UpdatePrefs(app);
        // the file changed on the server after its checksum was read
        controller.startDownload("0123456789abcdef0123456789abcdef", true);
        // A checksum that cannot match the served file makes the download fail: one false result
        // and one postponement counted.
        Host.waitFor(() -> results.size() == 1);
        assertEquals(1, prefs.getPostponeCount());

        // an archive of another package
        Path data = folder.getRoot().toPath();
        for (String name : new String[]{"checklist.json", "questionlist.json", "projectleaders.json"}) {
            Files.copy(Paths.get("stubs/server/data", name), data.resolve(name));
        }
        // Since the server computes the checksum from this file, the checksum matches and only the
        // package name differs.
        Files.write(data.resolve("other.apk"), otherPackage());
        // Version 1.1, code 2 is newer than the installed 1.0, code 1, so the controller downloads
        // other.apk.
        Files.write(data.resolve("update.json"), "{\"version_name\":\"1.1\",\"version_code\":2,\"file\":\"other.apk\"}".getBytes());
        // Stopped first to free port 8765, which the new server must take because the app's URLs
        // name it.
        host.server.stop();
        host.server = new BackendServer(8765, data).start();
        controller.checkForNewVersion(true, true);
        Host.waitFor(() -> results.size() == 2);
        // The foreign package is refused like a bad checksum: the count goes to 2 and no final
        // file is kept.
        assertEquals(2, prefs.getPostponeCount());
        assertFalse(new UpdateFileManager(app).hasFinalFile());

        // at the limit nothing is downloaded and the prompt comes at once
        while (prefs.getPostponeCount() < controller.getPostponeLimit()) {
            prefs.incrementPostponeCount();
        }
        int requests = host.server.requests().size();
        controller.checkForNewVersion(true, true);
        Host.waitFor(() -> results.size() == 3);
        assertEquals(List.of(false, false, false), results);
        // Exactly one more request reaches the server, so the archive is not fetched, and the
        // third result is false.
        assertEquals(requests + 1, host.server.requests().size());
    }

    @Test
    public void repliesSpreadOverLinesAreReadWhole() throws Exception {
        // Every JSON answer now spans several lines; both the update check and the version report
        // must still read it.
        host.server.prettyPrint(true);
        controller.checkForNewVersion(true, true);
        controller.reportInstalledVersion();
        Host.waitFor(() -> results.size() == 1 && "1.0".equals(new UpdatePrefs(app).getVersionName()));
        assertEquals(List.of(true), results);
    }

    /** the update archive with its package name changed */
    private static byte[] otherPackage() throws Exception {
        // Encoding the name as UTF-16LE and reading those bytes as ISO-8859-1 gives one char per
        // byte, so replace works byte for byte on binary entries. Both names have the same length,
        // so every entry keeps its size.
        String own = new String("renvotec.ursmobilesafety".getBytes(StandardCharsets.UTF_16LE), StandardCharsets.ISO_8859_1);
        String other = new String("renvotec.ursmobilesafetx".getBytes(StandardCharsets.UTF_16LE), StandardCharsets.ISO_8859_1);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipInputStream in = new ZipInputStream(new FileInputStream("target/update.apk"));
             ZipOutputStream zip = new ZipOutputStream(out)) {
            for (ZipEntry entry = in.getNextEntry(); entry != null; entry = in.getNextEntry()) {
                // A fresh ZipEntry takes only the name, so the size and CRC are computed anew for
                // the changed bytes.
                zip.putNextEntry(new ZipEntry(entry.getName()));
                zip.write(new String(in.readAllBytes(), StandardCharsets.ISO_8859_1).replace(own, other)
                        .getBytes(StandardCharsets.ISO_8859_1));
            }
        }
        return out.toByteArray();
    }

    @Test
    public void newerVersionComparesTheNameThenTheCode() {
        UpdateFileManager installed = new UpdateFileManager(app); // 1.0, code 1
        // The name decides first: 1.1 beats 1.0 with any code; with equal names the higher code 2
        // wins.
        assertTrue(installed.isNewerVersion("1.1", 1L));
        assertTrue(installed.isNewerVersion("1.0", 2L));
        assertFalse(installed.isNewerVersion("1.0", 1L));
        // A lower name loses even with a higher code, and a null name is never newer.
        assertFalse(installed.isNewerVersion("0.9", 5L));
        assertFalse(installed.isNewerVersion(null, 5L));

        // The installed name comes from the package info, so a new manager is built after changing
        // it.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.10";
        assertTrue(new UpdateFileManager(app).isNewerVersion("2.0", 1L));
    }

    @Test
    public void postponeHoldsThePromptFor24Hours() throws Exception {
        assertTrue(controller.shouldPromptInstall());
        controller.postpone("HOURS", 24);
        assertFalse(controller.shouldPromptInstall());

        UpdatePrefs prefs = new UpdatePrefs(app);
        // The postponement end is stored as text in this pattern, in the default time zone.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long until = format.parse(prefs.getPostponedUntil()).getTime();
        // Allows one minute between the postpone call and this check.
        assertTrue(Math.abs(System.currentTimeMillis() + 24 * 3600_000L - until) <= 60_000L);

        // An end one second in the past makes the prompt due again.
        prefs.setPostponedUntil(format.format(new Date(System.currentTimeMillis() - 1000)));
        assertTrue(controller.shouldPromptInstall());
    }

    @Test
    public void installedVersionIsReportedOnceAndEndsThePostponement() throws Exception {
        controller.postpone("HOURS", 24);
        controller.reportInstalledVersion();
        Host.waitFor(() -> "1.0".equals(new UpdatePrefs(app).getVersionName()));

        // The server keeps only bodies naming USER_VERSION and installed_version; the user field
        // carries the number saved in setUp.
        JSONObject report = new JSONObject(host.server.installs().get(0));
        assertEquals("+31 6 12345678", report.getString("user"));
        assertEquals("1.0", report.getJSONObject("installed_version").getString("name"));
        assertEquals(1, report.getJSONObject("installed_version").getLong("code"));
        assertTrue(controller.shouldPromptInstall());

        controller.reportInstalledVersion();
        Host.finishTasks();
        // The second report for the same version sends nothing, so the server still holds one.
        assertEquals(1, host.server.installs().size());
    }
}
