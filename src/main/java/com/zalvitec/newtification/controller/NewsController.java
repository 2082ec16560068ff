/*
 * Loads news lists for a user from several HTTP endpoints or from a SharedPreferences cache, drops
 * items whose site is on a locally stored blacklist, and keeps a "read later" list in preferences.
 * getList and getNewsReadLater do their work on an AsyncTask. getDataAPI, getDataCache and
 * buildList all write the static list, and each task copies it into taskList before returning so
 * its listener gets that result. newsCache carries raw JSON from getDataAPI to loadMainFeed, which
 * saves it with a timestamp. buildList filters with blackList, so loadBlackList must run first.
 */
package com.zalvitec.newtification.controller;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.zalvitec.newtification.bean.Keyword;
import com.zalvitec.newtification.bean.News;
import com.zalvitec.newtification.bean.WsResponse;
import com.zalvitec.newtification.util.Webservice;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsController {

    /**
     * Result shared by all tasks; null after clearList or after a failed API fetch.
     */
    private static List<News> list = null;

    private static NewsController uniqueInstance = new NewsController();
    /**
     * Parsed from the "blacklist_sites" preference by loadBlackList and null until that runs, so
     * siteIsBlocked and getBlockedSites need a prior load.
     */
    private JSONArray blackList;

    private NewsController() {}

    public static NewsController getInstance() {

        return uniqueInstance;
    }
    /**
     * Raw JSON of the last non-empty API array or of the cached feed; loadMainFeed writes it back
     * to preferences.
     */
    String newsCache = null;

    public void clearList(){
        list = null;
    }

    public interface NewsOnLoadListener {
        public abstract void onFinish( List<News> props);
    }

    public void getList(final String gcmId, final String textFilter, final String paisFilter, final String categFilter, final Context context, final NewsOnLoadListener onLoadListener){
        // Loaded on the calling thread before the task starts, so buildList can filter in the
        // background.
        loadBlackList(context);
        AsyncTask<Void, Void, Void> mAsyncTask = new  AsyncTask<Void, Void, Void>(){
            // This task's own list, kept before a later task replaces the shared one.
            List<News> taskList;

            protected Void doInBackground(Void... params) {

                // Text search wins over the other filters. With text, a non-null paisFilter adds
                // onlyMyCountries=1 and categFilter is ignored. Without text, both paisFilter and
                // categFilter select news_menu, and anything else goes to the main feed. Example:
                // textFilter "x" with paisFilter "BR" requests news_search with onlyMyCountries=1.
                if (textFilter != null) {
                    if (paisFilter == null) {
                        String apiURL = "http://api.headlines.example/v2/news_search.php?search=" + Webservice.encode(textFilter) + "&gcmId=" + gcmId;
                        getDataAPI(apiURL);

                    } else {
                        String apiURL = "http://api.headlines.example/v2/news_search.php?onlyMyCountries=1&search=" + Webservice.encode(textFilter) + "&gcmId=" + gcmId;
                        getDataAPI(apiURL);
                    }
                } else {

                    if (paisFilter != null && categFilter != null) {
                        String apiURL = "http://api.headlines.example/v2/news_menu.php?pais=" + paisFilter + "&categ=" + categFilter + "&gcmId=" + gcmId;

                        getDataAPI(apiURL);
                    } else {

                        loadMainFeed(gcmId, context);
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
     * Uses "cache_news" when it has more than 5 characters and is under 15 minutes old, and
     * otherwise fetches news.php. On success it saves newsCache with a new timestamp. On failure
     * it falls back to stored text of any age, or requests once more if nothing is stored.
     */
    private void loadMainFeed(String gcmId, Context context) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);

        newsCache = settings.getString("cache_news", "");
        if (newsCache.length() > 5 && hasValidCache(context)) {

            getDataCache(newsCache);
        } else {

            // Cleared so that only a non-empty array from this fetch, set in getDataAPI, is saved;
            // an empty response leaves the old text and time untouched.
            newsCache = null;
            String apiURL = "http://api.headlines.example/v2/news.php?gcmId=" + gcmId;
            boolean success = getDataAPI(apiURL);
            if (!success) {
                // fall back to the stored feed, or retry once if there is none
                newsCache = settings.getString("cache_news", "");
                if (newsCache.length() > 5) {

                    getDataCache(newsCache);
                } else {
                    String apiURLBKP = "http://api.headlines.example/v2/news.php?gcmId=" + gcmId;
                    getDataAPI(apiURLBKP);
                }
            } else {
                if (newsCache != null) {
                    // This timestamp is what hasValidCache measures against.
                    settings.edit().putLong("cache_time", System.currentTimeMillis()).apply();
                    settings.edit().putString("cache_news", newsCache).apply();
                }
            }
        }
    }

    /**
     * True when under 900000 ms (15 minutes) have passed since "cache_time"; with the default 0
     * the difference is the whole current epoch time, so the result is false.
     */
    public boolean hasValidCache(Context context){
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        long timeCache = settings.getLong("cache_time", 0);
        long timeCurrent = System.currentTimeMillis();
        long timeDiff = timeCurrent - timeCache;
        return timeDiff < (1000 * 60 * 15);
    }

    /**
     * Zeroing both timestamps makes this class's and PaisCategController's hasValidCache return
     * false, so the next feed or menu load goes to the network.
     */
    public void ignoreCache(Context context) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        settings.edit().putLong("cache_time", 0).apply();
        settings.edit().putLong("cache_time_paiscateg", 0).apply();
    }

    /**
     * If the text does not parse, buildList is never reached and list keeps its previous value.
     */
    private void getDataCache(String cache){
        try{
            JSONArray news = new JSONArray(cache);
            buildList(news);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private boolean getDataAPI(String apiURL){

        boolean success       = false;
        try{
            Webservice ws = new Webservice();
            WsResponse response = ws.get(apiURL);
            JSONArray news = response.getJsonObject().getJSONArray("response");
            // Only a non-empty array updates newsCache, so an empty response never replaces the
            // cached text.
            if (news.length() > 0) {
                newsCache = news.toString();
            }
            buildList(news);
            success             = true;
        } catch (Exception e) {
            e.printStackTrace();
            // Set to null on any failure, including a response without a "response" array;
            // loadMainFeed then uses the cache or retries.
            list = null;
        }

        return success;
    }

    private void buildList(JSONArray news){
        // A new list on each call. An entry missing a field, or with a non-integer "destaque",
        // ends the loop and keeps the items already added. A destaque of 1 maps to true and any
        // other value to false.
        list = new ArrayList<News>();
        try{

            for (int i=0; i< news.length(); i++){
                JSONObject jo = news.getJSONObject(i);
                // Skipped when the site matches a blacklist entry, ignoring case.
                if (!siteIsBlocked(jo.getString("site"))) {
                    list.add(new News(
                            jo.getString("id_noticia"),
                            jo.getInt("destaque") == 1,
                            jo.getString("pais_categ"),
                            jo.getString("site"),
                            jo.getString("hora"),
                            jo.getString("titulo"),
                            jo.getString("noticia"),
                            jo.getString("url_noticia"),
                            jo.getString("url_img")
                    ));
                }
            }
        } catch(Exception e){
            e.printStackTrace();
        }

    }

    public void loadBlackList(Context context){
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);

        try {
            blackList = new JSONArray(settings.getString("blacklist_sites", "[]"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
    /**
     * Reloads first so the append extends the stored array; a site already listed is appended
     * again.
     */
    public void addSiteToBlackList(Context context, String siteName){
        loadBlackList(context);

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        blackList.put(siteName);

        settings.edit().putString("blacklist_sites", blackList.toString()).apply();
    }

    public void removeSiteBlackList(Context context, String siteName){
        loadBlackList(context);
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        try {
            // Rebuilds the array without any entry matching siteName, ignoring case, so duplicates
            // are all removed. blackList is then reloaded from the saved text.
            JSONArray blackListNova = new JSONArray();
            for (int i = 0; i < blackList.length(); i++) {
                if (!blackList.get(i).toString().equalsIgnoreCase(siteName)){
                    blackListNova.put(blackList.get(i).toString());
                }
            }

            settings.edit().putString("blacklist_sites", blackListNova.toString()).apply();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        loadBlackList(context);
    }

    /**
     * Linear scan with a case-insensitive match; an empty blacklist gives false.
     */
    public boolean siteIsBlocked(String siteName){

        try {
            for (int i = 0; i < blackList.length(); i++) {
                if (blackList.get(i).toString().equalsIgnoreCase(siteName)) {
                    return true;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Wraps each blocked site name in a Keyword; returns null if reading an entry throws.
     */
    public List<Keyword> getBlockedSites(){
        List<Keyword> listBlockedSites = new ArrayList<>();
        try {
            for (int i = 0; i < blackList.length(); i++) {
                listBlockedSites.add(new Keyword(blackList.get(i).toString()));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            listBlockedSites = null;
        }

        return listBlockedSites;
    }

    /**
     * Stores the same field names that buildList reads, so getNewsReadLater can rebuild News
     * objects. destaque is always saved as 0, and saving an item twice stores it twice.
     */
    public void addNewsToReadLater(Context context, News newsToReadLater){
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        try {
            JSONArray arrayReadLater = new JSONArray(settings.getString("news_read_later", "[]"));

            JSONObject jNews = new JSONObject();

            jNews.put("id_noticia", newsToReadLater.getIdNoticia());
            jNews.put("destaque", 0);
            jNews.put("pais_categ", newsToReadLater.getPaisCateg());
            jNews.put("site", newsToReadLater.getSite());
            jNews.put("hora", newsToReadLater.getHora());
            jNews.put("titulo", newsToReadLater.getTitulo());
            jNews.put("noticia", newsToReadLater.getNoticia());
            jNews.put("url_noticia", newsToReadLater.getUrlNoticia());
            jNews.put("url_img", newsToReadLater.getUrlImg());

            arrayReadLater.put(jNews);
            settings.edit().putString("news_read_later", arrayReadLater.toString()).apply();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Falls back to an empty array when the stored text does not parse.
     */
    private JSONArray getJsonArrayReadLater(Context context){
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        JSONArray array;
        try {
            array = new JSONArray(settings.getString("news_read_later", "[]"));
        } catch (JSONException e) {
            e.printStackTrace();
            array = new JSONArray();
        }

        return array;
    }
    public void clearNewsToReadLater(Context context){
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        settings.edit().putString("news_read_later", "[]").apply();
    }
    /**
     * Saved items pass through buildList with a freshly loaded blacklist, so items from blocked
     * sites are hidden here as well.
     */
    public void getNewsReadLater(final Context context, final NewsOnLoadListener onLoadListener){

        loadBlackList(context);

        AsyncTask<Void, Void, Void> mAsyncTask = new  AsyncTask<Void, Void, Void>(){
            // This task's own list, kept before a later task replaces the shared one.
            List<News> taskList;

            protected Void doInBackground(Void... params) {

                buildList(getJsonArrayReadLater(context));
                taskList = list;
                return null;
            }

            protected void onPostExecute(Void result) {
                onLoadListener.onFinish(taskList);
            }
        };

        mAsyncTask.execute(null, null, null);
    }
}
