/*
 * Runs HTTP requests described by URLRequest, either blocking or queued on one background thread
 * per instance. The blocking makeRequest sends the method, headers and optional body, and returns
 * the response text. On an error status it reads the error stream into a JSONException and records
 * the status in the static responseCode. The asynchronous overloads post that same call to the
 * HandlerThread started in the constructor and report through a NetworkResult. The string,
 * JSONObject and JSONArray variants differ only in how they parse the success body and the error
 * body.
 */
package com.image.tatecoles.pistachioview.Network;

import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class Network {
    /**
     * Shared by all instances; it starts at 200 and is written only when a request fails, so it
     * holds the last failing status.
     */
    public static int responseCode =200;
    /**
     * Runs every asynchronous request of this instance; the thread is started once, in the
     * constructor.
     */
    HandlerThread backgroundThread = new HandlerThread("background thread");


    /**
     * Callback pair; errorBody is the server's error body in the handler's type when one could be
     * read and parsed, otherwise null.
     */
    public interface NetworkResult<T> {
        void onSuccess(T data);
        void onError(Exception e, T errorBody);
    }
    /**
     * Holds the raw error body text. This is a separate type from org.json.JSONException, which
     * the parsing code below catches by its full name.
     */
    public class JSONException extends Exception {
        String jsonObject;
        JSONException(String jso) {
            this.jsonObject = jso;
        }
    }

    public Network() {
        // Starting the thread here matters: getLooper, used by the asynchronous overloads, returns
        // null for a thread that was never started.
        this.backgroundThread.start();
    }

    public String makeRequest(URLRequest urlRequest) throws IOException, JSONException{
        HttpURLConnection conn = null;
        String body = "";
        try {
            conn = (HttpURLConnection) urlRequest.url.openConnection();
            conn.setRequestMethod(urlRequest.httpMethod);
            for (Map.Entry<String, String> entry : urlRequest.headers.entrySet()) {
                conn.setRequestProperty(entry.getKey(), entry.getValue());
            }
            if (urlRequest.httpBody != null) {
                conn.setDoOutput(true);
                OutputStream outputStream = conn.getOutputStream();
                outputStream.write(urlRequest.httpBody);
                outputStream.close();
            }
            // getInputStream throws for an HTTP status of 400 or above, which moves control to the
            // catch below with conn already set.
            InputStream responseStream = conn.getInputStream();
            BufferedReader br = new BufferedReader(new InputStreamReader(responseStream, "utf-8"));
            String responseBody = "";
            String thisLine = new String();
            // readLine drops line terminators and each line gets a '\n' appended, so a response of
            // a\r\nb comes back as a\nb\n.
            while ((thisLine = br.readLine()) != null) {
                responseBody = responseBody + thisLine + "\n";
            }
            br.close();
            return responseBody;
        }
        catch (Exception e) {
            // conn is null only when openConnection or the cast failed; that exception is rethrown
            // as is.
            if (conn == null) {
                e.printStackTrace();
                throw e;
            }
            try {
                Network.responseCode = conn.getResponseCode();
                int code = conn.getResponseCode();
                InputStream responseStream = conn.getErrorStream();
                // Without an error stream (the server sent no body) the body stays empty.
                if (responseStream == null) throw new JSONException(body);
                BufferedReader br = new BufferedReader(new InputStreamReader(responseStream, "utf-8"));
                String thisLine = new String();
                while ((thisLine = br.readLine()) != null) {
                    body = body + thisLine + "\n";
                }
                br.close();
                Log.d("Networking", String.valueOf(code));
                // The inner catch also receives this JSONException, prints it and rethrows it. A
                // failing status therefore reaches the caller as a JSONException carrying the
                // error body, instead of as the original IOException.
                throw new JSONException(body);
            } catch (Exception e1) {
                e1.printStackTrace();
                throw e1;
            }
        }
    }
    public void makeRequest(URLRequest urlRequest, NetworkResult<String> handler) {
        // A new Handler is made per call, but all of them share the one looper, so one instance's
        // requests run one at a time in posting order.
        new Handler(this.backgroundThread.getLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    String result = makeRequest(urlRequest);
                    // Both callbacks run on the background thread, not on the thread that called
                    // this method.
                    handler.onSuccess(result);
                } catch (JSONException e) {
                    // The body is the raw error-stream text, or empty when the server sent none.
                    handler.onError(e, e.jsonObject);
                } catch (Exception e) {
                    // Failures before any response, such as no connection, carry a null body.
                    handler.onError(e, null);
                }
            }
        });
    }


    /**
     * Every exception, including a JSONException with an error body, is printed and turned into
     * null, so a null result stands for any failure.
     */
    public String makeStringRequest(URLRequest urlRequest) throws JSONException, Exception{
        try {
            String body = makeRequest(urlRequest);
            if (body == null) return null;
            return new String(body);
        }
        catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
    public void makeStringRequest(URLRequest urlRequest, NetworkResult<String> handler) {
        this.makeRequest(urlRequest, new NetworkResult<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    String copy = new String(result);
                    handler.onSuccess(copy);
                } catch (Exception e) {
                    handler.onError(e, null);
                }
            }

            @Override
            public void onError(Exception e, String errorBody) {
                handler.onError(e, errorBody);
            }
        });
    }


    public JSONObject makeJSONObjectRequest(URLRequest urlRequest) throws JSONException, Exception{
        // Unlike makeStringRequest, request failures propagate to the caller; only a body that
        // does not parse as a JSON object returns null.
        String bodyString = this.makeRequest(urlRequest);
        if (bodyString == null) return null;
        try {
            JSONObject body = new JSONObject(bodyString);
            return body;
        }
        catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
    /**
     * Same as the object form, but the top-level value must be an array: a body of {} prints the
     * parse error and returns null.
     */
    public JSONArray makeJSONArrayRequest(URLRequest urlRequest) throws JSONException, Exception{
        String bodyString = this.makeRequest(urlRequest);
        if (bodyString == null) return null;
        try {
            JSONArray body = new JSONArray(bodyString);
            return body;
        }
        catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
    public void makeJSONArrayRequest(URLRequest urlRequest, NetworkResult<JSONArray> handler) {
        this.makeRequest(urlRequest, new NetworkResult<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    // A success body that is not a JSON array, such as an object, ends up in
                    // onError with a null body.
                    JSONArray object = new JSONArray(result);
                    handler.onSuccess(object);
                } catch (Exception e) {
                    handler.onError(e, null);
                }
            }

            @Override
            public void onError(Exception e, String errorBody) {
                // The error body must also parse as an array; an empty body (no error stream) or
                // an object falls back to null.
                if (errorBody != null) {
                    try {
                        JSONArray json = new JSONArray(errorBody);
                        handler.onError(e, json);
                    } catch (org.json.JSONException e1) {
                        e1.printStackTrace();
                        handler.onError(e, null);
                    }
                } else {
                    handler.onError(e, null);
                }
            }
        });

    }

    public void makeJSONObjectRequest(URLRequest urlRequest, NetworkResult<JSONObject> handler) {
        this.makeRequest(urlRequest, new NetworkResult<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    handler.onSuccess(object);
                } catch (Exception e) {
                    handler.onError(e, null);
                }
            }

            @Override
            public void onError(Exception e, String errorBody) {
                // Object counterpart of the array handling: an empty error body, or one holding an
                // array, falls back to null.
                if (errorBody != null) {
                    try {
                        JSONObject json = new JSONObject(errorBody);
                        handler.onError(e, json);
                    } catch (org.json.JSONException e1) {
                        e1.printStackTrace();
                        handler.onError(e, null);
                    }
                } else {
                    handler.onError(e, null);
                }
            }
        });
    }


}
