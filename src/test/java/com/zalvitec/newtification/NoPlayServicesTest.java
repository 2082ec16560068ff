/*
 * Checks MainActivity's start without Google Play services: an error dialog must show and
 * RegistrationIntentService must never be started. It uses the plain Robolectric runner rather
 * than AppTestBase.
 */
package com.zalvitec.newtification;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.zalvitec.newtification.activity.MainActivity;
import com.zalvitec.newtification.broadcast.RegistrationIntentService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class NoPlayServicesTest {

    @Test
    public void withoutPlayServicesTheErrorDialogShowsAndNothingRegisters() {
        Robolectric.buildActivity(MainActivity.class).setup();

        assertNotNull(ShadowDialog.getLatestDialog());
        Intent started;
        // Drains the started services in order until the queue returns null; String.valueOf also
        // copes with an intent that has no component.
        while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            assertNotEquals(RegistrationIntentService.class.getName(), String.valueOf(started.getComponent()));
        }
    }
}
