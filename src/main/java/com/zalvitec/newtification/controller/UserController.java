/*
 * Reads the user's stored ids from the default SharedPreferences and sends user-related requests
 * to the web service. Each request method builds a JSON body, posts it from an AsyncTask
 * background thread, and passes the WsResponse to the listener on the main thread. The response
 * stays null when building or posting throws. The singleton keeps no state of its own.
 */
package com.zalvitec.newtification.controller;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.zalvitec.newtification.bean.WsResponse;
import com.zalvitec.newtification.util.Utils;
import com.zalvitec.newtification.util.Webservice;

import java.util.Locale;

import org.json.JSONObject;

public class UserController {

    private static UserController uniqueInstance = new UserController();

    private UserController() {}

    public static UserController getInstance() {

        return uniqueInstance;
    }

    /**
     * Returns null when "gcm_id_usr" has never been saved.
     */
    public String getGcmIdUser(Context c){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
        return prefs.getString("gcm_id_usr", null);
    }


    /**
     * Returns null when "id_usuario" has never been saved.
     */
    public String getIdUsuario(Context c){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
        return prefs.getString("id_usuario", null);
    }

    public interface UserPostListener {
        public abstract void onFinish( WsResponse response );
    }

    /**
     * Posts the registration id, the language in upper case, the version code, the default
     * locale's ISO3 country, pro as 1 or 0, and the value of Utils.getMacAddr to
     * register_user.php. Here onPostListener must be non-null, since it is called without a check.
     */
    public void register(final String pRegId, final String linguaUser, final int versionCode, final boolean isPro, final UserPostListener onPostListener){
        AsyncTask<Void, Void, Void> mAsyncTask = new  AsyncTask<Void, Void, Void>(){

            WsResponse response;

            protected Void doInBackground(Void... params) {

                JSONObject jsonData = new JSONObject();

                try {
                    Webservice ws = new Webservice();


                    String apiURL = "http://api.headlines.example/v2/register_user.php";

                    jsonData.put("regId", pRegId);
                    // A null linguaUser throws inside the try, so response stays null.
                    jsonData.put("lingua", linguaUser.toUpperCase());
                    jsonData.put("versao", versionCode);
                    // getISO3Country throws when the locale has no three-letter code; the catch
                    // then leaves response null.
                    jsonData.put("iso", Locale.getDefault().getISO3Country());
                    jsonData.put("pro", isPro ? 1 : 0);
                    jsonData.put("mac", Utils.getMacAddr());

                    response = ws.post(apiURL, jsonData);

                } catch (Exception e) {
                    e.printStackTrace();
                }

                return null;
            }

            protected void onPostExecute(Void result) {
                // If onFinish throws, the listener is called again with null; an exception from
                // that second call is not caught.
                try{
                    onPostListener.onFinish(response);
                } catch (Exception e) {
                    onPostListener.onFinish(null);
                }
            }
        };

        mAsyncTask.execute(null, null, null);
    }

    /**
     * Posts regId, acao and idNoticia to insert_user_action.php; a null listener means the result
     * is dropped.
     */
    public void insertUserAction(final String gcmId, final String acao, final String idNoticia, final UserPostListener onPostListener){
        AsyncTask<Void, Void, Void> mAsyncTask = new  AsyncTask<Void, Void, Void>(){

            WsResponse response;

            protected Void doInBackground(Void... params) {

                JSONObject jsonData = new JSONObject();

                try {
                    Webservice ws = new Webservice();
                    String apiURL = "http://api.headlines.example/v2/insert_user_action.php";

                    jsonData.put("regId", gcmId);
                    jsonData.put("acao", acao);
                    jsonData.put("idNoticia", idNoticia);

                    response = ws.post(apiURL, jsonData);

                } catch (Exception e) {
                    e.printStackTrace();
                }

                return null;
            }

            protected void onPostExecute(Void result) {
                if (onPostListener != null){
                    try{
                        onPostListener.onFinish(response);
                    } catch (Exception e) {
                        onPostListener.onFinish(null);
                    }
                }
            }
        };

        mAsyncTask.execute(null, null, null);
    }

    /**
     * Posts regId, inviteCode and proActivation as 1 or 0 to confirm_invite.php; the listener may
     * be null.
     */
    public void sendInviteCode(final String gcmId, final String inviteCode, final boolean isProActivation, final UserPostListener onPostListener){
        AsyncTask<Void, Void, Void> mAsyncTask = new  AsyncTask<Void, Void, Void>(){

            WsResponse response;

            protected Void doInBackground(Void... params) {

                JSONObject jsonData = new JSONObject();

                try {
                    Webservice ws = new Webservice();
                    String apiURL = "http://api.headlines.example/v2/confirm_invite.php";

                    jsonData.put("regId", gcmId);
                    jsonData.put("inviteCode", inviteCode);
                    jsonData.put("proActivation", isProActivation ? 1 : 0);

                    response = ws.post(apiURL, jsonData);

                } catch (Exception e) {
                    e.printStackTrace();
                }

                return null;
            }

            protected void onPostExecute(Void result) {
                if (onPostListener != null){
                    try{
                        onPostListener.onFinish(response);
                    } catch (Exception e) {
                        onPostListener.onFinish(null);
                    }
                }
            }
        };

        mAsyncTask.execute(null, null, null);
    }

    /**
     * Sends the id under "gcmId" rather than "regId", with pushConfig passed through as given; the
     * listener may be null.
     */
    public void alterPushConfig(final String gcmId, final int pushConfig, final UserPostListener onPostListener){
        AsyncTask<Void, Void, Void> mAsyncTask = new  AsyncTask<Void, Void, Void>(){

            WsResponse response;

            protected Void doInBackground(Void... params) {

                JSONObject jsonData = new JSONObject();

                try {
                    Webservice ws = new Webservice();
                    String apiURL = "http://api.headlines.example/v2/alter_push_config.php";

                    jsonData.put("gcmId", gcmId);
                    jsonData.put("push_config", pushConfig);

                    response = ws.post(apiURL, jsonData);

                } catch (Exception e) {
                    e.printStackTrace();
                }

                return null;
            }

            protected void onPostExecute(Void result) {
                if (onPostListener != null){
                    try{
                        onPostListener.onFinish(response);
                    } catch (Exception e) {
                        onPostListener.onFinish(null);
                    }
                }
            }
        };

        mAsyncTask.execute(null, null, null);
    }
}
