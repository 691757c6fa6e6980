/*
 * Turns one AbstractApiModel into an HTTP call. The four public methods only choose the verb.
 * request then opens a fresh connection with the model's URL, headers and timeouts, writes the
 * JSON body for POST and PUT, reads the whole reply and disconnects. I/O failures come back as
 * return values, not exceptions, and instances keep no state between calls.
 */
package com.melvolor.networking;

import android.app.Activity;
import android.content.Context;

import com.melvolor.R;
import com.melvolor.application.ApplicationController;
import com.melvolor.utils.CommonUtils;
import com.melvolor.utils.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends one AbstractApiModel request over HttpURLConnection and returns the response body as text,
 * also for 4xx/5xx answers. An unreachable server gives the error JSON of CommonUtils, and a 401
 * answer always comes back as an error JSON with statusCode 401, so ApiCallAsyncTask can end the
 * session.
 */
public class APICall {

    /**
     * Used for both the connect limit and the read limit. Each applies on its own, so one call can
     * wait longer than 30 s in all before an IOException ends it.
     */
    private static final int TIMEOUT_MILLIS = 30000;

    public String jsonFromUrlGetRequest(AbstractApiModel requestModel, Activity activity, Context context) {
        return request("GET", requestModel, activity, context);
    }

    public String jsonFromUrlPostRequest(AbstractApiModel requestModel, Activity activity, Context context) {
        return request("POST", requestModel, activity, context);
    }

    public String jsonFromUrlPutRequest(AbstractApiModel requestModel, Activity activity, Context context) {
        return request("PUT", requestModel, activity, context);
    }

    public String jsonFromUrlDeleteRequest(AbstractApiModel requestModel, Activity activity, Context context) {
        return request("DELETE", requestModel, activity, context);
    }

    private String request(String method, AbstractApiModel requestModel, Activity activity, Context context) {
        // The context is needed only to read error strings, in the catch and in
        // getUnauthorizedJson. It falls back to the activity, then to the application context.
        if (context == null) {
            context = activity != null ? activity : ApplicationController.getContext();
        }
        HttpURLConnection connection = null;
        try {
            // A malformed URL throws MalformedURLException, which is an IOException, so it also
            // ends in the slow-connection error JSON.
            connection = (HttpURLConnection) new URL(requestModel.getRequestUrl()).openConnection();
            connection.setRequestMethod(method);
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            connection.setUseCaches(false);
            if (requestModel.getHeader() != null) {
                for (HeaderData headerData : requestModel.getHeader()) {
                    // Entries with a null key or value are skipped. setRequestProperty overwrites
                    // an earlier value, so a repeated key keeps its last value.
                    if (headerData.getHeaderKey() != null && headerData.getHeaderValue() != null) {
                        connection.setRequestProperty(headerData.getHeaderKey(), headerData.getHeaderValue());
                    }
                }
            }
            // Only POST and PUT carry the JSON body; an unset body goes as an empty one.
            if (method.equals("POST") || method.equals("PUT")) {
                String postJson = requestModel.getPostJsonString();
                // The length is counted in UTF-8 bytes, not characters: {"a":"é"} is 9 characters
                // but 10 bytes.
                byte[] body = (postJson == null ? "" : postJson).getBytes(StandardCharsets.UTF_8);
                connection.setDoOutput(true);
                // Fixed-length mode needs exactly body.length bytes written, so the body must not
                // change between here and the write.
                connection.setFixedLengthStreamingMode(body.length);
                OutputStream outputStream = connection.getOutputStream();
                try {
                    outputStream.write(body);
                } finally {
                    outputStream.close();
                }
            }
            int statusCode = connection.getResponseCode();
            // getErrorStream can return null, which readAll turns into an empty string.
            InputStream inputStream = statusCode >= 400 ? connection.getErrorStream() : connection.getInputStream();
            String response = readAll(inputStream);
            Logger.debug("Api " + method + " " + statusCode);
            // Only 401 is rewritten; other 4xx and 5xx bodies go back exactly as the server sent
            // them.
            if (statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                return getUnauthorizedJson(response, context);
            }
            return response;
        } catch (IOException e) {
            e.printStackTrace();
            return CommonUtils.getInstance().getErrorJson(context.getResources().getString(R.string.internet_connection_slow));
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Keeps the server's error JSON when it sent one, with type and statusCode 401 made sure of;
     * any other body becomes {"type":"ERROR","statusCode":401,"messages":[session expired]}.
     */
    private String getUnauthorizedJson(String response, Context context) {
        JSONObject errorJson;
        try {
            // An empty body, a JSON array or HTML fails to parse, and the reply is then built from
            // an empty object.
            errorJson = new JSONObject(response);
        } catch (JSONException e) {
            errorJson = new JSONObject();
        }
        try {
            if (!errorJson.has("type")) {
                errorJson.put("type", "ERROR");
            }
            if (!errorJson.has("messages")) {
                errorJson.put("messages", new JSONArray().put(context.getResources().getString(R.string.session_expired)));
            }
            // statusCode is always overwritten, while type and messages are added only when
            // missing. {"type":"FAIL","statusCode":403} comes out with type FAIL, statusCode 401
            // and the session-expired message.
            errorJson.put("statusCode", HttpURLConnection.HTTP_UNAUTHORIZED);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return errorJson.toString();
    }

    /**
     * Reads to the end of the stream in 8 KB chunks and decodes all the bytes at once as UTF-8,
     * whatever charset the server names, so a character split across two chunks still decodes
     * whole. The stream is closed even when a read fails.
     */
    private static String readAll(InputStream inputStream) throws IOException {
        if (inputStream == null) {
            return "";
        }
        try {
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int count;
            while ((count = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, count);
            }
            return new String(outputStream.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            inputStream.close();
        }
    }
}
