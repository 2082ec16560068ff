/*
 * Tests NotificationSettingsActivity: the seekbar for the maximum number of notifications, the
 * sound toggle in the options menu, and the keyword list. open builds the screen and settles it,
 * so data loaded from the server is in place. keywords binds one fresh holder per adapter position
 * to read the list's text. Results are checked against preferences, the push configuration the
 * backend stores for the GCM id, and the shown notifications.
 */
package com.zalvitec.newtification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zalvitec.newtification.activity.NotificationSettingsActivity;
import com.zalvitec.newtification.adapter.KeywordAdapter;
import com.zalvitec.newtifications.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class NotificationSettingsTest extends AppTestBase {

    private NotificationSettingsActivity open() throws Exception {
        NotificationSettingsActivity settings = Robolectric.buildActivity(NotificationSettingsActivity.class).setup().get();
        settle();
        return settings;
    }

    private List<KeywordAdapter.KeywordViewHolder> keywords(NotificationSettingsActivity settings) {
        RecyclerView list = (RecyclerView) settings.findViewById(R.id.recycler_view);
        List<KeywordAdapter.KeywordViewHolder> keywords = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Each position gets its own new holder, so earlier holders keep the text they were
            // bound with.
            KeywordAdapter.KeywordViewHolder holder = (KeywordAdapter.KeywordViewHolder) list.getAdapter().createViewHolder(list, 0);
            list.getAdapter().bindViewHolder(holder, i);
            keywords.add(holder);
        }
        return keywords;
    }

    private void add(NotificationSettingsActivity settings, String keyword) throws Exception {
        ((EditText) settings.findViewById(R.id.txtKeywordAdd)).setText(keyword);
        settings.findViewById(R.id.btnAdd).performClick();
        settle();
    }

    @Test
    public void seekBarStoresTheMaximumTellsTheServerAndClearsNotifications() throws Exception {
        String gcmId = register();
        becomePro();
        NotificationSettingsActivity settings = open();
        SeekBar seekBar = (SeekBar) settings.findViewById(R.id.skQtdeNotificacoes);
        TextView text = (TextView) settings.findViewById(R.id.txtQtdeNotificacoes);
        // By default the maximum is 3, and one notification is already showing.
        assertEquals(3, seekBar.getProgress());
        assertEquals("Show up to 3 notifications", text.getText().toString());
        assertEquals(1, notifications().size());

        // Moving to 0 and releasing disables notifications: the label changes, notification_count
        // becomes 0, the backend receives 0 and the shown notification is cleared.
        seekBar.setProgress(0);
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        settle();
        assertEquals(settings.getString(R.string.seek_notific_disabled), text.getText().toString());
        assertEquals(0, prefs.getInt("notification_count", -1));
        assertEquals(Integer.valueOf(0), backend.pushConfig(gcmId));
        assertEquals(0, notifications().size());

        // A touch that moves nothing on a reopened screen sends the restored value.
        prefs.edit().putInt("notification_count", 5).apply();
        seekBar = (SeekBar) open().findViewById(R.id.skQtdeNotificacoes);
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        settle();
        // The reopened seekbar starts at the stored 5, so releasing it without moving sends 5.
        assertEquals(Integer.valueOf(5), backend.pushConfig(gcmId));
    }

    @Test
    public void soundToggleFlipsTheSettingItsIconAndSaysSo() throws Exception {
        register();
        NotificationSettingsActivity settings = open();
        // A MenuBuilder lets onCreateOptionsMenu inflate the menu with no toolbar attached.
        MenuBuilder menu = new MenuBuilder(settings);
        settings.onCreateOptionsMenu(menu);
        MenuItem sound = menu.findItem(R.id.action_notify);
        // The sound item starts with the volume-off icon.
        assertEquals(R.mipmap.ic_volume_off_white_48dp, shadowOf(sound.getIcon()).getCreatedFromResId());

        // Selecting it stores no_notify as false, switches to the volume-up icon and shows
        // notify_on.
        settings.onOptionsItemSelected(sound);
        assertFalse(prefs.getBoolean("no_notify", true));
        assertEquals(R.mipmap.ic_volume_up_white_48dp, shadowOf(sound.getIcon()).getCreatedFromResId());
        assertSnackbar(settings.getString(R.string.notify_on));
    }

    @Test
    public void keywordsAreAddedInProOnlyAndDeletedOnTap() throws Exception {
        register();
        NotificationSettingsActivity settings = open();
        // With no keywords, the list's only entry reads "*".
        assertEquals("*", keywords(settings).get(0).txtKeyword.getText().toString());
        add(settings, "economy");
        assertSnackbar(settings.getString(R.string.func_pro_only));

        becomePro();
        // In pro, " a' " is refused with keyword_curta.
        add(settings, " a' ");
        assertSnackbar(settings.getString(R.string.keyword_curta));
        add(settings, "economy");
        add(settings, "harvest");
        // Keywords are listed in the order added, so "economy" comes first and "R&D" is accepted.
        add(settings, "R&D");
        assertEquals("economy", keywords(settings).get(0).txtKeyword.getText().toString());

        // Tapping a keyword deletes it, leaving harvest and R&D in their original order.
        keywords(settings).get(0).itemView.performClick();
        settle();
        List<String> left = new ArrayList<>();
        for (KeywordAdapter.KeywordViewHolder keyword : keywords(settings)) {
            left.add(keyword.txtKeyword.getText().toString());
        }
        assertEquals(Arrays.asList("harvest", "R&D"), left);
    }
}
