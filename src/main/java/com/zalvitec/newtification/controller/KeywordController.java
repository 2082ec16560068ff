/*
 * Fetches a user's keyword list over HTTP and sends keyword changes, through a singleton that
 * keeps the parsed result in one static list. getList and alterData each run their request on an
 * AsyncTask and pass that static list to the listener on the main thread. getList replaces the
 * list through getDataAPI and buildList. alterData only sends the request and leaves the list
 * unchanged, so its listener gets whatever the last getList or clearList left there. A failed
 * fetch sets the list to null.
 */
package com.zalvitec.newtification.controller;

import android.os.AsyncTask;

import com.zalvitec.newtification.bean.Keyword;
import com.zalvitec.newtification.bean.WsResponse;
import com.zalvitec.newtification.util.Webservice;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class KeywordController {

    /**
     * Shared by every task; null until a fetch succeeds, again after clearList, and after a failed
     * fetch.
     */
    private static List<Keyword> list = null;
 
    private static KeywordController uniqueInstance = new KeywordController();
 
    private KeywordController() {}
 
    public static KeywordController getInstance() {
 
        return uniqueInstance;
    }

    public void clearList(){
        list = null;
    }





        public interface KeywordOnLoadListener {
            public abstract void onFinish( List<Keyword> keywords);
        }

        public void getList(final String gcmId, final KeywordOnLoadListener onLoadListener){


            AsyncTask<Void, Void, Void> mAsyncTask = new  AsyncTask<Void, Void, Void>(){
                protected Void doInBackground(Void... params) {
                    String apiURL = "http://api.headlines.example/v2/keyword_user.php?gcmId=" + gcmId;
                    getDataAPI(apiURL);
                    return null;
                }

                protected void onPostExecute(Void result) {
                    // Runs on the main thread after doInBackground, so it sees the list this
                    // request built unless another task replaced it in between.
                    onLoadListener.onFinish(list);
                }
            };

            mAsyncTask.execute(null, null, null);

        }




    public void alterData(final String gcmId, final String action, final String keyword, final KeywordOnLoadListener onLoadListener){


        AsyncTask<Void, Void, Void> mAsyncTask = new  AsyncTask<Void, Void, Void>(){
            protected Void doInBackground(Void... params) {
                // Only keyword is passed through Webservice.encode; gcmId and action are appended
                // as given.
                String apiURL = "http://api.headlines.example/v2/alter_keyword.php?gcmId=" + gcmId + "&action=" + action + "&keyword=" + Webservice.encode(keyword);
                alterDataAPI(apiURL);
                return null;
            }

            protected void onPostExecute(Void result) {
                onLoadListener.onFinish(list);
            }
        };

        mAsyncTask.execute(null, null, null);

    }


    /**
     * Returns true once ws.get returns without throwing, without inspecting the response body;
     * alterData ignores the result.
     */
    private boolean alterDataAPI(String apiURL){
        boolean success       = false;

        try{
            Webservice ws = new Webservice();
            ws.get(apiURL);
            success             = true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return success;
    }

    private boolean getDataAPI(String apiURL){
        boolean success       = false;


        try{
            Webservice ws = new Webservice();
            WsResponse response = ws.get(apiURL);
            JSONArray keywords = response.getJsonObject().getJSONArray("response");
            buildList(keywords);
            success             = true;
        } catch (Exception e) {
            e.printStackTrace();
            // The listener then receives null rather than an earlier or partial result.
            list = null;
        }

        return success;
    }

    private void buildList(JSONArray keywords){
        // A new list on each call; if an entry lacks "keyword" the loop stops and keeps what it
        // has read, so a failure at the third object leaves two keywords.
        list = new ArrayList<Keyword>();
        try{

            for (int i=0; i< keywords.length(); i++){
                JSONObject jo = keywords.getJSONObject(i);

                list.add(new Keyword(
                        jo.getString("keyword")
                ));
            }
        } catch(Exception e){
            e.printStackTrace();
        }
    }


}
