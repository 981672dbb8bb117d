package com.daldenia.calculator;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

/**
 * Saves the data payload's header and body to shared preferences and shows a notification for a
 * notification payload.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {
    private static final String TAG = "MyFirebaseMsgService";
    static final String MESSAGE_HEADER = "message_header";
    static final String MESSAGE_BODY = "message_body";
    static final String KEY_SUBSCRIPTION = "subscription";
    static final String KEY_PREMIUM = "premium";

    SharedPreferences sharedPref;

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());
            // Store the header within sharedPref
            if(remoteMessage.getData().containsKey(MESSAGE_HEADER)) {
                Map<String,String> map = remoteMessage.getData();
                String header = map.get(MESSAGE_HEADER);
                // Uses the preferences file name from MainActivity so the app reads back the same
                // file.
                sharedPref = this.getSharedPreferences(MainActivity.Companion.getPREFS_NAME(), Activity.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putString(MESSAGE_HEADER,header);
                // apply() updates the in-memory preferences at once and writes to disk in the
                // background.
                editor.apply();
            }
            // Store the body within sharedPref
            if(remoteMessage.getData().containsKey(MESSAGE_BODY)) {
                Map<String,String> map = remoteMessage.getData();
                String body = map.get(MESSAGE_BODY);
                sharedPref = this.getSharedPreferences(MainActivity.Companion.getPREFS_NAME(), Activity.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putString(MESSAGE_BODY,body);
                editor.apply();
            }
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());

            // Get message body data.
            String messageBody = remoteMessage.getNotification().getBody();

            // Create a notification using the body from the remote message.
            sendNotification(messageBody);
        }
    }

    /**
     * Create and show a simple notification containing the messageBody received.
     * Use PendingIntent.FLAG_ONE_SHOT to create the intent. This provides a single-use PendingIntent,
     * that is automatically canceled after it is used.
     *
     * @param messageBody FCM message body received.
     */
    private void sendNotification(String messageBody) {
        Intent intent = new Intent(this, MainActivity.class);
        // If MainActivity is already in the task, the activities above it are finished instead of
        // a new copy being stacked.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_ONE_SHOT lets this PendingIntent be sent only once; later taps on the same
        // notification do nothing.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_help)
                .setContentTitle("Crossover Calculator")
                .setContentText(messageBody)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // The fixed ID 0 makes each new notification replace the previous one rather than adding
        // another.
        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
    }
}
