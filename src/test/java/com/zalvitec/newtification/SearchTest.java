/*
 * Robolectric tests of the search flow. Each search builds a new MainActivity from an
 * ACTION_SEARCH intent, picks an option in the dialog it shows, and checks the listed titles. They
 * also check that back returns to the feed and then finishes the screen, and that short or
 * unmatched queries bring up a snackbar.
 */
package com.zalvitec.newtification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.SearchManager;
import android.content.Intent;

import com.zalvitec.newtification.activity.MainActivity;
import com.zalvitec.newtifications.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

public class SearchTest extends AppTestBase {

    /**
     * setup() takes the activity through create, start and resume, so the search intent is handled
     * before the titles are read.
     */
    private MainActivity search(String query) {
        Intent intent = new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, query);
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    @Test
    public void searchesMyCountriesOrTheWholeWorldThenBackShowsTheFeed() throws Exception {
        MainActivity home = launchWithFeed("br/s");

        MainActivity main = search("election");
        chooseOption(0);
        // With option 0 the lower-case query yields one title, and with option 1 the same word in
        // capitals yields two, so the options and the case of the query both matter.
        assertEquals(Arrays.asList("Election campaign opens in the capital"), titles(main));

        main = search("Election");
        chooseOption(1);
        assertEquals(Arrays.asList("Senate election results certified", "Election campaign opens in the capital"), titles(main));

        main = search("R&D team");
        chooseOption(1);
        assertEquals(Arrays.asList("New battery design doubles phone life"), titles(main));

        // The first back press leaves the results and shows the feed again; settle() lets that
        // reload finish before its first title is read.
        main.onBackPressed();
        settle();
        assertEquals("Striker signs a three-year contract", titles(main).get(0));

        // Leaving the search screen, the home screen's own list shows what it loads.
        main.onBackPressed();
        assertTrue(main.isFinishing());
        tapDrawer(home, R.id.nav_read_later);
        assertTrue(titles(home).isEmpty());

        // A registration finishing while search screens are open reaches them without a crash.
        register();
    }

    @Test
    public void shortOrUnmatchedQueriesShowAMessage() throws Exception {
        register();
        follow("br/s");

        // A two-letter query must show no dialog, only the minimum-length message.
        MainActivity main = search("el");
        assertNull(ShadowDialog.getLatestDialog());
        assertSnackbar(main.getString(R.string.search_min_char));

        main = search("nothing like this");
        chooseOption(1);
        assertSnackbar(main.getString(R.string.search_no_data) + " nothing like this");
        // After an unmatched search the list still holds five titles rather than being emptied.
        assertEquals(5, titles(main).size());
    }
}
