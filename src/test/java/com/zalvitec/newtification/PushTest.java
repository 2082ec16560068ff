/*
 * Tests how incoming push bundles become notifications or preference changes. News pushes carry
 * two actions and are dropped when their site is blocked. Notification ids rotate within
 * notification_count, and plain messages open the app or a page. Server config messages write
 * preferences, and the notification actions save for later or block. message fills the title, text
 * and destination keys, and news adds id, image and site. push delivers a bundle, and runAction
 * replays an action's saved intent through NotificationActionService.
 */
package com.zalvitec.newtification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.os.Bundle;

import com.zalvitec.newtification.activity.MainActivity;
import com.zalvitec.newtification.activity.NewActivity;
import com.zalvitec.newtification.broadcast.NotificationActionService;
import com.zalvitec.newtification.controller.NewsController;
import com.zalvitec.newtifications.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class PushTest extends AppTestBase {

    private Bundle message(String title, String text, String dest) {
        Bundle data = new Bundle();
        data.putString("tit_push", title);
        data.putString("msg_push", text);
        data.putString("dest_push", dest);
        return data;
    }

    private Bundle news(String id, String site) {
        // Every news push shares this title, text and host, and only the id and site change.
        Bundle data = message("Telescope spots a distant water world", "Astronomers found vapour.", "http://harbortimes.example/us/" + id);
        data.putString("id_noticia", id);
        data.putString("url_img", "http://img.headlines.example/news/" + id + ".png");
        data.putString("site", site);
        return data;
    }

    private Intent opened(Notification notification) {
        // Unwraps the PendingIntent so its target and extras can be asserted.
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    private void runAction(Notification notification, int action) {
        Intent intent = shadowOf(notification.actions[action].actionIntent).getSavedIntent();
        // Builds NotificationActionService and handles the intent on the spot, so its effects are
        // visible at once.
        Robolectric.buildIntentService(NotificationActionService.class, intent).create().handleIntent();
    }

    @Test
    public void newsPushShowsANotificationWithTwoActionsUnlessItsSiteIsBlocked() {
        push(news("11", "Harbor Times"));
        // In a fresh state the first news push is posted under id 2.
        Notification shown = notifications().getNotification(2);
        assertEquals(2, shown.actions.length);
        assertEquals(app.getString(R.string.notification_remove), shown.actions[0].title.toString());
        assertEquals(NewActivity.class.getName(), opened(shown).getComponent().getClassName());
        assertEquals("11", opened(shown).getStringExtra("id_noticia"));
        assertTrue(opened(shown).hasExtra("push"));

        // The blacklist match ignores case, so "harbor times" blocks the next Harbor Times push
        // and the count stays at 1.
        NewsController.getInstance().addSiteToBlackList(app, "harbor times");
        push(news("10", "Harbor Times"));
        assertEquals(1, notifications().size());
    }

    @Test
    public void notificationIdsRotateWithinTheCountAndZeroKeepsOne() {
        prefs.edit().putInt("notification_count", 2).apply();
        StringBuilder ids = new StringBuilder();
        // With notification_count 2, the three pushes record notification_last as 2, 1, 2, so ids
        // rotate and at most two stay shown.
        for (String id : new String[] {"1", "2", "3"}) {
            push(news(id, "Pitch Report"));
            ids.append(prefs.getInt("notification_last", 0));
        }
        assertEquals("212", ids.toString());
        assertEquals(2, notifications().size());

        // A count of 0 still lets a news push show: notification_last stays 2, id 1 holds the
        // story and the total stays 2.
        prefs.edit().putInt("notification_count", 0).apply();
        push(news("4", "Pitch Report"));
        assertEquals(2, prefs.getInt("notification_last", 0));
        assertEquals("Telescope spots a distant water world", notifications().getNotification(1).extras.getString(Notification.EXTRA_TITLE));
        assertEquals(2, notifications().size());
    }

    @Test
    public void plainMessagesOpenTheAppOrThePageAndServerPushesChangeSettings() {
        // A destination of "app" opens MainActivity, while a URL destination is passed on in the
        // "url" extra; the loop checks that one notification does each.
        push(message("Hello", "Open the app", "app"));
        push(message("Read", "A page", "http://pitchreport.example/br/state-cup-final"));
        assertEquals(2, notifications().size());
        boolean main = false, page = false;
        for (Notification shown : notifications().getAllNotifications()) {
            Intent intent = opened(shown);
            main |= intent.getComponent().getClassName().equals(MainActivity.class.getName());
            page |= "http://pitchreport.example/br/state-cup-final".equals(intent.getStringExtra("url"));
        }
        assertTrue(main && page);

        // A title naming a key with text server_alter_config_str or server_alter_config_int stores
        // config_value under that key, as a string or as an int.
        Bundle text = message("last_version_app", "server_alter_config_str", "app");
        text.putString("config_value", "2.6.0");
        push(text);
        Bundle number = message("block_ads", "server_alter_config_int", "app");
        number.putString("config_value", "1");
        push(number);
        assertEquals("2.6.0", prefs.getString("last_version_app", null));
        assertEquals(1, prefs.getInt("block_ads", 0));

        // After becomePro, usuario_pro holds "1" and a third notification is shown.
        becomePro();
        assertEquals("1", prefs.getString("usuario_pro", null));
        assertEquals(3, notifications().size());
    }

    @Test
    public void notificationActionsSaveForLaterAndBlockOnlyInPro() {
        push(news("11", "Harbor Times"));
        // Action 1 saves the story into news_read_later with its id and dismisses the
        // notification.
        runAction(notifications().getNotification(2), 1);
        assertTrue(prefs.getString("news_read_later", "").contains("\"id_noticia\":\"11\""));
        assertEquals(0, notifications().size());

        push(news("10", "Harbor Times"));
        // In the free version, action 0 dismisses the notification but leaves blacklist_sites
        // empty.
        runAction(notifications().getNotification(3), 0);
        assertEquals(0, notifications().size());
        assertEquals("[]", prefs.getString("blacklist_sites", "[]"));

        becomePro();
        push(news("10", "Harbor Times"));
        // In pro the same action adds the site to blacklist_sites.
        runAction(notifications().getNotification(1), 0);
        assertEquals("[\"Harbor Times\"]", prefs.getString("blacklist_sites", "[]"));
    }
}
