/*
 * Exercises the two article screens, NewActivity and WebViewActivity, each started with the same
 * article extras, against the backend that AppTestBase starts. The tests check what the screen
 * shows and the reading action the backend records. They also cover the menu actions for sharing,
 * opening the page in a browser, blocking a site and exiting, and how back behaves after a touch
 * or when the article came from a push. AppTestBase helpers register the device, settle background
 * work, make the user pro, and read snackbars and dialogs.
 */
package com.zalvitec.newtification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvitec.newtification.activity.MainActivity;
import com.zalvitec.newtification.activity.NewActivity;
import com.zalvitec.newtification.activity.WebViewActivity;
import com.zalvitec.newtifications.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Collections;

public class ArticleTest extends AppTestBase {

    private static final String URL = "http://dailyledger.example/br/coffee-exports";

    /**
     * Builds the launch intent with the extras both screens read: article id, page URL, image URL,
     * title and site name.
     */
    private Intent article(Class<?> screen) {
        return new Intent(app, screen).putExtra("id_noticia", "5").putExtra("url", URL)
                .putExtra("url_img", "http://img.headlines.example/news/5.png")
                .putExtra("title", "Coffee exports reach a record high").putExtra("site", "Daily Ledger");
    }

    private String startedScreen(android.app.Activity activity) {
        // Takes the next started intent off the activity's queue, so each call sees a newer one.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void articleShowsTitleSiteThePageAndARoundHeaderImage() throws Exception {
        // Registration comes first so the backend can tie the screen's reading action to this
        // device's GCM id.
        String gcmId = register();
        NewActivity screen = Robolectric.buildActivity(NewActivity.class, article(NewActivity.class)).setup().get();
        settle();

        assertEquals("Coffee exports reach a record high", ((TextView) screen.findViewById(R.id.txtTitulo)).getText().toString());
        assertEquals("Daily Ledger", screen.getTitle().toString());
        WebView page = (WebView) screen.findViewById(R.id.webView);
        assertEquals(URL, shadowOf(page).getLastLoadedUrl());
        ImageView image = (ImageView) screen.findViewById(R.id.imgNoticia);
        assertEquals(View.VISIBLE, image.getVisibility());
        Bitmap round = ((BitmapDrawable) image.getDrawable()).getBitmap();
        // The header image is made round at 80 dp, so its width in pixels is 80 times the density,
        // rounded.
        assertEquals(Math.round(80 * screen.getResources().getDisplayMetrics().density), round.getWidth());
        // The top-left corner lies outside the circle, so that pixel is fully transparent, zero.
        assertEquals(0, round.getPixel(0, 0));
        // Opening the article records exactly one action for this user, carrying the article id
        // "5".
        assertEquals(Collections.singletonList("r:5"), backend.actions(gcmId));

        // The page coming in asks for the banner; offline no ad loads and the banner stays hidden.
        shadowOf(page).getWebChromeClient().onProgressChanged(page, 90);
        assertEquals(View.GONE, screen.findViewById(R.id.adViewFree).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.loading).getVisibility());
    }

    @Test
    public void articleMenuSharesOpensTheBrowserBlocksInProAndExits() throws Exception {
        NewActivity screen = Robolectric.buildActivity(NewActivity.class, article(NewActivity.class)).setup().get();
        // The shared text joins the title, the URL and the get_app string as "title: url - text".
        shadowOf(screen).clickMenuItem(R.id.action_share);
        assertEquals("Coffee exports reach a record high: " + URL + " - " + screen.getString(R.string.get_app),
                sharedText(shadowOf(screen).getNextStartedActivity()));
        shadowOf(screen).clickMenuItem(R.id.action_open_url);
        assertEquals(URL, shadowOf(screen).getNextStartedActivity().getDataString());

        // A free user gets the pro-only snackbar. After the pro push, the same item asks to
        // confirm blocking the site, and the snackbar's action stores the site name as a JSON
        // array in blacklist_sites.
        shadowOf(screen).clickMenuItem(R.id.action_block);
        assertSnackbar(screen.getString(R.string.func_pro_only));
        becomePro();
        shadowOf(screen).clickMenuItem(R.id.action_block);
        assertSnackbar(screen.getString(R.string.confirm_block_site) + " Daily Ledger?");
        clickSnackbarAction();
        assertEquals("[\"Daily Ledger\"]", prefs.getString("blacklist_sites", ""));

        shadowOf(screen).clickMenuItem(R.id.action_exit);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void backScrollsUpOnceAfterATouchAndFromAPushOpensTheApp() throws Exception {
        NewActivity screen = Robolectric.buildActivity(NewActivity.class, article(NewActivity.class)).setup().get();
        long now = SystemClock.uptimeMillis();
        // A touch on the scroll view makes the first back press stay on the screen; the second
        // press finishes it.
        screen.findViewById(R.id.nScrollView).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        screen.onBackPressed();
        assertFalse(screen.isFinishing());
        screen.onBackPressed();
        assertTrue(screen.isFinishing());

        // A user past the first days gets an interstitial with a pushed article; offline it loads nothing.
        prefs.edit().putLong("time_install", System.currentTimeMillis() - 10L * 24 * 60 * 60 * 1000).apply();
        // Ten days back is 864,000,000 ms, past the three-day new-user window. With the push
        // extra, back starts MainActivity before finishing.
        screen = Robolectric.buildActivity(NewActivity.class, article(NewActivity.class).putExtra("push", true)).setup().get();
        WebView page = (WebView) screen.findViewById(R.id.webView);
        shadowOf(page).getWebChromeClient().onProgressChanged(page, 50);
        settle();
        screen.onBackPressed();
        assertEquals(MainActivity.class.getName(), startedScreen(screen));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void olderArticleScreenLoadsThePageSharesAndFromAPushReturnsToTheApp() throws Exception {
        // The older screen shows the article title in the action bar and loads the URL at once.
        WebViewActivity screen = Robolectric.buildActivity(WebViewActivity.class,
                article(WebViewActivity.class).putExtra("push", true)).setup().get();
        assertEquals(URL, shadowOf((WebView) screen.findViewById(R.id.webView)).getLastLoadedUrl());
        assertEquals("Coffee exports reach a record high", screen.getTitle().toString());

        String shared = "Coffee exports reach a record high: " + URL + " - " + screen.getString(R.string.get_app);
        // With no other app installed, both options of the share dialog open a chooser that
        // carries the same text.
        for (int option = 0; option < 2; option++) {
            shadowOf(screen).clickMenuItem(R.id.action_share);
            chooseOption(option);
            assertEquals(shared, sharedText(shadowOf(screen).getNextStartedActivity()));
        }
        // Once an app under a specific package can take plain-text sends, option 0 sends to that
        // package directly, with the bare URL as the text.
        ResolveInfo facebook = new ResolveInfo();
        facebook.activityInfo = new ActivityInfo();
        facebook.activityInfo.packageName = "com.facebook.katana";
        facebook.activityInfo.name = "ShareActivity";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), facebook);
        shadowOf(screen).clickMenuItem(R.id.action_share);
        chooseOption(0);
        Intent toFacebook = shadowOf(screen).getNextStartedActivity();
        assertEquals("com.facebook.katana", toFacebook.getPackage());
        assertEquals(URL, toFacebook.getStringExtra(Intent.EXTRA_TEXT));

        // The push extra makes back start MainActivity.
        screen.onBackPressed();
        assertEquals(MainActivity.class.getName(), startedScreen(screen));
    }
}
