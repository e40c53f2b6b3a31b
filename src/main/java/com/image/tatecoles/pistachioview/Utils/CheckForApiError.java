/*
 * Sends an email-preview request through Network and acts only when it fails. The error handling
 * is posted to the activity's UI thread. There it shows the JSON error message, if one came back,
 * as a toast. When the static Network.responseCode is 402, it also clears the stored access token
 * in default SharedPreferences and in LoginActivity, opens LoginActivity and finishes the
 * activity. A successful response changes nothing. Each call to sendRequest builds a new request
 * and a new Network.
 */
package com.image.tatecoles.pistachioview.Utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.image.tatecoles.pistachioview.Activities.LoginActivity;
import com.image.tatecoles.pistachioview.Network.Network;
import com.image.tatecoles.pistachioview.Network.RequestBuilder;
import com.image.tatecoles.pistachioview.Network.URLRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckForApiError {
    Context context;
    Activity activity;

    public CheckForApiError(Context context, Activity activity) {
        this.context = context;
        this.activity = activity;
    }

    public void sendRequest(){
        URLRequest request = new RequestBuilder(context).getEmailPreview();
        final Network network = new Network();
        network.makeJSONObjectRequest(request, new Network.NetworkResult<JSONObject>() {
            @Override
            public void onError(Exception error, final JSONObject jsonObject) {
                // Work is posted to the UI thread, so the toast and the activity switch run there
                // whichever thread delivers the callback.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (jsonObject != null) {
                                Toast.makeText(activity, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // 402 means the session is no longer valid: log out and return to login
                        if (Network.responseCode == 402) {
                            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            // Putting null has the same effect as removing the key. The static
                            // LoginActivity.accessToken is cleared as well, so neither copy keeps
                            // the old token.
                            editor.putString("access_token", null);
                            editor.apply();
                            LoginActivity.accessToken = null;
                            context.startActivity(new Intent(activity, LoginActivity.class));
                            // Finishing removes this activity from the back stack, so Back from
                            // the login screen does not return to it.
                            activity.finish();
                        }
                    }
                });
            }

            @Override
            public void onSuccess(JSONObject data) {
                // A successful response needs no action, so the posted runnable is empty.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }
        });

    }
}
