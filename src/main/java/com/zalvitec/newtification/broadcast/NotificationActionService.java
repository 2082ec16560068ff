/*
 * Handles the two buttons on the news notifications posted by MyGcmListenerService, running on
 * IntentService's worker thread. Each request carries the notification id and the serialized News,
 * and the id's extra key picks the action. The service either stores the item for reading later
 * or, in the pro version, blocks its site, and then cancels the notification by that id.
 */
package com.zalvitec.newtification.broadcast;

import android.app.IntentService;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.zalvitec.newtification.bean.News;
import com.zalvitec.newtification.controller.NewsController;
import com.zalvitec.newtification.util.Utils;

public class NotificationActionService extends IntentService {

    private static final String TAG = "NotificationActionService";

    /**
     * These match the prefixes of the action strings the listener builds. Dispatch below goes by
     * extra key instead, because each real action ends in a nanoTime suffix.
     */
    public static final String NOTIFICATION_ACTION_READ_LATER = "NOTIFIC_READ_LATER";
    public static final String NOTIFICATION_ACTION_REMOVE = "NOTIFIC_REMOVE";

    public NotificationActionService() {
        super(NotificationActionService.class.getSimpleName());
    }

    @Override
    public void onHandleIntent(Intent intent) {

        final String action = intent.getAction();

        if (intent.hasExtra("idNotificationReadLater")) {

            int idNotificationReadLater = intent.getExtras().getInt("idNotificationReadLater");

            News newsNotific = (News) intent.getSerializableExtra("newObject");

            NewsController.getInstance().addNewsToReadLater(this, newsNotific);

            // cancel notification
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(/*ID of notification*/idNotificationReadLater);

        } else if (intent.hasExtra("idNotificationRemove")) {

            int idNotificationRemove = intent.getExtras().getInt("idNotificationRemove");

            // Outside the pro version, this button only dismisses the notification.
            if (Utils.isProVersion(this)) {

                News newsNotific = (News) intent.getSerializableExtra("newObject");

                NewsController.getInstance().addSiteToBlackList(this, newsNotific.getSite());
            }

            // cancel notification
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(/*ID of notification*/idNotificationRemove);

        } else {

            // Any intent that has neither id extra ends here, with its action string in the
            // exception message.
            throw new IllegalArgumentException("Unsupported action: " + action);
        }
    }
}
