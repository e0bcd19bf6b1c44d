/*
 * Handles incoming Firebase Cloud Messaging data messages. When the data map has an entry under
 * the channel key, the type, body and title are read and a notification is posted whose tap target
 * depends on the type. Types "0" and "5" also call AccountDetailActivity.restartAfterCompanyChange
 * after posting. Type "3" makes that call and starts the refresh activity at once, while the
 * intent is still being built. A message with no data or no channel entry is ignored.
 */
package com.dalvifen.fadi.easyaccounting;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.dalvifen.fadi.easyaccounting.payment.refresh;
import com.dalvifen.fadi.easyaccounting.suggests.ui.main.view.SuggestActivity;

public class notifMang extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        if (remoteMessage.getData().size() > 0) {
            // A message that has a title and body but no channel entry posts nothing.
            if (remoteMessage.getData().get(getString(R.string.notifchannel)) != null) {
                String re_channel = remoteMessage.getData().get(getString(R.string.notifchannel));
                String notif_tybe = remoteMessage.getData().get(getString(R.string.noif_type));
                String body = remoteMessage.getData().get(getString(R.string.MessageBody));
                String title = remoteMessage.getData().get(getString(R.string.MessageTitle));
                showNotification(title, body, notif_tybe, re_channel);
                if (notif_tybe != null)
                    if(notif_tybe.equals("0")) {
                        Log.e("unitsd","a2");
                        AccountDetailActivity.restartAfterCompanyChange(this, 6);
                    }
                    else if (notif_tybe.equals("5"))
                    {
                        Log.e("unitsd","a3");
                        AccountDetailActivity.restartAfterCompanyChange(this, 6);
                    }
                    

            }
        }
    }

    /**
     * A null or unknown type opens companysettings, "7" opens SuggestActivity, "4" opens this
     * app's own store page, and "5" opens a chat link built from body and channel.
     */
    void showNotification(String title, String body, final String notif_type, final String channel) {
        Uri notification;
        NotificationCompat.BigTextStyle bigText = new NotificationCompat.BigTextStyle();
        bigText.bigText(body);
        notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        final Intent it;
        if (notif_type == null)
            it = new Intent(getApplicationContext(), companysettings.class);
        else if (notif_type.equals("7"))
            it = new Intent(getApplicationContext(), SuggestActivity.class);
        else if (notif_type.equals("4")) {
            final String appPackageName = this.getPackageName(); // getPackageName() from Context or Activity object
            String link;

            try {
                // The link scheme depends on whether the package with this fixed name is
                // installed: found gives the market: scheme, missing gives the web link.
                this.getPackageManager().getPackageInfo("com.example.easyaccounting", 0);
                link = "market://details?id=";
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                link = "https://play.google.com/store/apps/details?id=";
            }
            it = new Intent(Intent.ACTION_VIEW, Uri.parse(link + appPackageName));
        } else if (notif_type.equals("3")) {
            // The refresh activity starts straight away with CLEAR_TASK and NEW_TASK, before the
            // notification is even posted.
            AccountDetailActivity.restartAfterCompanyChange(this, 6);
            it = new Intent(this, refresh.class);
            it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(it);
        } else if (notif_type.equals("5")) {

            it = new Intent(Intent.ACTION_VIEW, buildWhatsAppUri(body,channel));
        } else
            it = new Intent(getApplicationContext(), companysettings.class);
        // setFlags replaces every flag added before, so the pending intent carries only SINGLE_TOP
        // and CLEAR_TOP.
        it.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pi;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
            // Every notification uses request code 0 and an immutable PendingIntent.
            pi = PendingIntent.getActivity(
                    getApplicationContext(),
                    0,
                    it,
                    PendingIntent.FLAG_IMMUTABLE
            );
        } else {
            pi = PendingIntent.getActivity(
                    getApplicationContext(),
                    0,
                    it,
                    PendingIntent.FLAG_IMMUTABLE
            );
        }
        NotificationManager notificationManager =  (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            // Channel "101" is created on each message. Android keeps an existing channel's user
            // settings. The vibration pattern is 0 ms delay, 1000 on, 500 off, 1000 on.
            NotificationChannel channelA = new NotificationChannel("101", "Notification", NotificationManager.IMPORTANCE_MAX);
            channelA.setDescription("1");
            channelA.enableLights(true);
            channelA.setVibrationPattern(new long[]{0, 1000, 500, 1000});
            channelA.enableVibration(true);
            notificationManager.createNotificationChannel(channelA);
        }
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "101")
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(title)
                .setAutoCancel(true)
                .setSound(notification)
                .setContentText(body)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(body))
                .setContentIntent(pi).setStyle(bigText)
                .setWhen(System.currentTimeMillis());

        // The id is always 1, so each new notification replaces the previous one.
        notificationManager.notify(1, notificationBuilder.build());

    }
    /**
     * Builds a chat link with phoneNumber as the phone parameter. phoneNumber must also be
     * non-null, and each replace rewrites every occurrence of its prefix, not just a leading one.
     */
    public Uri buildWhatsAppUri(String message,String phoneNumber) {
        // The whole message is percent-encoded so it stays a single query value. message
        // must be non-null.
        message = Uri.encode(message);

        return Uri.parse("https://api.whatsapp.com/send?phone=" + phoneNumber.replace("0090","90").replace("00963","963")
                + "&text=" + message);
    }
}
