/*
 * Walks one first launch of the app and prints what it shows, then saves a screenshot. Each launch
 * of MainActivity goes through launch(), which also runs the registration service the screen
 * starts. When the app answers with the configuration screen, the example follows one pair there
 * and goes back. It then launches the main screen again from the intent that screen starts, lists
 * the feed titles and the drawer entries, and draws the window into a PNG.
 */
package com.zalvitec.newtification;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.design.widget.NavigationView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;

import com.zalvitec.newtification.activity.MainActivity;
import com.zalvitec.newtification.activity.PaisCategActivity;
import com.zalvitec.newtifications.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start example, not a test (the test command leaves it out): the backend stand-in, a device
 * with Play services, and the app's first run as a new user who follows one pair on the
 * configuration screen, then the feed and the drawer it shows.
 * Run: mvn -B test -Dtest=StartExample -Dsurefire.failIfNoSpecifiedTests=false
 */
public class StartExample extends AppTestBase {

    @Test
    public void start() throws Exception {
        MainActivity main = launch(new Intent(Intent.ACTION_MAIN));

        // MainActivity hands a user who follows nothing to the configuration screen with a
        // "no_config" extra; without such an intent the first launch already holds the feed and
        // this branch is skipped.
        Intent next = shadowOf(main).getNextStartedActivity();
        if (next != null && next.hasExtra("no_config")) {
            System.out.println("New user: the app opens the configuration screen; following the first category listed.");
            PaisCategActivity config = Robolectric.buildActivity(PaisCategActivity.class, next).setup().get();
            settle();
            ExpandableListView list = (ExpandableListView) config.findViewById(R.id.expandableListView);
            // With group 0 expanded, flat position 0 is that group's header and position 1 its
            // first child, so the click toggles the first category of the first country.
            list.expandGroup(0);
            list.performItemClick(null, 1, 0);
            settle();
            // Going back from the configuration screen starts the main screen, and launch() reuses
            // that intent, so registration runs again.
            config.onBackPressed();
            main = launch(shadowOf(config).getNextStartedActivity());
        }

        System.out.println("Feed:");
        for (String title : titles(main)) {
            System.out.println("  " + title);
        }
        System.out.println("Drawer:");
        Menu menu = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item.isVisible()) {
                System.out.println("  " + item.getTitle());
            }
            // Sub-menu titles print whether or not the item or its parent is visible.
            for (int j = 0; item.hasSubMenu() && j < item.getSubMenu().size(); j++) {
                System.out.println("    " + item.getSubMenu().getItem(j).getTitle());
            }
        }

        // The decor view is measured and laid out at a fixed 480 by 800 so it has bounds to draw
        // into; a view never laid out has zero size.
        settle();
        View decor = main.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 480, 800);
        settle();
        Bitmap screenshot = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(screenshot));
        File file = new File("target/start-screenshot.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            screenshot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }
}
