/*
 * Tests the main screen's drawer and options menu. The layout dialog saves skin and font size and
 * restyles the feed. The drawer items differ for free and pro users and lead to their screens.
 * Back closes an open drawer before anything else, and the pro-only blocked-sites screen unblocks
 * a site on tap. Results are read from preferences, from the next started activity and from the
 * colours and sizes of a bound card. slide advances the main looper in small steps so the drawer
 * animation ends before its state is checked.
 */
package com.zalvitec.newtification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.widget.SeekBar;

import com.zalvitec.newtification.activity.BlockedSitesActivity;
import com.zalvitec.newtification.activity.MainActivity;
import com.zalvitec.newtification.activity.NotificationSettingsActivity;
import com.zalvitec.newtification.activity.PaisCategActivity;
import com.zalvitec.newtification.adapter.KeywordAdapter;
import com.zalvitec.newtification.adapter.NewsAdapter;
import com.zalvitec.newtification.controller.NewsController;
import com.zalvitec.newtifications.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

public class DrawerTest extends AppTestBase {

    private String startedScreen(MainActivity main) {
        return shadowOf(main).getNextStartedActivity().getComponent().getClassName();
    }

    /** Runs the drawer's slide to its end, as the screen's frames would. */
    private void slide(DrawerLayout drawer) {
        // Forty steps of 20 ms give 800 ms of frames; each computeScroll moves the drawer's
        // animation on by the time just idled.
        for (int i = 0; i < 40; i++) {
            shadowOf(drawer.getContext().getMainLooper()).idleFor(Duration.ofMillis(20));
            drawer.computeScroll();
        }
    }

    @Test
    public void layoutDialogSavesSkinAndFontSizeAndRestylesTheFeed() throws Exception {
        MainActivity main = launchWithFeed("br/b");
        shadowOf(main).clickMenuItem(R.id.action_def_layout);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();

        // Each seekbar gets its value and then a direct onStopTrackingTouch call, since that
        // listener callback is what the dialog acts on; skin is set to 1 and font size to 2.
        for (int id : new int[] {R.id.skSkin, R.id.skFontSize}) {
            SeekBar seekBar = (SeekBar) dialog.findViewById(id);
            seekBar.setProgress(id == R.id.skSkin ? 1 : 2);
            shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        }
        settle();

        assertEquals(1, prefs.getInt("layout_skin", 0));
        assertEquals(2, prefs.getInt("layout_font_size", 0));
        // Skin 1 gives the dark drawer background 0xFF353535 and light card titles 0xFFEEEEEE.
        assertEquals(0xFF353535, ((ColorDrawable) main.findViewById(R.id.drawer_layout).getBackground()).getColor());
        NewsAdapter.NewsViewHolder card = card(main, 0);
        assertEquals(0xFFEEEEEE, card.txtTitulo.getCurrentTextColor());
        // Font size 2 gives a 16sp title; getTextSize returns pixels, so the expected value is 16
        // times scaledDensity, within 0.01.
        assertEquals(16 * main.getResources().getDisplayMetrics().scaledDensity, card.txtTitulo.getTextSize(), 0.01);
    }

    @Test
    public void drawerItemsLeadToTheirScreensAndBackClosesTheDrawerFirst() throws Exception {
        MainActivity main = launchWithFeed("br/b");
        Menu menu = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
        // A free user sees the pro upgrade item and not the blocked-sites item; the pro test
        // checks the reverse.
        assertTrue(menu.findItem(R.id.nav_pro).isVisible());
        assertFalse(menu.findItem(R.id.nav_sites_block).isVisible());

        tapDrawer(main, R.id.nav_pro);
        // The pro item opens the store page of the separate pro package.
        assertEquals("market://details?id=com.zalvitec.newtificationspro", shadowOf(main).getNextStartedActivity().getDataString());
        tapDrawer(main, R.id.nav_manage);
        assertEquals(PaisCategActivity.class.getName(), startedScreen(main));
        tapDrawer(main, R.id.nav_manage_notific);
        assertEquals(NotificationSettingsActivity.class.getName(), startedScreen(main));
        tapDrawer(main, R.id.nav_home);
        // Home reloads the feed, and the br/b feed shows four cards.
        assertEquals(4, titles(main).size());

        DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START);
        slide(drawer);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        // With the drawer open, back only closes it and the activity keeps running; nav_exit is
        // what finishes it.
        main.onBackPressed();
        slide(drawer);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertFalse(main.isFinishing());

        tapDrawer(main, R.id.nav_exit);
        assertTrue(main.isFinishing());
    }

    @Test
    public void proDrawerOpensBlockedSitesWhereATapUnblocks() throws Exception {
        becomePro();
        MainActivity main = launchWithFeed("br/b");
        // Both sites go into blacklist_sites in this order, which is the order the blocked-sites
        // list shows.
        NewsController.getInstance().addSiteToBlackList(main, "Metro Wire");
        NewsController.getInstance().addSiteToBlackList(main, "Daily Ledger");
        newProcess();
        Menu menu = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
        assertFalse(menu.findItem(R.id.nav_pro).isVisible());
        assertTrue(menu.findItem(R.id.nav_sites_block).isVisible());

        tapDrawer(main, R.id.nav_sites_block);
        // The blocked-sites screen is built from the intent the drawer tap started.
        BlockedSitesActivity blocked = Robolectric.buildActivity(BlockedSitesActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        RecyclerView list = (RecyclerView) blocked.findViewById(R.id.recycler_view);
        assertEquals(2, list.getAdapter().getItemCount());
        KeywordAdapter.KeywordViewHolder site = (KeywordAdapter.KeywordViewHolder) list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(site, 0);
        assertEquals("Metro Wire", site.txtKeyword.getText().toString());

        // Tapping a site unblocks it: the adapter drops to one entry and blacklist_sites keeps
        // only "Daily Ledger".
        site.itemView.performClick();
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("[\"Daily Ledger\"]", prefs.getString("blacklist_sites", ""));
    }
}
