/*
 * Receives GCM push messages and turns each one into a preference change, a plain notification, or
 * a news notification with two action buttons. onMessageReceived routes on the msg_push value and
 * on which news extras are present, and news items are first checked against NewsController's site
 * block list. News notifications take their ids from a rotating counter kept in default
 * SharedPreferences, while plain ones use a random id. Both kinds read the no_notify preference to
 * decide whether to play a sound. The buttons start NotificationActionService with the
 * notification id and the serialized News.
 */
package com.zalvitec.newtification.broadcast;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.gcm.GcmListenerService;
import com.zalvitec.newtification.activity.MainActivity;
import com.zalvitec.newtification.activity.NewActivity;
import com.zalvitec.newtification.bean.News;
import com.zalvitec.newtification.controller.NewsController;
import com.zalvitec.newtification.util.Utils;
import com.zalvitec.newtifications.R;

import java.util.Random;

public class MyGcmListenerService extends GcmListenerService {

    private static final String TAG = "MyGcmListenerService";

    /**
     * Called when message is received.
     *
     * @param from   SenderID of the sender.
     * @param bundle Data bundle containing message data as key/value pairs.
     */
    @Override
    public void onMessageReceived(String from, Bundle bundle) {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

        String tit_push = bundle.getString("tit_push");
        String msg_push = bundle.getString("msg_push");
        String dest_push = bundle.getString("dest_push");

        String id_noticia = bundle.getString("id_noticia");
        String url_img = bundle.getString("url_img");
        String site = bundle.getString("site");

        // All three core fields are required, and a message missing any of them is dropped without
        // showing anything.
        if (tit_push == null || msg_push == null || dest_push == null) return;

        // msg_push doubles as a command word. These fixed values are checked case-insensitively
        // before the message is treated as content.
        if (msg_push.equalsIgnoreCase("you_are_pro")) {

            // Stores the string "1" under usuario_pro, then shows a notification that opens
            // MainActivity, because "app" is passed as the destination.
            prefs.edit().putString("usuario_pro", "1").apply();

            showNotificationMsg(getString(R.string.virou_pro_tit), getString(R.string.virou_pro_msg), "app");

        } else if (msg_push.equalsIgnoreCase("server_alter_config_str")) {
            // For config commands, tit_push carries the preference key and config_value carries
            // its value, so any string preference can be overwritten by name.
            PreferenceManager.getDefaultSharedPreferences(this).edit().putString(tit_push, bundle.getString("config_value")).apply();
        } else if (msg_push.equalsIgnoreCase("server_alter_config_int")) {
            // Integer.parseInt throws NumberFormatException when config_value is absent or is not
            // a decimal integer, and nothing here catches it, so the preference stays unchanged.
            PreferenceManager.getDefaultSharedPreferences(this).edit().putInt(tit_push, Integer.parseInt(bundle.getString("config_value"))).apply();
        } else if (id_noticia != null && url_img != null && site != null) {
            // This branch is reached only when id, image URL and site are all present. The block
            // list is reloaded from this context before every check.
            NewsController newsController = NewsController.getInstance();
            newsController.loadBlackList(this);
            if (newsController.siteIsBlocked(site)) {
                return;
            }

            // Maps the push fields onto News: not highlighted, the read-later label in the
            // country/category slot, an empty time, msg_push as the body and dest_push as the
            // article URL.
            showNotificationNews(
                    new News(id_noticia, false, getString(R.string.notification_read_later), site,
                            "", tit_push, msg_push, dest_push, url_img ));

        } else {
            showNotificationMsg(tit_push, msg_push, dest_push);
        }
    }

    /**
     * Posts a news notification. Tapping it opens NewActivity with the article extras, and its two
     * buttons start NotificationActionService. All of them carry the same notification id so the
     * service can cancel it.
     */
    private void showNotificationNews(News newsObj) {

        Intent intent = new Intent(this, NewActivity.class);
        intent.putExtra("title", newsObj.getTitulo());
        intent.putExtra("push", true);
        intent.putExtra("id_noticia", newsObj.getIdNoticia());
        intent.putExtra("url", newsObj.getUrlNoticia());
        intent.putExtra("url_img", newsObj.getUrlImg());
        intent.putExtra("site", newsObj.getSite());

        // The id is taken before the intents are built because it serves as the content
        // PendingIntent's request code and as an extra on both button intents.
        int notifCode = getNextIdNotification();

        // adicionar para manter apenas uma atividade na pilha
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // ação única para que cada PendingIntent seja distinto
        intent.setAction("ACTION_" + System.nanoTime());

        // usado o notifCode como requestCode
        // setando FLAG_ONE_SHOT a ação será executada apenas uma vez
        PendingIntent pendingIntent = PendingIntent.getActivity(this, /*requestCode*/notifCode,
                intent, PendingIntent.FLAG_ONE_SHOT /*flags*/);

        Intent iActionReadLater = new Intent(this, NotificationActionService.class);
        iActionReadLater.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // ação única para que cada PendingIntent seja distinto
        iActionReadLater.setAction("NOTIFIC_READ_LATER" + System.nanoTime());
        iActionReadLater.putExtra("idNotificationReadLater", notifCode);
        iActionReadLater.putExtra("newObject", newsObj);

        // Both service PendingIntents use request code 0. They stay separate only because their
        // action strings differ, since the action is part of Intent matching.
        PendingIntent pendingIntentReadLater =
                PendingIntent.getService(this, 0, iActionReadLater, PendingIntent.FLAG_ONE_SHOT);

        Intent iActionRemove = new Intent(this, NotificationActionService.class);
        iActionRemove.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // ação única para que cada PendingIntent seja distinto
        iActionRemove.setAction("NOTIFIC_REMOVE" + System.nanoTime());
        iActionRemove.putExtra("idNotificationRemove", notifCode);
        iActionRemove.putExtra("newObject", newsObj);

        PendingIntent pendingIntentRemove =
                PendingIntent.getService(this, 0, iActionRemove, PendingIntent.FLAG_ONE_SHOT);

        Uri defaultSoundUri = getNotificationSound();

        Bitmap bmpLargeIcon = BitmapFactory.decodeResource(getBaseContext().getResources(), Utils.getIconApp(getBaseContext()));

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.mipmap.notification)
                .setLargeIcon(bmpLargeIcon)
                .setContentTitle(newsObj.getTitulo())
                .setSubText(newsObj.getSite())
                .setContentText(newsObj.getNoticia())
                .setStyle(
                        new NotificationCompat.BigTextStyle()
                                .bigText(newsObj.getTitulo() + " | " + newsObj.getNoticia())
                                .setBigContentTitle(newsObj.getSite())
                )
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent)
                .setTicker(newsObj.getTitulo())
                .addAction(R.mipmap.notification_remove, Utils.isFreeVersion(this) ? getString(R.string.notification_remove) : getString(R.string.notification_block), pendingIntentRemove)
                .addAction(R.mipmap.notification_read_later, getString(R.string.notification_read_later), pendingIntentReadLater);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Posting with an id that is still showing replaces that notification. Because the ids
        // cycle from 1 to notification_count, at most that many news notifications are visible at
        // once.
        notificationManager.notify(/*ID of notification*/notifCode, notificationBuilder.build());
    }

    private void showNotificationMsg(String pTitulo, String pMsg, String pDest) {

        // nextInt(899) yields 0 to 898, so ids run from 100 to 998. These stay apart from news ids
        // while notification_count is below 100. Two messages can still draw the same id, and the
        // later one replaces the earlier.
        int notifCode = new Random().nextInt(899) + 100;

        Intent intent;

        // "app" opens the main screen. Any other value is passed to NewActivity as the URL to
        // load.
        if (pDest.equalsIgnoreCase("app")) {
            intent = new Intent(this, MainActivity.class);
        } else {
            intent = new Intent(this, NewActivity.class);
            intent.putExtra("title", pTitulo);
            intent.putExtra("push", true);
            intent.putExtra("url", pDest);
        }

        // adicionar para manter apenas uma atividade na pilha
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // ação única para que cada PendingIntent seja distinto
        intent.setAction("ACTION_" + System.nanoTime());

        PendingIntent pendingIntent = PendingIntent.getActivity(this, /*requestCode*/notifCode,
                intent, PendingIntent.FLAG_ONE_SHOT /*flags*/);

        Uri defaultSoundUri = getNotificationSound();

        Bitmap bmpLargeIcon = BitmapFactory.decodeResource(getBaseContext().getResources(), Utils.getIconApp(getBaseContext()));

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.mipmap.notification)
                .setLargeIcon(bmpLargeIcon)
                .setContentTitle(pTitulo)
                .setContentText(pMsg)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(pMsg))
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent)
                .setTicker(pTitulo);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.notify(/*ID of notification*/notifCode, notificationBuilder.build());
    }

    /**
     * Returns the default notification sound, or null, in which case the built notification plays
     * none.
     */
    private Uri getNotificationSound() {

        Uri alarmSound;

        // choose notification sound
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // This defaults to true, so sound stays off until the preference has been saved as false.
        boolean no_notify = prefs.getBoolean("no_notify", true);

        if (no_notify) {
            alarmSound = null;
        } else {
            alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        }
        return alarmSound;
    }

    /**
     * Hands out news notification ids in a cycle from 1 to notification_count and remembers the
     * last one in notification_last. With the defaults of 3 and 1, the first call returns 2, then
     * 3, then 1, then 2 again.
     */
    private int getNextIdNotification () {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        // gets ranking size
        int maxPosition = sharedPreferences.getInt("notification_count", 3);

        // A count of 0 pins every news notification to id 1 without touching notification_last, so
        // each new one replaces the previous.
        if (maxPosition == 0) {
            return 1;
        }
        else {
            int lastPosition = sharedPreferences.getInt("notification_last", 1);

            lastPosition++;
            // The wrap also covers a stored last value above a newly lowered count. For example,
            // last 5 with count 3 becomes 6, which exceeds 3, so the result is 1.
            if (lastPosition > maxPosition) {
                lastPosition = 1;
            }

            // updates position
            sharedPreferences.edit().putInt("notification_last", lastPosition).apply();

            return lastPosition;
        }

    }

}
