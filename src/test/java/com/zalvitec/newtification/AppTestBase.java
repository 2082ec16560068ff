package com.zalvitec.newtification;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.zalvitec.newtification.activity.MainActivity;
import com.zalvitec.newtification.adapter.NewsAdapter;
import com.zalvitec.newtification.broadcast.MyGcmListenerService;
import com.zalvitec.newtification.broadcast.RegistrationIntentService;
import com.zalvitec.newtification.controller.NewsController;
import com.zalvitec.newtification.controller.PaisCategController;
import com.zalvitec.newtification.controller.UserController;
import com.zalvitec.newtifications.R;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import backend.BackendServer;

/** Starts the backend stand-in for each test and does the device's part: services, background work. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowGoogleApiAvailability.class, ShadowSnackbar.class})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTestBase {

    protected BackendServer backend;
    protected Application app;
    protected SharedPreferences prefs;

    @Before
    public void startBackend() throws Exception {
        backend = BackendServer.start();
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
    }

    @After
    public void stopBackend() throws Exception {
        backend.stop();
        ShadowSnackbar.shown.clear();
        // The support library keeps the app's receivers in a singleton; a new test starts with none.
        Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** Waits for the queued AsyncTasks and runs what they post, until the app is quiet. */
    protected void settle() throws Exception {
        for (int i = 0; i < 100; i++) {
            FutureTask<Void> marker = new FutureTask<>(() -> null);
            AsyncTask.SERIAL_EXECUTOR.execute(marker);
            marker.get(30, TimeUnit.SECONDS);
            if (shadowOf(Looper.getMainLooper()).isIdle()) {
                return;
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Runs the services an activity started, as the device would. */
    protected void runStartedServices() throws Exception {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (intent.getComponent() != null
                    && intent.getComponent().getClassName().equals(RegistrationIntentService.class.getName())) {
                Robolectric.buildIntentService(RegistrationIntentService.class, intent).create().handleIntent();
            }
        }
        settle();
    }

    /** Forgets the block list the controller loaded, as a new process of the app has none yet. */
    protected void newProcess() throws Exception {
        Field blackList = NewsController.class.getDeclaredField("blackList");
        blackList.setAccessible(true);
        blackList.set(NewsController.getInstance(), null);
    }

    /** Registers this device with the backend and returns its GCM id. */
    protected String register() throws Exception {
        Robolectric.buildIntentService(RegistrationIntentService.class).create().handleIntent();
        settle();
        return UserController.getInstance().getGcmIdUser(app);
    }

    /** Follows each "country/category" pair, as a tap on the configuration screen does. */
    protected void follow(String... pairs) throws Exception {
        for (String pair : pairs) {
            String[] p = pair.split("/");
            PaisCategController.getInstance().configGrade(UserController.getInstance().getGcmIdUser(app), true, p[0], p[1],
                    response -> { });
            settle();
        }
    }

    /** Launches MainActivity as the launcher does, then runs the registration it starts. */
    protected MainActivity launch(Intent intent) throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        runStartedServices();
        return activity;
    }

    /** A registered user following the pairs, with the feed shown. */
    protected MainActivity launchWithFeed(String... pairs) throws Exception {
        register();
        follow(pairs);
        return launch(new Intent(Intent.ACTION_MAIN));
    }

    /** The card at a position, bound as the list binds it. */
    protected NewsAdapter.NewsViewHolder card(MainActivity activity, int position) {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler_view);
        NewsAdapter.NewsViewHolder holder = (NewsAdapter.NewsViewHolder) list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(holder, position);
        return holder;
    }

    protected List<String> titles(MainActivity activity) {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler_view);
        List<String> titles = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++) {
            titles.add(card(activity, i).txtTitulo.getText().toString());
        }
        return titles;
    }

    /** Delivers a GCM message to the app's listener service, as Play services would. */
    protected void push(Bundle data) {
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtras(data).putExtra("from", "000000000000");
        Robolectric.buildService(MyGcmListenerService.class, intent).create().startCommand(0, 1);
    }

    /** The backend makes this user pro through its push. */
    protected void becomePro() {
        Bundle data = new Bundle();
        data.putString("tit_push", "pro");
        data.putString("msg_push", "you_are_pro");
        data.putString("dest_push", "app");
        push(data);
    }

    /** Asserts that the app has shown a snackbar with the text. */
    protected void assertSnackbar(String text) {
        List<String> shown = new ArrayList<>();
        for (Snackbar snackbar : ShadowSnackbar.shown) {
            shown.add(((TextView) snackbar.getView().findViewById(android.support.design.R.id.snackbar_text)).getText().toString());
        }
        assertTrue("no snackbar \"" + text + "\" among " + shown, shown.contains(text));
    }

    /** Taps the action of the last snackbar shown. */
    protected void clickSnackbarAction() {
        List<Snackbar> shown = ShadowSnackbar.shown;
        shown.get(shown.size() - 1).getView().findViewById(android.support.design.R.id.snackbar_action).performClick();
    }

    /** Taps an option of the single-choice dialog on screen. */
    protected void chooseOption(int which) throws Exception {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getListView().performItemClick(null, which, which);
        settle();
    }

    /** The text a share chooser hands on. */
    protected String sharedText(Intent chooser) {
        return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
    }

    protected void tapDrawer(MainActivity main, int itemId) throws Exception {
        main.onNavigationItemSelected(((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(itemId));
        settle();
    }

    protected ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }
}
