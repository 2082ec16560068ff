/*
 * A Robolectric shadow that makes GoogleApiAvailability report ConnectionResult.SUCCESS for any
 * context, so the code under test goes on as if Play services were usable.
 */
package com.zalvitec.newtification;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The host's part: a device that has Play services. */
@Implements(GoogleApiAvailability.class)
public class ShadowGoogleApiAvailability {

    @Implementation
    public int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
