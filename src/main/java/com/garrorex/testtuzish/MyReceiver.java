/*
 * Builds and posts a notification showing the word and meaning last stored in the "word"
 * preferences; tapping it opens MainActivity. The broadcast comes from the daily alarm
 * NewWordFragment schedules, and the stored values come from the random picks made by MainActivity
 * and NewWordFragment.
 */
package com.garrorex.testtuzish;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

public class MyReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        SharedPreferences prefs = context.getSharedPreferences("word", Context.MODE_PRIVATE);
        Log.e("CheckWord12", prefs.getString("Word", ""));
        Log.e("CheckMeaing12", prefs.getString("Meaning", ""));


        // A missing key gives an empty string, so the text still shows both labels with nothing
        // after them.
        String MyWord = prefs.getString("Word", "");
        String MyMeaning = prefs.getString("Meaning", "");


        NotificationManager mManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Intent notificationIntent = new Intent(context,
                MainActivity.class);
        // With both flags, an existing MainActivity at the top of the task is reused instead of a
        // new one being stacked.
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 with FLAG_UPDATE_CURRENT keeps a single PendingIntent and updates its
        // intent.
        PendingIntent pendingNotificationIntent = PendingIntent.getActivity(
                context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Channels are needed from Android 8.0 on. The channel id is the package name and its
            // name is the app name.
            NotificationChannel channel = new NotificationChannel(context.getPackageName(), context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT);
            channel.enableVibration(true);
            // No delay, then 500 ms of vibration.
            channel.setVibrationPattern(new long[]{ 0, 500 });
            mManager.createNotificationChannel(channel);
            builder = new Notification.Builder(context, channel.getId());
        } else {
            builder = new Notification.Builder(context);
        }
        builder.setSmallIcon(R.drawable.small);


        // The logo is scaled to 100 by 100 pixels without filtering.
        Bitmap b = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.logo), 100, 100, false);
        Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        builder.setContentTitle(context.getResources().getString(R.string.dictionary)).setContentText(context.getResources().getString(R.string.word) + " : " + MyWord + "  " + context.getResources().getString(R.string.meaning) + " : " + MyMeaning).setAutoCancel(true).setLargeIcon(b)
                .setSound(alarmSound).setContentIntent(pendingNotificationIntent);

        // The fixed id 0 makes each alarm replace the previous notification.
        mManager.notify(0, builder.build());

    }

}
