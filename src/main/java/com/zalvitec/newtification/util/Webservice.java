/*
 * A blocking JSON-over-HTTP client. get and post open a connection with connect and read timeouts,
 * and post writes its JSON body first. Both then hand the connection to send, which requires
 * status 200, reads the whole body and parses it as one JSON object. Errors reach the caller as
 * IOException or JSONException.
 */
package com.zalvitec.newtification.util;

import com.zalvitec.newtification.bean.WsResponse;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class Webservice {

    /**
     * Milliseconds, applied to both connecting and reading.
     */
    private static final int TIMEOUT = 15000;

    public WsResponse get(String url) throws IOException, JSONException {
        return send(openConnection(url, "GET"));
    }

    public WsResponse post(String url, JSONObject jsonData) throws IOException, JSONException {
        HttpURLConnection connection = openConnection(url, "POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        // The body is written and the stream closed before send asks for the response code.
        OutputStream out = connection.getOutputStream();
        try {
            out.write(jsonData.toString().getBytes("UTF-8"));
        } finally {
            out.close();
        }
        return send(connection);
    }

    public static boolean isSuccessResponse(WsResponse response) {
        // Null-safe at both levels; success means the reply's "status" text equals
        // Constant.API_SUCCESS.
        return response != null && response.getJsonObject() != null
                && Constant.API_SUCCESS.equals(response.getJsonObject().optString("status"));
    }

    /** Escapes a typed text, such as a search or a keyword, as one value of a URL's query. */
    public static String encode(String value) {
        try {
            // Spaces become "+" and reserved characters become percent escapes, so "a b&c" gives
            // "a+b%26c".
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this branch is not expected to run.
            throw new IllegalStateException(e);
        }
    }

    private HttpURLConnection openConnection(String url, String method) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod(method);
        connection.setConnectTimeout(TIMEOUT);
        connection.setReadTimeout(TIMEOUT);
        return connection;
    }

    private WsResponse send(HttpURLConnection connection) throws IOException, JSONException {
        try {
            int code = connection.getResponseCode();
            // Any status other than 200, including other 2xx codes, fails here with the code and
            // URL in the message.
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code + " from " + connection.getURL());
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                body.write(buffer, 0, n);
            }
            in.close();
            // The body is decoded as UTF-8 and must be a JSON object; an array or an empty body
            // throws JSONException.
            return new WsResponse(new JSONObject(body.toString("UTF-8")));
        } finally {
            // disconnect runs on success and on failure alike.
            connection.disconnect();
        }
    }
}
