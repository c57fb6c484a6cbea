/*
 * Posts a notification showing the word and meaning saved in the "word" preferences file whenever
 * this broadcast arrives. On Android O and later it first creates a channel whose id is the
 * package name, and the builder is bound to that channel; older versions use the builder without a
 * channel. Tapping the notification brings MainActivity forward. The fixed notification id means
 * each new delivery replaces the previous notification instead of adding another.
 */
package com.garrorex.testlugat;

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

public class MyReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        SharedPreferences sp = context.getSharedPreferences("word", Context.MODE_PRIVATE);

        Log.e("CheckWord12", sp.getString("Word", ""));
        Log.e("CheckMeaing12", sp.getString("Meaning", ""));

        // If nothing was ever saved, both values default to empty, and the text then shows only
        // the two labels.
        String MyWord = sp.getString("Word", "");
        String MyMeaning = sp.getString("Meaning", "");


        NotificationManager mManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent notificationIntent = new Intent(context, MainActivity.class);
        // With CLEAR_TOP and SINGLE_TOP, an existing MainActivity at the top of its task receives
        // the intent instead of a new copy being stacked on it.
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent across deliveries and
        // refreshes it with this intent.
        PendingIntent pendingNotificationIntent = PendingIntent.getActivity(context, 0,
                notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Notification.Builder builder;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O)
        {

            // Creating a channel whose id already exists does not reset the settings the user has
            // for it, so running this on every broadcast is allowed.
            NotificationChannel channel = new NotificationChannel(context.getPackageName(),
                    context.getString(R.string.app_name),
                    NotificationManager.IMPORTANCE_DEFAULT);
            channel.enableVibration(true);
            // The pattern starts vibrating with no delay and vibrates for 500 ms.
            channel.setVibrationPattern(new long[]
                    {0, 500});
            mManager.createNotificationChannel(channel);
            builder = new Notification.Builder(context, channel.getId());
        }
        else
            //noinspection deprecation
            builder = new Notification.Builder(context);


        builder.setSmallIcon(R.drawable.small);
// set the large icon , which appears on the left of the notification
        Bitmap b = BitmapFactory.decodeResource(context.getResources(), R.drawable.logo);

        // Scaled to 100 by 100 pixels without filtering before it is used as the large icon.
        Bitmap bitmap = Bitmap.createScaledBitmap(b, 100, 100, false);

// set the sound , which plays when the notification appears
        Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

// set the title , text and other notification stuff
        builder.setContentTitle(context.getResources().getString(R.string.dictionary))
                .setContentText(context.getResources().getString(R.string.word) + " : " + MyWord + "  " + context.getResources().getString(R.string.meaning) + " : " + MyMeaning)
                .setAutoCancel(true)
                .setLargeIcon(bitmap)
                .setSound(alarmSound)
                .setContentIntent(pendingNotificationIntent);
        // Id 0 is fixed, so at most one of these notifications is shown at a time.
        mManager.notify(0, builder.build());
    }
}
