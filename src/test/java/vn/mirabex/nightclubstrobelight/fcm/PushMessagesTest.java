/*
 * Tests of push-message handling. Each test builds an Intent as the platform delivers it, with the
 * MESSAGING_EVENT action and the payload as extras. It runs MyFirebaseMessagingService on it and
 * checks three things: the notifications posted, the version saved in preferences, and the screen
 * each notification opens. The last test checks the store link of UpgradeActivity.
 */
package vn.mirabex.nightclubstrobelight.fcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import vn.mirabex.nightclubstrobelight.Constants;
import vn.mirabex.nightclubstrobelight.MainActivity;
import vn.mirabex.nightclubstrobelight.UpgradeActivity;
import vn.mirabex.nightclubstrobelight.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushMessagesTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /** Delivers a message the way the platform does: an Intent to the service, its extras the payload. */
    private ShadowNotificationManager deliver(String... keysAndValues) {
        Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT");
        // The arguments are read as key and value pairs, so an odd count throws at i + 1.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            intent.putExtra(keysAndValues[i], keysAndValues[i + 1]);
        }
        // Flags 0 and start id 1; the service handles the message inside startCommand.
        Robolectric.buildService(MyFirebaseMessagingService.class, intent).create().startCommand(0, 1);
        // The same application-wide manager is returned on each call, so its count covers every
        // message delivered so far in the test.
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    private static Intent opened(Notification notification) {
        // The content intent's saved Intent names the activity that a tap on the notification
        // opens.
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    @Test
    public void aNewerUpgradeIsSavedAndItsNotificationOpensTheUpgradeScreen() {
        // Version "2" is newer than the installed app.
        ShadowNotificationManager notifications = deliver("upgrade", "2", "msg", "Version 2 is out");

        assertEquals("2", Utils.getString(context, Constants.VERSION, null));
        assertEquals(1, notifications.size());
        Notification notification = notifications.getNotification(0);
        assertEquals("Version 2 is out", shadowOf(notification).getContentText().toString());
        assertEquals(UpgradeActivity.class.getName(), opened(notification).getComponent().getClassName());
    }

    @Test
    public void anUpgradeNotNewerIsSavedWithoutANotification() {
        // The version is saved even when it is not newer, but then nothing is posted.
        ShadowNotificationManager notifications = deliver("upgrade", "1", "msg", "Same version");

        assertEquals("1", Utils.getString(context, Constants.VERSION, null));
        assertEquals(0, notifications.size());
    }

    @Test
    public void upgradeVersionsCompareAsNumbers() throws Exception {
        // With versionCode 9, a string comparison would put "10" before "9". One notification
        // therefore proves the versions are compared as numbers.
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).versionCode = 9;

        assertEquals(1, deliver("upgrade", "10", "msg", "Version 10 is out").size());
    }

    @Test
    public void aNotificationMessageOpensTheStrobeScreen() {
        ShadowNotificationManager notifications = deliver("gcm.notification.body", "Party tonight");

        assertEquals(1, notifications.size());
        Notification notification = notifications.getNotification(0);
        assertEquals("Party tonight", shadowOf(notification).getContentText().toString());
        assertEquals(MainActivity.class.getName(), opened(notification).getComponent().getClassName());
    }

    @Test
    public void aMessageWithNeitherPostsNothing() {
        // google.message_id is neither data nor a notification field. The second call's count of 0
        // covers both messages.
        assertEquals(0, deliver("google.message_id", "42").size());
        assertEquals(0, deliver("other", "value").size());
    }

    @Test
    public void theUpgradeScreenSendsTheUserToTheStorePage() {
        UpgradeActivity upgrade = Robolectric.buildActivity(UpgradeActivity.class).setup().get();

        Intent store = shadowOf(upgrade).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The first Intent, with the market: scheme, is recorded here. Since it did not fail, the
        // web fallback is not taken.
        assertEquals(Uri.parse("market://details?id=vn.mirabex.nightclubstrobelight"), store.getData());
        // finish() runs in onCreate right after the store page is opened.
        assertTrue(upgrade.isFinishing());
    }
}
