/*
 * Pushes GCM-style broadcasts through GcmBroadcastReceiver into GCMNotificationIntentService and
 * checks through DbaseHelper which messages become rows. The cases are plain messages, a
 * deleted_messages type that must not be stored, a message with no title, and an upgrade that
 * empties the table.
 */
package com.belnofen.page.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GCMNotificationIntentServiceTest {
    /**
     * Robolectric gives each test a fresh application and data directory, so every count below
     * starts from an empty database.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** Broadcasts a message as GCM would and runs the service that the receiver starts, as the host would. */
    private void deliver(String messageType, String title, String message) {
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName())
                .putExtra("title", title).putExtra("message", message);
        // With no message_type extra, GoogleCloudMessaging.getMessageType reports the plain
        // message type.
        if (messageType != null) {
            intent.putExtra("message_type", messageType);
        }
        app.sendBroadcast(intent);
        // Idling runs the receiver, and Robolectric records the service it starts rather than
        // running it.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        // handleIntent runs the service's work synchronously on the test thread, so its rows exist
        // when deliver returns.
        Robolectric.buildIntentService(GCMNotificationIntentService.class, started).create().handleIntent();
    }

    @Test
    public void eachPushMessageIsStoredAsARow() {
        deliver(null, "Hello", "First message");
        deliver(null, "Again", "Second message");
        deliver("deleted_messages", "Gone", "Deleted on the server");

        DbaseHelper dbaseHelper = new DbaseHelper(app);
        // Three deliveries give two rows, because the deleted_messages one is not stored.
        assertEquals(2, dbaseHelper.getEventInfo().getCount());
        Cursor rows = dbaseHelper.getAllData();
        assertEquals(2, rows.getCount());
        // Rows are expected back in delivery order.
        rows.moveToFirst();
        assertEquals("Hello", rows.getString(rows.getColumnIndex(DbaseHelper.MESSAGE_TITLE)));
        assertEquals("First message", rows.getString(rows.getColumnIndex(DbaseHelper.MESSAGE_TEXT)));
        rows.moveToNext();
        assertEquals("Again", rows.getString(rows.getColumnIndex(DbaseHelper.MESSAGE_TITLE)));
        assertEquals("Second message", rows.getString(rows.getColumnIndex(DbaseHelper.MESSAGE_TEXT)));
    }

    @Test
    public void aMessageWithoutATitleIsStillStored() {
        deliver(null, null, "No title");

        Cursor rows = new DbaseHelper(app).getAllData();
        assertEquals(1, rows.getCount());
        rows.moveToFirst();
        assertEquals("No title", rows.getString(rows.getColumnIndex(DbaseHelper.MESSAGE_TEXT)));
    }

    @Test
    public void upgradeMakesTheMessageTableAnew() {
        deliver(null, "Hello", "First message");

        DbaseHelper dbaseHelper = new DbaseHelper(app);
        // onUpgrade is called directly from version to version + 1, and the table must come back
        // empty.
        dbaseHelper.onUpgrade(dbaseHelper.getWritableDatabase(), DbaseHelper.version, DbaseHelper.version + 1);
        assertEquals(0, dbaseHelper.getAllData().getCount());
    }
}
