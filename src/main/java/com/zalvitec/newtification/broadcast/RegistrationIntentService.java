/*
 * Runs registration on the service's worker thread. It fetches the GCM token for the sender id in
 * resources and sends it to UserController with the device language, the version code and the pro
 * flag. The outcome goes into default shared preferences: success stores the token and the
 * server's user id and sets sentTokenToServer, while a failed reply or any exception clears that
 * flag. Every path ends with the same local broadcast.
 */
package com.zalvitec.newtification.broadcast;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;
import com.zalvitec.newtification.bean.WsResponse;
import com.zalvitec.newtification.controller.UserController;
import com.zalvitec.newtification.util.Constant;
import com.zalvitec.newtification.util.Utils;
import com.zalvitec.newtification.util.Webservice;
import com.zalvitec.newtifications.BuildConfig;
import com.zalvitec.newtifications.R;

import java.util.Locale;

/**
 * Takes the GCM token, registers it on the server and stores the user's ids; MainActivity's
 * receiver hears "registrationComplete" and loads the feed once "sentTokenToServer" is true.
 */
public class RegistrationIntentService extends IntentService {

    private static final String TAG = "RegIntentService";

    public RegistrationIntentService() {
        // IntentService uses this name for its worker thread.
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        final Context context = getApplicationContext();
        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        try {
            InstanceID instanceID = InstanceID.getInstance(context);
            // getToken blocks while it talks to the network; onHandleIntent already runs off the
            // main thread.
            final String token = instanceID.getToken(getString(R.string.gcm_defaultSenderId),
                    GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);

            // getLanguage() sends only the language code, such as "pt" for a Brazilian Portuguese
            // locale.
            UserController.getInstance().register(token, Locale.getDefault().getLanguage(), BuildConfig.VERSION_CODE,
                    Utils.isProVersion(context), new UserController.UserPostListener() {
                        @Override
                        public void onFinish(WsResponse response) {
                            if (Webservice.isSuccessResponse(response)) {
                                // apply() updates the in-memory preferences at once and writes to
                                // disk later, so the receiver woken by the broadcast below already
                                // sees these values.
                                sharedPreferences.edit()
                                        .putString(Constant.GCM_ID_USR, token)
                                        .putString(Constant.ID_USUARIO, response.getJsonObject().optString(Constant.ID_USUARIO))
                                        .putBoolean("sentTokenToServer", true)
                                        .apply();
                            } else {
                                sharedPreferences.edit().putBoolean("sentTokenToServer", false).apply();
                            }
                            registrationComplete(context);
                        }
                    });
        } catch (Exception e) {
            // A token or network failure lands here; the broadcast still goes out so
            // MainActivity's receiver is not left waiting.
            e.printStackTrace();
            sharedPreferences.edit().putBoolean("sentTokenToServer", false).apply();
            registrationComplete(context);
        }
    }

    private void registrationComplete(Context context) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("registrationComplete"));
    }
}
