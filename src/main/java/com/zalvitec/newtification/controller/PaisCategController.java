/*
 * Loads country/category pairs for a user and sends changes to which pairs are followed or
 * notified. getList runs on an AsyncTask and picks the menu endpoint, cached in preferences for 15
 * minutes, or the notification-config or general endpoint. getDataAPI, getDataCache and buildList
 * all write the static list, and each task copies it into taskList. configGrade and
 * configNotification post the same JSON fields to two endpoints and pass the WsResponse to the
 * listener, or null if the request threw.
 */
package com.zalvitec.newtification.controller;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.zalvitec.newtification.bean.PaisCateg;
import com.zalvitec.newtification.bean.WsResponse;
import com.zalvitec.newtification.util.Webservice;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PaisCategController {

    /**
     * Result shared by all tasks; null until the first load and again after clearList.
     */
    private static List<PaisCateg> list = null;

    private static PaisCategController uniqueInstance = new PaisCategController();

    private PaisCategController() {}

    public static PaisCategController getInstance() {

        return uniqueInstance;
    }

    public void clearList(){
        list = null;
    }


    public interface PaisCategLoadListener {
        public abstract void onFinish( List<PaisCateg> props );
    }
    /**
     * Same as the full overload with isConfigNotification false.
     */
    public void getList(final String gcmId, final boolean isMenu, final Context context, final PaisCategLoadListener onLoadListener){
        getList(gcmId, isMenu, false, context, onLoadListener);
    }
    public void getList(final String gcmId, final boolean isMenu, final boolean isConfigNotification, final Context context, final PaisCategLoadListener onLoadListener){
        AsyncTask<Void, Void, Void> mAsyncTask = new  AsyncTask<Void, Void, Void>(){
            // This task's own list, kept before a later task replaces the shared one.
            List<PaisCateg> taskList;

            protected Void doInBackground(Void... params) {
                // isMenu takes precedence; isConfigNotification only matters when isMenu is false.
                if (isMenu) {
                    loadPaisCategMenu(gcmId, context);
                } else {
                    if (isConfigNotification) {
                        String apiURL = "http://api.headlines.example/v2/pais_categ_notification.php?gcmId=" + gcmId;
                        getDataAPI(apiURL);
                    } else {
                        String apiURL = "http://api.headlines.example/v2/pais_categ.php?gcmId=" + gcmId;
                        getDataAPI(apiURL);
                    }
                }
                taskList = list;
                return null;
            }

            protected void onPostExecute(Void result) {
                onLoadListener.onFinish(taskList);
            }
        };

        mAsyncTask.execute(null, null, null);

    }

    /**
     * Raw JSON of the last non-empty API array or of the cached menu; loadPaisCategMenu saves it.
     */
    String paisCategCache = null;

    /**
     * Same 15-minute (900000 ms) rule as NewsController, measured against "cache_time_paiscateg",
     * which NewsController.ignoreCache resets to 0.
     */
    public boolean hasValidCache(Context context){
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        long timeCache = settings.getLong("cache_time_paiscateg", 0);
        long timeCurrent = System.currentTimeMillis();
        long timeDiff = timeCurrent - timeCache;
        return timeDiff < (1000 * 60 * 15);
    }
    /**
     * Uses "cache_pais_categ" when it has over 5 characters and is fresh, and otherwise fetches
     * pais_categ_menu.php. On failure with nothing stored, no second request is made, and the list
     * stays as the empty list getDataAPI set.
     */
    private void loadPaisCategMenu(String gcmId, Context context) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);

        paisCategCache = settings.getString("cache_pais_categ", "");
        if (paisCategCache.length() > 5 && hasValidCache(context)) {

            getDataCache(paisCategCache);
        } else {

            // Cleared so that only a non-empty array from this fetch is saved.
            paisCategCache = null;
            String apiURL = "http://api.headlines.example/v2/pais_categ_menu.php?gcmId=" + gcmId;
            boolean success = getDataAPI(apiURL);
            if (!success) {
                // fall back to the stored menu, even if it has expired
                paisCategCache = settings.getString("cache_pais_categ", "");
                if (paisCategCache.length() > 5) {

                    getDataCache(paisCategCache);
                }
            } else {
                if (paisCategCache != null) {

                    settings.edit().putString("cache_pais_categ", paisCategCache).apply();
                    settings.edit().putLong("cache_time_paiscateg", System.currentTimeMillis()).apply();
                }
            }
        }
    }



    public interface PaisCategPostListener {
        public abstract void onFinish( WsResponse response );
    }

    public void configGrade(final String gcmId, final boolean isInsert, final String siglaPais, final String siglaCategoria, final PaisCategPostListener onPostListener){

        AsyncTask<Void, Void, Void> mAsyncTask = new  AsyncTask<Void, Void, Void>(){

            WsResponse response;

            protected Void doInBackground(Void... params) {

                JSONObject jsonData = new JSONObject();

                try {
                    Webservice ws = new Webservice();


                    String apiURL = "http://api.headlines.example/v2/config_grade.php";

                    jsonData.put("regId", gcmId);
                    // "i" for insert, "d" for delete.
                    jsonData.put("acao", isInsert ? "i" : "d");
                    jsonData.put("siglaPais", siglaPais);
                    jsonData.put("siglaCategoria", siglaCategoria);

                    response = ws.post(apiURL, jsonData);

                } catch (Exception e) {
                    e.printStackTrace();
                }

                return null;
            }

            protected void onPostExecute(Void result) {
                // Receives null when building or posting the request threw.
                onPostListener.onFinish(response);
            }
        };

        mAsyncTask.execute(null, null, null);
    }
    /**
     * Same body as configGrade, posted to config_notification.php instead.
     */
    public void configNotification(final String gcmId, final boolean isInsert, final String siglaPais, final String siglaCategoria, final PaisCategPostListener onPostListener){

        AsyncTask<Void, Void, Void> mAsyncTask = new  AsyncTask<Void, Void, Void>(){

            WsResponse response;

            protected Void doInBackground(Void... params) {

                JSONObject jsonData = new JSONObject();

                try {
                    Webservice ws = new Webservice();


                    String apiURL = "http://api.headlines.example/v2/config_notification.php";

                    jsonData.put("regId", gcmId);
                    jsonData.put("acao", isInsert ? "i" : "d");
                    jsonData.put("siglaPais", siglaPais);
                    jsonData.put("siglaCategoria", siglaCategoria);

                    response = ws.post(apiURL, jsonData);

                } catch (Exception e) {
                    e.printStackTrace();
                }

                return null;
            }

            protected void onPostExecute(Void result) {
                onPostListener.onFinish(response);
            }
        };

        mAsyncTask.execute(null, null, null);
    }


    private void getDataCache(String cache){
        try{
            JSONArray paisCateg = new JSONArray(cache);
            buildList(paisCateg);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private boolean getDataAPI(String apiURL){

        // Reset first, so a failed request leaves an empty list rather than null or an earlier
        // result; only the returned flag tells failure from no data.
        list = new ArrayList<PaisCateg>();
        boolean success       = false;

        try{
            Webservice ws = new Webservice();
            WsResponse response = ws.get(apiURL);
            JSONArray paisCateg = response.getJsonObject().getJSONArray("response");
            // An empty array never replaces the cached text.
            if (paisCateg.length() > 0) {
                paisCategCache = paisCateg.toString();
            }
            buildList(paisCateg);
            success             = true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return success;
    }

    private void buildList(JSONArray paisCateg){
        // A new list on each call; an entry missing a field ends the loop and keeps what was
        // added, and an "ativado" of 1 maps to true.
        list = new ArrayList<PaisCateg>();
        try{

            for (int i=0; i< paisCateg.length(); i++){
                JSONObject jo = paisCateg.getJSONObject(i);

                list.add(new PaisCateg(
                        jo.getString("pais"),
                        jo.getString("categoria"),
                        jo.getString("sigla_pais"),
                        jo.getString("sigla_categoria"),
                        jo.getInt("ativado") == 1
                ));
            }
        } catch(Exception e){
            e.printStackTrace();
        }
    }


}
