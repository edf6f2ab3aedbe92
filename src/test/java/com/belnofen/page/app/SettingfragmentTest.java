/*
 * Drives the settings screen as a user would. Each test fills a temporary folder with PDFs, starts
 * BackendServer over it with a chosen newest version, and launches the app through AppStart. The
 * tests then check the configstr given to the fragment, the starting toggle and refresh images,
 * and the update offer for a newer version. They also cover downloads into voltish when sync is
 * switched on, the offline toast, and the uninstall dialog with its server call.
 */
package com.belnofen.page.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.ToggleButton;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;

import backend.BackendServer;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingfragmentTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private File pdfs;
    private final File voltish = new File(Environment.getExternalStorageDirectory(), "voltish");
    private BackendServer backend;
    private MainActivity main;

    @Before
    public void makePdfFolder() throws Exception {
        pdfs = Files.createTempDirectory("pdfs").toFile();
    }

    /**
     * Stops the server each test started, so its thread and port do not carry into the next test.
     */
    @After
    public void stopBackend() {
        backend.stop();
    }

    /**
     * The server must be up before launch because serve sets the proxy that routes api.example to
     * it, and Splash posts to homea.php at once.
     */
    private void open(String serverVersion) throws Exception {
        backend = AppStart.serve(pdfs, serverVersion);
        main = AppStart.launch();
    }

    /**
     * Each file gets distinct content such as "%PDF-1.4 a.pdf", so downloads can be matched byte
     * for byte. BackendServer reports the last-modified value as lastupdate.
     */
    private byte[] pdf(String name, long lastModified) throws Exception {
        File file = new File(pdfs, name);
        Files.write(file.toPath(), ("%PDF-1.4 " + name).getBytes());
        file.setLastModified(lastModified);
        return Files.readAllBytes(file.toPath());
    }

    /**
     * BackendServer keeps one configstr per imei, so asking again for the same device gives the
     * app's value. After uninstall.php drops it, a new random one is made.
     */
    private String configstr() throws Exception {
        HashMap<String, String> data = new HashMap<String, String>();
        data.put("imei", AppStart.DEVICE_ID);
        data.put("ver", "1.0");
        String answer = new RegisterUserClass().sendPostRequest("http://api.example/myapp/homea.php?", data);
        return new JSONObject(answer).getJSONObject("data").getString("configstr");
    }

    private void disconnect() {
        // With no active network info, getActiveNetworkInfo returns null.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /**
     * The tests using this start with PDFs waiting, which leaves the toggle on, so two clicks turn
     * sync off and then back on.
     */
    private void switchSyncOffAndOn() {
        ToggleButton toggle = main.findViewById(R.id.toggle);
        toggle.performClick();
        toggle.performClick();
    }

    private void clickUninstall(int button) {
        main.findViewById(R.id.unintall_img).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Do you really want to uninstall", shadowOf(dialog).getTitle());
        dialog.getButton(button).performClick();
        // Advancing the clock 5 seconds lets work that the button posts with a delay run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
    }

    /**
     * A missing file or a read failure counts as not holding the bytes.
     */
    private static boolean holds(File file, byte[] bytes) {
        try {
            return file.isFile() && Arrays.equals(bytes, Files.readAllBytes(file.toPath()));
        } catch (IOException e) {
            return false;
        }
    }

    @Test
    public void startShowsTheServersConfigAndStatus() throws Exception {
        pdf("a.pdf", 1000000000000L);
        open("1.1");

        // A second homea.php answer for the same device must match what Splash passed on.
        assertEquals(configstr(), main.getSupportFragmentManager().findFragmentById(R.id.container)
                .getArguments().getString("getstring_url"));
        ToggleButton toggle = main.findViewById(R.id.toggle);
        // With a.pdf unsent, BackendServer answers status "true", and the toggle must start green.
        assertEquals(R.drawable.green_togle, shadowOf(toggle.getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.refresh_gray, shadowOf(MainActivity.refresh.getDrawable()).getCreatedFromResId());
        assertFalse(MainActivity.refresh.isClickable());
    }

    @Test
    public void newServerVersionOffersItsInstall() throws Exception {
        open("2.0");

        // The dialog appears only after background work, so the looper and pool are run until it
        // does.
        AlertDialog dialog = AppStart.runUntil(ShadowAlertDialog::getLatestAlertDialog);
        assertEquals("New Version Available", shadowOf(dialog).getTitle());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // The install intent opens the versionupdateurl from the homea.php reply.
        assertEquals("http://api.example/myapp/update.apk", install.getDataString());
        assertTrue(main.isFinishing());
    }

    @Test
    public void switchingSyncOnDownloadsTheServersPdfs() throws Exception {
        byte[] first = pdf("a.pdf", 1000000000000L);
        byte[] second = pdf("b.pdf", 1000000000000L);
        open("1.1");

        switchSyncOffAndOn();
        // Sync being on is stored under the key "true" with the value "true".
        assertEquals("true", main.getSharedPreferences(Settingfragment.PREFS_NAME1, 0).getString("true", null));
        //two documents of the same date are both kept, each under its own name
        AppStart.runUntil(() -> holds(new File(voltish, "a.pdf"), first) && holds(new File(voltish, "b.pdf"), second));
    }

    @Test
    public void switchingSyncOnOfflineToastsAndDownloadsNothing() throws Exception {
        pdf("a.pdf", 1000000000000L);
        open("1.1");
        // Disconnecting after open lets the launch still reach the server.
        disconnect();

        switchSyncOffAndOn();
        assertEquals("No network connection available.", ShadowToast.getTextOfLatestToast());
        // Waiting 5 seconds of uptime, with the pool idle, gives any delayed download its chance
        // before voltish is checked.
        long later = SystemClock.uptimeMillis() + 5000;
        AppStart.runUntil(() -> SystemClock.uptimeMillis() > later && AppStart.quiet());
        assertFalse(voltish.exists());
    }

    @Test
    public void uninstallTellsTheServerAndStartsTheUninstaller() throws Exception {
        open("1.1");
        String configstr = configstr();

        clickUninstall(AlertDialog.BUTTON_POSITIVE);
        Intent delete = AppStart.runUntil(() -> shadowOf(app).getNextStartedActivity());
        assertEquals(Intent.ACTION_DELETE, delete.getAction());
        assertEquals("package:com.belnofen.page.app", delete.getDataString());
        // A changed configstr shows uninstall.php reached the server and removed the old one.
        assertNotEquals(configstr, configstr());
    }

    @Test
    public void uninstallCancelledOrOfflineLeavesAppAndServerAlone() throws Exception {
        open("1.1");
        String configstr = configstr();

        // Cancel must do nothing. The offline confirm that follows must only show the toast.
        clickUninstall(AlertDialog.BUTTON_NEGATIVE);
        disconnect();
        clickUninstall(AlertDialog.BUTTON_POSITIVE);
        assertEquals("No network connection available.", ShadowToast.getTextOfLatestToast());
        AppStart.runUntil(AppStart::quiet);
        assertNull(shadowOf(app).getNextStartedActivity());
        // An unchanged configstr shows uninstall.php was never called.
        assertEquals(configstr, configstr());
    }
}
