/*
 * Exercises the news cards on the main screen: taps, long-press menu options and the reuse of a
 * card holder. Each test starts from a feed launched with launchWithFeed and reads the next
 * activity that MainActivity starts through its shadow. The checks cover the extras of started
 * intents, saved preferences and the read actions that the backend records for the user's GCM id.
 * settle runs before any check on work that finishes later, such as posted actions or image loads.
 * Long presses go through one helper that opens a card's menu and picks an option by index.
 */
package com.zalvitec.newtification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zalvitec.newtification.activity.MainActivity;
import com.zalvitec.newtification.activity.NewActivity;
import com.zalvitec.newtification.activity.PaisCategActivity;
import com.zalvitec.newtification.adapter.NewsAdapter;
import com.zalvitec.newtification.controller.UserController;
import com.zalvitec.newtifications.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;
import java.util.Collections;

public class CardTest extends AppTestBase {

    /**
     * Each call takes one intent off the shadow's queue, so calling it right after each click
     * pairs every click with its own intent.
     */
    private Intent started(MainActivity main) {
        return shadowOf(main).getNextStartedActivity();
    }

    /**
     * As the assertions below show, the option indexes mean: 0 opens the article, 1 saves it for
     * later, 2 shares it and 3 blocks its site.
     */
    private void longPress(MainActivity main, int position, int option) throws Exception {
        card(main, position).itemView.performLongClick();
        chooseOption(option);
    }

    @Test
    public void tapOpensTheArticleWhichPostsTheReadAction() throws Exception {
        MainActivity main = launchWithFeed("br/b");
        card(main, 0).itemView.performClick();

        Intent open = started(main);
        assertEquals(NewActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("Coffee exports reach a record high", open.getStringExtra("title"));
        assertEquals("Daily Ledger", open.getStringExtra("site"));
        // Building NewActivity from the captured intent is what posts the read action, so the
        // backend must show "r:5" for the first card only after this and a settle.
        Robolectric.buildActivity(NewActivity.class, open).setup();
        settle();
        assertEquals(Collections.singletonList("r:5"), backend.actions(UserController.getInstance().getGcmIdUser(app)));
    }

    @Test
    public void aReusedCardKeepsThePictureOfItsNewItem() throws Exception {
        MainActivity main = launchWithFeed("br/b");
        RecyclerView list = (RecyclerView) main.findViewById(R.id.recycler_view);
        // One holder bound first to position 0 and then to 1 reproduces RecyclerView recycling a
        // card for a different item.
        NewsAdapter.NewsViewHolder holder = (NewsAdapter.NewsViewHolder) list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(holder, 0);
        list.getAdapter().bindViewHolder(holder, 1);
        Drawable icon = holder.imgNoticia.getDrawable();

        // A picture load still pending for item 0 must not land on the recycled holder, so after
        // settle the holder still shows the very same drawable object that item 1's bind set.
        settle();
        assertSame(icon, holder.imgNoticia.getDrawable());
    }

    @Test
    public void specialCardsShareTheInviteOpenConfigurationOrTheStore() throws Exception {
        MainActivity main = launchWithFeed("br/b");

        card(main, 1).itemView.performClick();
        // Cards 1 to 3 are the invite, configuration and store cards; each click is checked before
        // the next one, so started() returns that card's intent.
        assertTrue(sharedText(started(main)).startsWith(main.getString(R.string.compartilhar_invite) + " 1 "));
        card(main, 2).itemView.performClick();
        assertEquals(PaisCategActivity.class.getName(), started(main).getComponent().getClassName());
        card(main, 3).itemView.performClick();
        assertEquals("market://details?id=com.zalvitec.newtifications", started(main).getDataString());
        settle();
        // The special cards post read actions r:900, r:901 and r:902, in the order they were
        // tapped.
        assertEquals(Arrays.asList("r:900", "r:901", "r:902"), backend.actions(UserController.getInstance().getGcmIdUser(app)));
    }

    @Test
    public void longPressOpensSavesSharesAndRefusesBlockingInFree() throws Exception {
        MainActivity main = launchWithFeed("br/f");

        longPress(main, 0, 0);
        assertEquals("Mayors meet to discuss the transport budget", started(main).getStringExtra("title"));
        longPress(main, 0, 1);
        // Saving for later stores the list as one string under news_read_later, so a substring of
        // the title is enough to find the saved card.
        assertTrue(prefs.getString("news_read_later", "").contains("Mayors meet"));
        longPress(main, 0, 2);
        assertEquals("Mayors meet to discuss the transport budget: http://metrowire.example/br/transport-budget - "
                + main.getString(R.string.get_app), sharedText(started(main)));
        longPress(main, 0, 3);
        // In the free version, blocking only shows the pro-only snackbar, and blacklist_sites
        // stays at its "[]" default.
        assertSnackbar(main.getString(R.string.func_pro_only));
        assertEquals("[]", prefs.getString("blacklist_sites", "[]"));
    }

    @Test
    public void proBlocksASiteOnceConfirmedButNeverTheStore() throws Exception {
        becomePro();
        MainActivity main = launchWithFeed("br/f");

        longPress(main, 0, 3);
        // In pro, blocking first asks for confirmation and names the site; the site is written
        // only when the snackbar action is clicked.
        assertSnackbar(main.getString(R.string.confirm_block_site) + " Metro Wire?");
        clickSnackbarAction();
        // Reloading home drops Metro Wire's card, which leaves just the three special cards.
        tapDrawer(main, R.id.nav_home);
        assertEquals(Arrays.asList("Invite your friends", "Choose your topics", "Enjoying the app?"), titles(main));

        // Position 2 is now the store card, and blocking from it adds nothing, so the list still
        // holds only "Metro Wire".
        longPress(main, 2, 3);
        assertEquals("[\"Metro Wire\"]", prefs.getString("blacklist_sites", ""));
    }

    @Test
    public void readLaterListAndItsClearButton() throws Exception {
        MainActivity main = launchWithFeed("br/b");
        longPress(main, 0, 1);

        // A new process opens the list before any feed has loaded.
        newProcess();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();

        // The read-later list comes from preferences, so it shows the saved article even though no
        // feed was fetched in this process.
        tapDrawer(main, R.id.nav_read_later);
        assertEquals(Collections.singletonList("Coffee exports reach a record high"), titles(main));
        View clear = main.findViewById(R.id.fab);
        assertEquals(View.VISIBLE, clear.getVisibility());

        // The fab empties the list; after settle no cards remain and the no_news_read_later
        // snackbar appears.
        clear.performClick();
        settle();
        assertEquals(0, titles(main).size());
        assertSnackbar(main.getString(R.string.no_news_read_later));
    }
}
