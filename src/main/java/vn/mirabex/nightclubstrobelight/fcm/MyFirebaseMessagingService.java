/*
 * Turns incoming Firebase Cloud Messaging messages into a single status-bar notification. A
 * message with a data payload is treated as an upgrade offer: it is acted on only when it has an
 * "upgrade" key whose numeric value exceeds the installed versionCode, and the notification opens
 * UpgradeActivity. A message with no data payload falls back to its notification body and opens
 * MainActivity. Both paths end in sendNotification, which always posts under notification id 0, so
 * a newer notification replaces the one already shown.
 */
package vn.mirabex.nightclubstrobelight.fcm;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import vn.mirabex.nightclubstrobelight.Constants;
import vn.mirabex.nightclubstrobelight.MainActivity;
import vn.mirabex.nightclubstrobelight.R;
import vn.mirabex.nightclubstrobelight.UpgradeActivity;
import vn.mirabex.nightclubstrobelight.Utils;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        // Any data payload takes this branch, so a data message without an "upgrade" key produces
        // no notification at all, even if it also carries a notification part.
        if(remoteMessage.getData().size() > 0) {
            final Map<String,String> extras = remoteMessage.getData();
            if(extras.containsKey("upgrade")) {
                final String versionUpgrade = extras.get("upgrade");
                // The advertised version is stored before it is parsed, so even a non-numeric
                // value is saved although no notification follows.
                Utils.saveString(this,Constants.VERSION,versionUpgrade);
                try{
                    PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                    // A NumberFormatException from the parse below lands in the same catch as a
                    // missing package, and both simply skip the notification.
                    final long currentVersion = pInfo.versionCode;
                    // Both sides are compared as numbers, so version 10 is newer than 9.
                    if(Long.parseLong(versionUpgrade) > currentVersion) {
                        // The "msg" value becomes the notification text; if it is absent, the
                        // notification shows only the fixed title.
                        String title = extras.get("msg");
                        sendNotification(title,UpgradeActivity.class);
                    }
                }catch (PackageManager.NameNotFoundException | NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }
        else {
            sendNotify(remoteMessage);
        }
    }


    /**
     * Only a message with a notification part produces anything here; its body is shown and the
     * tap opens MainActivity through the null class argument.
     */
    private void sendNotify(RemoteMessage remoteMessage) {
        if (remoteMessage.getNotification() != null) {
            final String msg = remoteMessage.getNotification().getBody();
            sendNotification(msg, null);
        }
    }



    /**
     * A null activityClass defaults to MainActivity, so callers pass null for the ordinary launch
     * screen.
     */
    private void sendNotification(String messageBody, Class<?> activityClass) {
        if(activityClass == null) {
            activityClass = MainActivity.class;
        }

        Intent intent = new Intent(this, activityClass);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 with FLAG_ONE_SHOT means the tap intent can fire only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT);

        NotificationCompat.Builder notificationBuilder = new android.support.v7.app.NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle("Night Club Strobe Light")
                .setContentText(messageBody)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        notificationBuilder.setSound(defaultSoundUri);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Fixed id 0 means each new notification overwrites the previous one rather than stacking.
        notificationManager.notify(0, notificationBuilder.build());
    }
}
