package com.belnofen.page.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.ToggleButton;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.Supplier;

import backend.BackendServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: does the host's part, and no more. It serves a folder of PDFs from the backend stand-in,
 * launches Splash as Android would, builds each activity that is started and prints what the settings
 * screen shows. Run it with: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    static final String DEVICE_ID = "356938035643809";

    /** Starts the backend stand-in on loopback and points the JVM's http proxy at it. */
    static BackendServer serve(File pdfs, String version) throws IOException {
        BackendServer backend = new BackendServer(pdfs, version);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(backend.port()));
        return backend;
    }

    /** Gives the device an id, launches Splash and builds the MainActivity that it starts. */
    static MainActivity launch() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(DEVICE_ID);
        Robolectric.buildActivity(Splash.class, new Intent(Intent.ACTION_MAIN)).setup();
        Intent started = runUntil(() -> shadowOf(app).getNextStartedActivity());
        return Robolectric.buildActivity(MainActivity.class, started).setup().get();
    }

    /** Runs the main looper, its clock and the background tasks until found gives something. */
    static <T> T runUntil(Supplier<T> found) throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            T result = found.get();
            if (result != null && !Boolean.FALSE.equals(result)) {
                return result;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    /** No background task is running or waiting. */
    static boolean quiet() {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        return pool.getActiveCount() == 0 && pool.getQueue().isEmpty();
    }

    @Test
    public void start() throws Exception {
        File pdfs = Files.createTempDirectory("pdfs").toFile();
        Files.write(new File(pdfs, "welcome.pdf").toPath(), "%PDF-1.4\n".getBytes());
        BackendServer backend = serve(pdfs, "1.1");
        MainActivity main = launch();
        runUntil(AppStart::quiet);
        ToggleButton toggle = main.findViewById(R.id.toggle);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        System.out.println("Activity: " + main.getLocalClassName());
        System.out.println("Sync toggle: " + main.getResources().getResourceEntryName(
                shadowOf(toggle.getBackground()).getCreatedFromResId()));
        System.out.println("Dialog: " + (dialog == null ? "none" : shadowOf(dialog).getTitle()));
        System.out.println("Toast: " + (ShadowToast.getLatestToast() == null ? "none" : ShadowToast.getTextOfLatestToast()));
        backend.stop();
    }
}
