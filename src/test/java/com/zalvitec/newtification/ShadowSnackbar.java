package com.zalvitec.newtification;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.support.design.widget.Snackbar;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.util.ArrayList;
import java.util.List;

/** Records each snackbar the app shows, then shows it; the device's clock can't hide one from a test. */
@Implements(Snackbar.class)
public class ShadowSnackbar {

    static final List<Snackbar> shown = new ArrayList<>();

    @RealObject
    private Snackbar realSnackbar;

    @Implementation
    public void show() {
        shown.add(realSnackbar);
        reflector(SnackbarReflector.class, realSnackbar).show();
    }

    @ForType(Snackbar.class)
    interface SnackbarReflector {
        @Direct
        void show();
    }
}
