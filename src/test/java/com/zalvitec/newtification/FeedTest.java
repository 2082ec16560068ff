/*
 * Tests how the main feed is built and shown. It covers a card's fields, highlight icon and round
 * picture, the drawer's country groups with per-pair filtering, and swipe refresh. It also covers
 * the fifteen-minute feed cache, its fallback on server failure and the leaving out of blocked
 * sites. The UI tests launch MainActivity with followed pairs. mainFeed calls
 * NewsController.getList directly and clears the controller's list first, so each call goes
 * through the cache rules again.
 */
package com.zalvitec.newtification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.zalvitec.newtification.activity.MainActivity;
import com.zalvitec.newtification.adapter.NewsAdapter;
import com.zalvitec.newtification.bean.News;
import com.zalvitec.newtification.controller.NewsController;
import com.zalvitec.newtifications.R;

import org.junit.Test;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FeedTest extends AppTestBase {

    @Test
    public void cardShowsItsNewsWithHighlightAndRoundImage() throws Exception {
        MainActivity main = launchWithFeed("br/f");

        NewsAdapter.NewsViewHolder first = card(main, 0);
        assertEquals("Brazil - Politics", first.txtPaisCateg.getText().toString());
        assertEquals("Mayors meet to discuss the transport budget", first.txtTitulo.getText().toString());
        assertEquals("City leaders asked for more funds to renew bus fleets.", first.txtNoticia.getText().toString());
        // Site and time are joined with " - ".
        assertEquals("Metro Wire - 20:25", first.txtSiteHora.getText().toString());
        // The highlight icon is hidden on an ordinary card and shown on the highlighted one at
        // position 1.
        assertEquals(View.GONE, first.imgTopNew.getVisibility());

        NewsAdapter.NewsViewHolder highlighted = card(main, 1);
        assertEquals(View.VISIBLE, highlighted.imgTopNew.getVisibility());
        settle();
        Bitmap image = ((BitmapDrawable) highlighted.imgNoticia.getDrawable()).getBitmap();
        // The picture is scaled to 55dp converted with density and cut into a circle: the centre
        // keeps the image colour and the corner pixel (0,0) is fully transparent (0).
        assertEquals(Math.round(55 * main.getResources().getDisplayMetrics().density), image.getWidth());
        assertEquals(0xFF1E6FB4, image.getPixel(image.getWidth() / 2, image.getHeight() / 2));
        assertEquals(0, image.getPixel(0, 0));
    }

    @Test
    public void drawerGroupsPairsByCountryAndATapShowsThatPairOnly() throws Exception {
        becomePro();
        MainActivity main = launchWithFeed("br/s", "us/t", "br/f");

        Menu menu = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
        List<String> groups = new ArrayList<>();
        MenuItem brazil = null;
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).hasSubMenu()) {
                groups.add(menu.getItem(i).getTitle().toString());
                // brazil keeps the first group found; groups follow first appearance, so Brazil
                // comes before United States even though us/t lies between the two br pairs.
                brazil = brazil == null ? menu.getItem(i) : brazil;
            }
        }
        assertEquals(Arrays.asList("Brazil", "United States"), groups);
        MenuItem sports = brazil.getSubMenu().getItem(1);
        assertEquals("Sports", sports.getTitle().toString());

        // Selecting one pair's item narrows the feed to that pair's two stories.
        main.onNavigationItemSelected(sports);
        settle();
        assertEquals(Arrays.asList("Striker signs a three-year contract", "Local club wins the state cup final"), titles(main));
    }

    @Test
    public void swipeReloadsTheFeedIgnoringTheCache() throws Exception {
        MainActivity main = launchWithFeed("br/e");
        // Following br/b after launch while home still shows four items proves that the cached
        // feed is reused.
        follow("br/b");
        tapDrawer(main, R.id.nav_home);
        assertEquals(4, titles(main).size());

        // The refresh listener is kept only in SwipeRefreshLayout's private mListener, so
        // reflection calls it in place of a swipe.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(main.findViewById(R.id.swipeRefreshLayout))).onRefresh();
        settle();
        // A refresh ignores the cache, so the new br/b item raises the count from 4 to 5.
        assertEquals(5, titles(main).size());
    }

    private List<News> mainFeed(String gcmId) throws Exception {
        // getList delivers through a callback; result.get(0) is the first delivery after settle
        // and throws if none came.
        final List<List<News>> result = new ArrayList<>();
        NewsController.getInstance().clearList();
        NewsController.getInstance().getList(gcmId, null, null, null, app, result::add);
        settle();
        return result.get(0);
    }

    @Test
    public void feedCacheLastsFifteenMinutesThenCoversAServerFailure() throws Exception {
        String gcmId = register();
        follow("br/e");
        assertEquals(4, mainFeed(gcmId).size());
        follow("br/b");
        assertEquals(4, mainFeed(gcmId).size());

        // A cache_time 16 minutes old is past the 15-minute limit, so the server is asked again
        // and the count becomes 5.
        prefs.edit().putLong("cache_time", System.currentTimeMillis() - 16 * 60 * 1000).apply();
        assertEquals(5, mainFeed(gcmId).size());

        backend.stop();
        // cache_time 0 forces a fetch; with the server stopped, the stored cache_news still gives
        // the 5 items, and once cache_news is removed the callback receives null.
        prefs.edit().putLong("cache_time", 0).apply();
        assertEquals(5, mainFeed(gcmId).size());
        prefs.edit().remove("cache_news").apply();
        assertNull(mainFeed(gcmId));
    }

    @Test
    public void blockedSitesAreLeftOutCaseAside() throws Exception {
        String gcmId = register();
        follow("br/f", "br/b");
        // Blocking in upper case still removes the "Metro Wire" story, so the site match ignores
        // case.
        NewsController.getInstance().addSiteToBlackList(app, "METRO WIRE");

        List<String> sites = new ArrayList<>();
        for (News news : mainFeed(gcmId)) {
            sites.add(news.getSite());
        }
        // Daily Ledger's story remains, followed by the special cards, which carry their own site
        // names.
        assertEquals(Arrays.asList("Daily Ledger", "News Alerts", "News Alerts", "Google Play"), sites);
    }
}
