/*
 * Lets a user request a password-reset email for a typed address. Every keystroke in the email
 * field re-runs checkValues, which attaches the send button's click handler only while the text is
 * non-empty and contains "@", so the button does nothing until then. sendEmail builds the request
 * through RequestBuilder and hands it to Network, whose callbacks switch back to the UI thread to
 * show a toast and, on success, open the login screen. Each resume also starts a CheckForApiError
 * request.
 */
package com.image.tatecoles.pistachioview.Activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.image.tatecoles.pistachioview.Network.Network;
import com.image.tatecoles.pistachioview.Network.RequestBuilder;
import com.image.tatecoles.pistachioview.Network.URLRequest;
import com.image.tatecoles.pistachioview.R;
import com.image.tatecoles.pistachioview.Utils.CheckForApiError;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgotPasswordActivity extends AppCompatActivity {
    EditText emailEdit;
    Button sendButton;
    ImageView backButton;
    TextView email;

    /**
     * Set to this activity in onCreate; the success callback uses it to build the login intent.
     */
    Context mContext;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);

        mContext = this;

        emailEdit = findViewById(R.id.email_edit);
        email = findViewById(R.id.email);
        sendButton = findViewById(R.id.button);
        backButton = findViewById(R.id.back_button);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                back();
            }
        });

        // Gaining focus switches the field to the active look; losing focus picks the empty or
        // filled background by whether any text was typed.
        emailEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if(b) {
                    emailEditSelected();
                } else {
                    if(emailEdit.getText().toString().equals("")) {
                        emailEdit.setBackgroundResource(R.drawable.edit_text_login_1);
                    } else {
                        emailEdit.setBackgroundResource(R.drawable.edit_text_login_2);
                    }
                }
            }
        });
        emailEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                checkValues();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    /**
     * Gates sending by swapping the button's listener rather than disabling it: "a@b" gets a
     * handler that calls sendEmail, while "" or "abc" clears the handler so taps are ignored. Only
     * the presence of "@" is checked.
     */
    public void checkValues() {
        String e = emailEdit.getText().toString();
        if(e.equals("") || !e.contains("@")) {
            sendButton.setOnClickListener(null);
        } else {
            sendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    sendEmail();
                }
            });
        }
    }

    /**
     * Marks the field as active: filled background, the label above it shown, and the hint removed
     * because the label now names the field.
     */
    public void emailEditSelected() {
        emailEdit.setBackgroundResource(R.drawable.edit_text_login_2);
        email.setVisibility(View.VISIBLE);
        emailEdit.setHint(null);
    }

    /**
     * Posts the current field text as a forgot-password request. Network reports back off the UI
     * thread, so both callbacks wrap their work in runOnUiThread before touching views or starting
     * activities.
     */
    public void sendEmail() {

        RequestBuilder requestBuilder = new RequestBuilder(this);
        URLRequest req = requestBuilder.postForgotRequest(emailEdit.getText().toString());

        Network network = new Network();
        network.makeJSONObjectRequest(req, new Network.NetworkResult<JSONObject>() {
            @Override
            public void onError(final Exception error, final JSONObject object) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // A failed request with no error body gives a null object and no toast.
                            if (object != null) {
                                Toast.makeText(ForgotPasswordActivity.this, object.getString("message"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // A 402 is handled as an ended session. The stored token is removed, the
                        // shared token field is set to the "Logged out" marker, login is opened
                        // and this screen closes.
                        if (Network.responseCode == 402) {
                            PreferenceManager.getDefaultSharedPreferences(ForgotPasswordActivity.this).edit().remove("access_token").apply();
                            LoginActivity.accessToken = "Logged out";
                            startActivity(new Intent(ForgotPasswordActivity.this, LoginActivity.class));
                            finish();
                        }
                    }
                });
            }

            @Override
            public void onSuccess(final JSONObject object) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(object == null) {
                            Toast.makeText(ForgotPasswordActivity.this, "Could not connect to online database, please check if connected to internet", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(ForgotPasswordActivity.this, "Email sent to given address", Toast.LENGTH_LONG).show();
                            startActivity(new Intent(mContext, LoginActivity.class));
                        }
                    }
                });
            }
        });


    }

    public void back() {
        finish();
    }

    /**
     * Starts a CheckForApiError request each time the screen comes to the front, before the
     * framework's own resume handling runs.
     */
    @Override
    public void onResume() {
        new CheckForApiError(this, this).sendRequest();
        super.onResume();
    }
}
