/*
 * Signs a user in and keeps the access token the server returns. onCreate requests camera, audio
 * and storage permissions, then reads any token saved in default shared preferences into the
 * static accessToken; a saved value other than "Logged out" sends the user straight to the terms
 * screen. Otherwise the login button, once both fields are non-empty, sends a login request
 * through RequestBuilder and Network, and a successful response saves the returned token and moves
 * on the same way. ForgotPasswordActivity also writes accessToken, setting it to "Logged out" when
 * the server answers 402.
 */
package com.image.tatecoles.pistachioview.Activities;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.image.tatecoles.pistachioview.Network.Network;
import com.image.tatecoles.pistachioview.Network.RequestBuilder;
import com.image.tatecoles.pistachioview.Network.URLRequest;
import com.image.tatecoles.pistachioview.R;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity {
    /**
     * Shared token for the app: null means none was stored, and "Logged out" marks a session the
     * server ended.
     */
    public static String accessToken;

    //UI references.
    AutoCompleteTextView mEmailView;
    EditText mPasswordView;
    Button loginButton;
    TextView forgotText, emailText, passwordText;
    ImageView image1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        checkPermissions();

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        // Gives null when no token was ever saved, which the check below treats the same as being
        // logged out.
        accessToken = sp.getString("access_token", null);

        // A stored token other than the logged-out marker skips the form: successfulLogin starts
        // the terms screen and finishes this activity.
        if (accessToken != null && !accessToken.equals("Logged out")) {
            successfulLogin();
        }

        setContentView(R.layout.activity_login);

        mEmailView = findViewById(R.id.email);

        mPasswordView = findViewById(R.id.password);
        loginButton = findViewById(R.id.login_button);
        forgotText = findViewById(R.id.forgot_text);
        emailText = findViewById(R.id.email_text);
        passwordText = findViewById(R.id.password_text);
        image1 = findViewById(R.id.image_1);

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Empty fields make the tap do nothing and show no message; the email format is
                // not checked here.
                if(!mEmailView.getText().toString().equals("") && (!mPasswordView.getText().toString().equals(""))) {
                    attemptLogin();
                }
            }
        });

        forgotText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                forgotClick();
            }
        });

        // On losing focus, the filled background is kept only for text containing "@", so "abc"
        // falls back to the empty look just like an empty field.
        mEmailView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if(b) {
                    emailSelected();
                } else {
                    if(mEmailView.getText().toString().equals("")) {
                        mEmailView.setBackgroundResource(R.drawable.edit_text_login_1);
                    } else {
                        if(mEmailView.getText().toString().contains("@")) {
                            mEmailView.setBackgroundResource(R.drawable.edit_text_login_2);
                        } else {
                            mEmailView.setBackgroundResource(R.drawable.edit_text_login_1);
                        }
                    }
                }
            }
        });
        // Unlike the email field, a password field that loses focus with text in it keeps whatever
        // background it already had.
        mPasswordView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if(b) {
                    passwordSelected();
                } else {
                    if(mPasswordView.getText().toString().equals("")) {
                        mPasswordView.setBackgroundResource(R.drawable.edit_text_login_1);
                    }
                }
            }
        });
    }

    /**
     * Only one field label shows at a time: the focused field's label appears and its hint is
     * cleared, while the other field gets its hint back.
     */
    public void emailSelected() {
        mEmailView.setBackgroundResource(R.drawable.edit_text_login_2);
        emailText.setVisibility(View.VISIBLE);
        passwordText.setVisibility(View.INVISIBLE);
        mEmailView.setHint(null);
        mPasswordView.setHint("Password");
    }

    public void passwordSelected() {
        mPasswordView.setBackgroundResource(R.drawable.edit_text_login_2);
        emailText.setVisibility(View.INVISIBLE);
        passwordText.setVisibility(View.VISIBLE);
        mEmailView.setHint("Email address");
        mPasswordView.setHint(null);
    }

    /**
     * Passes the typed email to the reset screen as the "email" extra.
     */
    public void forgotClick() {
        startActivity(new Intent(this, ForgotPasswordActivity.class).putExtra("email", mEmailView.getText().toString()));
    }

    /**
     * Sends the typed credentials; the callbacks arrive off the UI thread, so each posts its work
     * back with runOnUiThread.
     */
    public void attemptLogin() {
        RequestBuilder requestBuilder = new RequestBuilder(this);
        URLRequest req = requestBuilder.loginRequest(mEmailView.getText().toString(), mPasswordView.getText().toString());
        Network network = new Network();
        network.makeJSONObjectRequest(req, new Network.NetworkResult<JSONObject>() {
            @Override
            public void onError(final Exception error, final JSONObject object) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Checking has("message") first means an error body without that field
                            // produces no toast instead of a JSONException.
                            if(object != null && object.has("message")) {
                                Toast.makeText(LoginActivity.this, object.getString("message"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // A 402 sets the shared token to the logged-out marker and restarts this
                        // login screen as a new instance.
                        if (Network.responseCode == 402) {
                            accessToken = "Logged out";
                            startActivity(new Intent(LoginActivity.this, LoginActivity.class));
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
                            Toast.makeText(LoginActivity.this, "Could not connect to online database, please check if connected to internet", Toast.LENGTH_LONG).show();
                        } else {
                            try {
                                // If the response has no "access_token", the exception is only
                                // printed and successfulLogin below still runs, with accessToken
                                // left at its previous value.
                                accessToken = object.getString("access_token");
                                SharedPreferences.Editor sp = PreferenceManager.getDefaultSharedPreferences(LoginActivity.this).edit();
                                sp.putString("access_token", accessToken);
                                sp.apply();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            successfulLogin();
                        }
                    }
                });
            }
        });
    }

    /**
     * Finishing after starting the terms screen keeps the login form off the back stack.
     */
    public void successfulLogin() {
        startActivity(new Intent(this, TermsActivity.class) );
        finish();
    }

    public void checkPermissions() {
        // Requests all six permissions in one call on every creation, tagging the result with
        // request code 42.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA, Manifest.permission.CAPTURE_VIDEO_OUTPUT, Manifest.permission.CAPTURE_AUDIO_OUTPUT, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 42);
    }
}
