/*
 * Robolectric tests of the first launch. A followed pair leads through registration to a feed,
 * with the user id, the sent-token flag and the GCM id stored in preferences and the id shown on
 * screen. A launch with nothing followed starts PaisCategActivity with the no_config flag instead.
 */
package com.zalvitec.newtification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.zalvitec.newtification.activity.MainActivity;
import com.zalvitec.newtification.activity.PaisCategActivity;
import com.zalvitec.newtifications.R;

import org.junit.Test;

public class StartTest extends AppTestBase {

    @Test
    public void registersThenShowsTheFeed() throws Exception {
        MainActivity main = launchWithFeed("br/s");

        // The first user registered in a test gets id "1".
        assertEquals("1", prefs.getString("id_usuario", null));
        assertTrue(prefs.getBoolean("sentTokenToServer", false));
        assertTrue(prefs.getString("gcm_id_usr", "").length() > 0);
        assertEquals("Striker signs a three-year contract", titles(main).get(0));
        assertEquals("User Id: 1", ((TextView) main.findViewById(R.id.textUserId)).getText().toString());
    }

    @Test
    public void newUserWithoutMenuIsSentToConfiguration() throws Exception {
        MainActivity main = launch(new Intent(Intent.ACTION_MAIN));

        // getNextStartedActivity returns the intent that MainActivity passed to startActivity, so
        // the redirect is checked without running the next screen.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(PaisCategActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("no_config", false));
    }
}
